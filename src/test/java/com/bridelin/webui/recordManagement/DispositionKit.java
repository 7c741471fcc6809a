/*
 * Sets up records fixtures for the web UI tests directly through the file system and
 * records-manager API, and replays HTML forms the way a browser posts them. Each fixture helper
 * asks for an admin context, creates and marks a directory or file, and commits before it returns
 * the new path. A test chains them: category, then folder or record, then rule, then assign. Form
 * reads one form of a fetched page into an ordered field list with regular expressions, lets the
 * test set values, tick boxes or pick a button, and then posts the resulting name/value pairs
 * through the test browser.
 */
package com.bridelin.webui.recordManagement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionRule;
import com.bridelin.storageServer.api.recordsManagement.disposition.RetentionPhase;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.webui.WebuiTestServer;

/**
 * Test helper of the records disposition tests: records made through the records manager (the
 * setting of a job, not the job), and the forms of a page posted back as a browser posts them.
 */
final class DispositionKit
{
	/**
	 * Every helper works on this one virtual server, including the rule and ability lookups.
	 */
	static final VirtualServer VS = VirtualServer.getDefaultVirtualServer();
	/**
	 * Shared by all callers; it is atomic, so concurrent tests never draw the same count.
	 */
	private static final AtomicInteger s_count = new AtomicInteger();

	/**
	 * Builds prefix + running count + (nanoTime mod 100000) in base 36. For example, prefix "S",
	 * count 3 and 12345 give "S3" + "9ix" = "S39ix". The count restarts with every JVM, and the
	 * time part varies the name between runs.
	 */
	static String unique(String p_prefix)
	{
		return p_prefix + s_count.incrementAndGet() + Long.toString(System.nanoTime() % 100000, 36);
	}

	/** A series with a record category in it; the category's path. */
	static String category() throws Exception
	{
		Context l_ctx = AdminUtil.getContextForAdmin("DispositionKit");
		String l_series = unique("S");
		// The series is made as a plain directory under /records and only becomes a series at the
		// next step.
		FileSystemDirectory l_dir = FileSystem.createDirectory(new CreateDirectoryData(VS, "/records", l_series, "admin@default"), l_ctx);
		RecordsManager5015.makeSeries(l_dir, l_ctx);
		// getName of the series is passed as the parent path, so the category lands inside the
		// series.
		l_dir = FileSystem.createDirectory(new CreateDirectoryData(VS, l_dir.getName(), unique("C"), "admin@default"), l_ctx);
		RecordsManager5015.makeRecordCategory(l_dir, l_ctx);
		// One commit covers both directories and their marking.
		l_ctx.commitContext();
		return l_dir.getName();
	}

	/**
	 * Makes a record folder in p_category, marks it, commits, and returns its path for record or
	 * assign.
	 */
	static String folder(String p_category) throws Exception
	{
		Context l_ctx = AdminUtil.getContextForAdmin("DispositionKit");
		FileSystemDirectory l_dir = FileSystem.createDirectory(new CreateDirectoryData(VS, p_category, unique("F"), "admin@default"), l_ctx);
		RecordsManager5015.makeRecordFolder(l_dir, l_ctx);
		l_ctx.commitContext();
		return l_dir.getName();
	}

	/** A record filed now in a category or folder, its content being its name; its path. */
	static String record(String p_directory) throws Exception
	{
		Context l_ctx = AdminUtil.getContextForAdmin("DispositionKit");
		String l_name = unique("r") + ".txt";
		FileSystemFile l_file = FileSystem.createFile(new CreateFileData(VS, p_directory, l_name, "text/plain", "admin@default",
			new ByteArrayInputStream(l_name.getBytes("UTF-8"))), l_ctx);
		RecordsManager5015.makeRecord(l_file, l_ctx);
		l_ctx.commitContext();
		return l_file.getName();
	}

