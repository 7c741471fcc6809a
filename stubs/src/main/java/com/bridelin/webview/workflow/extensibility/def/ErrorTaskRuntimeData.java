// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.security.api.Context;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;

/**
 * The data of an error task: a step of a workflow failed to run, and the workflow waits until
 * the task's actor (the submitter) retries the step or stops the workflow.
 * <p>
 * On the task's page the post parameter "wfTaskAction" is "retry" or "abort".
 */
public class ErrorTaskRuntimeData extends TaskRuntimeData
{
    private final String m_reason;
    private final int m_stepId;
    private final ErrorHandler m_handler = new ErrorHandler();

    /**
     * @param p_reason why the step failed (a message key where possible)
     * @param p_stepId the ID of the step that failed
     */
    public ErrorTaskRuntimeData(String p_reason, int p_stepId)
    {
        m_reason = p_reason;
        m_stepId = p_stepId;
    }

    /**
     * Why the step failed (a message key where possible).
     */
    public String getErrorReason()
    {
        return m_reason;
    }

    /**
     * The ID of the step that failed.
     */
    public int getErrorStepID()
    {
        return m_stepId;
    }

    public TaskDetailUIHandler getUIHandler()
    {
        return m_handler;
    }

    private class ErrorHandler extends TaskDetailUIHandler
    {
        public String getTaskDetailJSPName()
        {
            return "df_task_error.jsp";
        }

        public String getInitialPage(String p_jsp, TaskRuntimeData p_data)
        {
            return p_jsp == null || p_jsp.length() == 0 || p_jsp.equals(getTaskDetailJSPName()) ? GO_DETAIL : p_jsp;
        }

        public String updateRuntimeDataFromJsp(RequestData p_rd, TaskRuntimeData p_data) throws WorkflowException
        {
            String l_action = ServletUtil.getStringParameter(p_rd.getReq(), "wfTaskAction", "");
            boolean l_retry = "retry".equals(l_action);
            if (!l_retry && !"abort".equals(l_action))
            {
                return GO_DETAIL;
            }
            ExtensibleTaskInstance l_task = ExtensibleTaskInstance.getTaskInstanceByID(p_data.getTaskID(), p_rd.getContext());
            if (l_task == null)
            {
                throw new WorkflowException("Task " + p_data.getTaskID() + " not found");
            }
            l_task.complete(l_retry, ServletUtil.getStringParameter(p_rd.getReq(), "wfTaskComment", ""), p_rd.getContext());
            setMessageToDisplayInTaskList(l_retry ? "XM_MESSAGE_WF_STEP_RETRIED" : "XM_MESSAGE_WF_WORKFLOW_STOPPED", MessageType.INFO);
            return GO_TASKLIST;
        }

        public String returnFromCollector(boolean p_wasCancelled, ExtensibleFlowInstance p_newInstance, TaskRuntimeData p_data, Context p_context)
        {
            // an error task calls no collector: back to its page
            return GO_DETAIL;
        }

        public String returnFromSubflow(SubflowController p_controller, String p_callId, TaskRuntimeData p_data, Context p_context)
        {
            // an error task calls no subflow: back to its page
            return GO_DETAIL;
        }
    }
}
