// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.security.api.roles.Ability;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A disposition rule's cutoff: its criteria and whether any one of them (mode 0) or all of them
 * (mode 1) must be met. With no criteria, a record is cut off when filed and a record folder when
 * it is closed to future additions.
 */
public class Cutoff
{
    static final int ANY_CRITERIA = 0;
    static final int ALL_CRITERIA = 1;

    Cutoff(DispositionRule p_rule)
    {
        m_rule = p_rule;
    }

    public CutoffCriteria[] getCutoffCriteria(Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            m_rule.checkNotDeleted();
            return (CutoffCriteria[])m_criteria.toArray(new CutoffCriteria[m_criteria.size()]);
        }
    }

    public int getCutoffCriteriaMode(Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            m_rule.checkNotDeleted();
            return m_mode;
        }
    }

    public void setCutoffCriteriaMode(int p_mode, Context p_context) throws BridelinException
    {
        if (p_mode != ANY_CRITERIA && p_mode != ALL_CRITERIA)
            throw new InvalidDispositionActionException("Unknown cutoff criteria mode " + p_mode);
        synchronized (DispositionManager.LOCK)
        {
            m_rule.checkNotDeleted();
            final int l_old = m_mode;
            m_mode = p_mode;
            ContextImpl.addUndo(p_context, new Runnable() { public void run() { synchronized (DispositionManager.LOCK) { m_mode = l_old; } } });
        }
    }

    public void removeCutoffCriteria(CutoffCriteria p_criteria, Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            m_rule.checkNotDeleted();
            final int l_index = m_criteria.indexOf(p_criteria);
            if (l_index < 0)
                throw new InvalidDispositionActionException("The criterion is not part of the cutoff of " + m_rule.name());
            final CutoffCriteria l_removed = (CutoffCriteria)m_criteria.remove(l_index);
            ContextImpl.addUndo(p_context, new Runnable() { public void run() { synchronized (DispositionManager.LOCK) { m_criteria.add(Math.min(l_index, m_criteria.size()), l_removed); } } });
        }
    }

    /** Cutoff on a day; p_month is zero-based (java.util.Calendar.MONTH). */
    public DateCutoffCriteria addDateCutoffCriteria(int p_month, int p_day, int p_year, Context p_context) throws BridelinException
    {
        checkDay(p_year, p_month, p_day);
        return (DateCutoffCriteria)add(new DateCutoffCriteria(p_month, p_day, p_year), p_context);
    }

    /** Cutoff at a recurring day: p_timeInterval 0 annually, 1 quarterly, 2 monthly; p_month zero-based. */
    public MonthDayTimeIntervalCutoffCriteria addMonthDayTimeIntervalCutoffCriteria(int p_timeInterval, int p_month, int p_day, Context p_context) throws BridelinException
    {
        if (p_timeInterval < MonthDayTimeIntervalCutoffCriteria.ANNUALLY || p_timeInterval > MonthDayTimeIntervalCutoffCriteria.MONTHLY)
            throw new InvalidDispositionActionException("Unknown cutoff interval " + p_timeInterval);
        checkDay(2004, p_month, p_day); // a leap year, so 29 February recurs
        return (MonthDayTimeIntervalCutoffCriteria)add(new MonthDayTimeIntervalCutoffCriteria(p_timeInterval, p_month, p_day), p_context);
    }

    public YearsMonthsDaysTimeSpanCutoffCriteria addYearsMonthsDaysTimeSpanCutoffCriteria(int p_years, int p_months, int p_days, Context p_context) throws BridelinException
    {
        if (p_years < 0 || p_months < 0 || p_days < 0)
            throw new InvalidDispositionActionException("A cutoff time span cannot be negative");
        return (YearsMonthsDaysTimeSpanCutoffCriteria)add(new YearsMonthsDaysTimeSpanCutoffCriteria(p_years, p_months, p_days), p_context);
    }

    /** Cutoff at the end of the fiscal period of filing: 0 year, 1 quarter, 2 month. */
    public EndOfFiscalPeriodCutoffCriteria addEndOfFiscalPeriodCutoffCriteria(int p_fiscalPeriod, Context p_context) throws BridelinException
    {
        if (p_fiscalPeriod < 0 || p_fiscalPeriod > 2)
            throw new InvalidDispositionActionException("Unknown fiscal period " + p_fiscalPeriod);
        return (EndOfFiscalPeriodCutoffCriteria)add(new EndOfFiscalPeriodCutoffCriteria(p_fiscalPeriod), p_context);
    }

    public SupersededCutoffCriteria addSupersededCutoffCriteria(Context p_context) throws BridelinException
    {
        return (SupersededCutoffCriteria)add(new SupersededCutoffCriteria(), p_context);
    }

    public TaskCutoffCriteria addTaskCutoffCriteria(String p_taskName, Ability p_ability, Context p_context) throws BridelinException
    {
        if (p_taskName == null || p_taskName.trim().length() == 0)
            throw new InvalidDispositionActionException("A task cutoff criterion needs a task name");
        if (p_ability == null)
            throw new InvalidDispositionActionException("A task cutoff criterion needs an ability");
        return (TaskCutoffCriteria)add(new TaskCutoffCriteria(p_taskName.trim(), p_ability), p_context);
    }

    /** The criteria in order and the mode, for the schedules (under the lock). */
    List<CutoffCriteria> criteria()
    {
        return m_criteria;
    }

    int mode()
    {
        return m_mode;
    }

    private CutoffCriteria add(final CutoffCriteria p_criteria, Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            m_rule.checkNotDeleted();
            m_criteria.add(p_criteria);
            ContextImpl.addUndo(p_context, new Runnable() { public void run() { synchronized (DispositionManager.LOCK) { m_criteria.remove(p_criteria); } } });
            return p_criteria;
        }
    }

    private static void checkDay(int p_year, int p_month, int p_day) throws InvalidDispositionActionException
    {
        try
        {
            GregorianCalendar l_cal = new GregorianCalendar();
            l_cal.setLenient(false);
            l_cal.clear();
            l_cal.set(p_year, p_month, p_day);
            l_cal.getTimeInMillis();
        }
        catch (IllegalArgumentException l_e)
        {
            throw new InvalidDispositionActionException("Invalid cutoff day " + (p_month + 1) + "/" + p_day + "/" + p_year);
        }
    }

    private final DispositionRule m_rule;
    private final List<CutoffCriteria> m_criteria = new ArrayList<CutoffCriteria>();
    private int m_mode = ANY_CRITERIA;
}
