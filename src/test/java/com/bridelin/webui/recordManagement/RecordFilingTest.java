/*
 * Tests the rmupload pages of the web UI as the admin browser. It fetches a page for a subaction,
 * posts its form back, and then checks what was stored through the file system and the records
 * manager. Each test starts from its own uniquely named series and category, so the tests share no
 * directories. Records are filed as multipart posts with one file part, and their content and
 * property values are compared with what was sent.
 */
package com.bridelin.webui.recordManagement;

import static com.bridelin.webui.recordManagement.RecordsPages.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.webui.WebuiTestServer;

/** rmupload: series, record categories and folders, records, physical records, and what is done to records. */
public class RecordFilingTest
{
	private static String page(WebuiTestServer p_admin, String p_path, String p_subaction) throws Exception
	{
		// p_subaction selects the page of the rmupload action for p_path, and the security token
		// is appended last.
		return p_admin.get("/webui" + p_path + "?action=rmupload&subaction=" + p_subaction + "&stk=" + p_admin.stk());
	}

	/** Files a record into p_folder through the new record page; returns the answer. */
	private static String file(WebuiTestServer p_admin, String p_folder, String p_name, String... p_labelValues) throws Exception
	{
		String l_page = page(p_admin, p_folder, "record");
		// Two extra slots hold the targetpath pair. p_labelValues must have an even length, or
		// reading i + 1 overruns.
		String[] l_fields = new String[p_labelValues.length + 2];
		l_fields[0] = "targetpath";
		l_fields[1] = p_folder;
		for (int i = 0; i < p_labelValues.length; i += 2) {
			// Each label is turned into its field name through hidden on the fetched page. For
			// example, "Subject","A letter" gives {targetpath, folder, hidden(page,"Subject"), "A
			// letter"}.
			l_fields[2 + i] = hidden(l_page, p_labelValues[i]);
			l_fields[3 + i] = p_labelValues[i + 1];
		}
		// The file part posts "content of " plus the name, which is what the content checks later
		// expect.
		return p_admin.postMultipart(formAction(l_page), fields(l_page, l_fields), new String[] { "file0", p_name, "content of " + p_name });
	}

	/**
	 * Reads the whole stored file and decodes it as UTF-8. The cast fails for a directory.
	 */
	private static String content(String p_path) throws Exception
	{
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		((FileSystemFile) entry(p_path)).getFileContent(l_out);
		return l_out.toString("UTF-8");
	}

	@Test
	public void seriesCategoriesAndFoldersAreMadeAndEdited() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_series = unique("Finance");
		String l_page = page(l_admin, "/records", "series");
		// A blank series name is answered with a message.
		assertTrue(postForm(l_admin, l_page, "dirName", "").contains("Enter a name for the series."));
		postForm(l_admin, l_page, "dirName", l_series);
		assertTrue(RecordsManager5015.isSeries((FileSystemDirectory) entry("/records/" + l_series)));

		l_page = page(l_admin, "/records/" + l_series, "recordcategory");
		// A rule name that does not exist is refused, and no category is created even though the
		// name itself is valid.
		String l_noRule = postForm(l_admin, l_page, "dirName", "Payables", "dispositionRule", "No such rule");
		assertTrue(l_noRule, l_noRule.contains("The disposition rule does not exist."));
		assertNull(entry("/records/" + l_series + "/Payables"));
		String l_id = unique("P-");
		postForm(l_admin, l_page, "dirName", "Payables", hidden(l_page, "Category description"), "Bills to pay",
			hidden(l_page, "Category identifier"), l_id);
		postForm(l_admin, l_page, "dirName", "Receivables");
		String l_payables = "/records/" + l_series + "/Payables";
		assertTrue(RecordsManager5015.isRecordCategory((FileSystemDirectory) entry(l_payables), null));
		assertTrue(RecordsManager5015.isRecordCategory((FileSystemDirectory) entry("/records/" + l_series + "/Receivables"), null));
		assertEquals("Bills to pay", value(l_payables, "XY_RECORD_CATEGORY_DESCRIPTION"));
		assertEquals(l_id, value(l_payables, "XY_RECORD_CATEGORY_IDENTIFIER"));
		// A second category with the identifier already used is refused, so identifiers must be
		// unique.
		String l_dup = postForm(l_admin, l_page, "dirName", "Other", hidden(l_page, "Category identifier"), l_id);
		assertTrue(l_dup, l_dup.contains("The value of Category identifier is not valid."));

