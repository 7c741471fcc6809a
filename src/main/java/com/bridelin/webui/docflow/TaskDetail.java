package com.bridelin.webui.docflow;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.JSPManager;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.def.TaskDetailUIHandler;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensibility.internal.SubflowControllerWrapper;
import com.bridelin.webview.workflow.security.WorkflowUISecurityManager;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance.TaskStatus;

/**
 * Manages displaying and processing of collector and task detail pages of
 * the custom JSPs. Responsible for redirecting between Collector, subflows,
 * another detail JSPs and tasklist.
 */
public class TaskDetail {

    static {
        String version = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/docflow/TaskDetail.java#1 $";
        ClassVersionCache.addClass(version);
    }

    public static final String PARAM_TASKID = "taskId";
    public static final String PARAM_PLUGGABLE_JSP = "customPlugPage";
    public static final String PARAM_PROCESS_DATA = "processData";
    public static final String ATTR_TASK_INSTANCE = "inputTaskInstance";
    public static final String ATTR_PLUGGABLE_JSP = "inputCustomPlugPage";
    public static final String JSP_NO_FILE = "df_taskdetail_nofile.jsp";
    private static final String JSP_TASK_DETAIL = "df_taskdetail.jsp";
    private static final String JSP_WORKFLOW_ERROR = "df_workflowerror.jsp";
    private static final String JSP_FOUND_ERROR = "df_found_error.jsp";

    /**
     * Dispatch of custom JSP pages
     *
     * @param p_rd information about request
     * @throws Exception any exception
     */
    public static void dispatch(RequestData p_rd) throws Exception {
        // Only the "customtaskdetail" subaction is supported; any other value is refused with an
        // exception.
        if (p_rd.getSubaction().equals("customtaskdetail")) {
            doCustomJSP(p_rd);
        } else {
            throw new Exception("TaskDetail:18 -- incorrect subaction");
        }
    }

    /**
     * Returns path to detail of a task.
     *
     * @param p_instance instance of a task
     * @param p_securityToken security token, may be null
     * @param p_context context
     * @return path to detail of a task
     * @throws WorkflowException workflow exception
     */
    public static String getTaskDetailPath(
            ExtensibleTaskInstance p_instance, String p_securityToken, Context p_context )
    throws WorkflowException {
        String path = Parameters.getServletOutPrefix()
                    + "/webui?action=" + "workflow"
                    + "&subaction=" + "customtaskdetail"
                    +
                "&" //query
                + PARAM_PLUGGABLE_JSP + "=" //parameter name
                    + ServletUtil.string2HttpSafe(
                        p_instance.getExtRuntimeData().getUIHandler().getTaskDetailJSPName()
                    );

        // The uniquifier and security token are appended only when a token is given; the task ID
        // is always the last parameter.
        if (p_securityToken != null) {
            path += "&uniq=" + WebuiUtil.getUniquifier() + "&"
                + "stk"
                + "=" + p_securityToken;
        }

        path += "&taskId=" + p_instance.getID()
                    ;

        return path;
    }

    /**
     * Status of this instance that this class works with
     *
     * @param p_flow parent flow of the task
     * @param p_task task instance whose status is asked
     * @return status of given task
     * @throws WorkflowException any exception
     */
    public static String getSpecificTaskStatus(
            ExtensibleFlowInstance p_flow, ExtensibleTaskInstance p_task )
    throws WorkflowException {
        String l_status = p_task.getSpecificTaskStatus();
        // Lateness wins over the aborted state; otherwise the handler's own status string is
        // returned unchanged.
        if (p_task.isLate()) {
            l_status = "XM_OBJECT_WF_TASK_STATUS_LATE";
        } else if (getTaskStatus(p_flow, p_task) == TaskStatus.TASK_ABORTED) {
            l_status = "XM_OBJECT_WF_TASK_STATUS_NOT_COMPLETED";
        }
        return l_status;
    }

    /**
     * Status of this instance that this class works with. Takes into account
     * also flow status.
     *
     * @param p_flow parent flow of the task
     * @param p_task task instance whose status is asked
     * @return status of given task
     * @throws WorkflowException any exception
     */
    public static TaskStatus getTaskStatus(
            ExtensibleFlowInstance p_flow, ExtensibleTaskInstance p_task )
    throws WorkflowException {
        TaskStatus l_status = p_task.getTaskStatus();

        // Only a flow that has stopped changes the result: its tasks still in error or running are
        // reported as aborted, since they can no longer progress.
        if (!p_flow.isRunning()) {
            if ((l_status == TaskStatus.TASK_ERROR) || 
                (l_status == TaskStatus.TASK_RUNNING)) {
                l_status = TaskStatus.TASK_ABORTED;
            }
        }

        return l_status;
    }