	/**
	 * A rule (cut off when filed, or on a task when p_cutoffTask is given) with one phase: a task
	 * step when p_stepTask is given, then the result (p_result: "transfer", "accede" or "destroy").
	 */
	static String rule(String p_cutoffTask, String p_stepTask, String p_result) throws Exception
	{
		Context l_ctx = AdminUtil.getContextForAdmin("DispositionKit");
		// The phase is built and given its result before it is attached to the rule at the end.
		RetentionPhase l_phase = DispositionManager.createRetentionPhase(unique("P"), "", VS, l_ctx);
		if (p_stepTask != null)
			l_phase.addTaskRetentionStep(p_stepTask, RolesManager.findAbility("XY_ABILITY_TO_MODIFY_RECORDS", VS, l_ctx), l_ctx);
		// Any p_result other than "transfer" or "accede", including null, makes the phase destroy.
		if ("transfer".equals(p_result))
			l_phase.makeResultTransfer("Archives", l_ctx);
		else if ("accede".equals(p_result))
			l_phase.makeResultAccede("NARA", l_ctx);
		else
			l_phase.makeResultDestroy(l_ctx);
		DispositionRule l_rule = DispositionManager.createDispositionRule(unique("R"), "", VS, l_ctx);
		// With a null p_cutoffTask no cutoff criteria are added, and the rule keeps its default
		// cutoff.
		if (p_cutoffTask != null)
			l_rule.getCutoff(l_ctx).addTaskCutoffCriteria(p_cutoffTask, RolesManager.findAbility("XY_ABILITY_TO_MODIFY_RECORDS", VS, l_ctx), l_ctx);
		l_rule.addRetentionPhase(l_phase, l_ctx);
		l_ctx.commitContext();
		// The name is read from the rule, so callers pass it back to assign unchanged.
		return l_rule.getName(l_ctx);
	}

	/**
	 * Looks up the rule by name and sets it on the directory at p_directory. The cast fails with
	 * ClassCastException if the path is a file.
	 */
	static void assign(String p_rule, String p_directory) throws Exception
	{
		Context l_ctx = AdminUtil.getContextForAdmin("DispositionKit");
		DispositionManager.setDispositionRule(DispositionManager.findDispositionRule(p_rule, VS, l_ctx), (FileSystemDirectory) entry(p_directory), l_ctx);
		l_ctx.commitContext();
	}

	static FileSystemEntry entry(String p_path) throws Exception
	{
		// Asks for its own admin context on every call, apart from any context a caller holds.
		return FileSystem.findEntry(VS, p_path, false, AdminUtil.getContextForAdmin("DispositionKit"));
	}

	/**
	 * Reads the whole file at p_path into memory and decodes it as UTF-8. The cast fails if the
	 * path names a directory.
	 */
	static String content(String p_path) throws Exception
	{
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		((FileSystemFile) entry(p_path)).getFileContent(l_out);
		return l_out.toString("UTF-8");
	}

	/** The page of an action on an entry ("/webui" + path + query + the security token). */
	static String page(WebuiTestServer p_browser, String p_path, String p_query) throws Exception
	{
		// Only spaces are escaped. For example, "/records/S1/Box 7" with "action=x" becomes
		// "/webui/records/S1/Box%207?action=x&stk=" plus the token. The query is placed right
		// after "?" and the token is appended with "&".
		return p_browser.get("/webui" + p_path.replace(" ", "%20") + "?" + p_query + "&stk=" + p_browser.stk());
	}

