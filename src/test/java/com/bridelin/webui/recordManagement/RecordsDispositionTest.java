/*
 * Drives the web UI's disposition pages as the admin user, then checks through the storage API
 * what each step changed. Each test builds its own category, rule and records with DispositionKit,
 * and records() and close() wrap the setup of a rule and of a cutoff. in() reads an entry's
 * current disposition states, so each assertion checks stored state as well as page text. Most
 * forms are first submitted incomplete or wrong to check the error message, and only then
 * submitted with valid values.
 */
package com.bridelin.webui.recordManagement;

import static com.bridelin.webui.recordManagement.DispositionKit.VS;
import static com.bridelin.webui.recordManagement.DispositionKit.content;
import static com.bridelin.webui.recordManagement.DispositionKit.entry;
import static com.bridelin.webui.recordManagement.DispositionKit.page;
import static com.bridelin.webui.recordManagement.DispositionKit.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.AccededState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FrozenState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.NotFrozenState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingDestroyState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PreCutoffState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.State;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.TransferredState;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.webui.WebuiTestServer;
import com.bridelin.webui.recordManagement.DispositionKit.Form;

/** The jobs of dispositionSchedule, tasks, accede and untransfer on records under disposition rules. */
public class RecordsDispositionTest
{
	/**
	 * True when any of the states DispositionManager reports for the entry, read with no context,
	 * is an instance of p_state; with no states it returns false, so a missing state and an empty
	 * list look the same.
	 */
	private static boolean in(String p_path, Class<? extends State> p_state) throws Exception
	{
		for (State l_state : DispositionManager.getStates(entry(p_path), null))
			if (p_state.isInstance(l_state))
				return true;
		return false;
	}

	/** A category under a new rule (see DispositionKit.rule) with p_records records; their paths. */
	private static String[] records(String p_cutoffTask, String p_result, int p_records) throws Exception
	{
		// Passing null as p_cutoffTask gives a rule with no cutoff task, and those records go
		// straight to their result (see viewFreezeAndUnfreezeSchedule); with "Close" they wait for
		// that task, and with p_records 0 the array is empty.
		String l_category = DispositionKit.category();
		DispositionKit.assign(DispositionKit.rule(p_cutoffTask, null, p_result), l_category);
		String[] l_ret = new String[p_records];
		for (int i = 0; i < p_records; i++)
			l_ret[i] = DispositionKit.record(l_category);
		return l_ret;
	}

	/**
	 * The entry ID that the tasks URLs take as their eni parameters.
	 */
	private static String id(String p_path) throws Exception
	{
		return entry(p_path).getEntryID();
	}

