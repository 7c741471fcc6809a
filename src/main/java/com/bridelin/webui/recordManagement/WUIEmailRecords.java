/*
 * Serves the records-management e-mail pages of the web UI. A dispatcher sends each subaction to a
 * handler, which reads messages from the user's mail account, renders a JSP, or files a message or
 * one of its attachments as a record. Each user's mail server, login, password, folder and
 * always-delete flag are stored as user properties. The definitions of those properties are found
 * or created on first use and then cached in static fields. Reply, forward, put-back and multipart
 * viewing work in the other direction, rebuilding mail from a filed record's properties. The path
 * builders produce URLs that lead the browser back into dispatch with the matching subaction.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.InvalidClassificationException;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.properties.api.ShortStringProperty;
import com.bridelin.storageServer.properties.api.StringProperty;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.Details;
import com.bridelin.webui.JSPManager;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.classification.PropertyInput;
import com.bridelin.webui.mail.MultipartMessageViewer;
import com.bridelin.webui.mail.WUIMail;
import com.bridelin.webui.recordManagement.classification.RMDocumentClassInput;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.StringTokenizer;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;

/**
 * Every member is static. The only state held between requests is the five cached property
 * definitions; everything else arrives in the RequestData, which carries the user, context,
 * virtual server and servlet request.
 */
public class WUIEmailRecords {

	/**
	 * Action under which every path built below is routed back to dispatch; each SUBACTION_
	 * constant selects one branch there.
	 */
	public static final String ACTION_EMAIL_RECORDS="rmemail";
	public static final String SUBACTION_PRINT_EMAIL_LIST="printlist";
	public static final String SUBACTION_PRINT_MESSAGE_SUMMARY="printSummary";
	public static final String SUBACTION_PRINT_MAKE_RECORD="printEmailRecord";
	public static final String SUBACTION_PRINT_FILING_CHOICE="printFilingChoice";
	public static final String SUBACTION_PRINT_PUT_BACK_IN_FOLDER="printPutbackinfolder";
	public static final String SUBACTION_MAKE_RECORD="makeEmailRecord";
	public static final String SUBACTION_DELETE_MESSAGE="deleteMessage";
	public static final String SUBACTION_PRINT_REPLY="printReply";
	public static final String SUBACTION_PRINT_FORWARD="printForward";
	public static final String SUBACTION_REPLY="reply";
	public static final String SUBACTION_FORWARD="forward";
	public static final String SUBACTION_PUT_BACK_IN_FOLDER="putbackinfolder";
	public static final String SUBACTION_VIEW_MULTIPART="viewmultipart";

	/**
	 * Names of request attributes and parameters shared with the JSPs. CANCEL carries the URL for
	 * the page's cancel link, and EMAIL_MESSAGE carries the javax.mail message being shown.
	 */
	public static final String CANCEL = "cancelTarget";
	public static final String EMAIL_MESSAGE = "emailMessage";
	public static final String DOCCLASS = "docClass";
	public static final String BROWSETARGET = "browseTarget";
	/**
	 * Container path relative to the records-management root. makeRecord prefixes it with that
	 * root, and printMakeRecord points the browse picker at the field setpropsform.targetpath so
	 * the chosen path arrives under this name.
	 */
	public static final String TARGETPATH = "targetpath";
	public static final String INPUT_PROPS = "inputProps";
	public static final String HIDDEN_PROP_INPUT_PREFIX = "hiddenprops";

	public static final String RECORD_NAME = "recordName";
	/**
	 * One-based attachment index, so attachment 1 is names[0] when printMakeRecord suggests a
	 * record name.
	 */
	public static final String ATTACHMENT_NUMBER = "attachmentNum";
	public static final String FOLDER_NAMES = "folderNames";
	public static final String FOLDER_NAME = "folderName";
	public static final String SUGGESTED_RECORD_NAME="suggestedRecordName";
	public static final String DOCUMENT_CLASS_INPUT_FORM_NAME = "setpropsform";
	public static final String PARAM_DOCUMENT_CLASS_INPUT = "docClassInput";

	/**
	 * Placed at the very start of reply and forward bodies, ahead of the quoted headers of the
	 * filed message.
	 */
	private static final String REPLY_FORWARD_SEPERATOR = "\n\n---------------\n";

	/**
	 * Names of the per-user properties that hold the mail account settings; the getXxxPropDef
	 * methods look them up in the StorageServer namespace.
	 */
	private static final String RM_EMAIL_SERVER_PROP_NAME="RmEmailServer";
	private static final String RM_EMAIL_USERNAME_PROP_NAME="RmEmailUsername";
	private static final String RM_EMAIL_PASSWORD_PROP_NAME="RmEmailPassword";
	private static final String RM_EMAIL_FOLDER_PROP_NAME="RmEmailFolder";
	private static final String RM_EMAIL_DELETE_PROP_NAME="RmEmailDelete";

	/**
	 * Null until first requested. Each getter fills its field lazily and sets it back to null when
	 * creating the definition fails, so the next call tries again.
	 */
	private static PropertyDefinition RM_EMAIL_USERNAME_PROPDEF;
	private static PropertyDefinition RM_EMAIL_PASSWORD_PROPDEF;
	private static PropertyDefinition RM_EMAIL_SERVER_PROPDEF;
	private static PropertyDefinition RM_EMAIL_FOLDER_PROPDEF;
	private static PropertyDefinition RM_EMAIL_DELETE_PROPDEF;

	static {
		// Runs once when the class loads, handing this class's identifier string to
		// ClassVersionCache.
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/WUIEmailRecords.java#1 $");
	}

	/**
	 * Returns the empty string when the user has no server property yet. The definition itself is
	 * found or created by getServerPropDef, so the first call may also create it.
	 */
	public static String getUserRMEmailServer(UserBase p_user, Context p_context) throws Exception{
		ShortStringProperty l_prop= (ShortStringProperty)p_user.getProperty(getServerPropDef(p_context),false,p_context);
		if(l_prop!=null){
			return l_prop.getValue();
		}
		return "";
	}

	/**
	 * Unlike the other getters, an unset username falls back to the user's own ID, and that ID is
	 * used as the mail login.
	 */
	public static String getUserRMEmailUsername(UserBase p_user, Context p_context) throws Exception{
		ShortStringProperty l_prop= (ShortStringProperty)p_user.getProperty(getUsernamePropDef(p_context),false,p_context);
		if(l_prop!=null){
			return l_prop.getValue();
		}
		return p_user.getID();
	}

	/**
	 * Returns the empty string when no password property is stored for the user.
	 */
	public static String getUserRMEmailPassword(UserBase p_user, Context p_context) throws Exception{
		ShortStringProperty l_prop= (ShortStringProperty)p_user.getProperty(getPasswordPropDef(p_context),false,p_context);
		if(l_prop!=null){
			return l_prop.getValue();
		}
		return "";
	}

	/**
	 * Returns the empty string when unset, and that empty value is what the mail calls receive as
	 * the folder name.
	 */
	public static String getUserRMEmailFolder(UserBase p_user, Context p_context) throws Exception{
		ShortStringProperty l_prop= (ShortStringProperty)p_user.getProperty(getFolderPropDef(p_context),false,p_context);
		if(l_prop!=null){
			return l_prop.getValue();
		}
		return "";
	}

	/**
	 * With no stored flag the answer is false, so makeRecord shows the delete confirmation instead
	 * of deleting the message.
	 */
	public static boolean shouldAlwaysDeleteMessages(UserBase p_user, Context p_context) throws Exception{
		BooleanProperty l_prop= (BooleanProperty)p_user.getProperty(getDeletePropDef(p_context),false,p_context);
		if(l_prop!=null){
			return l_prop.getBooleanValue();
		}
		return false;
	}

	/**
	 * Adds the property the first time a value is stored and overwrites it on later calls, so
	 * calling again changes the value rather than adding a second property.
	 */
	public static void setUserRMEmailServer(String p_strServer,  UserBase p_user, Context p_context) throws Exception{
		PropertyDefinition l_propDef=getServerPropDef(p_context);
		ShortStringProperty l_prop=(ShortStringProperty) p_user.getProperty(l_propDef,false,p_context);
		if(l_prop==null){
			l_prop=p_user.addShortStringProperty(l_propDef,p_strServer,false,p_context);
		}else{
			l_prop.setPropertyValue(p_strServer,false,p_context);
		}
	}

