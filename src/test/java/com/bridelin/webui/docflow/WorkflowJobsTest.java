/*
 * Drives the web UI's workflow pages the way a browser does. It scrapes links, buttons and hidden
 * fields out of the returned HTML, posts them back, and then checks the stored templates, flows
 * and tasks through the workflow API. makeFileAndUser runs once before the tests and creates a
 * shared report file and a second user, and that user's ID is used as an actor throughout. store
 * saves templates directly as XML and start starts flows, so each test builds exactly the state it
 * needs before using the pages. The helpers at the end turn page text into URLs and values: edit
 * presses a named editor button, submit replays the hidden fields, and unescape undoes HTML
 * escaping.
 */
package com.bridelin.webui.docflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webui.WebuiTestServer;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.webview.workflow.extensibility.def.Step;
import com.bridelin.webview.workflow.extensibility.def.StepBase;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowInstance;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;

/**
 * The workflow jobs: templates (choose, copy, export and import), the template editor, starting a
 * workflow with its parameters, tasks and their error pages, the transaction log.
 */
public class WorkflowJobsTest
{
	/**
	 * Step kinds are written as class names into the template XML that step builds.
	 */
	private static final String TASK = "com.bridelin.webview.workflow.extensions.TaskStep";
	private static final String APPROVAL = "com.bridelin.webview.workflow.extensions.ApprovalStep";
	private static final String FILE = "/users/admin/wf-report.txt";
	private static final String BOB = "wfbob@default";
	/**
	 * Entry ID of FILE; flows started on the file must report it as their target.
	 */
	private static String s_fileId;

	@BeforeClass
	public static void makeFileAndUser() throws Exception
	{
		Context l_ctx = AdminUtil.getContextForAdmin("WorkflowJobsTest");
		VirtualServer l_vs = VirtualServer.getDefaultVirtualServer();
		s_fileId = FileSystem.createFile(new CreateFileData(l_vs, "/users/admin", "wf-report.txt", "text/plain", "admin@default",
			new ByteArrayInputStream("report".getBytes("UTF-8"))), l_ctx).getEntryID();
		// Creates the user unregistered and then registers it with the token it returns; the task
		// tests sign in with that ID and secret1.
		UserBase l_bob = PrincipalManager.getBridelinCorePrincipalManagerImpl().createUnregisteredUser("wfbob", null,
			Parameters.getEncryptionRoutine().encrypt("secret1".getBytes("UTF-8")), "Bob", "/users/wfbob", l_vs, 19, "GMT", "en", "", null);
		PrincipalManager.getBridelinCorePrincipalManagerImpl().registerUser(BOB, l_bob.getRegisterUserToken());
		// A single commit stores both the file and the user.
		l_ctx.commitContext();
	}

