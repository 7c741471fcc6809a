// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import java.sql.Timestamp;

/** Cutoff a span of years, months and days after the entry was filed (or its cutoff reversed). */
public class YearsMonthsDaysTimeSpanCutoffCriteria extends CutoffCriteria
{
    YearsMonthsDaysTimeSpanCutoffCriteria(int p_years, int p_months, int p_days)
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

    Timestamp metAt(ScheduleFacts p_facts)
    {
        return ScheduleFacts.add(p_facts.base(), m_years, m_months, m_days);
    }


    private final int m_years;
    private final int m_months;
    private final int m_days;
}