	/** A form of a page as a browser sends it: fields in page order, checked boxes, selected options. */
	static final class Form
	{
		/**
		 * Group 1 is "/" for a closing tag, group 2 is the tag name and group 3 is the raw
		 * attribute text. Upper-case tags such as <TEXTAREA> also match.
		 */
		private static final Pattern TAG = Pattern.compile("<(/?)(form|input|button|select|option|textarea)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
		/**
		 * Group 1 is the attribute name; group 2 is the value in double quotes, single quotes or
		 * bare, and is null for a bare attribute.
		 */
		private static final Pattern ATTR = Pattern.compile("([\\w-]+)(?:\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+))?");
		/**
		 * Kept so that checkBefore can compare text offsets with the field positions.
		 */
		private final String m_page;
		/**
		 * The action of the chosen form; it stays null until that form's start tag is found.
		 */
		private String m_action;
		/** {kind, name, value, "1" when checked/selected, formaction, position} */
		private final List<String[]> m_fields = new ArrayList<String[]>();

		/** The p_index-th form of the page. */
		Form(String p_page, int p_index)
		{
			m_page = p_page;
			Matcher l_m = TAG.matcher(p_page);
			// Counts form start tags seen so far; fields are taken only while it equals p_index.
			int l_form = -1;
			String[] l_select = null;
			while (l_m.find()) {
				String l_tag = l_m.group(2).toLowerCase();
				boolean l_end = l_m.group(1).length() > 0;
				// Only an opening form tag advances the count, so nested closing tags do not shift
				// it.
				if (l_tag.equals("form") && !l_end && ++l_form == p_index)
					m_action = attr(l_m.group(3), "action");
				if (l_form != p_index || l_end)
					continue;
				String l_attrs = l_m.group(3), l_name = attr(l_attrs, "name");
				String l_pos = String.valueOf(l_m.start());
				if (l_tag.equals("input")) {
					String l_type = attr(l_attrs, "type");
					l_type = l_type == null ? "text" : l_type.toLowerCase();
					// Unnamed inputs and submit inputs are not stored, so send never posts them.
					if (l_name != null && !l_type.equals("submit"))
						m_fields.add(new String[] { l_type, l_name, value(attr(l_attrs, "value"), l_type.equals("checkbox") || l_type.equals("radio") ? "on" : ""), has(l_attrs, "checked"), null, l_pos });
				} else if (l_tag.equals("button")) {
					// Buttons are stored even without a name so that click can match them by
					// formaction.
					m_fields.add(new String[] { "button", l_name, value(attr(l_attrs, "value"), ""), "", attr(l_attrs, "formaction"), l_pos });
				} else if (l_tag.equals("select")) {
					// The same array is kept in l_select, so the options that follow write into
					// its value slot.
					m_fields.add(l_select = new String[] { "select", l_name, null, "", null, l_pos });
				} else if (l_tag.equals("option") && l_select != null) {
					String l_value = attr(l_attrs, "value");
					// Without a value attribute the option's text up to the next tag is used,
					// trimmed.
					if (l_value == null) {
						int l_end2 = p_page.indexOf('<', l_m.end());
						l_value = p_page.substring(l_m.end(), l_end2).trim();
					}
					// The first option fills the value, and any later selected option overrides
					// it. For example, with A, B selected and C, the value goes A then B and stays
					// B.
					if (l_select[2] == null || has(l_attrs, "selected").length() > 0)
						l_select[2] = unescape(l_value);
				} else if (l_tag.equals("textarea")) {
					// The content runs from the end of the tag to the first closing textarea,
					// found case-insensitively.
					int l_close = p_page.toLowerCase().indexOf("</textarea>", l_m.end());
					m_fields.add(new String[] { "textarea", l_name, unescape(p_page.substring(l_m.end(), l_close)), "", null, l_pos });
				}
			}
			// The page had fewer than p_index + 1 forms.
			if (m_action == null)
				throw new IllegalStateException("no form " + p_index + " in " + p_page);
		}

		/** The first field of that name gets the value (a radio button: the one of that value is chosen). */
		Form set(String p_name, String p_value)
		{
			// Once a radio of this name has been seen, later non-radio fields of that name are
			// left alone.
			boolean l_radio = false;
			for (String[] l_f : m_fields) {
				if (!p_name.equals(l_f[1]))
					continue;
				if (l_f[0].equals("radio")) {
					// Every radio of the name is revisited. For example, with values s, m and l,
					// set("size","m") ticks m and clears s and l. A value that matches none clears
					// them all without an error.
					l_f[3] = l_f[2].equals(p_value) ? "1" : "";
					l_radio = true;
				} else if (!l_radio && !l_f[0].equals("button")) {
					// Only the first non-button field of the name changes, and the loop stops
					// there.
					l_f[2] = p_value;
					return this;
				}
			}
			if (!l_radio)
				throw new IllegalArgumentException("no field " + p_name);
			return this;
		}

		/**
		 * Ticks the first checkbox of that name. Checkboxes are never unticked here.
		 */
		Form check(String p_name)
		{
			for (String[] l_f : m_fields)
				if (l_f[0].equals("checkbox") && p_name.equals(l_f[1])) {
					l_f[3] = "1";
					return this;
				}
			throw new IllegalArgumentException("no checkbox " + p_name);
		}

		/** Checks the checkbox that comes last before the text on the page (the row that shows it). */
		Form checkBefore(String p_text)
		{
			// Uses the first occurrence of the text. When the text is missing this is -1, no box
			// passes the test, and the method throws.
			int l_at = m_page.indexOf(p_text);
			String[] l_box = null;
			for (String[] l_f : m_fields)
				if (l_f[0].equals("checkbox") && Integer.parseInt(l_f[5]) < l_at)
					l_box = l_f;
			if (l_at < 0 || l_box == null)
				throw new IllegalArgumentException("no checkbox before " + p_text);
			l_box[3] = "1";
			return this;
		}

		String submit(WebuiTestServer p_browser) throws Exception
		{
			// No button is sent, and the form's own action is used.
			return send(p_browser, null);
		}

		/** Submits with the button of that name and value (or, with a null name, whose formaction has p_value). */
		String click(WebuiTestServer p_browser, String p_name, String p_value) throws Exception
		{
			for (String[] l_f : m_fields)
				if (l_f[0].equals("button") && (p_name == null ? l_f[4] != null && l_f[4].contains(p_value) : p_name.equals(l_f[1]) && p_value.equals(l_f[2])))
					return send(p_browser, l_f);
			throw new IllegalArgumentException("no button " + p_name + "=" + p_value);
		}

		private String send(WebuiTestServer p_browser, String[] p_button) throws Exception
		{
			List<String> l_pairs = new ArrayList<String>();
			for (String[] l_f : m_fields) {
				boolean l_box = l_f[0].equals("radio") || l_f[0].equals("checkbox");
				// Skips unnamed fields, unticked radios and checkboxes, and every button except
				// the clicked one, compared by identity.
				if (l_f[1] == null || (l_box && l_f[3].length() == 0) || (l_f[0].equals("button") && l_f != p_button))
					continue;
				l_pairs.add(l_f[1]);
				// A select that had no option posts an empty value.
				l_pairs.add(l_f[2] == null ? "" : l_f[2]);
			}
			// A clicked button's formaction takes priority over the form action.
			String l_action = p_button != null && p_button[4] != null ? p_button[4] : m_action;
			// The pairs alternate name and value in the order post takes them.
			return p_browser.post(l_action, l_pairs.toArray(new String[l_pairs.size()]));
		}

		private static String attr(String p_attrs, String p_name)
		{
			Matcher l_m = ATTR.matcher(p_attrs);
			// The first attribute of that name, in any case, that has a value is returned with its
			// quotes removed and entities decoded. A bare attribute gives null.
			while (l_m.find())
				if (l_m.group(1).equalsIgnoreCase(p_name) && l_m.group(2) != null) {
					String l_v = l_m.group(2);
					return unescape(l_v.startsWith("\"") || l_v.startsWith("'") ? l_v.substring(1, l_v.length() - 1) : l_v);
				}
			return null;
		}

		private static String has(String p_attrs, String p_name)
		{
			// Searches the whole attribute text for the word and returns "1" or "", the form the
			// checked slot of a field uses.
			return Pattern.compile("\\b" + p_name + "\\b", Pattern.CASE_INSENSITIVE).matcher(p_attrs).find() ? "1" : "";
		}

		private static String value(String p_value, String p_default)
		{
			return p_value == null ? p_default : p_value;
		}

		private static String unescape(String p_text)
		{
			// "&amp;" is replaced last so the text is decoded only once. For example, "&amp;lt;"
			// becomes "&lt;", not "<".
			return p_text.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		}
	}
}
