package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.Cutoff;
import com.bridelin.storageServer.api.recordsManagement.disposition.CutoffCriteria;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionRule;
import com.bridelin.storageServer.api.recordsManagement.disposition.InvalidDispositionActionException;
import com.bridelin.storageServer.api.recordsManagement.disposition.RetentionPhase;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.dasl.api.DaslResultSet;
import com.bridelin.webdav.dasl.api.DaslStatement;
import com.bridelin.webdav.properties.DispositionRuleProperty;
import com.bridelin.webdav.properties.DocumentClassProperty;
import com.bridelin.webui.Details;
import com.bridelin.webui.JSPManager;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webui.WebuiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class DispositionRuleWebUI
{

	public static void dispatch(RequestData p_rd) throws Exception
	{
		try
		{
			//List Disposition Rules
			if(p_rd.getSubaction().equals(SUBACTION_LIST_RULES))
			{
				printList(p_rd);
			}
			//Add a disposition rule
			else if(p_rd.getSubaction().equals(SUBACTION_ADD_RULE))
			{
				printAddRule(p_rd);
			}
			//Save a new disposition rule
			else if(p_rd.getSubaction().equals(SUBACTION_SAVE_NEW_RULE))
			{
				saveNewRule(p_rd);
			}
			
			//Edit an existing disposition rule
			else if(p_rd.getSubaction().equals(SUBACTION_EDIT_RULE))
			{
				printEditRule(p_rd);
			}
			//Save an existing disposition rule
			else if(p_rd.getSubaction().equals(SUBACTION_SAVE_EXISTING_RULE))
			{
				saveExistingRule(p_rd);
			}
			//Edit phases of an existing rule
			else if(p_rd.getSubaction().equals(SUBACTION_CHANGE_PHASES))
			{
				printChangePhases(p_rd);
			}
			//Save phase changes of an existing rule
			else if(p_rd.getSubaction().equals(SUBACTION_SAVE_PHASES))
			{
				savePhaseChanges(p_rd);
			}
			//Cancel phase changes of an existing rule
			else if(p_rd.getSubaction().equals(SUBACTION_CANCEL_PHASE_CHANGE))
			{
				cancelPhaseChanges(p_rd);
			}
			//Add a phase to an existing rule
			else if(p_rd.getSubaction().equals(SUBACTION_ADD_PHASE))
			{
				printAddPhaseToRule(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_CANCEL_PHASE_ADD))
			{
				cancelAddPhase(p_rd);
			}
			//Edit the cutoff of an existing rule
			else if(p_rd.getSubaction().equals(SUBACTION_CHANGE_CUTOFF))
			{
				printChangeCutoff(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_CANCEL_CHANGE_CUTOFF))
			{
				cancelCutoffChanges(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_SAVE_CUTOFF_CHANGES))
			{
				saveCutoffChanges(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_CONFIRM_EDIT_RULE))
			{
				printConfirmEditRule(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_VIEW_RULE))
			{
				printViewRule(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_ASSIGN_RULE))
			{
				assignRuleToCategory(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_PRINT_ASSIGN_RULE))
			{
				printAssignRuleToCategory(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_CONFIRM_DELETE_RULE))
			{
				printConfirmDeleteRule(p_rd);
			}
			else if(p_rd.getSubaction().equals(SUBACTION_DELETE_RULE))
			{
				deleteRule(p_rd);
			}
			else
			{
				// Every recognised subaction has its own branch above. Any other value is an
				// error, which the catch below turns into the generic error page.
				throw new Exception("DispositionRule:49 - " +
									"invalid subaction for DispositionRule");
			}
		}
		catch(Exception e)
		{
			//attempt to roll back the context
			try
			{
				// Any exception from a subaction leaves the context open with possibly partial
				// changes. It is rolled back before the error page is shown. A failure in the
				// rollback itself is only logged, so the original error still reaches the user.
				p_rd.getContext().rollbackContext();
			}
			catch(BridelinException xe)
			{
				WebuiLog.logError(	"DispositionRule:53",
									"An unexpected exception was caught while rolling back context",
									xe);
			}

			WebuiLog.logError(	"DispositionRule:57",
								"An unexpected exception was caught in DispositionRule",
								e);

			WebuiServlet.printErrorPage(p_rd,
										"UNKNOWN_DISPOSITION_RULE_ERROR",
										false);
		}
	}
	
	public static String getListURL(String p_fileName, String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_fileName, ACTION_DISPOSITION_RULE, SUBACTION_LIST_RULES, p_goBackTo, p_securityToken);
	}
	public static String getNewRuleURL(String p_fileName, String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_fileName, ACTION_DISPOSITION_RULE, SUBACTION_ADD_RULE, p_goBackTo, p_securityToken);
	}
	public static String getEditRuleURL(String p_fileName, String p_goBackTo, String p_ruleID, String p_securityToken)
	{
		// The rule ID is URL-encoded before it is appended as an extra query parameter after the
		// path built by getWebuiPath.
		return WebuiUtil.getWebuiPath(	p_fileName,
										ACTION_DISPOSITION_RULE,
										SUBACTION_CONFIRM_EDIT_RULE,
										p_goBackTo,
										p_securityToken) + "&" + "ruleID" + "=" + ServletUtil.string2HttpSafe(p_ruleID);
	}
	public static String getDeleteRuleURL(String p_fileName, String p_goBackTo, String p_ruleID, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(	p_fileName,
										ACTION_DISPOSITION_RULE,
										SUBACTION_CONFIRM_DELETE_RULE,
										p_goBackTo,
										p_securityToken) + "&" + "ruleID" + "=" + ServletUtil.string2HttpSafe(p_ruleID);
	}
	public static String getChangePhasesURL(String p_fileName, String p_goBackTo, String p_ruleID, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(	p_fileName,
										ACTION_DISPOSITION_RULE,
										SUBACTION_CHANGE_PHASES,
										p_goBackTo,
										p_securityToken) + "&" + "ruleID" + "=" + ServletUtil.string2HttpSafe(p_ruleID);
	}
	public static String getSavePhaseChangesURL(String p_fileName, String p_goBackTo, String p_ruleID, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(	p_fileName,
										ACTION_DISPOSITION_RULE,
										SUBACTION_SAVE_PHASES,
										p_goBackTo,
										p_securityToken) + "&" + "ruleID" + "=" + ServletUtil.string2HttpSafe(p_ruleID);
	}
	public static String getCancelPhaseChangesURL(String p_fileName, String p_goBackTo, String p_ruleID, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(	p_fileName,
										ACTION_DISPOSITION_RULE,
										SUBACTION_CANCEL_PHASE_CHANGE,
										p_goBackTo,
										p_securityToken) + "&" + "ruleID" + "=" + ServletUtil.string2HttpSafe(p_ruleID);
	}
	public static String getAddPhaseURL(String p_fileName, String p_goBackTo, String p_ruleID, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(	p_fileName,
										ACTION_DISPOSITION_RULE,
										SUBACTION_ADD_PHASE,
										p_goBackTo,
										p_securityToken) + "&" + "ruleID" + "=" + ServletUtil.string2HttpSafe(p_ruleID);
	}
	public static String getCancelAddPhaseURL(String p_fileName, String p_goBackTo, String p_ruleID, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(	p_fileName,
										ACTION_DISPOSITION_RULE,
										SUBACTION_CANCEL_PHASE_ADD,
										p_goBackTo,
										p_securityToken) + "&" + "ruleID" + "=" + ServletUtil.string2HttpSafe(p_ruleID);
	}
	public static String getChangeCutoffURL(String p_fileName, String p_goBackTo, String p_ruleID, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(	p_fileName,
										ACTION_DISPOSITION_RULE,
										SUBACTION_CHANGE_CUTOFF,
										p_goBackTo,
										p_securityToken) + "&" + "ruleID" + "=" + ServletUtil.string2HttpSafe(p_ruleID);
	}
	public static String getCancelChangeCutoffURL(String p_fileName, String p_goBackTo, String p_ruleID, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(	p_fileName,
										ACTION_DISPOSITION_RULE,
										SUBACTION_CANCEL_CHANGE_CUTOFF,
										p_goBackTo,
										p_securityToken) + "&" + "ruleID" + "=" + ServletUtil.string2HttpSafe(p_ruleID);
	}
	public static String getSaveCutoffChangesURL(String p_fileName, String p_goBackTo, String p_ruleID, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(	p_fileName,
										ACTION_DISPOSITION_RULE,
										SUBACTION_SAVE_CUTOFF_CHANGES,
										p_goBackTo,
										p_securityToken) + "&" + "ruleID" + "=" + ServletUtil.string2HttpSafe(p_ruleID);
	}
	public static String getViewRuleURL(String p_fileName, String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_fileName, ACTION_DISPOSITION_RULE, SUBACTION_VIEW_RULE, p_goBackTo, p_securityToken);
	}
	public static String getAssignRuleURL(String p_fileName, String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(	p_fileName,
										ACTION_DISPOSITION_RULE,
										SUBACTION_PRINT_ASSIGN_RULE,
										p_goBackTo,
										p_securityToken);
	}
	/**
	 *  Returns the printable name of the disposition rule for the given category
	 *  Will return the empty string if the entry is not a record category
	 *
	 * @param p_entry The category to get the disposition rule for
	 * @param p_rd RequestData
	 * @return the string to print
	 */
	public static String getPrintableDispositionRule(FileSystemEntry p_entry, RequestData p_rd) throws BridelinException
	{
		// This stays empty for an entry that is not a record category. A category with no rule
		// gets the localized UNASSIGNED text instead.
		String l_ret = "";
		
		if(isRecordCategory(p_entry, p_rd.getContext()) == true)
		{
			// The cast is valid because isRecordCategory only returns true for a
			// FileSystemDirectory.
			DispositionRule l_rule = DispositionManager.getDispositionRule((FileSystemDirectory)p_entry, p_rd.getContext());
			if(l_rule == null)
			{
				l_ret = p_rd.getMessageBundle().getString("UNASSIGNED");
			}
			else
			{
				l_ret = l_rule.getName(p_rd.getContext());
			}
		}
		
		return l_ret;
	}
	/**
	 * Runs a DASL search with infinite depth under the records management root of the rule's
	 * virtual server. It returns entries whose document class is XY_RECORD_CATEGORY and whose
	 * disposition rule property equals the rule's name. Matching is by name, not by object. The
	 * result is empty, not null, when nothing matches.
	 */
	public static FileSystemEntry[] getRecordCategoriesUsingDispositionRule(DispositionRule p_rule, Context p_context) throws BridelinException
	{

		//get all the categories in the VS' records management directory
		//	that have this rule as their disposition rule
		StringBuffer l_query = new StringBuffer();

		l_query.append("<?xml version=\"1.0\"?>\n");
		l_query.append("<D:searchrequest xmlns:D=\"DAV:\" ");
		// Prefix B carries the document class property and X carries the disposition rule
		// property. The prop elements in the where clause must use these same prefixes.
		l_query.append(" xmlns:B=\"").append(DocumentClassProperty.DOCUMENTCLASS_PROPERTY_ID.getNamespaceName()).append("\"\n");
		l_query.append(" xmlns:C=\"").
										append(ClassificationManager.getDocumentClassPropertyNamespace(p_rule.getVirtualServer(p_context))).
										append("\"\n");
		l_query.append(" xmlns:X=\"").append("http://www.bridelin.com/namespaces/StorageServer").append("\">\n");

			//add the basicsearch
			l_query.append("<D:basicsearch>\n");

				//add the select portion
				l_query.append("  <D:select>\n");
				// Only one cheap property is selected. The caller needs the matched entries, not
				// their property values.
				l_query.append("    <D:prop><D:getcontentlength/></D:prop>\n");
				l_query.append("  </D:select>\n");

				//add the from portion
				l_query.append("  <D:from>\n");
				l_query.append("    <D:scope>\n");
				l_query.append("      <D:href>");
				l_query.append(WebuiUtil.getWebDavURL(p_rule.getVirtualServer(p_context), p_context) +
								ServletUtil.string2HttpSafe(RecordsManager5015.getRMRootDirectory(p_rule.getVirtualServer(p_context))));
				l_query.append("</D:href>\n");
				l_query.append("      <D:depth>infinity</D:depth>\n");
				l_query.append("    </D:scope>\n");
				l_query.append("  </D:from>\n");
			
				//add the where portion
				l_query.append("  <D:where>\n");
				l_query.append("  <D:and>\n");
				l_query.append("<D:eq>\n");
				l_query.append("  <D:prop>\n");
				l_query.append("    <B:").append(DocumentClassProperty.DOCUMENTCLASS_PROPERTY_ID.getPropertyName()).append("/>\n");
				l_query.append("  </D:prop>\n");
				l_query.append("  <D:literal><![CDATA[");
				l_query.append("XY_RECORD_CATEGORY");
				l_query.append("]]></D:literal>\n");
				l_query.append("</D:eq>\n");
				l_query.append("<D:eq>\n");
				l_query.append("  <D:prop>\n");
				l_query.append("    <X:").append(DispositionRuleProperty.DISPOSITIONRULE_PROPERTY_ID.getPropertyName()).append("/>\n");
				l_query.append("  </D:prop>\n");
				l_query.append("  <D:literal><![CDATA[");
				//split any CDATA terminator in the name so it cannot end the section early
				String l_ruleName = p_rule.getName(p_context);
				// A rule name containing "]]>" would otherwise end the CDATA section early and
				// corrupt the query. Each "]]>" is split across two sections, so the server still
				// reads the original text. For example, the name a]]>b becomes a]]]]><![CDATA[>b.
				l_query.append(l_ruleName == null ? null : l_ruleName.replace("]]>", "]]]]><![CDATA[>"));
				l_query.append("]]></D:literal>\n");
				l_query.append("</D:eq>\n");
				l_query.append("</D:and>");
				l_query.append("</D:where>\n");

			l_query.append("</D:basicsearch>\n");

			//add the host name
			l_query.append("<X:vserver>");
			// The virtual server name is escaped because it is placed as text inside the XML
			// element.
			l_query.append(ServletUtil.makeHtmlSafe(p_rule.getVirtualServer(p_context).getName()));
			l_query.append("</X:vserver>\n");
			//add the local path
			l_query.append("<X:localpath>");
			l_query.append(ServletUtil.string2HttpSafe(RecordsManager5015.getRMRootDirectory(p_rule.getVirtualServer(p_context))));
			l_query.append("</X:localpath>\n");
		
		l_query.append("</D:searchrequest>\n");

		String l_queryString = l_query.toString();
		
		// This only builds the statement. The search runs at executeDaslQuery below.
		DaslStatement l_daslStatement = new DaslStatement(l_queryString, p_context, false, true);

		DaslResultSet l_daslResult = null;

		if(WebuiLog.m_bTraceOn)
		{
			WebuiLog.logTrace("DispositionRuleWebUI:326","The query is: \n " + l_queryString);
		}

		l_daslResult = l_daslStatement.executeDaslQuery(false);

		ArrayList l_results = new ArrayList();

		while(l_daslResult.nextEntry() == true)
		{
			FileSystemEntry l_nextEntry = l_daslResult.getCurrentEntry();
			l_results.add(l_nextEntry);
		}
		
		// The untyped list is copied into a typed array. The zero-length argument only supplies
		// the element type.
		return (FileSystemEntry[])l_results.toArray(new FileSystemEntry[0]);
	}

	private static void printList(RequestData p_rd) throws Exception
	{
		//Set the cancel target to the parent URL
		p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));

		//Set the disposition rule array
		DispositionRule[] l_dispRules = DispositionManager.getAllDispositionRules(p_rd.getVirtualServer(), p_rd.getContext());
		//sort them with a comparator
		Arrays.sort(l_dispRules, new DispositionDesignBaseComparator(0, p_rd));
		p_rd.getReq().setAttribute(ALL_DISPOSITION_RULES, l_dispRules);

		//set their abilities with respect to Disposition Rules
		p_rd.getReq().setAttribute(CAN_CREATE_RULE, p_rd.canCreateDispositionRules());
		p_rd.getReq().setAttribute(CAN_MODIFY_RULE, p_rd.canModifyDispositionRules());
		
		JSPManager.doJSP("rm_disp_rule_list.jsp", p_rd);
	}
	
	private static void printViewRule(RequestData p_rd) throws Exception
	{
		//we should be in a record category
		if(isRecordCategory(p_rd.getEntry(), p_rd.getContext()) == false)
		{
			WebuiServlet.printErrorPage(p_rd, "DISPOSITION_RULE_REQUIRES_CATEGORY", false);
		}
		else
		{
			//If there is no rule set for this category, then we need to print the
			//	assign page with the table of existing rules prepopulated
			DispositionRule l_rule = DispositionManager.getDispositionRule((FileSystemDirectory)p_rd.getEntry(), p_rd.getContext());
			if(l_rule == null)
			{
				printAssignRuleToCategory(p_rd);
			}
			else //Else, we should print a JSP to display the disposition data for the category
			{
				DispositionRuleData l_drData = new DispositionRuleData(p_rd);
				l_drData.prepopulateForm(p_rd, l_rule);
				p_rd.getReq().setAttribute(CANCEL_TARGET, Details.getPrintDetailsPath(p_rd));
				p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_ASSIGN_RULE));
				p_rd.getReq().setAttribute(DR_DATA, l_drData);
				//Set the phase data now, so we can print the phase information for the report
				p_rd.getReq().setAttribute(PHASE_DATA_CONTAINERS, l_drData.getPhaseDataContainers(p_rd));
				JSPManager.doJSP("rm_disp_rule_view.jsp", p_rd);
			}
		}
	}

	private static void printAssignRuleToCategory(RequestData p_rd) throws Exception
	{
		//nothing has been posted yet, so print the form with no errors
		DispositionRuleData l_drData = new DispositionRuleData(p_rd);
		printAssignRuleToCategory(p_rd, l_drData, new HashMap());
	}
	
	private static void printAssignRuleToCategory(RequestData p_rd, DispositionRuleData p_drData, HashMap p_errs) throws Exception
	{
		//set up cancel targets pointing to the category's details page
		p_rd.getReq().setAttribute(CANCEL_TARGET, Details.getPrintDetailsPath(p_rd));
		p_rd.getReq().setAttribute(BACK_TARGET, WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
		p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_ASSIGN_RULE));

		p_rd.getReq().setAttribute(DR_DATA,p_drData);

		p_rd.getReq().setAttribute(ERROR_MAP, p_errs);
		
		JSPManager.doJSP("rm_disp_rule_assign_to_cat.jsp", p_rd);
	}
	
	private static void printAddRule(RequestData p_rd) throws Exception
	{
		HashMap l_errs = new HashMap();
		
		DispositionRuleData l_drData = new DispositionRuleData(p_rd);
		
		printAddRule(p_rd, l_drData, l_errs);
	}
	
	private static void printAddRule(RequestData p_rd, DispositionRuleData p_drData, HashMap p_errs) throws Exception
	{
		// Validation runs only when no errors were passed in. When saveNewRule passes its own
		// errors, they are shown as they are and not replaced.
		if(p_errs.isEmpty())
		{
			p_errs = p_drData.validateWizardPages(p_rd);
		}

		// reset cancel target.
		p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_LIST_RULES));

		//on the last wizard page the form creates the rule
		if(p_drData.getPage() == 4)
		{
			//set the form target to create the rule
			p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_SAVE_NEW_RULE));
		}
		else
		{
			//otherwise set the form target to go for the next page
			p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_ADD_RULE));
		}

		p_rd.getReq().setAttribute(DR_DATA,p_drData);
		p_rd.getReq().setAttribute(ERROR_MAP, p_errs);
		p_rd.getReq().setAttribute(PHASE_DATA_CONTAINERS, p_drData.getPhaseDataContainers(p_rd));
		
		//set all the abilities
		p_rd.getReq().setAttribute(ALL_ABILITIES, RolesManager.getAbilities(p_rd.getVirtualServer(), p_rd.getContext()));
		//set all the retention phases in the VS
		RetentionPhase[] l_phases = DispositionManager.getAllRetentionPhases(p_rd.getVirtualServer(), p_rd.getContext());
		//sort them, with a comparator
		Arrays.sort(l_phases, new DispositionDesignBaseComparator(0, p_rd));
		p_rd.getReq().setAttribute(ALL_RETENTION_PHASES, l_phases);
		
		JSPManager.doJSP(p_drData.getJSPForCurrentPage(), p_rd);
	}
	
	private static void printConfirmEditRule(RequestData p_rd) throws Exception
	{
		//initialize the entry data
		DispositionRuleData l_drData = new DispositionRuleData(p_rd);
		//look up the rule
		DispositionRule l_rule = l_drData.getRuleFromStorage(p_rd);
		
		if(l_rule == null)
		{
			WebuiServlet.printErrorPage(p_rd, "RULE_DOES_NOT_EXIST", false);
			return;
		}
		
		//otherwise, just set the cancel and form targets, set an empty errs map, and print the JSP
		p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_LIST_RULES));
		p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_EDIT_RULE));
		p_rd.getReq().setAttribute(ERROR_MAP, new HashMap());
		p_rd.getReq().setAttribute(DR_DATA, l_drData);
		
		//get the categories that this rule will affect, and set it on the form
		p_rd.getReq().setAttribute(CATEGORIES_AFFECTED, getCategoryNamesUsingRule(l_rule, p_rd.getContext()));
		
		JSPManager.doJSP("rm_disp_rule_confirm_change.jsp", p_rd);
	}

	private static void printEditRule(RequestData p_rd) throws Exception
	{
		HashMap l_errs = new HashMap();

		DispositionRuleData l_drData = new DispositionRuleData(p_rd);

		printEditRule(p_rd, l_drData, l_errs, true);
	}
	
	private static void printEditRule(RequestData p_rd, DispositionRuleData p_drData, HashMap p_errs, boolean p_getRule) throws Exception
	{
		// The rule is looked up again on every request. If it was deleted in the meantime, an
		// error page is shown and nothing else happens.
		DispositionRule l_rule = p_drData.getRuleFromStorage(p_rd);

		if(l_rule == null)
		{
			WebuiServlet.printErrorPage(p_rd, "RULE_DOES_NOT_EXIST", false);
			return;
		}

		// Only the first entry into editing fills the form from storage. Re-displays after errors
		// or cancels keep the data submitted with the form.
		if(p_getRule == true)
		{
			p_drData.prepopulateForm(p_rd, l_rule);
		}

		p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_LIST_RULES));
		p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_SAVE_EXISTING_RULE));
		p_rd.getReq().setAttribute(ERROR_MAP, p_errs);
		p_rd.getReq().setAttribute(DR_DATA, p_drData);
		p_rd.getReq().setAttribute(PHASE_DATA_CONTAINERS, p_drData.getPhaseDataContainers(p_rd));

		JSPManager.doJSP("rm_disp_rule_summary.jsp", p_rd);
	}

	private static void printChangePhases(RequestData p_rd) throws Exception
	{
		//get the rule
		DispositionRuleData l_drData = new DispositionRuleData(p_rd);
		DispositionRule l_rule = l_drData.getRuleFromStorage(p_rd);

		if(l_rule == null)
		{
			WebuiServlet.printErrorPage(p_rd, "RULE_DOES_NOT_EXIST", false);
			return;
		}
		
		//process the data submitted, and get any errors
		HashMap l_errs = l_drData.validatePhaseChange(p_rd);

		p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_CANCEL_PHASE_CHANGE));
		p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_CHANGE_PHASES));
		p_rd.getReq().setAttribute(DR_DATA, l_drData);
		p_rd.getReq().setAttribute(ERROR_MAP, l_errs);
		//set all the retention phases in the VS
		RetentionPhase[] l_phases = DispositionManager.getAllRetentionPhases(p_rd.getVirtualServer(), p_rd.getContext());
		//sort them, with a comparator
		Arrays.sort(l_phases, new DispositionDesignBaseComparator(0, p_rd));
		p_rd.getReq().setAttribute(ALL_RETENTION_PHASES, l_phases);

		JSPManager.doJSP("rm_disp_rule_edit_phaselist.jsp", p_rd);
	}

	private static void printAddPhaseToRule(RequestData p_rd) throws Exception
	{
		//get the rule
		DispositionRuleData l_drData = new DispositionRuleData(p_rd);
		DispositionRule l_rule = l_drData.getRuleFromStorage(p_rd);

		if(l_rule == null)
		{
			WebuiServlet.printErrorPage(p_rd, "RULE_DOES_NOT_EXIST", false);
			return;
		}
		
		HashMap l_errs = new HashMap();

		p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_CANCEL_PHASE_ADD));
		p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_CHANGE_PHASES));
		p_rd.getReq().setAttribute(DR_DATA, l_drData);
		p_rd.getReq().setAttribute(ERROR_MAP, l_errs);
		//set all the retention phases in the VS
		RetentionPhase[] l_phases = DispositionManager.getAllRetentionPhases(p_rd.getVirtualServer(), p_rd.getContext());
		//sort them, with a comparator
		Arrays.sort(l_phases, new DispositionDesignBaseComparator(0, p_rd));
		p_rd.getReq().setAttribute(ALL_RETENTION_PHASES, l_phases);

		JSPManager.doJSP("rm_disp_rule_pickphase.jsp", p_rd);
	}


	private static void printChangeCutoff(RequestData p_rd) throws Exception
	{
		//get the rule
		DispositionRuleData l_drData = new DispositionRuleData(p_rd);
		DispositionRule l_rule = l_drData.getRuleFromStorage(p_rd);

		if(l_rule == null)
		{
			WebuiServlet.printErrorPage(p_rd, "RULE_DOES_NOT_EXIST", false);
			return;
		}
		
		HashMap l_errs = new HashMap();

		//if the form wants a criterion deleted, then print the edit form again
		l_drData.deleteCriterion(p_rd);
		
		//validate any given input
		l_drData.validateCriteriaPage(p_rd, l_errs);
		
		p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_CANCEL_CHANGE_CUTOFF));
		p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_CHANGE_CUTOFF));
		p_rd.getReq().setAttribute(DR_DATA, l_drData);
		p_rd.getReq().setAttribute(ERROR_MAP, l_errs);
		
		//set all abilities
		p_rd.getReq().setAttribute(ALL_ABILITIES, RolesManager.getAbilities(p_rd.getVirtualServer(), p_rd.getContext()));

		JSPManager.doJSP("rm_disp_rule_cutoff.jsp", p_rd);
	}

	private static void printConfirmDeleteRule(RequestData p_rd) throws Exception
	{
		printConfirmDeleteRule(p_rd, new HashMap());
	}
	
	private static void printConfirmDeleteRule(RequestData p_rd, HashMap p_errs) throws Exception
	{
		//initialize the entry data
		DispositionRuleData l_drData = new DispositionRuleData(p_rd);
		//look up the rule
		DispositionRule l_rule = l_drData.getRuleFromStorage(p_rd);
		
		if(l_rule == null)
		{
			WebuiServlet.printErrorPage(p_rd, "RULE_DOES_NOT_EXIST", false);
			return;
		}
		
		//otherwise, just set the cancel and form targets, set the errs map, and print the JSP
		p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_LIST_RULES));
		p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_DELETE_RULE));
		p_rd.getReq().setAttribute(ERROR_MAP, p_errs);
		p_rd.getReq().setAttribute(DR_DATA, l_drData);
		// The delete confirmation reuses the edit confirmation JSP. This flag is how that page
		// tells the two cases apart.
		p_rd.getReq().setAttribute("deleting", true);

		//get the categories that this rule will affect, and set it on the form
		p_rd.getReq().setAttribute(CATEGORIES_AFFECTED, getCategoryNamesUsingRule(l_rule, p_rd.getContext()));
		
		JSPManager.doJSP("rm_disp_rule_confirm_change.jsp", p_rd);
	}

	private static void savePhaseChanges(RequestData p_rd) throws Exception
	{
		// Phase changes only update the form data here. Nothing is stored until saveExistingRule
		// runs.
		DispositionRuleData l_drData = new DispositionRuleData(p_rd);
		HashMap l_errs = l_drData.validatePhaseChange(p_rd);
		
		//return to the edit page, showing any errors
		printEditRule(p_rd, l_drData, l_errs, false);
	}
	
	private static void saveCutoffChanges(RequestData p_rd) throws Exception
	{
		DispositionRuleData l_drData = new DispositionRuleData(p_rd);
		HashMap l_errs = new HashMap();

		//if the form wants a criterion deleted, then print the edit form again
		l_drData.deleteCriterion(p_rd);

		l_drData.validateCriteriaPage(p_rd, l_errs);

		// With no errors the edit summary is shown again and nothing is stored yet. With errors
		// the cutoff page stays in place.
		if(l_errs.isEmpty() == true)
		{
			printEditRule(p_rd, l_drData, null, false);
		}
		//if we had errors, we have to continue to display the cutoff page
		else
		{
			p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_CANCEL_CHANGE_CUTOFF));
			p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_DISPOSITION_RULE, SUBACTION_CHANGE_CUTOFF));
			p_rd.getReq().setAttribute(DR_DATA, l_drData);
			p_rd.getReq().setAttribute(ERROR_MAP, l_errs);
			
			//set all abilities
			p_rd.getReq().setAttribute(ALL_ABILITIES, RolesManager.getAbilities(p_rd.getVirtualServer(), p_rd.getContext()));
			
			JSPManager.doJSP("rm_disp_rule_cutoff.jsp", p_rd);
		}
	}

	private static void cancelPhaseChanges(RequestData p_rd) throws Exception
	{
		//Load the disposition rule
		DispositionRuleData l_drData = new DispositionRuleData(p_rd);
		DispositionRule l_rule = l_drData.getRuleFromStorage(p_rd);

		if(l_rule == null)
		{
			WebuiServlet.printErrorPage(p_rd, "RULE_DOES_NOT_EXIST", false);
			return;
		}
		
		//errs is empty because an error could not occur
		HashMap l_errs = new HashMap();
		
		//reset the phases (effectively canceling changes to them, if any were made)
		l_drData.getPhasesFromStorage(p_rd, l_rule);
		
		//now go back to the edit page listing again
		printEditRule(p_rd, l_drData, l_errs, false);
	}

	private static void cancelAddPhase(RequestData p_rd) throws Exception
	{
		//Load the disposition rule
		DispositionRuleData l_drData = new DispositionRuleData(p_rd);
		DispositionRule l_rule = l_drData.getRuleFromStorage(p_rd);

		if(l_rule == null)
		{
			WebuiServlet.printErrorPage(p_rd, "RULE_DOES_NOT_EXIST", false);
			return;
		}
		
		//reset the phases (effectively canceling changes/addition of phases to them)
		l_drData.getPhasesFromStorage(p_rd, l_rule);
		
		//now go back to the phase change page again
		printChangePhases(p_rd);
	}
	
	private static void cancelCutoffChanges(RequestData p_rd) throws Exception
	{
		//Load the disposition rule
		DispositionRuleData l_drData = new DispositionRuleData(p_rd);
		DispositionRule l_rule = l_drData.getRuleFromStorage(p_rd);

		if(l_rule == null)
		{
			WebuiServlet.printErrorPage(p_rd, "RULE_DOES_NOT_EXIST", false);
			return;
		}
		
		//errs is empty because an error could not occur
		HashMap l_errs = new HashMap();
		
		//get the criteria from storage, resetting any changes
		l_drData.getCutoffCriteriaFromStorage(p_rd, l_rule);
		
		//now go back to the edit page listing again
		printEditRule(p_rd, l_drData, l_errs, false);
	}
	
	private static void saveNewRule(RequestData p_rd) throws Exception
	{
		DispositionRuleData l_drData = new DispositionRuleData(p_rd);
		
		HashMap l_errs = l_drData.validateWizardPages(p_rd);
		
		if(l_errs.isEmpty() == true)
		{
			// create the disposition rule
			try
			{
				DispositionRule l_rule = DispositionManager.createDispositionRule(	WebuiUtil.unescapeQuotes(l_drData.getName()),
																					WebuiUtil.unescapeQuotes(l_drData.getDescription()),
																					p_rd.getVirtualServer(),
																					p_rd.getContext());
				//control retry logic, here instead of within commitCutoffCriteria
				//	store the err into errs, if we catch this exception
				commitCutoffCriteria(p_rd, l_drData, l_rule);
	
				commitRulePhases(p_rd, l_drData, l_rule);
			}
			catch (InvalidDispositionActionException l_xe)
			{
				l_errs.put("DISPOSITION_RULE_EXISTS", null);
			}
		}
		
		if(l_errs.isEmpty() == true)
		{
			if(WebuiLog.m_bTraceOn)
			{
				WebuiLog.logTrace("DispositionRuleWebUI: 171", "New disposition rule created: " + l_drData.getName());
			}
			
			printList(p_rd);
		}
		else
		{
			// Creating the rule, its cutoff and its phases all happen in this one context. Rolling
			// back here undoes a rule that was partly created before an
			// InvalidDispositionActionException, so the wizard can be shown again without leaving
			// a stored half-rule.
			p_rd.getContext().rollbackContext();
			printAddRule(p_rd, l_drData, l_errs);
		}
	}

	//this commits multiple retention phases to a target <code>DispositionRule</code>
	private static void commitRulePhases(RequestData p_rd, DispositionRuleData p_drData, DispositionRule p_rule) throws BridelinException
	{
		//add the phases
		RetentionPhase []l_phases = p_drData.getPhasesFromNames(p_rd);
		for (int i = 0; i < l_phases.length; i++)
		{
			//BridelinExceptions thrown while adding a retention phase are
			//	passed on to the caller
			p_rule.addRetentionPhase(l_phases[i], p_rd.getContext());
			
		}
	}
	
	private static void commitCutoffCriteria(RequestData p_rd, DispositionRuleData p_drData, DispositionRule p_rule)throws BridelinException
	{
		//add any cutoff criterion chosen
		Cutoff l_cutoff = p_rule.getCutoff(p_rd.getContext());
		Vector l_userSelectedCutoffCriteria = p_drData.getCutoffCriteria();
		Iterator l_critIter = l_userSelectedCutoffCriteria.iterator();
		//for each criterion the user selected,
		//	add it to the cutoff
		while(l_critIter.hasNext())
		{
			DispositionCutoffCriterion l_thisCrit = (DispositionCutoffCriterion)l_critIter.next();
			
			// A RecordSubmittedCriterion adds nothing to the cutoff. It still counts for the form,
			// but it leaves no stored criterion.
			if(l_thisCrit instanceof RecordSubmittedCriterion)
			{
				//record submitted criteria are not stored, so they are skipped
			}
			else if (l_thisCrit instanceof TaskCutoffCriterion)
			{
				TaskCutoffCriterion l_tcc = (TaskCutoffCriterion)l_thisCrit;
				//since we are using an existing abilty, it may exist.
				//we should have gotten the right one, but we double check... again!
				Ability l_ability = RolesManager.findAbility(WebuiUtil.unescapeQuotes(l_tcc.getAbility()), p_rd.getVirtualServer(), p_rd.getContext());
				// If no ability has the submitted name, a new one with an empty description is
				// created. The task criterion therefore always gets a non-null ability.
				if(l_ability == null)
				{
					l_ability = RolesManager.createAbility(WebuiUtil.unescapeQuotes(l_tcc.getAbility()), "", p_rd.getVirtualServer(), p_rd.getContext());
				}
				l_cutoff.addTaskCutoffCriteria(WebuiUtil.unescapeQuotes(l_tcc.getTask()), l_ability, p_rd.getContext());
			}
			else if (l_thisCrit instanceof SpecificDateCutoffCriterion)
			{
				SpecificDateCutoffCriterion l_sdcc = (SpecificDateCutoffCriterion)l_thisCrit;
				// The calendar uses the request's time zone and locale, so the month, day and year
				// passed on are the ones the user saw. Calendar.MONTH is zero-based, so a date in
				// March is passed as 2.
				Calendar l_calendar = Calendar.getInstance(p_rd.getDateFormat().getTimeZone(), p_rd.getMessageBundle().getLocale());
				l_calendar.setTime(l_sdcc.getTimestamp(p_rd));
				l_cutoff.addDateCutoffCriteria(l_calendar.get(Calendar.MONTH),
															l_calendar.get(Calendar.DATE),
															l_calendar.get(Calendar.YEAR),
															p_rd.getContext());
			}
			else if (l_thisCrit instanceof IntervalCutoffCriterion)
			{
				IntervalCutoffCriterion l_icc = (IntervalCutoffCriterion)l_thisCrit;
				//we're pretty confident in our data, since we shouldn't be able
				//	to create a monthdaytimespancutoffcriterion with the wrong types/ranges
				//	but we don't check the return type, in case something is weird here, 
				//	but if it is we don't know it because it isn't going to start failing now.
				//	If this throws an exception, propagate it up to the normal save logic
				l_cutoff.addMonthDayTimeIntervalCutoffCriteria(	l_icc.getInterval(),
																l_icc.getMonth(),
																l_icc.getDay(),
																p_rd.getContext());
			}
			else if (l_thisCrit instanceof TimespanCutoffCriterion)
			{
				TimespanCutoffCriterion l_tcc = (TimespanCutoffCriterion)l_thisCrit;
				//we're pretty confident in our data, since we shouldn't be able
				//	to create a monthdaytimespancutoffcriterion with the wrong types/ranges
				//	but we don't check the return type, in case something is weird here, 
				//	but if it is we don't know it because it isn't going to start failing now.
				//	If this throws an exception, propagate it up to the normal save logic
				l_cutoff.addYearsMonthsDaysTimeSpanCutoffCriteria(l_tcc.getYears(), l_tcc.getMonths(), l_tcc.getDays(), p_rd.getContext());
			}
			else if (l_thisCrit instanceof FiscalYearEndCutoffCriterion)
			{
				//we're pretty confident in our data, since this CutoffCriterion has
				//	no user-volatile data in it
				l_cutoff.addEndOfFiscalPeriodCutoffCriteria(0, p_rd.getContext());
			}
			else if (l_thisCrit instanceof SupersededCutoffCriterion)
			{
				//this one takes no arguments
				l_cutoff.addSupersededCutoffCriteria(p_rd.getContext());
			}
		}
		
		//we should be starting from a blank all/any of a given Cutoff,
		//	so perform no checks, just set this ad-hoc
		l_cutoff.setCutoffCriteriaMode(p_drData.getCutoffCriteriaMode(), p_rd.getContext());
	}
	
	private static void saveExistingRule(RequestData p_rd) throws Exception
	{
		DispositionRuleData l_drData = new DispositionRuleData(p_rd);

		HashMap l_errs = l_drData.validateEditPage(p_rd);
		
		DispositionRule l_rule = l_drData.getRuleFromStorage(p_rd);

		if(l_rule == null)
		{
			WebuiServlet.printErrorPage(p_rd, "RULE_DOES_NOT_EXIST", false);
			return;
		}

		if(l_errs.isEmpty() == true)
		{
			// modify the disposition rule
			try
			{
				//update the name and description
				l_rule.setName(WebuiUtil.unescapeQuotes(l_drData.getName()), p_rd.getContext());
				l_rule.setDescription(WebuiUtil.unescapeQuotes(l_drData.getDescription()), p_rd.getContext());
				
				//we need to remove the cutoff criteria
				Cutoff l_cutoff = l_rule.getCutoff(p_rd.getContext());
				//remove the criteria
				CutoffCriteria[] l_cutoffCriteria = l_cutoff.getCutoffCriteria(p_rd.getContext());
				if(l_cutoffCriteria != null)
				{
					for (int i = 0; i < l_cutoffCriteria.length; i++)
					{
						l_cutoff.removeCutoffCriteria(l_cutoffCriteria[i], p_rd.getContext());
					}
				}
				
				commitCutoffCriteria(p_rd, l_drData, l_rule);
				
				//remove all phases
				RetentionPhase[] l_phases = l_rule.getRetentionPhases(p_rd.getContext());
				if(l_phases != null)
				{
					for (int i = 0; i < l_phases.length; i++)
					{
						l_rule.removePhase(l_phases[i], p_rd.getContext());
					}
				}
				
				commitRulePhases(p_rd, l_drData, l_rule);
			}
			catch (InvalidDispositionActionException l_xe)
			{
				l_errs.put("DISPOSITION_RULE_EXISTS", null);
			}
		}
		
		if(l_errs.isEmpty() == true)
		{
			if(WebuiLog.m_bTraceOn)
			{
				WebuiLog.logTrace("DispositionRuleWebUI: 526", "Disposition rule modified: " + l_drData.getName());
			}
			
			printList(p_rd);
		}
		else
		{
			// Name, description, cutoff criteria and phases may already be changed when an error
			// is recorded. The rollback discards all of them together before the edit page is
			// shown again with the errors.
			p_rd.getContext().rollbackContext();
			printEditRule(p_rd, l_drData, l_errs, false);
		}
	}

	private static void assignRuleToCategory(RequestData p_rd) throws Exception
	{
		DispositionRuleData l_drData = new DispositionRuleData(p_rd);
		//validate the entry which has been POSTed
		DispositionRule l_rule = l_drData.getRuleFromStorage(p_rd);
		
		HashMap l_errs = new HashMap();

		if(l_rule == null)
		{
			l_errs.put("RULE_DOES_NOT_EXIST", null);
		}
		else //assign it to this category, and affirm this assignment by setting an attribute
		{
			FileSystemDirectory l_dir = (FileSystemDirectory)p_rd.getEntry();
			// The cast relies on the current entry being a category directory. The new rule
			// replaces any rule already set on the category.
			DispositionManager.setDispositionRule(l_rule , l_dir, p_rd.getContext());
			
			//log it, in case of failure!
			if(WebuiLog.m_bTraceOn)
			{
				WebuiLog.logTrace("DispositionRule: 633", "Set disposition rule " + l_rule.getName(p_rd.getContext()) + " on category " + l_dir.getName());
			}
			
			// Both names are HTML-escaped because they are inserted into the status message
			// markup.
			p_rd.getReq().setAttribute(	"msgStatus",
										p_rd.getMessageBundle().getFormattedString(	"SUCCESSFUL_ASSIGN_DISP_RULE",
																					new String[]{
																									ServletUtil.makeHtmlSafe(l_rule.getName(p_rd.getContext())),
																									ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_dir.getName()))
																								}
																					)
									);
		}

		if(l_errs.isEmpty() == true)
		{
			// A refresh is forced so the details page shows the newly assigned rule.
			p_rd.getReq().setAttribute("forceRefresh", Boolean.TRUE);

			Details.printDetails(p_rd, "");
		}
		else
		{
			// The error path is only reached when the rule was not found. In that case nothing was
			// written, and the rollback still leaves a clean context.
			p_rd.getContext().rollbackContext();
			printAssignRuleToCategory(p_rd, l_drData, l_errs);
		}
	}

	private static void deleteRule(RequestData p_rd) throws Exception
	{
		DispositionRuleData l_drData = new DispositionRuleData(p_rd);
		DispositionRule l_rule = l_drData.getRuleFromStorage(p_rd);
		
		HashMap l_errs = new HashMap();
		// Stays empty when the rule is missing. It is read only for the trace log after a
		// successful delete.
		String l_ruleName = "";
		
		if(l_rule == null)
		{
			l_errs.put("RULE_DOES_NOT_EXIST", null);
		}
		else
		{
			// The name is read before deleting, because the rule cannot be queried after it has
			// been removed.
			l_ruleName = l_rule.getName(p_rd.getContext());
			DispositionManager.deleteDispositionRule(l_rule, p_rd.getContext());
		}
		
		if(l_errs.isEmpty() == true)
		{
			if(WebuiLog.m_bTraceOn)
			{
				WebuiLog.logTrace("DispositionRuleWebUI: 731", "Disposition rule deleted: " + l_ruleName);
			}
			printList(p_rd);
		}
		else
		{
			p_rd.getContext().rollbackContext();
			printConfirmDeleteRule(p_rd, l_errs);
		}
	}
	
	/**
	 * Gets a boolean indicating whether or not the given
	 * <code>FileSystemEntry</code> is a record category.
	 *
	 * @param p_entry A file or directory
	 * @param p_context
	 * @return true if the <code>entry</code> is a directory
	 * that is a record category; false otherwise.
	 */
	private static boolean isRecordCategory(FileSystemEntry p_entry, Context p_context) throws BridelinException
	{
		boolean l_isCategory = false;
		if(p_entry instanceof FileSystemDirectory)
		{
			FileSystemDirectory l_dir = (FileSystemDirectory)p_entry;

			l_isCategory = RecordsManager5015.isRecordCategory(l_dir, p_context);
		}
		
		return l_isCategory;
	}
	
	/**
	 * Get all the names of the FileSystemEntry objects, when converted
	 * to a string, using a DASL request to find all categories using a given Disposition Rule
	 * @param p_rule
	 * @param p_context
	 * @return the names of the categories using the rule
	 */
	private static String[] getCategoryNamesUsingRule(DispositionRule p_rule, Context p_context) throws BridelinException
	{
		// The search result is turned into names only, for display on the confirm pages. A null
		// result gives an empty array.
		FileSystemEntry[] l_entries = getRecordCategoriesUsingDispositionRule(p_rule, p_context);
		ArrayList l_categoryNames = new ArrayList();
		if(l_entries != null)
		{
			for (int i = 0; i < l_entries.length; i++)
			{
				l_categoryNames.add(l_entries[i].getName());
			}
		}
		return (String[]) l_categoryNames.toArray(new String[l_categoryNames.size()]);
	}

	//the action name used on the URI for the JSPs
	public static final String ACTION_DISPOSITION_RULE = "dispositionRule";

	//the subactions of the disposition rule action, as sent on the URI
	public static final String SUBACTION_LIST_RULES = "list";
	/**
	 * These values are sent on the URI and matched in dispatch. Changing one breaks links already
	 * built by the URL helpers and the JSPs.
	 */
	public static final String SUBACTION_ADD_RULE = "add";
	public static final String SUBACTION_SAVE_NEW_RULE = "saveNewRule";
	public static final String SUBACTION_EDIT_RULE = "edit";
	public static final String SUBACTION_SAVE_EXISTING_RULE = "saveExistingRule";
	public static final String SUBACTION_DELETE_RULE = "delete";
	public static final String SUBACTION_CONFIRM_DELETE_RULE = "confirmDelete";
	public static final String SUBACTION_CHANGE_PHASES = "changePhases";
	public static final String SUBACTION_CANCEL_PHASE_CHANGE = "cancelPhaseChange";
	public static final String SUBACTION_SAVE_PHASES = "savePhaseChanges";
	public static final String SUBACTION_ADD_PHASE = "addPhase";
	public static final String SUBACTION_CANCEL_PHASE_ADD = "cancelAddPhase";
	public static final String SUBACTION_CHANGE_CUTOFF = "changeCutoff";
	public static final String SUBACTION_CANCEL_CHANGE_CUTOFF = "cancelChangeCutoff";
	public static final String SUBACTION_SAVE_CUTOFF_CHANGES = "saveCutoffChanges";
	public static final String SUBACTION_CONFIRM_EDIT_RULE = "confirmEditRule";
	public static final String SUBACTION_VIEW_RULE = "viewRule";
	public static final String SUBACTION_ASSIGN_RULE = "assignRule";
	public static final String SUBACTION_PRINT_ASSIGN_RULE = "printAssignRule";
	
	/**
	 * Request attribute names that the JSPs read. They must match the names used in those pages.
	 */
	public static final String BACK_TARGET = "backTarget";
	public static final String CANCEL_TARGET = "cancelTarget";
	public static final String FORM_TARGET = "formTarget";
	public static final String DR_DATA = "drData";
	public static final String ERROR_MAP = "errorMap";
	
	public static final String DISPOSITION_RULE = "dispositionRule";
	
	public static final String PHASE_DATA_CONTAINERS = "phaseDataContainers";
	
	public static final String ALL_DISPOSITION_RULES = "allDispositionRules";
	
	public static final String CAN_CREATE_RULE = "canCreateRule";
	public static final String CAN_MODIFY_RULE = "canModifyRule";
	
	public static final String ALL_ABILITIES = "allAbilities";
	public static final String ALL_RETENTION_PHASES = "allRetentionPhases";

	public static final String CATEGORIES_AFFECTED = "categoriesAffected";

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/DispositionRuleWebUI.java#1 $");
	}
}
