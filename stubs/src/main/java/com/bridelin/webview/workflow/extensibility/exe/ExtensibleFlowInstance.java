// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.exe;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.CustomLog;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.EmailMessager;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.ErrorTaskRuntimeData;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.webview.workflow.extensibility.def.IfStep;
import com.bridelin.webview.workflow.extensibility.def.Step;
import com.bridelin.webview.workflow.extensibility.def.StepBase;
import com.bridelin.webview.workflow.extensibility.def.StepGroup;
import com.bridelin.webview.workflow.extensibility.def.TaskRuntimeData;
import com.bridelin.workflow.api.CannotStartWorkflowNoEngineException;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowInstance;
import com.bridelin.workflow.api.docflow.WorkflowManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.security.WorkflowStandardSecurityManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A workflow instance of the engine. It runs its template's steps in order: a step that is done
 * when it starts (no-op) lets the next one start at once; a step with actors makes a task for
 * each and waits until they are done (for a deciding step, until one says no); an if step runs
 * its then or else branch by what its conditions decided. When a step fails to start, the
 * instance goes into the error state and its submitter gets an error task (retry the step or
 * stop the workflow). After the last step the instance is completed.
 * <p>
 * Instances and tasks are kept in the engine's registry for the JVM. Every change made under a
 * context registers its undo with it (a rolled-back request leaves the instance as it was).
 */
public class ExtensibleFlowInstance extends WorkflowInstance
{
    static final Object LOCK = new Object();
    private static final Map<String, ExtensibleFlowInstance> s_instances = new LinkedHashMap<String, ExtensibleFlowInstance>();
    private static long s_nextId = 1000;

    private final String m_id;
    private final WorkflowTemplate m_template;
    private final ExtensibleTemplate m_definition;
    private final String m_target;
    private final String m_submitter;
    private final Timestamp m_start;

    private FlowStatus m_status = FlowStatus.DF_RUNNING;
    private Timestamp m_end;
    private int m_currentStepId = -1;
    // the tasks of the current step's run
    private List<ExtensibleTaskInstance> m_activation = new ArrayList<ExtensibleTaskInstance>();
    // all tasks, oldest first
    private List<ExtensibleTaskInstance> m_tasks = new ArrayList<ExtensibleTaskInstance>();

    private ExtensibleFlowInstance(String p_id, WorkflowTemplate p_template, ExtensibleTemplate p_definition, String p_target, String p_submitter)
    {
        m_id = p_id;
        m_template = p_template;
        m_definition = p_definition;
        m_target = p_target;
        m_submitter = p_submitter;
        m_start = new Timestamp(System.currentTimeMillis());
    }

