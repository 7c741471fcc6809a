/*
 * Checks how the listing shows the records space: links and icons, the records columns an admin
 * picks, the links to the disposition pages, and the display states of frozen folders. Records are
 * uploaded through the rmupload form with the RecordsPages helpers, or made with DispositionKit
 * when a disposition rule is needed. The page text is checked, and where the UI stores something,
 * the stored column choice and the display states are read back through their APIs.
 */
package com.bridelin.webui.recordManagement;

import static com.bridelin.webui.recordManagement.RecordsPages.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.webui.WebuiTestServer;
import com.bridelin.webui.recordManagement.columns.ColumnListing;
import com.bridelin.webui.recordManagement.columns.RMColumn;

/** The records space in the listing: its records links and icons, the records columns, and the display states. */
public class RecordsListingTest
{
	/**
	 * Uploads one file through the record upload form with the given subject in its hidden Subject
	 * field, checks that the entry exists and returns its path.
	 */
	private static String record(WebuiTestServer p_admin, String p_folder, String p_name, String p_subject) throws Exception
	{
		String l_page = p_admin.get("/webui" + p_folder + "?action=rmupload&subaction=record&stk=" + p_admin.stk());
		p_admin.postMultipart(formAction(l_page), fields(l_page, "targetpath", p_folder, hidden(l_page, "Subject"), p_subject),
			new String[] { "file0", p_name, "text" });
		assertNotNull(entry(p_folder + "/" + p_name));
		return p_folder + "/" + p_name;
	}

	@Test
	public void listingShowsTheRecordsLinksIconsAndChosenColumns() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_category = category(l_admin, unique("L"), "Reports");
		record(l_admin, l_category, "q1.txt", "First quarter");
		String l_view = "/webui" + l_category + "?action=frameset&subaction=view&stk=" + l_admin.stk();
		String l_page = l_admin.get(l_view);
		assertTrue(l_page, l_page.contains("subaction=recordfolder") && l_page.contains("subaction=physicalRecord"));
		// The record's row links to the supersede print page, and & appears as &amp; in the
		// markup.
		assertTrue(l_page, l_page.contains("q1.txt?action=rmupload&amp;subaction=printSupersedeRecord"));
		assertTrue(l_page, l_page.contains("src=\"/static/images/fileicons/file.gif\""));

