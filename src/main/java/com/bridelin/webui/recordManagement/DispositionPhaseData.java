package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.recordsManagement.disposition.AccedeRetentionResult;
import com.bridelin.storageServer.api.recordsManagement.disposition.DestroyRetentionResult;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.RetentionPhase;
import com.bridelin.storageServer.api.recordsManagement.disposition.RetentionResult;
import com.bridelin.storageServer.api.recordsManagement.disposition.RetentionStep;
import com.bridelin.storageServer.api.recordsManagement.disposition.SupersededRetentionStep;
import com.bridelin.storageServer.api.recordsManagement.disposition.TaskRetentionStep;
import com.bridelin.storageServer.api.recordsManagement.disposition.TimerRetentionStep;
import com.bridelin.storageServer.api.recordsManagement.disposition.TransferRetentionResult;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds the state of the disposition phase wizard between requests. Every value is read from the
 * submitted form in the constructor and written back as hidden inputs by getHiddenInputs, so
 * fields added here must be handled in both places.
 */
public class DispositionPhaseData {
    public static final String PHASE_WIZARD_FORM = "phaseWizardForm";

    public static final String PHASE_WIZARD_PAGE = "phaseWizardPage";

    public static final String PHASE_WIZARD_PAGE_TO_VALIDATE = "phaseWizardPageToValidate";

    public static final String DO_SAVE = "doSave";

    /**
     * The wizard has pages 1 to 4. getNextPage never advances past this page.
     */
    public static final int LAST_PAGE = 4;

    public static final String PHASE_ID = "phaseID";

    public static final String PHASE_NAME = "phaseName";

    public static final String PHASE_DESC = "phaseDesc";

    public static final String ADDSTEP_CHOICE = "addStepChoice";

    public static final String NUM_STEPS = "numSteps";

    public static final String ADDSTEP_NEW_TASK_NAME = "addStepNewTaskName";

    public static final String ADDSTEP_EXISTING_ABILITY = "addStepExistingAbility";

    public static final String ADDSTEP_NEW_ABILITY = "addStepNewAbility";

    public static final String ADDSTEP_HOLD_TIME_DAYS = "addStepHoldTimeDays";

    public static final String ADDSTEP_HOLD_TIME_MONTHS = "addStepHoldTimeMonths";

    public static final String ADDSTEP_HOLD_TIME_YEARS = "addStepHoldTimeYears";

    public static final String FINAL_DISPOSITION_CHOICE = "finalDispChoice";

    /**
     * The three choice values double as message bundle keys in getFinalDispositionPrintable, so
     * they must match the keys in the bundle.
     */
    public static final String FINAL_DISPOSITION_ACCESS = "FINAL_DISPOSITION_ACCESS_TO";

    public static final String FINAL_DISPOSITION_DELETE = "DELETE";

    public static final String FINAL_DISPOSITION_TRANSFER = "FINAL_DISPOSITION_TRANSFER_TO";

    public static final String FINAL_DISPOSITION_ACCESSION_LOCATION = "finalDispAccessionLocation";

    public static final String FINAL_DISPOSITION_TRANSFER_LOCATION = "finalDispTransferLocation";

    public static final String STEP_TO_MOVE = "stepToMove";

    public static final String STEP_TO_MOVE_DIRECTION = "stepToMoveDirection";

    public static final String STEP_TO_DELETE = "stepToDelete";

    public static final String STEP_TO_EDIT = "stepToEdit";

