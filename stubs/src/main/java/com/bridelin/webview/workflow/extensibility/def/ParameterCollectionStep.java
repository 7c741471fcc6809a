// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.security.api.Context;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensions.DocflowExtensibilityManager;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.security.WorkflowStandardSecurityManager;

import java.util.List;

/**
 * Parameter collection: the step gives its collector (a principal, or else the workflow's
 * submitter) a task to collect the parameters of another template and start that template's
 * workflow on the same file. The task's page is the parameter collector itself; the step is done
 * when the collector started the workflow or declined.
 * <p>
 * Designer parameters (step ID appended): "wfCollectTemplate" (template ID), "wfCollector"
 * (principal ID, empty for the submitter), "wfPickCollector" (present: pick the collector in the
 * principal picker subflow).
 */
public class ParameterCollectionStep extends CustomStepBase
{
    private String m_templateId = "";
    private ActorValue m_collector;
    private final CollectorDesignerHandler m_designerHandler = new CollectorDesignerHandler();

    public ParameterCollectionStep()
    {
    }

    /**
     * The ID of the template whose parameters are collected.
     */
    public String getTemplateID()
    {
        return m_templateId;
    }

    public String getStepUserLabel()
    {
        return "XM_LABEL_WF_STEP_COLLECT_PARAMETERS";
    }

    public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler()
    {
        return m_designerHandler;
    }

    public boolean isPredicate()
    {
        return false;
    }

    public boolean startStep(ExtensibleFlowInstance p_flow, Context p_context) throws WorkflowException
    {
        if (m_templateId.length() == 0 || TemplateManager.getTemplateByID(m_templateId, p_context) == null)
        {
            throw new WorkflowException("XM_MESSAGE_WF_COLLECT_TEMPLATE_MISSING");
        }
        ActorValue l_collector = m_collector;
        if (l_collector == null)
        {
            l_collector = WorkflowStandardSecurityManager.getInstance().actorFor(p_flow.getSubmitter());
        }
        if (l_collector == null)
        {
            throw new WorkflowException("XM_MESSAGE_WF_ACTOR_NOT_FOUND");
        }
        p_flow.createTask(this, l_collector, new CollectionTaskData(m_templateId), null, p_context);
        return false;
    }

    protected String getPluggableJspName()
    {
        return "docflowext/df_step_collect.jsp";
    }

    protected boolean hasParameters()
    {
        return true;
    }

    protected void writeData(List<String[]> p_values)
    {
        p_values.add(new String[] { "template", m_templateId });
        if (m_collector != null)
        {
            p_values.add(new String[] { "collector", m_collector.getPrincipalType() + ":" + m_collector.getPrincipalID() });
        }
    }

    protected void readData(List<String[]> p_values) throws WorkflowException
    {
        m_templateId = "";
        m_collector = null;
        for (String[] l_value : p_values)
        {
            if ("template".equals(l_value[0]))
            {
                m_templateId = l_value[1];
            }
            else if ("collector".equals(l_value[0]))
            {
                m_collector = DocflowExtensibilityManager.parseActor(l_value[1]);
            }
        }
    }

    protected String applyParametersFromHTTP(RequestData p_rd) throws WorkflowException
    {
        String l_template = p_rd.getReq().getParameter("wfCollectTemplate" + getStepID());
        if (l_template != null)
        {
            m_templateId = l_template.trim();
        }
        String l_collector = p_rd.getReq().getParameter("wfCollector" + getStepID());
        if (l_collector != null)
        {
            m_collector = l_collector.trim().length() == 0 ? null
                : WorkflowStandardSecurityManager.getInstance().actorFor(l_collector.trim());
        }
        if (p_rd.getReq().getParameter("wfPickCollector" + getStepID()) != null)
        {
            return DocflowExtensibilityManager.getInstance().getPrincipalPickerCall("collector");
        }
        return "";
    }