	/**
	 * Same add-or-update pattern as setUserRMEmailServer, for the mail login.
	 */
	public static void setUserRMEmailUsername(String p_userName, UserBase p_user, Context p_context) throws Exception{
		PropertyDefinition l_propDef=getUsernamePropDef(p_context);
		ShortStringProperty l_prop=(ShortStringProperty) p_user.getProperty(l_propDef,false,p_context);
		if(l_prop==null){
			l_prop=p_user.addShortStringProperty(l_propDef,p_userName,false,p_context);
		}else{
			l_prop.setPropertyValue(p_userName,false,p_context);
		}
	}

	/**
	 * Same add-or-update pattern, for the mail password.
	 */
	public static void setUserRMEmailPassword(String p_strPass, UserBase p_user, Context p_context) throws Exception{
		PropertyDefinition l_propDef=getPasswordPropDef(p_context);
		ShortStringProperty l_prop=(ShortStringProperty) p_user.getProperty(l_propDef,false,p_context);
		if(l_prop==null){
			l_prop=p_user.addShortStringProperty(l_propDef,p_strPass,false,p_context);
		}else{
			l_prop.setPropertyValue(p_strPass,false,p_context);
		}
	}

	/**
	 * Same add-or-update pattern, for the mail folder name read by getMessages and getMessage.
	 */
	public static void setUserRMEmailFolder(String p_strFolder, UserBase p_user, Context p_context) throws Exception{
		PropertyDefinition l_propDef=getFolderPropDef(p_context);
		ShortStringProperty l_prop=(ShortStringProperty) p_user.getProperty(l_propDef,false,p_context);
		if(l_prop==null){
			l_prop=p_user.addShortStringProperty(l_propDef,p_strFolder,false,p_context);
		}else{
			l_prop.setPropertyValue(p_strFolder,false,p_context);
		}
	}

	/**
	 * Boolean version of the add-or-update pattern, read back by shouldAlwaysDeleteMessages.
	 */
	public static void setAlwaysDeleteMessages(boolean p_alwaysDelete, UserBase p_user, Context p_context) throws Exception{
		PropertyDefinition l_propDef=getDeletePropDef(p_context);
		BooleanProperty l_prop=(BooleanProperty) p_user.getProperty(l_propDef,false,p_context);
		if(l_prop==null){
			l_prop=p_user.addBooleanProperty(l_propDef,p_alwaysDelete,false,p_context);
		}else{
			l_prop.setBooleanValue(p_alwaysDelete,false,p_context);
		}
	}

	public static String getPrintEmailListingPath(String p_securityToken) {
		return WebuiUtil.getWebuiPath(ACTION_EMAIL_RECORDS, SUBACTION_PRINT_EMAIL_LIST, p_securityToken);
	}

	/**
	 * Appends the message's number in its folder as messageNum; for example, message 7 yields
	 * ...&messageNum=7.
	 */
	public static String getPrintMessageSummaryPath(Message p_message, String p_securityToken) {
		int l_messageNum=p_message.getMessageNumber();
		return WebuiUtil.getWebuiPath(ACTION_EMAIL_RECORDS, SUBACTION_PRINT_MESSAGE_SUMMARY, p_securityToken)+"&"+"messageNum"+"="+l_messageNum;
	}

	/**
	 * A message with zero attachments skips the filing-choice page and links straight to the
	 * make-record form; any other count leads to the filing-choice page first. Both links carry
	 * messageNum.
	 */
	public static String getPrintEmailFilingChoice(Message p_message, RequestData p_rd) throws Exception {
		int l_messageNum=p_message.getMessageNumber();
		if(WUIMail.getNumAttachments(p_message)==0) {
			return WebuiUtil.getWebuiPath(ACTION_EMAIL_RECORDS, SUBACTION_PRINT_MAKE_RECORD, p_rd.getSecurityToken())+"&"+"messageNum"+"="+l_messageNum;
		}else {
			return WebuiUtil.getWebuiPath(ACTION_EMAIL_RECORDS, SUBACTION_PRINT_FILING_CHOICE, p_rd.getSecurityToken())+"&"+"messageNum"+"="+l_messageNum;
		}
	}

	/**
	 * Always links to the make-record form, whatever the attachment count.
	 */
	public static String getPrintMakeEmailRecordPath(Message p_message, RequestData p_rd) throws Exception{
		int l_messageNum=p_message.getMessageNumber();
		return WebuiUtil.getWebuiPath(ACTION_EMAIL_RECORDS, SUBACTION_PRINT_MAKE_RECORD, p_rd.getSecurityToken())+"&"+"messageNum"+"="+l_messageNum;
	}

	/**
	 * The RequestData overloads let WebuiUtil build the path from the request data itself rather
	 * than from a bare security token.
	 */
	public static String getPrintPutBackPath(RequestData p_rd) throws Exception {
		return WebuiUtil.getWebuiPath(p_rd, ACTION_EMAIL_RECORDS, SUBACTION_PRINT_PUT_BACK_IN_FOLDER);
	}

	public static String getMakeEmailRecordPath(String p_securityToken){
		return WebuiUtil.getWebuiPath(ACTION_EMAIL_RECORDS, SUBACTION_MAKE_RECORD, p_securityToken);
	}

	/**
	 * Targets the deleteMessage subaction for the given message number.
	 */
	public static String getDeleteRecordPath(Message p_message, String p_securityToken){
		int l_messageNum=p_message.getMessageNumber();
		return WebuiUtil.getWebuiPath(ACTION_EMAIL_RECORDS, SUBACTION_DELETE_MESSAGE, p_securityToken)+"&"+"messageNum"+"="+l_messageNum;
	}

	public static String getPrintReplyPath(RequestData p_rd) throws Exception {
		return WebuiUtil.getWebuiPath(p_rd,ACTION_EMAIL_RECORDS, SUBACTION_PRINT_REPLY);
	}

	public static String getReplyPath(RequestData p_rd) throws Exception {
		return WebuiUtil.getWebuiPath(p_rd,ACTION_EMAIL_RECORDS, SUBACTION_REPLY);
	}

	public static String getPrintForwardPath(RequestData p_rd) throws Exception {
		return WebuiUtil.getWebuiPath(p_rd, ACTION_EMAIL_RECORDS, SUBACTION_PRINT_FORWARD);
	}

	public static String getForwardPath(RequestData p_rd) throws Exception {
		return WebuiUtil.getWebuiPath(p_rd, ACTION_EMAIL_RECORDS, SUBACTION_FORWARD);
	}

	public static String getPutBackPath(RequestData p_rd) throws Exception {
		return WebuiUtil.getWebuiPath(p_rd, ACTION_EMAIL_RECORDS, SUBACTION_PUT_BACK_IN_FOLDER);
	}

	/**
	 * Passes the filed entry's name and the request's go-back target, so the viewer opens on that
	 * entry and can return to where it was called from.
	 */
	public static String getViewMultipartPath(String p_entryName, RequestData p_rd) throws Exception{
		return WebuiUtil.getWebuiPath(p_entryName, ACTION_EMAIL_RECORDS, SUBACTION_VIEW_MULTIPART,  p_rd.getGoBackTo(), false, p_rd.getSecurityToken() );
	}