    /**
     * Returns an URL that the task detail page submits to.
     *
     * @param p_taskId ID of the instance
     * @param p_securityToken security token
     * @return path ending with the task ID parameter
     * @throws com.bridelin.workflow.api.WorkflowException workflow exception
     */
    public static String getTaskDetailSubmitUrl(
            String p_taskId, String p_securityToken )
    throws WorkflowException {
        return WebuiUtil.getWebuiPath(
                "workflow",
                "customtaskdetail",
                p_securityToken )
                + "&"
                + PARAM_TASKID + "="
                + ServletUtil.string2HttpSafe(p_taskId)
                    ;
    }

    /**
     * Called from Collector to continue with the task that called it.
     *
     * @param p_wasCancelled true if the collector was cancelled
     * @param p_newInstance flow instance passed back from the collector
     * @param p_taskIdToReturn ID of the task that issued the call to collector
     * @param p_rd request data
     *
     * @throws WorkflowException workflow exception
     */
    public static void returnFromCollector(
            boolean p_wasCancelled,
            ExtensibleFlowInstance p_newInstance,
            String p_taskIdToReturn,
            RequestData p_rd)
    throws WorkflowException {
        //get the task that called the collector
        ExtensibleTaskInstance l_taskToReturn =
                ExtensibleTaskInstance.getTaskInstanceByID(
                        p_taskIdToReturn, p_rd.getContext());
        // A missing calling task is raised as an exception here, unlike doCustomJSP which prints
        // an error page.
        if (l_taskToReturn == null) {
            throw new WorkflowException(
                    "Can not instantiate task with ID: " + p_taskIdToReturn);
        }

        String l_goTo = l_taskToReturn.getExtRuntimeData().getUIHandler()
                .returnFromCollector(p_wasCancelled, p_newInstance,
                    l_taskToReturn.getExtRuntimeData(), p_rd.getContext());

        doAfterDestinationSet(l_taskToReturn, l_goTo, p_rd);
    }

    /**
     * Called when the flow needs to return to displaying page from a subflow.
     *
     * @param p_controller controller that decides where to go
     * @param p_callId ID of call in controller from which the this class returns
     * @param p_taskId task that issued the call to subflow
     * @param p_rd request data
     * @throws WorkflowException workflow exception
     */
    public static void returnFromSubflow(
            SubflowController p_controller,
            String p_callId,
            String p_taskId,
            RequestData p_rd )
    throws WorkflowException {

        //get the task
        ExtensibleTaskInstance l_task =
                ExtensibleTaskInstance.getTaskInstanceByID(
                        p_taskId, p_rd.getContext());
        if (l_task == null) {
            throw new WorkflowException(
                    "Can not instantiate task with ID: " + p_taskId);
        }

        String l_goTo = l_task.getExtRuntimeData().getUIHandler()
                .returnFromSubflow(p_controller,
                        p_callId, l_task.getExtRuntimeData(), p_rd.getContext());

        doAfterDestinationSet(l_task, l_goTo, p_rd);
    }

