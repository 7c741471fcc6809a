package com.bridelin.webui.recordManagement;

import com.bridelin.webui.RequestData;

/** 
 * The <code>DispositionCutoffCriterion</code> interface is used to readily
 *	identify DispositionCutoffCriterion subclasses.  These objects know 
 *	about the formatted input fields that hold the information to recreate
 *	the object.  They are also printable in plain text form.
 *
 */

public interface DispositionCutoffCriterion
	{
	
	/**codes for various situations that may trigger the end of a record's active life**/
	public static final int ON_RECORD_SUBMISSION = 1;
	/**
	 * Each code names one kind of event that ends a record's active life. The codes are distinct
	 * ints from 1 to 7.
	 */
	public static final int ON_TASK = 2;
	public static final int ON_SPECIFIC_DATE = 3;
	public static final int ON_TIME_INTERVAL = 4;
	public static final int ON_FISCAL_YEAR_END = 5;
	public static final int ON_RECORD_SUPERSEDED = 6;
	public static final int ON_TIME_SPAN = 7;
	
	/**
	 * value for servlet parameter indicating the type of DispositionCutoffCriterion
	 * this class is an instantiation of, 
	 **/ 
	public static final String CRITERION = "criterion";
	
	/**
	 * value for servlet parameter indicting data type of this Dispoition Cutoff Criterion
	 */
	public static final String CRITERION_TYPE = "type";
	
	/**
	 * @return plain text representation of this criterion 
	 */
	public String getPrintableDisplay(RequestData p_rd);
	
	/**
	 * @return a string of hidden form elements that will contain the necessary
	 *	information to later reconstruct a the elements of the
	 *	DispositionCutoffCriterion class which implements the interface.
	 * @param p_criterionPrefix is prefixed to the servlet parameter name so that 
	 * if a wizard has multiple navigatio, it will all work. Otherwise, If you have 2 
	 * DispositionCutoffCriterion objects that need to save data in a later step, their
	 * respective getHiddenInput() method will both produce <code>param1</code>.
	 * 
	 * For example if you prefix one wiht <var><RuleId/></var> and the other with
	 * <var><TaskId/></var> and call getHiddenInput() on each, you will get
	 * <var><RuleIdparam1/></var> and <var><TaskIdparam1/></var> respectively.
	 * And you'll be able to resurect the information.
	 */
	public String getHiddenInput(int p_criterionPrefix);
	
	
	}
