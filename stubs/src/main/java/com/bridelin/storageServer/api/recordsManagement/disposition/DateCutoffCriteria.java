// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import java.sql.Timestamp;
import java.util.Calendar;

/** Cutoff on a given day (month zero-based, as java.util.Calendar), at the start of that day. */
public class DateCutoffCriteria extends CutoffCriteria
{
    DateCutoffCriteria(int p_month, int p_day, int p_year)
    {
        m_month = p_month;
        m_day = p_day;
        m_year = p_year;
    }

    public int getMonth()
    {
        return m_month;
    }

    public int getDay()
    {
        return m_day;
    }

    public int getYear()
    {
        return m_year;
    }

    /** The day itself; an entry filed after it is cut off when filed, unless its cutoff was reversed after the day. */
    Timestamp metAt(ScheduleFacts p_facts)
    {
        Calendar l_cal = Calendar.getInstance();
        l_cal.clear();
        l_cal.set(m_year, m_month, m_day, 0, 0, 0);
        return p_facts.notBeforeBase(new Timestamp(l_cal.getTimeInMillis()));
    }


    private final int m_month;
    private final int m_day;
    private final int m_year;
}
