// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.AccededState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.CutoffState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.DestroyedState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FrozenState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FutureAccedeState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FutureDestroyState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FutureTransferState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.NotFrozenState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingAccedeState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingDestroyState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingTransferState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PreCutoffState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.State;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.TransferredState;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The disposition schedule of a record folder, or of a record filed directly in a category (a
 * record inside a record folder goes with its folder). It keeps the dates and events of the
 * entry (filing, completed tasks, freezes, reversed cutoffs, transfers, accession, destruction);
 * its states are computed from them, the governing rule and the clock.
 */
public class DispositionSchedule
{
    static final int KIND_TRANSFER = 1;
    static final int KIND_ACCEDE = 2;
    static final int KIND_DESTROY = 3;

    /** A completed task: its name, the completion date given and when it was marked. */
    static final class TaskEvent
    {
        TaskEvent(String p_name, Timestamp p_date, Timestamp p_markedAt)
        {
            m_name = p_name;
            m_date = p_date;
            m_markedAt = p_markedAt;
        }

        final String m_name;
        final Timestamp m_date;
        final Timestamp m_markedAt;
    }

    /** A freeze (or unfreeze) with its date and comment. */
    static final class FreezeEvent
    {
        FreezeEvent(boolean p_freeze, Timestamp p_at, String p_comment)
        {
            m_freeze = p_freeze;
            m_at = p_at;
            m_comment = p_comment;
        }

        final boolean m_freeze;
        final Timestamp m_at;
        final String m_comment;
    }

    /** The result of a phase carried out: which phase, what, when, where; a transfer may be undone (transferred back in). */
    static final class DispositionEvent
    {
        DispositionEvent(int p_phase, int p_kind, Timestamp p_at, String p_location, Timestamp p_untransferredAt)
        {
            m_phase = p_phase;
            m_kind = p_kind;
            m_at = p_at;
            m_location = p_location;
            m_untransferredAt = p_untransferredAt;
        }

        final int m_phase;
        final int m_kind;
        final Timestamp m_at;
        final String m_location;
        final Timestamp m_untransferredAt;
    }

    /** What a computation found: the states, their codes, the pending result if any, the cutoff and the due tasks. */
    static final class Timeline
    {
        final List<State> m_states = new ArrayList<State>();
        final List<Long> m_codes = new ArrayList<Long>();
        Timestamp m_cutoffAt = null;
        int m_pendingPhase = -1;
        int m_pendingKind = 0;
        String m_pendingLocation = null;
        List<ScheduleFacts.DueTask> m_due = new ArrayList<ScheduleFacts.DueTask>();

        void add(State p_state, long p_code)
        {
            m_states.add(p_state);
            m_codes.add(Long.valueOf(p_code));
        }
    }

    DispositionSchedule(String p_entryID, VirtualServer p_vServer, boolean p_folder, Timestamp p_start)
    {
        m_entryID = p_entryID;
        m_vServer = p_vServer;
        m_folder = p_folder;
        m_start = p_start;
    }

    /** The rule that governs the entry now (assigned to it or to its nearest category), or null. */
    public DispositionRule getDispositionRule(Context p_context) throws BridelinException
    {
        return DispositionManager.governingRule(this, p_context);
    }

    /**
     * Records that the named task was completed at p_date (now if null) for this entry, and closes
     * the workflow tasks offered for it.
     */
    public void markTaskComplete(String p_taskName, Timestamp p_date, Context p_context) throws BridelinException
    {
        if (p_taskName == null || p_taskName.trim().length() == 0)
            throw new InvalidDispositionActionException("No task name to mark complete");
        Timestamp l_now = new Timestamp(System.currentTimeMillis());
        Timestamp l_date = p_date == null ? l_now : new Timestamp(p_date.getTime());
        synchronized (DispositionManager.LOCK)
        {
            registerUndo(p_context);
            m_taskEvents.add(new TaskEvent(p_taskName, l_date, l_now));
        }
        DispositionManager.completeTasks(this, p_taskName, p_context);
        DispositionManager.refresh(this, p_context);
    }

    // ---- internal (under DispositionManager.LOCK) ----

    String entryID()
    {
        return m_entryID;
    }

    VirtualServer virtualServer()
    {
        return m_vServer;
    }

    boolean isFolder()
    {
        return m_folder;
    }