    protected StepBase.ValidationInfo getDesignTimeError(boolean p_runtimeParameters)
    {
        if (m_templateId.length() == 0 && !p_runtimeParameters)
        {
            return new StepBase.ValidationInfo("XM_ERROR_TMPED_NO_TEMPLATE_TO_COLLECT", getStepID());
        }
        return null;
    }

    protected StepBase.ValidationInfo getRuntimeError()
    {
        if (m_templateId.length() == 0)
        {
            return new StepBase.ValidationInfo("XM_ERROR_TMPED_NO_TEMPLATE_TO_COLLECT", getStepID());
        }
        return null;
    }

    /**
     * The data of a collection task: the template to collect for.
     */
    static class CollectionTaskData extends TaskRuntimeData
    {
        private final String m_collectTemplateId;
        private final CollectionTaskHandler m_handler = new CollectionTaskHandler();

        CollectionTaskData(String p_templateId)
        {
            m_collectTemplateId = p_templateId;
        }

        String getTemplateID()
        {
            return m_collectTemplateId;
        }

        public TaskDetailUIHandler getUIHandler()
        {
            return m_handler;
        }
    }

    /**
     * The pages of a collection task: the parameter collector. Its page may post "wfTaskAction"
     * = "decline" to end the task without starting anything.
     */
    static class CollectionTaskHandler extends TaskDetailUIHandler
    {
        public String getTaskDetailJSPName()
        {
            return GO_COLLECTOR;
        }

        public String getInitialPage(String p_jsp, TaskRuntimeData p_data)
        {
            return GO_COLLECTOR;
        }

        public String updateRuntimeDataFromJsp(RequestData p_rd, TaskRuntimeData p_data) throws WorkflowException
        {
            if ("decline".equals(ServletUtil.getStringParameter(p_rd.getReq(), "wfTaskAction", "")))
            {
                task(p_data, p_rd.getContext()).complete(false, ServletUtil.getStringParameter(p_rd.getReq(), "wfTaskComment", ""), p_rd.getContext());
                setMessageToDisplayInTaskList("XM_MESSAGE_WF_TASK_DECLINED", MessageType.INFO);
                return GO_TASKLIST;
            }
            return GO_COLLECTOR;
        }

        public String returnFromCollector(boolean p_wasCancelled, ExtensibleFlowInstance p_newInstance, TaskRuntimeData p_data, Context p_context) throws WorkflowException
        {
            if (!p_wasCancelled && p_newInstance != null)
            {
                // the collected workflow runs: the task is done (its comment names the new workflow)
                task(p_data, p_context).complete(true, p_newInstance.getWorkflowInstanceID(), p_context);
            }
            return GO_TASKLIST;
        }

        public String returnFromSubflow(SubflowController p_controller, String p_callId, TaskRuntimeData p_data, Context p_context)
        {
            // the collector calls subflows for its steps; the task itself goes back to it
            return GO_COLLECTOR;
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

    /**
     * The designer's handler: takes the collector picked in the principal picker.
     */
    private class CollectorDesignerHandler extends WorkflowDesignerUIHandler
    {
        public String getParameterCollectionHelpFileName()
        {
            return "workflow_collect_parameters.htm";
        }

        public String returnFromSubflow(SubflowController p_controller, String p_callId, CustomStepBase p_stepData, RequestData p_rd) throws WorkflowException
        {
            String l_picked = p_controller.getValue("picked");
            if (p_stepData instanceof ParameterCollectionStep && "collector".equals(p_callId)
                && l_picked != null && l_picked.length() > 0)
            {
                ParameterCollectionStep l_step = (ParameterCollectionStep)p_stepData;
                ActorValue l_actor = WorkflowStandardSecurityManager.getInstance().actorFor(l_picked.split(",")[0]);
                if (l_actor != null)
                {
                    l_step.m_collector = l_actor;
                }
            }
            return "";
        }
    }
}
