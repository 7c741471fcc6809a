package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiUtil;

import java.sql.Timestamp;

/**
 * This class represents a cutoff at a specific date and time.
 */

public class SpecificDateCutoffCriterion implements DispositionCutoffCriterion {

    public static final String DATE_STRING = "dateString";

    /**
     * Kept as the raw user-entered text; it is parsed only in getTimestamp, using the current
     * request's locale.
     */
    private String m_dateString = null;

    /**
     * Constructs the SpecificDateCutoffCriterion object.  The Datestring may be null, it
     * does not have to have any particular value.
     */
    public SpecificDateCutoffCriterion(String p_dateString) {
        m_dateString = p_dateString;
    }

    /**
     * Gets the text desription for the iCutoffCriterian.
     *
     * @param p_rd The RequestData for the given request.
     *
     */
    public String getPrintableDisplay(RequestData p_rd) {
        return p_rd.getMessageBundle().getFormattedString("DISPOSITION_CRITERION_ON_DATE", m_dateString);
    }

    /**
     * Gets the HiddenInput for the fields that identify this object.
     *
     * @param p_pos The position of the child form in the parent form list
     */
    public String getHiddenInput(int p_pos) {
        StringBuffer l_ret = new StringBuffer();
        // Type code 3 tells the form handler this criterion is a specific date.
        l_ret.append("<input type='hidden' name='criterion" + p_pos + "type" + "' value=\"" + 3 + "\">\n");
        // A null date is written as the text "null" in the value attribute, not as an empty value.
        l_ret.append("<input type='hidden' name='criterion" + p_pos + DATE_STRING + "' value=\"" + (m_dateString == null ? null : ServletUtil.makeHtmlSafe(m_dateString)) + "\">\n");
        return l_ret.toString();
    }

    /**
     * Gets the end date that this cutoff corresponds to
     * Will try to parse date string accoring to current users locale
     * May return null, if m_dateString cannot be converted into a valid date
     */
    public Timestamp getTimestamp(RequestData p_rd)
    {
        Timestamp l_timestamp = null;
        try
        {
             // An unparseable or invalid date gives null rather than an exception, so callers must
             // handle a missing timestamp.
             l_timestamp = WebuiUtil.parseCalendarInputString(m_dateString, p_rd);
        }
        catch(NumberFormatException l_toss) {}
        catch(WUIInvalidCalendarDateException l_wicde){}
        return l_timestamp;
    }

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/SpecificDateCutoffCriterion.java#1 $");
    }

}