    /**
     * Printing of a custom JSP. Either processes data submitted from the
     * task detail page or displays the initial page of the task.
     *
     * @param p_rd request data
     * @throws java.lang.Exception any exception
     */
    public static void doCustomJSP( RequestData p_rd )
    throws Exception {
        String l_process = ServletUtil.getStringParameter(p_rd.getReq(), PARAM_PROCESS_DATA, "");
        String l_taskId = ServletUtil.getStringParameter(p_rd.getReq(), PARAM_TASKID, "");

        ExtensibleTaskInstance l_instance =
                ExtensibleTaskInstance.getTaskInstanceByID(l_taskId, p_rd.getContext());
        // An empty or unknown taskId ends here with an error page, and no handler is called.
        if (l_instance == null) {
            String l_message = DocflowDispatcher.trans(
                    "XM_MESSAGE_WF_NOT_FOUND",
                    new Object[]{
                        DocflowDispatcher.trans("XM_MESSAGE_WF_TASK", p_rd.getContext())
                    },
                    p_rd.getContext() );
            WebuiServlet.printErrorPage(p_rd, l_message, false);            
            return;
        }

        String l_goTo = null;
        // A non-empty processData parameter means the page was submitted, so the handler updates
        // runtime data from the JSP; an empty or absent one means the task is being displayed for
        // the first time.
        if (l_process.length()>0) {
            //called by doing task action
            TaskDetailUIHandler l_uiHandler = l_instance.getExtRuntimeData().getUIHandler();
            l_goTo = l_uiHandler.updateRuntimeDataFromJsp(
                        p_rd, l_instance.getExtRuntimeData());

            //display the message
            String l_message = l_uiHandler.getMessageToDisplayInTaskList();
            TaskDetailUIHandler.MessageType l_messageType = l_uiHandler.getMessageTypeToDisplayInTaskList();

            // Only when the handler supplies neither a message nor a message type is the older
            // "message" request attribute used; a non-empty value there is translated and shown as
            // info when "isinfomessage" is "true", otherwise as an error.
            if (l_message == null && l_messageType == TaskDetailUIHandler.MessageType.NO_MESSAGE) {
                //show compatibility message
                String l_rawMessage = (String)p_rd.getReq().getAttribute("message");
                if (l_rawMessage != null && !("".equals(l_rawMessage)) ) {
                    boolean l_isInfoMessage =
                            "true".equals(p_rd.getAttribute("isinfomessage", ""));
                    
                    l_message = DocflowDispatcher.trans(l_rawMessage,  p_rd.getContext());
                    if (l_isInfoMessage) {
                        l_messageType = TaskDetailUIHandler.MessageType.INFO;
                    } else {
                        l_messageType = TaskDetailUIHandler.MessageType.ERROR;
                    }                    
                }
            }

            // INFO and REGULAR both go to the "message" attribute and ERROR to "errormsg";
            // NO_MESSAGE sets neither.
            if (l_messageType == TaskDetailUIHandler.MessageType.INFO
             || l_messageType == TaskDetailUIHandler.MessageType.REGULAR) {
                p_rd.getReq().setAttribute("message", l_message);
            } else if (l_messageType == TaskDetailUIHandler.MessageType.ERROR) {
                p_rd.getReq().setAttribute("errormsg", l_message);
            }
        } else {
            //displaying for the first time
            String l_jsp = ServletUtil.getStringParameter(p_rd.getReq(), PARAM_PLUGGABLE_JSP, "");
            l_goTo = l_instance.getExtRuntimeData().getUIHandler().getInitialPage(
                            l_jsp, l_instance.getExtRuntimeData());
        }

        doAfterDestinationSet(l_instance, l_goTo, p_rd);
    }

    /**
     * Generates path to a pluggable JSP file.
     *
     * @param p_jspName name of the file
     * @return path
     */
    public static String getPluggableJspPath( String p_jspName ) {
        // The JSP name is encoded before being joined to the docflowext folder.
        return "docflowext/"
            + ServletUtil.string2HttpSafe(p_jspName);
    }

    /**
     * Returns message in case when the execution of the flow failed. Appropriate
     * message depends on whether the created flow had a template.
     *
     * @param p_instanceId ID of the flow whose error message is desired.
     * @param p_context context
     * @return error string
     *
     * @throws BridelinException any exception
     */
    public static String getExecErrorMessage( String p_instanceId, Context p_context )
    throws BridelinException {
        ExtensibleFlowInstance l_flow =
                ExtensibleFlowInstance.getInstanceByID(p_instanceId, p_context);
        // The flow is expected to exist and to have a template ID; a null return here would throw
        // before the template list is checked.
        String l_templateId = l_flow.getTemplate().getID();

        //check if it has template
        TemplateMetadata l_curTemplate = TemplateList.getTemplate
                (l_templateId, p_context);
        // The message chosen reports why the flow cannot run again: template removed, template
        // owner no longer a user, or neither.
        if (l_curTemplate == null) {
            return DocflowDispatcher.trans(
                    "XM_LABEL_WF_ORIGINAL_TEMPLATE_N_A",
                    p_context);
        } else {
            //check if owner exists
            if (!WorkflowWebuiCommon.findPrincipalSafe(
                        l_curTemplate.getOwner()).isUser()) {
                return DocflowDispatcher.trans(
                        "XM_LABEL_WF_OWNER_DELETED",
                        p_context);
            } else {
                return DocflowDispatcher.trans(
                        "XM_LABEL_WF_NO_MORE_EXEC_ERROR",
                        p_context);
            }
        }
    }

    /***************************************************************************
     * PRIVATE METHODS
     **************************************************************************/

