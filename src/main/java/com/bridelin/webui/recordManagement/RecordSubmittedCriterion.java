/*
 * Represents a cutoff criterion with no parameters, met when a record is submitted, and shown as a
 * single localized message.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.RequestData;

//This class contains information needed to work with a parsed 'record submitted' disposition cutoff criterion.
public class RecordSubmittedCriterion implements DispositionCutoffCriterion {

    public String getPrintableDisplay(RequestData p_rd) {
        return p_rd.getMessageBundle().getString("DISPOSITION_CRITERION_ON_RECORD_SUBMISSION");
    }
    
    public String getHiddenInput(int p_pos) {
        StringBuffer l_ret = new StringBuffer();
        
        // Only the type field is written, with code 1, because this criterion carries no other
        // values; position 0 yields criterion0type.
        l_ret.append("<input type='hidden' name='criterion" + p_pos + "type" + "' value=\"" + 1 + "\">\n");
        
        return l_ret.toString();
    }  

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/RecordSubmittedCriterion.java#1 $");
    }
}
