// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.exe;

import com.bridelin.security.api.Context;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.ParameterCollectionStep;
import com.bridelin.webview.workflow.extensibility.def.TaskRuntimeData;
import com.bridelin.workflow.api.TaskAlreadyCompletedException;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.InstanceOutOfSyncException;
import com.bridelin.workflow.api.docflow.WorkflowManager;
import com.bridelin.workflow.api.docflow.WorkflowTaskInstance;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.security.WorkflowStandardSecurityManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A task of a workflow instance: what its actor (a user, any member of a group, or anyone with
 * an ability) has to do in a step, with the step kind's data (getExtRuntimeData()). Completing
 * the task (complete()) lets the instance go on.
 */
public class ExtensibleTaskInstance extends WorkflowTaskInstance
{
    private static final Map<String, ExtensibleTaskInstance> s_tasks = new LinkedHashMap<String, ExtensibleTaskInstance>();
    private static long s_nextId = 1000;

    private final String m_id;
    private final ExtensibleFlowInstance m_flow;
    private final int m_stepId;
    private final TaskRuntimeData m_data;
    private final Timestamp m_created;
    private final Timestamp m_due;
    private final boolean m_errorTask;

    private ActorValue m_actor;
    private TaskStatus m_status;
    private Timestamp m_completed;
    private String m_executionUser;
    private boolean m_outcome;
    private String m_comment = "";

    /**
     * A new task, registered (called under ExtensibleFlowInstance.LOCK).
     */
    ExtensibleTaskInstance(ExtensibleFlowInstance p_flow, int p_stepId, ActorValue p_actor, TaskRuntimeData p_data, Timestamp p_due, boolean p_errorTask)
    {
        m_id = "K" + (s_nextId++);
        m_flow = p_flow;
        m_stepId = p_stepId;
        m_actor = p_actor;
        m_data = p_data;
        m_due = p_due;
        m_errorTask = p_errorTask;
        m_created = new Timestamp(System.currentTimeMillis());
        m_status = p_errorTask ? TaskStatus.TASK_ERROR : TaskStatus.TASK_RUNNING;
        p_data.setTaskID(m_id);
        register(this);
    }

    /**
     * The task with the ID, or null.
     */
    public static ExtensibleTaskInstance getTaskInstanceByID(String p_id, Context p_context) throws WorkflowException
    {
        synchronized (ExtensibleFlowInstance.LOCK)
        {
            return p_id == null ? null : s_tasks.get(p_id);
        }
    }

    /**
     * The open tasks (running, or error tasks) that the context's user may act on, oldest first.
     */
    public static ExtensibleTaskInstance[] getOpenTasks(Context p_context)
    {
        String l_user = ExtensibleFlowInstance.userId(p_context);
        List<ExtensibleTaskInstance> l_res = new ArrayList<ExtensibleTaskInstance>();
        List<ExtensibleTaskInstance> l_all;
        synchronized (ExtensibleFlowInstance.LOCK)
        {
            l_all = new ArrayList<ExtensibleTaskInstance>(s_tasks.values());
        }
        for (ExtensibleTaskInstance l_task : l_all)
        {
            if (l_task.isOpen() && l_task.isActor(l_user, p_context))
            {
                l_res.add(l_task);
            }
        }
        return l_res.toArray(new ExtensibleTaskInstance[l_res.size()]);
    }

    public String getID()
    {
        return m_id;
    }

    public String getWorkflowInstanceID()
    {
        return m_flow.getWorkflowInstanceID();
    }

    public ExtensibleFlowInstance getFlowInstance()
    {
        return m_flow;
    }

    /**
     * The ID of the template step the task belongs to.
     */
    public int getStepID()
    {
        return m_stepId;
    }

    /**
     * The data of the step the task belongs to (for the task's page: its kind, instructions),
     * or null for an error task.
     */
    public CustomStepBase getStepData()
    {
        return m_errorTask ? null : m_flow.getExtensibleStep(m_stepId);
    }

    /**
     * The data of the task's kind.
     */
    public TaskRuntimeData getExtRuntimeData()
    {
        return m_data;
    }

    /**
     * Who has to do the task.
     */
    public ActorValue getActor()
    {
        synchronized (ExtensibleFlowInstance.LOCK)
        {
            return m_actor;
        }
    }

