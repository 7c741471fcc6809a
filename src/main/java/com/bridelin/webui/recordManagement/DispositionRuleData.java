package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.recordsManagement.disposition.Cutoff;
import com.bridelin.storageServer.api.recordsManagement.disposition.CutoffCriteria;
import com.bridelin.storageServer.api.recordsManagement.disposition.DateCutoffCriteria;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionRule;
import com.bridelin.storageServer.api.recordsManagement.disposition.EndOfFiscalPeriodCutoffCriteria;
import com.bridelin.storageServer.api.recordsManagement.disposition.MonthDayTimeIntervalCutoffCriteria;
import com.bridelin.storageServer.api.recordsManagement.disposition.RetentionPhase;
import com.bridelin.storageServer.api.recordsManagement.disposition.SupersededCutoffCriteria;
import com.bridelin.storageServer.api.recordsManagement.disposition.TaskCutoffCriteria;
import com.bridelin.storageServer.api.recordsManagement.disposition.YearsMonthsDaysTimeSpanCutoffCriteria;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * All the information that gets collected in the disposition rule
 * wizard. takes information from the HTML form and stores it for reuse
 * in later pages of the wizard.
 */
public class DispositionRuleData {
  public static final String RULE_WIZARD_FORM = "ruleWizardForm";
  public static final String RULE_WIZARD_PAGE = "ruleWizardPage";
  public static final String RULE_WIZARD_PAGE_TO_VALIDATE = "ruleWizardPageToValidate";
  public static final int LAST_PAGE = 4;

  public static final String RULE_ID = "ruleID";
  public static final String EDITING = "editing";
  public static final String DELETING = "deleting";
  public static final String NAME = "name";
  public static final String DESCRIPTION = "description";

  /** Choice of disposition criterion in the Criterion radio buttons **/
  public static final String CUTOFF_CHOICE = "cutoffChoice";

  /** Name of disposition criterion ability **/
  public static final String CUTOFF_ABILITY = "cutoffAbility";

  /** Name of disposition criterion ability (like CUTOFF_ABILITY,
      however this one gets filled in if a user selects a new ability
      name to use **/
  public static final String CUTOFF_NEW_ABILITY = "cutoffNewAbility";

  /** Name of disposition criterion task **/
  public static final String CUTOFF_TASK = "cutoffTask";

  /** Specific date for a disposition criterion **/
  public static final String CUTOFF_DATE = "cutoffDate";
  
  /** Day and month for a disposition criterion **/
  public static final String CUTOFF_MONTH = "cutoffMonth";
  public static final String CUTOFF_DAY = "cutoffDay";

  /** Future date for a disposition criterion **/
  public static final String CUTOFF_INTERVAL = "cutoffInterval";

  /** Timespan criterion **/
  public static final String CUTOFF_SPAN_DAYS = "cutoffSpanDays";
  public static final String CUTOFF_SPAN_MONTHS = "cutoffSpanMonths";
  public static final String CUTOFF_SPAN_YEARS = "cutoffSpanYears";

  public static final String CRITERION_TO_DELETE = "critToDelete";
  public static final String CUTOFF_CRITERIA_MODE = "cutoffCritMode";
  /** Number of criteria in the current work-in-progress rule **/
  public static final String NUM_CRITERIA = "numCriteria";

  public static final int ALL_CUTOFF_CRITERIA_REQUIRED = 1;
  public static final int ANY_CUTOFF_CRITERIA_REQUIRED = 0;

  public static final String PHASE = "phase";
  public static final String PHASE_TO_ADD = "phaseToAdd";
  public static final String PHASE_TO_DELETE = "phaseToDelete";
  public static final String NUM_PHASES = "numPhases";

