/*
 * Holds a cutoff span of years, months and days, set once by the constructor and only read
 * afterwards. It renders the span as localized text through the request's message bundle, and as
 * hidden form fields keyed by the criterion's position in the form.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.webui.RequestData;

public class TimespanCutoffCriterion implements DispositionCutoffCriterion
{
    /* constructor */

    public TimespanCutoffCriterion(int p_months, int p_days, int p_years)
    {
        m_months = p_months;
        m_days = p_days;
        m_years = p_years;
    }

    /* public interface methods */

    // Create a "pretty" report for screen display
    public String getPrintableDisplay(RequestData p_rd)
    {
        MessageBundle l_msgBun = p_rd.getMessageBundle();

        StringBuffer l_span = new StringBuffer();
        // Each unit is added only when it is 1 (singular key) or above 1 (plural key with the
        // count); zero or negative values add nothing, and every piece starts with a space. Years
        // 2, months 0 and days 1 give the YEARS_DURATION text for 2, then the DAY_DURATION text.
        if (m_years == 1)
        {
            l_span.append(" " + l_msgBun.getString("YEAR_DURATION"));
        }
        else if (m_years > 1)
        {
            l_span.append(" " + l_msgBun.getFormattedString("YEARS_DURATION", Integer.valueOf(m_years)));
        }

        if (m_months == 1)
        {
            l_span.append(" " + l_msgBun.getString("MONTH_DURATION"));
        }
        else if (m_months > 1)
        {
            l_span.append(" " + l_msgBun.getFormattedString("MONTHS_DURATION", Integer.valueOf(m_months)));
        }

        if (m_days == 1)
        {
            l_span.append(" " + l_msgBun.getString("DAY_DURATION"));
        }
        else if (m_days > 1)
        {
            l_span.append(" " + l_msgBun.getFormattedString("DAYS_DURATION", Integer.valueOf(m_days)));
        }

        // When all three values are zero or less, an empty span is formatted into the message.
        return l_msgBun.getFormattedString("DISPOSITION_CRITERION_ON_TIMESPAN_X", new String[] { l_span.toString() });
    }

    // Create the hidden input fields used to pass the Object to a JSP page
    public String getHiddenInput(int p_pos)
    {
        StringBuffer l_ret = new StringBuffer();

        // Field names are "criterion" plus the position plus a suffix, so position 3 gives
        // criterion3type and criterion3spanCutoffMonths; the type field always carries 7.
        l_ret.append("<input type='hidden' name='" + "criterion" + p_pos + "type" + "' value=\"" + 7 + "\">\n");
        l_ret.append("<input type='hidden' name='" + "criterion" + p_pos + MONTHS + "' value=\"" + m_months + "\">\n");
        l_ret.append("<input type='hidden' name='" + "criterion" + p_pos + DAYS + "' value=\"" + m_days + "\">\n");
        l_ret.append("<input type='hidden' name='" + "criterion" + p_pos + YEARS + "' value=\"" + m_years + "\">\n");

        return l_ret.toString();
    }

    /* getters */

    public int getMonths()
    {
        return m_months;
    }

    public int getDays()
    {
        return m_days;
    }

    public int getYears()
    {
        return m_years;
    }

    private int m_months = 0;
    private int m_days = 0;
    private int m_years = 0;

    /**
     * These suffixes follow "criterion" and the position in the hidden field names built above.
     */
    public static final String MONTHS = "spanCutoffMonths";
    public static final String DAYS = "spanCutoffDays";
    public static final String YEARS = "spanCutoffYears";

    // add version info
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/TimespanCutoffCriterion.java#1 $");
    }

} // end class

/* end class TimespanCutoffCriterion */
