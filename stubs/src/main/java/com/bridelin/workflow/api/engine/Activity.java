// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api.engine;

import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An activity of the process engine: a task for a participant (a principal in a role) with its
 * operands, part of a root process (itself an activity holding the process's operands). The
 * records manager's tasks are activities in the role "TASK_ROLE" (see ProcessManager).
 */
public class Activity
{
    private final String m_id;
    private final String m_role;
    private final ActorValue m_participant;
    private final Activity m_root;
    private final Timestamp m_created = new Timestamp(System.currentTimeMillis());
    private final Map<String, Operand> m_operands = new LinkedHashMap<String, Operand>();
    private volatile boolean m_completed;

    /**
     * @param p_participant who takes part (null for a root process)
     * @param p_root the root process, or null when the activity is a root process itself
     */
    public Activity(String p_id, String p_role, ActorValue p_participant, Activity p_root)
    {
        m_id = p_id;
        m_role = p_role;
        m_participant = p_participant;
        m_root = p_root;
    }

    public String getId() throws WorkflowException
    {
        return m_id;
    }

    /**
     * The operand with the name, or null.
     */
    public Operand getOperand(String p_name)
    {
        synchronized (m_operands)
        {
            return m_operands.get(p_name);
        }
    }

    public void setOperand(String p_name, String p_value)
    {
        synchronized (m_operands)
        {
            m_operands.put(p_name, new Operand(p_name, p_value));
        }
    }

    /**
     * The root process the activity belongs to (the activity itself for a root process).
     */
    public Activity getRootProcessForDisplay()
    {
        return m_root == null ? this : m_root;
    }

    /**
     * The participant's role.
     */
    public String getRole()
    {
        return m_role;
    }

    /**
     * Who takes part: a user, a group (any member) or an ability (anyone who has it).
     */
    public ActorValue getParticipant()
    {
        return m_participant;
    }

    public Timestamp getCreated()
    {
        return m_created;
    }

    public boolean isCompleted()
    {
        return m_completed;
    }

    public void setCompleted(boolean p_completed)
    {
        m_completed = p_completed;
    }
}
