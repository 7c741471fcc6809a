/*
 * Describes a recurring cutoff anchored on a month and day and renders it as localized text. It
 * also writes it as hidden form inputs keyed by the criterion's position, with the public
 * constants supplying the field-name suffixes. The values are fixed at construction.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.RequestData;

//This class contains information needed to work with a parsed interval disposition cutoff criterion.
public class IntervalCutoffCriterion implements DispositionCutoffCriterion {

    //Constructors
    
    public IntervalCutoffCriterion(int p_month, int p_day, int p_interval) {
        m_month = p_month;
        m_day = p_day;
        m_interval = p_interval;
    }

    //Public methods
    
    public String getPrintableDisplay(RequestData p_rd) {
        StringBuffer l_intervalString = new StringBuffer();
        // The month is stored zero-based and shown plus one, so month 0 and day 15 print as 1/15
        // followed by the RECURRING text.
        l_intervalString.append(Integer.toString((m_month + 1)) + "/" + m_day + " " +
            p_rd.getMessageBundle().getString("RECURRING") + " ");
        // Interval code 0 maps to annual, 1 to quarterly and 2 to monthly. Any other code appends
        // no period word, so the text ends after the RECURRING text.
        if (m_interval == 0) {
            l_intervalString.append(p_rd.getMessageBundle().getString("ANNUALLY"));
        } else if (m_interval == 1) {
            l_intervalString.append(p_rd.getMessageBundle().getString("QUARTERLY"));
        } else if (m_interval == 2) {
            l_intervalString.append(p_rd.getMessageBundle().getString("MONTHLY"));
        }
        return p_rd.getMessageBundle().getFormattedString("DISPOSITION_CRITERION_ON_INTERVAL_X", l_intervalString);
    }

    public String getHiddenInput(int p_pos) {
        StringBuffer l_ret = new StringBuffer();
        
        // Type code 4 marks this criterion kind. The month is written as the stored zero-based
        // value, not the displayed one, so month 0 at position 2 gives
        // criterion2intervalCutoffMonth with value 0.
        l_ret.append("<input type='hidden' name='criterion" + p_pos + "type" + "' value=\"" + 4 + "\">\n");
        l_ret.append("<input type='hidden' name='criterion" + p_pos + MONTH + "' value=\"" + m_month + "\">\n");
        l_ret.append("<input type='hidden' name='criterion" + p_pos + DAY + "' value=\"" + m_day + "\">\n");
        l_ret.append("<input type='hidden' name='criterion" + p_pos + INTERVAL + "' value=\"" + m_interval + "\">\n");
        
        return l_ret.toString();
    }
    
    //Getters
    
    public int getMonth() { return m_month; }
    public int getDay() { return m_day; }
    public int getInterval() { return m_interval; }

    //Fields

    public static final String MONTH = "intervalCutoffMonth";
    public static final String DAY = "intervalCutoffDay";
    public static final String INTERVAL = "intervalCutoff";
    
    private int m_month = 0;
    private int m_day = 0;
    private int m_interval = 0;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/IntervalCutoffCriterion.java#1 $");
    }    
}
