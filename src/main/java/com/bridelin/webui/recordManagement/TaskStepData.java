package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;

/**
 * A disposition step that adds a task; it holds a task name and an ability, both set once in the
 * constructor.
 */
public class TaskStepData implements DispositionStepData
{
    /* constructor for programmatic access of TaskStepData objects */
    public TaskStepData(String p_name, String p_ability)
    {
        m_taskName = p_name;
        m_ability = p_ability;
    }

    /* public interface methods */

    // Create a "pretty" report for screen display
    public String getPrintableDisplay(RequestData p_rd)
    {
        return m_taskName;
    }

    // Create the hidden input fields used to pass the Object to a JSP page
    public String getHiddenInput(int p_pos)
    {
        StringBuffer l_ret = new StringBuffer("");

        // Each field name is prefixed with "step" and the position, so several steps can share one
        // form; for p_pos 2 the task name is posted as "step2taskName".
        l_ret.append("<input type='hidden' name='" + "step" + p_pos + "stepType" + "' value=\"" + ServletUtil.makeHtmlSafe("ADD_A_TASK") + "\">\n");
        // The task name and ability are HTML-escaped because they go inside a double-quoted value
        // attribute.
        l_ret.append("<input type='hidden' name='" + "step" + p_pos + TASKNAME + "' value=\"" + ServletUtil.makeHtmlSafe(m_taskName) + "\">\n");
        l_ret.append("<input type='hidden' name='" + "step" + p_pos + ABILITYNAME + "' value=\"" + ServletUtil.makeHtmlSafe(m_ability) + "\">\n");

        return l_ret.toString();
    }

    /* getters */

    public String getTaskName()
    {
        return m_taskName;
    }

    public String getAbility()
    {
        return m_ability;
    }

    private String m_taskName = null;
    private String m_ability = null;

    public static final String TASKNAME = "taskName";
    public static final String ABILITYNAME = "abilityName";

    // add version info
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/TaskStepData.java#1 $");
    }

} // end class

/* end class TaskStepData */
