package com.bridelin.webui.docflow;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.JSPManager;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.workflow.PrincipalActor;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.ErrorTaskRuntimeData;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.webview.workflow.extensibility.def.IfStep;
import com.bridelin.webview.workflow.extensibility.def.NoopStep;
import com.bridelin.webview.workflow.extensibility.def.ParameterCollectionStep;
import com.bridelin.webview.workflow.extensibility.def.Step;
import com.bridelin.webview.workflow.extensibility.def.StepBase;
import com.bridelin.webview.workflow.extensibility.def.StepGroup;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.def.ThenElseStep;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensibility.internal.SubflowControllerWrapper;
import com.bridelin.webview.workflow.extensions.DocflowExtensibilityManager;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowInstance;
import com.bridelin.workflow.api.docflow.WorkflowManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Main entrypoint for all docflow template editing tasks
 */

public class TemplateEditor
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/docflow/TemplateEditor.java#1 $");
	}

// Steps tree visual settings

	/**
	 * Maximum number of characters for one brief text in the UI.
	 */
	public static final int EDITOR_SHORT_TEXT_LIMIT = 100;

// Request parameters

	/**
	 * TemplateMetadata label
	 */
	public static final String PARAM_TEMPLATE_LABEL = "tmplLabel";

	/**
	 * TemplateMetadata description
	 */
	public static final String PARAM_TEMPLATE_DESCRIPTION = "tmplDesc";

	/**
	 * TemplateMetadata owner id
	 */
	public static final String PARAM_TEMPLATE_OWNER_ID = "tmplOwnerId";

	/**
	 * Send notifications flag.
	 */
	public static final String PARAM_SEND_NOTIFICATIONS = "sendNotifs";

	/**
	 * Send notifications to, one of the NOTIFY_TO_ values.
	 */
	public static final String PARAM_SEND_NOTIFICATIONS_TO = "sendNotifsTo";

	/**
	 * True to allow submitter admins to change this docflow instance parameters.
	 */
	public static final String PARAM_SUBMITTER_ADMINS = "submitterAdmins";


	/**
	 * If not empty then this template XML is edited. Otherwise if flow ID is present, the template of the flow is used,
	 * else the stored template.
	 */
	public static final String PARAM_TEMPLATE_XML = "tmplXml";

	/**
	 * XML string containing TemplateMetadata to save.
	 */
	public static final String PARAM_TEMPLATE_METADATA_XML = "tmplMetaDataXml";

	/**
	 * Current step id to be processed.
	 */
	public static final String PARAM_STEP_ID = "tmplStepId";

	/**
	 * New step class name.
	 */
	public static final String PARAM_STEP_TYPE = "tmplStepType";

	/**
	 * The susbsequent two constants is a horizontal and vertical scroll coordinate (coming back from subflow)
	 */
	public static final String PARAM_SCROLL_X = "tmplScrollX";
	public static final String PARAM_SCROLL_Y = "tmplScrollY";

	/**
	 * Runtime parameters allowed/prohibited for the current Step.
	 */
	public static final String PARAM_RUNTIME_PARAMS_ALLOWED = "rtParAllowed";
	/**
	 * Like PARAM_RUNTIME_PARAMS_ALLOWED, this is suffixed with the step ID.
	 */
	public static final String PARAM_RUNTIME_PARAMS_INSTRUCTIONS = "rtParInstrs";

	/**
	 * Flow ID's for flow detail mode, so we can get template and some other parameters which are otherwise unavailable
	 */
	public static final String PARAM_FLOW_ID_WITH_TEMPLATE = "flowIdWTempl";

	/**
	 * Task ID whose error is displayed in step error display mode.
	 */
	public static final String PARAM_TASK_ID_WITH_TEMPLATE = "taskIdWTempl";

	/**
	 * Id of the error step passed in reqest. Activates step error display mode if present.
	 */
	public static final String PARAM_ERROR_STEP_ID = "errorStepId";

	/**
	 * Read only mode for the editor.
	 */
	public static final String PARAM_READ_ONLY = "readOnly";

	/**
	 * A hint that we are coming back from a custom JSP.
	 */
	public static final String PARAM_IS_CUSTOM_JSP = "iamcjsp";

	/**
	 * Hides the page header and footer.
	 */
	public static final String PARAM_DISABLE_HEADER_FOOTER = "disableHeaderFooter";

	/**
	 * Show the search right after the screen is displayed.
	 */
	public static final String PARAM_SHOW_SEARCH_IMMEDIATELY = "show_search_immediately";

	/**
	 * Prefix of the parameters that mark a step as present in the request.
	 */
	public static final String PARAM_STEP_PRESENT_PREF = "steppres";


