/*
 * Runs the web UI's export plan pages as the admin user and checks both the pages and the files
 * the exports write. Each test makes its own folders under /users/admin, posts a name/value form
 * to the form's action, and gets the error page for bad input before the valid post starts the
 * export. The export runs in the background, so results are read with waitForFile, which polls
 * until a file appears. replace() derives each bad form from the valid one without changing it.
 */
package com.bridelin.webui.recordManagement;

import static com.bridelin.webui.recordManagement.RecordsPages.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.webui.WebuiTestServer;

/** exportPlan: a records export and a collaboration export, run in the background, and what they leave. */
public class RecordsExportTest
{
	/** The text of a file, once the export has written it (waits a while for the export's thread). */
	private static String waitForFile(String p_path) throws Exception
	{
		// Polls up to 100 times at 50 ms each, about five seconds, and then fails with the path as
		// the message if the file never appeared.
		for (int i = 0; i < 100 && entry(p_path) == null; i++)
			Thread.sleep(50);
		assertNotNull(p_path, entry(p_path));
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		((FileSystemFile) entry(p_path)).getFileContent(l_out);
		return l_out.toString("UTF-8");
	}

	@Test
	public void recordsExportWritesTheRecordsAndTheirProperties() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_series = unique("Exp");
		// A category named Minutes under a new series; the export XML later names it as a
		// directory.
		String l_category = category(l_admin, l_series, "Minutes");
		String l_page = l_admin.get("/webui" + l_category + "?action=rmupload&subaction=record&stk=" + l_admin.stk());
		// Fills the hidden Subject field, which the export later writes as XY_SUBJECT.
		l_admin.postMultipart(formAction(l_page), fields(l_page, "targetpath", l_category, hidden(l_page, "Subject"), "Board meeting"),
			new String[] { "file0", "minutes.txt", "We met." });
		String l_out = unique("out");
		mkdir("/users/admin", l_out);
		mkdir("/users/admin/" + l_out, "files");
		mkdir("/users/admin/" + l_out, "logs");

		l_page = l_admin.get("/webui/users/admin?action=exportPlan&subaction=startrmexport&stk=" + l_admin.stk());
		// Names and values alternate, as replace() expects: even indexes hold names and the next
		// index holds the value.
		String[] l_form = { "action", "exportPlan", "subaction", "finishrmexport", "stk", l_admin.stk(), "onlyRM", "true",
			"sourcepath", l_series, "destinationpath", "/users/admin/" + l_out + "/files", "targetpath", "export.xml",
			"logDir", "/users/admin/" + l_out + "/logs", "logpath", "export.log", "includeDirectory", "on", "includeFile", "on",
			"includeMetadata", "on" };
		assertTrue(l_page, l_page.contains("name=\"exportform\"") && l_page.contains("name=\"sourcepath\""));
		// The log folder may not be the destination folder.
		String l_sameDir = l_admin.post(formAction(l_page), replace(l_form, "logDir", "/users/admin/" + l_out + "/files"));
		assertTrue(l_sameDir, l_sameDir.contains("The log folder must not be the destination folder."));
		String l_noSource = l_admin.post(formAction(l_page), replace(l_form, "sourcepath", "NoSuchSeries"));
		assertTrue(l_noSource, l_noSource.contains("The source folder does not exist."));
		// Neither refused post wrote the export file.
		assertNull(entry("/users/admin/" + l_out + "/files/export.xml"));

		String l_started = l_admin.post(formAction(l_page), l_form);
		assertTrue(l_started, l_started.contains("The export has started."));
		String l_xml = waitForFile("/users/admin/" + l_out + "/files/export.xml");
		assertTrue(l_xml, l_xml.contains("<directory name=\"Minutes\""));
		assertTrue(l_xml, l_xml.contains("<name>minutes.txt</name>"));
		assertTrue(l_xml, l_xml.contains("<property name=\"XY_SUBJECT\"><value>Board meeting</value></property>"));
		assertEquals("We met.", waitForFile("/users/admin/" + l_out + "/files/content/Minutes/minutes.txt"));
		// The log can exist before the export finishes, so the loop rereads it until it says
		// completed, up to 100 times; each read also waits for the file itself.
		for (int i = 0; i < 100 && !waitForFile("/users/admin/" + l_out + "/logs/export.log").contains("completed"); i++)
			Thread.sleep(50);
		assertTrue(waitForFile("/users/admin/" + l_out + "/logs/export.log").contains("The export completed."));
	}

	@Test
	public void collaborationExportWritesAFolder() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_out = unique("collab");
		mkdir("/users/admin", l_out);
		mkdir("/users/admin/" + l_out, "source");
		mkdir("/users/admin/" + l_out + "/source", "inner");
		mkdir("/users/admin/" + l_out, "logs");
		mkdir("/users/admin/" + l_out, "files");
		String l_page = l_admin.get("/webui/users/admin?action=exportPlan&subaction=startcollabexport&stk=" + l_admin.stk());
		// The source path has no leading slash, yet the XML below records it with one.
		String[] l_form = { "action", "exportPlan", "subaction", "finishcollabexport", "stk", l_admin.stk(),
			"sourcepath", "users/admin/" + l_out + "/source", "destinationpath", "/users/admin/" + l_out + "/files", "targetpath", "",
			"logDir", "/users/admin/" + l_out + "/logs", "logpath", "collab.log", "includeDirectory", "on" };
		// An empty targetpath is refused with the message for missing folders.
		String l_noFile = l_admin.post(formAction(l_page), l_form);
		assertTrue(l_noFile, l_noFile.contains("Fill in the source and destination folders."));
		String l_started = l_admin.post(formAction(l_page), replace(l_form, "targetpath", "collab.xml"));
		assertTrue(l_started, l_started.contains("The export has started."));
		String l_xml = waitForFile("/users/admin/" + l_out + "/files/collab.xml");
		assertTrue(l_xml, l_xml.contains("<export source=\"/users/admin/" + l_out + "/source\""));
		assertTrue(l_xml, l_xml.contains("<directory name=\"inner\""));
	}

	/**
	 * Returns a copy in which every pair named p_name gets p_value; if no pair has that name the
	 * copy equals the original, and p_form itself never changes.
	 */
	private static String[] replace(String[] p_form, String p_name, String p_value)
	{
		String[] l_copy = p_form.clone();
		for (int i = 0; i < l_copy.length; i += 2)
			if (l_copy[i].equals(p_name))
				l_copy[i + 1] = p_value;
		return l_copy;
	}
}
