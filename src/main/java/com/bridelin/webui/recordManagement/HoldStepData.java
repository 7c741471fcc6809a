/*
 * Holds a fixed waiting period of days, months and years for one disposition step and renders it
 * two ways: as localized text built from message bundle keys, and as hidden HTML form inputs keyed
 * by the step's position so the step can be posted back. The three counts are set once in the
 * constructor and are only read afterwards.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;

public class HoldStepData implements DispositionStepData {

    //Constructors
    
    public HoldStepData(int p_days, int p_months, int p_years) {
        m_holdDays = p_days;
        m_holdMonths = p_months;
        m_holdYears = p_years;
    }

    //Public methods

    public String getPrintableDisplay(RequestData p_rd) {
        MessageBundle l_msgBun = p_rd.getMessageBundle();
        StringBuffer l_ret = new StringBuffer(l_msgBun.getString("WAIT"));

        // A unit is added only when its count is positive, using the singular key for exactly 1
        // and the formatted plural key for anything larger. For example, years=2, months=1, days=0
        // gives the WAIT text, then YEARS_DURATION formatted with 2, then MONTH_DURATION, with no
        // day part.
        if (m_holdYears == 1)
            l_ret.append(" " + l_msgBun.getString("YEAR_DURATION"));
        else if (m_holdYears > 1)
            l_ret.append(" " + l_msgBun.getFormattedString("YEARS_DURATION", Integer.valueOf(m_holdYears)));

        if (m_holdMonths == 1)
            l_ret.append(" " + l_msgBun.getString("MONTH_DURATION"));
        else if (m_holdMonths > 1)
            l_ret.append(" " + l_msgBun.getFormattedString("MONTHS_DURATION", Integer.valueOf(m_holdMonths)));

        if (m_holdDays == 1)
            l_ret.append(" " + l_msgBun.getString("DAY_DURATION"));
        else if (m_holdDays > 1)
            l_ret.append(" " + l_msgBun.getFormattedString("DAYS_DURATION", Integer.valueOf(m_holdDays)));
    
        return l_ret.toString();
    }
    
    public String getHiddenInput(int p_pos) {
        StringBuffer l_ret = new StringBuffer();
        
        // Each field name joins "step", the position and a suffix, so position 3 yields
        // step3stepType, step3days, step3months and step3years. The step type value is always the
        // constant ADD_HOLD_TIME.
        l_ret.append("<input type='hidden' name='step" + p_pos + "stepType" + "' value=\"" + ServletUtil.makeHtmlSafe("ADD_HOLD_TIME") + "\">\n");
        l_ret.append("<input type='hidden' name='step" + p_pos + DAYS + "' value=\"" + m_holdDays + "\">\n");
        l_ret.append("<input type='hidden' name='step" + p_pos + MONTHS + "' value=\"" + m_holdMonths + "\">\n");
        l_ret.append("<input type='hidden' name='step" + p_pos + YEARS + "' value=\"" + m_holdYears + "\">\n");
        
        return l_ret.toString();
    }

    //Getters
    
    public int getYears() { return m_holdYears; }
    public int getMonths() { return m_holdMonths; }
    public int getDays() { return m_holdDays; }

    //Fields
    
    public static final String DAYS = "days";    
    public static final String MONTHS = "months";
    public static final String YEARS = "years";
    
    private int m_holdDays = 0;
    private int m_holdMonths = 0;
    private int m_holdYears = 0;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/HoldStepData.java#1 $");
    }    
}