    public TaskStatus getTaskStatus()
    {
        synchronized (ExtensibleFlowInstance.LOCK)
        {
            return m_status;
        }
    }

    /**
     * The task's status in the kind's words (a message key): to do, done, approved, rejected,
     * declined, not completed, error.
     */
    public String getSpecificTaskStatus()
    {
        synchronized (ExtensibleFlowInstance.LOCK)
        {
            switch (m_status)
            {
                case TASK_RUNNING:
                    return "XM_OBJECT_WF_TASK_STATUS_RUNNING";
                case TASK_ERROR:
                    return "XM_OBJECT_WF_TASK_STATUS_ERROR";
                case TASK_ABORTED:
                    return "XM_OBJECT_WF_TASK_STATUS_NOT_COMPLETED";
                default:
                    if (m_errorTask)
                    {
                        return m_outcome ? "XM_OBJECT_WF_TASK_STATUS_RETRIED" : "XM_OBJECT_WF_TASK_STATUS_STOPPED";
                    }
                    if (m_flow.getExtensibleStep(m_stepId) != null && m_flow.getExtensibleStep(m_stepId).isPredicate())
                    {
                        return m_outcome ? "XM_OBJECT_WF_TASK_STATUS_APPROVED" : "XM_OBJECT_WF_TASK_STATUS_REJECTED";
                    }
                    return m_outcome ? "XM_OBJECT_WF_TASK_STATUS_COMPLETED" : "XM_OBJECT_WF_TASK_STATUS_DECLINED";
            }
        }
    }

    /**
     * True if the task is still open and its due date has passed.
     */
    public boolean isLate()
    {
        synchronized (ExtensibleFlowInstance.LOCK)
        {
            return isOpen() && m_due != null && m_due.getTime() < System.currentTimeMillis();
        }
    }

    /**
     * Who did the task (the principal ID of the user who completed it); for an open task of a
     * single user, that user; otherwise null.
     */
    public String getExecutionUser()
    {
        synchronized (ExtensibleFlowInstance.LOCK)
        {
            if (m_executionUser != null)
            {
                return m_executionUser;
            }
            if (isOpen() && m_actor != null && "USER".equals(m_actor.getPrincipalType()))
            {
                return m_actor.getPrincipalID();
            }
            return null;
        }
    }

    public Timestamp getCreated()
    {
        return m_created;
    }

    /**
     * When the task is due, or null.
     */
    public Timestamp getDueDate()
    {
        return m_due;
    }

    /**
     * The result of the completed task: true for done/yes (retry for an error task), false for
     * declined/no (stop for an error task).
     */
    public boolean getOutcome()
    {
        synchronized (ExtensibleFlowInstance.LOCK)
        {
            return m_outcome;
        }
    }

    /**
     * True for an error task (a step failed to start).
     */
    public boolean isErrorTask()
    {
        return m_errorTask;
    }

    /**
     * True if the user is the task's actor (the user, a member of the group, a holder of the
     * ability).
     */
    public boolean isActor(String p_userId, Context p_context)
    {
        return WorkflowStandardSecurityManager.getInstance().isActor(p_userId, getActor(), p_context);
    }

    /**
     * Completes the task (engine hook, called by the task pages' handlers) with its outcome and
     * the actor's comment, and lets the workflow go on. Only the actor (or the server's
     * administrator) may.
     *
     * @throws TaskAlreadyCompletedException when it is already completed
     * @throws InstanceOutOfSyncException when it is no longer needed (aborted, or the workflow
     *         moved on or ended)
     */
    public void complete(boolean p_outcome, String p_comment, Context p_context) throws WorkflowException
    {
        String l_user = ExtensibleFlowInstance.userId(p_context);
        WorkflowManager.TransactionLogEntry l_log = WorkflowManager.startTransaction("complete task " + m_id, getWorkflowInstanceID(), p_context);
        String l_result = "ERROR";
        try
        {
            synchronized (ExtensibleFlowInstance.LOCK)
            {
                checkCanAct(l_user, p_context);
                m_flow.registerUndo(p_context);
                m_status = TaskStatus.TASK_COMPLETED;
                m_completed = new Timestamp(System.currentTimeMillis());
                m_executionUser = l_user;
                m_outcome = p_outcome;
                m_comment = p_comment == null ? "" : p_comment;
                m_flow.taskCompleted(this, p_context);
            }
            l_result = "OK";
        }
        catch (WorkflowException l_e)
        {
            l_result = l_e.getClass().getName() + ": " + l_e.getMessage();
            throw l_e;
        }
        finally
        {
            l_log.finish(l_result);
        }
    }