	@Test
	public void editorMakesTemplate() throws Exception
	{
		WebuiTestServer l_b = WebuiTestServer.browser("admin", "admin");
		String l_page = l_b.get(link(home(l_b), "New template"));
		// Adds three steps, each through the Add a step button whose URL holds tmplStepId=0.
		for (int i = 0; i < 3; i++)
			l_page = edit(l_b, l_page, "Add a step", "tmplStepId=0", "wf-made");
		// The trailing & in tmplStepId=1& keeps it from also matching tmplStepId=10 and the like.
		l_page = edit(l_b, l_page, "Change the kind", "tmplStepId=1&", "wf-made", "tmplStepType1", TASK);
		l_page = edit(l_b, l_page, "Expand", "tmplStepId=1&", "wf-made");
		// Posts to the form's own action instead of a button. The actor is typed as a bare user ID
		// and shown back as USER:admin@default.
		l_page = submit(l_b, l_page, formAction(l_page), "tmplLabel", "wf-made", "wfActors1", "admin", "wfInstructions1", "Read it");
		assertEquals("USER:admin@default", value(l_page, "wfActors1"));
		// choosing the step's own kind again keeps its data
		l_page = edit(l_b, l_page, "Change the kind", "tmplStepId=1&", "wf-made", "tmplStepType1", TASK);
		assertEquals("USER:admin@default", value(l_page, "wfActors1"));
		l_page = edit(l_b, l_page, "Change the kind", "tmplStepId=3&", "wf-made", "tmplStepType3", TASK);
		l_page = edit(l_b, l_page, "Move up", "tmplStepId=3&", "wf-made");
		// After Move up, the heading of step 3 comes before that of step 2 in the page.
		assertTrue(l_page.indexOf("</b> (3)") < l_page.indexOf("</b> (2)"));
		l_page = edit(l_b, l_page, "Delete", "tmplStepId=2&", "wf-made");
		assertFalse(l_page.contains("</b> (2)"));
		// step 3 has no actors yet: the template is refused with the message and not stored
		l_page = edit(l_b, l_page, "Save", "edittemp_save", "wf-made");
		assertTrue(l_page.contains("Choose at least one user or group for the step."));
		assertNull(TemplateManager.getTemplatesByLabel("wf-made", admin()));
		l_page = edit(l_b, l_page, "Expand", "tmplStepId=3&", "wf-made");
		// The actor is now given, but the due days are not a number, which gives a second message.
		l_page = edit(l_b, l_page, "Save", "edittemp_save", "wf-made", "wfActors3", BOB, "wfDueDays3", "soon");
		assertTrue(l_page.contains("Enter a valid number of days."));
		l_page = edit(l_b, l_page, "Save", "edittemp_save", "wf-made", "wfDueDays3", "2");
		// A successful save returns to the workflow list.
		assertTrue(l_page.contains("<h1>Workflows</h1>"));
		ExtensibleTemplate l_def = definition("wf-made");
		StepBase[] l_steps = l_def.getRoot().getSteps();
		// Three steps were added and one deleted, leaving two; the second one holds the actor
		// chosen for step 3.
		assertEquals(2, l_steps.length);
		assertEquals("Read it", ((Step) l_steps[0]).getStepData().getDataValue("instructions"));
		assertEquals("USER:" + BOB, ((Step) l_steps[1]).getStepData().getDataValue("actor"));
	}

	@Test
	public void editorRulesOfNamesAndKinds() throws Exception
	{
		WebuiTestServer l_b = WebuiTestServer.browser("admin", "admin");
		String l_page = l_b.get(link(home(l_b), "New template"));
		l_page = edit(l_b, l_page, "Add a step", "tmplStepId=0", "");
		// The same page is posted twice with different names: an empty name and a taken one, each
		// with its own message.
		assertTrue(edit(l_b, l_page, "Save", "edittemp_save", "").contains("Enter a name for the template."));
		assertTrue(edit(l_b, l_page, "Save", "edittemp_save", "XM_LABEL_WF_SHIPPED_APPROVAL").contains("A template with that name already exists."));
		// an approval becomes the condition of an if step, with a then and an else branch
		l_page = edit(l_b, l_page, "Change the kind", "tmplStepId=1&", "wf-rules", "tmplStepType1", APPROVAL);
		l_page = edit(l_b, l_page, "Expand all", "expandall", "wf-rules");
		assertTrue(l_page.contains("<b>Conditions</b>") && l_page.contains("<b>Then</b>") && l_page.contains("<b>Else</b>"));
		// Expanding all shows three step presentations. count splits on the marker, so the number
		// of parts minus one is the count.
		assertEquals(3, count(l_page, "name=\"steppres"));
		l_page = edit(l_b, l_page, "Collapse all", "collapseall", "wf-rules");
		assertEquals(0, count(l_page, "name=\"steppres"));
		l_page = edit(l_b, l_page, "Expand", "tmplStepId=1&", "wf-rules");
		assertTrue(l_page.contains("<b>Conditions</b>"));
		// cancel stores nothing
		assertTrue(edit(l_b, l_page, "Cancel", "edittemp_cancel", "wf-rules").contains("<h1>Workflows</h1>"));
		assertNull(TemplateManager.getTemplatesByLabel("wf-rules", admin()));
	}

	@Test
	public void takeOwnership() throws Exception
	{
		// Stored with Bob as owner. Taking ownership only changes the page until Save stores it.
		String l_id = store("wf-owned", BOB, task(BOB));
		WebuiTestServer l_b = WebuiTestServer.browser("admin", "admin");
		String l_page = l_b.get(editorPath(l_b, l_id));
		assertTrue(l_page.contains("Owner: Bob"));
		l_page = edit(l_b, l_page, "Take ownership", "edittemp_takeowner", "wf-owned");
		assertTrue(l_page.contains("Owner: Administrator"));
		edit(l_b, l_page, "Save", "edittemp_save", "wf-owned");
		assertEquals("admin@default", TemplateManager.getTemplateByID(l_id, admin()).getOwner());
	}