    /**
     * Handles execution of tasks when destination was set.
     *
     * @param p_task current task
     * @param p_destination where to go (JSP name or special destination)
     * @param p_rd request data
     * @throws WorkflowException any exception
     */
    private static void doAfterDestinationSet(
            ExtensibleTaskInstance p_task, String p_destination, RequestData p_rd)
    throws WorkflowException {
        String l_taskId = p_task.getID();

        // The destination string is checked for an encoded subflow call first, so any encoded call
        // is routed to the subflow before the fixed "..." destinations or the custom JSP fallback
        // are considered.
        if (SubflowControllerWrapper.isEncodedSubflowCall(p_destination)) {
            SubflowControllerWrapper l_wrp = new SubflowControllerWrapper(
                    SubflowControllerWrapper.decodeControllerFromEncodedCall(p_destination),
                    SubflowControllerWrapper.decodeIdFromEncodedCall(p_destination),
                    SubflowControllerWrapper.ReturnTo.TASK_DETAIL,
                    l_taskId, null, -1, null, null);
            SubflowDispatcher.redirectToSubflow(p_rd, l_wrp);
        } else if ("...detail".equals(p_destination) ) {
            // A task whose detail JSP name is itself the collector marker cannot be shown as a
            // detail page, so this is treated as an internal error rather than printed.
            if ("...callCollector".equals(p_task.getExtRuntimeData()
                                .getUIHandler().getTaskDetailJSPName()) ) {
                throw new WorkflowException("Internal error in TaskDetail:70");
            }
            printCustomJSP(p_rd, l_taskId, p_task.getExtRuntimeData().getUIHandler()
                    .getTaskDetailJSPName());
        } else if ("...tasklist".equals(p_destination) ) {
            //go to tasklist
            DocflowDispatcher.doRedirectToWebView(p_rd);
        } else if ("...callCollector".equals(p_destination)) {
            Collector.redirectToCollector(p_rd, p_task.getID(),
                     p_task.getExtRuntimeData().getUIHandler()
                     .getDataForParameterCollector(p_task, p_rd.getContext())
                     );
        } else { //this is a custom JSP
            printCustomJSP(p_rd, l_taskId, p_destination );
        }
    }

    /**
     * Printing of a custom JSP.
     *
     * @param p_rd request data
     * @param p_taskId the ID of the task
     * @param p_jspName the name of the JSP page to print
     * @throws WorkflowException any exception
     */
    private static void printCustomJSP(
                RequestData p_rd, String p_taskId, String p_jspName )
    throws WorkflowException {
        // The task is looked up again by ID instead of reusing the caller's instance, so a task
        // removed in the meantime leads to the not-found page instead of an exception.
        ExtensibleTaskInstance l_task =
                ExtensibleTaskInstance.getTaskInstanceByID(p_taskId, p_rd.getContext());

        if (l_task == null) {
            String l_message = DocflowDispatcher.trans(
                    "XM_MESSAGE_WF_NOT_FOUND",
                    new Object[]{
                        DocflowDispatcher.trans("XM_MESSAGE_WF_TASK", p_rd.getContext())
                    },
                    p_rd.getContext() );
            p_rd.getReq().setAttribute("errormsg", l_message );
            JSPManager.doJSP(JSP_FOUND_ERROR, p_rd);
        } else {
            boolean l_canUserViewTaskDetail =
                    WorkflowUISecurityManager.canViewTaskDetailPage(p_rd.getContext(), l_task);
            //a completed task must not be shown again
            boolean l_isTaskCompleted =
                    l_task.getTaskStatus().equals(WorkflowTaskInstance.TaskStatus.TASK_COMPLETED);
            if (l_canUserViewTaskDetail && !l_isTaskCompleted) {
                p_rd.getReq().setAttribute(ATTR_TASK_INSTANCE, l_task);
                p_rd.getReq().setAttribute(ATTR_PLUGGABLE_JSP, p_jspName);
                // A flow with no workflow target is shown through the no-file page; both pages
                // receive the same task and JSP attributes.
                if (l_task.getFlowInstance().getWorkflowTarget() == null) {
                    JSPManager.doJSP(JSP_NO_FILE, p_rd);
                } else {
                    JSPManager.doJSP(JSP_TASK_DETAIL, p_rd);
                }
            } else {
                //generate appropriate error message
                if (!l_canUserViewTaskDetail) {
                    p_rd.getReq().setAttribute("message", "XM_MESSAGE_WF_NOT_ENOUGH_PERMISSIONS_FOR_PAGE");
                } else {
                    p_rd.getReq().setAttribute("message", "XM_MESSAGE_WF_WORKFLOW_CANCELLED_NOTE");
                }
                JSPManager.doJSP(JSP_WORKFLOW_ERROR, p_rd);
            }
        }
    }


}