    /**
     * Hands the open task to another actor. Only the actor (or the server's administrator) may.
     */
    public void delegate(ActorValue p_newActor, Context p_context) throws WorkflowException
    {
        if (p_newActor == null)
        {
            throw new WorkflowException("No actor to delegate task " + m_id + " to");
        }
        String l_user = ExtensibleFlowInstance.userId(p_context);
        WorkflowManager.TransactionLogEntry l_log = WorkflowManager.startTransaction("delegate task " + m_id + " to " + p_newActor, getWorkflowInstanceID(), p_context);
        String l_result = "ERROR";
        try
        {
            synchronized (ExtensibleFlowInstance.LOCK)
            {
                checkCanAct(l_user, p_context);
                m_flow.registerUndo(p_context);
                m_actor = p_newActor;
            }
            l_result = "OK";
        }
        finally
        {
            l_log.finish(l_result);
        }
    }

    boolean isOpen()
    {
        return m_status == TaskStatus.TASK_RUNNING || m_status == TaskStatus.TASK_ERROR;
    }

    /**
     * The task is no longer needed (called under LOCK).
     */
    void abortTask()
    {
        m_status = TaskStatus.TASK_ABORTED;
        m_completed = new Timestamp(System.currentTimeMillis());
    }

    Object saveState()
    {
        return new Object[] { m_actor, m_status, m_completed, m_executionUser, Boolean.valueOf(m_outcome), m_comment };
    }

    void restoreState(Object p_state)
    {
        Object[] l_state = (Object[])p_state;
        m_actor = (ActorValue)l_state[0];
        m_status = (TaskStatus)l_state[1];
        m_completed = (Timestamp)l_state[2];
        m_executionUser = (String)l_state[3];
        m_outcome = ((Boolean)l_state[4]).booleanValue();
        m_comment = (String)l_state[5];
    }

    /**
     * True if the user has an open parameter collection task for the template.
     */
    static boolean hasCollectionTask(String p_userId, String p_templateId, Context p_context)
    {
        List<ExtensibleTaskInstance> l_all;
        synchronized (ExtensibleFlowInstance.LOCK)
        {
            l_all = new ArrayList<ExtensibleTaskInstance>(s_tasks.values());
        }
        for (ExtensibleTaskInstance l_task : l_all)
        {
            CustomStepBase l_step = l_task.m_errorTask ? null : l_task.m_flow.getExtensibleStep(l_task.m_stepId);
            if (l_task.isOpen() && l_step instanceof ParameterCollectionStep && p_templateId != null
                && p_templateId.equals(((ParameterCollectionStep)l_step).getTemplateID()) && l_task.isActor(p_userId, p_context))
            {
                return true;
            }
        }
        return false;
    }

    static void register(ExtensibleTaskInstance p_task)
    {
        synchronized (ExtensibleFlowInstance.LOCK)
        {
            s_tasks.put(p_task.m_id, p_task);
        }
    }

    static void unregister(ExtensibleTaskInstance p_task)
    {
        synchronized (ExtensibleFlowInstance.LOCK)
        {
            s_tasks.remove(p_task.m_id);
        }
    }

    private void checkCanAct(String p_user, Context p_context) throws WorkflowException
    {
        if (m_status == TaskStatus.TASK_COMPLETED)
        {
            throw new TaskAlreadyCompletedException("Task " + m_id + " is already completed");
        }
        if (m_status == TaskStatus.TASK_ABORTED || !m_flow.isRunning() || (!m_errorTask && !m_flow.isOfCurrentStep(this)))
        {
            throw new InstanceOutOfSyncException("Task " + m_id + " is no longer needed");
        }
        if (p_user == null || !(isActor(p_user, p_context) || WorkflowStandardSecurityManager.getInstance().isAdministrator(p_user)))
        {
            throw new WorkflowException("XM_MESSAGE_WF_NOT_ENOUGH_PERMISSIONS_FOR_PAGE");
        }
    }
}
