package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;

/**
 * This implementation of the DispositionCutoffCriterion class represents
 * any of the triggers for disposition steps.
 */

public class TaskCutoffCriterion implements DispositionCutoffCriterion {

    public static final String ABILITY = "ability";
    public static final String TASK = "task";

    private String m_ability = null;
    private String m_task = null;

    public TaskCutoffCriterion(String p_ability, String p_task) {
        // Quotes are escaped on construction, so getTask and getAbility return the escaped text,
        // not the raw input.
        m_ability = WebuiUtil.escapeQuotes(p_ability);
        m_task = WebuiUtil.escapeQuotes(p_task);
    }

    /**
     * Gets the text desription for the iCutoffCriterian.
     *
     * @param p_rd The RequestData for the given request.
     *
     */
    public String getPrintableDisplay(RequestData p_rd) {
        return p_rd.getMessageBundle().getFormattedString("DISPOSITION_CRITERION_WHEN_X", m_task);
    }

    /**
     * Gets the HiddenInput for the fields that identify this object.
     *
     * @param p_pos The position of the child form in the parent form list
     */
    public String getHiddenInput(int p_pos) {
        StringBuffer l_ret = new StringBuffer();
        // Type code 2 identifies a task criterion when the form is posted back.
        l_ret.append("<input type='hidden' name='criterion" + p_pos + "type" + "' value=\"" + 2 + "\">\n");
        // Values get HTML escaping on top of the quote escaping from construction; a null field is
        // written as the text "null".
        l_ret.append("<input type='hidden' name='criterion" + p_pos + ABILITY + "' value=\"" + (m_ability == null ? null : ServletUtil.makeHtmlSafe(m_ability)) + "\">\n");
        l_ret.append("<input type='hidden' name='criterion" + p_pos + TASK + "' value=\"" + (m_task == null ? null : ServletUtil.makeHtmlSafe(m_task)) + "\">\n");
        return l_ret.toString();
    }

    /**
     * Gets the task string for this criterion.
     */
    public String getTask()
    {
        return m_task;
    }

    /**
     * Gets the ability string for this criterion.
     */
    public String getAbility()
    {
        return m_ability;
    }

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/TaskCutoffCriterion.java#1 $");
    }
}