    /** The time the cutoff is counted from: filing, or the last reversed cutoff. */
    Timestamp base()
    {
        return isReversed() ? m_reversedAt : m_start;
    }

    boolean isReversed()
    {
        return m_reversedAt != null && m_reversedAt.after(m_start);
    }

    Timestamp supersededAt()
    {
        return m_supersededAt;
    }

    List<TaskEvent> taskEvents()
    {
        return m_taskEvents;
    }

    boolean isFrozen()
    {
        return !m_freezes.isEmpty() && m_freezes.get(m_freezes.size() - 1).m_freeze;
    }

    /** Observed from the entry's properties at each refresh (the date first seen; cleared when gone). */
    void observe(boolean p_superseded, boolean p_closed, long p_now)
    {
        if (!p_superseded)
            m_supersededAt = null;
        else if (m_supersededAt == null)
            m_supersededAt = new Timestamp(p_now);
        if (!p_closed)
            m_closedAt = null;
        else if (m_closedAt == null)
            m_closedAt = new Timestamp(p_now);
    }

    void freeze(boolean p_freeze, String p_comment, Context p_context) throws BridelinException
    {
        if (p_freeze && isFrozen())
            throw new AlreadyFrozenException("The disposition schedule is already frozen");
        if (!p_freeze && !isFrozen())
            throw new NotFrozenException("The disposition schedule is not frozen");
        registerUndo(p_context);
        m_freezes.add(new FreezeEvent(p_freeze, new Timestamp(System.currentTimeMillis()), p_comment == null ? "" : p_comment));
    }

    void reverseCutoff(Context p_context)
    {
        registerUndo(p_context);
        m_reversedAt = new Timestamp(Math.max(System.currentTimeMillis(), m_start.getTime() + 1));
    }

    void addDisposition(int p_phase, int p_kind, String p_location, Context p_context)
    {
        registerUndo(p_context);
        m_dispositions.add(new DispositionEvent(p_phase, p_kind, new Timestamp(System.currentTimeMillis()), p_location, null));
    }

    /** Sets the transfer-back-in date of the last transfer; false if the last result carried out is not an open transfer. */
    boolean untransfer(Timestamp p_at, Context p_context)
    {
        if (m_dispositions.isEmpty())
            return false;
        DispositionEvent l_last = m_dispositions.get(m_dispositions.size() - 1);
        if (l_last.m_kind != KIND_TRANSFER || l_last.m_untransferredAt != null)
            return false;
        registerUndo(p_context);
        Timestamp l_at = p_at == null || p_at.before(l_last.m_at) ? new Timestamp(Math.max(System.currentTimeMillis(), l_last.m_at.getTime())) : new Timestamp(p_at.getTime());
        m_dispositions.set(m_dispositions.size() - 1, new DispositionEvent(l_last.m_phase, l_last.m_kind, l_last.m_at, l_last.m_location, l_at));
        return true;
    }

    /** True if a result was carried out after p_time. */
    boolean disposedAfter(Timestamp p_time)
    {
        for (int i = 0; i < m_dispositions.size(); i++)
        {
            if (!m_dispositions.get(i).m_at.before(p_time))
                return true;
        }
        return false;
    }

    Set<String> offeredTasks()
    {
        return m_offeredTasks;
    }

    String writtenCodes()
    {
        return m_writtenCodes;
    }

    void setWrittenCodes(String p_codes)
    {
        m_writtenCodes = p_codes;
    }

    /** Computes the states from the rule (may be null), the events and the clock. */
    Timeline compute(DispositionRule p_rule, long p_now)
    {
        Timeline l_tl = new Timeline();
        boolean l_frozen = isFrozen();
        if (p_rule != null && !p_rule.m_deleted)
        {
            ScheduleFacts l_facts = new ScheduleFacts(this, p_now);
            Timestamp[] l_cut = cutoff(p_rule.cutoff(), l_facts);
            if (l_cut[0] == null)
            {
                l_tl.add(new PreCutoffState(l_cut[1]), 1);
                l_tl.m_due.addAll(l_facts.dueTasks());
            }
            else
            {
                l_facts.dueTasks().clear();
                l_tl.m_cutoffAt = l_cut[0];
                l_tl.add(new CutoffState(l_cut[0]), 2);
                phases(p_rule, l_cut[0], l_facts, l_frozen, l_tl);
                l_tl.m_due.addAll(l_facts.dueTasks());
            }
        }
        if (l_frozen)
            l_tl.add(new FrozenState(freezeDates(true), freezeComments(true)), 12);
        else if (freezeDates(false).length > 0)
            l_tl.add(new NotFrozenState(freezeDates(false), freezeComments(false)), 13);
        return l_tl;
    }

