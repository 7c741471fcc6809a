/*
 * Routes disposition-phase requests by subaction to handlers that either render a JSP page or
 * write retention phase changes through DispositionManager and RetentionPhase, then render. Render
 * handlers place a cancel target, a form target, the DispositionPhaseData built from the request
 * and an error map in request attributes before forwarding to the JSP. Write handlers collect
 * message keys in a HashMap: an empty map leads to the list page, while a non-empty one rolls back
 * the context and re-renders the same form with those errors. Editing runs confirm page, then edit
 * page, then step edit with save or cancel back to the edit page, then save. Any exception that
 * escapes a handler reaches dispatch, which rolls back, logs and shows a generic error page.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionRule;
import com.bridelin.storageServer.api.recordsManagement.disposition.InvalidDispositionActionException;
import com.bridelin.storageServer.api.recordsManagement.disposition.RetentionPhase;
import com.bridelin.storageServer.api.recordsManagement.disposition.RetentionStep;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.DuplicateAbilityException;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.JSPManager;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webui.WebuiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
	Entry point for the UI to create and modify Retention Phases
*/
public class DispositionPhase{

	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/DispositionPhase.java#1 $");
	}

	//actions
	public static final String ACTION_DISPOSITION_PHASE = "dispositionPhase";

	//sub-actions
	public static final String SUBACTION_LIST = "listAll";
	public static final String SUBACTION_NEW_PHASE = "newPhase";
	public static final String SUBACTION_SAVE_NEW_PHASE = "saveNewPhase";
	public static final String SUBACTION_EDIT_PHASE = "editPhase";
	public static final String SUBACTION_SAVE_EXISTING_PHASE = "saveExistingPhase";
	public static final String SUBACTION_DELETE_PHASE = "deletePhase";
	public static final String SUBACTION_EDIT_STEP = "editStep";
	public static final String SUBACTION_SAVE_STEP = "saveStep";
	public static final String SUBACTION_CANCEL_STEP_EDIT = "cancelStepEdit";
	public static final String SUBACTION_CONFIRM_EDIT_PHASE = "confirmPhaseEdit";

	public static final String CANCEL_TARGET = "cancelTarget";
	public static final String FORM_TARGET = "formTarget";
	public static final String STEP_EDIT_TARGET = "stepEditTarget";
	public static final String DP_DATA="dpData";
	public static final String ERROR_MAP = "errorMap";
	public static final String RULES_AFFECTED = "rulesAffected";
	public static final String MESSAGE = "msg";
	public static final String ERROR_MESSAGE = "errMsg";

	/**
	 * Compares the subaction to each SUBACTION_ constant in turn. An unknown subaction throws, and
	 * a null one makes equals throw NullPointerException, so both take the same catch path as a
	 * failing handler.
	 */
	public static void dispatch(RequestData p_rd) throws Exception{
		try{
			if(p_rd.getSubaction().equals(SUBACTION_LIST)){
				printList(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_NEW_PHASE)){
				printNewPhase(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_SAVE_NEW_PHASE)){
				commitNewPhase(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_EDIT_PHASE)){
				printEditPhase(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_EDIT_STEP)){
				printEditStep(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_SAVE_STEP)){
				updateStep(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_CANCEL_STEP_EDIT)){
				cancelStepEdit(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_SAVE_EXISTING_PHASE)){
				commitExistingPhase(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_DELETE_PHASE)){
				deletePhase(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_CONFIRM_EDIT_PHASE)){
				printConfirmEditPhase(p_rd);
			}
			else{
				throw new Exception("DispositionPhase:49 - invalid subaction for DispositionPhase");
			}
		}
		catch(Exception e){
			// Rolls back whatever the failed handler had written in the context before the error
			// page is shown. A rollback failure is only logged, so the error page is still
			// printed.
			try{
				p_rd.getContext().rollbackContext();
			}
			catch(BridelinException xe){
				WebuiLog.logError("DispositionPhase:55",
					"An unexpected exception was caught while rolling back context",xe);
			}
			WebuiLog.logError("DispositionPhase:59","An unexpected exception was caught in DispositionPhase", e);
			WebuiServlet.printErrorPage(p_rd, "UNKNOWN_DISPOSITION_PHASE_ERROR", false);
		}
	}


	/**
	 * Each URL builder uses getWebuiPath with ACTION_DISPOSITION_PHASE. The phase-specific ones
	 * append a phaseID parameter, passed through ServletUtil.string2HttpSafe.
	 */
	public static String getListURL(String p_fileName, String p_goBackTo, String p_securityToken){
		return WebuiUtil.getWebuiPath(p_fileName, ACTION_DISPOSITION_PHASE,
				SUBACTION_LIST, p_goBackTo, p_securityToken);
	}

	public static String getNewPhaseURL(String p_fileName, String p_goBackTo, String p_securityToken){
		return WebuiUtil.getWebuiPath(p_fileName, ACTION_DISPOSITION_PHASE,
				SUBACTION_NEW_PHASE, p_goBackTo, p_securityToken);
	}

	/**
	 * Leads to SUBACTION_CONFIRM_EDIT_PHASE rather than SUBACTION_EDIT_PHASE, so the user sees the
	 * rules affected by the change first. The confirm page's form then posts to
	 * SUBACTION_EDIT_PHASE.
	 */
	public static String getEditPhaseURL(String p_fileName, String p_goBackTo, String p_phaseID, String p_securityToken){
		return WebuiUtil.getWebuiPath(p_fileName, ACTION_DISPOSITION_PHASE,
				SUBACTION_CONFIRM_EDIT_PHASE, p_goBackTo, p_securityToken) + "&" + "phaseID" +
				"=" + ServletUtil.string2HttpSafe(p_phaseID);
	}

	/**
		Creates the url to start editing a step of the given phase.
	*/
	public static String getEditStepURL(String p_fileName, String p_goBackTo, String p_phaseID, String p_securityToken){
		return WebuiUtil.getWebuiPath(p_fileName, ACTION_DISPOSITION_PHASE,
				SUBACTION_EDIT_STEP, p_goBackTo, p_securityToken) + "&" + "phaseID" +
				"=" + ServletUtil.string2HttpSafe(p_phaseID);
	}

	public static String getDeletePhaseURL(String p_fileName, String p_goBackTo, String p_phaseID, String p_securityToken){
		return WebuiUtil.getWebuiPath(p_fileName, ACTION_DISPOSITION_PHASE,
				SUBACTION_DELETE_PHASE, p_goBackTo, p_securityToken) + "&" + "phaseID" +
				"=" + ServletUtil.string2HttpSafe(p_phaseID);
	}

	private static void printList(RequestData p_rd) throws Exception{
		// Cancel leads back to the path WebuiUtil.getBackPath gives for the current entry.
		p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
		JSPManager.doJSP("rm_disp_phase_list.jsp", p_rd);
	}

	/**
	 * Renders one page of the new-phase wizard. Errors passed in by a caller are shown as they
	 * are. Only when the map is empty does validateWizardPages run and its result get shown.
	 * Reassigning p_errs changes only this local reference.
	 */
	private static void printNewPhase(RequestData p_rd, DispositionPhaseData p_dpData, HashMap p_errs) throws Exception{
		if( p_errs.isEmpty() ){
			p_errs = p_dpData.validateWizardPages(p_rd);
		}
		p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_PHASE, SUBACTION_LIST));
		// On page 4 the form posts to SUBACTION_SAVE_NEW_PHASE. On any other page it posts back to
		// SUBACTION_NEW_PHASE, so each submission re-enters this method with the submitted values.
		if (p_dpData.getPage() == 4) {
			p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_PHASE, SUBACTION_SAVE_NEW_PHASE));
		} else {
			p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_PHASE, SUBACTION_NEW_PHASE));
		}
		p_rd.getReq().setAttribute(DP_DATA, p_dpData);
		p_rd.getReq().setAttribute(ERROR_MAP, p_errs);
		JSPManager.doJSP(p_dpData.getJSPForCurrentPage(), p_rd);
	}

	private static void printNewPhase(RequestData p_rd) throws Exception{
		// The empty map makes the wizard validate the submitted pages itself.
		HashMap l_errs = new HashMap();
		DispositionPhaseData l_dpData = new DispositionPhaseData(p_rd);
		printNewPhase(p_rd, l_dpData, l_errs);
	}

	/**
		Lets the user confirm they intend to make their changes to the phase
	*/
	private static void printConfirmEditPhase(RequestData p_rd) throws Exception{
		// Needs a phase that still exists. If the lookup returns null, PHASE_DOES_NOT_EXIST is
		// shown and nothing else is set.
		DispositionPhaseData l_dpData = new DispositionPhaseData(p_rd);
		RetentionPhase l_phase = l_dpData.getPhaseFromStorage(p_rd);
		if(l_phase == null){
			WebuiServlet.printErrorPage(p_rd, "PHASE_DOES_NOT_EXIST", false);
			return;
		}
		p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_PHASE, SUBACTION_LIST));
		p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_PHASE, SUBACTION_EDIT_PHASE));
		p_rd.getReq().setAttribute(ERROR_MAP, new HashMap());
		p_rd.getReq().setAttribute(DP_DATA, l_dpData);
		// get the rules affected by editing the phase
		p_rd.getReq().setAttribute(RULES_AFFECTED, getRulesAffectedByPhaseChange(l_phase, p_rd));
		JSPManager.doJSP("rm_disp_phase_edit_confirm.jsp", p_rd);
	}

	/**
	 * Builds a map from the name of each rule of this virtual server that uses the phase to the
	 * names of the record categories using that rule. The two empty strings are passed as the
	 * first two search arguments. A null or empty search result gives an empty map. A rule with no
	 * categories maps to an empty array. Two rules with the same name keep only the later entry.
	 */
	private static HashMap getRulesAffectedByPhaseChange(RetentionPhase p_phase, RequestData p_rd) throws BridelinException{
		HashMap l_return = new HashMap();
		DispositionRule[] l_rules = DispositionManager.searchForDispositionRules("", "", p_rd.getVirtualServer(), p_phase, p_rd.getContext());
		if(l_rules != null && l_rules.length > 0){
			for(int i = 0; i < l_rules.length; i++){
				FileSystemEntry[] l_entries = DispositionRuleWebUI.getRecordCategoriesUsingDispositionRule(l_rules[i], p_rd.getContext());
				ArrayList l_categoryNames = new ArrayList();
				if(l_entries != null){
					for(int j = 0; j < l_entries.length; j++){
						l_categoryNames.add(l_entries[j].getName());
					}
				}
				// Converted to a String[] so each map value has a fixed array type.
				String[] l_thisRulesCategories = (String[])l_categoryNames.toArray(new String[l_categoryNames.size()]);
				l_return.put(l_rules[i].getName(p_rd.getContext()), l_thisRulesCategories);
			}
		}
		return l_return;
	}

	/**
	 * With p_getPhase true, the form is filled from the stored phase, as on first entry. With
	 * false, it keeps the values carried in the request, which re-renders after validation, a step
	 * update or a step cancel need. The phase is looked up either way, so a deleted phase gives
	 * PHASE_DOES_NOT_EXIST.
	 */
	private static void printEditPhase(RequestData p_rd, DispositionPhaseData p_dpData, HashMap p_errs, boolean p_getPhase) throws Exception{
		RetentionPhase l_phase = p_dpData.getPhaseFromStorage(p_rd);
		if(l_phase == null){
			WebuiServlet.printErrorPage(p_rd, "PHASE_DOES_NOT_EXIST", false);
			return;
		}
		if(p_getPhase){
			p_dpData.prepopulateForm(p_rd, l_phase);
		}
		p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_PHASE, SUBACTION_LIST));
		p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_PHASE, SUBACTION_SAVE_EXISTING_PHASE));
		p_rd.getReq().setAttribute(STEP_EDIT_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_PHASE, SUBACTION_EDIT_STEP));
		p_rd.getReq().setAttribute(ERROR_MAP, p_errs);
		p_rd.getReq().setAttribute(DP_DATA, p_dpData);
		JSPManager.doJSP("rm_disp_phase_edit.jsp", p_rd);
	}

	private static void printEditPhase(RequestData p_rd) throws Exception{
		HashMap l_errs = new HashMap();
		DispositionPhaseData l_dpData = new DispositionPhaseData(p_rd);
		printEditPhase(p_rd, l_dpData, l_errs, true);
	}

	private static void printEditStep(RequestData p_rd, DispositionPhaseData p_dpData, HashMap p_errs) throws Exception{
		RetentionPhase l_phase = p_dpData.getPhaseFromStorage(p_rd);
		if(l_phase == null){
			WebuiServlet.printErrorPage(p_rd, "PHASE_DOES_NOT_EXIST", false);
			return;
		}
		// Cancelling a step edit goes through SUBACTION_CANCEL_STEP_EDIT, so the phase edit page
		// is rebuilt from the request values.
		p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_PHASE, SUBACTION_CANCEL_STEP_EDIT));
		p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_PHASE, SUBACTION_SAVE_STEP));
		p_rd.getReq().setAttribute(ERROR_MAP, p_errs);
		p_rd.getReq().setAttribute(DP_DATA, p_dpData);
		JSPManager.doJSP("rm_disp_phase_step_edit.jsp", p_rd);
	}

	private static void printEditStep(RequestData p_rd) throws Exception{
		HashMap l_errs = new HashMap();
		DispositionPhaseData l_dpData = new DispositionPhaseData(p_rd);
		// The step form must be filled before rendering; the overload below does not do it, so
		// re-renders after a failed update keep the submitted values.
		l_dpData.prepopulateStepEditForm(p_rd);
		printEditStep(p_rd, l_dpData, l_errs);
	}

	/**
	 * Creates the phase, then its steps, then its final action, all in the request context. Any
	 * error key rolls everything back and re-shows the wizard. Because the map is then non-empty,
	 * printNewPhase shows these errors without revalidating.
	 */
	private static void commitNewPhase(RequestData p_rd) throws Exception{
		DispositionPhaseData l_dpData = new DispositionPhaseData(p_rd);
		RetentionPhase l_phase = null;
		HashMap l_errs = new HashMap();
		// A missing permission skips creation entirely but still goes through rollback and
		// re-rendering below.
		if(!p_rd.canCreateDispositionRules()){
			l_errs.put("DISPOSITION_PHASE_PERMISSION_ERROR", null);
		}
		if(l_errs.isEmpty()){
			try{
				l_phase = DispositionManager.createRetentionPhase(
						WebuiUtil.unescapeQuotes(l_dpData.getName()),
						WebuiUtil.unescapeQuotes(l_dpData.getDesc()),
						p_rd.getVirtualServer(),
						p_rd.getContext());
				commitRetentionSteps(p_rd, l_dpData, l_phase, l_errs);
				// Runs even if commitRetentionSteps recorded DUPLICATE_ABILITY. The rollback below
				// discards both.
				commitRetentionAction(p_rd, l_dpData, l_phase, l_errs);
			}
			catch(BridelinException l_xe){
				// An InvalidDispositionActionException is taken here as a name clash. Every other
				// BridelinException becomes a generic creation error.
				if(l_xe instanceof InvalidDispositionActionException){
					l_errs.put("PHASE_NAME_MUST_BE_UNIQUE", null);
				}
				else{
					l_errs.put("PHASE_CREATION_ERROR", null);
					WebuiLog.logError("DispositionPhase:280","Got exception trying to create new phase: "+l_xe.getMessage());
				}
			}
		}
		// Only an empty error map counts as success and leads to the list page.
		if(l_errs.isEmpty()){
			printList(p_rd);
		}
		else{
			try{
				p_rd.getContext().rollbackContext();
			}
			catch(BridelinException l_xe){
				WebuiServlet.printErrorPage(p_rd, "UNKNOWN_DISPOSITION_PHASE_ERROR", false);
				WebuiLog.logError("DispositionPhase:294","Got error trying to roll back context: "+l_xe.getMessage());
			}
			printNewPhase(p_rd, l_dpData, l_errs);
		}
	}

	/**
	 * Replaces the phase's steps: every stored step is deleted, then each step from the form is
	 * added in list order. A task step reuses the ability found by name, or creates one with an
	 * empty description. A hold step passes years, months and days. A superseded step needs no
	 * data. Any other step type is skipped. DuplicateAbilityException is recorded as
	 * DUPLICATE_ABILITY and stops the remaining steps. Other BridelinExceptions reach the caller.
	 */
	private static void commitRetentionSteps(RequestData p_rd, DispositionPhaseData p_dpData, RetentionPhase p_phase, HashMap p_errs) throws BridelinException{
		RetentionStep[] l_previousSteps = p_phase.getSteps(p_rd.getContext());
		if(l_previousSteps != null){
			for(int i = 0; i < l_previousSteps.length; i++){
				p_phase.deleteStep(l_previousSteps[i], p_rd.getContext());
			}
		}
		try{
			Iterator l_stepsIter = p_dpData.getSteps().iterator();
			while(l_stepsIter.hasNext()){
				DispositionStepData l_thisStep = (DispositionStepData)l_stepsIter.next();
				if(l_thisStep instanceof TaskStepData){
					TaskStepData l_thisTaskStep = (TaskStepData)l_thisStep;
					Ability l_ability = RolesManager.findAbility(
							WebuiUtil.unescapeQuotes(l_thisTaskStep.getAbility()), p_rd.getVirtualServer(), p_rd.getContext());
					if(l_ability == null){
						l_ability = RolesManager.createAbility(
								WebuiUtil.unescapeQuotes(l_thisTaskStep.getAbility()), "", p_rd.getVirtualServer(), p_rd.getContext());
					}
					p_phase.addTaskRetentionStep(
							WebuiUtil.unescapeQuotes(l_thisTaskStep.getTaskName()),
							l_ability,
							p_rd.getContext());
				}
				else if(l_thisStep instanceof HoldStepData){
					HoldStepData l_thisHoldStep = (HoldStepData)l_thisStep;
					p_phase.addTimerRetentionStep(
							l_thisHoldStep.getYears(),
							l_thisHoldStep.getMonths(),
							l_thisHoldStep.getDays(),
							p_rd.getContext());
				}
				else if(l_thisStep instanceof SupersededStepData){
					p_phase.addSupersededRetentionStep(p_rd.getContext());
				}
			}
		}
		catch(DuplicateAbilityException l_xe){
			p_errs.put("DUPLICATE_ABILITY", null);
		}
	}

	/**
	 * Sets one of three final results, matched by choice string. Any other string leaves the
	 * phase's result unchanged. The choice must not be null, since equals is called on it.
	 */
	private static void commitRetentionAction(RequestData p_rd, DispositionPhaseData p_dpData, RetentionPhase p_phase, HashMap p_errs) throws BridelinException{
		String l_retentionType = p_dpData.getFinalDispositionChoice();
		if(l_retentionType.equals("FINAL_DISPOSITION_ACCESS_TO")){
			p_phase.makeResultAccede(
					WebuiUtil.unescapeQuotes(p_dpData.getFinalDispositionAccessionLocation()),
					p_rd.getContext());
		}
		else if(l_retentionType.equals("FINAL_DISPOSITION_TRANSFER_TO")){
			p_phase.makeResultTransfer(
					WebuiUtil.unescapeQuotes(p_dpData.getFinalDispositionTransferLocation()),
					p_rd.getContext());
		}
		else if(l_retentionType.equals("DELETE")){
			p_phase.makeResultDestroy(p_rd.getContext());
		}
	}

	/**
	 * A request that is not a save only validates and re-renders the edit page with the submitted
	 * values. A save needs permission and a stored phase, validates, then writes name,
	 * description, steps and action. Any recorded error rolls back and re-shows the edit page.
	 */
	private static void commitExistingPhase(RequestData p_rd) throws Exception{
		DispositionPhaseData l_dpData = new DispositionPhaseData(p_rd);
		HashMap l_errs = new HashMap();
		RetentionPhase l_phase = null;
		if(!p_rd.canModifyDispositionRules()){
			l_errs.put("DISPOSITION_PHASE_PERMISSION_ERROR", null);
		}
		// if the save was not requested, just reprint the edit page and return
		if(!l_dpData.isSaveRequested()){
			l_dpData.validateEditPage(p_rd, l_errs);
			printEditPhase(p_rd, l_dpData, l_errs, false);
			return;
		}
		if(l_errs.isEmpty()){
			// Re-read at save time, because the phase may have been deleted since the edit page
			// was shown.
			l_phase = l_dpData.getPhaseFromStorage(p_rd);
			if(l_phase == null){
				WebuiServlet.printErrorPage(p_rd, "PHASE_DOES_NOT_EXIST", false);
				return;
			}else{
				l_dpData.validateEditPage(p_rd, l_errs);
			}
			if(l_errs.isEmpty()){
				try{
					l_phase.setName(WebuiUtil.unescapeQuotes(l_dpData.getName()), p_rd.getContext());
					l_phase.setDescription(WebuiUtil.unescapeQuotes(l_dpData.getDesc()), p_rd.getContext());
					commitRetentionSteps(p_rd, l_dpData, l_phase, l_errs);
					commitRetentionAction(p_rd, l_dpData, l_phase, l_errs);
				}catch (BridelinException l_xe) {
					// As in commitNewPhase, InvalidDispositionActionException is read as a
					// duplicate name. Anything else becomes PHASE_EDIT_ERROR and is traced only
					// when tracing is on.
					if( l_xe instanceof InvalidDispositionActionException){
						l_errs.put("PHASE_NAME_MUST_BE_UNIQUE", null);
					}else{
						if(WebuiLog.m_bTraceOn){
							WebuiLog.logTrace("DispositionPhase:340","Got unexpected exception updating phase" + l_xe.getMessage());
						}
						l_errs.put("PHASE_EDIT_ERROR", null);
					}
				}
			}
		}
		if(l_errs.isEmpty()){
			printList(p_rd);
		}
		else{
			try{
				p_rd.getContext().rollbackContext();
			}
			catch(BridelinException l_xe){
				WebuiLog.logError("DispositionPhase:353","Got exception rolling back context from phase update: "+l_xe.getMessage());
				WebuiServlet.printErrorPage(p_rd, "PHASE_EDIT_ERROR", false);
			}
			printEditPhase(p_rd, l_dpData, l_errs, false);
		}
	}

	/**
	 * Permission is checked before the phase is looked up. A phase that is no longer found just
	 * shows the list.
	 */
	private static void deletePhase(RequestData p_rd) throws Exception{
		if(!p_rd.canModifyDispositionRules()){
			WebuiServlet.printErrorPage(p_rd, "DISPOSITION_PHASE_PERMISSION_ERROR", false);
			return;
		}
		DispositionPhaseData l_dpData = new DispositionPhaseData(p_rd);
		RetentionPhase l_phase = l_dpData.getPhaseFromStorage(p_rd);
		if (l_phase != null){
			try{
				DispositionManager.deleteRetentionPhase(l_phase, p_rd.getContext());
			}
			catch(BridelinException l_xe){
				WebuiLog.logError("DispositionPhase:378", "Caught unexpected exception deleting phase"+l_xe.getMessage());
				p_rd.getContext().rollbackContext();
				String l_errMessage = "";
				if( l_xe instanceof InvalidDispositionActionException ){
					l_errMessage = p_rd.getMessageBundle().getFormattedString("CANNOT_DELETE_PHASE_IN_USE", l_phase.getName(p_rd.getContext()));
				}else{
					l_errMessage = p_rd.getMessageBundle().getFormattedString("PHASE_DELETION_ERROR", l_phase.getName(p_rd.getContext()));
				}
				p_rd.getReq().setAttribute(ERROR_MESSAGE, l_errMessage);
			}
		}
		printList(p_rd);
	}

	/**
		If the step is actually updated, this method forwards to the phase edit
		page
	*/
	private static void updateStep(RequestData p_rd) throws Exception{
		DispositionPhaseData l_dpData = new DispositionPhaseData(p_rd);
		HashMap l_errs = new HashMap();
		// Only the error map is handed to l_dpData.updateStep. The phase in storage is neither
		// read nor written here, since printEditPhase is called with p_getPhase false.
		boolean l_stepUpdated = l_dpData.updateStep(l_errs);
		if(!l_stepUpdated){
			printEditStep(p_rd, l_dpData, l_errs);
		}
		else{
			printEditPhase(p_rd, l_dpData, l_errs, false);
		}
	}

	private static void cancelStepEdit(RequestData p_rd) throws Exception{
		// Passing false keeps the values carried in the request instead of reloading the stored
		// phase.
		HashMap l_errs = new HashMap();
		DispositionPhaseData l_dpData = new DispositionPhaseData(p_rd);
		printEditPhase(p_rd, l_dpData, l_errs, false);
	}
}