	@Test
	public void viewFreezeAndUnfreezeSchedule() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		// With no cutoff task the record is already waiting on its "destroy" result when the
		// schedule page is first shown.
		String l_record = records(null, "destroy", 1)[0];
		assertTrue(page(l_admin, l_record, "action=dispositionSchedule&subaction=view").contains("Waiting to be destroyed since"));
		String l_page = page(l_admin, l_record, "action=dispositionSchedule&subaction=freeze");
		// A submit with no comment is refused, and the next line confirms that the record did not
		// freeze.
		assertTrue(new Form(l_page, 0).submit(l_admin).contains("Enter the reason for freezing the disposition schedule."));
		assertFalse(in(l_record, FrozenState.class));
		l_page = new Form(l_page, 0).set("comment", "legal hold").submit(l_admin);
		assertTrue(l_page, l_page.contains(": legal hold") && l_page.contains("Unfreeze"));
		assertTrue(in(l_record, FrozenState.class) && !in(l_record, PendingDestroyState.class));
		// The same freeze subaction on a frozen record lifts the freeze, and the pending destroy
		// comes back.
		l_page = page(l_admin, l_record, "action=dispositionSchedule&subaction=freeze");
		new Form(l_page, 0).set("comment", "lifted").submit(l_admin);
		assertTrue(in(l_record, NotFrozenState.class) && in(l_record, PendingDestroyState.class));
	}

	/** Marks the record's cutoff task "Close" complete (the cutoff). */
	private static void close(String p_record) throws Exception
	{
		// Commits the admin context so that the completed task is stored before the next page or
		// state lookup reads it.
		Context l_ctx = AdminUtil.getContextForAdmin("test");
		DispositionManager.getDispositionSchedule(entry(p_record), l_ctx).markTaskComplete("Close", null, l_ctx);
		l_ctx.commitContext();
	}

	/** True if the records tasks list offers the task "Approve transfer" on the record. */
	private static boolean offered(WebuiTestServer p_browser, String p_record) throws Exception
	{
		// Matches the link text and the record path in adjacent table cells, so a match ties this
		// task to this record and not to another row.
		return p_browser.get("/webui?action=tasks&subaction=viewrmtasks&stk=" + p_browser.stk()).contains(">Approve transfer</a></td>\n<td>" + p_record + "</td>");
	}

	@Test
	public void reverseCutoff() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_category = DispositionKit.category();
		// The rule's middle argument is the task that the tasks list offers once the cutoff is
		// done, as offered() checks right after close().
		DispositionKit.assign(DispositionKit.rule("Close", "Approve transfer", "destroy"), l_category);
		String l_record = DispositionKit.record(l_category);
		close(l_record);
		assertFalse(in(l_record, PreCutoffState.class));
		assertTrue(offered(l_admin, l_record));
		String l_page = page(l_admin, l_record, "action=dispositionSchedule&subaction=removeCutoff");
		assertTrue(new Form(l_page, 0).submit(l_admin).contains("Enter the reason for reversing the cutoff."));
		new Form(l_page, 0).set("comment", "closed too early").submit(l_admin);
		assertTrue(in(l_record, PreCutoffState.class));
		// Comments are read by index 0, so the reversal's comment is expected to be the first one
		// the entry returns.
		assertTrue(entry(l_record).getComments()[0].getText().endsWith(": closed too early"));
		// the reversal withdraws the task that the cutoff offered; the next cutoff offers it again
		assertFalse(offered(l_admin, l_record));
		close(l_record);
		assertTrue(offered(l_admin, l_record));

		// a record in a record folder goes with its folder
		String l_inFolder = DispositionKit.record(DispositionKit.folder(FileSystemUtil.getParentFullName(l_record)));
		l_page = page(l_admin, l_inFolder, "action=dispositionSchedule&subaction=removeCutoff");
		// A comment is set, so the only error left to report is about where the record sits.
		assertTrue(new Form(l_page, 0).set("comment", "x").submit(l_admin).contains("not in a record folder"));
	}

	@Test
	public void doRecordsTasksSorted() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String[] l_recs = records("Close", "destroy", 2);
		// Case-insensitive name order of the two records; srtBy=EA must list them in that order
		// and ED in reverse, whichever record is created first.
		boolean l_firstFirst = l_recs[0].toLowerCase().compareTo(l_recs[1].toLowerCase()) < 0;
		String l_page = l_admin.get("/webui?action=tasks&subaction=viewrmtasks&srtBy=EA&stk=" + l_admin.stk());
		assertEquals(l_firstFirst, l_page.indexOf(l_recs[0]) < l_page.indexOf(l_recs[1]));
		l_page = l_admin.get("/webui?action=tasks&subaction=viewrmtasks&srtBy=ED&stk=" + l_admin.stk());
		assertEquals(l_firstFirst, l_page.indexOf(l_recs[0]) > l_page.indexOf(l_recs[1]));

		// Ticks both records' rows and submits the selection, which leads to the completion form
		// that the next three submits reuse.
		l_page = new Form(l_page, 0).checkBefore(l_recs[0]).checkBefore(l_recs[1]).submit(l_admin);
		assertTrue(new Form(l_page, 0).submit(l_admin).contains("Enter a comment."));
		// A completion date of 1/1/2099 is refused while the comment is valid, so only the date
		// check fails, and the next line shows that nothing changed.
		assertTrue(new Form(l_page, 0).set("comment", "done").set("taskdate", "1/1/2099").submit(l_admin).contains("The date cannot be in the future."));
		assertFalse(in(l_recs[0], PendingDestroyState.class));
		l_page = new Form(l_page, 0).set("comment", "done").submit(l_admin);
		// Completed tasks leave the list, so the record path is no longer on the page.
		assertTrue(l_page.contains("The tasks were completed.") && !l_page.contains(l_recs[0]));
		assertTrue(in(l_recs[0], PendingDestroyState.class) && in(l_recs[1], PendingDestroyState.class));
		// The stored comment ends with a newline and then the text entered, so only its end is
		// compared.
		assertTrue(entry(l_recs[1]).getComments()[0].getText().endsWith("\ndone"));
	}

	@Test
	public void doOneRecordsTasksFromItsSchedule() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_record = records("Close", "destroy", 1)[0];
		String l_page = page(l_admin, l_record, "action=dispositionSchedule&subaction=view");
		// With (?s) the dot also matches line breaks, so replaceAll reduces the whole page to the
		// first captured href that holds subaction=vdorectasks; its &amp; entities are then turned
		// back into & to make a usable URL.
		l_page = l_admin.get(l_page.replaceAll("(?s).*href=\"([^\"]*subaction=vdorectasks[^\"]*)\".*", "$1").replace("&amp;", "&"));
		l_page = new Form(l_page, 0).set("comment", "closed").submit(l_admin);
		// the record's details page, with the message of the tasks
		assertTrue(l_page, l_page.contains("Details of " + l_record) && l_page.contains("<p>The tasks were completed.</p>"));
		assertTrue(in(l_record, PendingDestroyState.class));
	}

	@Test
	public void deleteRecordsThroughFinalDispositionTasks() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_record = records(null, "destroy", 1)[0];
		String l_page = l_admin.get("/webui?action=tasks&subaction=vfdtasks&view=delete&stk=" + l_admin.stk());
		l_page = new Form(l_page, 0).checkBefore(l_record).submit(l_admin);
		// Submitting without choosing whether to keep metadata is refused before any record is
		// deleted.
		assertTrue(new Form(l_page, 0).submit(l_admin).contains("Choose whether to keep the metadata of the deleted records."));
		l_page = new Form(l_page, 0).set("delrecmetadata", "true").submit(l_admin);
		// This page only confirms the deletion, and the record still exists until its form is
		// submitted.
		assertTrue(l_page.contains("These records will be deleted.") && entry(l_record) != null);
		assertTrue(new Form(l_page, 0).submit(l_admin).contains("The records were deleted."));
		assertNull(entry(l_record));
	}

	@Test
	public void transferAndTransferIn() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_record = records(null, "transfer", 1)[0], l_name = FileSystemUtil.getBaseName(l_record);
		// eni0 preselects the record, so the transfer form opens with it already chosen.
		String l_page = l_admin.get("/webui?action=tasks&subaction=viewtransrecs&eni0=" + id(l_record) + "&stk=" + l_admin.stk());
		assertTrue(new Form(l_page, 0).set("targetpath", "/nowhere").submit(l_admin).contains("The transfer location is not a folder"));
		String l_dir = unique("out");
		// The field name tansExportNewDirName is used as the page spells it; unique() keeps the
		// export folder apart from earlier runs.
		l_page = new Form(l_page, 0).set("targetpath", "/users/admin").set("tansExportNewDirName", l_dir).set("delrecmetadata", "true").submit(l_admin);
		assertTrue(new Form(l_page, 0).submit(l_admin).contains("The records were transferred."));
		assertNull(entry(l_record));
		// The export writes the record's XML to <dir>/Transfer<name>/<name>.xml under the chosen
		// location, for example out1/Transferr.txt/r.txt.xml for a record named r.txt.
		String l_xml = "/users/admin/" + l_dir + "/Transfer" + l_name + "/" + l_name + ".xml";
		assertTrue(content(l_xml).contains("<name>" + l_name + "</name>"));

		String l_target = DispositionKit.category();
		l_page = page(l_admin, l_target, "action=untransfer&subaction=transferInStartWizard");
		assertTrue(new Form(l_page, 0).set("xmlFilePath", "/users/admin/none.xml").submit(l_admin).contains("The file is not a valid transfer file."));
		l_page = new Form(l_page, 0).set("xmlFilePath", l_xml).submit(l_admin);
		// One transferred record gives a single wizard page, shown as 1 of 1.
		assertTrue(l_page.contains("Record (1 / 1)"));
		assertTrue(new Form(l_page, 0).submit(l_admin).contains("The transfer in is complete."));
		FileSystemFile l_in = (FileSystemFile) entry(l_target + "/" + l_name);
		assertTrue(RecordsManager5015.isRecord(l_in, null));
		// DispositionKit records hold their own base name as text, so an equal content shows that
		// the file came back from the transfer.
		assertEquals(l_name, content(l_in.getName()));
	}

	@Test
	public void transferTwoRecordsOfOneName() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_record = records(null, "transfer", 1)[0], l_name = FileSystemUtil.getBaseName(l_record);
		String l_category = DispositionKit.category();
		DispositionKit.assign(DispositionKit.rule(null, null, "transfer"), l_category);
		Context l_ctx = AdminUtil.getContextForAdmin("test");
		// A second record with the same base name in another category, whose text "twin" tells the
		// two exports apart.
		FileSystemFile l_twin = FileSystem.createFile(new CreateFileData(VS, l_category, l_name, "text/plain", "admin@default",
			new ByteArrayInputStream("twin".getBytes("UTF-8"))), l_ctx);
		RecordsManager5015.makeRecord(l_twin, l_ctx);
		l_ctx.commitContext();
		String l_page = l_admin.get("/webui?action=tasks&subaction=viewtransrecs&eni0=" + id(l_record) + "&eni1=" + l_twin.getEntryID() + "&stk=" + l_admin.stk());
		String l_dir = unique("out");
		l_page = new Form(l_page, 0).set("targetpath", "/users/admin").set("tansExportNewDirName", l_dir).submit(l_admin);
		assertTrue(new Form(l_page, 0).submit(l_admin).contains("The records were transferred."));
		// each record has its own export folder
		String l_out = "/users/admin/" + l_dir + "/Transfer" + l_name;
		assertEquals(l_name, content(l_out + "/" + l_name));
		// The second export folder with the same name gets the suffix _2, for example
		// Transferr.txt and Transferr.txt_2.
		assertEquals("twin", content(l_out + "_2/" + l_name));
	}

	@Test
	public void untransferAFolderOfTwoRecordsAfterAFailedCommit() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_category = DispositionKit.category();
		DispositionKit.assign(DispositionKit.rule("Close", null, "transfer"), l_category);
		String l_folder = DispositionKit.folder(l_category), l_record = DispositionKit.record(l_folder);
		String l_second = DispositionKit.record(l_folder);
		String l_name = FileSystemUtil.getBaseName(l_record);
		Context l_ctx = AdminUtil.getContextForAdmin("test");
		// Marks the cutoff on the folder and not on its records, since the records follow their
		// folder.
		DispositionManager.getDispositionSchedule(entry(l_folder), l_ctx).markTaskComplete("Close", null, l_ctx);
		FileSystemDirectory l_out = FileSystem.createDirectory(new CreateDirectoryData(VS, "/users/admin", unique("out"), "admin@default"), l_ctx);
		// The transfer and the cutoff are committed together by the next line, after which the
		// record's content is empty.
		RecordsManager5015.transferEntry(entry(l_folder), l_out, "t.xml", false, true, true, false, l_ctx);
		l_ctx.commitContext();
		assertEquals("", content(l_record));

		// each record's page in turn; the last one commits
		String l_page = page(l_admin, l_folder, "action=untransfer&subaction=untransferStartWizard");
		assertTrue(l_page, l_page.contains("Record: " + l_record + "</p>") && l_page.contains("subaction=untransferNextWizardPage"));
		// Points the first record at its exported copy, which moves the wizard on to the second
		// record's page.
		l_page = new Form(l_page, 0).set("newRecordPathName0", l_out.getName() + "/" + l_name).submit(l_admin);
		assertTrue(l_page, l_page.contains("Record: " + l_second + "</p>") && l_page.contains("subaction=untransferCommit"));
		// A path that does not exist makes the copy fail, and the folder stays transferred, so
		// that failure commits nothing.
		l_page = new Form(l_page, 0).set("newRecordPathName1", "/users/admin/none.txt").submit(l_admin);
		assertTrue(l_page.contains("The entry could not be copied."));
		assertTrue(in(l_folder, TransferredState.class));
		// Resubmits the same page with a valid path, and this time the commit restores both
		// records and ends the transfer.
		l_page = new Form(l_page, 0).set("newRecordPathName1", l_out.getName() + "/" + FileSystemUtil.getBaseName(l_second)).submit(l_admin);
		assertFalse(in(l_folder, TransferredState.class));
		assertEquals(l_name, content(l_record));
		assertEquals(FileSystemUtil.getBaseName(l_second), content(l_second));
	}

	@Test
	public void accedeWizard() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String[] l_recs = records(null, "accede", 2);
		String l_page = l_admin.get("/webui?action=tasks&subaction=vfdtasks&view=accede&stk=" + l_admin.stk());
		l_page = new Form(l_page, 0).checkBefore(l_recs[0]).checkBefore(l_recs[1]).submit(l_admin);
		// The hidden field's name ends in a number built from the property definition's hashCode:
		// a hash that is not negative is used as it is, and a negative one becomes
		// Integer.MAX_VALUE plus its absolute value, computed as a long. For example, a hash of -5
		// gives hiddenProp_prop2147483652.
		long l_hash = PropertyDefinitionManager.findPropertyDefinition(ClassificationManager.getDocumentClassPropertyNamespace(VS),
			"XY_ACCESSION_NUMBER", null).hashCode();
		String l_number = "hiddenProp_prop" + (l_hash < 0 ? Integer.MAX_VALUE + Math.abs(l_hash) : l_hash);
		// Ticking applyaccededocclasstoall applies ACC-9 to both records, which is why the loop
		// below expects it in each export.
		l_page = new Form(l_page, 0).set(l_number, "ACC-9").check("applyaccededocclasstoall").submit(l_admin);
		// The root path is refused as an accession location.
		assertTrue(new Form(l_page, 0).set("targetpath", "/").submit(l_admin).contains("The accession location is not a folder"));
		String l_dir = unique("acc");
		l_page = new Form(l_page, 0).set("targetpath", "/users/admin").set("exportNewDirName", l_dir).submit(l_admin);
		assertTrue(l_page.contains("These records will be acceded."));
		assertTrue(new Form(l_page, 0).submit(l_admin).contains("The records were acceded."));
		for (String l_rec : l_recs) {
			String l_name = FileSystemUtil.getBaseName(l_rec);
			// Each record gets its own Accession<name> folder, holding <name>.xml.
			assertTrue(content("/users/admin/" + l_dir + "/Accession" + l_name + "/" + l_name + ".xml").contains("<value>ACC-9</value>"));
			assertTrue(in(l_rec, AccededState.class));
		}
	}
}