    /** [cutoff time or null, expected cutoff time or null]. */
    private Timestamp[] cutoff(Cutoff p_cutoff, ScheduleFacts p_facts)
    {
        List<CutoffCriteria> l_criteria = p_cutoff.criteria();
        long l_now = p_facts.now();
        if (l_criteria.isEmpty())
        {
            // "record submitted": a record when filed, a folder when closed to future additions
            Timestamp l_at = m_folder ? p_facts.notBeforeBase(m_closedAt) : p_facts.base();
            return new Timestamp[] { l_at != null && l_at.getTime() <= l_now ? l_at : null, l_at };
        }
        Timestamp l_firstMet = null;
        Timestamp l_lastMet = null;
        Timestamp l_firstKnown = null;
        Timestamp l_lastKnown = null;
        boolean l_allMet = true;
        boolean l_allKnown = true;
        for (int i = 0; i < l_criteria.size(); i++)
        {
            Timestamp l_at = l_criteria.get(i).metAt(p_facts);
            if (l_at == null)
            {
                l_allMet = false;
                l_allKnown = false;
                continue;
            }
            if (l_firstKnown == null || l_at.before(l_firstKnown))
                l_firstKnown = l_at;
            if (l_lastKnown == null || l_at.after(l_lastKnown))
                l_lastKnown = l_at;
            if (l_at.getTime() <= l_now)
            {
                if (l_firstMet == null || l_at.before(l_firstMet))
                    l_firstMet = l_at;
                if (l_lastMet == null || l_at.after(l_lastMet))
                    l_lastMet = l_at;
            }
            else
                l_allMet = false;
        }
        if (p_cutoff.mode() == Cutoff.ALL_CRITERIA)
            return new Timestamp[] { l_allMet ? l_lastMet : null, l_allKnown ? l_lastKnown : null };
        return new Timestamp[] { l_firstMet, l_firstKnown };
    }

    /** Follows the rule's phases from the cutoff, adding the state of the phase reached. */
    private void phases(DispositionRule p_rule, Timestamp p_cutoffAt, ScheduleFacts p_facts, boolean p_frozen, Timeline p_tl)
    {
        List<RetentionPhase> l_phases = p_rule.phases();
        Timestamp l_phaseStart = p_cutoffAt;
        for (int i = 0; i < l_phases.size(); i++)
        {
            RetentionPhase l_phase = l_phases.get(i);
            RetentionResult l_result = l_phase.result();
            Timestamp l_end = l_phaseStart;
            boolean l_waiting = false;
            List<RetentionStep> l_steps = l_phase.steps();
            for (int j = 0; j < l_steps.size() && l_end != null; j++)
            {
                l_end = l_steps.get(j).endsAt(l_end, p_facts, "p" + i + "." + j + "@" + l_phaseStart.getTime());
                if (l_end == null || l_end.getTime() > p_facts.now())
                    l_waiting = true;
            }
            if (l_waiting)
            {
                addFuture(l_result, l_end, p_tl);
                return;
            }
            if (l_result == null)
            {
                l_phaseStart = l_end;
                continue;
            }
            DispositionEvent l_done = disposition(i, l_phaseStart);
            if (l_done == null)
            {
                if (!p_frozen)
                {
                    p_tl.m_pendingPhase = i;
                    addPending(l_result, l_end, p_tl);
                }
                return;
            }
            if (l_done.m_kind == KIND_DESTROY)
            {
                p_tl.add(new DestroyedState(l_done.m_at), 11);
                return;
            }
            if (l_done.m_kind == KIND_ACCEDE)
            {
                p_tl.add(new AccededState(l_done.m_at, l_done.m_location), 5);
                return;
            }
            if (l_done.m_untransferredAt == null)
            {
                p_tl.add(new TransferredState(l_done.m_at, l_done.m_location), 8);
                return;
            }
            l_phaseStart = l_done.m_untransferredAt;
        }
    }

