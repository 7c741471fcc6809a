// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.security.api.Context;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.TemplateMetadata;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibilityTemplateManager;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensibility.internal.DataForParameterCollectorRedirection;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;

/**
 * The handler of a task's pages. Its methods say where to go next: "...detail" (the task's
 * detail page, getTaskDetailJSPName()), "...tasklist" (back to the task list), "...callCollector"
 * (the parameter collector, with getDataForParameterCollector()), the name of another page, or an
 * encoded subflow call.
 * <p>
 * After updateRuntimeDataFromJsp the handler holds the message for the task list, if any.
 */
public abstract class TaskDetailUIHandler
{
    /**
     * How the message for the task list is shown.
     */
    public enum MessageType
    {
        NO_MESSAGE, INFO, REGULAR, ERROR
    }

    static final String GO_DETAIL = "...detail";
    static final String GO_TASKLIST = "...tasklist";
    static final String GO_COLLECTOR = "...callCollector";

    private String m_message;
    private MessageType m_messageType = MessageType.NO_MESSAGE;

    /**
     * The task's detail page (a JSP under docflowext/), or "...callCollector" for a task whose
     * page is the parameter collector.
     */
    public abstract String getTaskDetailJSPName();

    /**
     * Where to go when the task is opened with the page p_jsp asked for ("" for none).
     */
    public abstract String getInitialPage(String p_jsp, TaskRuntimeData p_data) throws WorkflowException;

    /**
     * Takes the post of the task's page (completes, decides, delegates the task, ...) and says
     * where to go next.
     */
    public abstract String updateRuntimeDataFromJsp(RequestData p_rd, TaskRuntimeData p_data) throws WorkflowException;

    /**
     * Called when the parameter collector that the task called ends (cancelled, or having
     * started p_newInstance); says where to go next.
     */
    public abstract String returnFromCollector(boolean p_wasCancelled, ExtensibleFlowInstance p_newInstance, TaskRuntimeData p_data, Context p_context) throws WorkflowException;

    /**
     * Called when a subflow that the task's page called returns; says where to go next.
     */
    public abstract String returnFromSubflow(SubflowController p_controller, String p_callId, TaskRuntimeData p_data, Context p_context) throws WorkflowException;

    /**
     * What the parameter collector called from the task works on: the template the task collects
     * parameters for (for a task of any other kind, its workflow's template, to run it again),
     * and the workflow's file.
     */
    public DataForParameterCollectorRedirection getDataForParameterCollector(ExtensibleTaskInstance p_task, Context p_context) throws WorkflowException
    {
        String l_templateId;
        if (p_task.getExtRuntimeData() instanceof ParameterCollectionStep.CollectionTaskData)
        {
            l_templateId = ((ParameterCollectionStep.CollectionTaskData)p_task.getExtRuntimeData()).getTemplateID();
        }
        else
        {
            l_templateId = p_task.getFlowInstance().getTemplate().getID();
        }
        WorkflowTemplate l_template = TemplateManager.getTemplateByID(l_templateId, p_context);
        ExtensibleTemplate l_definition = ExtensibilityTemplateManager.getTemplateDefinition(l_templateId, p_context);
        if (l_template == null || l_definition == null)
        {
            throw new WorkflowException("XM_LABEL_WF_ORIGINAL_TEMPLATE_N_A");
        }
        return new DataForParameterCollectorRedirection(l_definition, p_task.getFlowInstance().getWorkflowTargetName(p_context),
            new TemplateMetadata(l_template));
    }

    /**
     * The message for the task list after the last post, or null.
     */
    public String getMessageToDisplayInTaskList()
    {
        return m_message;
    }

    public MessageType getMessageTypeToDisplayInTaskList()
    {
        return m_messageType;
    }

    protected void setMessageToDisplayInTaskList(String p_message, MessageType p_type)
    {
        m_message = p_message;
        m_messageType = p_type == null ? MessageType.NO_MESSAGE : p_type;
    }
}