// Attribute names

	/**
	 * Template to be edited
	 */
	public static final String ATTR_TEMPLATE = "template";

	/**
	 * Processed XML to transfer info between page generation and posts
	 */
	public static final String ATTR_TEMPLATE_XML = "templateXmlAttr";


	/**
	 * Name of the custom JSP, or null if none.
	 */
	public static final String ATTR_CUSTOM_JSP = "customJSPName";

	/**
	 * Form action for the custom jsp page.
	 */
	public static final String ATTR_FORM_ACTION = "formAction";


	/**
	 * Currently processed step ID
	 */
	public static final String ATTR_STEP_ID = "attrStepId";


	/**
	 * The susbsequent two constants is a horizontal and vertical scroll coordinate (coming back from subflow)
	 */
	public static final String ATTR_SCROLL_X = "attrScrollX";
	public static final String ATTR_SCROLL_Y = "attrScrollY";

	/**
	 * Setting for readonly mode.
	 */
	public static final String ATTR_READ_ONLY_MODE = "readOnlyMode";

	/**
	 * Same string as PARAM_DISABLE_HEADER_FOOTER.
	 */
	public static final String ATTR_DISABLE_HEADER_FOOTER = "disableHeaderFooter";

	/**
	 * Attributes used by the extensibility API.
	 */
	public static final String ATTR_EXT_RUNTIME = "extIsRuntime";

	public static final String ATTR_EXT_INSTANCE = "instance";

	/**
	 * If an error step errorStepId parameter is present in context then this attribute is set, with the int value storing a step id.
	 */
	public static final String ATTR_ERROR_STEP_ID = "errorStepId";

	/**
	 * - Contains the individual workflow instance as a attribute.
	 */

	public static final String ATTR_WORKFLOW_INSTANCE = "attr_workflow_instance";

	/**
	 * Set to "true" when the template failed validation on save.
	 */
	public static final String ATTR_VALIDATION_FAILED = "validationFailed";

	/**
	 * General template editor JSP file
	 */
	public static final String JSP_EDIT_DOCFLOW_TEMPLATE = "df_editdocflowtemplate.jsp";

	/**
	 * Custom jsp display page.
	 */
	public static final String JSP_CUSTOM_EDIT_PAGE = "df_customeditpage.jsp";

	/**
	 * Values of PARAM_SEND_NOTIFICATIONS_TO read by updateTemplateData. Other values are ignored
	 * there.
	 */
	public static final int NOTIFY_TO_NOBODY = 0;
	public static final int NOTIFY_TO_TEMPLATE_OWNER = 1;
	public static final int NOTIFY_TO_PROCESS_SUBMITTER = 2;

	/**
	 * Cuts the text to EDITOR_SHORT_TEXT_LIMIT characters and appends "..." if it was longer.
	 */
	public static String trimString(String p_textToTrim)
	{
		// A null argument throws. A longer text grows to 103 characters; for example, 150
		// characters become the first 100 plus "...". Exactly 100 characters are returned
		// unchanged.
		if (p_textToTrim.length() > EDITOR_SHORT_TEXT_LIMIT)
		{
			p_textToTrim = p_textToTrim.substring(0, EDITOR_SHORT_TEXT_LIMIT);
			p_textToTrim = p_textToTrim + "...";
		}
		return p_textToTrim;
	}

	/**
	 * Standard tree branch action dispatcher for editor.
	 *
	 */
	public static void dispatch (RequestData p_rd) throws Exception
	{

		// Pass the back button flag on to the page.

		String l_backButton = ServletUtil.getStringParameter(p_rd.getReq(), "backButton", "false");
		// Set for every subaction, so any page rendered below sees the flag, which defaults to
		// "false".
		p_rd.getReq().setAttribute("backButton", l_backButton);

		// An unknown subaction throws rather than falling back to a default page.
		if (p_rd.getSubaction().equals("edittemp_base"))
		{
			doEditDocflowTemplate( p_rd);
		}
		else if (p_rd.getSubaction().equals("edittemp_addstep"))
		{
			doAddStep( p_rd);
		}
		else if (p_rd.getSubaction().equals("edittemp_toggleexpand"))
		{
			doToggleExpand( p_rd);
		}
		else if (p_rd.getSubaction().equals("edittemp_chooseaction"))
		{
			doChooseAction( p_rd);
		}
		else if (p_rd.getSubaction().equals("edittemp_movedown"))
		{
			// false moves the step down and true moves it up.
			doMoveStep( p_rd, false);
		}
		else if (p_rd.getSubaction().equals("edittemp_moveup"))
		{
			doMoveStep( p_rd, true);
		}
		else if (p_rd.getSubaction().equals("edittemp_delstep"))
		{
			doDeleteStep( p_rd);
		}
		else if (p_rd.getSubaction().equals("edittemp_save"))
		{
			doSaveTemplate(p_rd);
		}
		else if (p_rd.getSubaction().equals("edittemp_takeowner"))
		{
			doTakeOwnership(p_rd);
		}
		else if (p_rd.getSubaction().equals("edittemp_cancel"))
		{
			doCancel(p_rd);
		}
		else if (p_rd.getSubaction().equals("edittemp_expandall"))
		{
			doExpandAll(p_rd);
		}
		else if (p_rd.getSubaction().equals("edittemp_collapseall"))
		{
			doCollapseAll(p_rd);
		}
		else
			throw new Exception("Invalid subaction");

	}

	public static String getCustomJspEditPath(String p_jspName)
	{
		return "docflowext/" + ServletUtil.string2HttpSafe(p_jspName);
	}

	/**
	 * Shorter and easier to use method to obtain the display name of a principal.
	 */
	public static String getPrincipalDisplayName(String p_principalId, Context p_context) throws Exception
	{
		PrincipalActor l_princ = new PrincipalActor(p_principalId);
		return l_princ.getDisplayName(p_context.getContextUser());
	}

	/**
	 * Returns whether the current user may administer the template and so take its ownership.
	 */
	public static boolean getCanTakeOwnership(String p_templateId, Context p_context) throws Exception
	{
		return p_context.getContextWorkflowSecurityManager().canAdminTemplate(p_templateId,
			p_context.getContextUser().getPrincipalID(), p_context);
	}

	/**
	 * Returns path of template display, without a subaction.
	 */
	public static String getEditorPathNoSubaction(TemplateMetadata p_metadata, String p_securityToken) throws WorkflowException
	{
		// dfTemplateId is the parameter decodeTemplateParameters reads back. The security token is
		// appended unescaped.
		String l_path = WebuiServlet.getServletPath() + "?" +
			"action" + "=" + "workflow" + "&uniq=" + WebuiUtil.getUniquifier() + "&" +
			"dfTemplateId" + "=" + ServletUtil.string2HttpSafe(p_metadata.getId()) +

			"&" + "stk" + "=" +
			p_securityToken;

		return l_path;

	}

	/**
	 * Collects step IDs from parameter names such as "steppres12", which yields 12. Names whose
	 * suffix is not an integer, including a bare "steppres", are skipped. Duplicates collapse in
	 * the set.
	 */
	public static Set<Integer> getStepsPresentInRequest(RequestData p_rd)
	{
		Map l_pars = p_rd.getReq().getParameterMap();

		String[] l_names = (String[])l_pars.keySet().toArray(new String[l_pars.keySet().size()]);
		HashSet<Integer> l_set = new HashSet<Integer>();
		for (String l_name : l_names)
		{
			if (l_name.startsWith(PARAM_STEP_PRESENT_PREF))
			{
				try
				{
					l_set.add(Integer.parseInt(l_name.substring(PARAM_STEP_PRESENT_PREF.length())));
				}
				catch (NumberFormatException e)
				{
				}
			}
		}
		return l_set;
	}


	/**
	 * Returns path of template display. The path contains a subaction because it passes control over
	 * to the template editor page, with proper params.
	 */
	private static String getEditorPath(TemplateMetadata p_metadata, String p_securityToken) throws WorkflowException
	{
		String l_path = getEditorPathNoSubaction(p_metadata, p_securityToken);

		// This subaction makes a post from the custom page come back to doEditDocflowTemplate.
		l_path = l_path + "&" +
			"subaction" + "=" + "edittemp_base";

		return l_path;

	}


	/**
	 * Returns path of the read only template display for the given flow.
	 */
	public static String getEditorPathFromFlowDetail(String p_flowId, String p_securityToken)
	{
		// Any non-empty readOnly value enables read-only mode on the target page.
		String l_path = WebuiUtil.getWebuiPath("workflow", "edittemp_base", p_securityToken) + "&" +
			TemplateEditor.PARAM_FLOW_ID_WITH_TEMPLATE + "=" + ServletUtil.string2HttpSafe(p_flowId) + "&" +
			TemplateEditor.PARAM_READ_ONLY + "=true";
		return l_path;

	}

	/**
	 * Returns path of the read only template display for the flow of the given task. The passed step is the error step being processed.
	 */
	public static String getEditorPathFromFlowDetailWithStepId(ExtensibleTaskInstance p_task, int p_stepId, String p_securityToken) throws BridelinException
	{
		// The flow and task IDs are what printEditDocflowTemplate uses to fetch the error reason.
		// The int step ID needs no escaping.
		String l_path = WebuiUtil.getWebuiPath("workflow", "edittemp_base", p_securityToken) + "&" +
			TemplateEditor.PARAM_FLOW_ID_WITH_TEMPLATE + "=" + ServletUtil.string2HttpSafe(p_task.getFlowInstance().getWorkflowInstanceID()) + "&" +
			TemplateEditor.PARAM_TASK_ID_WITH_TEMPLATE + "=" + ServletUtil.string2HttpSafe(p_task.getID()) + "&" +
			TemplateEditor.PARAM_ERROR_STEP_ID + "=" + p_stepId + "&" +
			TemplateEditor.PARAM_READ_ONLY + "=true";
		return l_path;

	}


	/**
	 * Returns true if the step can be deleted with keeping the structure of the tree - ie. false if its the only step
	 * in a then or else branch.
	 */
	public static boolean canDeleteStep(ExtensibleTemplate p_definition, int p_stepId)
	{
		// p_stepId must exist in the definition, because the result is dereferenced without a null
		// check.
		StepBase l_step = p_definition.findStep(p_stepId);

		// The selected steps must not be the last step in a ThenElseStep.

		if ((l_step.getParent() != null) && (l_step.getParent() instanceof ThenElseStep))
		{
			// A step standing alone in a then or else branch cannot be removed without leaving the
			// branch empty.
			if (l_step.getNumberOfSiblings() == 1)
				return false;
		}

		return true;
	}

	/**
	 * Gets a path to a jsp edit page in pluggable UI. It can have parameters.
	 */
	public static String getPluggableJspPath(Step p_templateStep,
		RequestData p_rd) throws WorkflowException
	{
		String l_path = "./" + p_templateStep.getPluggableJspPath();

		return l_path;
	}

	/**
	 * Produces <option> elements for all docflow custom steps.
	 */
	public static String generateActionSelectOptions(String p_currentClassName, boolean p_readOnly, Context p_context) throws
		WorkflowException
	{
		DocflowExtensibilityManager l_manager = DocflowExtensibilityManager.getInstance();
		Set<CustomStepBase> l_steps = l_manager.getDocflowCustomSteps(p_context);

		// Additional steps for processes. Right now, only one is present.

		if (p_readOnly)
			l_steps.add(new ParameterCollectionStep());

		StringBuffer l_res = new StringBuffer();

		for (CustomStepBase l_step : l_steps)
		{
			l_res.append("<option VALUE='");
			l_res.append(l_step.getExtensibilityId());
			l_res.append("'");

			if (l_step.getExtensibilityId().equals(p_currentClassName))
				l_res.append(" SELECTED ");

			l_res.append(">");
			l_res.append(DocflowDispatcher.trans(l_step.getStepUserLabel(), p_context));
			l_res.append("</option>\n");
		}

		return l_res.toString();
	}

	/**
	 * Returns the validation result of the template; templates without an ID are not validated.
	 */
	public static StepBase.ValidationInfo isTemplateReadyToSave(ExtensibleTemplate p_definition, TemplateMetadata l_data)
	{
		// A null result means the template passes, so a template without an ID is never
		// structurally validated before saving.
		if (l_data.getId() == null || l_data.getId().length() == 0)
			return null;
		return p_definition.isReadyToSave();
	}


	/**
	 * Prints an existing Docflow Template. Template XML,
	 * if empty or null, will be attempted to load from the storage given an ID
	 * passed in request.
	 */
	public static void printEditDocflowTemplate(RequestData p_rd, String p_templateXml, String p_customJspName, int p_customJspStepId,
		TemplateMetadata p_metadata) throws WorkflowException
	{

		//If Template XML are not passed, we can load them as we know the Template ID.
		String l_templateId = p_metadata.getId();
		// Empty XML is loaded through getTemplate, which tries the request, then the flow, then
		// storage.
		String l_xml = p_templateXml;
		if (l_xml == null || l_xml.length() == 0)
		{
			l_xml = getTemplate(p_rd, l_templateId).saveToXml(false);
		}

		ExtensibleTemplate l_def = new ExtensibleTemplate(l_xml, false, p_rd.getContext());
		// An encoded subflow call redirects to the subflow, and nothing is rendered here. The
		// wrapper carries the definition, step ID and metadata so that returnFromSubflow can
		// rebuild the editor.
		if (SubflowControllerWrapper.isEncodedSubflowCall(p_customJspName))
		{
			SubflowControllerWrapper l_wrp =
				new SubflowControllerWrapper(SubflowControllerWrapper.decodeControllerFromEncodedCall(p_customJspName),
				SubflowControllerWrapper.decodeIdFromEncodedCall(p_customJspName),
				SubflowControllerWrapper.ReturnTo.EDITOR, null, l_def, p_customJspStepId, p_metadata, null);
			SubflowDispatcher.redirectToSubflow(p_rd, l_wrp);
			return;
		}

		// Handle the error step ID.

		int l_errorStepId = ServletUtil.getIntParameter(p_rd.getReq(), ATTR_ERROR_STEP_ID, -1);

		// An attribute already set wins over the request parameter. doSaveTemplate sets it to -1
		// or to the failing step ID before it redisplays the page.
		if (p_rd.getReq().getAttribute(ATTR_ERROR_STEP_ID) == null)
			p_rd.getReq().setAttribute(ATTR_ERROR_STEP_ID, l_errorStepId);

		// Error mode follows the errorStepId request parameter, not the attribute. It requires
		// taskIdWTempl to name a task whose runtime data is an ErrorTaskRuntimeData, otherwise the
		// cast or lookup fails.
		if (l_errorStepId >= 0)
		{

			// Generate a message from the error which we stored.

			String l_errMsg = ((ErrorTaskRuntimeData)ExtensibleTaskInstance.getTaskInstanceByID(getAssociatedTaskId(p_rd),
				p_rd.getContext()).getExtRuntimeData()).getErrorReason();
			l_errMsg = DocflowDispatcher.trans(l_errMsg, p_rd.getContext());

			String l_message = DocflowDispatcher.trans("XM_LABEL_WF_ERROR_STEP_MESSAGE", new Object[]
				{
					l_errMsg
				}, p_rd.getContext());

			p_rd.getReq().setAttribute("message", l_message);
			p_rd.getReq().setAttribute("isinfomessage", "false");
		}

		// Read only mode.

		if (ServletUtil.getStringParameter(p_rd.getReq(), PARAM_READ_ONLY, "").length() > 0
			|| p_metadata.getShippedByBridelin())
		{
			p_rd.getReq().setAttribute(ATTR_READ_ONLY_MODE, "true");
			DocflowDispatcher.setExtensibleScreenType(p_rd, DocflowDispatcher.ScreenType.PROCESS_DETAIL);

			// Always expand all in read only mode.

			l_def.expandCollapseAll(true);
			l_xml = l_def.saveToXml(false);
		}
		else
			DocflowDispatcher.setExtensibleScreenType(p_rd, DocflowDispatcher.ScreenType.TEMPLATE_DESIGNER);

		if (ServletUtil.getStringParameter(p_rd.getReq(), PARAM_DISABLE_HEADER_FOOTER, "").length() > 0)
			p_rd.getReq().setAttribute(ATTR_DISABLE_HEADER_FOOTER, "true");

		// This is scrolling from when we come back from the subflow. It can be anything we currently do not know.

		String l_posX = p_rd.getReq().getParameter(PARAM_SCROLL_X);
		String l_posY = p_rd.getReq().getParameter(PARAM_SCROLL_Y);

		// A missing, empty or "-1" scroll value becomes "-1". Any other value is passed to the
		// page as given.
		if (l_posX == null || l_posX.length() == 0 || "-1".equals(l_posX))
			p_rd.getReq().setAttribute(TemplateEditor.ATTR_SCROLL_X, "-1");
		else
			p_rd.getReq().setAttribute(TemplateEditor.ATTR_SCROLL_X, l_posX);

		if (l_posY == null || l_posY.length() == 0 || "-1".equals(l_posY))
			p_rd.getReq().setAttribute(TemplateEditor.ATTR_SCROLL_Y, "-1");
		else
			p_rd.getReq().setAttribute(TemplateEditor.ATTR_SCROLL_Y, l_posY);

		TemplateMetadata l_templates = p_metadata;

		p_rd.getReq().setAttribute(TemplateEditor.ATTR_TEMPLATE, l_templates);
		// The XML is escaped for embedding in the page. Later posts unescape it with
		// WorkflowUtils.unescapeXml.
		p_rd.getReq().setAttribute(TemplateEditor.ATTR_TEMPLATE_XML, WorkflowUtils.escapeXml(l_xml));

		// The custom page's form posts back to the editor path with the edittemp_base subaction.
		if (p_customJspName != null && p_customJspName.length() > 0)
		{
			p_rd.getReq().setAttribute(TemplateEditor.ATTR_CUSTOM_JSP, p_customJspName);
			p_rd.getReq().setAttribute(TemplateEditor.ATTR_FORM_ACTION, getEditorPath(l_templates, p_rd.getSecurityToken()));
			p_rd.getReq().setAttribute(TemplateEditor.ATTR_STEP_ID, p_customJspStepId);
			JSPManager.doJSP(TemplateEditor.JSP_CUSTOM_EDIT_PAGE, p_rd);
		}
		else
		{
			// In this branch the step ID attribute is the raw parameter string. The custom JSP
			// branch stores an int.
			p_rd.getReq().setAttribute(TemplateEditor.ATTR_STEP_ID, p_rd.getReq().getParameter(TemplateEditor.PARAM_STEP_ID));

			//If this is the process detail mode, then we have a workflow instance.
			String l_workflowInstanceId = p_rd.getReq().getParameter(PARAM_FLOW_ID_WITH_TEMPLATE);
			WorkflowInstance l_workflowInstance = null;
			// A flow ID means process detail mode, and the flow instance is exposed to the page.
			if (l_workflowInstanceId != null && (!"".equals(l_workflowInstanceId)))
			{
				l_workflowInstance = WorkflowManager.getWorkflowInstanceByID(l_workflowInstanceId, p_rd.getContext());
				p_rd.getReq().setAttribute(TemplateEditor.ATTR_WORKFLOW_INSTANCE, l_workflowInstance);
			}

			JSPManager.doJSP(TemplateEditor.JSP_EDIT_DOCFLOW_TEMPLATE, p_rd);
		}

	}

	/**
	 * Returns true if the current parametred step has already its parameter collection selected.
	 */
	public static boolean isParameterCollectionSet(ExtensibleTemplate p_template, int p_stepId)
	{
		StepBase l_stepBase = p_template.findStep(p_stepId);
		// Groups, other non-Step nodes and unknown IDs return false.
		if (l_stepBase instanceof Step)
		{
			return ((Step)l_stepBase).isParametersSet();
		}
		return false;
	}

	/**
	 * Called after completed execution of a subflow. The p_callId is passed to the designer UI handler of the step
	 * that originated the call.
	 * <p>
	 * Accepts the updated state of template and redisplays the editor.
	 */
	public static void returnFromSubflow(SubflowController p_controller, String p_callId, ExtensibleTemplate p_template,
		TemplateMetadata p_metadata, int p_stepId, RequestData p_rd) throws WorkflowException
	{
		// Find out which StepData initiated the call.

		StepBase l_step = p_template.findStep(p_stepId);
		String l_whereToGo;
		if (l_step != null && l_step instanceof Step)
		{
			// The handler returns the next custom JSP name. That name may itself be an encoded
			// subflow call, which printEditDocflowTemplate redirects to.
			l_whereToGo = ((Step)l_step).getStepData().getWorkflowDesignerUIHandler().returnFromSubflow(p_controller, p_callId,
				((Step)l_step).getStepData(), p_rd);
		}
		else
		{
			throw new WorkflowException("Step ID " + p_stepId + " was not found after return from subflow or is bad class: " +
				(l_step == null ? "" : l_step.getClass().getName()));
		}
		printEditDocflowTemplate(p_rd, p_template.saveToXml(false), l_whereToGo, p_stepId, p_metadata);
	}

	/**
	 * Produces left spacers of the appropriate depth, using given CSS classes.
	 */
	public static String generateLeftSpacers(int p_leftSpacersDepth)
	{
		StringBuffer l_buffer = new StringBuffer();
		for (int l_depth = 0; l_depth < p_leftSpacersDepth; l_depth++)
		{
			// Column 0 and odd columns stay plain, and even columns from 2 on get blue_bg.
			// Example: depth 5 gives "", "", blue_bg, "", blue_bg.
			String l_spacerClass = ((l_depth % 2 == 0) && (l_depth > 0)) ? "blue_bg" : "";
			l_buffer.append(generateSpacer(l_spacerClass));
		}
		return l_buffer.toString();
	}

	/**
	 * Produces right spacers to the left of the border. First one (right(0)) should align with a right spacer.
	 */
	public static String generateRightPrologSpacers(int p_leftSpacersDepth, int p_rightSpacersDepth, int p_stepDepth)
	{

		StringBuffer l_buffer = new StringBuffer();
		// Each painted then or else column uses two levels of left depth. Example: left 4, right
		// 5, step depth 1 gives budget 2. Column 1 becomes "blue_bg right_spacer", the budget
		// drops to 0, and every other column stays empty.
		int l_leftToRightSpacerProlog = p_leftSpacersDepth - 2;
		String l_spacerClass;

		for (int l_depth = 0; l_depth < p_rightSpacersDepth; l_depth++)
		{
			l_spacerClass = "";
			// These first two branches apply only to steps nested in a group (depth above 1).
			// Column 0 gets the group background and column right-2 is reserved for the group's
			// right border; neither uses the budget.
			if (p_stepDepth > 1 && l_depth == 0)
			{

				//only for steps which have a group as a parent, paints group-like spacer on the left

				l_spacerClass = "blue_bg";
			}
			else if (p_stepDepth > 1 && l_depth == p_rightSpacersDepth - 2)
			{

				//only for steps which have a group as a parent, reserves space for a right spacer of the group-like steps

				l_spacerClass = "right_spacer";
			}
			else if (l_depth % 2 != 0 && l_leftToRightSpacerProlog > 0)
			{

				//for less deep odd indents, paints then / else background

				if (l_depth < 2)
				{

					//since there is no left spacer, don't put the left border on that one

					l_spacerClass = "blue_bg right_spacer";
				}
				else
				{
					l_spacerClass = "blue_bg left_spacer right_spacer";
				}
				l_leftToRightSpacerProlog = l_leftToRightSpacerProlog - 2;
			}

			//empty spacers don't put any borders on

			l_buffer.append(generateSpacer(l_spacerClass));
		}
		return l_buffer.toString();
	}

	/**
	 * Produces right spacers of the appropriate depth, using given CSS classes, starting from the right border.
	 */
	public static String generateRightSpacers(int l_leftSpacersDepth, int l_rightSpacersDepth, int p_spacerStart,
		boolean p_spacerOnOdd)
	{
		String l_spacerClass;
		StringBuffer l_buffer = new StringBuffer();
		int l_leftToRightSpacer = l_leftSpacersDepth - 2;

		for (int l_depth = p_spacerStart; l_depth < l_rightSpacersDepth; l_depth++)
		{
			l_spacerClass = "";
			// Column right-2 always holds the right border and does not use the budget.
			if (l_depth == l_rightSpacersDepth - 2)
			{
				l_spacerClass = "right_spacer";
			}
			else if (l_depth % 2 == 0 != p_spacerOnOdd && l_leftToRightSpacer > 0)
			{
				l_spacerClass = "blue_bg left_spacer right_spacer";
				l_leftToRightSpacer = l_leftToRightSpacer - 2;
			}
			l_buffer.append(generateSpacer(l_spacerClass));
		}
		return l_buffer.toString();
	}

