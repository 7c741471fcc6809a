// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import java.sql.Timestamp;

/** Holds the entry for a span of years, months and days. */
public class TimerRetentionStep extends RetentionStep
{
    TimerRetentionStep(int p_years, int p_months, int p_days)
    {
        m_years = p_years;
        m_months = p_months;
        m_days = p_days;
    }

    public int getYears()
    {
        return m_years;
    }

    public int getMonths()
    {
        return m_months;
    }

    public int getDays()
    {
        return m_days;
    }

    Timestamp endsAt(Timestamp p_start, ScheduleFacts p_facts, String p_key)
    {
        return ScheduleFacts.add(p_start, m_years, m_months, m_days);
    }

    private final int m_years;
    private final int m_months;
    private final int m_days;
}