    /**
     * Builds the wizard state from the request. Strings pass through escapeQuotes because
     * getHiddenInputs writes them back inside double-quoted attributes. A non-numeric page, step
     * count or hold value makes Integer.parseInt throw NumberFormatException.
     */
    public DispositionPhaseData(RequestData p_rd) {
        // get the variables we always retrieve off the form
        m_page = Integer.parseInt(ServletUtil.getStringParameter(p_rd.getReq(), PHASE_WIZARD_PAGE, "1"));
        m_pageToValidate = Integer.parseInt(ServletUtil.getStringParameter(p_rd.getReq(), PHASE_WIZARD_PAGE_TO_VALIDATE, "0"));
        m_doSave = Boolean.valueOf(ServletUtil.getStringParameter(p_rd.getReq(), DO_SAVE, "false")).booleanValue();
        // Defaults to 0, which is the first step.
        m_stepToEdit = Integer.parseInt(ServletUtil.getStringParameter(p_rd.getReq(), STEP_TO_EDIT, "0"));
        
        m_phaseID = WebuiUtil.escapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), PHASE_ID , ""));
        m_name = WebuiUtil.escapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), PHASE_NAME , ""));
        m_desc = WebuiUtil.escapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), PHASE_DESC, ""));

        m_addStepChoice = WebuiUtil.escapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), ADDSTEP_CHOICE, ""));
        m_addStepNewTaskName = WebuiUtil.escapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), ADDSTEP_NEW_TASK_NAME, ""));
        m_addStepExistingAbility = WebuiUtil.escapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), ADDSTEP_EXISTING_ABILITY ,""));
        m_addStepNewAbility = WebuiUtil.escapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), ADDSTEP_NEW_ABILITY,""));
        m_addStepHoldTimeDays = WebuiUtil.escapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), ADDSTEP_HOLD_TIME_DAYS,""));
        m_addStepHoldTimeMonths = WebuiUtil.escapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), ADDSTEP_HOLD_TIME_MONTHS,""));
        m_addStepHoldTimeYears = WebuiUtil.escapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), ADDSTEP_HOLD_TIME_YEARS,""));

        // now get the steps from the form
        int l_numSteps = Integer.parseInt(ServletUtil.getStringParameter(p_rd.getReq(), NUM_STEPS, "0"));
        for (int i = 0; i < l_numSteps; i++)
        {
            String l_stepType = ServletUtil.getStringParameter(p_rd.getReq(), "step" + i + "stepType", null);
            // A step whose type is missing or unrecognised is dropped. Later steps then shift down
            // one index, so step indices on the next page may differ from the ones submitted.
            if ("ADD_A_TASK".equals(l_stepType))
            {
                String l_taskName = ServletUtil.getStringParameter(p_rd.getReq(), "step" + i + "taskName", null);
                String l_abilityName =  ServletUtil.getStringParameter(p_rd.getReq(), "step" + i + "abilityName", null);
                TaskStepData l_step = new TaskStepData(WebuiUtil.escapeQuotes(l_taskName), WebuiUtil.escapeQuotes(l_abilityName));
                m_steps.add(l_step);
            }
            else if ("ADD_HOLD_TIME".equals(l_stepType))
            {
                // A blank hold field here defaults to 0 only when the parameter is absent.
                int l_days = Integer.parseInt(ServletUtil.getStringParameter(p_rd.getReq(), "step" + i + "days", "0"));
                int l_months = Integer.parseInt(ServletUtil.getStringParameter(p_rd.getReq(), "step" + i + "months", "0"));
                int l_years = Integer.parseInt(ServletUtil.getStringParameter(p_rd.getReq(), "step" + i + "years", "0"));
                HoldStepData l_step = new HoldStepData(l_days, l_months, l_years);
                m_steps.add(l_step);
            }
            else if ("WHEN_RECORD_SUPERSEDED".equals(l_stepType))
            {
                m_steps.add(new SupersededStepData());
            }
        }
        
        // With no choice submitted, accession is assumed, and validateFinalDisposition will then
        // require an accession location.
        m_finalDispositionChoice = WebuiUtil.escapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), FINAL_DISPOSITION_CHOICE ,FINAL_DISPOSITION_ACCESS));
        m_accessionLocation = WebuiUtil.escapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), FINAL_DISPOSITION_ACCESSION_LOCATION,""));
        m_transferLocation = WebuiUtil.escapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), FINAL_DISPOSITION_TRANSFER_LOCATION, ""));
    }

    /**
     * Writes the whole wizard state as hidden fields so the next request can rebuild it. The page
     * field carries the next page, and the page-to-validate field carries the current page, so the
     * next submit validates the page the user just left.
     */
    public String getHiddenInputs() {
        StringBuffer l_ret = new StringBuffer();
        l_ret.append("<input type='hidden' name='" + PHASE_WIZARD_PAGE + "' value=\"" + getNextPage() + "\">\n");
        l_ret.append("<input type='hidden' name='" + PHASE_WIZARD_PAGE_TO_VALIDATE + "' value=\"" + getPage() + "\">\n");

        l_ret.append("<input type='hidden' name='" + PHASE_ID + "' value=\"" + getPhaseID() + "\">\n");
        l_ret.append("<input type='hidden' name='" + PHASE_NAME + "' value=\"" + getName() + "\">\n");
        l_ret.append("<input type='hidden' name='" + PHASE_DESC + "' value=\"" + getDesc() + "\">\n");

        l_ret.append("<input type='hidden' name='" + ADDSTEP_CHOICE + "' value=\"" + getAddStepChoice() + "\">\n");
        l_ret.append("<input type='hidden' name='" + ADDSTEP_NEW_TASK_NAME + "' value=\"" + getAddStepNewTaskName() + "\">\n");
        l_ret.append("<input type='hidden' name='" + ADDSTEP_NEW_ABILITY + "' value=\"" + getAddStepNewAbility() + "\">\n");
        l_ret.append("<input type='hidden' name='" + ADDSTEP_EXISTING_ABILITY + "' value=\"" + getAddStepExistingAbility() + "\">\n");
        l_ret.append("<input type='hidden' name='" + ADDSTEP_HOLD_TIME_DAYS + "' value=\"" + getAddStepHoldTimeDays() + "\">\n");
        l_ret.append("<input type='hidden' name='" + ADDSTEP_HOLD_TIME_MONTHS + "' value=\"" + getAddStepHoldTimeMonths() + "\">\n");
        l_ret.append("<input type='hidden' name='" + ADDSTEP_HOLD_TIME_YEARS + "' value=\"" + getAddStepHoldTimeYears() + "\">\n");

        l_ret.append("<input type='hidden' name='" + FINAL_DISPOSITION_CHOICE + "' value=\"" + getFinalDispositionChoice() + "\">\n");
        l_ret.append("<input type='hidden' name='" + FINAL_DISPOSITION_ACCESSION_LOCATION + "' value=\"" + getFinalDispositionAccessionLocation() + "\">\n");
        l_ret.append("<input type='hidden' name='" + FINAL_DISPOSITION_TRANSFER_LOCATION + "' value=\"" + getFinalDispositionTransferLocation() + "\">\n");
        
        // The move, delete and save fields are always written blank or false, so an action runs
        // only on the submit whose script set them, not again on later pages.
        l_ret.append("<input type='hidden' name='" + STEP_TO_MOVE + "' value=\"\">\n");
        l_ret.append("<input type='hidden' name='" + STEP_TO_MOVE_DIRECTION + "' value=\"\">\n");
        l_ret.append("<input type='hidden' name='" + STEP_TO_DELETE + "' value=\"\">\n");
        l_ret.append("<input type='hidden' name='" + STEP_TO_EDIT + "' value=\"" + getStepToEdit() + "\">\n");
        l_ret.append("<input type='hidden' name='" + DO_SAVE + "' value=\"false\">\n");
        
        // Steps are renumbered from 0 in their current order, which is why moves and deletes take
        // effect on the next request.
        Iterator l_iter = this.m_steps.iterator();
        int l_numSteps = 0;
        while (l_iter.hasNext())
        {
            DispositionStepData l_step = (DispositionStepData)l_iter.next();
            l_ret.append(l_step.getHiddenInput(l_numSteps));
            l_numSteps++;
        }
        // The count is written after the steps and matches the indices written. For example, three
        // steps give step0..step2 and numSteps 3.
        l_ret.append("<input type='hidden' name='" + NUM_STEPS + "' value='" + l_numSteps + "'>\n");
        return l_ret.toString();
    }

    /**
     * Builds script that copies each visible_ field into its hidden twin before submit. Fields
     * that are not on the current page are skipped by the null test, so their hidden values
     * survive unchanged.
     */
    public String getSubmitJavascript() {
        StringBuffer l_ret = new StringBuffer();
        for (int i = 0; i < m_hiddenProps.length; i++) {
            l_ret.append("if ( document." + PHASE_WIZARD_FORM + ".visible_" + m_hiddenProps[i] + " != null ) {\n"
                    + "  document." + PHASE_WIZARD_FORM + "." + m_hiddenProps[i] + ".value=" + "document." + PHASE_WIZARD_FORM
                    + ".visible_" + m_hiddenProps[i] + ".value; \n}\n");
        }

        // The existing-ability control is a select, so its value is read through selectedIndex.
        // That is why it is not in m_hiddenProps.
        l_ret.append("if ( document." + PHASE_WIZARD_FORM + ".visible_addStepExistingAbility != null ) {\n"
                + "document." + PHASE_WIZARD_FORM + ".addStepExistingAbility.value=" 
                + "document." + PHASE_WIZARD_FORM + ".visible_addStepExistingAbility.options[" 
                + "document." + PHASE_WIZARD_FORM + ".visible_addStepExistingAbility.selectedIndex].value;\n}\n");

        return l_ret.toString();
    }

    public String getPhaseID() {
        return m_phaseID;
    }

    public int getPage() {
        return m_page;
    }
    
    /**
     * For example, a submit from page 2 leads to page 3, but a submit from page 4 stays on 4.
     */
    public int getNextPage() {
        if (m_page == LAST_PAGE)
        {
            // we have gone too far.  keep the user on the same page
            return m_page;
        }
        // otherwise, just return one past the page they're submitting from
        return m_page + 1;
    }

    public boolean isSaveRequested() {
        return m_doSave;
    }

    public int getStepToEdit() {
        return m_stepToEdit;
    }
    
    /**
     * Returns null when the index is negative or past the end of the list. Vector.get reports an
     * out-of-range index as ArrayIndexOutOfBoundsException, which the catch relies on.
     */
    public DispositionStepData getStepBeingEdited() {
        DispositionStepData l_step = null;
        if (m_stepToEdit >= 0)
        {
            try
            {
                l_step = (DispositionStepData)m_steps.get(m_stepToEdit);
            }
            catch (ArrayIndexOutOfBoundsException l_oobe)
            {
                // whatever we were editing is not there anyways
            }
        }
        return l_step;
    }

    public String getName() {
        return m_name;
    }

    public String getDesc() {
        return m_desc;
    }

    public Vector getSteps() {
        return m_steps;
    }

    public String getAddStepChoice() {
        return m_addStepChoice;
    }

    public String getAddStepNewTaskName() {
        return m_addStepNewTaskName;
    }

    public String getAddStepExistingAbility() {
        // With nothing chosen, this ability name is the default. It is also what the select shows
        // first.
        if (m_addStepExistingAbility == null || m_addStepExistingAbility.length() == 0) {
            return "XY_ABILITY_TO_MODIFY_DISPOSITION_SCHEDULES";
        }
        return m_addStepExistingAbility;
    }

    public String getAddStepNewAbility() {
        return m_addStepNewAbility;
    }

    public String getAddStepHoldTimeDays() {
        return m_addStepHoldTimeDays;
    }

    public String getAddStepHoldTimeMonths() {
        return m_addStepHoldTimeMonths;
    }

    public String getAddStepHoldTimeYears() {
        return m_addStepHoldTimeYears;
    }
    
    public String getFinalDispositionChoice() {
    	return m_finalDispositionChoice;
    }
    
    public String getFinalDispositionAccessionLocation() {
    	return m_accessionLocation;
    }
    
    public String getFinalDispositionTransferLocation() {
    	return m_transferLocation;
    }
    
    /**
     * An unrecognised choice gives an empty string. Accession and transfer insert their location
     * into the message.
     */
    public String getFinalDispositionPrintable(RequestData p_rd) {
        MessageBundle l_msgBun = p_rd.getMessageBundle();
        String l_ret = "";
    	if (FINAL_DISPOSITION_ACCESS.equals(m_finalDispositionChoice)) {
    		l_ret = l_msgBun.getFormattedString(FINAL_DISPOSITION_ACCESS, new String[] {this.getFinalDispositionAccessionLocation()});
    	} else if (FINAL_DISPOSITION_TRANSFER.equals(m_finalDispositionChoice)) {
    		l_ret = l_msgBun.getFormattedString(FINAL_DISPOSITION_TRANSFER, new String[] {this.getFinalDispositionTransferLocation()});
    	} else if (FINAL_DISPOSITION_DELETE.equals(m_finalDispositionChoice)){
    		l_ret = l_msgBun.getString(FINAL_DISPOSITION_DELETE);
    	}
        return l_ret;
    }

    /**
     * Validates the data in the form for the last page the user was on (the
     * submitted "page").  Checks steps for Add step page, Name/Description page,
     * and Final Disposition page.  Adds the appropriate errors to the error
     * HashMap if there are problems with user data.  Steps m_page back by one
     * if there were any errors.  Also takes care of adding/moving/deleting
     * steps at this time.
     * @param p_rd The RequestData for this action.
     * @return A HashMap containing error messages for display to the user.
     */
    protected HashMap validateWizardPages(RequestData p_rd) {
        // A move or delete counts as the whole action of this submit. The page's own validation is
        // skipped then, so half-entered data does not raise errors.
        HashMap l_errs = new HashMap();
        
        // first, see if a step move has been requested
        boolean l_stepMoved = moveStep(p_rd);

        // second, see if a step delete has been requested
        boolean l_stepDeleted = deleteStep(p_rd);
        
        if (!l_stepMoved && !l_stepDeleted)
        {
            // we want to check the page that was being validated.  This may be different
            // than the page actually submitted.
            switch (m_pageToValidate) {
                case 1: validateNameAndDescription(l_errs);
                        break;
                case 2: addNewStep(l_errs);
                        break;
                case 3: validateFinalDisposition(l_errs);
                        break;
                default: // nothing to validate
                        break;
            }
        }
        // if there are errors or there was a step movement, go back a page so that
        // the user will get a chance to fix the problems on the next view.
        if (m_page != m_pageToValidate)
        {
            if (!l_errs.isEmpty() || l_stepMoved || l_stepDeleted)
            {
                // For example, with page 3 submitted after validating 2 and an error, the user is
                // shown page 2 again.
                m_page--;
            }
        }

        return l_errs;
    }
    
    /**
     * Validates the data in the Step Edit form's final page.  This is 
     * where there are Name/Description and Final Disposition to worry about.
     * Adds the appropriate errors to the error HashMap if there are problems with 
     * user data. Also takes care of moving/deleting steps at this time.
     * @param p_rd The RequestData for this action.
     * @param p_errs A HashMap errors will be added to for display to the user.
     */
    protected void validateEditPage(RequestData p_rd, HashMap p_errs)
    {
        // first, see if a step move has been requested
        moveStep(p_rd);

        // second, see if a step delete has been requested
        deleteStep(p_rd);
        
        // validate the data on this page
        validateNameAndDescription(p_errs);
        validateFinalDisposition(p_errs);
    }

    /**
     * Prepopulates the visible form data from storage.  The form members are set from
     * the passed-in RetentionPhase represented by p_phase, and also populates steps
     * data by calling getStepsFromStorage to get the data as a Vector.
     * @param p_rd The RequestData for this action.
     * @param p_phase The RetentionPhase to populate from.
     * @throws BridelinException if a problem occurs.
     */
    public void prepopulateForm(RequestData p_rd, RetentionPhase p_phase) throws BridelinException {
        m_name = WebuiUtil.escapeQuotes(p_phase.getName(p_rd.getContext()));
        // The phase is identified by its name. getPhaseFromStorage unescapes this ID before the
        // lookup, because the name was stored escaped.
        m_phaseID = m_name;
        m_desc = WebuiUtil.escapeQuotes(p_phase.getDescription(p_rd.getContext()));
        
        // we fill the steps Vector by getting the steps from storage and translating them
        m_steps = getStepsFromStorage(p_rd, p_phase);
        
        RetentionResult l_result = p_phase.getRetentionResult(p_rd.getContext());
        // A phase with no result, or an unknown result type, keeps whatever final disposition the
        // request supplied. Each known type clears the other location, so a stale value is not
        // carried along.
        if (l_result != null) {
        	if (l_result instanceof AccedeRetentionResult) {
        		m_finalDispositionChoice = FINAL_DISPOSITION_ACCESS;
        		AccedeRetentionResult l_acr = (AccedeRetentionResult)l_result;
        		m_accessionLocation = l_acr.getAccedeLocation();
                m_transferLocation = "";
        	} else if (l_result instanceof TransferRetentionResult) {
        		m_finalDispositionChoice = FINAL_DISPOSITION_TRANSFER;
        		TransferRetentionResult l_trr = (TransferRetentionResult)l_result;
        		m_transferLocation = l_trr.getTransferLocation();
                m_accessionLocation = "";
        	} else if (l_result instanceof DestroyRetentionResult) {
        		m_finalDispositionChoice = FINAL_DISPOSITION_DELETE;
        		m_accessionLocation = "";
                m_transferLocation = "";
        	}
        }
    }
    
    /**
     * Loads the members for the form fields on the Step Edit Box page from the 
     * Step object being edited. 
     * @param p_rd The RequestData for this action.
     * @throws BridelinException if a problem occurs.
     */
    protected void prepopulateStepEditForm(RequestData p_rd) throws BridelinException {
        // Fields that do not apply to the step type are blanked, so values from a previously
        // edited step do not appear in the edit box.
        DispositionStepData l_step = getStepBeingEdited();
        if (l_step != null)
        {
            if (l_step instanceof TaskStepData)
            {
                TaskStepData l_task = (TaskStepData)l_step;
                this.m_addStepChoice = "ADD_A_TASK";
                this.m_addStepNewTaskName = WebuiUtil.escapeQuotes(l_task.getTaskName());
                this.m_addStepExistingAbility = WebuiUtil.escapeQuotes(l_task.getAbility());
                this.m_addStepNewAbility = "";
                this.m_addStepHoldTimeDays = "";
                this.m_addStepHoldTimeMonths = "";
                this.m_addStepHoldTimeYears = "";
            }
            else if (l_step instanceof HoldStepData)
            {
                HoldStepData l_hold = (HoldStepData)l_step;
                this.m_addStepChoice = "ADD_HOLD_TIME";
                this.m_addStepNewTaskName = "";
                this.m_addStepExistingAbility = "";
                this.m_addStepNewAbility = "";
                this.m_addStepHoldTimeDays = String.valueOf(l_hold.getDays());
                this.m_addStepHoldTimeMonths = String.valueOf(l_hold.getMonths());
                this.m_addStepHoldTimeYears = String.valueOf(l_hold.getYears());
            }
            else if (l_step instanceof SupersededStepData)
            {
                this.m_addStepChoice = "WHEN_RECORD_SUPERSEDED";
                this.m_addStepNewTaskName = "";
                this.m_addStepExistingAbility = "";
                this.m_addStepNewAbility = "";
                this.m_addStepHoldTimeDays = "";
                this.m_addStepHoldTimeMonths = "";
                this.m_addStepHoldTimeYears = "";
            }
        }
    }
    
    /**
     * Validates the step data, and if the data is valid it will update the step
     * on the step list from which the edit link was clicked.  If the step data
     * is not valid, the error messages will be put into the passed-in HashMap.
     * @param p_errs The error HashMap to add any error messages for the user.
     * @return True if the step was successfully replaced, false otherwise.
     */
    protected boolean updateStep(HashMap p_errs)
    {
        boolean l_success = false;
        boolean l_newStep = false;
        
        DispositionStepData l_step = validateStep(p_errs);
        // Nothing changes when validation fails, or when no step type was chosen (validateStep
        // returns null).
        if (p_errs.isEmpty() && l_step != null)
        {
            try
            {
                if (m_stepToEdit >= m_steps.size())
                {
                    l_newStep = true;
                    m_steps.add(l_step);
                }
                else
                {
                    m_steps.insertElementAt(l_step, m_stepToEdit);
                }
                l_success = true;
            }
            catch (ArrayIndexOutOfBoundsException l_oobe)
            {
                // this shouldn't happen since we're just taking out and putting 
                // back in a blank step from the list.  If it did happen, the
                // user would probably need to start the edit again.
            }
        }
        // if we were replacing a step, we need to get rid of the original
        if (!l_newStep && l_success)
        {
            m_steps.remove(m_stepToEdit+1);
        }
        return l_success;
    }

    /**
     * Returns the correct JSP according to our current page.
     * @return A String of the appropriate JSP file name.
     */
    protected String getJSPForCurrentPage() {
        // For example, page 2 gives rm_disp_phase_new_pg2.jsp.
        return "rm_disp_phase_new_pg" + getPage() + ".jsp";
    }

    /**
     * Retrieves the phase indicated by m_phaseID from storage. If there is a 
     * problem retrieving the phase, this will log a trace message and return null.
     * @param p_rd The RequestData for this action.
     * @throws BridelinException if a problem occurs during retrieval.
     * @return The requested RetentionPhase.
     */
    protected RetentionPhase getPhaseFromStorage(RequestData p_rd) throws BridelinException {
        RetentionPhase l_phase = null;
        try
        {
            // A lookup failure is treated the same as a missing phase. The caller gets null either
            // way, never the exception.
            l_phase = DispositionManager.findRetentionPhase(WebuiUtil.unescapeQuotes(m_phaseID), p_rd.getVirtualServer(), p_rd.getContext());
        }
        catch (BridelinException l_xe)
        {
            // a missing phase is reported below and null is returned
        }
        // Only logs when tracing is on. The null return happens regardless.
        if (l_phase == null && WebuiLog.m_bTraceOn) {
            // they're trying to edit an unknown phase.  log it.
            WebuiLog.logTrace("DispositionPhaseData:503", "User attempted to retrieve nonexistent phase. ID = '" + m_phaseID + "'");
        } 

        return l_phase;
    }
    
    /**
     * Tries to convert a String to an Integer.  The String is known to
     * really be an Integer most of the time, with the exception of when
     * the entry is just a blank.  Blanks should be treated as zero, otherwise
     * null should be returned if there is a problem with the parsing. 
     * @param p_param The String to be converted to an Integer. 
     * @return The generated Integer if the conversion was successful (or the
     * String was blank).  Otherwise null is returned.
     */
    protected static Integer checkParamForInteger(String p_param)
    {
        // Only the empty string is treated as zero. Null, whitespace or text makes the Integer
        // constructor throw NumberFormatException, and null is returned.
        Integer l_ret = null;

        if (p_param != null && p_param.length() == 0)
        {
            // if they didn't put something, count it as zero
            l_ret = new Integer(0);
        }
        else
        {
            try
            {
                l_ret = new Integer(p_param);
            }
            catch (NumberFormatException l_nfe)
            {
                // we'll just return null as the error indicator
            }
        }
        return l_ret;
    }

    /**
     * Validates the Name/Description page, adding errors to the given HashMap
     * as appropriate.
     * @param p_errs A HashMap of errors to display to the user.
     */
    private void validateNameAndDescription(HashMap p_errs) {
        // Only the name is required. An empty description is accepted.
        if (m_name == null || m_name.equals("")) {
            p_errs.put("MUST_SPECIFY_DISPOSITION_PHASE_NAME", null);
        }
    }

    /**
     * Checks the step data for the current step being added based on 
     * the current contents of m_addStepChoice, and creates a new 
     * DispositionStepData as applicable.
     * @param p_errs The HashMap to add any errors to.
     * @return The newly created and completely filled DispositionStepData
     * if the data was correct, otherwise null.
     */
    private DispositionStepData validateStep(HashMap p_errs)
    {
        DispositionStepData l_returnStep = null;
        // Entry fields are cleared only on success. After an error they keep the user's input so
        // it can be corrected.
        if ("ADD_A_TASK".equals(m_addStepChoice)) {
            if (m_addStepNewTaskName == null || m_addStepNewTaskName.equals("")) {
                p_errs.put("MUST_SPECIFY_TASK_NAME", null);
            }
            // there are two possible elements that hold the ability name, since they're sometimes
            // input directly by the user as text.  If it's not null, it should override all
            // other options. 
            if (p_errs.isEmpty())
            {
                String l_ability = m_addStepNewAbility;

                // Typed ability text wins over the selected one, but text that is only whitespace
                // falls back to the selection.
                if ( (m_addStepNewAbility == null) || ( "".equals(m_addStepNewAbility.trim()) ) )
                {
                    l_ability = m_addStepExistingAbility;
                }
                l_returnStep = new TaskStepData(WebuiUtil.escapeQuotes(m_addStepNewTaskName), WebuiUtil.escapeQuotes(l_ability));
                m_addStepNewTaskName = "";
                m_addStepExistingAbility = "";
                m_addStepNewAbility = "";
                m_addStepChoice = "";
            }
        } else if ("ADD_HOLD_TIME".equals(m_addStepChoice)) {
            Integer l_days = checkParamForInteger(m_addStepHoldTimeDays);
            Integer l_months = checkParamForInteger(m_addStepHoldTimeMonths);
            Integer l_years = checkParamForInteger(m_addStepHoldTimeYears);
            
            // Each part must be blank or a non-negative integer, and at least one must be above
            // zero. For example, blank, blank, 2 is accepted as 0 days, 0 months, 2 years, while
            // 0, 0, 0 is rejected.
            if (l_days == null || l_months == null || l_years == null
                    || l_days.intValue() < 0 || l_months.intValue() < 0 || l_years.intValue() < 0) {
                p_errs.put("HOLD_TIME_MUST_BE_NUMERIC", null);
            } else if (l_days.intValue() == 0 && l_months.intValue() == 0 && l_years.intValue() == 0) {
                p_errs.put("HOLD_TIME_MUST_BE_NUMERIC", null);
            }
            // at this point everything is okay, so make the step
            if (p_errs.isEmpty())
            {
                l_returnStep = new HoldStepData(l_days, l_months, l_years);
                m_addStepHoldTimeDays = "";
                m_addStepHoldTimeMonths = "";
                m_addStepHoldTimeYears = "";
                m_addStepChoice = "";
            }
        }
        else if ("WHEN_RECORD_SUPERSEDED".equals(m_addStepChoice)) {
            // A superseded step has no parameters, so it can never fail validation.
            l_returnStep = new SupersededStepData();
            m_addStepChoice = "";
            m_addStepNewTaskName = "";
            m_addStepExistingAbility = "";
            m_addStepNewAbility = "";
            m_addStepHoldTimeDays = "";
            m_addStepHoldTimeMonths = "";
            m_addStepHoldTimeYears = "";
        }
        return l_returnStep;
    }

    /**
     * Validates the Add Step page, adding any data errors to the given
     * HashMap, and appends the step to the list if it is valid.
     * @param p_errs A HashMap to add errors to.
     */
    private void addNewStep(HashMap p_errs)
    {
        DispositionStepData l_step = validateStep(p_errs);
        if (p_errs.isEmpty() && l_step != null)
        {
            m_steps.add(l_step);
        }
    }
    
    /**
     * Validates the final disposition step, ensuring that an accession or transfer
     * location was given in the appropriate places. If not, an error message is given.
     * @param p_errs The HashMap of error messages to display to the user.
     */
    private void validateFinalDisposition(HashMap p_errs)
    {
        // Deletion needs no location. Any other unknown choice passes without error.
        if (FINAL_DISPOSITION_ACCESS.equals(m_finalDispositionChoice)) {
            if (m_accessionLocation == null || m_accessionLocation.equals("")) {
                p_errs.put("MUST_SPECIFY_ACCESS_LOCATION", null);
            }
        }
        else if (FINAL_DISPOSITION_TRANSFER.equals(m_finalDispositionChoice)) {
            if (m_transferLocation == null || m_transferLocation.equals("")) {
                p_errs.put("MUST_SPECIFY_TRANSFER_LOCATION", null);
            }
        }
    }
    
    /**
     * Moves the indicated step up or down the step list (if possible).  Returns true
     * if the movement happened, otherwise false.
     * @param p_rd The RequestData for this action.
     * @return true if movement was successful, false otherwise.
     */
    private boolean moveStep(RequestData p_rd)
    {
        boolean l_stepMoved = false;
        // -1, the default, means no move was requested. Step 0 ignores the direction because it
        // cannot move up.
        int l_moveStep = ServletUtil.getIntParameter(p_rd.getReq(), STEP_TO_MOVE, -1);
        if (l_moveStep == 0)
        {
            // the first step can only move down
            l_stepMoved = moveStepDown(l_moveStep);
        }
        else if (l_moveStep > 0)
        {
            int l_moveDirection = ServletUtil.getIntParameter(p_rd.getReq(), STEP_TO_MOVE_DIRECTION, -1);
            // A missing or negative direction means up. Zero or higher means down.
            if (l_moveDirection < 0)
            {
                l_stepMoved = moveStepUp(l_moveStep);
            }
            else
            {
                l_stepMoved = moveStepDown(l_moveStep);
            }
        }
        return l_stepMoved;
    }

    /**
     * Moves the step at the indicated position up one step if possible.  If 
     * the recommended step position is already the top position, we just return
     * and leave everything as is since there isn't anything we can do.  The step
     * is removed and added again at the new position.
     * @param p_pos The position in m_steps at which the step to move resides.
     * @return True if the move succeeded, false otherwise.
     */
    private boolean moveStepUp(int p_pos)
    {
        boolean l_success = false;
        int l_newPos = p_pos - 1;
        // The upper bound is not checked here. A position past the end makes remove throw, and the
        // catch reports no move.
        if (p_pos >= 1) // can't move something already on top up any more
        {
            try
            {
                Object l_oldStep = m_steps.remove(p_pos);
                m_steps.add(l_newPos, l_oldStep);
                l_success = true;
            }
            catch (ArrayIndexOutOfBoundsException l_toss)
            {
                // the step moved probably didn't exist, so just continue on
            }
        }
        return l_success;
    }

    /**
     * Moves the step at the indicated position down one step if possible.  If 
     * the recommended step position is already the bottom position, we just return
     * and leave everything as is since there isn't anything we can do.  The step
     * is removed and added again at the new position.
     * @param p_pos The position in m_steps at which the step to move resides.
     * @return True if the move succeeded, false otherwise.
     */
    private boolean moveStepDown(int p_pos)
    {
        boolean l_success = false;
        int l_newPos = p_pos + 1;
        // The last step cannot move down. For example, with 3 steps, position 2 gives 3, which is
        // not less than 3, so nothing happens.
        if (l_newPos < m_steps.size())
        {
            try
            {
                Object l_oldStep = m_steps.remove(p_pos);
                m_steps.add(l_newPos, l_oldStep);
                l_success = true;
            }
            catch (ArrayIndexOutOfBoundsException l_toss)
            {
                // the step moved probably didn't exist, so just continue on
            }
        }
        return l_success;
    }

    /**
     * Attempts to delete the step indicated on the form by the user.
	 * The delete will still succeed, even if the desired Step is the
	 * last one listed in the steps list.
     * @param p_rd The RequestData for this action.
     * @return True if the delete succeeded, false otherwise.
     */
    private boolean deleteStep(RequestData p_rd)
    {
        boolean l_success = false;
        // -1, the default, means no delete was requested. An index past the end is ignored through
        // the catch.
        int l_stepToDelete = ServletUtil.getIntParameter(p_rd.getReq(), STEP_TO_DELETE, -1);
        if (l_stepToDelete >= 0)
        {
            try
            {
                m_steps.remove(l_stepToDelete);
                l_success = true;
            }
            catch (ArrayIndexOutOfBoundsException l_toss)
            {
                // the step to delete doesn't exist, so there is nothing to remove
            }
        }
        return l_success;
    }
    
    /**
     * Retrieves the DispositionSteps associated with the phase, and creates
     * a Vector with the translated step data.
     * @param p_rd The RequestData for this action.
     * @param p_phase The RetentionPhase from which to create the step list.
     * @return A Vector of DispositionStepData objects.
     * @throws BridelinException if a problem occurs during step retrieval.
     */
    private Vector getStepsFromStorage(RequestData p_rd, RetentionPhase p_phase) throws BridelinException {
        // Storage step types other than the three known ones are skipped, so the form can show
        // fewer steps than the phase holds.
        RetentionStep[] l_retentionSteps = p_phase.getSteps(p_rd.getContext());
        Vector l_return = new Vector();

        if (l_retentionSteps != null)
        {
            DispositionStepData l_step = null;
            for (int i = 0; i < l_retentionSteps.length; i++)
            {
                if (l_retentionSteps[i] instanceof TaskRetentionStep) {
                    TaskRetentionStep l_taskRS = (TaskRetentionStep)l_retentionSteps[i];
                    Ability l_ability = l_taskRS.getAbility();
                    l_step = new TaskStepData(WebuiUtil.escapeQuotes(l_taskRS.getTaskName()), WebuiUtil.escapeQuotes(l_ability.getName()));
                    l_return.add(l_step);
                } else if (l_retentionSteps[i] instanceof TimerRetentionStep) {
                    TimerRetentionStep l_timerRS = (TimerRetentionStep)l_retentionSteps[i];
                    l_step = new HoldStepData(l_timerRS.getDays(), l_timerRS.getMonths(), l_timerRS.getYears());
                    l_return.add(l_step);
                } else if (l_retentionSteps[i] instanceof SupersededRetentionStep) {
                    l_step = new SupersededStepData();
                    l_return.add(l_step);
                }
            }
        }
        return l_return;
    }

    // information for the new phase wizard form
    private int m_page = 1;

    private int m_pageToValidate = 0;

    private boolean m_doSave = false;

    private int m_stepToEdit = 0;

    private String m_name = null;

    private String m_desc = null;

    private String m_phaseID = null;

    private Vector m_steps = new Vector();

    private String m_addStepChoice = null;

    private String m_addStepNewTaskName = null;

    private String m_addStepExistingAbility = null;

    private String m_addStepNewAbility = null;

    private String m_addStepHoldTimeDays = null;

    private String m_addStepHoldTimeMonths = null;

    private String m_addStepHoldTimeYears = null;
    
    private String m_finalDispositionChoice = null;
    
    private String m_accessionLocation = null;
    
    private String m_transferLocation = null;

    /**
     * Fields that have a visible_ twin on some page and are copied by getSubmitJavascript. The
     * existing ability is handled separately because it is a select.
     */
    private static final String m_hiddenProps[] = { 
                PHASE_NAME, 
                PHASE_DESC, 
                ADDSTEP_HOLD_TIME_DAYS, 
                ADDSTEP_HOLD_TIME_MONTHS, 
                ADDSTEP_HOLD_TIME_YEARS,
                ADDSTEP_NEW_TASK_NAME,
                ADDSTEP_NEW_ABILITY,
                FINAL_DISPOSITION_ACCESSION_LOCATION,
                FINAL_DISPOSITION_TRANSFER_LOCATION
                };

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/DispositionPhaseData.java#1 $");
    }
}
