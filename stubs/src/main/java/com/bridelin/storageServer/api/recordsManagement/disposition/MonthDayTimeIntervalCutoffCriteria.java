// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Cutoff at the first occurrence, after filing, of a recurring day: month (zero-based) and day,
 * recurring annually (interval 0), quarterly (1: that month and every third month after it) or
 * monthly (2: that day of every month). A day past a month's end means its last day.
 */
public class MonthDayTimeIntervalCutoffCriteria extends CutoffCriteria
{
    static final int ANNUALLY = 0;
    static final int QUARTERLY = 1;
    static final int MONTHLY = 2;

    MonthDayTimeIntervalCutoffCriteria(int p_timeInterval, int p_month, int p_day)
    {
        m_timeInterval = p_timeInterval;
        m_month = p_month;
        m_day = p_day;
    }

    public int getMonth()
    {
        return m_month;
    }

    public int getDay()
    {
        return m_day;
    }

    public int getTimeInterval()
    {
        return m_timeInterval;
    }

    Timestamp metAt(ScheduleFacts p_facts)
    {
        long l_base = p_facts.base().getTime();
        int l_step = m_timeInterval == MONTHLY ? 1 : (m_timeInterval == QUARTERLY ? 3 : 12);
        Calendar l_base_cal = Calendar.getInstance();
        l_base_cal.setTimeInMillis(l_base);
        // start from the occurrence in the base's year (or the one before) and walk forward
        int l_year = l_base_cal.get(Calendar.YEAR) - 1;
        int l_month = m_timeInterval == ANNUALLY ? m_month : (m_timeInterval == QUARTERLY ? m_month % 3 : 0);
        for (int i = 0; i < 12 * 3 + 1; i++)
        {
            int l_absMonth = l_month + i * l_step;
            Calendar l_cal = Calendar.getInstance();
            l_cal.clear();
            l_cal.set(l_year + l_absMonth / 12, l_absMonth % 12, 1, 0, 0, 0);
            int l_day = Math.max(1, Math.min(m_day, l_cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
            l_cal.set(Calendar.DAY_OF_MONTH, l_day);
            if (l_cal.getTimeInMillis() >= l_base)
                return new Timestamp(l_cal.getTimeInMillis());
        }
        return null;
    }


    private final int m_timeInterval;
    private final int m_month;
    private final int m_day;
}