    private void addFuture(RetentionResult p_result, Timestamp p_expected, Timeline p_tl)
    {
        if (p_result instanceof TransferRetentionResult)
            p_tl.add(new FutureTransferState(p_expected, ((TransferRetentionResult)p_result).getTransferLocation()), 7);
        else if (p_result instanceof AccedeRetentionResult)
            p_tl.add(new FutureAccedeState(p_expected, ((AccedeRetentionResult)p_result).getAccedeLocation()), 4);
        else if (p_result instanceof DestroyRetentionResult)
            p_tl.add(new FutureDestroyState(p_expected), 10);
    }

    private void addPending(RetentionResult p_result, Timestamp p_since, Timeline p_tl)
    {
        if (p_result instanceof TransferRetentionResult)
        {
            p_tl.m_pendingKind = KIND_TRANSFER;
            p_tl.m_pendingLocation = ((TransferRetentionResult)p_result).getTransferLocation();
            p_tl.add(new PendingTransferState(p_since, p_tl.m_pendingLocation), 6);
        }
        else if (p_result instanceof AccedeRetentionResult)
        {
            p_tl.m_pendingKind = KIND_ACCEDE;
            p_tl.m_pendingLocation = ((AccedeRetentionResult)p_result).getAccedeLocation();
            p_tl.add(new PendingAccedeState(p_since, p_tl.m_pendingLocation), 3);
        }
        else
        {
            p_tl.m_pendingKind = KIND_DESTROY;
            p_tl.m_pendingLocation = "";
            p_tl.add(new PendingDestroyState(p_since), 9);
        }
    }

    /** The result carried out for phase p_phase in the run that started at p_since (after the cutoff of the current base). */
    private DispositionEvent disposition(int p_phase, Timestamp p_since)
    {
        Timestamp l_base = base();
        for (int i = 0; i < m_dispositions.size(); i++)
        {
            DispositionEvent l_event = m_dispositions.get(i);
            if (l_event.m_phase == p_phase && !l_event.m_at.before(l_base) && !l_event.m_at.before(p_since))
                return l_event;
        }
        return null;
    }

    private Timestamp[] freezeDates(boolean p_freeze)
    {
        List<Timestamp> l_ret = new ArrayList<Timestamp>();
        for (int i = 0; i < m_freezes.size(); i++)
        {
            if (m_freezes.get(i).m_freeze == p_freeze)
                l_ret.add(m_freezes.get(i).m_at);
        }
        return (Timestamp[])l_ret.toArray(new Timestamp[l_ret.size()]);
    }

    private String[] freezeComments(boolean p_freeze)
    {
        List<String> l_ret = new ArrayList<String>();
        for (int i = 0; i < m_freezes.size(); i++)
        {
            if (m_freezes.get(i).m_freeze == p_freeze)
                l_ret.add(m_freezes.get(i).m_comment);
        }
        return (String[])l_ret.toArray(new String[l_ret.size()]);
    }

    /** Saves the events so a rollback of the context puts them back as they were. */
    private void registerUndo(Context p_context)
    {
        final List<TaskEvent> l_tasks = new ArrayList<TaskEvent>(m_taskEvents);
        final List<FreezeEvent> l_freezes = new ArrayList<FreezeEvent>(m_freezes);
        final List<DispositionEvent> l_dispositions = new ArrayList<DispositionEvent>(m_dispositions);
        final Timestamp l_reversedAt = m_reversedAt;
        ContextImpl.addUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (DispositionManager.LOCK)
                {
                    m_taskEvents.clear();
                    m_taskEvents.addAll(l_tasks);
                    m_freezes.clear();
                    m_freezes.addAll(l_freezes);
                    m_dispositions.clear();
                    m_dispositions.addAll(l_dispositions);
                    m_reversedAt = l_reversedAt;
                    m_writtenCodes = null;
                }
            }
        });
    }

    private final String m_entryID;
    private final VirtualServer m_vServer;
    private final boolean m_folder;
    private final Timestamp m_start;
    private Timestamp m_reversedAt = null;
    private Timestamp m_supersededAt = null;
    private Timestamp m_closedAt = null;
    private final List<TaskEvent> m_taskEvents = new ArrayList<TaskEvent>();
    private final List<FreezeEvent> m_freezes = new ArrayList<FreezeEvent>();
    private final List<DispositionEvent> m_dispositions = new ArrayList<DispositionEvent>();
    private final Set<String> m_offeredTasks = new HashSet<String>();
    private String m_writtenCodes = null;
}
