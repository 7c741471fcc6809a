package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.RequestData;

/**
 * This implementation of the DispositionCutoffCriterion class represents
 * the criterion of the record being superseded.
 */

public class SupersededCutoffCriterion implements DispositionCutoffCriterion {

    /**
     * Gets the text desription for the iCutoffCriterian.
     *
     * @param p_rd The RequestData for the given request.
     *
     */
    public  String getPrintableDisplay(RequestData p_rd) {
        // Carries no state; the display is the same fixed message for every instance.
        return p_rd.getMessageBundle().getString("WHEN_RECORD_SUPERSEDED");
    }

    /**
     * Gets the HiddenInput for the fields that identify this object.
     *
     * @param p_pos The position of the child form in the parent form list
     */
    public String getHiddenInput(int p_pos) {
        StringBuffer l_ret = new StringBuffer();
        // Type code 6 marks the superseded criterion; no other fields are needed to rebuild it.
        l_ret.append("<input type='hidden' name='criterion" + p_pos + "type" + "' value=\"" + 6 + "\">\n");
        return l_ret.toString();
    }

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/SupersededCutoffCriterion.java#1 $");
    }

}