		l_page = page(l_admin, l_payables, "printEditRecordCategory");
		// The edit page shows the stored description inside the upper-case TEXTAREA.
		assertTrue(l_page, l_page.contains(">Bills to pay</TEXTAREA>"));
		postForm(l_admin, l_page, hidden(l_page, "Category description"), "Invoices");
		assertEquals("Invoices", value(l_payables, "XY_RECORD_CATEGORY_DESCRIPTION"));

		l_page = page(l_admin, l_payables, "recordfolder");
		postForm(l_admin, l_page, "dirName", "2026");
		assertTrue(RecordsManager5015.isRecordFolder((FileSystemDirectory) entry(l_payables + "/2026"), null));
		l_page = page(l_admin, l_payables + "/2026", "printEditRecordFolder");
		// Closing the folder stores the string "true", after which its createRecord page refuses
		// new records.
		postForm(l_admin, l_page, hidden(l_page, "Closed to future additions"), "true");
		assertEquals("true", value(l_payables + "/2026", "XY_CLOSED_TO_FUTURE_ADDITIONS"));
		String l_closed = page(l_admin, l_payables + "/2026", "createRecord");
		assertTrue(l_closed, l_closed.contains("Records cannot be added to this record folder because it is closed."));
	}

	@Test
	public void recordsAreFiledWithTheirPropertiesAndEdited() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_category = category(l_admin, unique("S"), "Letters");
		// Dates are posted as month/day/year and stored values begin with year-month-day, as
		// checked below.
		file(l_admin, l_category, "letter1.txt", "Subject", "A letter", "Publication date", "1/15/2020", "Author", "admin",
			"Date filed", "1/16/2020", "Format", "text");
		String l_record = l_category + "/letter1.txt";
		assertEquals("XY_RECORD", entry(l_record).getDocumentClass().getName());
		assertEquals("content of letter1.txt", content(l_record));
		assertEquals("A letter", value(l_record, "XY_SUBJECT"));
		assertTrue(value(l_record, "XY_PUBLICATION_DATE").startsWith("2020-01-15"));
		assertTrue(value(l_record, "XY_DATE_FILED").startsWith("2020-01-16"));
		assertEquals("text", value(l_record, "XY_FORMAT"));

		// An invalid date gets an error in the answer and files nothing.
		String l_badDate = file(l_admin, l_category, "letter2.txt", "Subject", "B", "Publication date", "13/45/2020x");
		assertTrue(l_badDate, l_badDate.contains("class=\"error\""));
		assertNull(entry(l_category + "/letter2.txt"));
		// The parent of the category is the series, and filing directly there is refused.
		String l_inSeries = file(l_admin, l_category.substring(0, l_category.lastIndexOf('/')), "loose.txt");
		assertTrue(l_inSeries, l_inSeries.contains("The record could not be created."));
		assertNull(entry(l_category.substring(0, l_category.lastIndexOf('/')) + "/loose.txt"));

		String l_page = page(l_admin, l_record, "printEditRecord");
		assertTrue(l_page, l_page.contains("VALUE=\"A letter\""));
		// The current unique record identifier is posted back unchanged, so only the subject
		// differs.
		postForm(l_admin, l_page, hidden(l_page, "Subject"), "A long letter", hidden(l_page, "Unique record identifier"),
			value(l_record, "XY_UNIQUE_RECORD_ID"));
		assertEquals("A long letter", value(l_record, "XY_SUBJECT"));
	}

	@Test
	public void physicalRecordIsFiled() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_category = category(l_admin, unique("S"), "Archive");
		String l_page = page(l_admin, l_category, "physicalRecord");
		assertTrue(postForm(l_admin, l_page, "targetpath", l_category, "recordName", "").contains("Enter a name for the record."));
		postForm(l_admin, l_page, "targetpath", l_category, "recordName", "Box 7", hidden(l_page, "Physical location"), "Shelf 3");
		assertEquals("XY_PHYSICAL_RECORD", entry(l_category + "/Box 7").getDocumentClass().getName());
		assertEquals("Shelf 3", value(l_category + "/Box 7", "XY_PHYSICAL_LOCATION"));
		// A physical record gets this fixed text as its content instead of an uploaded file.
		assertEquals("This record stands for a physical item.", content(l_category + "/Box 7"));
		// Filing the same name again is refused.
		String l_twice = postForm(l_admin, l_page, "targetpath", l_category, "recordName", "Box 7");
		assertTrue(l_twice, l_twice.contains("An entry with that name already exists."));
	}

	@Test
	public void recordIsMadeFromAFile() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_category = category(l_admin, unique("S"), "Contracts");
		String l_name = unique("contract") + ".txt";
		Context l_context = AdminUtil.getContextForAdmin("test");
		// The source file is created through the API and committed before the page is fetched, so
		// the page can find it.
		FileSystem.createFile(new CreateFileData(VS, "/users/admin", l_name, "text/plain", "admin@default",
			new java.io.ByteArrayInputStream("signed".getBytes("UTF-8"))), l_context);
		l_context.commitContext();
		String l_page = page(l_admin, "/users/admin/" + l_name, "printMakeRecordFromFile");
		// A plain user directory as the target is refused.
		String l_wrong = postForm(l_admin, l_page, "targetpath", "/users/admin");
		assertTrue(l_wrong, l_wrong.contains("Select a record category or record folder."));
		// With deleteOrigFile set, the file moves into the category and the original is removed,
		// which is checked below.
		postForm(l_admin, l_page, "targetpath", l_category, "deleteOrigFile", "true", hidden(l_page, "Subject"), "Contract");
		assertTrue(RecordsManager5015.isRecord((FileSystemFile) entry(l_category + "/" + l_name), null));
		assertEquals("signed", content(l_category + "/" + l_name));
		assertEquals("Contract", value(l_category + "/" + l_name, "XY_SUBJECT"));
		assertNull(entry("/users/admin/" + l_name));
	}

	@Test
	public void recordIsSupersededAndGetsANewVersion() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_category = category(l_admin, unique("S"), "Invoices");
		file(l_admin, l_category, "inv1.txt", "Subject", "First");
		file(l_admin, l_category, "inv2.txt", "Subject", "Second");
		String l_page = page(l_admin, l_category + "/inv1.txt", "printSupersedeRecord");
		postForm(l_admin, l_page, hidden(l_page, "Superseding record"), l_category + "/inv2.txt");
		// Superseding records the path of inv2 on inv1, and a reference to inv1 on inv2.
		assertEquals(l_category + "/inv2.txt", value(l_category + "/inv1.txt", "XY_SUPERSEDING_RECORD"));
		assertTrue(value(l_category + "/inv2.txt", "XY_SUPERSEDES").contains("inv1.txt"));

		l_page = page(l_admin, l_category + "/inv2.txt", "printNewRecordVersion");
		assertTrue(l_page, l_page.contains("name=\"oldRecordEntryName\" value=\"" + l_category + "/inv2.txt\""));
		// Version 2 is filed under a new name and points back to the old record through its
		// versions property.
		l_admin.postMultipart(formAction(l_page), fields(l_page, "oldRecordEntryName", l_category + "/inv2.txt",
			"targetpath", l_category, "newfilename", "inv2.v2.txt", hidden(l_page, "Subject"), "Second, corrected"),
			new String[] { "file0", "inv2b.txt", "corrected" });
		String l_version = l_category + "/inv2.v2.txt";
		assertEquals("corrected", content(l_version));
		assertEquals(l_category + "/inv2.txt", value(l_version, "XY_RECORD_VERSIONS"));
		assertEquals("2", value(l_version, "XY_RECORD_VERSION_NUMBER"));
	}
}