// Private

	/**
	 * Expands the given step and all its ancestors.
	 */
	private static void expandToId(ExtensibleTemplate p_definition, int p_stepId) throws Exception
	{
		// Walks from the step up to the root. An unknown ID leaves everything unchanged.
		Object l_step = p_definition.findStep(p_stepId);
		while (l_step != null)
		{
			((StepBase)l_step).setExpanded(true);

			// An expanded IfStep also opens its conditions group and the first condition step.
			// This requires at least one condition step to be present.
			if (l_step instanceof IfStep)
			{
				((IfStep)l_step).getConditions().getSteps()[0].setExpanded(true);
				((IfStep)l_step).getConditions().setExpanded(true);
			}

			l_step = ((StepBase)l_step).getParent();
		}
	}

	/**
	 * Decodes template parameters from the request. The template data is taken from the template ID, or from the
	 * associated flow, and updated with label, description and owner from the request. If neither is present, a new
	 * template is created.
	 *
	 * @return The template metadata to edit or save.
	 */
	private static TemplateMetadata decodeTemplateParameters(RequestData p_rd) throws Exception
	{
		String l_templateId = ServletUtil.getStringParameter(p_rd.getReq(), "dfTemplateId", "");
		TemplateMetadata l_data;
		// Without a template ID, the metadata comes from the associated flow. If there is no flow,
		// a new template is created below.
		if (l_templateId.length() == 0)
		{
			// No template ID, take the template of the associated flow, if any.

			ExtensibleFlowInstance l_flow = ExtensibleFlowInstance.getInstanceByID(getAssociatedWorkflowId(p_rd), p_rd.getContext());
			if (l_flow != null)
				l_data = new TemplateMetadata(l_flow.getTemplate());
			else
				l_data = null;
		}
		else
		{
			l_data = TemplateList.getTemplate(l_templateId, p_rd.getContext());
		}

		// Update from HTTP request parameters.

		String l_label = WorkflowWebuiCommon.getStringParameter(p_rd.getReq(), PARAM_TEMPLATE_LABEL);
		String l_desc = WorkflowWebuiCommon.getStringParameter(p_rd.getReq(), PARAM_TEMPLATE_DESCRIPTION);
		String l_owner = WorkflowWebuiCommon.getStringParameter(p_rd.getReq(), PARAM_TEMPLATE_OWNER_ID);

		// If some of the values are not supplied, we have to clone them from data.

		if (l_label == null && l_data != null)
			l_label = l_data.getLabel();

		if (l_desc == null && l_data != null)
			l_desc = l_data.getDescription();

		if (l_owner == null && l_data != null)
			l_owner = l_data.getOwner();

		// If there is still no owner, use the current user.

		if (l_owner == null || l_owner.length() == 0)
			l_owner = p_rd.getContext().getContextUser().getPrincipalID();

		// Update the struct

		if (l_label == null)
			l_label = "";

		if (l_desc == null)
			l_desc = "";

		TemplateMetadata l_res = null;

		if (l_data != null)
		{

			// Change the values of the existing template data but keep its modification info.

			l_data.changeValues(l_label, l_desc, l_owner, l_data.getShippedByBridelin());
			l_res = l_data;
			l_res.setModified(l_data.getLastModified(), l_data.getModifiedBy());

		}
		else
		{
			WorkflowTemplate l_wf_template = TemplateManager.createNewTemplate(p_rd.getContext());
			l_wf_template.setDescription(l_desc);
			l_wf_template.setLabel(l_label);
			l_wf_template.setOwner(l_owner);
			l_res = new TemplateMetadata(l_wf_template);
		}

		return l_res;

	}

	/**
	 * Validates the edited template and saves it, or goes back to editing with an error message.
	 */
	private static void doSaveTemplate(RequestData p_rd) throws Exception
	{
		// Fetch all params, build a template meta data + a template in a memory
		String l_templateXml = WorkflowUtils.unescapeXml(ServletUtil.getStringParameter(p_rd.getReq(), PARAM_TEMPLATE_XML, ""));
		ExtensibleTemplate l_def = new ExtensibleTemplate(l_templateXml, false, p_rd.getContext());

		TemplateMetadata l_data = decodeTemplateParameters(p_rd);

		if (l_templateXml.length() > 0)
		{
			l_def = new ExtensibleTemplate(l_templateXml, false, p_rd.getContext());
			updateTemplateData(p_rd, l_def);
			l_templateXml = l_def.saveToXml(false);
		}

		// Check template validity.

		StepBase.ValidationInfo l_valid = isTemplateReadyToSave(l_def, l_data);
		// Set before validation so the redisplayed page takes its error step from this save. A
		// failing step ID overwrites it below.
		p_rd.getReq().setAttribute(TemplateEditor.ATTR_ERROR_STEP_ID, -1);

		// Checks run in this order: empty label, structural validation, duplicate label, then
		// owner lookup. The first failure redisplays the editor with a message key, and only a
		// template passing all four is saved and the user redirected.
		if (l_data.getLabel().length() == 0)
		{
			p_rd.getReq().setAttribute(TemplateEditor.ATTR_VALIDATION_FAILED, "true");
			p_rd.getReq().setAttribute("message", "XM_ERROR_TMPED_EMPTY_NAME");
			doEditDocflowTemplate(p_rd); // goes back to editing
		}
		else if (l_valid != null)
		{
			p_rd.getReq().setAttribute(TemplateEditor.ATTR_VALIDATION_FAILED, "true");
			if (l_valid.m_message != null && l_valid.m_message.length() > 0)
				p_rd.getReq().setAttribute("message", l_valid.m_message);
			// Only positive step IDs are marked as the error step.
			if (l_valid.m_stepId > 0)
				p_rd.getReq().setAttribute(TemplateEditor.ATTR_ERROR_STEP_ID, l_valid.m_stepId);

			doEditDocflowTemplate(p_rd); // goes back to editing

		}
		else if (isDuplicateName(l_data.getLabel(), l_data.getId(), p_rd.getContext()))
		{
			// Another template with the same name exists.

			p_rd.getReq().setAttribute("message", "XM_LABEL_WF_ERROR_TEMPLATE_EXISTS");
			doEditDocflowTemplate(p_rd); // goes back to editing

		}
		else if (WorkflowWebuiCommon.findPrincipalSafe(l_data.getOwner()).getPrincipal() == null)
		{
			p_rd.getReq().setAttribute("message", "XM_LABEL_WF_ERROR_OWNER_INVALID");
			doEditDocflowTemplate(p_rd); // goes back to editing

		}
		else
		{

			// Save template and return from the editor.

			TemplateList.saveTemplate(l_data, l_def, p_rd.getContext());
			DocflowDispatcher.doRedirectToWebView(p_rd);
		}
	}

	private static boolean isDuplicateName(String p_label, String p_id, Context p_context) throws WorkflowException
	{
		TemplateMetadata[] l_data = TemplateList.getTemplatesByLabel(p_label, p_context);
		for (TemplateMetadata l_tmp : l_data)
		{
			// Any template with the same label and a different ID counts as a duplicate. A null
			// p_id makes every match a duplicate.
			if (!l_tmp.getId().equals(p_id))
				return true;
		}
		return false;
	}

	/**
	 * Leaves the editor without saving.
	 */
	private static void doCancel(RequestData p_rd) throws Exception
	{
		DocflowDispatcher.doRedirectToWebView(p_rd);
	}

	/**
	 * Expands all steps and redisplays the template.
	 */

	private static void doExpandAll(RequestData p_rd) throws Exception
	{
		TemplateMetadata l_data = decodeTemplateParameters(p_rd);
		ExtensibleTemplate l_def = TemplateEditor.getTemplate(p_rd, l_data.getId());

		l_def.expandCollapseAll(true);

		String l_jsp = TemplateEditor.updateTemplateData(p_rd, l_def);
		int l_id = getCustomJspStepId(l_def);

		printEditDocflowTemplate(p_rd, l_def.saveToXml(false), l_jsp, l_id, l_data);
	}

	/**
	 * Collapses all steps and redisplays the template.
	 */

	private static void doCollapseAll(RequestData p_rd) throws Exception
	{
		TemplateMetadata l_data = decodeTemplateParameters(p_rd);
		ExtensibleTemplate l_def = TemplateEditor.getTemplate(p_rd, l_data.getId());

		l_def.expandCollapseAll(false);

		String l_jsp = TemplateEditor.updateTemplateData(p_rd, l_def);
		int l_id = getCustomJspStepId(l_def);

		printEditDocflowTemplate(p_rd, l_def.saveToXml(false), l_jsp, l_id, l_data);
	}


	/**
	 * Obtains XML and loads the page with it. Updates all parameters left in request.
	 *
	 */
	private static void doEditDocflowTemplate(RequestData p_rd) throws Exception
	{

		// Display template as found. If not provided, printEditDocflowTemplate loads it.

		String l_templateXml = WorkflowUtils.unescapeXml(ServletUtil.getStringParameter(p_rd.getReq(), PARAM_TEMPLATE_XML, ""));

		String l_jsp = "";
		int l_id = -1;

		if (l_templateXml.length() > 0)
		{
			ExtensibleTemplate l_def = new ExtensibleTemplate(l_templateXml, false, p_rd.getContext());
			l_jsp = TemplateEditor.updateTemplateData(p_rd, l_def);
			l_id = getCustomJspStepId(l_def);
			l_templateXml = l_def.saveToXml(false);
		}

		printEditDocflowTemplate(p_rd, l_templateXml, l_jsp, l_id, TemplateEditor.decodeTemplateParameters(p_rd));

	}

	/**
	 * Updates all incoming parameters in the current definition and returns subflow name (if any) that should be called.
	 * <p>
	 * Used in printEditDocflowTemplate() et al.
	 */
	private static String updateTemplateData(RequestData p_rd, ExtensibleTemplate p_definition) throws WorkflowException
	{

		// Update params

		String l_submitterAdmins = ServletUtil.getStringParameter(p_rd.getReq(), PARAM_SUBMITTER_ADMINS, null);
		// Changed only when the parameter is present. Any value other than "true" turns it off.
		if (l_submitterAdmins != null)
		{
			p_definition.setSubmitterAdmins(l_submitterAdmins.equals("true"));
		}

		// A missing or unknown value (-1 or anything else) leaves notification settings untouched.
		// NOBODY only clears the flag and keeps the previous recipient type.
		int l_notifyTo = ServletUtil.getIntParameter(p_rd.getReq(), PARAM_SEND_NOTIFICATIONS_TO, -1);
		if (l_notifyTo == NOTIFY_TO_NOBODY)
		{
			p_definition.setNotificationsFlag(false);
		}
		if (l_notifyTo == NOTIFY_TO_TEMPLATE_OWNER)
		{
			p_definition.setNotificationsTo(ExtensibleTemplate.OwnerType.TEMPLATE_OWNER);
			p_definition.setNotificationsFlag(true);
		}
		if (l_notifyTo == NOTIFY_TO_PROCESS_SUBMITTER)
		{
			p_definition.setNotificationsTo(ExtensibleTemplate.OwnerType.PROCESS_SUBMITTER);
			p_definition.setNotificationsFlag(true);
		}

		updateRuntimeParameters(p_rd, p_definition);

		String l_calledJspName = p_definition.applyParametersFromHTTP(p_rd, getStepsPresentInRequest(p_rd));
		return l_calledJspName;
	}

	/**
	 * Get a runtime parameter values and instructions, if present, for the expanded parametrizable steps.
	 */
	private static void updateRuntimeParameters(RequestData p_rd, ExtensibleTemplate p_definition) throws WorkflowException
	{
		// Runtime parameters

		Step l_steps[] = p_definition.getParametrizableSteps();
		for (int i = 0; i < l_steps.length; i++)
		{

			// Only expanded steps are updated, so collapsed steps keep their values even if
			// matching parameters are in the request.
			if (l_steps[i].isExpanded())
			{
				// Parameter names are the prefix plus the step ID, for example "rtParAllowed7".
				String l_allowed = p_rd.getReq().getParameter(PARAM_RUNTIME_PARAMS_ALLOWED + l_steps[i].getID());
				if (l_allowed != null)
				{
					boolean l_isAllowed = l_allowed.equals("true");
					l_steps[i].setParameters(l_isAllowed);
				}

				String l_instructions = ServletUtil.getStringParameter(p_rd.getReq(),
					PARAM_RUNTIME_PARAMS_INSTRUCTIONS + l_steps[i].getID(), null);

				if (l_instructions != null)
				{
					l_steps[i].setParameterInstructions(l_instructions);
				}
			}
		}
	}

	private static int getCustomJspStepId(ExtensibleTemplate p_definition)
	{
		return p_definition.getRoot().getCustomJspRedirectStep();
	}

	private static String getAssociatedWorkflowId(RequestData p_rd)
	{
		return ServletUtil.getStringParameter(p_rd.getReq(), PARAM_FLOW_ID_WITH_TEMPLATE, "");
	}

	private static String getAssociatedTaskId(RequestData p_rd)
	{
		return ServletUtil.getStringParameter(p_rd.getReq(), PARAM_TASK_ID_WITH_TEMPLATE, "");
	}

	private static void doAddStep(RequestData p_rd) throws Exception
	{
		TemplateMetadata l_data = decodeTemplateParameters(p_rd);
		ExtensibleTemplate l_def = TemplateEditor.getTemplate(p_rd, l_data.getId());
		StepBase l_curStep = getCurStep(p_rd, l_def);

		// A new expanded NoopStep is appended only to a group. For any other current step, the
		// page is just redisplayed.
		if ((l_curStep != null) && l_curStep instanceof StepGroup)
		{
			Step l_new = new Step(NoopStep.class.getName(), p_rd.getContext());
			l_new.setExpanded(true);

			((StepGroup)l_curStep).appendStep(l_new);
		}

		String l_jsp = updateTemplateData(p_rd, l_def);
		int l_id = getCustomJspStepId(l_def);

		printEditDocflowTemplate(p_rd, l_def.saveToXml(false), l_jsp, l_id, l_data);
	}

	private static void doTakeOwnership(RequestData p_rd) throws Exception
	{
		TemplateMetadata l_data = TemplateEditor.decodeTemplateParameters(p_rd);
		ExtensibleTemplate l_def = getTemplate(p_rd, l_data.getId());

		TemplateMetadata l_newData;
		// Only the metadata shown is changed, with the current user as owner and the shipped flag
		// cleared. Nothing is stored until the template is saved. Without permission the page
		// silently shows the unchanged metadata.
		if (TemplateEditor.getCanTakeOwnership(l_data.getId(), p_rd.getContext()))
		{
			l_newData = new TemplateMetadata(p_rd.getContext().getContextUser().getPrincipalID(), l_data.getLabel(),
				l_data.getDescription(), false);
			l_newData.setId(l_data.getId());
		}
		else
			l_newData = l_data;

		String l_jsp = TemplateEditor.updateTemplateData(p_rd, l_def);
		int l_id = getCustomJspStepId(l_def);

		printEditDocflowTemplate(p_rd, l_def.saveToXml(false), l_jsp, l_id, l_newData);
	}

	private static void doToggleExpand(RequestData p_rd) throws Exception
	{
		TemplateMetadata l_data = decodeTemplateParameters(p_rd);
		ExtensibleTemplate l_def = getTemplate(p_rd, l_data.getId());

		StepBase l_curStep = getCurStep(p_rd, l_def);

		// Apply the request parameters to the template.

		String l_jsp = updateTemplateData(p_rd, l_def);

		// Obtain ID of the custom jsp from the template again.

		int l_id = getCustomJspStepId(l_def);

		// Toggle expand and redirect to the edit page.

		if (l_curStep != null)
		{
			if (l_curStep.isExpanded())
			{
				l_curStep.setExpanded(false);

				// If the collapsed step is a conditional condition collection step, collapse the parent if as well (to avoid
				// extra clicks).

				if (IfStep.isConditionalStep(l_curStep))
					l_curStep.getParent().getParent().setExpanded(false);
			}
			else
			{
				// isAutocollapseOn always returns false, so expanding opens only the step and its
				// ancestors and leaves other steps as they were.
				if (isAutocollapseOn(p_rd))
				{
					l_def.expandCollapseAll(false);
					TemplateEditor.expandToId(l_def, l_curStep.getID());
				}
				else
				{
					TemplateEditor.expandToId(l_def, l_curStep.getID());
				}
			}
		}

		printEditDocflowTemplate(p_rd, l_def.saveToXml(false), l_jsp, l_id, l_data);

	}

	private static StepBase getCurStep(RequestData p_rd, ExtensibleTemplate p_def)
	{
		// "tmplStepId" is the value of PARAM_STEP_ID. A missing parameter gives -1, and callers
		// treat a null lookup result as "no current step".
		int l_stepId = ServletUtil.getIntParameter(p_rd.getReq(), "tmplStepId", -1);
		StepBase l_curStep = p_def.findStep(l_stepId);
		return l_curStep;
	}

	/**
	 * Loads a template definition either from the request XML, or from the associated flow, or from the stored template.
	 */
	private static ExtensibleTemplate getTemplate(RequestData p_rd, String p_templateId) throws WorkflowException
	{

		// Source priority is the escaped request XML, then the associated flow, then the stored
		// template. p_templateId is used only when neither of the first two is present. A flow or
		// stored template that cannot be found yields a blank definition.
		String l_xml = ServletUtil.getStringParameter(p_rd.getReq(), PARAM_TEMPLATE_XML, "");
		if (l_xml.length() > 0)
		{
			return new ExtensibleTemplate(WorkflowUtils.unescapeXml(l_xml), false, p_rd.getContext());
		}
		else
		{
			// If none was found, create a blank one.

			String l_flowId = getAssociatedWorkflowId(p_rd);
			if (l_flowId.length() > 0)
			{
				ExtensibleFlowInstance l_inst = ExtensibleFlowInstance.getInstanceByID(l_flowId, p_rd.getContext());
				if (l_inst != null)
					return l_inst.getExtensibleTemplate();
				else
					return new ExtensibleTemplate(p_rd.getContext());
			}
			else
			{
				ExtensibleTemplate l_def = TemplateList.getTemplateDefinition(p_templateId, p_rd.getContext());
				if (l_def == null)
					return new ExtensibleTemplate(p_rd.getContext());
				else
					return l_def;

			}
		}
	}

	/**
	 * Whether expanding a step collapses all other steps first. Currently always off.
	 */
	private static boolean isAutocollapseOn(RequestData p_rd)
	{
		return false;
	}

	private static void doChooseAction(RequestData p_rd) throws Exception
	{
		TemplateMetadata l_data = decodeTemplateParameters(p_rd);
		ExtensibleTemplate l_def = TemplateEditor.getTemplate(p_rd, l_data.getId());

		StepBase l_curStep = getCurStep(p_rd, l_def);

		// Change type on a step, but only if the class was really changed.

		if ((l_curStep != null) && (l_curStep.getParent() != null))
		{
			// The parameter name is PARAM_STEP_TYPE plus the step ID, for example
			// "tmplStepType12".
			String l_class = ServletUtil.getStringParameter(p_rd.getReq(), PARAM_STEP_TYPE + l_curStep.getID(),
				NoopStep.class.getName());
			// A missing type parameter defaults to NoopStep, so a step that is not already a
			// NoopStep is replaced by one when its type field is absent. A node that is not a
			// Step, such as a group, is always replaced.
			if (!(l_curStep instanceof Step) || !l_class.equals(((Step)l_curStep).getStepData().getExtensibilityId()))
			{
				// Replace step with a new one.

				StepBase l_newStep = new Step(l_class, p_rd.getContext());

				// If the new step is a predicate, the step needs to be decorated by a condition and giving the condition a new
				// step, make a step a predicate with a decorator IfStep

				if (((Step)l_newStep).getStepData().isPredicate())
				{
					IfStep l_newIf = new IfStep(p_rd.getContext());
					l_curStep.getParent().replaceStep(l_curStep.getID(), l_newIf);
					l_newIf.getConditions().appendStep(l_newStep);
					l_newIf.getThen().appendStep(new Step(NoopStep.class.getName(), p_rd.getContext()));
					l_newIf.getElse().appendStep(new Step(NoopStep.class.getName(), p_rd.getContext()));
					l_newIf.getThen().setExpanded(false);
					l_newIf.getElse().setExpanded(false);
					l_newStep = l_newIf;
				}
				else if (IfStep.isConditionalStep(l_curStep) && !((Step)l_newStep).getStepData().isPredicate())
				{
					//if the conditional step is replaced by a non-predicate step, replace the parent

					int l_ifId = l_curStep.getParent().getParent().getID();
					l_curStep.getParent().getParent().getParent().replaceStep(l_ifId, l_newStep);
				}
				else
					l_curStep.getParent().replaceStep(l_curStep.getID(), l_newStep);

			}
		}
		String l_jsp = updateTemplateData(p_rd, l_def);
		int l_id = getCustomJspStepId(l_def);

		printEditDocflowTemplate(p_rd, l_def.saveToXml(false), l_jsp, l_id, l_data);
	}

	private static void doDeleteStep(RequestData p_rd) throws Exception
	{
		TemplateMetadata l_data = decodeTemplateParameters(p_rd);
		ExtensibleTemplate l_def = TemplateEditor.getTemplate(p_rd, l_data.getId());
		StepBase l_curStep = getCurStep(p_rd, l_def);

		// Delete the step, unless it is the root.

		if ((l_curStep != null) && (l_curStep.getParent() != null))
		{
			l_def.removeStep(l_curStep.getID());
		}

		// Apply the request parameters to the template.

		String l_jsp = updateTemplateData(p_rd, l_def);
		int l_id = getCustomJspStepId(l_def);

		printEditDocflowTemplate(p_rd, l_def.saveToXml(false), l_jsp, l_id, l_data);
	}

	private static void doMoveStep(RequestData p_rd, boolean p_up) throws Exception
	{
		TemplateMetadata l_data = decodeTemplateParameters(p_rd);
		ExtensibleTemplate l_def = TemplateEditor.getTemplate(p_rd, l_data.getId());
		StepBase l_curStep = getCurStep(p_rd, l_def);

		// Move the step if possible.

		if (l_curStep != null && l_def.isStepMovable(l_curStep.getID(), p_up))
			l_def.moveStep(l_curStep.getID(), p_up);

		// Apply the request parameters to the template.

		String l_jsp = updateTemplateData(p_rd, l_def);
		int l_id = getCustomJspStepId(l_def);

		printEditDocflowTemplate(p_rd, l_def.saveToXml(false), l_jsp, l_id, l_data);
	}


	private static String generateSpacer(String p_spacerClass)
	{
		StringBuffer l_buffer = new StringBuffer();
		l_buffer.append("<td ");
		// Every cell has class depth_spacer. For example, "blue_bg" yields class="depth_spacer
		// blue_bg", while a blank or null class leaves just "depth_spacer ".
		String l_spacerClass = "depth_spacer " + (StringUtils.isNotBlank(p_spacerClass) ? p_spacerClass : "");
		l_buffer.append(" class=\"");
		l_buffer.append(l_spacerClass);
		l_buffer.append("\"");
		l_buffer.append("><p>&nbsp;</p></td>");
		return l_buffer.toString();
	}
}