	/**
	 * Compares the subaction against each constant in turn and runs the first match. Page printers
	 * are called with a null message, so they render without a status line or error.
	 */
	public static void dispatch(RequestData p_rd) throws Exception
	{
		try
		{
			// When records management is disabled, no handler runs and no mail is contacted; only
			// the error page is shown.
			if(Parameters.isRecordsManagementEnabled())
			{
				if (p_rd.getSubaction().equals(SUBACTION_PRINT_EMAIL_LIST))
				{
					printEmailListing(p_rd,null,false);
				}
				else if (p_rd.getSubaction().equals(SUBACTION_PRINT_MESSAGE_SUMMARY))
				{
					printMessageSummary(p_rd,null,false);
				}
				else if (p_rd.getSubaction().equals(SUBACTION_PRINT_MAKE_RECORD))
				{
					printMakeRecord(p_rd, null, null, false);
				}
				else if (p_rd.getSubaction().equals(SUBACTION_PRINT_FILING_CHOICE))
				{
					printFilingChoice(p_rd, null, false);
				}
				else if (p_rd.getSubaction().equals(SUBACTION_MAKE_RECORD))
				{
					makeRecord(p_rd);
				}
				else if (p_rd.getSubaction().equals(SUBACTION_DELETE_MESSAGE))
				{
					deleteMessage(p_rd);
				}
				else if (p_rd.getSubaction().equals(SUBACTION_PRINT_REPLY))
				{
					printReply(p_rd, null, false);
				}
				else if (p_rd.getSubaction().equals(SUBACTION_PRINT_FORWARD))
				{
					printForward(p_rd, null, false);
				}
				else if (p_rd.getSubaction().equals(SUBACTION_REPLY))
				{
					reply(p_rd);
				}
				else if (p_rd.getSubaction().equals(SUBACTION_FORWARD))
				{
					forward(p_rd);
				}
				else if (p_rd.getSubaction().equals(SUBACTION_PRINT_PUT_BACK_IN_FOLDER))
				{
					printPutBackInFolder(p_rd,null,false);
				}
				else if (p_rd.getSubaction().equals(SUBACTION_PUT_BACK_IN_FOLDER))
				{
					putBackInFolder(p_rd);
				}
				else if (p_rd.getSubaction().equals(SUBACTION_VIEW_MULTIPART))
				{
					viewMultipart(p_rd);
				}
				else {
					// An unknown subaction throws here, and the catch below turns that into the
					// generic error page.
					throw new Exception("Invalid subaction for Email Records ("+p_rd.getSubaction()+")");
				}
			}
			else
			{
				JSPManager.doJSP("error.jsp", p_rd, "RECORDS_MANAGEMENT_DISABLED");
			}
		}
		catch(Exception l_e)
		{
			// Any exception from a handler rolls back the request's context, so storage changes
			// made before the failure, such as a newly created record file, are discarded.
			try
			{
				p_rd.getContext().rollbackContext();
			}
			catch(BridelinException l_xe)
			{
				//Context was bad, nothing more to roll back
			}
			// Prints the error page before logging. A BridelinException during rollback is ignored
			// above, so the page is still printed.
			WebuiServlet.printErrorPage(p_rd, "UNKNOWN_RECORDS_MANAGEMENT_ERROR",false);
			WebuiLog.logError("WUIRecordsManagementAdmin:146", "An unexpected exception was caught in WUIRecordsManagementAdmin", l_e);
		}
	}

	/**
	 * Files the selected message, or one attachment, under the chosen record category or folder.
	 * The checks run in a fixed order: missing container, container that is neither category nor
	 * folder, blank name, name already taken, folder cut off, folder closed. Each failure redraws
	 * the form with its own error key and returns before the message is fetched or any file is
	 * created.
	 */
	private static void makeRecord(RequestData p_rd) throws Exception
	{
		String l_rmRoot=RecordsManager5015.getRMRootDirectory(p_rd.getVirtualServer());
		// Joins root and relative target; for example, root /RM and target Finance/Invoices give
		// /RM/Finance/Invoices.
		String l_parent=l_rmRoot+"/"+ServletUtil.getStringParameter(p_rd.getReq(), TARGETPATH, null);
		//parent is the path to the container you want this record created in
		String l_name = ServletUtil.getStringParameter(p_rd.getReq(), RECORD_NAME, null);
		// The flag defaults to 0 and the attachment number to 1. Only a flag of exactly 2 files an
		// attachment; every other value files the whole message.
		int l_messageFlag = ServletUtil.getIntParameter(p_rd.getReq(), "messageFlag", 0);
		int l_attachmentNum = ServletUtil.getIntParameter(p_rd.getReq(), ATTACHMENT_NUMBER, 1);
		// flag 2 means an attachment is filed as a plain record
		boolean l_isEmailRecord = (l_messageFlag != 2);

		//now check to make sure that its valid

		FileSystemDirectory l_parentDir = (FileSystemDirectory) FileSystem.findEntry(p_rd.getVirtualServer(), l_parent, false, p_rd.getContext());
		// findEntry returned nothing, so no container exists at that path.
		if(l_parentDir == null)
		{
			//file does not exist
			printMakeRecord(p_rd,"PARENT_FOLDER_DOES_NOT_EXIST",null, true);
			return;
		}
		else if(!RecordsManager5015.isRecordCategory(l_parentDir, p_rd.getContext())
				&& !RecordsManager5015.isRecordFolder(l_parentDir, p_rd.getContext()))
		{
			//not in a record category or a record folder
			printMakeRecord(p_rd,"MUST_SELECT_CATEGORY_OR_FOLDER", null, true);
			return;
		}
		else if(l_name == null || "".equals(l_name))
		{
			//the name field was left blank
			printMakeRecord(p_rd,"CREATE_REC_ERROR_NO_NAME",null, true);
			return;
		}
		else
		{
			// The duplicate test uses the name as typed, before invalid characters are removed
			// further down.
			FileSystemEntry l_entry = FileSystem.findEntry(p_rd.getVirtualServer(), l_parent+"/"+l_name, false, p_rd.getContext());
			if(l_entry != null)
			{
				//file name already exists
				printMakeRecord(p_rd,"DUPLICATE_FILE_NAME",null, true);
				return;
			}
			else if(RMUpload.isFolderCutoff(l_parentDir, p_rd.getContext()))
			{
				printMakeRecord(p_rd,"RECORD_CREATE_DISABLED_FOLDER_CUTTOFF", null, true);
				return;
			}
			else if(RMUpload.isFolderClosed(l_parentDir, p_rd.getContext()))
			{
				printMakeRecord(p_rd,"RECORD_CREATE_DISABLED_FOLDER_CLOSED", null, true);
				return;
			}
		}
		//now we need to actually save the record
		Message l_emailMessage = getMessage(p_rd);

		//modify the name so it has appropriate characters, then decide if it was a valid entry name
		String l_validName = FileSystemUtil.removeInvalidEntryNameCharacters(l_name);
		// True when cleaning changed the name. The record is still created under the cleaned name,
		// and the success text later shows both names and the parent path.
		boolean l_invalidName = !l_name.equals(l_validName);

		FileSystemFile l_file = null;
		try
		{
			// The flag and attachment number decide whether the whole message or a single
			// attachment becomes the file content.
			l_file = WUIMail.saveMessageAsFile(l_emailMessage, l_validName, l_parent,
					p_rd.getVirtualServer(), p_rd.getUser().getPrincipalID(),
					l_messageFlag, l_attachmentNum,
					p_rd.getContext());
		}
		catch(StorageServerException l_sse)
		{
			// Sorts the storage failure by its cause: an IOException redraws the form with a
			// content-read error; a MessagingException shows the mail-not-set-up page; any other
			// cause shows a generic make-file error.
			if( l_sse.getCause() instanceof IOException)
				printMakeRecord(p_rd,"EMAIL_RECORD_ERROR_READING_CONTENT",null, true);
			else if( l_sse.getCause() instanceof MessagingException)
				JSPManager.doJSP("rm_emailnotsetup.jsp",p_rd,"EMAIL_RECORD_ERROR_RETRIEVING_MESSAGE");
			else
				printMakeRecord(p_rd,"EMAIL_RECORD_ERROR_MAKING_FILE_FROM_MESSAGE",null, true);
			return;
		}
		catch(javax.mail.MessagingException l_me)
		{
			JSPManager.doJSP("rm_emailnotsetup.jsp",p_rd,"EMAIL_RECORD_ERROR_RETRIEVING_MESSAGE");
			return;
		}

		DocumentClass l_docClass = null;
		// Marks the new file either as an e-mail record or as a plain record, and fetches the
		// matching document class to drive the property form.
		if(l_isEmailRecord)
		{
			RecordsManager5015.makeEmailRecord(l_file, p_rd.getContext());
			l_docClass = RecordsManager5015.getEmailRecordDocumentClass(p_rd.getVirtualServer(), p_rd.getContext());
		}
		else
		{
			RecordsManager5015.makeRecord(l_file, p_rd.getContext());
			l_docClass = RecordsManager5015.getRecordDocumentClass(p_rd.getVirtualServer(), p_rd.getContext());
		}

		//set the XY_TITLE property so the title of documents in the records folder tree make sense
		RecordUtil.setTitleProperty(l_name, true, l_file, p_rd.getContext());

		//Get the property inputs for the new file
		RMDocumentClassInput l_docClassInput =
				new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME,
						l_docClass, l_file, p_rd, null);

