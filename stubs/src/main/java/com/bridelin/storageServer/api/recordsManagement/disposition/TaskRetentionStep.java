// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import com.bridelin.storageServer.security.api.roles.Ability;
import java.sql.Timestamp;

/** Waits until a named task, offered to the users who have the ability, is completed. */
public class TaskRetentionStep extends RetentionStep
{
    TaskRetentionStep(String p_taskName, Ability p_ability)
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

    Timestamp endsAt(Timestamp p_start, ScheduleFacts p_facts, String p_key)
    {
        return p_facts.taskCompletedAt(m_taskName, p_start, p_key, m_ability);
    }

    private final String m_taskName;
    private final Ability m_ability;
}
