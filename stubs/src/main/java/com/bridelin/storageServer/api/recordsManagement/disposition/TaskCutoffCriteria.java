// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import com.bridelin.storageServer.security.api.roles.Ability;
import java.sql.Timestamp;

/**
 * Cutoff when a named task is completed; while it is not, the task is offered (through the
 * workflow engine) to the users who have the ability.
 */
public class TaskCutoffCriteria extends CutoffCriteria
{
    TaskCutoffCriteria(String p_taskName, Ability p_ability)
    {
        m_taskName = p_taskName;
        m_ability = p_ability;
    }

    public String getTaskName()
    {
        return m_taskName;
    }

    public Ability getAbility()
    {
        return m_ability;
    }

    Timestamp metAt(ScheduleFacts p_facts)
    {
        return p_facts.taskCompletedAt(m_taskName, p_facts.base(), "c" + p_facts.base().getTime(), m_ability);
    }


    private final String m_taskName;
    private final Ability m_ability;
}