		//except now we dont know if there were mandatory fields.
		//so we have to do the mandatory check
		String [] l_missingMandatory = l_docClassInput.getMissingMandatoryPropertyNames();
		
		// Mandatory properties are checked before any value is saved; rolling back undoes the new
		// file, so a missing value redraws the form and the user can retry with the same name.
		if(l_missingMandatory.length > 0){
			p_rd.getContext().rollbackContext();
			// No input is passed back, so printMakeRecord builds a fresh one and fills it with
			// defaults taken from the e-mail.
			printMakeRecord(p_rd,"MANDATORY_PROPERTY_NOT_SET",null, true);
			return;
			
		}

		//now we try to set the properties - wrapping in a try catch to display JSP that lets the user try again
		try
		{
			// Storage and classification errors raised while saving are caught below and mapped to
			// form errors.
			l_docClassInput.savePropertyValues();
		}
		catch (Exception l_e)
		{
			// Four exception types map to error keys. Any other exception is rethrown to dispatch,
			// which also rolls back and shows the generic page.
			String l_errorMessage = null;
			if (l_e instanceof WUIInvalidCalendarDateException)
			{
				l_errorMessage = "ILLEGAL_DATE_ERROR";
			}
			else if (l_e instanceof NumberFormatException)
			{
				l_errorMessage = "INVALID_PROP_VALUE_FORMAT";
			}
			else if (l_e instanceof InvalidPropertyValueException)
			{
				l_errorMessage = "INVALID_PROPERTY_VALUE";
			}
			else if (l_e instanceof InvalidClassificationException)
			{
				//this one we have to worry about
				l_errorMessage = "MANDATORY_PROPERTY_NOT_SET";
			}
			else
			{
				//its some other exception, lets just propagate it
				throw l_e;
			}
			// Rolling back removes the new file. Passing the failed input back means
			// printMakeRecord draws the form from that input instead of building fresh defaults.
			p_rd.getContext().rollbackContext();
			printMakeRecord(p_rd,l_errorMessage,l_docClassInput, true);
			return;
		}

