/*
 * Drives custom subflow pages in the workflow web UI. A posted page carries its controller as XML,
 * which doCustomJSP rebuilds into a wrapper; that wrapper's controller processes the page and
 * returns the next destination. doAfterControllerCall reads that destination and either starts a
 * nested subflow, renders the named JSP with the wrapper stored on the request, or on "...finish"
 * returns control to the task detail, parent subflow, collector or template editor that started
 * the subflow. redirectToSubflow enters the same destination handling from the controller's first
 * page.
 */
package com.bridelin.webui.docflow;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.JSPManager;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.workflow.extensibility.internal.SubflowControllerWrapper;
import com.bridelin.workflow.api.WorkflowException;

public class SubflowDispatcher
{

    /**
     * Request parameter names read by doCustomJSP from a submitted subflow page.
     */
    public static final String PARAM_PROCESS_DATA = "subflowProcess";
    public static final String PARAM_CONTROLLER_XML = "controllerXml";   
    public static final String PARAM_PLUGGABLE_JSP = "outputSubflowPage"; 
    /**
     * Request attribute names set by printCustomJSP for df_subflow.jsp to read.
     */
    public static final String ATTR_PLUGGABLE_JSP = "inputSubflowPlugPage";
	public static final String ATTR_CONTROLLER = "wrappedController";

	private static final String JSP_SUBFLOW = "df_subflow.jsp";

    /**
     * Only the subaction "customsubflowpage" is accepted; any other subaction throws.
     */
    public static void dispatch (RequestData p_rd)
		throws Exception
    {
		if (p_rd.getSubaction().equals("customsubflowpage"))
			doCustomJSP(p_rd);
		else
			throw new Exception("SubflowDispatcher:18 -- incorrect subaction");

    }

    /**
     * The URL carries the subaction "customsubflowpage", so a page posted to it comes back through
     * dispatch into doCustomJSP.
     */
    public static String getSubflowPageSubmitUrl(String p_entryName, String p_securityToken)
			  throws WorkflowException
	{
		return WebuiUtil.getWebuiPath(p_entryName, "workflow", "customsubflowpage", null, p_securityToken);
	}

	public static String getPluggableJspPath(String p_jspName)
	{
		return TaskDetail.getPluggableJspPath(p_jspName);
	}

	public static void redirectToSubflow(RequestData p_rd, SubflowControllerWrapper p_calledController)
		throws WorkflowException
	{
		// The initial page name is handled like a processPage result: it may also be an encoded
		// subflow call or "...finish".
		String l_jsp = p_calledController.getController().initialPrintPage(p_rd);
		doAfterControllerCall(p_calledController, l_jsp, p_rd);

	}


	/**
	 * The encoded-call test runs first, then the literal "...finish"; any other value is taken as
	 * a JSP name. For a SUBFLOW return point, the parent controller's returnFromSubflow gives a
	 * new destination, and the recursive call handles it with the parent wrapper. Nested subflows
	 * therefore unwind one level per call until a page is printed or a different return point is
	 * reached.
	 */
	private static void doAfterControllerCall(SubflowControllerWrapper p_controller, String p_encodedDestination, RequestData p_rd)
		throws WorkflowException
	{
		if (SubflowControllerWrapper.isEncodedSubflowCall(p_encodedDestination))
		{
			SubflowControllerWrapper.callSubflowFromSubflow(p_encodedDestination, p_controller, p_rd);
		}
		else if (p_encodedDestination.equals("...finish"))
		{
			if (p_controller.getReturnTo() == SubflowControllerWrapper.ReturnTo.TASK_DETAIL)
				TaskDetail.returnFromSubflow(p_controller.getController(), p_controller.getCallId(),
										 p_controller.getTaskIdToReturnTo(), p_rd);
			else if (p_controller.getReturnTo() == SubflowControllerWrapper.ReturnTo.SUBFLOW)
			{
				String l_whereToGo = p_controller.getControllerToReturnTo().getController().
									 returnFromSubflow(p_controller.getController(), p_controller.getCallId(), p_rd);

				doAfterControllerCall(p_controller.getControllerToReturnTo(), l_whereToGo, p_rd);
			}
			else if (p_controller.getReturnTo() == SubflowControllerWrapper.ReturnTo.COLLECTOR)
			{
				Collector.returnFromSubflow(p_controller.getController(), p_controller.getCallId(),
										 p_controller.getTaskIdToReturnTo(), p_controller.getStepId(), p_controller.getTemplate(),
										 p_controller.getTemplateData(), p_rd);
			}
			else if (p_controller.getReturnTo() == SubflowControllerWrapper.ReturnTo.EDITOR)
			{
                TemplateEditor.returnFromSubflow(p_controller.getController(),p_controller.getCallId(),
                                                 p_controller.getTemplate(),p_controller.getTemplateData(),
												  p_controller.getStepId(),p_rd);

			}
			else
				throw new WorkflowException("Return point not supported "+p_controller.getReturnTo().toString());
		}
		else
			printCustomJSP(p_rd, p_encodedDestination, p_controller);
	}

	/**
	 * Processes a submitted subflow page.
	 */
	private static void doCustomJSP(RequestData p_rd)
		throws Exception
	{
		// The default is an empty string, so a request without this parameter goes to the else
		// branch and is rejected.
		String l_process = ServletUtil.getStringParameter(p_rd.getReq(), PARAM_PROCESS_DATA, "");
		if (l_process.length() > 0)
		{
			String l_controllerXml = ServletUtil.getStringParameter(p_rd.getReq(), PARAM_CONTROLLER_XML, "");
			String l_jsp = ServletUtil.getStringParameter(p_rd.getReq(), PARAM_PLUGGABLE_JSP, "");

			if (l_controllerXml==null || l_controllerXml.length()==0)
				throw new WorkflowException("SubflowDispatcher missing controller XML");

			// The return point, call id and other wrapper state are restored from the posted XML
			// on each submit.
			SubflowControllerWrapper l_controller = new SubflowControllerWrapper();
			l_controller.parseFromXml(l_controllerXml, p_rd.getContext());
			String l_destination = l_controller.getController().processPage(l_jsp, p_rd);
			doAfterControllerCall(l_controller, l_destination, p_rd);
		}
		else
			throw new WorkflowException("SubflowDispatcher currently does not support coming from URL. You need to call subflows from redirect* method only.");

	}


	private static void printCustomJSP(RequestData p_rd, String p_jspName, SubflowControllerWrapper p_calledController)
		throws WorkflowException
	{
		// Both attributes are set before doJSP so that df_subflow.jsp can read the page name and
		// the controller wrapper.
		p_rd.getReq().setAttribute(ATTR_PLUGGABLE_JSP, p_jspName);
		p_rd.getReq().setAttribute(ATTR_CONTROLLER, p_calledController);

		JSPManager.doJSP(JSP_SUBFLOW, p_rd);
	}

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/docflow/SubflowDispatcher.java#1 $");
    }
}
