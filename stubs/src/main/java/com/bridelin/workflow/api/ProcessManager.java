// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.workflow.api.engine.Activity;
import com.bridelin.workflow.api.graph.data.ValueFactory;
import com.bridelin.workflow.api.security.WorkflowStandardSecurityManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The process engine's activities. The records manager's tasks are activities in the role
 * "TASK_ROLE" for the holders of an ability, with the operand "TASK" (the task's name), under a
 * root process with the operands "FILE_SYSTEM_ENTRY" (the record's entry ID) and
 * "VIRTUAL_SERVER"; the records manager makes them with createRecordsTask() and ends them with
 * completeRecordsTasks(). Changes made under a context register their undo with it (a null
 * context is the system: no undo).
 */
public class ProcessManager
{
    /**
     * The role of the participants of the records tasks.
     */
    public static final String TASK_ROLE = "TASK_ROLE";

    private static final Map<String, Activity> s_activities = new LinkedHashMap<String, Activity>();
    private static long s_nextId = 1000;

    private ProcessManager()
    {
    }

    /**
     * The open activities in the role whose participant the principal is (the user itself, a
     * group the user is in, or an ability the user has), oldest first.
     */
    public static Activity[] findTasksForDisplay(String p_principalId, String p_role, Context p_context) throws WorkflowException
    {
        List<Activity> l_all;
        synchronized (s_activities)
        {
            l_all = new ArrayList<Activity>(s_activities.values());
        }
        WorkflowStandardSecurityManager l_security = WorkflowStandardSecurityManager.getInstance();
        List<Activity> l_res = new ArrayList<Activity>();
        for (Activity l_activity : l_all)
        {
            if (!l_activity.isCompleted() && l_activity.getParticipant() != null
                && (p_role == null || p_role.equals(l_activity.getRole()))
                && l_security.isActor(p_principalId, l_activity.getParticipant(), p_context))
            {
                l_res.add(l_activity);
            }
        }
        return l_res.toArray(new Activity[l_res.size()]);
    }

    /**
     * The activity with the ID, or null.
     */
    public static Activity getActivity(String p_id, Context p_context) throws WorkflowException
    {
        synchronized (s_activities)
        {
            return p_id == null ? null : s_activities.get(p_id);
        }
    }

    /**
     * Gives the holders of the ability the records task with the name on the entry (hook for the
     * records manager). Returns the task activity's ID.
     */
    public static String createRecordsTask(String p_taskName, String p_entryID, Ability p_ability, VirtualServer p_vServer, Context p_context) throws WorkflowException
    {
        if (p_ability == null)
        {
            throw new WorkflowException("A records task needs an ability");
        }
        final Activity l_process;
        final Activity l_task;
        synchronized (s_activities)
        {
            l_process = new Activity("A" + (s_nextId++), null, null, null);
            l_process.setOperand("FILE_SYSTEM_ENTRY", p_entryID);
            if (p_vServer != null)
            {
                l_process.setOperand("VIRTUAL_SERVER", p_vServer.getName());
            }
            l_task = new Activity("A" + (s_nextId++), TASK_ROLE, ValueFactory.createActorValue(p_ability.getKey(), "ABILITY"), l_process);
            l_task.setOperand("TASK", p_taskName);
            s_activities.put(id(l_process), l_process);
            s_activities.put(id(l_task), l_task);
        }
        ContextImpl.addUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (s_activities)
                {
                    s_activities.remove(id(l_task));
                    s_activities.remove(id(l_process));
                }
            }
        });
        return id(l_task);
    }

    /**
     * Completes the open records tasks with the name on the entry (hook for the records manager;
     * a null name completes all of the entry's).
     */
    public static void completeRecordsTasks(String p_entryID, String p_taskName, Context p_context) throws WorkflowException
    {
        final List<Activity> l_done = new ArrayList<Activity>();
        synchronized (s_activities)
        {
            for (Activity l_activity : s_activities.values())
            {
                if (!l_activity.isCompleted() && TASK_ROLE.equals(l_activity.getRole())
                    && (p_taskName == null || isOperand(l_activity, "TASK", p_taskName))
                    && isOperand(l_activity.getRootProcessForDisplay(), "FILE_SYSTEM_ENTRY", p_entryID))
                {
                    l_activity.setCompleted(true);
                    l_done.add(l_activity);
                }
            }
        }
        ContextImpl.addUndo(p_context, new Runnable()
        {
            public void run()
            {
                for (Activity l_activity : l_done)
                {
                    l_activity.setCompleted(false);
                }
            }
        });
    }

    private static boolean isOperand(Activity p_activity, String p_name, String p_value)
    {
        return p_activity.getOperand(p_name) != null && p_value != null && p_value.equals(p_activity.getOperand(p_name).getValue());
    }

    private static String id(Activity p_activity)
    {
        try
        {
            return p_activity.getId();
        }
        catch (WorkflowException l_e)
        {
            throw new IllegalStateException(l_e);
        }
    }
}
