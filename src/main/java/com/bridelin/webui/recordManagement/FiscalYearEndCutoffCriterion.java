/*
 * Supplies the fiscal-year-end cutoff criterion to the disposition UI as a localized label from
 * the message bundle and a hidden form input.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.RequestData;

public class FiscalYearEndCutoffCriterion implements DispositionCutoffCriterion{

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/FiscalYearEndCutoffCriterion.java#1 $");
	}

	public String getPrintableDisplay(RequestData p_rd){
		return p_rd.getMessageBundle().getString("DISPOSITION_CRITERION_ON_FISCAL_YEAR_END");
	}

	/**
	 * The field name is built from the position, so position 2 gives criterion2type. The value is
	 * always 5 for this class.
	 */
	public String getHiddenInput(int p_pos){
		StringBuffer l_ret = new StringBuffer();
		l_ret.append("<input type='hidden' name='criterion" + p_pos + "type" + "' value=\"" + 5 + "\">\n");
		return l_ret.toString();
	}
}
