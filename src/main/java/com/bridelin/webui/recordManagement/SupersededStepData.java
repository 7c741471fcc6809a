package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;

/**
 * Superseded StepData object.
 */

public class SupersededStepData implements DispositionStepData {

    /**
     * Gets the text desription for the iCutoffCriterian.
     *
     * @param p_rd The RequestData for the given request.
     *
     */
    public  String getPrintableDisplay(RequestData p_rd) {
        // Uses the same message key as SupersededCutoffCriterion, so both show identical text.
        return p_rd.getMessageBundle().getString("WHEN_RECORD_SUPERSEDED");
    }

    /**
     * Gets the HiddenInput for the fields that identify this object.
     * @param p_pos The position of the child form in the parent form list
     */
    public  String getHiddenInput(int p_pos) {
        StringBuffer l_ret = new StringBuffer("");
        // The step type value is the message key itself, not a numeric code like the criterion
        // forms.
        l_ret.append(       "<input type='hidden' name='step" + p_pos + "stepType" + "' value=\"" + ServletUtil.makeHtmlSafe("WHEN_RECORD_SUPERSEDED") + "\">\n");
        return l_ret.toString();
    }

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/SupersededStepData.java#1 $");
    }
}