    /**
     * Starts a workflow of the template (as given: its definition carries the parameters
     * collected for this run) on the file with the entry ID (null for none), submitted by the
     * context's user. The template copy is kept read-only with the instance.
     */
    public static ExtensibleFlowInstance createInstance(WorkflowTemplate p_template, String p_entryId, Context p_context) throws WorkflowException
    {
        if (!Parameters.isWorkflowEngineEnabled())
        {
            throw new CannotStartWorkflowNoEngineException("The workflow engine is not running");
        }
        String l_user = userId(p_context);
        if (l_user == null)
        {
            throw new WorkflowException("No user to start the workflow");
        }
        if (!WorkflowStandardSecurityManager.getInstance().canUseTemplate(p_template.getID(), l_user, p_context)
            && !ExtensibleTaskInstance.hasCollectionTask(l_user, p_template.getID(), p_context))
        {
            throw new WorkflowException("The user may not start template " + p_template.getID());
        }
        ExtensibleTemplate l_definition = new ExtensibleTemplate(p_template.getTemplateExtension(), false, p_context);
        for (Step l_step : runnableSteps(l_definition))
        {
            StepBase.ValidationInfo l_info = l_step.getStartTimeDataError();
            if (l_info != null)
            {
                throw new WorkflowException(l_info.m_message == null ? "XM_LABEL_WF_COLLECT_RUNTIME_PARAMS_NOT_COMPLETED" : l_info.m_message);
            }
        }
        p_template.disableSaving();
        final ExtensibleFlowInstance l_instance;
        synchronized (LOCK)
        {
            l_instance = new ExtensibleFlowInstance("F" + (s_nextId++), p_template, l_definition, p_entryId, l_user);
            s_instances.put(l_instance.m_id, l_instance);
        }
        ContextImpl.addUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    s_instances.remove(l_instance.m_id);
                    for (ExtensibleTaskInstance l_task : l_instance.m_tasks)
                    {
                        ExtensibleTaskInstance.unregister(l_task);
                    }
                }
            }
        });
        WorkflowManager.TransactionLogEntry l_log = WorkflowManager.startTransaction("start workflow " + p_template.getID(), l_instance.m_id, p_context);
        String l_result = "ERROR";
        try
        {
            synchronized (LOCK)
            {
                l_instance.runFrom(l_instance.enter(l_definition.getRoot()), p_context);
            }
            l_result = "OK";
        }
        finally
        {
            l_log.finish(l_result);
        }
        return l_instance;
    }

    /**
     * The instance with the ID, or null.
     */
    public static ExtensibleFlowInstance getInstanceByID(String p_id, Context p_context) throws WorkflowException
    {
        synchronized (LOCK)
        {
            return p_id == null ? null : s_instances.get(p_id);
        }
    }

    public String getWorkflowInstanceID()
    {
        return m_id;
    }

    public FlowStatus getFlowStatus()
    {
        synchronized (LOCK)
        {
            return m_status;
        }
    }

    public boolean isRunning()
    {
        synchronized (LOCK)
        {
            return m_status == FlowStatus.DF_RUNNING || m_status == FlowStatus.DF_ERROR;
        }
    }

    /**
     * The template's label (a message key for the shipped templates).
     */
    public String getName()
    {
        return m_template.getLabel();
    }

    public WorkflowTemplate getTemplate()
    {
        return m_template;
    }

    /**
     * A copy of the definition the instance runs (changing it changes nothing of the instance).
     */
    public ExtensibleTemplate getExtensibleTemplate() throws WorkflowException
    {
        return new ExtensibleTemplate(m_definition.saveToXml(true), false, null);
    }

    public String getWorkflowTarget()
    {
        return m_target;
    }

    /**
     * The path of the workflow's file, or null when there is none (or it is gone or not readable
     * for the context).
     */
    public String getWorkflowTargetName(Context p_context) throws WorkflowException
    {
        if (m_target == null)
        {
            return null;
        }
        try
        {
            FileSystemEntry l_entry = FileSystem.findEntryFromEntryID(m_target, p_context);
            return l_entry == null ? null : l_entry.getName();
        }
        catch (BridelinException l_e)
        {
            throw new WorkflowException(l_e);
        }
    }

    public String getSubmitter()
    {
        return m_submitter;
    }

    public Timestamp getStartTime()
    {
        return m_start;
    }

    public Timestamp getEndTime()
    {
        synchronized (LOCK)
        {
            return m_end;
        }
    }

    /**
     * All tasks of the instance, oldest first.
     */
    public ExtensibleTaskInstance[] getTasks()
    {
        synchronized (LOCK)
        {
            return m_tasks.toArray(new ExtensibleTaskInstance[m_tasks.size()]);
        }
    }

    /**
     * Makes a task of the running step for the actor (engine hook, called by the step kinds'
     * startStep()).
     */
    public ExtensibleTaskInstance createTask(CustomStepBase p_step, ActorValue p_actor, TaskRuntimeData p_data, Timestamp p_due, Context p_context) throws WorkflowException
    {
        synchronized (LOCK)
        {
            if (p_step.getStepID() != m_currentStepId)
            {
                throw new WorkflowException("Step " + p_step.getStepID() + " is not the running step of workflow " + m_id);
            }
            ExtensibleTaskInstance l_task = new ExtensibleTaskInstance(this, m_currentStepId, p_actor, p_data, p_due, false);
            m_tasks.add(l_task);
            m_activation.add(l_task);
            return l_task;
        }
    }

    /**
     * Stops the workflow: it is aborted, its open tasks are no longer needed. Only its
     * submitter, its template's administrators and the server's administrator may stop it.
     */
    public void abort(Context p_context) throws WorkflowException
    {
        String l_user = userId(p_context);
        WorkflowStandardSecurityManager l_security = WorkflowStandardSecurityManager.getInstance();
        if (l_user == null || !(l_user.equals(m_submitter) || l_security.isAdministrator(l_user)
            || l_security.canAdminTemplate(m_template.getID(), l_user, p_context)))
        {
            throw new WorkflowException("The user may not stop workflow " + m_id);
        }
        WorkflowManager.TransactionLogEntry l_log = WorkflowManager.startTransaction("stop workflow", m_id, p_context);
        try
        {
            synchronized (LOCK)
            {
                if (!isRunning())
                {
                    return;
                }
                registerUndo(p_context);
                stop(FlowStatus.DF_ABORTED);
            }
        }
        finally
        {
            l_log.finish("OK");
        }
    }

    /**
     * A task of the instance was completed (called by ExtensibleTaskInstance.complete() under
     * LOCK, after registering the undo): goes on as the task's step says.
     */
    void taskCompleted(ExtensibleTaskInstance p_task, Context p_context)
    {
        Step l_step = currentStep();
        if (p_task.isErrorTask())
        {
            if (p_task.getOutcome())
            {
                m_status = FlowStatus.DF_RUNNING;
                runFrom(l_step, p_context);
            }
            else
            {
                stop(FlowStatus.DF_ABORTED);
            }
            return;
        }
        if (l_step == null || !m_activation.contains(p_task))
        {
            return;
        }
        boolean l_predicate = l_step.getStepData().isPredicate();
        if (l_predicate && !p_task.getOutcome())
        {
            abortOpenTasks();
            runFrom(nextAfter(l_step, false), p_context);
            return;
        }
        boolean l_result = true;
        for (ExtensibleTaskInstance l_task : m_activation)
        {
            if (l_task.isOpen())
            {
                return;
            }
            l_result = l_result && l_task.getOutcome();
        }
        runFrom(nextAfter(l_step, l_result), p_context);
    }

    /**
     * True if the task belongs to the step that runs now.
     */
    boolean isOfCurrentStep(ExtensibleTaskInstance p_task)
    {
        return m_activation.contains(p_task);
    }

    /**
     * Registers with the context the undo of all changes to the instance from now on.
     */
    void registerUndo(Context p_context)
    {
        final Snapshot l_snapshot = new Snapshot();
        ContextImpl.addUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    l_snapshot.restore();
                }
            }
        });
    }

    /**
     * Starts the steps from p_next on, until one waits for tasks or the end is reached.
     */
    private void runFrom(StepBase p_next, Context p_context)
    {
        StepBase l_next = p_next;
        while (true)
        {
            if (l_next == null)
            {
                m_currentStepId = -1;
                m_activation = new ArrayList<ExtensibleTaskInstance>();
                stop(FlowStatus.DF_COMPLETED);
                return;
            }
            Step l_step = (Step)l_next;
            m_currentStepId = l_step.getID();
            m_activation = new ArrayList<ExtensibleTaskInstance>();
            boolean l_done;
            try
            {
                l_done = l_step.getStepData().startStep(this, p_context) || m_activation.isEmpty();
            }
            catch (WorkflowException l_e)
            {
                abortOpenTasks();
                raiseError(l_step, l_e.getMessage());
                return;
            }
            if (!l_done)
            {
                return;
            }
            l_next = nextAfter(l_step, true);
        }
    }

    /**
     * The step to start after p_step is done with the result (conditions: all must hold).
     */
    private StepBase nextAfter(Step p_step, boolean p_result)
    {
        if (IfStep.isConditionalStep(p_step))
        {
            StepGroup l_conditions = p_step.getParent();
            IfStep l_if = (IfStep)l_conditions.getParent();
            if (!p_result)
            {
                return enter(l_if.getElse());
            }
            StepBase[] l_siblings = l_conditions.getSteps();
            for (int i = 0; i < l_siblings.length - 1; i++)
            {
                if (l_siblings[i] == p_step)
                {
                    return enter(l_siblings[i + 1]);
                }
            }
            return enter(l_if.getThen());
        }
        return after(p_step);
    }

    /**
     * The first step to start for running the node, or what follows it when it has none.
     */
    private StepBase enter(StepBase p_node)
    {
        if (p_node instanceof Step)
        {
            return p_node;
        }
        if (p_node instanceof IfStep)
        {
            IfStep l_if = (IfStep)p_node;
            return l_if.getConditions().getSteps().length == 0 ? enter(l_if.getThen()) : enter(l_if.getConditions().getSteps()[0]);
        }
        StepBase[] l_steps = ((StepGroup)p_node).getSteps();
        return l_steps.length == 0 ? after(p_node) : enter(l_steps[0]);
    }

    /**
     * The first step to start after the node is done, or null at the end.
     */
    private StepBase after(StepBase p_node)
    {
        StepGroup l_parent = p_node.getParent();
        if (l_parent == null)
        {
            return null;
        }
        if (l_parent instanceof IfStep)
        {
            return after(l_parent);
        }
        StepBase[] l_siblings = l_parent.getSteps();
        for (int i = 0; i < l_siblings.length - 1; i++)
        {
            if (l_siblings[i] == p_node)
            {
                return enter(l_siblings[i + 1]);
            }
        }
        return after(l_parent);
    }

    /**
     * The data of the definition's step with the ID, or null.
     */
    CustomStepBase getExtensibleStep(int p_stepId)
    {
        StepBase l_step = m_definition.findStep(p_stepId);
        return l_step instanceof Step ? ((Step)l_step).getStepData() : null;
    }

    private Step currentStep()
    {
        StepBase l_step = m_definition.findStep(m_currentStepId);
        return l_step instanceof Step ? (Step)l_step : null;
    }

    /**
     * The step failed to start: the instance waits in the error state, its submitter gets an
     * error task.
     */
    private void raiseError(Step p_step, String p_reason)
    {
        m_status = FlowStatus.DF_ERROR;
        ActorValue l_actor = WorkflowStandardSecurityManager.getInstance().actorFor(m_submitter);
        if (l_actor == null)
        {
            l_actor = WorkflowStandardSecurityManager.getInstance().actorFor(m_template.getOwner());
        }
        String l_reason = p_reason == null || p_reason.length() == 0 ? "XM_MESSAGE_WF_STEP_FAILED" : p_reason;
        ExtensibleTaskInstance l_task = new ExtensibleTaskInstance(this, p_step.getID(), l_actor,
            new ErrorTaskRuntimeData(l_reason, p_step.getID()), null, true);
        m_tasks.add(l_task);
        notifyProgress();
    }

    private void stop(FlowStatus p_status)
    {
        m_status = p_status;
        m_end = new Timestamp(System.currentTimeMillis());
        for (ExtensibleTaskInstance l_task : m_tasks)
        {
            if (l_task.isOpen())
            {
                l_task.abortTask();
            }
        }
        notifyProgress();
    }

    /**
     * With progress notifications on (the template's setting), mails the template owner or the
     * submitter (as the setting says) that the workflow ended or stopped at an error. A mail that
     * can't be sent is logged; the workflow goes on.
     */
    private void notifyProgress()
    {
        if (!m_definition.getNotificationsFlag())
        {
            return;
        }
        String l_to = m_definition.getNotificationsTo() == ExtensibleTemplate.OwnerType.TEMPLATE_OWNER ? m_template.getOwner() : m_submitter;
        try
        {
            UserBase l_addressee = PrincipalManager.findUser(l_to);
            if (l_addressee == null || l_addressee.getEmailAddress() == null || l_addressee.getEmailAddress().length() == 0)
            {
                return;
            }
            MessageBundle l_bundle = WorkflowWebuiCommon.getMessageBundleForProgressNotifications(l_addressee, PrincipalManager.findUser(m_submitter));
            String l_statusKey = m_status == FlowStatus.DF_COMPLETED ? "XM_OBJECT_WF_STATUS_COMPLETED"
                : m_status == FlowStatus.DF_ABORTED ? "XM_OBJECT_WF_STATUS_STOPPED" : "XM_OBJECT_WF_STATUS_ERROR";
            String l_name = l_bundle.containsKey(getName()) ? l_bundle.getString(getName()) : getName();
            Object[] l_args = new Object[] { l_name, l_bundle.getString(l_statusKey), m_id };
            EmailMessager.sendSimpleEmail(l_addressee.getEmailAddress(), Parameters.getEmailAddress(),
                l_bundle.getFormattedString("XM_MESSAGE_WF_NOTIFY_SUBJECT", l_args), "text/plain",
                l_bundle.getFormattedString("XM_MESSAGE_WF_NOTIFY_BODY", l_args));
        }
        catch (Exception l_e)
        {
            CustomLog.logError("workflow", "ExtensibleFlowInstance.notifyProgress", "Progress notification of workflow " + m_id + " to " + l_to + " not sent", l_e);
        }
    }

    private void abortOpenTasks()
    {
        for (ExtensibleTaskInstance l_task : m_activation)
        {
            if (l_task.isOpen())
            {
                l_task.abortTask();
            }
        }
    }

    /**
     * The steps the instance may run: every step of the definition.
     */
    private static List<Step> runnableSteps(ExtensibleTemplate p_definition)
    {
        List<Step> l_res = new ArrayList<Step>();
        collectSteps(p_definition.getRoot(), l_res);
        return l_res;
    }

    private static void collectSteps(StepBase p_node, List<Step> p_list)
    {
        if (p_node instanceof Step)
        {
            p_list.add((Step)p_node);
        }
        else
        {
            for (StepBase l_child : ((StepGroup)p_node).getSteps())
            {
                collectSteps(l_child, p_list);
            }
        }
    }

    static String userId(Context p_context)
    {
        try
        {
            if (p_context == null || p_context.getContextUser() == null)
            {
                return null;
            }
            return p_context.getContextUser().getPrincipalID();
        }
        catch (Exception l_e)
        {
            return null;
        }
    }

    /**
     * The instance's state (and its tasks' states) at one moment, to put back on rollback.
     */
    private class Snapshot
    {
        private final FlowStatus m_sStatus = m_status;
        private final Timestamp m_sEnd = m_end;
        private final int m_sCurrentStepId = m_currentStepId;
        private final List<ExtensibleTaskInstance> m_sActivation = new ArrayList<ExtensibleTaskInstance>(m_activation);
        private final List<ExtensibleTaskInstance> m_sTasks = new ArrayList<ExtensibleTaskInstance>(m_tasks);
        private final Map<ExtensibleTaskInstance, Object> m_sTaskStates = new HashMap<ExtensibleTaskInstance, Object>();

        Snapshot()
        {
            for (ExtensibleTaskInstance l_task : m_tasks)
            {
                m_sTaskStates.put(l_task, l_task.saveState());
            }
        }

        void restore()
        {
            for (ExtensibleTaskInstance l_task : m_tasks)
            {
                if (!m_sTasks.contains(l_task))
                {
                    ExtensibleTaskInstance.unregister(l_task);
                }
            }
            m_status = m_sStatus;
            m_end = m_sEnd;
            m_currentStepId = m_sCurrentStepId;
            m_activation = new ArrayList<ExtensibleTaskInstance>(m_sActivation);
            m_tasks = new ArrayList<ExtensibleTaskInstance>(m_sTasks);
            for (ExtensibleTaskInstance l_task : m_tasks)
            {
                l_task.restoreState(m_sTaskStates.get(l_task));
                ExtensibleTaskInstance.register(l_task);
            }
        }
    }
}
