// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensions;

import com.bridelin.security.api.Context;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.def.TaskDetailUIHandler;
import com.bridelin.webview.workflow.extensibility.def.TaskRuntimeData;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.security.WorkflowStandardSecurityManager;

/**
 * The data of a task or approval step's task. Its page ("df_task_actor.jsp") posts
 * "wfTaskAction": "complete" (task done), "approve" or "reject" (approval), or "delegate" (hand
 * the task to someone picked in the principal picker), with "wfTaskComment".
 */
class ActorTaskData extends TaskRuntimeData
{
    private final ActorTaskHandler m_handler = new ActorTaskHandler();

    public TaskDetailUIHandler getUIHandler()
    {
        return m_handler;
    }

    private static final String GO_DETAIL = "...detail";
    private static final String GO_TASKLIST = "...tasklist";

    private static class ActorTaskHandler extends TaskDetailUIHandler
    {
        public String getTaskDetailJSPName()
        {
            return "df_task_actor.jsp";
        }

        public String getInitialPage(String p_jsp, TaskRuntimeData p_data)
        {
            return p_jsp == null || p_jsp.length() == 0 || p_jsp.equals(getTaskDetailJSPName()) ? GO_DETAIL : p_jsp;
        }

        public String updateRuntimeDataFromJsp(RequestData p_rd, TaskRuntimeData p_data) throws WorkflowException
        {
            String l_action = ServletUtil.getStringParameter(p_rd.getReq(), "wfTaskAction", "");
            String l_comment = ServletUtil.getStringParameter(p_rd.getReq(), "wfTaskComment", "");
            if ("delegate".equals(l_action))
            {
                return DocflowExtensibilityManager.getInstance().getPrincipalPickerCall("delegate");
            }
            boolean l_outcome;
            String l_message;
            if ("complete".equals(l_action) || "approve".equals(l_action))
            {
                l_outcome = true;
                l_message = "approve".equals(l_action) ? "XM_MESSAGE_WF_TASK_APPROVED" : "XM_MESSAGE_WF_TASK_COMPLETED";
            }
            else if ("reject".equals(l_action))
            {
                l_outcome = false;
                l_message = "XM_MESSAGE_WF_TASK_REJECTED";
            }
            else
            {
                return GO_DETAIL;
            }
            task(p_data, p_rd.getContext()).complete(l_outcome, l_comment, p_rd.getContext());
            setMessageToDisplayInTaskList(l_message, MessageType.INFO);
            return GO_TASKLIST;
        }

        public String returnFromCollector(boolean p_wasCancelled, ExtensibleFlowInstance p_newInstance, TaskRuntimeData p_data, Context p_context)
        {
            // the task calls no collector: back to its page
            return GO_DETAIL;
        }

        public String returnFromSubflow(SubflowController p_controller, String p_callId, TaskRuntimeData p_data, Context p_context) throws WorkflowException
        {
            String l_picked = p_controller.getValue("picked");
            if ("delegate".equals(p_callId) && l_picked != null && l_picked.length() > 0)
            {
                ActorValue l_actor = WorkflowStandardSecurityManager.getInstance().actorFor(l_picked.split(",")[0].trim());
                if (l_actor != null)
                {
                    task(p_data, p_context).delegate(l_actor, p_context);
                    setMessageToDisplayInTaskList("XM_MESSAGE_WF_TASK_DELEGATED", MessageType.INFO);
                    return GO_TASKLIST;
                }
            }
            return GO_DETAIL;
        }

        private static ExtensibleTaskInstance task(TaskRuntimeData p_data, Context p_context) throws WorkflowException
        {
            ExtensibleTaskInstance l_task = ExtensibleTaskInstance.getTaskInstanceByID(p_data.getTaskID(), p_context);
            if (l_task == null)
            {
                throw new WorkflowException("Task " + p_data.getTaskID() + " not found");
            }
            return l_task;
        }
    }
}