	@Test
	public void stepPageOfItsOwnAndPrincipalPicker() throws Exception
	{
		String l_id = store("wf-picker", "admin@default", task("admin@default"));
		WebuiTestServer l_b = WebuiTestServer.browser("admin", "admin");
		String l_page = l_b.get(editorPath(l_b, l_id));
		l_page = edit(l_b, l_page, "Expand", "tmplStepId=1&", "wf-picker");
		// wfOwnPage1 opens step 1 on a page of its own, and the next posts go to that page's form.
		l_page = submit(l_b, l_page, formAction(l_page), "tmplLabel", "wf-picker", "wfOwnPage1", "1");
		assertTrue(l_page.contains("<h1>Task (1)</h1>"));
		l_page = submit(l_b, l_page, formAction(l_page), "wfDueDays1", "4");
		assertEquals("4", value(l_page, "wfDueDays1"));
		// wfPickActors1 opens the principal picker, which must list Bob.
		l_page = submit(l_b, l_page, formAction(l_page), "tmplLabel", "wf-picker", "wfPickActors1", "1");
		assertTrue(l_page.contains("name=\"pickedPrincipal\" value=\"" + BOB + "\""));
		// Picking appends Bob after the existing actor, separated by a comma, and returns to the
		// editor with the name kept.
		l_page = submit(l_b, l_page, formAction(l_page), "pickedPrincipal", BOB, "pickerPick", "1");
		assertEquals("USER:admin@default,USER:" + BOB, value(l_page, "wfActors1"));
		assertEquals("wf-picker", value(l_page, "tmplLabel"));
	}

	@Test
	public void chooseCopyExportAndImport() throws Exception
	{
		String l_id = store("wf-export", "admin@default", task(BOB));
		WebuiTestServer l_b = WebuiTestServer.browser("admin", "admin");
		String l_choose = l_b.get("/webui" + FILE + "?action=workflow&subaction=choosetemplate&stk=" + l_b.stk());
		assertTrue(l_choose.contains("<td>wf-export</td>") && l_choose.contains("<td>Approval</td>"));
		String l_copy = l_b.get(link(row(l_choose, "wf-export"), "Copy"));
		// A copy starts without a name but carries the step XML, actor included.
		assertEquals("", value(l_copy, "tmplLabel"));
		assertTrue(value(l_copy, "tmplXml").contains("USER:" + BOB));
		// Export shows the XML HTML-escaped inside a pre block, so it is unescaped before being
		// imported again.
		String l_xml = unescape(between(l_b.get(link(row(home(l_b), "wf-export"), "Export")), "<pre id=\"export\">", "</pre>"));
		String l_home = formAction(home(l_b));
		// A template is deleted by posting its ID to the list page's form.
		assertTrue(l_b.post(l_home, "deleteTemplateId", l_id).contains("The template was deleted."));
		assertNull(TemplateManager.getTemplatesByLabel("wf-export", admin()));
		String l_import = formAction(l_b.get(link(home(l_b), "Import a template")));
		// Import restores the template under its exported label, with the same actor.
		assertTrue(l_b.postMultipart(l_import, new String[0], new String[] { "templateFile", "t.xml", l_xml }).contains("<h1>Workflows</h1>"));
		assertEquals("USER:" + BOB, ((Step) definition("wf-export").getRoot().getSteps()[0]).getStepData().getDataValue("actor"));
		// Importing the same XML a second time is refused because the name is taken; an empty file
		// and broken XML give their own messages.
		assertTrue(l_b.postMultipart(l_import, new String[0], new String[] { "templateFile", "t.xml", l_xml })
			.contains("The template could not be imported. A template with that name already exists."));
		assertTrue(l_b.postMultipart(l_import, new String[0], new String[] { "templateFile", "", "" }).contains("The file was not found."));
		assertTrue(l_b.postMultipart(l_import, new String[0], new String[] { "templateFile", "t.xml", "<x" }).contains("could not be read"));
	}

