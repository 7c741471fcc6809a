// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import java.util.ArrayList;
import java.util.List;

/**
 * A named disposition rule of a virtual server: its cutoff and the retention phases that follow
 * the cutoff, in order. Assigned to record categories (and folders) by DispositionManager.
 */
public class DispositionRule extends DispositionDesignBase
{
    DispositionRule(String p_name, String p_description, VirtualServer p_vServer)
    {
        super(p_name, p_description, p_vServer);
        m_cutoff = new Cutoff(this);
    }

    public Cutoff getCutoff(Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            checkNotDeleted();
            return m_cutoff;
        }
    }

    public RetentionPhase[] getRetentionPhases(Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            checkNotDeleted();
            return (RetentionPhase[])m_phases.toArray(new RetentionPhase[m_phases.size()]);
        }
    }

    /** Appends a phase (of the same virtual server) after the rule's other phases. */
    public void addRetentionPhase(final RetentionPhase p_phase, Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            checkNotDeleted();
            if (p_phase == null)
                throw new InvalidDispositionActionException("No retention phase to add to " + name());
            p_phase.checkNotDeleted();
            if (!DispositionManager.sameServer(p_phase.virtualServer(), virtualServer()))
                throw new InvalidDispositionActionException("Phase " + p_phase.name() + " belongs to another virtual server");
            m_phases.add(p_phase);
            final int l_index = m_phases.size() - 1;
            ContextImpl.addUndo(p_context, new Runnable() { public void run() { synchronized (DispositionManager.LOCK) { if (l_index < m_phases.size() && m_phases.get(l_index) == p_phase) m_phases.remove(l_index); else m_phases.remove(p_phase); } } });
        }
    }

    /** Takes out the first occurrence of the phase. */
    public void removePhase(RetentionPhase p_phase, Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            checkNotDeleted();
            final int l_index = m_phases.indexOf(p_phase);
            if (l_index < 0)
                throw new InvalidDispositionActionException("The phase is not part of rule " + name());
            final RetentionPhase l_removed = (RetentionPhase)m_phases.remove(l_index);
            ContextImpl.addUndo(p_context, new Runnable() { public void run() { synchronized (DispositionManager.LOCK) { m_phases.add(Math.min(l_index, m_phases.size()), l_removed); } } });
        }
    }

    public VirtualServer getVirtualServer(Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            checkNotDeleted();
            return virtualServer();
        }
    }

    /** Renames the rule; the categories and folders it is assigned to get the new name in their disposition rule property. */
    public void setName(String p_name, Context p_context) throws BridelinException
    {
        super.setName(p_name, p_context);
        DispositionManager.writeRuleProperties(this, p_context);
    }

    /** The phases in order, for the schedules (under the lock). */
    List<RetentionPhase> phases()
    {
        return m_phases;
    }

    Cutoff cutoff()
    {
        return m_cutoff;
    }

    private final Cutoff m_cutoff;
    private final List<RetentionPhase> m_phases = new ArrayList<RetentionPhase>();
}