		// rmColumn is repeated once for each chosen column; the stored listing keeps that order,
		// with Subject first and Created by second.
		String l_shown = l_admin.post(l_view, "setColumns", "Y", "rmColumn", "XY_SUBJECT", "rmColumn", "CREATED_BY");
		assertTrue(l_shown, l_shown.contains("<th>Subject</th>") && l_shown.contains("<td>First quarter</td>"));
		assertTrue(l_shown, l_shown.contains("value=\"XY_SUBJECT\" checked"));
		Context l_context = AdminUtil.getContextForAdmin("test");
		RMColumn[] l_columns = new ColumnListing(PrincipalManager.findUser("admin"), l_context).getColumns();
		assertEquals(2, l_columns.length);
		assertEquals("XY_SUBJECT", l_columns[0].getPropertyDefinition().getPropertyName());
		// The Created by column's property is named createdby, not CREATED_BY as the form sends
		// it.
		assertEquals("createdby", l_columns[1].getPropertyDefinition().getPropertyName());
		String l_again = l_admin.get(l_view);
		assertTrue(l_again, l_again.contains("<td>First quarter</td>") && l_again.contains("<th>Created by</th>"));
		// A new choice replaces the earlier one, so Subject is no longer shown.
		l_admin.post(l_view, "setColumns", "Y", "rmColumn", "FILE_SIZE");
		assertFalse(l_admin.get(l_view).contains("<th>Subject</th>"));
	}

	/** The disposition pages from the listing: the lists in its links line, a row's schedule or rule, transfer in here. */
	@Test
	public void listingLinksTheDispositionPages() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_category = DispositionKit.category(), l_rule = DispositionKit.rule(null, null, "destroy");
		DispositionKit.assign(l_rule, l_category);
		String l_folder = DispositionKit.folder(l_category), l_record = DispositionKit.record(l_category);
		// The category's parent is listed, and it must not offer Transfer in, which the category's
		// own listing does offer below.
		String l_page = DispositionKit.page(l_admin, FileSystemUtil.getParentFullName(l_category), "action=frameset&subaction=view");
		assertFalse(l_page, l_page.contains(">Transfer in</a>"));
		assertTrue(follow(l_admin, l_page, "Disposition rule").contains("Disposition rule: " + l_rule));
		assertTrue(follow(l_admin, l_page, "Disposition rules").contains(l_rule));
		assertTrue(follow(l_admin, l_page, "Disposition phases").contains("<h1>Disposition phases</h1>"));
		assertTrue(follow(l_admin, l_page, "Records tasks").contains("<h1>Records tasks</h1>"));
		assertTrue(follow(l_admin, l_page, "Final disposition tasks").contains("<h1>Final disposition tasks</h1>"));
		l_page = DispositionKit.page(l_admin, l_category, "action=frameset&subaction=view");
		assertTrue(follow(l_admin, l_page, "Transfer in").contains("Transfer in: " + l_category));
		// Each row's schedule link is found by its entry path followed by
		// action=dispositionSchedule, then unescaped and opened.
		for (String l_entry : new String[] { l_folder, l_record })
			assertTrue(l_admin.get(find(l_page, "href=\"([^\"]*" + l_entry + "\\?action=dispositionSchedule[^\"]*)\"").replace("&amp;", "&"))
				.contains("Disposition schedule: " + l_entry));
	}

	private static String follow(WebuiTestServer p_browser, String p_page, String p_text) throws Exception
	{
		// Finds the link whose text is exactly p_text, unescapes its &amp; entities and opens it.
		return p_browser.get(find(p_page, "<a href=\"([^\"]*)\">" + p_text + "</a>").replace("&amp;", "&"));
	}

	@Test
	public void recordsInAFrozenFolderShowAsFrozen() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_category = category(l_admin, unique("D"), "Cases");
		String l_page = l_admin.get("/webui" + l_category + "?action=rmupload&subaction=recordfolder&stk=" + l_admin.stk());
		// Creates a record folder named Case1 in the category through the recordfolder form.
		postForm(l_admin, l_page, "dirName", "Case1");
		String l_inFolder = record(l_admin, l_category + "/Case1", "a.txt", "A");
		String l_inCategory = record(l_admin, l_category, "b.txt", "B");
		Context l_context = AdminUtil.getContextForAdmin("test");
		FileSystemDirectory l_folder = (FileSystemDirectory) entry(l_category + "/Case1");
		assertEquals(RecordUtil.DISPLAY_STATE_NORMAL, RecordUtil.getRecordFolderDisplayState(l_folder, l_context));
		// Freezes the folder directly with the reason "audit" and commits, so that the display
		// states below read the stored freeze.
		DispositionManager.freeze(l_folder, "audit", l_context);
		l_context.commitContext();
		assertEquals(RecordUtil.DISPLAY_STATE_FROZEN, RecordUtil.getRecordFolderDisplayState(l_folder, l_context));
		// The record inside the frozen folder shows as frozen, while the record directly in the
		// category stays normal.
		assertEquals(RecordUtil.DISPLAY_STATE_FROZEN, RecordUtil.getRecordDisplayState((FileSystemFile) entry(l_inFolder), l_context));
		assertEquals(RecordUtil.DISPLAY_STATE_NORMAL, RecordUtil.getRecordDisplayState((FileSystemFile) entry(l_inCategory), l_context));
		// The frozen folder is still listed.
		assertTrue(l_admin.get("/webui" + l_category + "?action=frameset&subaction=view&stk=" + l_admin.stk()).contains("Case1"));
	}
}