	@Test
	public void startWorkflowCollectingParameters() throws Exception
	{
		// params='true' adds the question Who signs?, so starting the workflow first collects this
		// step's actors.
		String l_id = store("wf-start", "admin@default", step(1, TASK, "<v n='instructions'>Sign</v>", true));
		WebuiTestServer l_b = WebuiTestServer.browser("admin", "admin");
		String l_page = l_b.get(link(row(l_b.get("/webui" + FILE + "?action=workflow&subaction=choosetemplate&stk=" + l_b.stk()), "wf-start"), "Start"));
		assertTrue(l_page.contains("Page 1 of 2") && l_page.contains("Who signs?"));
		// Jumping to the last page without an actor stays on page 1 and shows the message.
		l_page = submit(l_b, l_page, button(l_page, "Last page", "collect_finish_step"));
		assertTrue(l_page.contains("Choose at least one user or group for the step.") && l_page.contains("Page 1 of 2"));
		l_page = submit(l_b, l_page, button(l_page, "Last page", "collect_finish_step"), "wfActors1", BOB);
		assertTrue(l_page.contains("Page 2 of 2"));
		l_page = submit(l_b, l_page, button(l_page, "Previous", "collect_previous_step"));
		// Going back keeps the chosen actor, shown as USER:wfbob@default.
		assertTrue(l_page.contains("value=\"USER:" + BOB + "\""));
		// bob may not read the file yet: the last page says he will be allowed to
		l_page = submit(l_b, l_page, button(l_page, "Last page", "collect_finish_step"));
		assertTrue(l_page.contains("Page 2 of 2") && l_page.contains("<li>Bob</li>"));
		// The number of flows is taken first, so the test can show that Cancel starts none.
		int l_before = flows(l_id).size();
		assertTrue(submit(l_b, l_page, button(l_page, "Cancel", "collect_cancel")).contains("<h1>Workflows</h1>"));
		assertEquals(l_before, flows(l_id).size());
		// Posting the last page's own form starts the flow.
		assertTrue(submit(l_b, l_page, formAction(l_page)).contains("The workflow wf-start has started."));
		// flows lists by ID, so the new flow comes right after the earlier ones.
		ExtensibleFlowInstance l_flow = flows(l_id).get(l_before);
		assertEquals(s_fileId, l_flow.getWorkflowTarget());
		assertEquals(BOB, l_flow.getTasks()[0].getActor().getPrincipalID());
		FileSystemEntry l_file = FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), FILE, false, admin());
		boolean l_readable = false;
		// Starting the flow must have given Bob read access to the file; the loop ORs over every
		// entry.
		for (AccessControlEntry l_ace : l_file.getPrincipalAccessControlEntries())
			l_readable |= BOB.equals(l_ace.getPrincipalID()) && l_ace.isReadable();
		assertTrue(l_readable);
	}

	@Test
	public void startTheShippedApproval() throws Exception
	{
		WebuiTestServer l_b = WebuiTestServer.browser("admin", "admin");
		String l_id = TemplateManager.getTemplatesByLabel("XM_LABEL_WF_SHIPPED_APPROVAL", admin()).getID();
		String l_page = l_b.get(TemplateOperations.getStartDocflowTemplatePath(TemplateList.getTemplate(l_id, admin()), FILE, l_b.stk()));
		// wfActors3 supplies the actor the shipped template asks for, so Next can move on.
		l_page = submit(l_b, l_page, button(l_page, "Next", "collect_next_step"), "wfActors3", "admin");
		assertTrue(l_page, l_page.contains(">The file was approved. Act on the decision.</textarea>"));
	}

	@Test
	public void taskCompletedByItsActor() throws Exception
	{
		ExtensibleFlowInstance l_flow = start(store("wf-task", "admin@default", task(BOB)), s_fileId);
		ExtensibleTaskInstance l_task = l_flow.getTasks()[0];
		WebuiTestServer l_b = WebuiTestServer.browser("wfbob", "secret1");
		// Bob's home page lists the task by template label and flow ID.
		assertTrue(home(l_b).contains("wf-task (" + l_flow.getWorkflowInstanceID() + ")"));
		String l_submit = TaskDetail.getTaskDetailSubmitUrl(l_task.getID(), l_b.stk());
		String l_page = l_b.get(l_submit);
		assertTrue(l_page.contains("Do it") && l_page.contains("Running") && l_page.contains(">Complete</button>"));
		// Completing the only task must complete the whole flow, with Bob as the executing user.
		assertTrue(l_b.post(l_submit, "processData", "1", "wfTaskAction", "complete", "wfTaskComment", "Done").contains("The task was completed."));
		assertEquals(WorkflowTaskInstance.TaskStatus.TASK_COMPLETED, l_task.getTaskStatus());
		assertEquals(BOB, l_task.getExecutionUser());
		assertEquals(WorkflowInstance.FlowStatus.DF_COMPLETED, l_flow.getFlowStatus());
		// A second completion is refused with a message, the attempt is logged, and the task page
		// then reports the task as closed.
		assertTrue(l_b.post(l_submit, "processData", "1", "wfTaskAction", "complete").contains("The task has already been completed."));
		assertTrue(l_b.get(l_submit).contains("This task is no longer open"));
		String l_log = l_b.get(DocflowDispatcher.getTransactionLogPath(l_b.stk()));
		// In the log, the action, the flow ID and the user sit in adjacent cells of one row.
		assertTrue(l_log.contains("complete task " + l_task.getID() + "</td><td>" + l_flow.getWorkflowInstanceID() + "</td><td>" + BOB));
		assertTrue(l_log.contains("TaskAlreadyCompletedException"));
		// A min_duration filter of 600000 must hide the quick completion.
		assertFalse(l_b.post(DocflowDispatcher.getTransactionLogPath(l_b.stk()), "min_duration", "600000").contains("complete task"));
	}

	@Test
	public void taskOutOfSyncAndOthersTask() throws Exception
	{
		// An if whose condition is one approval step with two actors, which gives one task for
		// each: index 0 for admin and index 1 for Bob.
		String l_def = "<if id='1'><conditions id='2'>" + step(3, APPROVAL, "<v n='actor'>USER:admin@default</v><v n='actor'>USER:" + BOB + "</v>", false)
			+ "</conditions><then id='4'/><else id='5'/></if>";
		ExtensibleFlowInstance l_flow = start(store("wf-sync", "admin@default", l_def), s_fileId);
		WebuiTestServer l_b = WebuiTestServer.browser("wfbob", "secret1");
		String l_bobTask = TaskDetail.getTaskDetailSubmitUrl(l_flow.getTasks()[1].getID(), l_b.stk());
		assertTrue(l_b.get(l_bobTask).contains(">Approve</button>"));
		// bob may not see the administrator's task
		assertTrue(l_b.get(TaskDetail.getTaskDetailSubmitUrl(l_flow.getTasks()[0].getID(), l_b.stk()))
			.contains("You do not have enough permissions to see this page."));
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		// Admin's rejection ends the flow. Bob's pending task is aborted, and his approval from
		// the old page is reported as out of date.
		l_admin.post(TaskDetail.getTaskDetailSubmitUrl(l_flow.getTasks()[0].getID(), l_admin.stk()), "processData", "1", "wfTaskAction", "reject");
		assertEquals(WorkflowInstance.FlowStatus.DF_COMPLETED, l_flow.getFlowStatus());
		assertTrue(l_b.post(l_bobTask, "processData", "1", "wfTaskAction", "approve").contains("The page is out of date."));
		assertEquals(WorkflowTaskInstance.TaskStatus.TASK_ABORTED, l_flow.getTasks()[1].getTaskStatus());
	}

	@Test
	public void taskWithoutFileAndErrorTask() throws Exception
	{
		WebuiTestServer l_b = WebuiTestServer.browser("admin", "admin");
		// A null entry ID starts a flow with no target, and the task page then has no File row.
		ExtensibleFlowInstance l_flow = start(store("wf-nofile", "admin@default", task("admin@default")), null);
		String l_page = l_b.get(TaskDetail.getTaskDetailSubmitUrl(l_flow.getTasks()[0].getID(), l_b.stk()));
		assertTrue(l_page.contains(">Complete</button>") && !l_page.contains("<th>File</th>"));
		// a step that can't start gives the submitter an error task: stop the workflow
		l_flow = start(store("wf-error", "admin@default", step(1, "com.bridelin.webview.workflow.extensibility.def.ParameterCollectionStep",
			"<v n='template'>T-none</v>", false)), s_fileId);
		assertEquals(WorkflowInstance.FlowStatus.DF_ERROR, l_flow.getFlowStatus());
		String l_task = TaskDetail.getTaskDetailSubmitUrl(l_flow.getTasks()[0].getID(), l_b.stk());
		l_page = l_b.get(l_task);
		assertTrue(l_page.contains("The template whose parameters are collected was not found."));
		// The error task links to the failing step in the template, which is marked for checking.
		assertTrue(l_b.get(link(l_page, "Show the step in the template")).contains("(check this step)"));
		assertTrue(l_b.post(l_task, "processData", "1", "wfTaskAction", "abort").contains("The workflow was stopped."));
		assertEquals(WorkflowInstance.FlowStatus.DF_ABORTED, l_flow.getFlowStatus());
	}

	@Test
	public void invalidUrlAndUnknownTask() throws Exception
	{
		WebuiTestServer l_b = WebuiTestServer.browser("admin", "admin");
		assertTrue(l_b.get("/webui?action=workflow&subaction=nothing&stk=" + l_b.stk()).contains("The address is not correct."));
		assertTrue(l_b.get(TaskDetail.getTaskDetailSubmitUrl("K-none", l_b.stk())).contains("The task was not found."));
		// A browser that never signed in gets a redirect to the login page.
		WebuiTestServer l_nobody = new WebuiTestServer();
		l_nobody.get("/webui?action=workflow&subaction=choosetemplate");
		assertTrue(l_nobody.m_location.contains("/standin/login"));
	}

	// ---- helpers

	private static Context admin() throws Exception
	{
		// Each call asks AdminUtil for a context; callers that change data commit it themselves.
		return AdminUtil.getContextForAdmin("WorkflowJobsTest");
	}

	private static String step(int p_id, String p_kind, String p_data, boolean p_params)
	{
		// step(1, TASK, d, false) gives a step element with id '1' and kind TASK whose data is d;
		// with true, params='true' and the Who signs? instructions are added.
		return "<step id='" + p_id + "' kind='" + p_kind + "'" + (p_params ? " params='true'><instructions>Who signs?</instructions>" : ">")
			+ "<data>" + p_data + "</data></step>";
	}

	private static String task(String p_actor)
	{
		return step(1, TASK, "<v n='actor'>USER:" + p_actor + "</v><v n='instructions'>Do it</v>", false);
	}

	/** Stores a template of the steps (as the administrator) and returns its ID. */
	private static String store(String p_label, String p_owner, String p_steps) throws Exception
	{
		Context l_ctx = admin();
		// Wraps the steps in a root group with id 0 and saves them under the given owner and
		// label, committing before returning.
		String l_id = TemplateList.saveTemplateXml(new TemplateMetadata(p_owner, p_label, "", false),
			"<docflow_template><group id='0'>" + p_steps + "</group></docflow_template>", l_ctx);
		l_ctx.commitContext();
		return l_id;
	}

	private static ExtensibleFlowInstance start(String p_templateId, String p_entryId) throws Exception
	{
		Context l_ctx = admin();
		// Committed, so the flow and its tasks exist when the web pages look them up.
		ExtensibleFlowInstance l_flow = ExtensibleFlowInstance.createInstance(TemplateManager.getTemplateByID(p_templateId, l_ctx), p_entryId, l_ctx);
		l_ctx.commitContext();
		return l_flow;
	}

	private static ExtensibleTemplate definition(String p_label) throws Exception
	{
		WorkflowTemplate l_template = TemplateManager.getTemplatesByLabel(p_label, admin());
		// Builds the editable step tree from the stored template's extension data.
		return new ExtensibleTemplate(l_template.getTemplateExtension(), false, admin());
	}

	/** The administrator's workflows of the template, oldest first. */
	private static List<ExtensibleFlowInstance> flows(String p_templateId) throws Exception
	{
		List<ExtensibleFlowInstance> l_res = new ArrayList<ExtensibleFlowInstance>();
		// Only IDs F1000 through F1099 are tried, in increasing order, so flows outside that range
		// are never returned.
		for (int i = 1000; i < 1100; i++)
		{
			ExtensibleFlowInstance l_flow = ExtensibleFlowInstance.getInstanceByID("F" + i, admin());
			if (l_flow != null && l_flow.getTemplate().getID().equals(p_templateId))
				l_res.add(l_flow);
		}
		return l_res;
	}

	private static String home(WebuiTestServer p_b) throws Exception
	{
		return p_b.get(DocflowDispatcher.getRedirectToNewUIPath(p_b.stk()));
	}

	private static String editorPath(WebuiTestServer p_b, String p_id) throws Exception
	{
		return TemplateEditor.getEditorPathNoSubaction(TemplateList.getTemplate(p_id, admin()), p_b.stk()) + "&subaction=edittemp_base";
	}

	/** Presses an editor button with the template's name filled in. */
	private static String edit(WebuiTestServer p_b, String p_page, String p_label, String p_part, String p_name, String... p_fields) throws Exception
	{
		// tmplLabel comes first, and any fields passed in come after it.
		List<String> l_fields = new ArrayList<String>(Arrays.asList("tmplLabel", p_name));
		l_fields.addAll(Arrays.asList(p_fields));
		return submit(p_b, p_page, button(p_page, p_label, p_part), l_fields.toArray(new String[0]));
	}

	/** Posts the page's hidden fields and the given ones. */
	private static String submit(WebuiTestServer p_b, String p_page, String p_url, String... p_fields) throws Exception
	{
		List<String> l_fields = new ArrayList<String>();
		// The regex expects exactly this attribute order and quoting; values are unescaped because
		// post encodes them again.
		Matcher l_m = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(p_page);
		while (l_m.find())
			l_fields.addAll(Arrays.asList(l_m.group(1), unescape(l_m.group(2))));
		// Given fields follow the hidden ones; a name found in both is sent twice.
		l_fields.addAll(Arrays.asList(p_fields));
		return p_b.post(p_url, l_fields.toArray(new String[0]));
	}

	private static String button(String p_page, String p_label, String p_part)
	{
		// The label must come right after the button tag's closing bracket. Among buttons with the
		// same label, the first whose unescaped URL contains p_part wins.
		Matcher l_m = Pattern.compile("formaction=\"([^\"]*)\">" + Pattern.quote(p_label) + "<").matcher(p_page);
		while (l_m.find())
			if (unescape(l_m.group(1)).contains(p_part))
				return unescape(l_m.group(1));
		throw new AssertionError("no button " + p_label + " " + p_part + " in " + p_page);
	}

	private static String link(String p_page, String p_text)
	{
		// Returns the first link whose text is exactly p_text.
		Matcher l_m = Pattern.compile("href=\"([^\"]*)\">" + Pattern.quote(p_text) + "<").matcher(p_page);
		assertTrue("no link " + p_text + " in " + p_page, l_m.find());
		return unescape(l_m.group(1));
	}

	private static String formAction(String p_page)
	{
		// Uses the first post form on the page.
		return unescape(between(p_page, "<form method=\"post\" action=\"", "\""));
	}

	private static String value(String p_page, String p_name)
	{
		// p_name is inserted into the regex as it is, so it must not contain regex metacharacters.
		Matcher l_m = Pattern.compile("name=\"" + p_name + "\"[^>]* value=\"([^\"]*)\"").matcher(p_page);
		assertTrue("no field " + p_name, l_m.find());
		return unescape(l_m.group(1));
	}

	/** The table row that shows the name. */
	private static String row(String p_page, String p_name)
	{
		// Each piece runs from one <tr> to the next; the first with a cell equal to the name is
		// returned.
		for (String l_row : p_page.split("<tr>"))
			if (l_row.contains("<td>" + p_name + "</td>"))
				return l_row;
		throw new AssertionError("no row " + p_name);
	}

	private static String between(String p_text, String p_begin, String p_end)
	{
		int l_begin = p_text.indexOf(p_begin);
		assertTrue("no " + p_begin, l_begin >= 0);
		l_begin += p_begin.length();
		// If p_end is missing after p_begin, indexOf gives -1 and substring throws.
		return p_text.substring(l_begin, p_text.indexOf(p_end, l_begin));
	}

	private static int count(String p_text, String p_part)
	{
		// "a,b,," split on "," with -1 gives four parts, so the count is 3.
		return p_text.split(Pattern.quote(p_part), -1).length - 1;
	}

	private static String unescape(String p_html)
	{
		// &amp; is replaced last, so &amp;lt; becomes &lt; and not <.
		return p_html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}
}
