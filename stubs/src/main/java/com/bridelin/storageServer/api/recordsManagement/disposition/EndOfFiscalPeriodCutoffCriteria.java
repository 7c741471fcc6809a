// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Cutoff at the end of the fiscal period in which the entry was filed: the fiscal year is the
 * calendar year, so the cutoff is the first 1 January (period 0, year), first quarter start
 * (period 1) or first month start (period 2) after filing.
 */
public class EndOfFiscalPeriodCutoffCriteria extends CutoffCriteria
{
    EndOfFiscalPeriodCutoffCriteria(int p_fiscalPeriod)
    {
        m_fiscalPeriod = p_fiscalPeriod;
    }

    Timestamp metAt(ScheduleFacts p_facts)
    {
        Calendar l_cal = Calendar.getInstance();
        l_cal.setTimeInMillis(p_facts.base().getTime());
        int l_year = l_cal.get(Calendar.YEAR);
        int l_month = l_cal.get(Calendar.MONTH);
        int l_months = m_fiscalPeriod == 2 ? 1 : (m_fiscalPeriod == 1 ? 3 : 12);
        int l_next = (l_month / l_months + 1) * l_months;
        l_cal.clear();
        l_cal.set(l_year + l_next / 12, l_next % 12, 1, 0, 0, 0);
        return new Timestamp(l_cal.getTimeInMillis());
    }


    private final int m_fiscalPeriod;
}
