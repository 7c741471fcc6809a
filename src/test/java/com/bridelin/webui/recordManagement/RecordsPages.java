package com.bridelin.webui.recordManagement;

import static org.junit.Assert.assertNotNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.webui.WebuiTestServer;

/** Helpers of the records tests: the pages' forms, and the store. */
class RecordsPages
{
	static final VirtualServer VS = VirtualServer.getDefaultVirtualServer();

	static String unique(String p_prefix)
	{
		return p_prefix + Long.toString(System.nanoTime(), 36);
	}

	/** The action of the page's first form (where it posts). */
	static String formAction(String p_page)
	{
		// The action is HTML-escaped on the page, so "&amp;" is turned back into "&". Otherwise
		// "a=1&amp;b=2" would post a parameter named "amp;b".
		return find(p_page, "<form [^>]*action=\"([^\"]*)\"").replace("&amp;", "&");
	}

	/** The hidden field (hiddenProp_...) that carries the value of the property labelled p_label. */
	static String hidden(String p_page, String p_label)
	{
		// The label may point to "prop12" or "assignedprop12", and both give "hiddenProp_prop12".
		// The label must be followed by whitespace, so "Code" does not match the label "Code2".
		return "hiddenProp_" + find(p_page, "for=\"(?:assigned)?(prop\\d+)\">" + Pattern.quote(p_label) + "\\s");
	}

	static String find(String p_page, String p_regex)
	{
		Matcher l_m = Pattern.compile(p_regex).matcher(p_page);
		// find() runs before group(1), and group(1) comes from the first match. A miss fails with
		// both the pattern and the whole page in the message.
		assertNotNull("not on the page: " + p_regex + "\n" + p_page, l_m.find() ? "" : null);
		return l_m.group(1);
	}

	/**
	 * The form's fields as a browser sends them: the property fields' hidden copies (hiddenProp_...,
	 * with their values on the page) and their marker, with the given fields set or added.
	 */
	static String[] fields(String p_page, String... p_nameValues)
	{
		java.util.Map<String, String> l_fields = new java.util.LinkedHashMap<String, String>();
		// This only picks fields written exactly as NAME='..' ID='..' VALUE="..", in that order
		// and case.
		Matcher l_m = Pattern.compile("NAME='(hiddenProp_prop\\d+)' ID='[^']*' VALUE=\"([^\"]*)\"").matcher(p_page);
		while (l_m.find())
			l_fields.put(l_m.group(1), l_m.group(2).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
		l_fields.put("docClassHiddenFormPresent", "true");
		// Names and values come in pairs, and a trailing name without a value is ignored. A given
		// name replaces the page's value but keeps that field's place in the order.
		for (int i = 0; i + 1 < p_nameValues.length; i += 2)
			l_fields.put(p_nameValues[i], p_nameValues[i + 1]);
		String[] l_all = new String[l_fields.size() * 2];
		int l_i = 0;
		for (java.util.Map.Entry<String, String> l_field : l_fields.entrySet()) {
			l_all[l_i++] = l_field.getKey();
			l_all[l_i++] = l_field.getValue();
		}
		return l_all;
	}

	/** Posts the page's form (see fields). */
	static String postForm(WebuiTestServer p_browser, String p_page, String... p_nameValues) throws Exception
	{
		return p_browser.post(formAction(p_page), fields(p_page, p_nameValues));
	}

	static FileSystemEntry entry(String p_path) throws Exception
	{
		return FileSystem.findEntry(VS, p_path, false, AdminUtil.getContextForAdmin("test"));
	}

	/** The text of a document class property of an entry, or null. */
	static String value(String p_path, String p_property) throws Exception
	{
		Context l_context = AdminUtil.getContextForAdmin("test");
		Property l_prop = entry(p_path).getProperty(PropertyDefinitionManager.findPropertyDefinition(
			ClassificationManager.getDocumentClassPropertyNamespace(VS), p_property, l_context), false, l_context);
		return l_prop == null ? null : l_prop.getValue();
	}

	static void mkdir(String p_parent, String p_name) throws Exception
	{
		Context l_context = AdminUtil.getContextForAdmin("test");
		FileSystem.createDirectory(new CreateDirectoryData(VS, p_parent, p_name, "admin@default"), l_context);
		l_context.commitContext();
	}

	/** Makes a series with a record category through the pages; returns the category's path. */
	static String category(WebuiTestServer p_admin, String p_series, String p_category) throws Exception
	{
		// The series is made first, because the category's page is under the series' path.
		String l_page = p_admin.get("/webui/records?action=rmupload&subaction=series&stk=" + p_admin.stk());
		postForm(p_admin, l_page, "dirName", p_series);
		l_page = p_admin.get("/webui/records/" + p_series + "?action=rmupload&subaction=recordcategory&stk=" + p_admin.stk());
		postForm(p_admin, l_page, "dirName", p_category);
		// This checks that the category is in the store, not only that the post was answered.
		assertNotNull(entry("/records/" + p_series + "/" + p_category));
		return "/records/" + p_series + "/" + p_category;
	}
}
