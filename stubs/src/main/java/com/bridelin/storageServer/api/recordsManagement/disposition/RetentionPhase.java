// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.security.api.roles.Ability;
import java.util.ArrayList;
import java.util.List;

/**
 * A named retention phase, shared by the rules that list it: steps that run in order (timers,
 * tasks, supersession) and the result that follows them (transfer, accession, destruction).
 */
public class RetentionPhase extends DispositionDesignBase
{
    RetentionPhase(String p_name, String p_description, VirtualServer p_vServer)
    {
        super(p_name, p_description, p_vServer);
    }

    public RetentionStep[] getSteps(Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            checkNotDeleted();
            return (RetentionStep[])m_steps.toArray(new RetentionStep[m_steps.size()]);
        }
    }

    public TimerRetentionStep addTimerRetentionStep(int p_years, int p_months, int p_days, Context p_context) throws BridelinException
    {
        if (p_years < 0 || p_months < 0 || p_days < 0)
            throw new InvalidDispositionActionException("A hold time cannot be negative");
        return (TimerRetentionStep)addStep(new TimerRetentionStep(p_years, p_months, p_days), p_context);
    }

    public TaskRetentionStep addTaskRetentionStep(String p_taskName, Ability p_ability, Context p_context) throws BridelinException
    {
        if (p_taskName == null || p_taskName.trim().length() == 0)
            throw new InvalidDispositionActionException("A task step needs a task name");
        if (p_ability == null)
            throw new InvalidDispositionActionException("A task step needs an ability");
        return (TaskRetentionStep)addStep(new TaskRetentionStep(p_taskName.trim(), p_ability), p_context);
    }

    public SupersededRetentionStep addSupersededRetentionStep(Context p_context) throws BridelinException
    {
        return (SupersededRetentionStep)addStep(new SupersededRetentionStep(), p_context);
    }

    public void deleteStep(RetentionStep p_step, Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            checkNotDeleted();
            final int l_index = m_steps.indexOf(p_step);
            if (l_index < 0)
                throw new InvalidDispositionActionException("The step is not part of phase " + name());
            final RetentionStep l_removed = (RetentionStep)m_steps.remove(l_index);
            ContextImpl.addUndo(p_context, new Runnable() { public void run() { synchronized (DispositionManager.LOCK) { m_steps.add(Math.min(l_index, m_steps.size()), l_removed); } } });
        }
    }

    /** The phase's result, or null while none has been chosen. */
    public RetentionResult getRetentionResult(Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            checkNotDeleted();
            return m_result;
        }
    }

    public void makeResultAccede(String p_location, Context p_context) throws BridelinException
    {
        setResult(new AccedeRetentionResult(checkLocation(p_location)), p_context);
    }

    public void makeResultTransfer(String p_location, Context p_context) throws BridelinException
    {
        setResult(new TransferRetentionResult(checkLocation(p_location)), p_context);
    }

    public void makeResultDestroy(Context p_context) throws BridelinException
    {
        setResult(new DestroyRetentionResult(), p_context);
    }

    /** Steps in order and the result, for the schedules (under the lock). */
    List<RetentionStep> steps()
    {
        return m_steps;
    }

    RetentionResult result()
    {
        return m_result;
    }

    private RetentionStep addStep(final RetentionStep p_step, Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            checkNotDeleted();
            m_steps.add(p_step);
            ContextImpl.addUndo(p_context, new Runnable() { public void run() { synchronized (DispositionManager.LOCK) { m_steps.remove(p_step); } } });
            return p_step;
        }
    }

    private void setResult(RetentionResult p_result, Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            checkNotDeleted();
            final RetentionResult l_old = m_result;
            m_result = p_result;
            ContextImpl.addUndo(p_context, new Runnable() { public void run() { synchronized (DispositionManager.LOCK) { m_result = l_old; } } });
        }
    }

    private static String checkLocation(String p_location) throws InvalidDispositionActionException
    {
        if (p_location == null || p_location.trim().length() == 0)
            throw new InvalidDispositionActionException("A transfer or accession needs a location");
        return p_location.trim();
    }

    private final List<RetentionStep> m_steps = new ArrayList<RetentionStep>();
    private RetentionResult m_result = null;
}