  /**
   * Creates a new <code>DispositionRuleData</code> instance.
   *
   * @param p_rd a <code>RequestData</code> object containing information of interest from the HTML form
   */
  public DispositionRuleData(RequestData p_rd) {
    // Page numbers come straight from hidden fields; a non-numeric value makes Integer.parseInt
    // throw NumberFormatException out of the constructor. A missing page defaults to 1 and a
    // missing page-to-validate defaults to 0, which matches no case in validateWizardPages.
    m_page = Integer.parseInt(ServletUtil.getStringParameter(p_rd.getReq(), RULE_WIZARD_PAGE, "1"));
    m_pageToValidate = Integer.parseInt(ServletUtil.getStringParameter(p_rd.getReq(), RULE_WIZARD_PAGE_TO_VALIDATE, "0"));

    // The rule ID is quote-escaped on entry, so getRuleFromStorage has to unescape it before
    // looking the rule up. Any non-blank ID puts the wizard in editing mode.
    m_ruleID = WebuiUtil.escapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), RULE_ID, ""));
    if(m_ruleID != null && !m_ruleID.trim().equals("")) {
      m_editing = true;
    } else {
      m_editing = false;
    }
    m_name = WebuiUtil.escapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), NAME, ""));
    m_description = WebuiUtil.escapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), DESCRIPTION, ""));
    m_cutoffChoice = ServletUtil.getIntParameter(p_rd.getReq(), CUTOFF_CHOICE, -1);
    m_cutoffAbility = ServletUtil.getStringParameter(p_rd.getReq(), CUTOFF_ABILITY, "");
    m_cutoffNewAbility = ServletUtil.getStringParameter(p_rd.getReq(), CUTOFF_NEW_ABILITY, "");
    m_cutoffTask = ServletUtil.getStringParameter(p_rd.getReq(), CUTOFF_TASK, "");
    m_cutoffDate = ServletUtil.getStringParameter(p_rd.getReq(), CUTOFF_DATE, "");
    m_cutoffMonth = ServletUtil.getIntParameter(p_rd.getReq(), CUTOFF_MONTH, 0);
    m_cutoffDay = ServletUtil.getIntParameter(p_rd.getReq(), CUTOFF_DAY, 0);
    m_cutoffInterval = ServletUtil.getIntParameter(p_rd.getReq(), CUTOFF_INTERVAL, 0);
    m_cutoffSpanDays = ServletUtil.getStringParameter(p_rd.getReq(), CUTOFF_SPAN_DAYS, "");
    m_cutoffSpanMonths = ServletUtil.getStringParameter(p_rd.getReq(), CUTOFF_SPAN_MONTHS, "");
    m_cutoffSpanYears = ServletUtil.getStringParameter(p_rd.getReq(), CUTOFF_SPAN_YEARS, "");
    m_cutoffCriteriaMode = ServletUtil.getIntParameter(p_rd.getReq(), CUTOFF_CRITERIA_MODE, 0);
    m_numPhases = ServletUtil.getIntParameter(p_rd.getReq(), NUM_PHASES, 0);
    // Must come after m_numPhases is read, since the helper loops up to m_numPhases.
    m_phaseNames = hiddenPhaseFieldsToArrayList(p_rd);
    m_phaseToDelete = ServletUtil.getIntParameter(p_rd.getReq(), PHASE_TO_DELETE, -1);
    
    // get all the dispostion criteria...
    int l_critType;
    // The criteria count and each criterion's type are parsed with Integer.parseInt, so a
    // non-numeric value throws. A count of 0 or less skips the loop entirely.
    int l_numCrits = Integer.parseInt(ServletUtil.getStringParameter(p_rd.getReq(), NUM_CRITERIA, "0"));

    for(int i = 0; i < l_numCrits; i++) {
      // Type codes follow the Criterion radio values: 2 task, 3 specific date, 4 interval, 5 end
      // of fiscal year, 6 superseded, 7 timespan. Any other code is still counted if
      // isDateCriteria says so, but otherwise adds nothing.
      l_critType = Integer.parseInt(ServletUtil.getStringParameter(p_rd.getReq(), "criterion" + i + "type", "0"));
      if(isDateCriteria(l_critType)) {
	m_ctDateCriteria++;
      }
      if(l_critType == 2) {   // Task
	String l_ability = ServletUtil.getStringParameter(p_rd.getReq(), "criterion" + i + "ability", "");
	String l_task = ServletUtil.getStringParameter(p_rd.getReq(), "criterion" + i + "task", "");
	m_cutoffCriteria.add(new TaskCutoffCriterion(l_ability, l_task));
      } else if(l_critType == 3) { // Specific date
	String l_date = ServletUtil.getStringParameter(p_rd.getReq(), "criterion" + i + "dateString", "");
	m_cutoffCriteria.add(new SpecificDateCutoffCriterion(l_date));
      } else if(l_critType == 4) { // Cutoff interval
	int l_month = ServletUtil.getIntParameter(p_rd.getReq(), "criterion" + i + "intervalCutoffMonth", 0);
	int l_day = ServletUtil.getIntParameter(p_rd.getReq(), "criterion" + i + "intervalCutoffDay", 0);
	int l_interval = ServletUtil.getIntParameter(p_rd.getReq(), "criterion" + i + "intervalCutoff", 0);
	m_cutoffCriteria.add(new IntervalCutoffCriterion(l_month, l_day, l_interval));
      } else if(l_critType == 5) {  // EOFY
	m_cutoffCriteria.add(new FiscalYearEndCutoffCriterion());
      } else if(l_critType == 6) { // Superseded
	m_cutoffCriteria.add(new SupersededCutoffCriterion());
      } else if(l_critType == 7) { // Timespan
	int l_months = ServletUtil.getIntParameter(p_rd.getReq(), "criterion" + i + "spanCutoffMonths", 0);
	int l_days = ServletUtil.getIntParameter(p_rd.getReq(), "criterion" + i + "spanCutoffDays", 0);
	int l_years = ServletUtil.getIntParameter(p_rd.getReq(), "criterion" + i + "spanCutoffYears", 0);
	// The constructor argument order is months, days, years, not the order the fields are read in.
	m_cutoffCriteria.add(new TimespanCutoffCriterion(l_months, l_days, l_years));
      }
    }

 

    // Reached only when the request said criteria existed but none of their type codes was
    // recognised (type 0 or an unknown code adds nothing). The fallback is added only when the
    // user is not also picking a new criterion of type 2 or higher, so an unset choice (-1 or 0)
    // or choice 1 gets the record submitted criterion.
    if (m_cutoffCriteria.isEmpty() && l_numCrits > 0 && (m_cutoffChoice <= 0 || m_cutoffChoice == 1)) {
      // if there are no criteria, and we're not about to add one: use record submitted criterion or "nothing selected"
      m_cutoffCriteria.add(new RecordSubmittedCriterion());
    }

    // force disposition criteria to "ANY" if multiple date criteria are specified
    if (hasMultipleDateCritera())
        m_cutoffCriteriaMode = ANY_CUTOFF_CRITERIA_REQUIRED;
  }

  /**
   * A String describing all the hidden input HTML
   * tags that are required to preserve data between wizard screens
   *
   * @return a String containing one or more hidden input tags.
   */
  public String getHiddenInputs() {
    StringBuffer l_ret = new StringBuffer();
    // getRuleID, getName and getDescription are written without escaping here because they were
    // already quote-escaped when read in the constructor or in prepopulateForm. Escaping them
    // again would double-escape.
    l_ret.append("<input type='hidden' name='" + RULE_ID + "' value=\""+ getRuleID()+"\">\n");
    l_ret.append("<input type='hidden' name='" + EDITING + "' value=\""+ getEditing().toString()+"\">\n");
    // Posts the next page so a submit moves forward, and posts the current page as the page to
    // validate. validateWizardPages steps m_page back by one when that validation fails.
    l_ret.append("<input type='hidden' name='" + RULE_WIZARD_PAGE + "' value=\""+ getNextPage()+"\">\n");
    l_ret.append("<input type='hidden' name='" + RULE_WIZARD_PAGE_TO_VALIDATE + "' value=\""+ getPage() +"\">\n");
    l_ret.append("<input type='hidden' name='" + NAME + "' value=\""+ getName() +"\">\n");
    l_ret.append("<input type='hidden' name='" + DESCRIPTION + "' value=\""+ getDescription() +"\">\n");
    
    l_ret.append("<input type='hidden' name='" + CUTOFF_CHOICE + "' value=\"" + getCutoffChoice() + "\">\n");
    l_ret.append("<input type='hidden' name='" + CUTOFF_ABILITY + "' value=\"" + WebuiUtil.escapeQuotes(getCutoffAbility()) + "\">\n");
    l_ret.append("<input type='hidden' name='" + CUTOFF_NEW_ABILITY + "' value=\"" + WebuiUtil.escapeQuotes(getCutoffNewAbility()) + "\">\n");
    l_ret.append("<input type='hidden' name='" + CUTOFF_TASK + "' value=\"" + WebuiUtil.escapeQuotes(getCutoffTask()) + "\">\n");
    l_ret.append("<input type='hidden' name='" + CUTOFF_DATE + "' value=\"" + WebuiUtil.escapeQuotes(getCutoffDate()) + "\">\n");
    l_ret.append("<input type='hidden' name='" + CUTOFF_MONTH + "' value=\"" + getCutoffMonth() + "\">\n");
    l_ret.append("<input type='hidden' name='" + CUTOFF_DAY + "' value=\"" + getCutoffDay() + "\">\n");
    l_ret.append("<input type='hidden' name='" + CUTOFF_INTERVAL + "' value=\"" + getCutoffInterval() + "\">\n");
    l_ret.append("<input type='hidden' name='" + CUTOFF_SPAN_DAYS + "' value=\"" + WebuiUtil.escapeQuotes(getCutoffSpanDays()) + "\">\n");
    l_ret.append("<input type='hidden' name='" + CUTOFF_SPAN_MONTHS + "' value=\"" + WebuiUtil.escapeQuotes(getCutoffSpanMonths()) + "\">\n");
    l_ret.append("<input type='hidden' name='" + CUTOFF_SPAN_YEARS + "' value=\"" + WebuiUtil.escapeQuotes(getCutoffSpanYears()) + "\">\n");
    l_ret.append("<input type='hidden' name='" + CUTOFF_CRITERIA_MODE + "' value=\"" + getCutoffCriteriaMode() + "\">\n");
    // These two are always written empty, so a later submit deletes nothing unless client script
    // fills them in.
    l_ret.append("<input type='hidden' name='" + CRITERION_TO_DELETE + "' value=\"" + "" + "\">\n");
    l_ret.append("<input type='hidden' name='" + PHASE_TO_DELETE + "' value=\"" + "" + "\">\n");

    Iterator l_iter = m_cutoffCriteria.iterator();
    DispositionCutoffCriterion l_crit;
    int l_numCrits = 0;

    while(l_iter.hasNext()) {
      l_crit = (DispositionCutoffCriterion)(l_iter.next());
      // Each criterion writes its own fields using its position as the index, and NUM_CRITERIA is
      // written afterwards from the same counter. This keeps the indices 0..n-1 in line with what
      // the constructor reads back.
      l_ret.append(l_crit.getHiddenInput(l_numCrits));
      l_numCrits++;
    }
    l_ret.append("<input type='hidden' name='" + NUM_CRITERIA + "' value=\""+ l_numCrits +"\">\n");
    l_ret.append(phaseArrayListToHiddenFields());

    return l_ret.toString();
  }

  /**
   * Use this string to fill hidden input values with visible input box values when the form is submitted.
   *
   * @return String containing javascript that copies the visible input values into the hidden inputs
   */
  public String getSubmitJavascript() {
    StringBuffer l_ret = new StringBuffer();

    // Each visible_X field in the form is copied into its hidden X field before submit. The null
    // check lets pages that do not show a given field still submit.
    for (int i = 0; i < m_hiddenProps.length; i++)
      l_ret.append( "if ( document." + RULE_WIZARD_FORM + ".visible_" + m_hiddenProps[i] + " != null ) {\n" +
		    "  document." + RULE_WIZARD_FORM + "."+ m_hiddenProps[i] +
		    ".value=" + "document." + RULE_WIZARD_FORM + ".visible_" + m_hiddenProps[i] + ".value; \n" +
		    "}\n" );

    // Drop-down values are taken from the selected option rather than from the element's value
    // property.
    for (int i = 0; i < m_hiddenDropDownProps.length; i++)
      l_ret.append( "if ( document." + RULE_WIZARD_FORM + ".visible_" + m_hiddenDropDownProps[i] + " != null ) {\n" +
                    "document." + RULE_WIZARD_FORM + "."+ m_hiddenDropDownProps[i] +
                    ".value=" + "document." + RULE_WIZARD_FORM + ".visible_" + m_hiddenDropDownProps[i] +
                    ".options" + "[document." + RULE_WIZARD_FORM + ".visible_" + m_hiddenDropDownProps[i] +
                    ".selectedIndex].value;\n" +
                    "}\n" );

    return l_ret.toString();
  }

  /**
   * If we are editing an existing disposition rule, pre-populate the
   * form with values that are currently in the rule.
   *
   * @param p_rd the request data from the user
   * @param p_rule the rule to edit
   */
  public void prepopulateForm(RequestData p_rd, DispositionRule p_rule) throws BridelinException {
    m_name = WebuiUtil.escapeQuotes(p_rule.getName(p_rd.getContext()));
    // When editing, the rule ID is set to the escaped name, which getRuleFromStorage later
    // unescapes to find the rule.
    m_ruleID = m_name;
    m_description = WebuiUtil.escapeQuotes(p_rule.getDescription(p_rd.getContext()));
    
    getCutoffCriteriaFromStorage(p_rd, p_rule);
    getPhasesFromStorage(p_rd, p_rule);
  }

  /** Get the current wizard page **/
  public int getPage() { return m_page; }

  /** Get the next wizard page **/
  public int getNextPage() {
    // Stays on LAST_PAGE instead of moving past it, since getJSPForCurrentPage has no page after
    // 4.
    if(m_page == LAST_PAGE) {
      return m_page;
    } else {
      return m_page+1;
    }
  }

  /** Return a Boolean indicating whether or not we are editing an existing rule vs. adding a new one **/
  public Boolean getEditing() { return m_editing; }
  /** Get the rule ID (if we are editing an existing rule) */
  public String getRuleID() { return m_ruleID; }

  public String getName() { return m_name; }
  public String getDescription() { return m_description; }
  public Vector getCutoffCriteria() { return m_cutoffCriteria; }

  public int getCutoffChoice() { return m_cutoffChoice; }
  public String getCutoffAbility() { 
    // An empty or missing ability falls back to this default ability name.
    if (m_cutoffAbility == null || m_cutoffAbility.length() == 0)
      return "XY_ABILITY_TO_MODIFY_DISPOSITION_SCHEDULES"; // default
    else return m_cutoffAbility; 
  }
  public String getCutoffNewAbility() { return m_cutoffNewAbility; }
  public String getCutoffTask() { return m_cutoffTask; }
  public String getCutoffDate() { return m_cutoffDate; }
  public int getCutoffMonth() { return m_cutoffMonth; }
  public int getCutoffDay() { return m_cutoffDay; }
  public int getCutoffInterval() { return m_cutoffInterval; }

  public String getCutoffSpanDays() { return m_cutoffSpanDays; }
  public String getCutoffSpanMonths() { return m_cutoffSpanMonths; }
  public String getCutoffSpanYears() { return m_cutoffSpanYears; }

  public int getCutoffCriteriaMode() { return m_cutoffCriteriaMode; }
  public int getNumPhases() { return m_numPhases; }
  public ArrayList getPhaseNames() { return m_phaseNames; }

  /**
   * Return an array of RetentionPhases associated with this rule,
   * using the field data as a query.
   *
   * @param p_rd a <code>RequestData</code> object
   * @return an array of RetentionPhase associated with this rule
   * @exception BridelinException if an error occurs
   */
  public RetentionPhase[] getPhasesFromNames(RequestData p_rd) throws BridelinException {
    ArrayList l_return = new ArrayList();
    for(Iterator l_phaseIter = getPhaseNames().iterator(); l_phaseIter.hasNext(); ) {
      // Phases are looked up by name one at a time. Whatever findRetentionPhase returns, including
      // null, is added to the array in the same order as the names.
      l_return.add(DispositionManager.findRetentionPhase((String)(l_phaseIter.next()), p_rd.getVirtualServer(), p_rd.getContext()));
    }
    return (RetentionPhase[])l_return.toArray(new RetentionPhase[0]);
  }

  /**
   * Get an array of data containers that hold all data
   * associated with a retention phase.
   *
   * @param p_rd the <code>RequestData</code> object
   * @return an array of <code>DispositionPhaseData</code> objects
   * containing data of interest from the database
   * @exception BridelinException if unable to retreive necessary data from storage
   */
  public DispositionPhaseData[] getPhaseDataContainers(RequestData p_rd) throws BridelinException {
    RetentionPhase[] l_phases = getPhasesFromNames(p_rd);
    DispositionPhaseData[] l_containers = new DispositionPhaseData[l_phases.length];
    for(int i=0; i<l_containers.length; i++) {
      l_containers[i] = new DispositionPhaseData(p_rd);
      l_containers[i].prepopulateForm(p_rd, l_phases[i]);
    }
    return l_containers;
  }

  /**
   * Get the <code>DispositionRule</code> object this container represents.
   *
   * @param p_rd the <code>RequestData</code> object
   * @return a <code>DispositionRule</code> in storage that is associated with this rule
   * @exception BridelinException if an error occurs
   */
  public DispositionRule getRuleFromStorage(RequestData p_rd) throws BridelinException {
    DispositionRule l_rule = null;
    // m_ruleID is stored quote-escaped, so it is unescaped before the lookup. A missing rule
    // returns null and only logs a trace.
    l_rule = DispositionManager.findDispositionRule(WebuiUtil.unescapeQuotes(m_ruleID),
						    p_rd.getVirtualServer(), p_rd.getContext());
    if(l_rule == null && WebuiLog.m_bTraceOn) {
      WebuiLog.logTrace("DispositionRuleData:334","User attempted to retrieve nonexistent rule. ID = '" + m_ruleID + "'");
    }

    return l_rule;
  }

  
  /** Whether more than one date criterion has been specified **/
  public boolean hasMultipleDateCritera() { return m_ctDateCriteria > 1; }

  /**
   * Get the JSP file for the page of the wizard that we are currently looking at.
   *
   * @return a String containing the name of the JSP file to be
   * displayed, based on the value of m_page
   */
  protected String getJSPForCurrentPage() {
    String l_jsp = null;

    // Returns null for any page outside 1 to 4.
    switch(getPage()) {
    case 1:
      l_jsp =  "rm_disp_rule_namedesc.jsp";
      break;
    case 2:
      l_jsp = "rm_disp_rule_cutoff.jsp";
      break;
    case 3:
      l_jsp = "rm_disp_rule_pickphase.jsp";
      break;
    case 4:
      l_jsp = "rm_disp_rule_summary.jsp";
      break;
    }
    return l_jsp;
  }

  /**
   * Validate whatever page of the wizard we are currently on. If
   * validation fails or a criterion was deleted, the page is stepped
   * back so the user can try again.
   *
   * @param p_rd the request data from the user
   * @return HashMap containing any validation errors that have occured
   */
  protected HashMap validateWizardPages(RequestData p_rd) {
    HashMap l_errs = new HashMap();
    // Deletion runs first. If a criterion was deleted, validation is skipped for this request and
    // the page is stepped back so the user stays on the same screen.
    boolean l_criterionDeleted = deleteCriterion(p_rd);

    if(!l_criterionDeleted) {
      switch(m_pageToValidate) {
      case 1:
	validateNameAndDescription(l_errs);
	break;
      case 2:
	// criteria validation is only done when the user is
	// actually trying to add a criterion
	validateCriteriaPage(p_rd, l_errs);
	break;
      case 3:
	validatePhaseSelections(p_rd, l_errs);
	break;      
      }
    }

    // no jsp to move to if user deletes a criterion
    if((m_page != m_pageToValidate) && (!l_errs.isEmpty() || l_criterionDeleted)) {
      m_page--;
    }

    return l_errs;
  }

  /**
   * Validate all data when the user has hit the "Edit" button on the
   * summary page
   *
   * @param p_rd the request data from the user
   * @return HashMap containing any validation errors that have occurred
   */
  protected HashMap validateEditPage(RequestData p_rd) {
    HashMap l_errs = new HashMap();
    deleteCriterion(p_rd);

    validateNameAndDescription(l_errs);
    validateCriteriaPage(p_rd, l_errs);
    validatePhaseSelections(p_rd, l_errs);

    return l_errs;
  }

  /**
   * Delete a phase, if necessary. Since phases have no extra data
   * to validate, nothing else is needed.
   *
   * @param p_rd the request data from the user
   * @return an empty HashMap of validation errors
   */
  protected HashMap validatePhaseChange(RequestData p_rd) {
    HashMap l_errs = new HashMap();
    // An index outside the list is ignored. No errors are ever returned from here.
    if(m_phaseToDelete > -1) {
      try {
	m_phaseNames.remove(m_phaseToDelete);
      } catch(IndexOutOfBoundsException l_toss) {
      }
    }
    return l_errs;
  }

  /** 
   * Validate the "Cutoff criteria" page
   *
   * @param p_rd the requst data from the user
   * @param p_errs HashMap containing any validation errors that have occurred
   */
  protected void validateCriteriaPage(RequestData p_rd, HashMap p_errs) {
    // validate criteria input
    Integer l_days = DispositionPhaseData.checkParamForInteger(m_cutoffSpanDays);
    Integer l_months = DispositionPhaseData.checkParamForInteger(m_cutoffSpanMonths);
    Integer l_years = DispositionPhaseData.checkParamForInteger(m_cutoffSpanYears);

    if(m_cutoffChoice == 2) {  // Task
      if((m_cutoffTask == null) || (m_cutoffTask.equals(""))) {
	p_errs.put("MUST_SPECIFY_TASK_NAME", null);
      }
    } else if(m_cutoffChoice == 3) {  // Date
      Timestamp l_time = null;
      try {
	l_time  = WebuiUtil.parseCalendarInputString(m_cutoffDate, p_rd);
      } catch(NumberFormatException l_toss){
      } catch (WUIInvalidCalendarDateException l_wicde) {
      }
      if(l_time == null) {
	p_errs.put("DISPOSITION_DATE_INVALID",null);
      }
    } else if(m_cutoffChoice == 4) { // Cutoff interval

      try {
	// Uses a non-lenient calendar in a fixed year so an impossible month or day throws, such as a
	// day of 31 in a 30-day month. The month is passed zero-based as Calendar expects. Choosing a
	// year that is not a leap year rejects February 29.
	GregorianCalendar l_cal = new GregorianCalendar();
	l_cal.setLenient(false);
	l_cal.set(2005,m_cutoffMonth, m_cutoffDay);
	/* make sure cal object is actually trying to do date math
                   (errors don't flow up without doing this...)*/
	l_cal.getTimeInMillis();
      } catch(IllegalArgumentException l_iae) {  
	// includes NumberFormatException
	p_errs.put("DISPOSITION_DATE_INVALID", null);
      }

    } else if(m_cutoffChoice == 7) {  // Timespan criterion
      if(l_days == null || l_months == null || l_years == null ||
	 (l_days.intValue() < 0 || l_months.intValue() < 0 || l_years.intValue() < 0)) {
	p_errs.put("DISPOSITION_CRITERION_ON_TIMESPAN_INPUT_INVALID", null);
      } else {
	// A timespan of all zeros is rejected as well; at least one part must be positive.
	if((l_days.intValue() == 0) && (l_months.intValue() == 0) && (l_years.intValue() == 0)) {
	  p_errs.put("DISPOSITION_CRITERION_ON_TIMESPAN_INPUT_INVALID", null);
	}
      }
    }

    // should be no errors in order to add criterion
    if(p_errs.isEmpty()) {
      DispositionCutoffCriterion l_crit = null;
      if(m_cutoffChoice == 2) {  // Task
	String l_abilityName = m_cutoffAbility;
	
	// a newly entered ability name takes precedence
	if(m_cutoffNewAbility != null && m_cutoffNewAbility.length() > 0) {
	    l_abilityName = m_cutoffNewAbility;
	}
	l_crit = new TaskCutoffCriterion(l_abilityName, m_cutoffTask);
      } else if(m_cutoffChoice == 3) { // Specific date
	l_crit = new SpecificDateCutoffCriterion(m_cutoffDate);
      } else if(m_cutoffChoice == 4) { // Cutoff interval
	l_crit = new IntervalCutoffCriterion(m_cutoffMonth, m_cutoffDay, m_cutoffInterval);
      } else if(m_cutoffChoice == 5) { // EOFY
	l_crit = new FiscalYearEndCutoffCriterion();
      } else if(m_cutoffChoice == 6) { // Superseded
	l_crit = new SupersededCutoffCriterion();
      } else if(m_cutoffChoice == 7) { // Timespan
	l_crit = new TimespanCutoffCriterion(l_months, l_days, l_years);
      }

      if(l_crit != null) {
	m_cutoffCriteria.add(l_crit);
	// The input fields are cleared once a criterion is added, so the next submit of the same page
	// does not add it again.
	m_cutoffChoice = 0;
	m_cutoffTask = "";
	m_cutoffAbility = "";
	m_cutoffNewAbility = "";
	m_cutoffDate = "";
	m_cutoffMonth = 0;
	m_cutoffDay = 0;
	m_cutoffInterval = 0;
	m_cutoffSpanDays = "";
	m_cutoffSpanMonths = "";
	m_cutoffSpanYears = "";
	
	// count date criteria
	if (isDateCriteria(l_crit))
	  ++m_ctDateCriteria;
      }

      // An empty list gets the record submitted criterion, so a rule is never left with no
      // criterion at all.
      if(m_cutoffCriteria.isEmpty()) {
	m_cutoffCriteria.add(new RecordSubmittedCriterion());
      }
    }
  } 

  /**
   * Delete a criterion from the collection of criteria, if necessary.
   *
   * @param p_rd the request data submitted by the user
   * @return a boolean indicating whether or not a criterion was actually deleted
   */
  protected boolean deleteCriterion(RequestData p_rd) {
    boolean l_success = false;
    // The hidden field posts an empty string when nothing is to be deleted: that reads as -1.
    int l_critToDelete = ServletUtil.getIntParameter(p_rd.getReq(), CRITERION_TO_DELETE, -1);
    if(l_critToDelete >= 0) {
      try {
	// get rid of date criteria
	if (isDateCriteria(m_cutoffCriteria.get(l_critToDelete)))
	  --m_ctDateCriteria;

	m_cutoffCriteria.remove(l_critToDelete);
	l_success = true;
      } catch(IndexOutOfBoundsException l_toss) {
      }
    }
    return l_success;
  }

  /**
   * Transforms criteria in storage into criteria suitable for storage in this
   * container. This is used by WebUI internally and is only called from prepopulateForm.
   *
   * @param p_rd the request data from the user
   * @param p_rule the rule in question
   * @exception BridelinException if an error occurs
   */
  protected void getCutoffCriteriaFromStorage(RequestData p_rd, DispositionRule p_rule) throws BridelinException { 
    // Criteria are replaced, not merged. m_ctDateCriteria is not recalculated here.
    m_cutoffCriteria.clear();

    Cutoff l_cutoff = p_rule.getCutoff(p_rd.getContext());
    // The mode stored with the rule is taken as is, even if it holds several date criteria.
    m_cutoffCriteriaMode = l_cutoff.getCutoffCriteriaMode(p_rd.getContext());
    CutoffCriteria[] l_criteria = l_cutoff.getCutoffCriteria(p_rd.getContext());

    // A null criteria array leaves the list empty, while an empty array gets the record submitted
    // criterion.
    if(l_criteria != null) {
      if(l_criteria.length == 0) {
	// no criteria in storage: use the record submitted criterion
	m_cutoffCriteria.add(new RecordSubmittedCriterion());
      } else {
	for(int i=0; i<l_criteria.length; i++) {
	  // task criteria
	  if (l_criteria[i] instanceof TaskCutoffCriteria) {
            TaskCutoffCriteria l_tcc = (TaskCutoffCriteria)l_criteria[i];
            m_cutoffCriteria.add(new TaskCutoffCriterion(l_tcc.getAbility().getName(), l_tcc.getTaskName()));
	  } else if (l_criteria[i] instanceof DateCutoffCriteria) { // specific date
            DateCutoffCriteria l_dcc = (DateCutoffCriteria)l_criteria[i];

            // build a date string from the criterion
            Calendar l_calendar = Calendar.getInstance(p_rd.getDateFormat().getTimeZone(), p_rd.getMessageBundle().getLocale());
	     
            l_calendar.set(l_dcc.getYear(), l_dcc.getMonth(), l_dcc.getDay());
            Timestamp l_timestamp = new Timestamp(l_calendar.getTimeInMillis());
            String l_dateString = WebuiUtil.getCalendarString(l_timestamp, p_rd);
            m_cutoffCriteria.add(new SpecificDateCutoffCriterion(l_dateString));
            
            // interval cutoffs
	  } else if (l_criteria[i] instanceof MonthDayTimeIntervalCutoffCriteria) {
            MonthDayTimeIntervalCutoffCriteria l_mdticc = (MonthDayTimeIntervalCutoffCriteria)l_criteria[i];
            m_cutoffCriteria.add(new IntervalCutoffCriterion(l_mdticc.getMonth(), l_mdticc.getDay(), l_mdticc.getTimeInterval()));
            
            // end of fiscal period criteria
	  } else if (l_criteria[i] instanceof EndOfFiscalPeriodCutoffCriteria) {
            m_cutoffCriteria.add(new FiscalYearEndCutoffCriterion());
            
            // superseded criteria
	  } else if (l_criteria[i] instanceof SupersededCutoffCriteria) {
            m_cutoffCriteria.add(new SupersededCutoffCriterion());
            
            // timespan criteria
	  } else if (l_criteria[i] instanceof YearsMonthsDaysTimeSpanCutoffCriteria) {
            YearsMonthsDaysTimeSpanCutoffCriteria l_ymdtscc = 
              (YearsMonthsDaysTimeSpanCutoffCriteria)l_criteria[i];
            m_cutoffCriteria.add(new TimespanCutoffCriterion(l_ymdtscc.getMonths(),
                                                             l_ymdtscc.getDays(),
							     l_ymdtscc.getYears()));
	  }
	} // for (int i=0; i ...
      } // else
    }  // if(l_criteria != null ...
  } // method

  /**
   * Set the names of all phases associated with this rule.
   *
   * @param p_rd the request data from the user
   * @param p_rule the rule in question
   * @exception BridelinException if unable to retreive phase information.
   */
  protected void getPhasesFromStorage(RequestData p_rd, DispositionRule p_rule) throws BridelinException {
    m_phaseNames.clear();
    RetentionPhase[] l_phases = p_rule.getRetentionPhases(p_rd.getContext());
    if(l_phases != null) {
      for(int i=0; i<l_phases.length; i++) {
	m_phaseNames.add(l_phases[i].getName(p_rd.getContext()));
      }
    }
  }


  /** Make sure that a rule name is entered */
  private void validateNameAndDescription(HashMap p_errs) {
    if(m_name == null || m_name.equals("")) {
      p_errs.put("MUST_SPECIFY_DISPOSITION_RULE_NAME",null);
    }
  }

  /**
   * validate phase selections. Currently just a stub.
   *
   * @param p_rd a RequestData object containing the user's input phase selections
   * @param p_errs a HashMap of error codes to report
   */
  private void validatePhaseSelections(RequestData p_rd, HashMap p_errs) {
  }

  /**
   * Convert hidden HTML properties to an ArrayList of phase names.
   *
   * @param p_rd the request data from the user
   * @return an Arraylist containing names of all phases associated with this rule
   */
  private ArrayList hiddenPhaseFieldsToArrayList(RequestData p_rd) {
    ArrayList l_list = new ArrayList();
    
    String l_phaseName;
    
    // The add loop reads one index past the count, so a phase can be added even when there are
    // none yet. Blank entries are dropped, which compacts the indices.
    for(int i=0; i<m_numPhases; i++) {
      l_phaseName = WebuiUtil.unescapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), PHASE + i, ""));
      if(l_phaseName != null && !l_phaseName.equals("")) {
	l_list.add(l_phaseName);
      }
    }
    
    // add a phase to the list, if necessary
    for(int i=0; i<=m_numPhases; i++) {
      l_phaseName = WebuiUtil.unescapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), PHASE_TO_ADD + i, ""));
      if(l_phaseName != null && !l_phaseName.equals("")) {
	l_list.add(l_phaseName);
      }
    }

    return l_list;
  }

  /**
   * Convert the list of phase names into 
   * a bunch of hidden HTML fields.
   *
   * @return a String containing one or more hidden HTML input tags
   */
  private String phaseArrayListToHiddenFields() {
    StringBuffer l_ret = new StringBuffer();
    Iterator l_iter = m_phaseNames.iterator();
    int i=0;
    while(l_iter.hasNext()) {
      l_ret.append("<input type='hidden' name='" + PHASE + i + "' value=\"" + WebuiUtil.escapeQuotes((String)l_iter.next()) + "\">\n");
      i++; 
    }
    // NUM_PHASES is written from the number of fields actually emitted, which keeps it in line
    // with the PHASE indices.
    l_ret.append("<input type='hidden' name='" + NUM_PHASES + "' value=\"" + i + "\">\n");
    return l_ret.toString();
  }

  /** 
   * Determine if a criterion type represents a date criterion
   *
   * @param p_crit an int representing a disposition criterion type
   * @return a boolean indicating whether or not the criterion is a date criterion
   */
  private boolean isDateCriteria(int p_crit) {
    // Types 3, 4, 5 and 7 count as date criteria, which matches the object check below.
    return p_crit == 3 ||
           p_crit == 4 ||
           p_crit == 7 ||
           p_crit == 5;
  }

  /** 
   * Determine if a criterion object represents a date criterion
   *
   * @param p_crit an actual instance of a disposition criterion class
   * @return a boolean indicating whether or not the criterion is a date criterion
   */
  private boolean isDateCriteria(Object p_crit) {
    // Covers both the wizard's own criterion classes and the storage criteria classes, so the
    // count stays right whichever kind is passed in.
    return p_crit instanceof SpecificDateCutoffCriterion
      || p_crit instanceof DateCutoffCriteria
      || p_crit instanceof IntervalCutoffCriterion
      || p_crit instanceof MonthDayTimeIntervalCutoffCriteria
      || p_crit instanceof TimespanCutoffCriterion
      || p_crit instanceof YearsMonthsDaysTimeSpanCutoffCriteria
      || p_crit instanceof FiscalYearEndCutoffCriterion
      || p_crit instanceof EndOfFiscalPeriodCutoffCriteria;     
  }

  private int m_page = 1;
  /**
   * A value of 0 matches no validation case, so a first load validates nothing.
   */
  private int m_pageToValidate = 0; // in case things fail, we don't want to lose the user's place

  private Boolean m_editing = false;
  private String m_ruleID = null;
  private String m_name = null;
  private String m_description = null;

  private Vector m_cutoffCriteria = new Vector();
  /** count number of date criteria **/
  private int m_ctDateCriteria=0;

  private int m_cutoffChoice = 0;
  private String m_cutoffAbility = null;
  private String m_cutoffNewAbility = null;
  private String m_cutoffTask = null;
  private String m_cutoffDate = null;
  private int m_cutoffMonth = 0;
  private int m_cutoffDay = 0;
  private int m_cutoffInterval = 0;
  private int m_cutoffCriteriaMode = ANY_CUTOFF_CRITERIA_REQUIRED;
  private String m_cutoffSpanDays = "";
  private String m_cutoffSpanMonths = "";
  private String m_cutoffSpanYears = "";

  private int m_numPhases = 0;
  private int m_phaseToDelete = -1;
  private ArrayList m_phaseNames = new ArrayList();

  private static final String[] m_hiddenProps = {NAME, DESCRIPTION, CUTOFF_CHOICE, CUTOFF_ABILITY, CUTOFF_NEW_ABILITY, 
						 CUTOFF_TASK, CUTOFF_DATE, CUTOFF_SPAN_DAYS, CUTOFF_SPAN_MONTHS, CUTOFF_SPAN_YEARS};

  private static final String[] m_hiddenDropDownProps = {CUTOFF_MONTH, CUTOFF_DAY, CUTOFF_INTERVAL, CUTOFF_CRITERIA_MODE};

  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/DispositionRuleData.java#1 $");
  }
}
