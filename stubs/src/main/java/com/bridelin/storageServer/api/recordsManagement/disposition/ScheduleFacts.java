// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import com.bridelin.storageServer.security.api.roles.Ability;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What one computation of a schedule's states works from: the time it counts from (filing, or the
 * last reversed cutoff), the clock, the supersession and the completed tasks; it also collects
 * the tasks that are due but not completed, so the schedule can offer them.
 */
final class ScheduleFacts
{
    /** A task that is due for the schedule and not completed: its key (one per run), name and ability. */
    static final class DueTask
    {
        DueTask(String p_key, String p_name, Ability p_ability)
        {
            m_key = p_key;
            m_name = p_name;
            m_ability = p_ability;
        }

        final String m_key;
        final String m_name;
        final Ability m_ability;
    }

    ScheduleFacts(DispositionSchedule p_schedule, long p_now)
    {
        m_schedule = p_schedule;
        m_now = p_now;
        m_base = p_schedule.base();
        m_reversed = p_schedule.isReversed();
    }

    Timestamp base()
    {
        return m_base;
    }

    long now()
    {
        return m_now;
    }

    /** A time before the base counts as the base, or as never after a reversed cutoff. */
    Timestamp notBeforeBase(Timestamp p_time)
    {
        if (p_time == null)
            return null;
        if (p_time.before(m_base))
            return m_reversed ? null : m_base;
        return p_time;
    }

    Timestamp supersededAt()
    {
        return m_schedule.supersededAt();
    }

    /**
     * When the named task was completed for a run starting at p_from (the first completion not used
     * by an earlier criterion or step, marked at or after p_from); null if it was not, in which case
     * the task is due from p_from on.
     */
    Timestamp taskCompletedAt(String p_name, Timestamp p_from, String p_key, Ability p_ability)
    {
        List<DispositionSchedule.TaskEvent> l_events = m_schedule.taskEvents();
        for (int i = 0; i < l_events.size(); i++)
        {
            DispositionSchedule.TaskEvent l_event = l_events.get(i);
            if (m_used.contains(Integer.valueOf(i)) || !l_event.m_name.equals(p_name))
                continue;
            if (l_event.m_markedAt.before(p_from) && l_event.m_date.before(p_from))
                continue;
            m_used.add(Integer.valueOf(i));
            return l_event.m_date.before(p_from) ? p_from : l_event.m_date;
        }
        if (p_from.getTime() <= m_now)
            m_due.add(new DueTask(p_key + ":" + p_name, p_name, p_ability));
        return null;
    }

    List<DueTask> dueTasks()
    {
        return m_due;
    }

    /** p_time plus years, months and days, in the server's time zone. */
    static Timestamp add(Timestamp p_time, int p_years, int p_months, int p_days)
    {
        Calendar l_cal = Calendar.getInstance();
        l_cal.setTimeInMillis(p_time.getTime());
        l_cal.add(Calendar.YEAR, p_years);
        l_cal.add(Calendar.MONTH, p_months);
        l_cal.add(Calendar.DATE, p_days);
        return new Timestamp(l_cal.getTimeInMillis());
    }

    private final DispositionSchedule m_schedule;
    private final long m_now;
    private final Timestamp m_base;
    private final boolean m_reversed;
    private final Set<Integer> m_used = new HashSet<Integer>();
    private final List<DueTask> m_due = new ArrayList<DueTask>();
}