		//now we finally check to see if the email should be deleted
		if(l_isEmailRecord && shouldAlwaysDeleteMessages(p_rd.getUser(), p_rd.getContext()))
		{
			//delete the message from the server
			WUIMail.deleteMessage(l_emailMessage);
			//print the message saying the user made a record
			if(l_invalidName)
			{
				// With a renamed entry, the status text is set directly as msgStatus from
				// HTML-escaped original name, cleaned name and parent path. The empty key passed
				// next then adds no separate message.
				p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("RECORD_CREATED_MESSAGE_DELETED_WITH_WARNING", new String[] {ServletUtil.makeHtmlSafe(l_name), ServletUtil.makeHtmlSafe(l_validName), ServletUtil.makeHtmlSafe(l_parent)}));
				printEmailListing(p_rd, "", false);
			}else
			{
				printEmailListing(p_rd, "RECORD_CREATED_MESSAGE_DELETED", false);
			}
		}
		else if(l_isEmailRecord)
		{
			//print the delete message confirmation: Record created. Delete message? with yes or no
			//if its an attachment don't do this
			if(l_invalidName)
			{
				p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("RECORD_CREATED_WITH_WARNING", new String[] {ServletUtil.makeHtmlSafe(l_name), ServletUtil.makeHtmlSafe(l_validName), ServletUtil.makeHtmlSafe(l_parent)}));
				printDeleteMessageConfirm(p_rd,l_emailMessage, "", false);
			}else
			{
				printDeleteMessageConfirm(p_rd,l_emailMessage, "RECORD_CREATED", false);
			}
		}
		else
		{
			if(l_invalidName)
			{
				p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("RECORD_CREATED_WITH_WARNING", new String[] {ServletUtil.makeHtmlSafe(l_name), ServletUtil.makeHtmlSafe(l_validName), ServletUtil.makeHtmlSafe(l_parent)}));
				printEmailListing(p_rd, "", false);
			}else
			{
				printEmailListing(p_rd, "RECORD_CREATED", false);
			}
		}
	}

	/**
	 * Fetches the message named by the request, deletes it from the mail server, and returns to
	 * the listing with a status line.
	 */
	private static void deleteMessage(RequestData p_rd) throws Exception
	{
		Message l_emailMessage = getMessage(p_rd);
		WUIMail.deleteMessage(l_emailMessage);
		printEmailListing(p_rd,"MESSAGE_DELETED",false);
	}

	/**
	 * Shared pattern: a non-empty key becomes the JSP's error when p_isError is set, and otherwise
	 * the plain "message" attribute; null or empty shows neither. A mail failure while listing
	 * shows the not-set-up page instead.
	 */
	private static void printEmailListing(RequestData p_rd, String p_message, boolean p_isError) throws Exception {
		String l_error=null;
		if(p_message!=null&&!p_message.equals("")){
			if(p_isError){
				l_error=p_message;
			}else{
				p_rd.getReq().setAttribute("message",p_message);
			}
		}
		//get the message array
		Message[] l_emailMessages=null;
		try{
			l_emailMessages=getMessages(p_rd);
		}catch(MessagingException l_me){
			JSPManager.doJSP("rm_emailnotsetup.jsp",p_rd,l_error);
			return;
		}
		p_rd.getReq().setAttribute("emailmessages",l_emailMessages);
		JSPManager.doJSP("rm_emailrecords.jsp",p_rd,l_error);
	}

	/**
	 * Cancel on the summary returns to the message listing.
	 */
	private static void printMessageSummary(RequestData p_rd,String p_message, boolean p_isError) throws Exception{
		String l_error=null;
		if(p_message!=null&&!p_message.equals("")){
			if(p_isError){
				l_error=p_message;
			}else{
				p_rd.getReq().setAttribute("message",p_message);
			}
		}
		//get the current message
		p_rd.getReq().setAttribute(CANCEL,getPrintEmailListingPath(p_rd.getSecurityToken()));
		p_rd.getReq().setAttribute(EMAIL_MESSAGE,getMessage(p_rd));

		JSPManager.doJSP("rm_messagesummary.jsp",p_rd,l_error);

	}

	/**
	 * Fetches the message from the mail server again before rendering, so a form redrawn after a
	 * failed filing reads the message afresh.
	 */
	private static void printMakeRecord(RequestData p_rd, String p_message, RMDocumentClassInput p_docClassInput,
			boolean p_isError) throws Exception {
		printMakeRecord(p_rd, getMessage(p_rd), p_docClassInput, p_message, p_isError);
	}

	/**
	 * Renders the make-record form. The document class, suggested name and default property values
	 * depend on whether the whole message or an attachment is being filed.
	 */
	private static void printMakeRecord(RequestData p_rd, Message p_emailMessage, RMDocumentClassInput p_docClassInput, String p_message, boolean p_isError) throws Exception {
		//message can be one of several different things
		String l_error=null;
		if(p_message!=null&&!p_message.equals("")){
			if(p_isError){
				l_error=p_message;
			}else{
				p_rd.getReq().setAttribute("message",p_message);
			}
		}
		String l_recordsRoot=RecordsManager5015.getRMRootDirectory(p_rd.getVirtualServer());
		//get the current document class
		DocumentClass l_docClass = null;
		int l_messageFlag = ServletUtil.getIntParameter(p_rd.getReq(), "messageFlag", 0);
		int l_attachmentNum = 0;
		boolean l_isEmailDocClass = true;
		// A flag above 2 carries the attachment number: flag 5 gives attachment 3, and the flag
		// becomes 2. A flag of exactly 2 reads the attachment parameter, defaulting to 1. Flags 0
		// and 1 file the whole message under the e-mail record class, with attachment number 0.
		if (l_messageFlag >= 2) {
			// decide whether to get attachment number from passed flag, or in passed attachment num
			if (l_messageFlag > 2) {
				// move attachment number into attachment-number var and set flag to 2
				l_attachmentNum = l_messageFlag - 2;
				l_messageFlag = 2;
			}
			else {
				l_attachmentNum = ServletUtil.getIntParameter(p_rd.getReq(), ATTACHMENT_NUMBER, 1);
			}
			// record document class
			l_docClass = RecordsManager5015.getRecordDocumentClass(p_rd.getVirtualServer(), p_rd.getContext());
			l_isEmailDocClass = false;
		}
		else {
			// record email
			l_docClass = RecordsManager5015.getEmailRecordDocumentClass(p_rd.getVirtualServer(), p_rd.getContext());
		}

		// Cancel on this form returns to the summary of the same message.
		p_rd.getReq().setAttribute(CANCEL,getPrintMessageSummaryPath(p_emailMessage,p_rd.getSecurityToken()));
		p_rd.getReq().setAttribute(EMAIL_MESSAGE,p_emailMessage);

		if (l_isEmailDocClass) {
			// A whole message is suggested a file name derived from its subject. An attachment is
			// suggested its own name, at index attachmentNum-1.
			p_rd.getReq().setAttribute(SUGGESTED_RECORD_NAME, WUIMail.getSafeFileNameDefaultFromSubject(p_emailMessage.getSubject()));
		}
		else {
			p_rd.getReq().setAttribute(SUGGESTED_RECORD_NAME, WUIMail.getAttachmentNames(p_emailMessage)[l_attachmentNum-1]);
		}
		//put in request all needed properties
		if(p_docClassInput == null && l_docClass!=null){
			//if p_docClassInput is not null then its an error for wrong props
			p_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME,
					l_docClass, null, p_rd, null);
			//input this using the email contents
			assignDefaultsFromEmail(p_docClassInput, p_emailMessage, p_rd);
		}
		p_rd.getReq().setAttribute(PARAM_DOCUMENT_CLASS_INPUT,p_docClassInput);
		// The normalised flag and attachment number go back into the request, so for example flag
		// 4 comes back as flag 2 with attachment 2.
		p_rd.getReq().setAttribute("messageFlag", String.valueOf(l_messageFlag));
		p_rd.getReq().setAttribute(ATTACHMENT_NUMBER, String.valueOf(l_attachmentNum));
		p_rd.getReq().setAttribute(DOCCLASS,l_docClass);
		// The picker is rooted at the records root and writes its selection into
		// setpropsform.targetpath, the field makeRecord reads as TARGETPATH.
		p_rd.getReq().setAttribute(BROWSETARGET, WebuiUtil.getBrowseURL(l_recordsRoot,null,l_recordsRoot,DOCUMENT_CLASS_INPUT_FORM_NAME+"."+TARGETPATH,p_rd.getSecurityToken()));
		//print
		JSPManager.doJSP("rm_makeemailrecord.jsp",p_rd,l_error);

	}

	/**
	 * Shows the choice between filing the message or an attachment; cancel returns to the message
	 * summary.
	 */
	private static void printFilingChoice(RequestData p_rd, String p_message, boolean p_isError) throws Exception{
		//message can be one of several different things
		String l_error=null;
		if(p_message!=null&&!p_message.equals("")){
			if(p_isError){
				l_error=p_message;
			}else{
				p_rd.getReq().setAttribute("message",p_message);
			}
		}
		//get the current message
		Message l_message = getMessage(p_rd);
		p_rd.getReq().setAttribute(CANCEL, getPrintMessageSummaryPath(l_message, p_rd.getSecurityToken()));
		p_rd.getReq().setAttribute(EMAIL_MESSAGE, l_message);
		JSPManager.doJSP("rm_filingchoice.jsp",p_rd,l_error);
	}

	/**
	 * Lists the full name of every folder in the user's mail account and preselects the configured
	 * folder. Cancel returns to the details page of the current entry.
	 */
	private static void printPutBackInFolder(RequestData p_rd, String p_message, boolean p_isError) throws Exception {
		//message can be one of several different things
		String l_error=null;
		if(p_message!=null&&!p_message.equals("")){
			if(p_isError){
				l_error=p_message;
			}else{
				p_rd.getReq().setAttribute("message",p_message);
			}
		}
		Folder[] l_folders=null;
		try{
			l_folders = WUIMail.getUserFolders(getUserRMEmailUsername(p_rd.getUser(), p_rd.getContext()), getUserRMEmailPassword(p_rd.getUser(), p_rd.getContext()), getUserRMEmailServer(p_rd.getUser(), p_rd.getContext()));
		}catch(MessagingException l_me){
			JSPManager.doJSP("rm_emailnotsetup.jsp",p_rd,l_error);
			return;
		}
		// The names are copied into a parallel array; for example, folders INBOX and Archive give
		// {"INBOX", "Archive"}.
		String[] l_folderNames = new String[l_folders.length];

		for(int i=0; i<l_folders.length; i++)
		{
			l_folderNames[i]=l_folders[i].getFullName();
		}

		p_rd.getReq().setAttribute(FOLDER_NAMES, l_folderNames);
		p_rd.getReq().setAttribute(FOLDER_NAME, getUserRMEmailFolder(p_rd.getUser(), p_rd.getContext()));
		p_rd.getReq().setAttribute(CANCEL, Details.getPrintDetailsPath(p_rd));

		JSPManager.doJSP("rm_putbackmessage.jsp", p_rd, l_error);

	}
	/**
	 * Shown after filing an e-mail record when the message is not deleted automatically; cancel
	 * returns to the listing.
	 */
	private static void printDeleteMessageConfirm(RequestData p_rd, Message p_emailMessage, String p_message, boolean p_isError) throws Exception{
		//message can be one of several different things
		String l_error=null;
		if(p_message!=null&&!p_message.equals("")){
			if(p_isError){
				l_error=p_message;
			}else{
				p_rd.getReq().setAttribute("message",p_message);
			}
		}
		p_rd.getReq().setAttribute(CANCEL,getPrintEmailListingPath(p_rd.getSecurityToken()));
		p_rd.getReq().setAttribute(EMAIL_MESSAGE,p_emailMessage);
		JSPManager.doJSP("rm_messagedeleteconfirm.jsp",p_rd,l_error);
	}

	/**
	 * Pre-fills the reply from the filed record. To is the original author; CC is every original
	 * addressee and other addressee, joined by commas. The subject is wrapped by the REPLY_SUBJECT
	 * pattern, and the body quotes headers and, where possible, text.
	 */
	private static void printReply(RequestData p_rd, String p_message, boolean p_isError) throws Exception{
		String l_error=null;
		if (p_message!=null && !p_message.equals("")) {
			if(p_isError) {
				l_error=p_message;
			}
			else {
				p_rd.getReq().setAttribute("message",p_message);
			}
		}

		// get the current message file to be replied to
		FileSystemFile l_file = (FileSystemFile) p_rd.getEntry();
		// set auto-populated properties
		String l_author = getAuthorFromFile(l_file, p_rd);
		p_rd.getReq().setAttribute("emailTo", l_author);
		p_rd.getReq().setAttribute("emailCC", getReplyCCFromFile(l_file, p_rd));
		p_rd.getReq().setAttribute("emailSubject", p_rd.getMessageBundle().getFormattedString("REPLY_SUBJECT", getSubjectFromFile(l_file, p_rd)));
		p_rd.getReq().setAttribute("emailBody", getReplyBodyFromFile(l_file, l_author, p_rd));

		p_rd.getReq().setAttribute(CANCEL, Details.getPrintDetailsPath(p_rd));

		JSPManager.doJSP("rm_reply.jsp", p_rd, l_error);

	}

	/**
	 * Pre-fills only subject and body; To, CC and BCC start empty on the forward form.
	 */
	private static void printForward(RequestData p_rd, String p_message, boolean p_isError) throws Exception{
		String l_error=null;
		if (p_message!=null && !p_message.equals("")) {
			if(p_isError) {
				l_error=p_message;
			}
			else {
				p_rd.getReq().setAttribute("message",p_message);
			}
		}

		// get the current message
		FileSystemFile l_file = (FileSystemFile) p_rd.getEntry();
		// set auto-populated properties
		p_rd.getReq().setAttribute("emailSubject", p_rd.getMessageBundle().getFormattedString("FORWARD_SUBJECT", getSubjectFromFile(l_file, p_rd)));
		p_rd.getReq().setAttribute("emailBody", getForwardBodyFromFile(l_file, p_rd));

		p_rd.getReq().setAttribute(CANCEL, Details.getPrintDetailsPath(p_rd));

		JSPManager.doJSP("rm_forward.jsp", p_rd, l_error);

	}

	/**
	 * Sends the filed record on to the addresses typed into the forward form, then returns to the
	 * record's details page.
	 */
	private static void forward(RequestData p_rd) throws Exception {
		// get the current message file
		FileSystemFile l_file = (FileSystemFile) p_rd.getEntry();

		// get the information from the forward form
		String l_to = ServletUtil.getStringParameter(p_rd.getReq(), "emailTo", null);
		String l_cc = ServletUtil.getStringParameter(p_rd.getReq(), "emailCC", null);
		String l_bcc = ServletUtil.getStringParameter(p_rd.getReq(), "emailBCC", null);
		String l_subject = ServletUtil.getStringParameter(p_rd.getReq(), "emailSubject", null);
		String l_body = ServletUtil.getStringParameter(p_rd.getReq(), "emailBody", null);

		// A missing To redraws the form with MISSING_TO_ADDRESS; printForward refills subject and
		// body from the filed record.
		if (l_to == null || l_to.equals("")) {
			printForward(p_rd, "MISSING_TO_ADDRESS", true);
			return;
		}

		// The user's own e-mail address is the sender. Each address field is split by
		// parseAddressList, so an empty CC or BCC becomes a zero-length array.
		WUIMail.forward(getUserRMEmailUsername(p_rd.getUser(), p_rd.getContext()), getUserRMEmailPassword(p_rd.getUser(), p_rd.getContext()), getUserRMEmailServer(p_rd.getUser(), p_rd.getContext()),
				l_file, l_body, l_subject, p_rd.getUser().getEmailAddress(), parseAddressList(l_to), parseAddressList(l_cc), parseAddressList(l_bcc), p_rd.getContext());

		// Closes the mail session for the same three account settings used to send.
		WUIMail.closeUserSession(getUserRMEmailUsername(p_rd.getUser(), p_rd.getContext()), getUserRMEmailPassword(p_rd.getUser(), p_rd.getContext()), getUserRMEmailServer(p_rd.getUser(), p_rd.getContext()));

		Details.printDetails(p_rd, null);
	}

	/**
	 * Reply counterpart of forward: the same form fields, To check and session close, but sent
	 * through WUIMail.reply.
	 */
	private static void reply(RequestData p_rd) throws Exception {
		// get the current message file
		FileSystemFile l_file = (FileSystemFile) p_rd.getEntry();

		// get the information from the reply form
		String l_to = ServletUtil.getStringParameter(p_rd.getReq(), "emailTo", null);
		String l_cc = ServletUtil.getStringParameter(p_rd.getReq(), "emailCC", null);
		String l_bcc = ServletUtil.getStringParameter(p_rd.getReq(), "emailBCC", null);
		String l_subject = ServletUtil.getStringParameter(p_rd.getReq(), "emailSubject", null);
		String l_body = ServletUtil.getStringParameter(p_rd.getReq(), "emailBody", null);

		if (l_to == null || l_to.equals("")) {
			printReply(p_rd, "MISSING_TO_ADDRESS", true);
			return;
		}

		WUIMail.reply(getUserRMEmailUsername(p_rd.getUser(), p_rd.getContext()), getUserRMEmailPassword(p_rd.getUser(), p_rd.getContext()),
				getUserRMEmailServer(p_rd.getUser(), p_rd.getContext()), l_file, l_body, l_subject, p_rd.getUser().getEmailAddress(), parseAddressList(l_to), parseAddressList(l_cc), parseAddressList(l_bcc));

		WUIMail.closeUserSession(getUserRMEmailUsername(p_rd.getUser(), p_rd.getContext()), getUserRMEmailPassword(p_rd.getUser(), p_rd.getContext()), getUserRMEmailServer(p_rd.getUser(), p_rd.getContext()));

		Details.printDetails(p_rd, null);
	}

	/**
	 * Rebuilds a message from the record's stored properties and places it into a mail folder. The
	 * folder comes from the request parameter, or from the user's configured folder when no
	 * parameter is sent.
	 */
	private static void putBackInFolder(RequestData p_rd) throws Exception {
		// get the current message file
		FileSystemFile l_file = (FileSystemFile) p_rd.getEntry();

		String[] l_to = getAddresseesFromFile(l_file, p_rd);
		String[] l_cc = getOtherAddresseesFromFile(l_file, p_rd);
		Timestamp l_sentDate = getPublicationDateFromFile(l_file, p_rd);
		String l_subject = getSubjectFromFile(l_file, p_rd);
		String l_author = getAuthorFromFile(l_file, p_rd);
		String l_folderName = ServletUtil.getStringParameter(p_rd.getReq(), FOLDER_NAME, getUserRMEmailFolder(p_rd.getUser(), p_rd.getContext()));

		WUIMail.putFileBackAsMessage(l_file, getUserRMEmailUsername(p_rd.getUser(), p_rd.getContext()), getUserRMEmailPassword(p_rd.getUser(), p_rd.getContext()), getUserRMEmailServer(p_rd.getUser(), p_rd.getContext()),l_folderName,
				l_sentDate, l_subject, l_author, l_to, l_cc, p_rd.getContext());

		WUIMail.closeUserSession(getUserRMEmailUsername(p_rd.getUser(), p_rd.getContext()), getUserRMEmailPassword(p_rd.getUser(), p_rd.getContext()), getUserRMEmailServer(p_rd.getUser(), p_rd.getContext()));

		Details.printDetails(p_rd, null);
	}

	/**
	 * Hands the record's author, publication date, addressees and subject to the multipart viewer,
	 * which renders the page itself.
	 */
	private static void viewMultipart(RequestData p_rd) throws Exception {
		// get the current multi-part message file
		FileSystemFile l_file = (FileSystemFile) p_rd.getEntry();

		MultipartMessageViewer.viewMultipart(getAuthorFromFile(l_file, p_rd), getPublicationDateFromFile(l_file, p_rd),
				getAddresseesFromFile(l_file, p_rd), getOtherAddresseesFromFile(l_file, p_rd),
				getSubjectFromFile(l_file, p_rd), p_rd);

	}

	/**
	 * Convert an array of <code>Address</code> objects to an array of strings. A null value will
	 * yield an array containing one string, the empty string.
	 *
	 * @param p_addresses The array of <code>Address</code> objects
	 * @return The array of strings
	 */
	private static String[] addressArrayToStringArray(Address[] p_addresses) {
		// javax.mail returns null when the header is absent; the single empty string gives the
		// property input one blank default.
		if (p_addresses == null) {
			return new String[] { "" };
		}

		String[] l_addresses = new String[p_addresses.length];
		for (int i=0; i<p_addresses.length; i++) {
			// Address.toString renders each address as text; for example, two To recipients give a
			// two-element array.
			l_addresses[i] = p_addresses[i].toString();
		}
		return l_addresses;
	}

	/**
	 * Find the e-mail related properties among the property inputs of the document class input
	 * and assign default values to them from the passed email message.
	 *
	 * @param p_docClassInput The document class input
	 * @param p_emailMessage The e-mail message
	 * @param p_rd The request data
	 */
	private static void assignDefaultsFromEmail(RMDocumentClassInput p_docClassInput,
			Message p_emailMessage, RequestData p_rd)
	throws Exception
	{
		// Matches property names exactly; any input whose name is not listed below keeps the
		// defaults it already has.
		PropertyInput[] l_propertyInputs = p_docClassInput.getPropertyInputs();
		for (int i=0; i<l_propertyInputs.length; i++) {
			String l_name = l_propertyInputs[i].getPropertyName();
			if (l_name.equals("XY_ADDRESSEES")) {
				Address[] l_to = p_emailMessage.getRecipients(Message.RecipientType.TO);
				l_propertyInputs[i].setDefaultValues(addressArrayToStringArray(l_to));
			}
			else if (l_name.equals("XY_AUTHOR")) {
				Address[] l_from = p_emailMessage.getFrom();
				l_propertyInputs[i].setDefaultValues(addressArrayToStringArray(l_from));
			}
			else if (l_name.equals("XY_DATE_FILED")) {
				// current GMT date
				Date l_filed = ServletUtil.getGMT();
				l_propertyInputs[i].setDefaultValues(new String[] { getHiddenPropValueForDate(l_filed, p_rd) });
			}
			else if (l_name.equals("XY_DATE_RECIEVED")) {
				// getReceivedDate can be null, and getHiddenPropValueForDate turns that into an
				// empty default.
				Date l_recieved = p_emailMessage.getReceivedDate();
				l_propertyInputs[i].setDefaultValues(new String[] { getHiddenPropValueForDate(l_recieved, p_rd) });
			}
			else if (l_name.equals("XY_PUBLICATION_DATE")) {
				Date l_published = p_emailMessage.getSentDate();
				l_propertyInputs[i].setDefaultValues(new String[] { getHiddenPropValueForDate(l_published, p_rd) });
			}
			else if (l_name.equals("XY_OTHER_ADDRESSEES")) {
				Address[] l_cc = p_emailMessage.getRecipients(Message.RecipientType.CC);
				l_propertyInputs[i].setDefaultValues(addressArrayToStringArray(l_cc));
			}
			else if (l_name.equals("XY_SUBJECT")) {
				// The subject is passed through unchanged, including null when the message has no
				// subject header.
				l_propertyInputs[i].setDefaultValues(new String[] { p_emailMessage.getSubject() });
			}
		}
	}

	/**
	 * Format a <code>Date</code> object as a calendar string or return the empty string if
	 * the <code>Date</code> is null. This function is used to set the default values of
	 * the date properties taken from an e-mail message.
	 *
	 * @param p_date The date
	 * @param p_rd The requesting data object
	 * @return The formatted value of the date
	 */
	private static String getHiddenPropValueForDate(Date p_date, RequestData p_rd) {
		if (p_date == null) {
			return "";
		}

		Timestamp l_timestamp = null;
		// A Timestamp is already a Date and is used as is; any other Date is wrapped using its
		// millisecond value.
		if (p_date instanceof Timestamp) {
			l_timestamp = (Timestamp) p_date;
		}
		else {
			l_timestamp = new Timestamp(p_date.getTime());
		}

		return WebuiUtil.getCalendarString(l_timestamp, p_rd);
	}

	/**
	 * Every mail call reads all four account settings fresh from the user's properties rather than
	 * keeping a copy.
	 */
	private static Message[] getMessages(RequestData p_rd) throws NoSuchProviderException, MessagingException, Exception{
		return WUIMail.getMessages(getUserRMEmailUsername(p_rd.getUser(), p_rd.getContext()), getUserRMEmailPassword(p_rd.getUser(), p_rd.getContext()), getUserRMEmailServer(p_rd.getUser(), p_rd.getContext()),getUserRMEmailFolder(p_rd.getUser(), p_rd.getContext()));
	}

	/**
	 * Passes the request data along with the account settings, so WUIMail receives the request's
	 * parameters when fetching the single message.
	 */
	private static Message getMessage(RequestData p_rd) throws NoSuchProviderException, MessagingException, Exception{
		return WUIMail.getMessage(p_rd, getUserRMEmailUsername(p_rd.getUser(), p_rd.getContext()), getUserRMEmailPassword(p_rd.getUser(), p_rd.getContext()), getUserRMEmailServer(p_rd.getUser(), p_rd.getContext()),getUserRMEmailFolder(p_rd.getUser(), p_rd.getContext()));
	}

	/**
	 * Looks up XY_AUTHOR in the document-class property namespace; returns the empty string when
	 * either the definition or the value is missing.
	 */
	private static String getAuthorFromFile(FileSystemFile p_file, RequestData p_rd) throws Exception {
		PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(ClassificationManager.getDocumentClassPropertyNamespace(p_rd.getVirtualServer()), "XY_AUTHOR", p_rd.getContext());

		String l_return = "";
		if (l_propDef != null) {
			ShortStringProperty l_prop = (ShortStringProperty) p_file.getProperty(l_propDef, false, p_rd.getContext());
			if (l_prop != null) {
				l_return = l_prop.getValue();
			}
		}

		return l_return;
	}

	/**
	 * Joins both lists with commas, adding a comma only once the buffer has content. For example,
	 * To {a@x, b@x} and CC {c@x} give "a@x,b@x,c@x"; with both lists missing, the result is empty.
	 */
	private static String getReplyCCFromFile(FileSystemFile p_file, RequestData p_rd) throws Exception {
		StringBuffer l_return = new StringBuffer();

		String[] l_addressees = getAddresseesFromFile(p_file, p_rd);
		if (l_addressees != null) {
			for (int i=0; i<l_addressees.length; i++) {
				if (l_return.length() != 0) {
					l_return.append(",");
				}
				l_return.append(l_addressees[i]);
			}
		}

		String[] l_otherAddressees = getOtherAddresseesFromFile(p_file, p_rd);
		if (l_otherAddressees != null) {
			for (int i=0; i<l_otherAddressees.length; i++) {
				if (l_return.length() != 0) {
					l_return.append(",");
				}
				l_return.append(l_otherAddressees[i]);
			}
		}

		return l_return.toString();
	}

	/**
	 * Returns null rather than an empty array when the definition or value is missing;
	 * getReplyCCFromFile checks for that null.
	 */
	private static String[] getAddresseesFromFile(FileSystemFile p_file, RequestData p_rd) throws Exception {
		String[] l_return = null;
		PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(ClassificationManager.getDocumentClassPropertyNamespace(p_rd.getVirtualServer()), "XY_ADDRESSEES", p_rd.getContext());

		if (l_propDef != null) {
			ShortStringArrayProperty l_prop = (ShortStringArrayProperty) p_file.getProperty(l_propDef, false, p_rd.getContext());
			if (l_prop != null) {
				l_return = l_prop.getStringValues();
			}
		}

		return l_return;
	}

	/**
	 * Same lookup as getAddresseesFromFile, for the XY_OTHER_ADDRESSEES property.
	 */
	private static String[] getOtherAddresseesFromFile(FileSystemFile p_file, RequestData p_rd) throws Exception {
		String[] l_return = null;
		PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(ClassificationManager.getDocumentClassPropertyNamespace(p_rd.getVirtualServer()), "XY_OTHER_ADDRESSEES", p_rd.getContext());

		if (l_propDef != null) {
			ShortStringArrayProperty l_prop = (ShortStringArrayProperty) p_file.getProperty(l_propDef, false, p_rd.getContext());
			if (l_prop != null) {
				l_return = l_prop.getStringValues();
			}
		}

		return l_return;
	}

	/**
	 * The subject is read as a StringProperty, while the author is read as a ShortStringProperty;
	 * the empty string is returned when either lookup misses.
	 */
	private static String getSubjectFromFile(FileSystemFile p_file, RequestData p_rd) throws Exception {
		PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(ClassificationManager.getDocumentClassPropertyNamespace(p_rd.getVirtualServer()), "XY_SUBJECT", p_rd.getContext());

		String l_return = "";
		if (l_propDef != null) {
			StringProperty l_prop = (StringProperty) p_file.getProperty(l_propDef, false, p_rd.getContext());
			if (l_prop != null) {
				l_return = l_prop.getValue();
			}
		}

		return l_return;
	}

	/**
	 * Returns null when there is no publication date, and that null is passed straight to the mail
	 * and viewer calls.
	 */
	private static Timestamp getPublicationDateFromFile(FileSystemFile p_file, RequestData p_rd) throws Exception {
		PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition(ClassificationManager.getDocumentClassPropertyNamespace(p_rd.getVirtualServer()), "XY_PUBLICATION_DATE", p_rd.getContext());

		Timestamp l_return = null;
		if (l_propDef != null) {
			TimestampProperty l_prop = (TimestampProperty) p_file.getProperty(l_propDef, false, p_rd.getContext());
			if (l_prop != null) {
				l_return = l_prop.getTimestampValue();
			}
		}

		return l_return;
	}

	/**
	 * Builds the quoted body: the separator, then the filed headers, then either the escaped
	 * message text or a note that the content cannot be inlined.
	 */
	private static String getReplyBodyFromFile(FileSystemFile p_file, String p_author, RequestData p_rd) throws Exception {
		StringBuffer l_body = new StringBuffer(REPLY_FORWARD_SEPERATOR);

		// add the properties
		String l_headers = WUIMail.getHeadersForDisplay(getAuthorFromFile(p_file, p_rd), getPublicationDateFromFile(p_file, p_rd),
				getAddresseesFromFile(p_file, p_rd), getOtherAddresseesFromFile(p_file, p_rd), getSubjectFromFile(p_file, p_rd),
				p_rd, false);
		l_body.append(l_headers);

		// add the body if its text, html or multipart content
		String l_contentType = p_file.getFileContentType();
		// A case-insensitive prefix test against four content types, so parameters after the type,
		// such as a charset, do not prevent a match.
		if (l_contentType != null && !l_contentType.equals("") &&
				(l_contentType.toLowerCase().startsWith(WUIMail.MIME_TYPE_TEXT.toLowerCase()) || l_contentType.toLowerCase().startsWith(WUIMail.MIME_TYPE_HTML.toLowerCase()) ||
						l_contentType.toLowerCase().startsWith(WUIMail.MIME_TYPE_MULTIPART.toLowerCase()) || l_contentType.toLowerCase().startsWith(WUIMail.MIME_TYPE_MULTIPART_RELATED.toLowerCase()))) {
			// create a string from the file
			String l_rawBody = WUIMail.getMessageBodyFromFile(p_file, p_rd);
			l_body.append(WUIMail.escapeBodyForReply(l_rawBody));
		}
		else {
			l_body.append("\n");
			l_body.append(p_rd.getMessageBundle().getString("REPLY_CAN_NOT_BE_INLINED"));
		}

		return l_body.toString();
	}

	/**
	 * The forward body never inlines content; after the headers it only adds the bundle text about
	 * the attached message.
	 */
	private static String getForwardBodyFromFile(FileSystemFile p_file, RequestData p_rd) throws Exception {
		StringBuffer l_body = new StringBuffer(REPLY_FORWARD_SEPERATOR);
		String l_headers = WUIMail.getHeadersForDisplay(getAuthorFromFile(p_file, p_rd), getPublicationDateFromFile(p_file, p_rd),
				getAddresseesFromFile(p_file, p_rd), getOtherAddresseesFromFile(p_file, p_rd), getSubjectFromFile(p_file, p_rd),
				p_rd, false);
		l_body.append(l_headers);
		l_body.append(p_rd.getMessageBundle().getString("FORWARDED_MESSAGE_ATTACHED"));

		return l_body.toString();
	}

	/**
	 * Splits on commas and semicolons without trimming, and StringTokenizer skips empty tokens.
	 * For example, "a@x; b@x,,c@x" gives {"a@x", " b@x", "c@x"}; null or empty input gives a
	 * zero-length array.
	 */
	private static String[] parseAddressList(String p_addressList) {
		if (p_addressList != null && !p_addressList.equals("")) {
			StringTokenizer l_tokenizer = new StringTokenizer(p_addressList, ",;");
			// countTokens is taken before any token is consumed, so the array is exactly as long
			// as the loop fills it.
			String[] l_return = new String[l_tokenizer.countTokens()];
			int i = 0;
			while (l_tokenizer.hasMoreTokens()) {
				l_return[i++] = l_tokenizer.nextToken();
			}
			return l_return;
		}
		return new String[] {};
	}

	/**
	 * Looks up the definition once and caches it. If it does not exist, it is created under a
	 * separate admin context that is committed on its own, so the new definition does not depend
	 * on whether the request's context later commits.
	 */
	private static PropertyDefinition getUsernamePropDef(Context p_context) throws Exception{
		if(RM_EMAIL_USERNAME_PROPDEF==null){
			RM_EMAIL_USERNAME_PROPDEF=PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer",RM_EMAIL_USERNAME_PROP_NAME,p_context);
			if(RM_EMAIL_USERNAME_PROPDEF==null){
				Context l_createContext=AdminUtil.getContextForAdmin("WUIEmailRecords:1055");
				try {
					RM_EMAIL_USERNAME_PROPDEF=PropertyDefinitionManager.createPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer",RM_EMAIL_USERNAME_PROP_NAME, 9, false, false, false, false, true, false, null, l_createContext);
					l_createContext.commitContext();
					// Clearing the local marks success. If create or commit throws, the local is
					// still set in finally, so the cache is reset and the admin context rolled
					// back before the exception propagates.
					l_createContext=null;
				} finally {
					if (l_createContext != null) {
						RM_EMAIL_USERNAME_PROPDEF=null;
						l_createContext.rollbackContext();
					}
				}
			}
		}
		return RM_EMAIL_USERNAME_PROPDEF;
	}

	/**
	 * Same find-or-create-and-cache pattern as getUsernamePropDef, for the password property.
	 */
	private static PropertyDefinition getPasswordPropDef(Context p_context) throws Exception{
		if(RM_EMAIL_PASSWORD_PROPDEF==null){
			RM_EMAIL_PASSWORD_PROPDEF=PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer",RM_EMAIL_PASSWORD_PROP_NAME,p_context);
			if(RM_EMAIL_PASSWORD_PROPDEF==null){
				Context l_createContext=AdminUtil.getContextForAdmin("WUIEmailRecords:1075");
				try {
					RM_EMAIL_PASSWORD_PROPDEF=PropertyDefinitionManager.createPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer",RM_EMAIL_PASSWORD_PROP_NAME, 9, false, false, false, false, true, false, null, l_createContext);
					l_createContext.commitContext();
					l_createContext=null;
				} finally {
					if (l_createContext != null) {
						RM_EMAIL_PASSWORD_PROPDEF=null;
						l_createContext.rollbackContext();
					}
				}
			}
		}
		return RM_EMAIL_PASSWORD_PROPDEF;
	}

	/**
	 * Same find-or-create-and-cache pattern, for the server property.
	 */
	private static PropertyDefinition getServerPropDef(Context p_context) throws Exception{
		if(RM_EMAIL_SERVER_PROPDEF==null){
			RM_EMAIL_SERVER_PROPDEF=PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer",RM_EMAIL_SERVER_PROP_NAME,p_context);
			if(RM_EMAIL_SERVER_PROPDEF==null){
				Context l_createContext=AdminUtil.getContextForAdmin("WUIEmailRecords:1095");
				try {
					RM_EMAIL_SERVER_PROPDEF=PropertyDefinitionManager.createPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer",RM_EMAIL_SERVER_PROP_NAME, 9, false, false, false, false, true, false, null, l_createContext);
					l_createContext.commitContext();
					l_createContext=null;
				} finally {
					if (l_createContext != null) {
						RM_EMAIL_SERVER_PROPDEF=null;
						l_createContext.rollbackContext();
					}
				}
			}
		}
		return RM_EMAIL_SERVER_PROPDEF;
	}

	/**
	 * Same find-or-create-and-cache pattern, for the folder property.
	 */
	private static PropertyDefinition getFolderPropDef(Context p_context) throws Exception{
		if(RM_EMAIL_FOLDER_PROPDEF==null){
			RM_EMAIL_FOLDER_PROPDEF=PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer",RM_EMAIL_FOLDER_PROP_NAME,p_context);
			if(RM_EMAIL_FOLDER_PROPDEF==null){
				Context l_createContext=AdminUtil.getContextForAdmin("WUIEmailRecords:1115");
				try {
					RM_EMAIL_FOLDER_PROPDEF=PropertyDefinitionManager.createPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer",RM_EMAIL_FOLDER_PROP_NAME, 9, false, false, false, false, true, false, null, l_createContext);
					l_createContext.commitContext();
					l_createContext=null;
				} finally {
					if (l_createContext != null) {
						RM_EMAIL_FOLDER_PROPDEF=null;
						l_createContext.rollbackContext();
					}
				}
			}
		}
		return RM_EMAIL_FOLDER_PROPDEF;
	}

	/**
	 * Same pattern again, for the flag read by shouldAlwaysDeleteMessages; it differs only in the
	 * type argument passed to createPropertyDefinition.
	 */
	private static PropertyDefinition getDeletePropDef(Context p_context) throws Exception{
		if(RM_EMAIL_DELETE_PROPDEF==null){
			RM_EMAIL_DELETE_PROPDEF=PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer",RM_EMAIL_DELETE_PROP_NAME,p_context);
			if(RM_EMAIL_DELETE_PROPDEF==null){
				Context l_createContext=AdminUtil.getContextForAdmin("WUIEmailRecords:1135");
				try {
					RM_EMAIL_DELETE_PROPDEF=PropertyDefinitionManager.createPropertyDefinition("http://www.bridelin.com/namespaces/StorageServer",RM_EMAIL_DELETE_PROP_NAME, 7, false, false, false, false, true, false, null, l_createContext);
					l_createContext.commitContext();
					l_createContext=null;
				} finally {
					if (l_createContext != null) {
						RM_EMAIL_DELETE_PROPDEF=null;
						l_createContext.rollbackContext();
					}
				}
			}
		}
		return RM_EMAIL_DELETE_PROPDEF;
	}
}
