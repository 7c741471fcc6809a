package com.bridelin.webui.recordManagement;

import com.bridelin.webui.RequestData;

/**
	holds the data about an individual step in a disposition phase.
*/
public interface DispositionStepData{

	/**
	 * These names are the request parameters and step type values shared with the JSP forms.
	 * Changing one breaks forms that were already rendered.
	 */
	public static final String STEP = "step";
	public static final String STEP_TYPE = "stepType";

	public static final String ADD_A_TASK = "ADD_A_TASK";
	public static final String ADD_HOLD_TIME = "ADD_HOLD_TIME";
	public static final String ON_RECORD_SUPERSEDED = "WHEN_RECORD_SUPERSEDED";

	public String getPrintableDisplay(RequestData p_rd);

	/**
	 * p_pos is the step's index in the list. It keeps the hidden field names unique when there are
	 * several steps.
	 */
	public String getHiddenInput(int p_pos);

}
