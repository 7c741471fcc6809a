/*
 * Serves the records-management pages of the web UI. One entry point checks write access and then
 * routes each rmupload request on its subaction. A print subaction goes to a method that fills
 * request attributes and renders a JSP form. An action subaction goes to a method that creates or
 * edits series, record categories, record folders, records, physical records, record versions and
 * supersession links. Most action methods collect problems as message keys in a HashMap; when it
 * is not empty they roll back the request's context and call the matching print method again with
 * the user's input and the errors. Shared helpers check folder cutoff and closure, validate target
 * directories, copy files into records space, save document-class properties and assign
 * disposition rules.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.properties.UnsupportedPropertyException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrepareException;
import com.bridelin.storageServer.api.BandwidthExceededException;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryDeleteException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.storageServer.api.EntryWriteException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidEntryNameException;
import com.bridelin.storageServer.api.InvalidTrashCanException;
import com.bridelin.storageServer.api.MoveCopyToSubdirectoryException;
import com.bridelin.storageServer.api.NoSuchParentDirectoryException;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.storageServer.api.RecursiveDeleteException;
import com.bridelin.storageServer.api.RecursiveException;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.StorageServerIOException;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.InvalidClassificationActionException;
import com.bridelin.storageServer.api.classification.InvalidClassificationException;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.api.recordsManagement.IllegalRecordsManagementActionException;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionRule;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.CutoffState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.State;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.JSPManager;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.Upload;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.classification.PropertyInput;
import com.bridelin.webui.recordManagement.classification.FindRecordPropertyInput;
import com.bridelin.webui.recordManagement.classification.RMDocumentClassInput;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds only static members. All per-request state travels in the RequestData passed to each
 * method and in the attributes set on its servlet request.
 */
public class RMUpload {
	/**
	 * Action name that every path getter embeds in its link, so requests built from those links
	 * carry this action alongside one of the subactions below.
	 */
	public static final String ACTION_RMUPLOAD = "rmupload";

	/**
	 * Subaction values mostly come in pairs: a print value that renders a form, and an action
	 * value named in that form's FORM_TARGET attribute, which the form posts back to.
	 */
	public static final String SUBACTION_PRINT_NEW_SERIES = "series";
	public static final String SUBACTION_CREATE_NEW_SERIES = "createSeries";
	public static final String SUBACTION_PRINT_NEW_RECORD_CATEGORY = "recordcategory";
	public static final String SUBACTION_CREATE_NEW_RECORD_CATEGORY = "createRecordcategory";
	public static final String SUBACTION_PRINT_EDIT_RECORD_CATEGORY = "printEditRecordCategory";
	public static final String SUBACTION_EDIT_RECORD_CATEGORY = "editRecordCategory";
	public static final String SUBACTION_PRINT_NEW_RECORD_FOLDER = "recordfolder";
	public static final String SUBACTION_CREATE_NEW_RECORD_FOLDER = "createRecordFolder";
	public static final String SUBACTION_PRINT_EDIT_RECORD_FOLDER = "printEditRecordFolder";
	public static final String SUBACTION_EDIT_RECORD_FOLDER = "editRecordFolder";
	public static final String SUBACTION_PRINT_NEW_RECORD = "record";
	public static final String SUBACTION_PRINT_NEW_PHYSICAL_RECORD = "physicalRecord";
	public static final String SUBACTION_CREATE_NEW_RECORD = "createRecord";
	public static final String SUBACTION_CREATE_NEW_PHYSICAL_RECORD = "createPhysicalRecord";
	public static final String SUBACTION_PRINT_EDIT_RECORD = "printEditRecord";
	public static final String SUBACTION_EDIT_RECORD = "editRecord";
	public static final String SUBACTION_PRINT_MAKE_RECORD_FROM_FILE = "printMakeRecordFromFile";
	public static final String SUBACTION_MAKE_RECORD_FROM_FILE = "makeRecordFromFile";
	public static final String SUBACTION_PRINT_SUPERSEDE_REOCRD = "printSupersedeRecord";
	public static final String SUBACTION_SUPERSEDE_RECORD = "supersedeRecord";
	public static final String SUBACTION_PRINT_NEW_RECORD_VERSION = "printNewRecordVersion";
	public static final String SUBACTION_MAKE_NEW_RECORD_VERSION = "makeNewRecordVersion";

	/**
	 * Names of request attributes set by the print methods before a JSP renders. The error map
	 * attributes may be null on first display.
	 */
	public static final String CANCEL_TARGET = "cancelTarget";
	public static final String FORM_TARGET = "formTarget";
	public static final String CREATION_PROMPT = "creationPrompt";
	public static final String ISRECORDCATEGORY = "isRecordCategory";
	public static final String ERROR_MESSAGE = "errorMessage";
	public static final String ERROR_MESSAGE_MAP = "errorMessageMap";
	public static final String ERROR_MESSAGE_ARG_MAP = "errorMessageArgMap";
	public static final String UPLOAD_ERROR_MESSAGE_MAP = "uploadErrorMessageMap";
	public static final String UPLOAD_ERROR_MESSAGE_ARG_MAP = "uploadErrorMessageArgMap";
	public static final String USER_INPUT_PROPS = "userInputProps";
	public static final String HIDDEN_PROP_INPUT_PREFIX = "hiddenprops";
	public static final String DOCCLASS = "docClass";
	public static final String PARAM_DOCUMENT_CLASS_INPUT = "docClassInput";
	public static final String DOCUMENT_CLASS_INPUT_FORM_NAME = "setpropsform";

	/**
	 * Names shared by form parameters and request attributes. Action methods read NAME_FIELD,
	 * DISPOSITION_RULE_FIELD, DELETE_ORIG_FILE, TARGETPATH and RECORD_NAME as parameters, and
	 * write some of them back as attributes so a redisplayed form shows what was entered.
	 */
	public static final String NAME_FIELD = "dirName";
	public static final String DISPOSITION_RULE_FIELD = "dispositionRule";
	public static final String DELETE_ORIG_FILE = "deleteOrigFile";
	public static final String NUMBER_TO_UPLOAD = "numbertoupload";
	public static final String VERSION = "version";
	public static final String BROWSETARGET = "browseTarget";
	public static final String TARGETPATH= "targetpath";
	public static final String EDITFLAG = "editflag";
	public static final String CURRENT_SUPERSEDING = "currentSuperseding";
	public static final String SUPERSEDING_DEFINITION = "supersedingDefinition";
	public static final String MAKING_NEW_RECORD_VERSION = "makingNewRecordVersion";
	public static final String OLD_RECORD_ENTRYNAME = "oldRecordEntryName";
	public static final String NEW_FILE_NAME = "new_file_name";
	/**
	 * String forms of a boolean flag, compared against the DELETE_ORIG_FILE parameter in
	 * makeRecordFromFile and stored back as an attribute when that form is redisplayed.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";
	public static final String RECORD_NAME = "recordName";
	public static final String MESSAGE = "message";
	public static final String PHYSICAL_RECORD = "isPhysicalRecord";

	/**
	 * The four attributes that initializeNonDocumentClassFields defaults to an empty string; they
	 * carry form values that are not document-class properties.
	 */
	public static final String NON_DOCCLASS_FIELDS[] = {NAME_FIELD, DISPOSITION_RULE_FIELD, DELETE_ORIG_FILE, TARGETPATH};

	/**
	 * Registers this class's identification string with ClassVersionCache once, when the class is
	 * loaded.
	 */
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/RMUpload.java#1 $");
	}

	/**
	Gets the WebUI path that prints the new series creation page
	@param p_parentDirName The parent directory name that the series is going into
	@param p_goBackTo The params for the back button
	@param p_securityToken The user's security token
	@return The properly formatted WebUI path to the new series page
	*/
	public static String getPrintNewSeriesPath(String p_parentDirName, String p_goBackTo, String p_securityToken)
	{
		// Every path getter passes the entry name, ACTION_RMUPLOAD and one print subaction, so the
		// link leads into the matching branch of dispatchRMUpload with that entry as the request's
		// entry.
		return WebuiUtil.getWebuiPath(p_parentDirName, ACTION_RMUPLOAD, SUBACTION_PRINT_NEW_SERIES, p_goBackTo, p_securityToken);
	}

	/**
	Gets the WebUI path that prints the new record category creation page
	@param p_parentDirName The parent directory name that the category is going into
	@param p_goBackTo The params for the back button
	@param p_securityToken The user's security token
	@return The properly formatted WebUI path to the new record category page
	*/
	public static String getPrintNewRecordCategoryPath(String p_parentDirName, String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_parentDirName, ACTION_RMUPLOAD, SUBACTION_PRINT_NEW_RECORD_CATEGORY, p_goBackTo, p_securityToken);
	}

	/**
	Gets the WebUI path that prints the record category edit page
	@param p_parentDirName The name of the record category being edited
	@param p_goBackTo The params for the back button
	@param p_securityToken The user's security token
	@return The properly formatted WebUI path to the record category edit page
	*/
	public static String getPrintEditRecordCategoryPath(String p_parentDirName, String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_parentDirName, ACTION_RMUPLOAD, SUBACTION_PRINT_EDIT_RECORD_CATEGORY, p_goBackTo, p_securityToken);
	}

	/**
	Gets the WebUI path that prints the new record folder creation page
	@param p_parentDirName The parent directory name that the folder is going into
	@param p_goBackTo The params for the back button
	@param p_securityToken The user's security token
	@return The properly formatted WebUI path to the new record folder page
	*/
	public static String getPrintNewRecordFolderPath(String p_parentDirName, String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_parentDirName, ACTION_RMUPLOAD, SUBACTION_PRINT_NEW_RECORD_FOLDER, p_goBackTo, p_securityToken);
	}

	/**
	Gets the WebUI path that prints the record folder edit page
	@param p_parentDirName The name of the record folder being edited
	@param p_goBackTo The params for the back button
	@param p_securityToken The user's security token
	@return The properly formatted WebUI path to the record folder edit page
	*/
	public static String getPrintEditRecordFolderPath(String p_parentDirName, String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_parentDirName, ACTION_RMUPLOAD, SUBACTION_PRINT_EDIT_RECORD_FOLDER, p_goBackTo, p_securityToken);
	}

	/**
	Gets the WebUI path that prints the new record creation page
	@param p_parentDirName The parent directory name that the record is going into
	@param p_goBackTo The params for the back button
	@param p_securityToken The user's security token
	@return The properly formatted WebUI path to the new record page
	*/
	public static String getPrintNewRecordPath(String p_parentDirName, String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_parentDirName, ACTION_RMUPLOAD, SUBACTION_PRINT_NEW_RECORD, p_goBackTo, p_securityToken);
	}

	/**
	Gets the WebUI path that prints the new record version page
	@param p_parentDirName The name of the entry the new version is made for
	@param p_goBackTo The params for the back button
	@param p_securityToken The user's security token
	@return The properly formatted WebUI path to the new record version page
	*/
	public static String getPrintNewRecordVersionPath(String p_parentDirName, String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_parentDirName, ACTION_RMUPLOAD, SUBACTION_PRINT_NEW_RECORD_VERSION, p_goBackTo, p_securityToken);
	}

	/**
	Gets the WebUI path that prints the new physical record creation page
	@param p_parentDirName The parent directory name that the record is going into
	@param p_goBackTo The params for the back button
	@param p_securityToken The user's security token
	@return The properly formatted WebUI path to the new record page
	*/
	public static String getPrintNewPhysicalRecordPath(String p_parentDirName, String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_parentDirName, ACTION_RMUPLOAD, SUBACTION_PRINT_NEW_PHYSICAL_RECORD, p_goBackTo, p_securityToken);
	}

	/**
	Gets the WebUI path that prints the record modification page
	@param p_fileName The file name being modified
	@param p_goBackTo The params for the back button
	@param p_securityToken The user's security token
	@return The properly formatted WebUI path to the record modification page
	*/
	public static String getPrintEditRecordPath(String p_fileName, String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_fileName, ACTION_RMUPLOAD, SUBACTION_PRINT_EDIT_RECORD, p_goBackTo, p_securityToken);
	}

	/**
	Gets the WebUI path that prints the record creation from file page
	@param p_fileName The file name being turned into a record
	@param p_goBackTo The params for the back button
	@param p_securityToken The user's security token
	@return The properly formatted WebUI path to the new record page
	*/
	public static String getPrintMakeRecordFromFilePath(String p_fileName, String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_fileName, ACTION_RMUPLOAD, SUBACTION_PRINT_MAKE_RECORD_FROM_FILE, p_goBackTo, p_securityToken);
	}

	/**
	 * Builds the link to the supersede form for a record; dispatchRMUpload routes it to
	 * printSupersedeRecord.
	 */
	public static String getPrintSupersedeRecord(String p_fileName, String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_fileName, ACTION_RMUPLOAD, SUBACTION_PRINT_SUPERSEDE_REOCRD, p_goBackTo, p_securityToken);
	}

	/**
	 * Scans the class's properties in array order and returns the first one whose definition is
	 * named XY_SUPERSEDING_RECORD, or null when there is none. Each check fetches the definition
	 * through the given context. printSupersedeRecord and supersedeRecord both pass the result to
	 * FindRecordPropertyInput.
	 */
	public static DocumentClassProperty getSupersedingProperty(DocumentClass p_docClass, Context p_context) throws BridelinException
	{
		DocumentClassProperty l_propDocClass[] = p_docClass.getDocumentClassProperties();
		for (int l_iCurProp = 0; l_iCurProp < l_propDocClass.length;l_iCurProp++)
		{
			if ("XY_SUPERSEDING_RECORD".equals(l_propDocClass[l_iCurProp].getDefinition(p_context).getPropertyName()))
			{
				return l_propDocClass[l_iCurProp];
			}
		}
		return null;
	}

	/**
	 * Entry point for every rmupload request. The write check sits outside the try, so a denied
	 * user gets an EntryWriteException thrown to the caller, not the generic error page. Inside
	 * the try, the subaction selects exactly one handler. An unknown value throws and lands in the
	 * catch like any other failure.
	 */
	public static void dispatchRMUpload(RequestData p_rd) throws Exception
	{
		//user needs to have write permissions in the folder
		if (!WebuiServlet.canUserWrite(p_rd, p_rd.getEntryName()))
		{
			throw new EntryWriteException(p_rd.getVirtualServer(), p_rd.getEntryName(), p_rd.getContext());
		}

		// Subactions are compared by calling equals on the request's value. A null subaction
		// therefore raises a NullPointerException, which the catch below turns into the generic
		// error page.
		try
		{
			//check for subaction
			if (p_rd.getSubaction().equals(SUBACTION_PRINT_NEW_SERIES))
			{
				printCreateSeries(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_CREATE_NEW_SERIES))
			{
				createSeries(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_PRINT_NEW_RECORD_CATEGORY))
			{
				printCreateRecordCategory(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_CREATE_NEW_RECORD_CATEGORY))
			{
				createRecordCategory(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_PRINT_EDIT_RECORD_CATEGORY))
			{
				printEditRecordCategory(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_EDIT_RECORD_CATEGORY))
			{
				editRecordCategory(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_PRINT_NEW_RECORD_FOLDER))
			{
				printCreateRecordFolder(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_CREATE_NEW_RECORD_FOLDER))
			{
				createRecordFolder(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_PRINT_EDIT_RECORD_FOLDER))
			{
				printEditRecordFolder(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_EDIT_RECORD_FOLDER))
			{
				editRecordFolder(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_PRINT_NEW_RECORD))
			{
				printCreateRecord(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_CREATE_NEW_RECORD))
			{
				createRecord(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_PRINT_NEW_PHYSICAL_RECORD))
			{
				printCreatePhysicalRecord(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_CREATE_NEW_PHYSICAL_RECORD))
			{
				createPhysicalRecord(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_PRINT_EDIT_RECORD))
			{
				printEditRecord(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_EDIT_RECORD))
			{
				editRecord(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_PRINT_MAKE_RECORD_FROM_FILE))
			{
				printMakeRecordFromFile(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_MAKE_RECORD_FROM_FILE))
			{
				makeRecordFromFile(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_PRINT_SUPERSEDE_REOCRD))
			{
				printSupersedeRecord(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_SUPERSEDE_RECORD))
			{
				supersedeRecord(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_PRINT_NEW_RECORD_VERSION))
			{
				printCreateRecordVersion(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_MAKE_NEW_RECORD_VERSION))
			{
				createRecordVersion(p_rd);
			}
			else
			{
				// The unknown-subaction case is handled by this throw and the catch below, so it
				// ends on the same page as a handler failure.
				throw new Exception("RMUpload:82 -- invalid subaction for " + ACTION_RMUPLOAD);
			}
		}
		catch(Exception l_e)
		{
			// Any exception escaping a handler first rolls back the request's context. A failed
			// rollback is only logged, so the error page below still prints.
			try
			{
				p_rd.getContext().rollbackContext();
			}
			catch (BridelinException l_xe)
			{
				WebuiLog.logError("RMUpload:87",	"An unexpected exception was caught in RMUpload rollback", l_xe);
			}
			// I/O failures, from the storage server or from the JVM, are logged at info level and
			// everything else at error level. Both end on the UNKNOWN_UPLOAD_ERROR page.
			if (l_e instanceof StorageServerIOException || l_e instanceof IOException)
			{
				WebuiLog.logInfo("RMUpload:93", "An unexpected exception was caught in RMUpload", l_e);
			}
			else
			{
				WebuiLog.logError("RMUpload:97",	"An unexpected exception was caught in RMUpload", l_e);
			}

			WebuiServlet.printErrorPage(p_rd, "UNKNOWN_UPLOAD_ERROR", false);
		}
	}

	/**
	Checks to see if a user is creating record, amongst other record management
	page objects.
	@param p_rd Data from the servlet session
	@return true if one of the record objects are being created, false otherwise
	*/
	public static boolean isRecordBeingCreated(RequestData p_rd)
	{
		// True for both halves of five pairs: record, record folder, physical record, record
		// category and record from file. Series creation, edits, supersession and new record
		// versions give false; isNewRecordVersionBeingCreated covers the version pair.
		boolean l_isRecordBeingCreated = RMUpload.SUBACTION_PRINT_NEW_RECORD.equals(p_rd.getSubaction()) || RMUpload.SUBACTION_CREATE_NEW_RECORD.equals(p_rd.getSubaction()) ||
										 RMUpload.SUBACTION_PRINT_NEW_RECORD_FOLDER.equals(p_rd.getSubaction()) || RMUpload.SUBACTION_CREATE_NEW_RECORD_FOLDER.equals(p_rd.getSubaction()) ||
										 RMUpload.SUBACTION_PRINT_NEW_PHYSICAL_RECORD.equals(p_rd.getSubaction()) || RMUpload.SUBACTION_CREATE_NEW_PHYSICAL_RECORD.equals(p_rd.getSubaction()) ||
										 RMUpload.SUBACTION_PRINT_NEW_RECORD_CATEGORY.equals(p_rd.getSubaction()) || RMUpload.SUBACTION_CREATE_NEW_RECORD_CATEGORY.equals(p_rd.getSubaction()) ||
										 RMUpload.SUBACTION_PRINT_MAKE_RECORD_FROM_FILE.equals(p_rd.getSubaction()) || RMUpload.SUBACTION_MAKE_RECORD_FROM_FILE.equals(p_rd.getSubaction());
		return l_isRecordBeingCreated;
	}

	/**
	Checks to see if creating a record in the passed in folder is allowed. Since
	records can only be created in folders that are not closed and not cut-off,
	we can check both using this method.
	@param p_recordFolder Folder in which the object will be created
	@return true if object can be created, false otherwise
	@throws BridelinException if there is an error retrieving RM specific settings
	*/
	public static boolean isCreateRecordEnabledInFolder(FileSystemDirectory p_recordFolder, Context p_context) throws BridelinException
	{
		// Cutoff is tested first, and && stops there, so a cutoff folder is never checked for
		// closure. A folder with no disposition states and no closed flag passes both tests, so
		// creation is allowed in it.
		return !RMUpload.isFolderCutoff(p_recordFolder, p_context) && !RMUpload.isFolderClosed(p_recordFolder, p_context);
	}

	public static boolean isNewRecordVersionBeingCreated(RequestData p_rd)
	{
		// Matches only the two new-version subactions, which isRecordBeingCreated does not
		// include.
		return RMUpload.SUBACTION_PRINT_NEW_RECORD_VERSION.equals(p_rd.getSubaction()) || RMUpload.SUBACTION_MAKE_NEW_RECORD_VERSION.equals(p_rd.getSubaction());
	}

	/**
	Determines if we're trying to create something in a cutoff folder.
	@param p_recordFolder
	*/
	protected static boolean isFolderCutoff(FileSystemDirectory p_recordFolder, Context p_context) throws BridelinException
	{
		// Walks the folder's disposition states and stops at the first CutoffState. A null state
		// array is replaced by an empty one so the loop simply finds nothing. Example: states [a
		// non-cutoff state, CutoffState] give true on the second pass.
		boolean l_cutoff = false;
		//see if folder is cutoff
		State l_states[] = DispositionManager.getStates(p_recordFolder, p_context);
		if (l_states == null)
		{
			l_states = new State[0];
		}

		for (int i = 0; i < l_states.length && !l_cutoff; i++)
		{
			if (l_states[i] instanceof CutoffState)
			{
				l_cutoff = true;
			}
		}

		return l_cutoff;
	}

	/**
	Determines if folder has been closed to future additions and thus records
	cannot be created inside of it
	@param p_recordFolder Folder to check to see if closed
	@param p_context The user's context with permissions to read folder
	@throws BridelinException
	*/
	protected static boolean isFolderClosed(FileSystemDirectory p_recordFolder, Context p_context) throws BridelinException
	{
		// Reads XY_CLOSED_TO_FUTURE_ADDITIONS from the document-class property namespace of the
		// folder's virtual server. A missing definition, a missing property, or a property that is
		// not a BooleanProperty all leave the result false, so only a stored true value closes the
		// folder.
		boolean l_folderClosed = false;
		//get closed to additions property
		PropertyDefinition l_closedPropDef = null;
		l_closedPropDef = PropertyDefinitionManager.findPropertyDefinition(ClassificationManager.getDocumentClassPropertyNamespace(p_recordFolder.getVirtualServer()), "XY_CLOSED_TO_FUTURE_ADDITIONS", p_context);

		if (l_closedPropDef != null)
		{
			Property l_prop = p_recordFolder.getProperty(l_closedPropDef, false, p_context);
			if (l_prop != null && l_prop instanceof BooleanProperty)
			{
				l_folderClosed = ((BooleanProperty)l_prop).getBooleanValue();
			}
		}
		return l_folderClosed;
	}

	/**
	 * Copies a file into records space under a new name, giving the copy the record document class
	 * at creation so makeRecord can run on it next. Returns the new file, or null after any
	 * failure. In the failure case exactly one message key is added to p_errMap. The entry is cast
	 * to FileSystemFile inside the try, so a directory passed in fails there and is reported as
	 * COPY_PROBLEM.
	 */
	protected static FileSystemFile copyFileToRMSpace(FileSystemEntry p_entryToCopy, String p_destinationFileName, String p_destinationDirectoryPath, boolean p_overwrite, RequestData p_rd, HashMap p_errMap)
	{
		FileSystemFile l_newFile = null;
		try
		{
			//copy content to a temp file
			File l_tmp = File.createTempFile(p_destinationFileName, "tmp");
			// Content is written out to a local temp file and then read back as the stream
			// CreateFileData consumes. The destination name is the temp prefix, and
			// File.createTempFile rejects prefixes shorter than three characters, which ends in
			// the catch as COPY_PROBLEM.
			FileOutputStream l_tmpOut = new FileOutputStream(l_tmp);
			((FileSystemFile)p_entryToCopy).getFileContent(l_tmpOut);
			l_tmpOut.flush();
			l_tmpOut.close();

			FileInputStream l_tmpIn = new FileInputStream(l_tmp);
			CreateFileData l_data = new CreateFileData(p_rd.getVServer(),
													   p_destinationDirectoryPath,
													   p_destinationFileName,
													   ((FileSystemFile)p_entryToCopy).getFileMimeType(),
													   p_rd.getUser().getPrincipalID(),
													   l_tmpIn);
			// The overwrite flag comes from the caller; makeRecordFromFile passes false.
			l_data.setOverwriteFlag(p_overwrite);
			l_data.setDocumentClass(RecordsManager5015.getRecordDocumentClass(p_rd.getVServer(), p_rd.getContext()));
			l_newFile = FileSystem.createFile(l_data, p_rd.getContext());

			l_tmpIn.close();
			l_tmp.delete();//get rid of the temp file
		}
		catch (Exception e)
		{
			// RecursiveException wrappers are unwrapped to their underlying exception so the
			// checks below can match it. RecursiveDeleteException is kept as it is because it has
			// its own key.
			Exception l_e = e;
			//we into recursive exception land?
			if (l_e instanceof RecursiveException && !(l_e instanceof RecursiveDeleteException))
			{
				l_e = WebuiUtil.getExceptionFromRecursiveException((RecursiveException)l_e);
			}

			if (l_e instanceof DuplicateEntryException)
			{
				p_errMap.put("RECORD_EXISTS", null);
			}
			else if (l_e instanceof MoveCopyToSubdirectoryException)
			{
				p_errMap.put("COPYMOVE_MESSAGE", null);
			}
			else if (l_e instanceof InvalidEntryNameException)
			{
				p_errMap.put("INVALID_NAME", null);
			}
			else if (l_e instanceof NoSuchParentDirectoryException)
			{
				p_errMap.put("PARENT_FOLDER_DOES_NOT_EXIST", null);
			}
			else if (l_e instanceof QuotaExceededException)
			{
				p_errMap.put("NO_ROOM", null);
			}
			else if (l_e instanceof EntryLockedException)
			{
				p_errMap.put("COPY_LOCKED", null);
			}
			else if (l_e instanceof RecursiveDeleteException)//overwrite of directories throws this
			{														//if user has restricted permissions
				p_errMap.put("ERROR_DELETING_EXISTING", null);
			}
			else if (l_e instanceof EntryPermissionDeniedException)
			{
				p_errMap.put("COPY_PERMISSIONS", null);
			}
			else if (l_e instanceof InvalidClassificationActionException)
			{
				p_errMap.put("INVALID_CLASSIFICATION", null);
			}
			else if (l_e instanceof PrepareException)
			{
				p_errMap.put("INVALID_RM_POLICY", null);
			}
			else if (l_e instanceof VetoEventException)
			{
				if (WebuiLog.m_bTraceOn)
				{
					WebuiLog.logTrace("RMUpload:884", "Privilege denied: " + l_e.getMessage());
				}
				p_errMap.put("EVENT_VETOED", null);
			}
			else
			{
				// Any exception not matched above is logged with its stack and reported under the
				// generic COPY_PROBLEM key.
				p_errMap.put("COPY_PROBLEM", null);
				WebuiLog.logError("RMUpload:825", "Copy failed", l_e);
			}
		}

		return l_newFile;
	}

	//print forms*******************************************************************
	private static void printCreateSeries(RequestData p_rd) throws Exception
	{
		//for creating directories
	 	RMUpload.initializeNonDocumentClassFields(p_rd);
	 	RMUpload.printCreateSeries(p_rd, null);
	}

	/**
	 * Used for the first display and again by createSeries after a failure, when p_err holds the
	 * message keys. The form posts to createSeries. DOCCLASS is null because a series carries no
	 * document-class properties. If the current entry cannot be fetched, SERIES_CREATION_ERROR
	 * replaces the form.
	 */
	private static void printCreateSeries(RequestData p_rd, HashMap p_err) throws Exception
	{
		//back button
		p_rd.getReq().setAttribute(RMUpload.CANCEL_TARGET, WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
		//errors
		p_rd.getReq().setAttribute(RMUpload.ERROR_MESSAGE_MAP, p_err);
		//target of form
		p_rd.getReq().setAttribute(RMUpload.FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_RMUPLOAD, SUBACTION_CREATE_NEW_SERIES));
		//prompt for user
		p_rd.getReq().setAttribute(RMUpload.CREATION_PROMPT, "NEW_SERIES_IN");
		// no document class for a series
		p_rd.getReq().setAttribute(RMUpload.DOCCLASS, null);

		// The current entry is looked up by name in this context. A null result switches to the
		// error page instead of rendering rm_directory.jsp.
		FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());
		if (l_entry != null)
		{
			p_rd.getReq().setAttribute("fileSystemEntryName", l_entry.getName());
			JSPManager.doJSP("rm_directory.jsp", p_rd);
		}
		else
		{
			WebuiServlet.printErrorPage(p_rd, "SERIES_CREATION_ERROR", false);
		}
	}

	private static void printCreateRecordCategory(RequestData p_rd) throws Exception
	{
		//for creating category/folder
		RMUpload.initializeNonDocumentClassFields(p_rd);
	 	RMUpload.printCreateRecordCategory(p_rd, null, null);
	}

	/**
	 * Renders the record-category form, which posts to createRecordCategory. After a failure,
	 * createRecordCategory passes the input it built from the submitted values, and that input is
	 * shown as given. On first display an input is built here.
	 */
	private static void printCreateRecordCategory(RequestData p_rd, RMDocumentClassInput p_docClassInput, HashMap p_err) throws Exception
	{
		//back button
		p_rd.getReq().setAttribute(RMUpload.CANCEL_TARGET, WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
		//errors
		p_rd.getReq().setAttribute(RMUpload.ERROR_MESSAGE_MAP, p_err);
		//target of form
		p_rd.getReq().setAttribute(RMUpload.FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_RMUPLOAD, SUBACTION_CREATE_NEW_RECORD_CATEGORY));
		//document class of the form
		p_rd.getReq().setAttribute(RMUpload.DOCCLASS, RecordsManager5015.getRecordCategoryDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()));
		//prompt for user
		p_rd.getReq().setAttribute(RMUpload.CREATION_PROMPT, "NEW_RECORD_CATEGORY_IN");
		//mark this as a record category
		p_rd.getReq().setAttribute(RMUpload.ISRECORDCATEGORY, Boolean.TRUE);

		FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());

		//set up user input fields
		if (p_docClassInput == null)
		{
			// When the current entry is itself a record category, the new input is built around
			// that entry; otherwise it is built with no entry. The document class is the
			// record-category class either way.
			if (l_entry instanceof FileSystemDirectory && RecordsManager5015.isRecordCategory((FileSystemDirectory)l_entry, p_rd.getContext()))
			{
				p_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordCategoryDocumentClass(p_rd.getVServer(), p_rd.getContext()), l_entry, p_rd, (MultipartContentHandler)null);
			}
			else
			{
				p_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordCategoryDocumentClass(p_rd.getVServer(), p_rd.getContext()), null, p_rd, (MultipartContentHandler)null);
			}
		}

		if (p_docClassInput != null)
		{
			p_rd.getReq().setAttribute(RMUpload.PARAM_DOCUMENT_CLASS_INPUT, p_docClassInput);
		}

		if (l_entry != null)
		{
			p_rd.getReq().setAttribute("fileSystemEntryName", l_entry.getName());
			JSPManager.doJSP("rm_directory.jsp", p_rd);
		}
		else
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_CATEGORY_CREATION_ERROR", false);
		}
	}

	private static void printEditRecordCategory(RequestData p_rd) throws Exception
	{
		//for creating category/folder
		RMUpload.initializeNonDocumentClassFields(p_rd);
	 	RMUpload.printEditRecordCategory(p_rd, null, null);
	}

	/**
	 * Renders the directory form in edit mode. It posts to editRecordCategory, and EDITFLAG is set
	 * so the name field cannot be changed. The current rule name is quote-escaped for the form,
	 * the inverse of the unescapeQuotes call editRecordCategory applies when it reads the field
	 * back.
	 */
	private static void printEditRecordCategory(RequestData p_rd, RMDocumentClassInput p_docClassInput, HashMap p_err) throws Exception
	{
		//back button
		p_rd.getReq().setAttribute(RMUpload.CANCEL_TARGET, WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
		//errors
		p_rd.getReq().setAttribute(RMUpload.ERROR_MESSAGE_MAP, p_err);
		//target of form
		p_rd.getReq().setAttribute(RMUpload.FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_RMUPLOAD, SUBACTION_EDIT_RECORD_CATEGORY));
		//document class of the form
		p_rd.getReq().setAttribute(RMUpload.DOCCLASS, RecordsManager5015.getRecordCategoryDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()));
		//disposition rule to display
		DispositionRule l_rule = DispositionManager.getDispositionRule((FileSystemDirectory)p_rd.getEntry(), p_rd.getContext());
		// The request entry is cast to a directory just above. A file entry would throw
		// ClassCastException, ending on the dispatcher's error page. With no rule assigned, the
		// field gets an empty string.
		if (l_rule != null)
		{
			p_rd.getReq().setAttribute(RMUpload.DISPOSITION_RULE_FIELD, WebuiUtil.escapeQuotes(l_rule.getName(p_rd.getContext())));
		}
		else //set it to empty string, so we get the blank box
		{
			p_rd.getReq().setAttribute(RMUpload.DISPOSITION_RULE_FIELD, "");
		}
		//prompt for user
		p_rd.getReq().setAttribute(RMUpload.CREATION_PROMPT, "EDIT_RECORD_CATEGORY");
		//mark this as a record category
		p_rd.getReq().setAttribute(RMUpload.ISRECORDCATEGORY, Boolean.TRUE);
		//prevent name field from being edited
		p_rd.getReq().setAttribute(RMUpload.EDITFLAG, Boolean.TRUE);
		FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());

		//set up user input fields
		if (p_docClassInput == null)
		{
			if (l_entry instanceof FileSystemDirectory && RecordsManager5015.isRecordCategory((FileSystemDirectory)l_entry, p_rd.getContext()))
			{
				p_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordCategoryDocumentClass(p_rd.getVServer(), p_rd.getContext()), l_entry, p_rd, (MultipartContentHandler)null);
			}
			else
			{
				p_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordCategoryDocumentClass(p_rd.getVServer(), p_rd.getContext()), null, p_rd, (MultipartContentHandler)null);
			}
		}

		if (p_docClassInput != null)
		{
			p_rd.getReq().setAttribute(RMUpload.PARAM_DOCUMENT_CLASS_INPUT, p_docClassInput);
		}

		if (l_entry != null)
		{
			p_rd.getReq().setAttribute("fileSystemEntryName", l_entry.getName());
			JSPManager.doJSP("rm_directory.jsp", p_rd);
		}
		else
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_CATEGORY_EDIT_ERROR", false);
		}
	}

	private static void printCreateRecordFolder(RequestData p_rd) throws Exception
	{
		//for creating category/folder
		RMUpload.initializeNonDocumentClassFields(p_rd);
	 	RMUpload.printCreateRecordFolder(p_rd, null, null);
	}

	/**
	 * Unlike the category form, a missing input is always built with no entry and the
	 * record-folder class. The form posts to createRecordFolder.
	 */
	private static void printCreateRecordFolder(RequestData p_rd, RMDocumentClassInput p_docClassInput, HashMap p_err) throws Exception
	{
		//back button
		p_rd.getReq().setAttribute(RMUpload.CANCEL_TARGET, WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
		//errors
		p_rd.getReq().setAttribute(RMUpload.ERROR_MESSAGE_MAP, p_err);
		//target of form
		p_rd.getReq().setAttribute(RMUpload.FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_RMUPLOAD, SUBACTION_CREATE_NEW_RECORD_FOLDER));
		//document class of the form
		p_rd.getReq().setAttribute(RMUpload.DOCCLASS, RecordsManager5015.getRecordFolderDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()));
		//prompt fou user
		p_rd.getReq().setAttribute(RMUpload.CREATION_PROMPT, "NEW_RECORD_FOLDER_IN");

		FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());

		//set up user input fields
		if (p_docClassInput == null)
		{
			p_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordFolderDocumentClass(p_rd.getVServer(), p_rd.getContext()), null, p_rd, (MultipartContentHandler)null);
		}

		if (p_docClassInput != null)
		{
			p_rd.getReq().setAttribute(RMUpload.PARAM_DOCUMENT_CLASS_INPUT, p_docClassInput);
		}

		if (l_entry != null)
		{
			p_rd.getReq().setAttribute("fileSystemEntryName", l_entry.getName());
			JSPManager.doJSP("rm_directory.jsp", p_rd);
		}
		else
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_FOLDER_CREATION_ERROR", false);
		}
	}

	/**
	 * The folder input is built around the current entry before the shared renderer runs, because
	 * that renderer never creates an input itself.
	 */
	private static void printEditRecordFolder(RequestData p_rd) throws Exception
	{
		//for creating category/folder
		RMUpload.initializeNonDocumentClassFields(p_rd);
		RMDocumentClassInput l_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordFolderDocumentClass(p_rd.getVServer(), p_rd.getContext()), p_rd.getEntry(), p_rd, (MultipartContentHandler)null);
	 	RMUpload.printEditRecordFolder(p_rd, l_docClassInput, null);
	}

	/**
	 * With a null input, the PARAM_DOCUMENT_CLASS_INPUT attribute is left unset. EDITFLAG keeps
	 * the folder name read-only, and the form posts to editRecordFolder.
	 */
	private static void printEditRecordFolder(RequestData p_rd, RMDocumentClassInput p_docClassInput, HashMap p_err) throws Exception
	{
		//back button
		p_rd.getReq().setAttribute(RMUpload.CANCEL_TARGET, WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
		//errors
		p_rd.getReq().setAttribute(RMUpload.ERROR_MESSAGE_MAP, p_err);
		//target of form
		p_rd.getReq().setAttribute(RMUpload.FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_RMUPLOAD, SUBACTION_EDIT_RECORD_FOLDER));
		//document class of the form
		p_rd.getReq().setAttribute(RMUpload.DOCCLASS, RecordsManager5015.getRecordFolderDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()));
		//prompt fou user
		p_rd.getReq().setAttribute(RMUpload.CREATION_PROMPT, "EDIT_RECORD_FOLDER");
		//prevent name field from being edited
		p_rd.getReq().setAttribute(RMUpload.EDITFLAG, Boolean.TRUE);
		FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());

		//set up user input fields
		if (p_docClassInput != null)
		{
			p_rd.getReq().setAttribute(RMUpload.PARAM_DOCUMENT_CLASS_INPUT, p_docClassInput);
		}

		if (l_entry != null)
		{
			p_rd.getReq().setAttribute("fileSystemEntryName", l_entry.getName());
			JSPManager.doJSP("rm_directory.jsp", p_rd);
		}
		else
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_FOLDER_EDIT_ERROR", false);
		}
	}

	private static void printCreateRecord(RequestData p_rd) throws Exception
	{
		//for creating a record
		RMUpload.initializeNonDocumentClassFields(p_rd);
	 	RMUpload.printCreateRecord(p_rd, null, null, null, null, null);
	}

	/**
	 * Renders rm_record.jsp for uploading new records into the current directory and posts to
	 * createRecord. It carries two error pairs: form errors with their message arguments, and
	 * upload errors from Upload.doFileUpload with theirs. NUMBER_TO_UPLOAD is taken from the
	 * request parameter of the same name and defaults to 1.
	 */
	private static void printCreateRecord(RequestData p_rd, RMDocumentClassInput p_docClassInput, HashMap p_err,
										  HashMap p_errArgs, HashMap p_uploadErr, HashMap p_uploadErrArgs) throws Exception
	{
		//back button
		p_rd.getReq().setAttribute(RMUpload.CANCEL_TARGET, WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
		//errors
		p_rd.getReq().setAttribute(RMUpload.ERROR_MESSAGE_MAP, p_err);
		p_rd.getReq().setAttribute(RMUpload.ERROR_MESSAGE_ARG_MAP, p_errArgs);
		p_rd.getReq().setAttribute(RMUpload.UPLOAD_ERROR_MESSAGE_MAP, p_uploadErr);
		p_rd.getReq().setAttribute(RMUpload.UPLOAD_ERROR_MESSAGE_ARG_MAP, p_uploadErrArgs);
		//target of form
		p_rd.getReq().setAttribute(RMUpload.FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_RMUPLOAD, SUBACTION_CREATE_NEW_RECORD));
		//document class of the form
		p_rd.getReq().setAttribute(RMUpload.DOCCLASS, RecordsManager5015.getRecordDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()));
		//prompt for user
		p_rd.getReq().setAttribute(RMUpload.CREATION_PROMPT, "NEW_RECORD_IN");
		//how many upload fields to display
		p_rd.getReq().setAttribute(RMUpload.NUMBER_TO_UPLOAD, ServletUtil.getIntParameter(p_rd.getReq(), RMUpload.NUMBER_TO_UPLOAD, 1));

		FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());

		//set up user input fields
		if (p_docClassInput == null)
		{
			// A current entry that is already a record seeds the input from itself. Any other
			// entry, including a directory, gives an unseeded input of the record class.
			if (l_entry instanceof FileSystemFile && RecordsManager5015.isRecord((FileSystemFile)l_entry, p_rd.getContext()))
			{
				p_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordDocumentClass(p_rd.getVServer(), p_rd.getContext()), l_entry, p_rd, (MultipartContentHandler)null);
			}
			else
			{
				p_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordDocumentClass(p_rd.getVServer(), p_rd.getContext()), null, p_rd, (MultipartContentHandler)null);
			}
		}

		if (p_docClassInput != null)
		{
			p_rd.getReq().setAttribute(RMUpload.PARAM_DOCUMENT_CLASS_INPUT, p_docClassInput);
		}

		if (l_entry != null)
		{
			p_rd.getReq().setAttribute("fileSystemEntryName", l_entry.getName());
			p_rd.getReq().setAttribute("fileSystemEntry", l_entry);
			// Unlike rm_directory.jsp, the record page also receives the entry object itself, not
			// only its name.
			JSPManager.doJSP("rm_record.jsp", p_rd);
		}
		else
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_CREATION_ERROR", false);
		}
	}

	private static void printEditRecord(RequestData p_rd) throws Exception
	{
		//for editing a record
		RMUpload.initializeNonDocumentClassFields(p_rd);

		// The input uses the entry's own document class, which may be any record class. A missing
		// class is logged and reported as RECORD_EDIT_ERROR without rendering the form.
		DocumentClass l_docClass = p_rd.getEntry().getDocumentClass();
		if (l_docClass == null)
		{
			WebuiLog.logError("RMUpload:704", "Editing Record " + p_rd.getEntryName() + " missing Document Class.");
			WebuiServlet.printErrorPage(p_rd, "RECORD_EDIT_ERROR", false);
			return;
		}

		RMDocumentClassInput l_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, l_docClass, p_rd.getEntry(), p_rd, (MultipartContentHandler)null);
	 	RMUpload.printEditRecord(p_rd, l_docClassInput, null, null);
	}

	/**
	 * Renders rm_record.jsp in edit mode and posts to editRecord. The form appears only when the
	 * entry's class name is XY_RECORD, XY_EMAIL_RECORD or XY_PHYSICAL_RECORD. Any other class, or
	 * no class, gives RECORD_EDIT_ERROR. DOCCLASS is the entry's class rather than a fixed one.
	 */
	private static void printEditRecord(RequestData p_rd, RMDocumentClassInput p_docClassInput, HashMap p_err, HashMap p_errArgs) throws Exception
	{
		//back button
		p_rd.getReq().setAttribute(RMUpload.CANCEL_TARGET, WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
		//errors
		p_rd.getReq().setAttribute(RMUpload.ERROR_MESSAGE_MAP, p_err);
		p_rd.getReq().setAttribute(RMUpload.ERROR_MESSAGE_ARG_MAP, p_errArgs);
		//target of form
		p_rd.getReq().setAttribute(RMUpload.FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_RMUPLOAD, SUBACTION_EDIT_RECORD));
		//prompt for user
		p_rd.getReq().setAttribute(RMUpload.CREATION_PROMPT, "EDIT_RECORD");
		//prevent name field from being edited
		p_rd.getReq().setAttribute(RMUpload.EDITFLAG, Boolean.TRUE);
		FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());

		if (l_entry == null)
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_EDIT_ERROR", false);
		}
		else
		{
			if (p_docClassInput != null)
			{
				p_rd.getReq().setAttribute(RMUpload.PARAM_DOCUMENT_CLASS_INPUT, p_docClassInput);
			}

			p_rd.getReq().setAttribute("fileSystemEntryName", l_entry.getName());
			p_rd.getReq().setAttribute("fileSystemEntry", l_entry);
			DocumentClass l_docClass = l_entry.getDocumentClass();

			//Make sure document class has been selected
			if ( (l_docClass != null) &&
				 (		  l_docClass.getName().equals("XY_RECORD")
					   || l_docClass.getName().equals("XY_EMAIL_RECORD")
					   || l_docClass.getName().equals("XY_PHYSICAL_RECORD") ))
			{
				p_rd.getReq().setAttribute(RMUpload.DOCCLASS, l_docClass);
				JSPManager.doJSP("rm_record.jsp", p_rd);
			}
			else
			{
				WebuiServlet.printErrorPage(p_rd, "RECORD_EDIT_ERROR", false);
			}
		}
	}

	private static void printMakeRecordFromFile(RequestData p_rd) throws Exception
	{
		//for creating a record
		RMUpload.initializeNonDocumentClassFields(p_rd);
	 	RMUpload.printMakeRecordFromFile(p_rd, null, null, null);
	}

	/**
	 * Renders the form that turns an existing file into a record in a records directory. The input
	 * is of the record class and unseeded on first display. BROWSETARGET supplies the browse link
	 * for choosing the target path under the records root. The form posts to makeRecordFromFile,
	 * which reads TARGETPATH and DELETE_ORIG_FILE.
	 */
	private static void printMakeRecordFromFile(RequestData p_rd, RMDocumentClassInput p_docClassInput, HashMap p_err, HashMap p_errArgs) throws Exception
	{
		FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());

		// set up user input fields
		if (p_docClassInput == null)
		{
			p_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordDocumentClass(p_rd.getVServer(), p_rd.getContext()), null, p_rd, (MultipartContentHandler)null);
		}

		if (p_docClassInput != null)
		{
			p_rd.getReq().setAttribute(RMUpload.PARAM_DOCUMENT_CLASS_INPUT, p_docClassInput);
		}

		//back button
		p_rd.getReq().setAttribute(RMUpload.CANCEL_TARGET, WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
		//errors
		p_rd.getReq().setAttribute(RMUpload.ERROR_MESSAGE_MAP, p_err);
		p_rd.getReq().setAttribute(RMUpload.ERROR_MESSAGE_ARG_MAP, p_errArgs);
		//target of form
		p_rd.getReq().setAttribute(RMUpload.FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_RMUPLOAD, SUBACTION_MAKE_RECORD_FROM_FILE));
		//document class of the form
		p_rd.getReq().setAttribute(RMUpload.DOCCLASS, RecordsManager5015.getRecordDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()));
		//prompt for user
		p_rd.getReq().setAttribute(RMUpload.CREATION_PROMPT, "MAKE_RECORD");
		//datum for browse popup
		p_rd.getReq().setAttribute(RMUpload.BROWSETARGET, getBrowseRMPath(p_rd));

		if (l_entry != null)
		{
			p_rd.getReq().setAttribute("fileSystemEntryName", l_entry.getName());
			p_rd.getReq().setAttribute("fileSystemEntry", l_entry);
			JSPManager.doJSP("rm_record.jsp", p_rd);
		}
		else
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_CREATION_ERROR", false);
		}
	}

	/**
	 * Unlike the other first-display methods, this one does not call
	 * initializeNonDocumentClassFields, so those attributes stay unset here.
	 */
	private static void printCreatePhysicalRecord(RequestData p_rd) throws Exception
	{
		//for creating a record
	 	RMUpload.printCreatePhysicalRecord(p_rd, null, null);
	}

	/**
	 * Renders rm_record.jsp with the physical-record class and PHYSICAL_RECORD set to the string
	 * true, and posts to createPhysicalRecord. That action passes a null input when it failed
	 * before building one, and an unseeded input is created here in that case.
	 */
	private static void printCreatePhysicalRecord(RequestData p_rd, RMDocumentClassInput p_docClassInput, HashMap p_errorMap) throws Exception
	{
		//back button
		p_rd.getReq().setAttribute(RMUpload.CANCEL_TARGET, WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
		//errors
		p_rd.getReq().setAttribute(RMUpload.ERROR_MESSAGE_MAP, p_errorMap);
		//target of form
		p_rd.getReq().setAttribute(RMUpload.FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_RMUPLOAD, SUBACTION_CREATE_NEW_PHYSICAL_RECORD));
		//document class of the form
		p_rd.getReq().setAttribute(RMUpload.DOCCLASS, RecordsManager5015.getPhysicalRecordDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()));
		//prompt for user
		p_rd.getReq().setAttribute(RMUpload.CREATION_PROMPT, "NEW_PHYSICAL_RECORD_IN");
		//how many upload fields to display
		p_rd.getReq().setAttribute(RMUpload.NUMBER_TO_UPLOAD, ServletUtil.getIntParameter(p_rd.getReq(), RMUpload.NUMBER_TO_UPLOAD, 1));
		//flag this as a physical record
		p_rd.getReq().setAttribute(RMUpload.PHYSICAL_RECORD, "true");

		FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());

		// set up user input fields
		if (p_docClassInput == null)
		{
			p_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getPhysicalRecordDocumentClass(p_rd.getVServer(), p_rd.getContext()), null, p_rd, (MultipartContentHandler)null);
		}

		if (p_docClassInput != null)
		{
			p_rd.getReq().setAttribute(RMUpload.PARAM_DOCUMENT_CLASS_INPUT, p_docClassInput);
		}

		if (l_entry != null)
		{
			p_rd.getReq().setAttribute("fileSystemEntryName", l_entry.getName());
			p_rd.getReq().setAttribute("fileSystemEntry", l_entry);
			JSPManager.doJSP("rm_record.jsp", p_rd);
		}
		else
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_CREATION_ERROR", false);
		}
	}

	/**
	 * Builds a FindRecordPropertyInput for the superseding property of the entry's class. It wraps
	 * that input as the only explicit PropertyInput of an RMDocumentClassInput and renders
	 * rm_supersede.jsp, which posts to supersedeRecord. A class without XY_SUPERSEDING_RECORD
	 * passes null as the property in both places.
	 */
	private static void printSupersedeRecord(RequestData p_rd) throws Exception
	{
		//get a superseding property
		DocumentClassProperty l_defSuperseding = RMUpload.getSupersedingProperty(p_rd.getEntry().getDocumentClass(), p_rd.getContext());
		//build the input for the page
		PropertyInput l_propertyInput = new FindRecordPropertyInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, p_rd.getEntry(), l_defSuperseding, p_rd, null);

		RMDocumentClassInput l_docClassInput = new RMDocumentClassInput(RMUpload.DOCUMENT_CLASS_INPUT_FORM_NAME, RMUpload.DOCUMENT_CLASS_INPUT_FORM_NAME, p_rd.getEntry().getDocumentClass(),
	    		new PropertyInput[]{l_propertyInput}, p_rd.getEntry(), p_rd, (MultipartContentHandler)null);

		p_rd.getReq().setAttribute(RMUpload.PARAM_DOCUMENT_CLASS_INPUT, l_docClassInput);
		p_rd.getReq().setAttribute(RMUpload.CANCEL_TARGET, WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
		p_rd.getReq().setAttribute(RMUpload.FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_RMUPLOAD, SUBACTION_SUPERSEDE_RECORD));
		p_rd.getReq().setAttribute(RMUpload.SUPERSEDING_DEFINITION, l_defSuperseding);
		JSPManager.doJSP("rm_supersede.jsp", p_rd);
	}

	private static void printCreateRecordVersion(RequestData p_rd) throws Exception
	{
		//for creating a record
		RMUpload.initializeNonDocumentClassFields(p_rd);
	 	RMUpload.printCreateRecordVersion(p_rd, null, null, null, null, null);
	}

	/**
	 * Renders rm_record.jsp for uploading a new version of the current record. It uses a single
	 * upload field, and MAKING_NEW_RECORD_VERSION is set to true. The form posts to
	 * createRecordVersion, which reads the old record name and the target path back as multipart
	 * parameters.
	 */
	private static void printCreateRecordVersion(RequestData p_rd, RMDocumentClassInput p_docClassInput, HashMap p_err,
										  HashMap p_errArgs, HashMap p_uploadErr, HashMap p_uploadErrArgs) throws Exception
	{
		//back button
		p_rd.getReq().setAttribute(RMUpload.CANCEL_TARGET, WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
		//errors
		p_rd.getReq().setAttribute(RMUpload.ERROR_MESSAGE_MAP, p_err);
		p_rd.getReq().setAttribute(RMUpload.ERROR_MESSAGE_ARG_MAP, p_errArgs);
		p_rd.getReq().setAttribute(RMUpload.UPLOAD_ERROR_MESSAGE_MAP, p_uploadErr);
		p_rd.getReq().setAttribute(RMUpload.UPLOAD_ERROR_MESSAGE_ARG_MAP, p_uploadErrArgs);
		//target of form
		p_rd.getReq().setAttribute(RMUpload.FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_RMUPLOAD, SUBACTION_MAKE_NEW_RECORD_VERSION));
		//prompt for user
		p_rd.getReq().setAttribute(RMUpload.CREATION_PROMPT, "NEW_RECORD_VERSION_OF");
		//how many upload fields to display
		p_rd.getReq().setAttribute(RMUpload.NUMBER_TO_UPLOAD, 1);
		//browse target and flag for the new record version form
		p_rd.getReq().setAttribute(RMUpload.BROWSETARGET, getBrowseRMPath(p_rd));
		p_rd.getReq().setAttribute(RMUpload.MAKING_NEW_RECORD_VERSION, true);

		FileSystemEntry l_oldEntry = p_rd.getEntry();
		if (l_oldEntry != null)
		{
			DocumentClass l_docClass = l_oldEntry.getDocumentClass();
			if (p_docClassInput == null)
			{
				p_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, l_docClass, l_oldEntry, p_rd, (MultipartContentHandler)null);
			}

			if (p_docClassInput != null)
			{
				p_rd.getReq().setAttribute(RMUpload.PARAM_DOCUMENT_CLASS_INPUT, p_docClassInput);
			}

			//set up user input fields
			p_rd.getReq().setAttribute("fileSystemEntryName", l_oldEntry.getName());
			p_rd.getReq().setAttribute("fileSystemEntry", l_oldEntry);
			// The old record's full name goes into OLD_RECORD_ENTRYNAME. Its parent, relative to
			// the records root, goes into TARGETPATH. Example: with root /records,
			// /records/Cat/Folder/Report.pdf gives the parent Cat/Folder.
			p_rd.getReq().setAttribute(OLD_RECORD_ENTRYNAME, l_oldEntry.getName());
			//target directory relative to the RM root
			p_rd.getReq().setAttribute(TARGETPATH, RMUpload.stripRMRootFromPathName(FileSystemUtil.getParentFullName(l_oldEntry.getName()), p_rd));
			//set a default name for the user's convenience (Name.ext -> Name.[version].ext)
			PropertyDefinition l_versionNumberPropDef = PropertyDefinitionManager.findPropertyDefinition(ClassificationManager.getDocumentClassPropertyNamespace(p_rd.getVirtualServer()), "XY_RECORD_VERSION_NUMBER", p_rd.getContext());
			Property l_oldVersionNumberProp = l_oldEntry.getProperty(l_versionNumberPropDef, false, p_rd.getContext());
			String l_suggestedNewFileName = "";
			// Suggests a name one version higher by inserting the number before the last
			// extension. Example: Report.pdf with version 2 gives Report.3.pdf. Notes with version
			// 4 gives Notes.5. A dot at index 0 does not count, so .profile with version 1 gives
			// .profile.2. With no version value the suggestion stays empty.
			if (l_oldVersionNumberProp != null && l_oldVersionNumberProp.getValue() != null && l_oldVersionNumberProp.getValue().length() > 0)
			{
				String l_baseName = FileSystemUtil.getBaseName(l_oldEntry.getName());
				// A version value that is not an integer makes Integer.valueOf throw
				// NumberFormatException, which propagates to dispatchRMUpload and its generic
				// error page.
				int l_newVersion = Integer.valueOf(l_oldVersionNumberProp.getValue()).intValue()+1;
				//find string extension of file
				int l_pos = l_baseName.lastIndexOf(".");
				if (l_pos > 0)
				{
					l_suggestedNewFileName = l_baseName.substring(0, l_pos)+"."+l_newVersion+l_baseName.substring(l_pos, l_baseName.length());
				}
				else
				{
					l_suggestedNewFileName = l_baseName + "." + l_newVersion;
				}
			}
			p_rd.getReq().setAttribute(RMUpload.NEW_FILE_NAME, l_suggestedNewFileName);

			//Make sure document class has been selected
			if ( (l_docClass != null) &&
				 (		  l_docClass.getName().equals("XY_RECORD")
					   || l_docClass.getName().equals("XY_EMAIL_RECORD")
					   || l_docClass.getName().equals("XY_PHYSICAL_RECORD") ))
			{
				p_rd.getReq().setAttribute(RMUpload.DOCCLASS, l_docClass);
				JSPManager.doJSP("rm_record.jsp", p_rd);
			}
		}
		else
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_VERSION_CREATION_ERROR", false);
		}
	}

	//actions***********************************************************************
	private static void createSeries(RequestData p_rd) throws Exception
	{
		//check permission
		if (!p_rd.canCreateSeries())
		{
			// A denied request stops here, before any parameter is read, so nothing is created.
			WebuiServlet.printErrorPage(p_rd, "SERIES_PERMISSION_ERROR", true);
            return;
		}


		String l_seriesName = ServletUtil.getStringParameter(p_rd.getReq(), RMUpload.NAME_FIELD, "");
		String l_originalSeriesName = l_seriesName;	//save original title
		FileSystemDirectory l_newDir = null;
		HashMap l_errs = new HashMap();
		boolean l_warning = false;

		//clean up name
		if ((l_seriesName == null) || (l_seriesName.equals("")))
		{
			// The empty check runs on the raw value. Trimming and removing invalid characters
			// happen only afterwards, so the stored directory name may differ from what was typed.
			l_errs.put("MUST_SPECIFY_SERIES_NAME", null);
		}
		else
		{
			//trim stray whitespace
			l_seriesName = l_seriesName.trim();

			//Filter invalid characters
			l_seriesName = FileSystemUtil.removeInvalidEntryNameCharacters(l_seriesName);
		}

		//create a directory with the name given
		if (l_errs.isEmpty())
		{
			// Only the four exceptions caught below become form errors. Any other failure
			// propagates to dispatchRMUpload, which rolls back and shows the generic error page.
			try
			{
				CreateDirectoryData l_createData = new CreateDirectoryData(p_rd.getVServer(), p_rd.getEntryName(), l_seriesName, p_rd.getContext().getContextUser().getPrincipalID());
				l_newDir = FileSystem.createDirectory(l_createData, p_rd.getContext());
			}
			catch (VetoEventException l_vee)
			{
				if (WebuiLog.m_bTraceOn)
				{
					WebuiLog.logTrace("RMUpload:166", "Privilege denied: "+l_vee.getMessage());
				}
				l_errs.put("EVENT_VETOED", null);
			}
			catch (DuplicateEntryException l_dee)
			{
				l_errs.put("DIRECTORY_EXISTS", null);
			}
			catch (EntryLockedException l_dee)
			{
				l_errs.put("ENTRY_LOCKED", null);
			}
			catch (InvalidEntryNameException l_iene)
			{
				l_errs.put("INVALID_NAME", null);
			}
		}

		// The title property receives the name as typed, while the directory got the cleaned name.
		// The returned flag selects the WITH_WARNING message, which shows both names.
		if (l_errs.isEmpty())
		{
			//apply title property, add a warning note if necessary
			l_warning = RecordUtil.setTitleProperty(l_originalSeriesName, true, l_newDir, p_rd.getContext());

		}//if
		if (l_errs.isEmpty())
		{
			try
			{
				// makeSeries runs only after the directory exists. Both of its expected failures
				// map to SERIES_CREATION_ERROR, and the context is then rolled back in the error
				// branch below.
				RecordsManager5015.makeSeries(l_newDir, p_rd.getContext());
			}
			catch (IllegalRecordsManagementActionException l_irm)
			{
				if (WebuiLog.m_bTraceOn)
				{
					WebuiLog.logTrace("RMUpload:191", "Could not make series: "+l_irm.getMessage());
				}
				l_errs.put("SERIES_CREATION_ERROR", null);
			}
			catch (EntryPermissionException l_epe)
			{
				if (WebuiLog.m_bTraceOn)
				{
					WebuiLog.logTrace("RMUpload:1098", "Got EntryPermissionException creating series");
				}
				l_errs.put("SERIES_CREATION_ERROR", null);
			}
		}

		//success: view directory, show success message
		if (l_errs.isEmpty())
		{
			if (WebuiLog.m_bTraceOn)
			{
				WebuiLog.logTrace("RMUpload:204", "New series " + l_seriesName + " (" + l_originalSeriesName + ") created in " + FileSystemUtil.getBaseName(p_rd.getEntryName()));
			}

			// The warning message takes three arguments (typed name, cleaned name, parent base
			// name); the plain message takes two.
			if (l_warning)
			{
				p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("SERIES_CREATED_WITH_WARNING",
										   new String[]{l_originalSeriesName, l_seriesName, FileSystemUtil.getBaseName(p_rd.getEntryName())}));
			}
			else
			{
				p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("SERIES_CREATED",
										   new String[]{l_seriesName, FileSystemUtil.getBaseName(p_rd.getEntryName())}));
			}
			// Success shows the parent directory, where the status message set above is displayed.
			WebuiServlet.printView(p_rd, p_rd.getEntryName());
		}
		//error: roll back, reprint form with error message
		else
		{
			try
			{
				p_rd.getContext().rollbackContext();
			}
			catch (BridelinException l_xe)
			{
				WebuiLog.logError("RMUpload:270",	"Caught a BridelinException trying to roll back context", l_xe);
				WebuiServlet.printErrorPage(p_rd, "SERIES_CREATION_ERROR", false);
			}
			//fill in name of dir with what was entered
			p_rd.getReq().setAttribute(RMUpload.NAME_FIELD, l_seriesName);
			// NAME_FIELD was set just above. Because this call only fills unset attributes, the
			// cleaned name survives into the redisplayed form.
			RMUpload.initializeNonDocumentClassFields(p_rd);
			RMUpload.printCreateSeries(p_rd, l_errs);
		}
	}

	/**
	 * Creates a record category in ordered steps: clean the name, resolve the optional disposition
	 * rule, create the directory, set its title, mark it a category, save the submitted
	 * properties, and finally assign the rule. Each step after validation runs only while no error
	 * is recorded. Any error rolls back and redisplays the form with the typed name, rule and
	 * property input.
	 */
	private static void createRecordCategory(RequestData p_rd) throws Exception
	{
		//check permission
		if (!p_rd.canCreateRecordCategory())
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_CATEGORY_PERMISSION_ERROR", true);
            return;
		}

		String l_catName = ServletUtil.getStringParameter(p_rd.getReq(), RMUpload.NAME_FIELD, "");
		String l_originalCatName = l_catName;	//save original title, stripping invalid characters from name field loses title
		String l_dispositionRuleName = WebuiUtil.unescapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), RMUpload.DISPOSITION_RULE_FIELD, ""));
		DispositionRule l_dispositionRule = null;
		FileSystemDirectory l_newDir = null;
		HashMap l_errs = new HashMap();

		//clean up and validate name
		boolean l_warning = false;
		if ((l_catName == null) || (l_catName.equals("")))
		{
			l_errs.put("MUST_SPECIFY_CATEGORY_NAME", null);
		}
		else
		{
			//trim stray whitespace
			l_catName = l_catName.trim();

			//Filter invalid characters
			l_catName = FileSystemUtil.removeInvalidEntryNameCharacters(l_catName);
		}

		//check disposition rule
		try
		{
			// Lookup errors are swallowed and leave the rule null. The check below turns a null
			// rule into RULE_DOES_NOT_EXIST only when a name was typed, so an empty field means no
			// rule is assigned.
			l_dispositionRule = DispositionManager.findDispositionRule(l_dispositionRuleName, p_rd.getVirtualServer(), p_rd.getContext());
		}
		catch (BridelinException l_xe)
		{
			//we effectively ignore this
		}

		//rule not found?
		if (l_dispositionRule == null && !l_dispositionRuleName.equals(""))
		{
			l_errs.put("RULE_DOES_NOT_EXIST", null);
		}

		//create a directory with the name given
		if (l_errs.isEmpty())
		{
			try
			{
				CreateDirectoryData l_createData = new CreateDirectoryData(p_rd.getVServer(), p_rd.getEntryName(), l_catName, p_rd.getContext().getContextUser().getPrincipalID());
				l_newDir = FileSystem.createDirectory(l_createData, p_rd.getContext());
			}
			catch (VetoEventException l_vee)
			{
				if (WebuiLog.m_bTraceOn)
				{
					WebuiLog.logTrace("RMUpload:252", "Privilege denied: "+l_vee.getMessage());
				}
				l_errs.put("EVENT_VETOED", null);
			}
			catch (DuplicateEntryException l_dee)
			{
				l_errs.put("DIRECTORY_EXISTS", null);
			}
			catch (EntryLockedException l_dee)
			{
				l_errs.put("ENTRY_LOCKED", null);
			}
			catch (InvalidEntryNameException l_iene)
			{
				l_errs.put("INVALID_NAME", null);
			}
		}

		//warning?
		if (l_newDir != null && l_errs.isEmpty())
		{
            //apply title property, add a warning note if necessary
			l_warning = RecordUtil.setTitleProperty(l_originalCatName, true, l_newDir, p_rd.getContext());
        }

		if (l_newDir != null && l_errs.isEmpty())
		{
			try
			{
				RecordsManager5015.makeRecordCategory(l_newDir, p_rd.getContext());
			}
			catch (IllegalRecordsManagementActionException l_irm)
			{
				if (WebuiLog.m_bTraceOn)
				{
					WebuiLog.logTrace("RMUpload:648", "Could not make record category: "+l_irm.getMessage());
				}
				l_errs.put("RECORD_CATEGORY_CREATION_ERROR", null);
			}
			catch (EntryPermissionException l_epe)
			{
				if (WebuiLog.m_bTraceOn)
				{
					WebuiLog.logTrace("RMUpload:1201", "Got EntryPermissionException creating record category");
				}
				l_errs.put("RECORD_CATEGORY_CREATION_ERROR", null);
			}
		}

		//save document class properties, if there was no error creating category up to this point
		//set up user input
		RMDocumentClassInput l_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordCategoryDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()), l_newDir, p_rd, (MultipartContentHandler)null);

		//save the entered property values
		if (l_newDir != null && l_errs.isEmpty())
		{
			// The input passed here was built even if creation had failed with l_newDir null. The
			// error branch hands that same input to printCreateRecordCategory so the submitted
			// values are redisplayed.
			saveClassificationProperties(l_docClassInput, l_errs);
		}

		//assign the rule
		if (l_newDir != null && l_errs.isEmpty())
		{
			// Rule assignment comes last, so a category whose properties failed to save never gets
			// a rule. applyDispositionRule checks the same guards again itself.
			applyDispositionRule(p_rd, l_dispositionRule, l_newDir, l_errs);

		}

		//errors?
		if (!l_errs.isEmpty())
		{
			//roll back
			try
			{
				p_rd.getContext().rollbackContext();
			}
			catch (BridelinException l_xe)
			{
				WebuiLog.logError("RMUpload:312", "Caught a BridelinException trying to roll back context", l_xe);
				WebuiServlet.printErrorPage(p_rd, "RECORD_CATEGORY_CREATION_ERROR", false);
			}

			//fill in name of dir with what was entered
			p_rd.getReq().setAttribute(RMUpload.NAME_FIELD, l_catName);
			// The rule name is quote-escaped again for the form, matching how
			// printEditRecordCategory presents a stored rule.
			p_rd.getReq().setAttribute(RMUpload.DISPOSITION_RULE_FIELD, WebuiUtil.escapeQuotes(l_dispositionRuleName));

			RMUpload.printCreateRecordCategory(p_rd, l_docClassInput, l_errs);
		}
		//success: view directory, show success message
		else
		{
			if (WebuiLog.m_bTraceOn)
			{
				WebuiLog.logTrace("RMUpload:204", "New record category " + l_catName + "(" + l_originalCatName + ") created in " + FileSystemUtil.getBaseName(p_rd.getEntryName()));
			}

			if (l_warning)
			{
				p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("RECORD_CATEGORY_CREATED_WITH_WARNING",
								new String[]{l_originalCatName, l_catName, FileSystemUtil.getBaseName(p_rd.getEntryName())}));
			}
			else
			{
				p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("RECORD_CATEGORY_CREATED",
										   new String[]{l_catName, FileSystemUtil.getBaseName(p_rd.getEntryName())}));
			}
			WebuiServlet.printView(p_rd, p_rd.getEntryName());
		}
	}

	/**
	 * Saves edited category properties and, optionally, a disposition rule. Either the
	 * category-modify or the vital-record-cycle permission admits the request, but the rule is
	 * applied only with category-modify. With vital-record-cycle alone, the properties are saved
	 * and a rule name that resolves is otherwise not used.
	 */
	private static void editRecordCategory(RequestData p_rd) throws Exception
	{
		//check permission
		if (!p_rd.canModifyRecordCategory() && !p_rd.canModifyVitalRecordCycle())
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_CATEGORY_EDIT_PERMISSION_ERROR", true);
            return;
		}
		// The request entry is cast to a directory. A file entry would throw ClassCastException
		// and end on the dispatcher's error page.
		FileSystemDirectory l_dir = (FileSystemDirectory)p_rd.getEntry();

		//do property changes
		HashMap l_errorMap = new HashMap();

		//check disposition rule
		DispositionRule l_dispositionRule = null;
		String l_dispositionRuleName = WebuiUtil.unescapeQuotes(ServletUtil.getStringParameter(p_rd.getReq(), RMUpload.DISPOSITION_RULE_FIELD, ""));
		try
		{
			// As in createRecordCategory, a lookup failure leaves the rule null, and an error is
			// raised only when a name was entered.
			l_dispositionRule = DispositionManager.findDispositionRule(l_dispositionRuleName, p_rd.getVirtualServer(), p_rd.getContext());
		}
		catch (BridelinException l_xe)
		{
			//we effectively ignore this
		}

		//rule not found?
		if (l_dispositionRule == null && !l_dispositionRuleName.equals(""))
		{
			l_errorMap.put("RULE_DOES_NOT_EXIST", null);
		}
		RMDocumentClassInput l_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordCategoryDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()), l_dir, p_rd, (MultipartContentHandler)null);

		//commit everything
		if (l_dir != null && l_errorMap.isEmpty())
		{
			saveClassificationProperties(l_docClassInput, l_errorMap);
		}//if

		//rule must exist and must have permission to edit the record category
		if (l_errorMap.isEmpty() && l_dispositionRule != null && p_rd.canModifyRecordCategory())
		{
			applyDispositionRule(p_rd, l_dispositionRule, l_dir, l_errorMap);
		}

		//update successful?
		if (!l_errorMap.isEmpty())
		{
			//if something went wrong in getting the property values, the context must roll back
			p_rd.getContext().rollbackContext();
			// Rollback is called directly here, so a rollback failure propagates to
			// dispatchRMUpload instead of being logged as in the create paths.
			RMUpload.printEditRecordCategory(p_rd, l_docClassInput, l_errorMap);
			return;
		}
		else
		{
			//set flag so RM UI redraws
			p_rd.getReq().setAttribute("forceRefresh", Boolean.TRUE);

			//view success message
			p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("SUCCESSFUL_UPDATE_RECORD_CATEGORY_PROPS", ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_dir.getName()))));
			// forceRefresh and msgStatus are set before goBack so the page shown next can read
			// them. Navigation returns to the edited category.
			WebuiUtil.goBack(p_rd, p_rd.getEntry().getName()); //go back to the edited category
		}
	}

	/**
	 * Creates a record folder in ordered steps: clean the name, create the directory, set its
	 * title, mark it a record folder, and save the submitted properties. No disposition rule is
	 * read or assigned here. Any error rolls back and redisplays the folder form with the cleaned
	 * name.
	 */
	private static void createRecordFolder(RequestData p_rd) throws Exception
	{
		//check permission
		if (!p_rd.canCreateRecordFolder())
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_FOLDER_PERMISSION_ERROR", true);
            return;
		}

		String l_folderName = ServletUtil.getStringParameter(p_rd.getReq(), RMUpload.NAME_FIELD, "");
		String l_originalFolderName = l_folderName;	//save original title
		FileSystemDirectory l_newDir = null;
		HashMap l_errs = new HashMap();

		//clean up and validate name
		boolean l_warning = false;
		if ((l_folderName == null) || (l_folderName.equals("")))
		{
			l_errs.put("MUST_SPECIFY_FOLDER_NAME", null);
		}
		else
		{
			//trim stray whitespace
			l_folderName = l_folderName.trim();

			//Filter invalid characters
			l_folderName = FileSystemUtil.removeInvalidEntryNameCharacters(l_folderName);
		}

		//create a directory with the name given
		if (l_errs.isEmpty())
		{
			try
			{
				CreateDirectoryData l_createData = new CreateDirectoryData(p_rd.getVServer(), p_rd.getEntryName(), l_folderName, p_rd.getContext().getContextUser().getPrincipalID());
				l_newDir = FileSystem.createDirectory(l_createData, p_rd.getContext());
			}
			catch (VetoEventException l_vee)
			{
				if (WebuiLog.m_bTraceOn)
				{
					WebuiLog.logTrace("RMUpload:369", "Privilege denied: "+l_vee.getMessage());
				}
				l_errs.put("EVENT_VETOED", null);
			}
			catch (DuplicateEntryException l_dee)
			{
				// These three catches roll back at once and leave l_newDir null, so the title and
				// folder steps below are skipped. The veto case is rolled back in the error branch
				// further down.
				p_rd.getContext().rollbackContext();
				l_errs.put("DIRECTORY_EXISTS", null);
			}
			catch (EntryLockedException l_dee)
			{
				p_rd.getContext().rollbackContext();
				l_errs.put("ENTRY_LOCKED", null);
			}
			catch (InvalidEntryNameException l_iene)
			{
				p_rd.getContext().rollbackContext();
				l_errs.put("INVALID_NAME", null);
			}
		}

		//warning?
		if (l_newDir != null)
		{
			// The title and folder steps test only l_newDir, which is non-null only when directory
			// creation succeeded and the error map is still empty.
			l_warning = RecordUtil.setTitleProperty(l_originalFolderName, true, l_newDir, p_rd.getContext());
		}

		// Both expected makeRecordFolder failures map to RECORD_FOLDER_CREATION_ERROR, which then
		// keeps the property save below from running.
		if (l_newDir != null)
		{
			try
			{
				RecordsManager5015.makeRecordFolder(l_newDir, p_rd.getContext());
			}
			catch (IllegalRecordsManagementActionException l_irm)
			{
				if (WebuiLog.m_bTraceOn)
				{
					WebuiLog.logTrace("RMUpload:391", "Could not make record folder: "+l_irm.getMessage());
				}
				l_errs.put("RECORD_FOLDER_CREATION_ERROR", null);
			}
			catch (EntryPermissionException l_epe)
			{
				if (WebuiLog.m_bTraceOn)
				{
					WebuiLog.logTrace("RMUpload:1365", "Got EntryPermissionException creating record folder");
				}
				l_errs.put("RECORD_FOLDER_CREATION_ERROR", null);
			}
		}

		//save document class properties
		RMDocumentClassInput l_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordFolderDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()), l_newDir, p_rd, null);

		// The input is built even when l_newDir is null, so the error branch can redisplay the
		// submitted values.
		if (l_newDir != null && l_errs.isEmpty())
		{
			saveClassificationProperties(l_docClassInput, l_errs);
		}

		//errors?
		if (!l_errs.isEmpty())
		{
			//roll back
			try
			{
				p_rd.getContext().rollbackContext();
			}
			catch (BridelinException l_xe)
			{
				WebuiLog.logError("RMUpload:423", "Caught a BridelinException trying to roll back context", l_xe);
				WebuiServlet.printErrorPage(p_rd, "RECORD_FOLDER_CREATION_ERROR", false);
			}

			//fill in name of dir with what was entered
			p_rd.getReq().setAttribute(RMUpload.NAME_FIELD, l_folderName);

			RMUpload.printCreateRecordFolder(p_rd, l_docClassInput, l_errs);
		}
		//success: view directory, show success message
		else
		{
			if (WebuiLog.m_bTraceOn)
			{
				WebuiLog.logTrace("RMUpload:515", "New record folder " + l_folderName + "(" + l_originalFolderName + ") created in " + FileSystemUtil.getBaseName(p_rd.getEntryName()));
			}

			if (l_warning)
			{
				// Folder names here are HTML-escaped with makeHtmlSafe before being formatted into
				// the status message.
				p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("RECORD_FOLDER_CREATED_WITH_WARNING",
										   new String[]{ServletUtil.makeHtmlSafe(l_originalFolderName), ServletUtil.makeHtmlSafe(l_folderName), ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(p_rd.getEntryName()))}));
			}
			else
			{
				p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("RECORD_FOLDER_CREATED",
										   new String[]{ServletUtil.makeHtmlSafe(l_folderName), ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(p_rd.getEntryName()))}));

			}
			WebuiServlet.printView(p_rd, p_rd.getEntryName());
		}
	}

	/**
	 * Admits the request with any one of folder-modify, vital-record-cycle or
	 * supplemental-marking-list permission. It saves the submitted folder-class properties against
	 * the current entry. Errors roll back and redisplay the edit form with the same input; success
	 * returns to the folder with a refresh flag.
	 */
	private static void editRecordFolder(RequestData p_rd) throws Exception
	{
		//check permission
		if (!p_rd.canModifyRecordFolder() &&
			!p_rd.canModifyVitalRecordCycle() &&
			!p_rd.canModifySupplementalMarkingList())
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_FOLDER_EDIT_PERMISSION_ERROR", true);
            return;
		}
		FileSystemDirectory l_dir = (FileSystemDirectory)p_rd.getEntry();

		//do property changes
		HashMap l_errorMap = new HashMap();
		RMDocumentClassInput l_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordFolderDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()), l_dir, p_rd, (MultipartContentHandler)null);

		//commit everything
		if (l_errorMap.isEmpty())
		{
			// The error map is new and still empty at this point, so the save always runs.
			saveClassificationProperties(l_docClassInput, l_errorMap);
		}//if

		//update successful?
		if (!l_errorMap.isEmpty())
		{
			//if something went wrong in getting the property values, the context must roll back
			p_rd.getContext().rollbackContext();
			RMUpload.printEditRecordFolder(p_rd, l_docClassInput, l_errorMap);
			return;
		}
		else
		{
			//set flag so RM UI redraws
			p_rd.getReq().setAttribute("forceRefresh", Boolean.TRUE);

			//view success message
			p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("SUCCESSFUL_UPDATE_RECORD_FOLDER_PROPS", new String[]{ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_dir.getName()))}));
			WebuiUtil.goBack(p_rd, p_rd.getEntry().getName()); //go back to folder edit screen
		}
	}

	/**
	 * Uploads one or more files from a multipart request and turns each into a record. Cutoff and
	 * closed checks apply only when the current entry is a record folder. Upload.doFileUpload
	 * stores the files and returns a map from each new FileSystemFile to its directory name. Any
	 * upload error, target error, record error or empty upload rolls back the context and
	 * redisplays the form.
	 */
	private static void createRecord(RequestData p_rd) throws Exception
	{
		//check permission
		if (!p_rd.canCreateRecord())
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_PERMISSION_ERROR", true);
			return;
		}

		//check for cutoff and closed folders
		if (p_rd.getEntry() instanceof FileSystemDirectory)
		{
			// A current entry that is a file, or a directory that is not a record folder, skips
			// the cutoff and closed checks.
			FileSystemDirectory l_uploadDir = (FileSystemDirectory)p_rd.getEntry();
			if (RecordsManager5015.isRecordFolder(l_uploadDir, p_rd.getContext()))
			{
				//check cutoff
				if (isFolderCutoff(l_uploadDir, p_rd.getContext()))
				{
					WebuiServlet.printErrorPage(p_rd, "RECORD_CREATE_DISABLED_FOLDER_CUTTOFF", true);
					return;
				}

				//check closed
				if (isFolderClosed(l_uploadDir, p_rd.getContext()))
				{
					WebuiServlet.printErrorPage(p_rd, "RECORD_CREATE_DISABLED_FOLDER_CLOSED", true);
					return;
				}
			}
		}

		//check for if anything was uploaded
		boolean l_bAnyFilesFound = false;

		HashMap l_uploadedFiles = new HashMap();//FileSystemFile that has been uploaded
		HashMap l_fileUploadErrorMap = new HashMap();
		HashMap l_fileUploadErrorArgMap = new HashMap();
		HashMap l_errorMap = new HashMap();
		// One MultipartContentHandler is built from the request and passed to the upload and to
		// every RMDocumentClassInput in this method.
		MultipartContentHandler l_handler = new MultipartContentHandler(p_rd.getReq());
		// This unseeded input is used only to redisplay the form. Values are saved through a
		// per-file input built inside the loop.
		RMDocumentClassInput l_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()), null, p_rd, l_handler);

		try
		{
			//obtain examine uploaded files
			l_uploadedFiles = Upload.doFileUpload(p_rd, l_handler, false, l_fileUploadErrorMap, l_fileUploadErrorArgMap);

			if (l_uploadedFiles.size() > 0)
			{
				l_bAnyFilesFound = true;
			}

			// Any key other than NO_ERROR in the upload error map aborts the request before any
			// record is made. The upload maps are shown in the form's upload-error slots, not the
			// form-error slots.
			Iterator iter = l_fileUploadErrorMap.keySet().iterator();
			while (iter.hasNext())
			{
				String l_error = (String)iter.next();
				if (l_error.equals("NO_ERROR"))
					continue;

				//trouble parsing the file for upload
				p_rd.getContext().rollbackContext();
				RMUpload.printCreateRecord(p_rd, l_docClassInput, null, null, l_fileUploadErrorMap, l_fileUploadErrorArgMap);
				return;
			}

			//So far so good?  Create the file and show success.
			Iterator l_fileIter = l_uploadedFiles.keySet().iterator();
			while (l_fileIter.hasNext())
			{
				FileSystemFile l_thisFile = (FileSystemFile)l_fileIter.next();
				// The target check uses each file's own parent directory. That directory must be a
				// record category or record folder.
				String l_destination = FileSystemUtil.getParentFullName(l_thisFile.getName());
				//Check permission
				if (!isAcceptableRecordTarget(p_rd, l_destination, l_errorMap))
				{
					// A failed target check leaves two keys: the specific one from
					// isAcceptableRecordTarget and RECORD_CREATION_ERROR.
					WebuiLog.logError("RMUpload:1399", "User attempted to create record in location other than a category or folder.");
					l_errorMap.put("RECORD_CREATION_ERROR", null);
				}

				//make a record
				if (l_errorMap.isEmpty())
				{
					// Once any key is in the map, the remaining files skip makeRecord and the
					// save, though the loop still runs to the end.
					try
					{
						if (l_thisFile != null)
						{
							RecordsManager5015.makeRecord(l_thisFile, p_rd.getContext());
						}
					}
					catch (IllegalRecordsManagementActionException l_irmae)
					{
						if (WebuiLog.m_bTraceOn)
						{
							WebuiLog.logTrace("RMUpload:565", "Could not make record: "+l_irmae.getMessage());
						}
						l_errorMap.put("RECORD_CREATION_ERROR", null);
					}

					//Save user entries
					RMDocumentClassInput l_thisFilesDocClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()), l_thisFile, p_rd, l_handler);

					if (l_thisFile != null && l_errorMap.isEmpty())
					{
						saveClassificationProperties(l_thisFilesDocClassInput, l_errorMap);
					}
				}//if no error already
			}//while

			//more checking
			if (!l_bAnyFilesFound)
			{
				// An empty upload is detected only after the loop, which did nothing in that case.
				// It is reported as NO_FILE_SELECTED.
				p_rd.getContext().rollbackContext();
				//put up error
				l_errorMap.put("NO_FILE_SELECTED", null);
				RMUpload.printCreateRecord(p_rd, l_docClassInput, l_errorMap, null, null, null);
				return;
			}
			else if (!l_errorMap.isEmpty())
			{
				p_rd.getContext().rollbackContext();
				RMUpload.printCreateRecord(p_rd, l_docClassInput, l_errorMap, null, null, null);
				return;
			}

			//view success message
			p_rd.getReq().setAttribute("forceRefresh", Boolean.TRUE);
			// The first key of a HashMap is taken, and HashMap iteration order is unspecified.
			// With several files, the directory named in the message is that of whichever file
			// comes first; the count comes from the map size.
			FileSystemFile l_file = (FileSystemFile)l_uploadedFiles.keySet().iterator().next(); //first uploaded file
			String l_newFileName = FileSystemUtil.getBaseName(l_file.getName());
			String l_dirName = (String) l_uploadedFiles.get(l_file);

			if (l_uploadedFiles.size() == 1)
			{
				p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("SUCCESSFUL_UPLOAD_SINGLE",
											new String[]{ServletUtil.makeHtmlSafe(l_newFileName), ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_dirName))}));

			}
			else if (l_uploadedFiles.size() > 1)
			{
				p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("SUCCESSFUL_UPLOAD_MULTIPLE",
											new String[]{Integer.toString(l_uploadedFiles.size()), ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_dirName))}));
			}

			FileSystemEntry l_goBackEntry = p_rd.getEntry();
			String l_goBackEntryName = l_goBackEntry.getName();
			String l_goBackTo = p_rd.getGoBackTo();
			// When the current entry is a file, navigation goes to its parent directory, unless
			// goBackTo is exactly info-.
			if( (l_goBackEntry instanceof FileSystemFile) && !(l_goBackTo.equals("info-")) )
				l_goBackEntryName = FileSystemUtil.getParentFullName(l_goBackEntryName);

			WebuiUtil.goBack(p_rd, l_goBackEntryName); //go back to folder edit screen
		}//try
		//Reprint file upload form with the error if could not write to quota
		catch (QuotaExceededException l_uqee)
		{
			// Quota, bandwidth and write-permission failures are reported on the form. Other
			// exceptions propagate to dispatchRMUpload.
			p_rd.getContext().rollbackContext();
			l_errorMap.put("NO_ROOM", null);
			RMUpload.printCreateRecord(p_rd, l_docClassInput, l_errorMap, null, null, null);
		}
		catch (BandwidthExceededException l_ubee)
		{
			p_rd.getContext().rollbackContext();
			// The form is redrawn only while the response is not yet committed. Once output has
			// been committed the failure is only logged.
			if (!p_rd.getRes().isCommitted())
			{
				l_errorMap.put("BANDWIDTH_EXCEEDED", null);
				RMUpload.printCreateRecord(p_rd, l_docClassInput, l_errorMap, null, null, null);
			}
			else
			{
				WebuiLog.logError("RMUpload:602", "Could not report bandwidth exceeded to user.");
			}
		}
		catch (EntryWriteException l_ewe)
		{
			p_rd.getContext().rollbackContext();
			l_errorMap.put("UPLOAD_PERMISSIONS", null);
			RMUpload.printCreateRecord(p_rd, l_docClassInput, l_errorMap, null, null, null);
		}
	}

	/**
	 * Saves edited record properties using the record's own document class. The same three
	 * permissions as editRecordFolder admit the request, with record-modify in place of
	 * folder-modify. The request entry is cast to a file, so a directory entry throws and ends on
	 * the dispatcher's error page.
	 */
	private static void editRecord(RequestData p_rd) throws Exception
	{
		//check permission
		if (!p_rd.canModifyRecord() &&
			!p_rd.canModifyVitalRecordCycle() &&
			!p_rd.canModifySupplementalMarkingList())
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_EDIT_PERMISSION_ERROR", true);
            return;
		}

		FileSystemFile l_file = (FileSystemFile)p_rd.getEntry();

		//do property changes
		HashMap l_errorMap = new HashMap();
		RMDocumentClassInput l_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, l_file.getDocumentClass(), l_file, p_rd, (MultipartContentHandler)null);

		//commit for the files not previously added to records space
		if (l_file != null && l_errorMap.isEmpty())
		{
			// The error map is new and l_file comes from the cast, so the save runs whenever a
			// request entry exists.
			saveClassificationProperties(l_docClassInput, l_errorMap);
		}
		//update successful?
		if (!l_errorMap.isEmpty())
		{
			//if something went wrong in getting the property values, the context must roll back
			p_rd.getContext().rollbackContext();
			RMUpload.printEditRecord(p_rd, l_docClassInput, l_errorMap, null);
			return;
		}
		else
		{
			//set flag so RM UI redraws
			p_rd.getReq().setAttribute("forceRefresh", Boolean.TRUE);

			//view success message
			p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("SUCCESSFUL_UPDATE_RECORD_PROPS", new String[]{ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_file.getName()))}));
			WebuiUtil.goBack(p_rd, p_rd.getEntry().getName()); //go back to folder edit screen
		}
	}

	/**
	 * Uploads a file as a new version of an existing record. Each uploaded file becomes a record,
	 * receives the submitted properties, and has the old record's name appended to its
	 * XY_RECORD_VERSIONS property. A SUCCESSFUL_UPLOAD_WITH_WARNING key does not abort; it
	 * switches to the WITH_WARNING status messages.
	 */
	private static void createRecordVersion(RequestData p_rd) throws Exception
	{
		//check permission
		if (!p_rd.canCreateRecord())
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_PERMISSION_ERROR", true);
            return;

		}
		HashMap l_fileUploadErrorMap = new HashMap();
		HashMap l_fileUploadErrorArgMap = new HashMap();
		HashMap l_errorMap = new HashMap();
		MultipartContentHandler l_handler = new MultipartContentHandler(p_rd.getReq());
		RMDocumentClassInput l_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()), null, p_rd, l_handler);
		// Both values are read through the multipart handler, from the fields that
		// printCreateRecordVersion filled in.
		String l_originalFileName = l_handler.getRawParameterValue(RMUpload.OLD_RECORD_ENTRYNAME);
		// The target check's boolean result is ignored. A failure only adds its key to l_errorMap,
		// which then makes the record loop skip every file and leads to rollback and redisplay
		// after the upload.
		String l_destination = l_handler.getRawParameterValue(RMUpload.TARGETPATH);
        //Check permission
        isAcceptableRecordTarget(p_rd, l_destination, l_errorMap);

		//check for cutoff and closed folders
		FileSystemEntry l_uploadEntry = FileSystem.findEntry(p_rd.getVirtualServer(), l_destination, false, p_rd.getContext());
		// The cutoff and closed checks use the submitted target path, because the current entry
		// here is the old record rather than a directory.
		if (l_uploadEntry instanceof FileSystemDirectory)
		{
			FileSystemDirectory l_uploadDir = (FileSystemDirectory)l_uploadEntry;
			if (RecordsManager5015.isRecordFolder(l_uploadDir, p_rd.getContext()))
			{
				//check cutoff
				if (isFolderCutoff(l_uploadDir, p_rd.getContext()))
				{
					WebuiServlet.printErrorPage(p_rd, "RECORD_CREATE_DISABLED_FOLDER_CUTTOFF", true);
					return;
				}

				//check closed
				if (isFolderClosed(l_uploadDir, p_rd.getContext()))
				{
					WebuiServlet.printErrorPage(p_rd, "RECORD_CREATE_DISABLED_FOLDER_CLOSED", true);
					return;
				}
			}
		}


		//check for if anything was uploaded
		boolean l_bAnyFilesFound = false;

		HashMap l_uploadedFiles = new HashMap();//FileSystemFile that has been uploaded
		try
		{
			//obtain and examine uploaded files
			l_uploadedFiles = Upload.doFileUpload(p_rd, l_handler, false, l_fileUploadErrorMap, l_fileUploadErrorArgMap);

			if (l_uploadedFiles.size() > 0)
			{
				l_bAnyFilesFound = true;
			}

			boolean l_warning = false; // flag for file upload warnings
			Iterator iter = l_fileUploadErrorMap.keySet().iterator();
			while (iter.hasNext())
			{
				String l_error = (String)iter.next();
				if (l_error.equals("NO_ERROR"))
					continue;
				// This key marks an upload that succeeded with a warning. It only sets the flag
				// for the status message and does not abort.
				if (l_error.equals("SUCCESSFUL_UPLOAD_WITH_WARNING"))
				{
					l_warning = true;
					continue;
				}

				//trouble parsing the file for upload
				p_rd.getContext().rollbackContext();
				RMUpload.printCreateRecordVersion(p_rd, l_docClassInput, null, null, l_fileUploadErrorMap, l_fileUploadErrorArgMap);
				return;
			}

			//So far so good?  Create the file and show success.
			Iterator l_fileIter = l_uploadedFiles.keySet().iterator();
			while (l_fileIter.hasNext())
			{
				FileSystemFile l_thisFile = (FileSystemFile)l_fileIter.next();

				//make a record
				if (l_errorMap.isEmpty())
				{
					try
					{
						if (l_thisFile != null)
						{
							RecordsManager5015.makeRecord(l_thisFile, p_rd.getContext());
						}
					}
					catch (IllegalRecordsManagementActionException l_irmae)
					{
						if (WebuiLog.m_bTraceOn)
						{
							WebuiLog.logTrace("RMUpload:565", "Could not make record: "+l_irmae.getMessage());
						}
						l_errorMap.put("RECORD_CREATION_ERROR", null);
					}

					//Save user entries
					if (l_thisFile != null && l_errorMap.isEmpty())
					{
						// The input is rebuilt around the uploaded file and replaces
						// l_docClassInput, so a later redisplay uses this per-file input.
						l_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()), l_thisFile, p_rd, l_handler);
						saveClassificationProperties(l_docClassInput, l_errorMap);
					}

					//add the original record's name to the versions property of the new record
					PropertyDefinition l_versionsPropDef = PropertyDefinitionManager.findPropertyDefinition(ClassificationManager.getDocumentClassPropertyNamespace(p_rd.getVirtualServer()), "XY_RECORD_VERSIONS", p_rd.getContext());
					// This lookup and append run even after makeRecord or the save has just added
					// an error; that error still leads to rollback after the loop. A missing
					// definition is itself an error.
					if (l_versionsPropDef != null)
					{
						// Example: existing values [a.pdf] and old name /records/Cat/b.pdf become
						// [a.pdf, /records/Cat/b.pdf]. When the property is absent, a one-element
						// array is added instead.
						ShortStringArrayProperty l_ssaprop = (ShortStringArrayProperty)l_thisFile.getProperty(l_versionsPropDef, true, p_rd.getContext());
						if (l_ssaprop == null)
						{
							l_thisFile.addShortStringArrayProperty(l_versionsPropDef, new String[]{l_originalFileName}, true, p_rd.getContext());
						}
						else
						{
							String[] l_existingValues = l_ssaprop.getStringValues();
							String[] l_newValues;
							if (l_existingValues != null)
							{
								// The new array is one element longer. The loop keeps the earlier
								// entries in their order, and the old name fills the last slot.
								l_newValues = new String[l_existingValues.length+1];
								for (int i = 0; i < l_existingValues.length; i++)
								{
									l_newValues[i] = l_existingValues[i];
								}
								l_newValues[l_newValues.length-1] = l_originalFileName;
							}
							else
							{
								l_newValues = new String[]{l_originalFileName};
							}
							l_ssaprop.setStringValues(l_newValues, true, p_rd.getContext());
						}
					}
					else
					{
						// Without the versions definition, the version link cannot be stored, so
						// record creation is failed.
						WebuiLog.logError("RMUpload:1431", "Could not retrieve record versions property from record doc class");
						l_errorMap.put("RECORD_CREATION_ERROR", null);
					}
				}//if no error already
			}//while

			//more checking
			if (!l_bAnyFilesFound)
			{
				p_rd.getContext().rollbackContext();
				//put up error
				l_errorMap.put("NO_FILE_SELECTED", null);
				RMUpload.printCreateRecordVersion(p_rd, l_docClassInput, l_errorMap, null, null, null);
				return;
			}
			else if (!l_errorMap.isEmpty())
			{
				p_rd.getContext().rollbackContext();
				RMUpload.printCreateRecordVersion(p_rd, l_docClassInput, l_errorMap, null, null, null);
				return;
			}

			//view success message
			p_rd.getReq().setAttribute("forceRefresh", Boolean.TRUE);
			FileSystemFile l_file = (FileSystemFile)l_uploadedFiles.keySet().iterator().next(); //first uploaded file
			String l_newFileName = FileSystemUtil.getBaseName(l_file.getName());
			String l_dirName = (String) l_uploadedFiles.get(l_file);

			if (l_uploadedFiles.size() == 1)
			{
				// The warning flag set from the upload error map chooses between the WITH_WARNING
				// and the plain message keys, for both the single-file and the multi-file case.
				if (l_warning)
				{
					p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("SUCCESSFUL_UPLOAD_SINGLE_WITH_WARNING",
											new String[]{ServletUtil.makeHtmlSafe(l_newFileName), ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_dirName))}));
				}
				else
				{
					p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("SUCCESSFUL_UPLOAD_SINGLE",
											new String[]{ServletUtil.makeHtmlSafe(l_newFileName), ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_dirName))}));

				}
			}
			else if (l_uploadedFiles.size() > 1)
			{
				if (l_warning)
				{
					p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("SUCCESSFUL_UPLOAD_MULTIPLE_WITH_WARNING",
											new String[]{Integer.toString(l_uploadedFiles.size()), ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_dirName))}));
				}
				else
				{
					p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("SUCCESSFUL_UPLOAD_MULTIPLE",
											new String[]{Integer.toString(l_uploadedFiles.size()), ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_dirName))}));
				}
			}

			FileSystemEntry l_goBackEntry = p_rd.getEntry();
			String l_goBackEntryName = l_goBackEntry.getName();
			String l_goBackTo = p_rd.getGoBackTo();
			if( (l_goBackEntry instanceof FileSystemFile) && !(l_goBackTo.equals("info-")) )
				l_goBackEntryName = FileSystemUtil.getParentFullName(l_goBackEntryName);

			WebuiUtil.goBack(p_rd, l_goBackEntryName); //go back to folder edit screen
		}//try
		catch (QuotaExceededException l_uqee)
		{
			p_rd.getContext().rollbackContext();
			l_errorMap.put("NO_ROOM", null);
			RMUpload.printCreateRecordVersion(p_rd, l_docClassInput, l_errorMap, null, null, null);
		}
		catch (BandwidthExceededException l_ubee)
		{
			p_rd.getContext().rollbackContext();
			if (!p_rd.getRes().isCommitted())
			{
				l_errorMap.put("BANDWIDTH_EXCEEDED", null);
				RMUpload.printCreateRecordVersion(p_rd, l_docClassInput, l_errorMap, null, null, null);
			}
			else
			{
				WebuiLog.logError("RMUpload:602", "Could not report bandwidth exceeded to user.");
			}
		}
		catch (EntryWriteException l_ewe)
		{
			p_rd.getContext().rollbackContext();
			l_errorMap.put("UPLOAD_PERMISSIONS", null);
			RMUpload.printCreateRecordVersion(p_rd, l_docClassInput, l_errorMap, null, null, null);
		}
	}

	/**
	 * Copies an existing file into a records directory as a new record, and can delete the
	 * original. The copy keeps the source's base name and uses overwrite false. Steps run in the
	 * order copy, makeRecord, property save, delete; the delete happens only when nothing before
	 * it failed. Any error rolls back and redisplays the form with the chosen target and delete
	 * choice.
	 */
	private static void makeRecordFromFile(RequestData p_rd) throws Exception
	{
		//check permission
		if (!p_rd.canCreateRecord())
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_PERMISSION_ERROR", true);
			return;
		}

		HashMap l_errs = new HashMap();
		HashMap l_errArgs = new HashMap();
		FileSystemFile l_file = null;
		FileSystemFile l_newFile = null;
		FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(), p_rd.getEntryName(), false, p_rd.getContext());
		// A directory or missing entry is logged and reported. l_file then stays null, so no copy
		// name is derived and the copy step is skipped.
		if (!(l_entry instanceof FileSystemFile))
		{
			WebuiLog.logError("RMUpload:773", "Can't make a record out of directory "+p_rd.getEntryName());
			l_errs.put("RECORD_CREATION_ERROR", null);
		}
		else
		{
			l_file = (FileSystemFile)l_entry;
		}

        //copy file to destination directory
		String l_destinationFileName = (l_file != null) ? FileSystemUtil.getBaseName(l_file.getName()) : null;

		//delete original file?
		boolean l_deleteOriginalFile = false;
		// Only the exact string true enables deletion; a missing parameter defaults to false.
		String l_s = ServletUtil.getStringParameter(p_rd.getReq(), RMUpload.DELETE_ORIG_FILE, RMUpload.FALSE);
		if (l_s.equals(RMUpload.TRUE))
		{
			l_deleteOriginalFile = true;
		}

		FileSystemEntry l_goBackEntry = p_rd.getEntry();
		String l_goBackEntryName = l_goBackEntry.getName();

		// When the original is to be deleted, navigation goes to its parent, because the file
		// itself will no longer be there.
		if (l_deleteOriginalFile)
		{
			l_goBackEntryName = FileSystemUtil.getParentFullName(l_goBackEntryName);
		}

		//Check permission
		String l_destination = ServletUtil.getStringParameter(p_rd.getReq(), RMUpload.TARGETPATH, "");
		// The boolean result is ignored. A bad target only adds its key to l_errs, which blocks
		// the copy below.
		isAcceptableRecordTarget(p_rd, l_destination, l_errs);
		//copy file
		if (l_errs.isEmpty())
		{
			// copyFileToRMSpace returns null and adds one key on failure, so the later steps skip
			// on either test.
			l_newFile = copyFileToRMSpace(l_entry, l_destinationFileName, l_destination, false, p_rd, l_errs);
		}

		//Save user entries
		RMDocumentClassInput l_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getRecordDocumentClass(p_rd.getVServer(), p_rd.getContext()), l_newFile, p_rd, (MultipartContentHandler)null);

		// The input built above wraps l_newFile, which may be null when an error occurred. It is
		// also used for redisplay.
		if (l_errs.isEmpty() && l_newFile != null)
		{
			try
			{
				RecordsManager5015.makeRecord(l_newFile, p_rd.getContext());
			}
			catch (IllegalRecordsManagementActionException l_irmae)
			{
				if (WebuiLog.m_bTraceOn)
				{
					WebuiLog.logTrace("RMUpload:781", "Could not make record from file: "+l_irmae.getMessage());
				}
				l_errs.put("RECORD_CREATION_ERROR", null);
			}
			// The save runs even when makeRecord has just failed, so both error keys may be
			// present.
			saveClassificationProperties(l_docClassInput, l_errs);
		}

		//Delete original file?  Only do this if no errors have been created
		if (l_deleteOriginalFile && l_errs.isEmpty() && l_newFile != null)
		{
			try
			{
				l_file.delete(true);
			}
			catch (Exception e)
			{
				// Delete failures map to message keys. RecursiveException wrappers are unwrapped
				// first, except when the exception is an EntryDeleteException.
				Exception l_e = e;

				if (l_e instanceof EntryDeleteException)
				{
					l_errs.put("NO_DELETE_PERMISSIONS", null);
				}
				//we into recursive exception land?
				else if (l_e instanceof RecursiveException)
				{
					l_e = WebuiUtil.getExceptionFromRecursiveException((RecursiveException)l_e);
				}

				if (l_e instanceof QuotaExceededException)
				{
					l_errs.put("TRASHCAN_DELETE_PROBLEM", null);
				}
				else if (l_e instanceof EntryLockedException)
				{
					l_errs.put("LOCK_DELETE_PROBLEM", null);
				}
				else if (l_e instanceof InvalidTrashCanException)
				{
					l_errs.put("TRASHCAN_INVALID_DELETE_PROBLEM", null);
					WebuiLog.logError("RMUpload:870", "The delete failed because the trashcan is invalid.", l_e);
				}
				else if (l_e instanceof EntryDeleteException)
				{
					l_errs.put("RECURSIVE_DELETE_PERMISSIONS_PROBLEM", null);
				}
				else if (l_e instanceof EntryReadException)
				{
					l_errs.put("DELETE_VIEW_PARENT_PROBLEM", null);
				}
				else if (l_e instanceof VetoEventException)
				{
					if (WebuiLog.m_bTraceOn)
					{
						WebuiLog.logTrace("RMUpload:877", "Privilege denied: "+l_e.getMessage());
					}
					l_errs.put("EVENT_VETOED", null);
				}
				else
				{
					l_errs.put("DELETE_PROBLEM", null);
					WebuiLog.logError("RMUpload:882", "Delete failed", l_e);
				}
			}
		}

		// Any recorded error from any step rolls back the request's context before the form is
		// shown again.
		if (!l_errs.isEmpty())
		{
			p_rd.getContext().rollbackContext();
		    // The delete choice and target are stored as attributes before
		    // initializeNonDocumentClassFields runs, so they are not reset to empty strings.
		    if (l_deleteOriginalFile) p_rd.getReq().setAttribute(RMUpload.DELETE_ORIG_FILE, TRUE);
		    p_rd.getReq().setAttribute(TARGETPATH, l_destination);
		    RMUpload.initializeNonDocumentClassFields(p_rd);
		    RMUpload.printMakeRecordFromFile(p_rd, l_docClassInput, l_errs, l_errArgs);
	    }
	    else
	    {
		    WebuiUtil.goBack(p_rd, l_goBackEntryName);
	    }
	}

	/**
	Creates a physical record.  A physical record is backed by a small placeholder text file
	@param p_rd The user's session data
	@throws Exception if anything goes wrong
	*/
	private static void createPhysicalRecord(RequestData p_rd) throws Exception
	{
		//check permission
		if (!p_rd.canCreateRecord())
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_PERMISSION_ERROR", true);
			return;
		}
		// The target path and record name are plain request parameters, each defaulting to null
		// when absent.
		String l_parent = ServletUtil.getStringParameter(p_rd.getReq(), RMUpload.TARGETPATH, null);
		String l_name = ServletUtil.getStringParameter(p_rd.getReq(), RMUpload.RECORD_NAME, null);

		//For analysis of the title property of the new file
		boolean l_warning = false;

		//check for correct parent
		FileSystemDirectory l_parentDir = (FileSystemDirectory)FileSystem.findEntry(p_rd.getVirtualServer(), l_parent, false, p_rd.getContext());

		HashMap l_errorMap = new HashMap();
		// findEntry's result was cast to a directory above. A target naming a file throws
		// ClassCastException and ends on the dispatcher's error page.
		if (l_parentDir == null)
		{
			//display error
			l_errorMap.put("PARENT_FOLDER_DOES_NOT_EXIST", null);
		}
		else if (!RecordsManager5015.isRecordCategory(l_parentDir, p_rd.getContext()) && !RecordsManager5015.isRecordFolder(l_parentDir, p_rd.getContext()))
		{
			l_errorMap.put("MUST_SELECT_CATEGORY_OR_FOLDER", null);
		}

		// The name as entered is kept for the title property and the warning message, while l_name
		// is cleaned of invalid characters.
		String l_originalName = l_name;	//save original title

		//check for name
		if (l_name == null || "".equals(l_name))
		{
			//display error
			l_errorMap.put("CREATE_REC_ERROR_NO_NAME", null);
		}
		else
		{
			//Filter invalid characters
			l_name = FileSystemUtil.removeInvalidEntryNameCharacters(l_name);
		}

		//set up document properties
		RMDocumentClassInput l_docClassInput = null;
		// Cutoff, closed and duplicate checks run only when the parent and name checks passed, so
		// l_parentDir is non-null here. All three are tested, and each may add its own key.
		if (l_errorMap.isEmpty())
		{
			if (isFolderCutoff(l_parentDir, p_rd.getContext()))
			{
				//display error
				l_errorMap.put("RECORD_CREATE_DISABLED_FOLDER_CUTTOFF", null);
			}

			if (isFolderClosed(l_parentDir, p_rd.getContext()))
			{
				//display error
				l_errorMap.put("RECORD_CREATE_DISABLED_FOLDER_CLOSED", null);
			}

			//check for duplicate file
			FileSystemEntry l_entry = FileSystem.findEntry(p_rd.getVirtualServer(), l_parent+"/"+l_name, false, p_rd.getContext());
			// Duplicates are found by joining the parent and the cleaned name with a slash. For
			// example, parent /records/Cat and name Box 12 look up /records/Cat/Box 12.
			if (l_entry != null)
			{
				l_errorMap.put("DUPLICATE_FILE_NAME", null);
			}

			//set up user fields for new guy
			l_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME,
													   DOCUMENT_CLASS_INPUT_FORM_NAME,
													   RecordsManager5015.getPhysicalRecordDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()),
													   null,
													   p_rd,
													   (MultipartContentHandler)null);
		}

		//create and set properties
		if (l_errorMap.isEmpty())
		{
			//upload filler text from the message bundle
			ByteArrayInputStream l_in = new ByteArrayInputStream(p_rd.getMessageBundle().getString("PHYSICAL_RECORD_BODY").getBytes());
			// The file body is the PHYSICAL_RECORD_BODY message text, encoded with the platform
			// default charset by getBytes and stored as text/plain.
			CreateFileData l_data = new CreateFileData(p_rd.getVirtualServer(), l_parent, l_name, "text/plain", p_rd.getUser().getPrincipalID(), l_in);
			// Failures from createFile, setTitleProperty or makePhysicalRecord are not caught here
			// and propagate to dispatchRMUpload.
			FileSystemFile l_file = FileSystem.createFile(l_data, p_rd.getContext());

			//apply title property, add a warning note if necessary
			l_warning = RecordUtil.setTitleProperty(l_originalName, true, l_file, p_rd.getContext());

			//turn this file over to rm for control
			RecordsManager5015.makePhysicalRecord(l_file, p_rd.getContext());

			//save property attributes
			l_docClassInput = new RMDocumentClassInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, RecordsManager5015.getPhysicalRecordDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()), l_file, p_rd, (MultipartContentHandler)null);
			// The property save is the only step in this block that reports through the error map.
			if (l_file != null && l_errorMap.isEmpty())
			{
				saveClassificationProperties(l_docClassInput, l_errorMap);
			}
		}

		//roll back
		if (!l_errorMap.isEmpty())
		{
			try
			{
				p_rd.getContext().rollbackContext();
			}
			catch (BridelinException l_xe)
			{
				WebuiLog.logError("RMUpload:312", "Caught a BridelinException trying to roll back context", l_xe);
				WebuiServlet.printErrorPage(p_rd, "RECORD_CREATION_ERROR", false);
			}
			// l_docClassInput is null here when the parent or name checks failed, and
			// printCreatePhysicalRecord then builds an unseeded input.
			RMUpload.printCreatePhysicalRecord(p_rd, l_docClassInput, l_errorMap);
		}
		else
		{
			if (WebuiLog.m_bTraceOn)
			{
				WebuiLog.logTrace("RMUpload:1873", "New physical record " + l_name + "(" + l_originalName + ") created in " + FileSystemUtil.getBaseName(p_rd.getEntryName()));
			}

			//view the created file: need to check status message before calling printView
			if (l_warning)
			{
				p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("PHYSICAL_RECORD_CREATED_WITH_WARNING",
								new String[]{ServletUtil.makeHtmlSafe(l_originalName), ServletUtil.makeHtmlSafe(l_name), ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(p_rd.getEntryName()))}));
			}
			else
			{
				p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("PHYSICAL_RECORD_CREATED",
										   new String[]{ServletUtil.makeHtmlSafe(l_name), ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(p_rd.getEntryName()))}));
			}

			// Success shows the current entry with a message giving the cleaned name, plus the
			// typed name when the title step returned a warning.
			WebuiServlet.printView(p_rd, p_rd.getEntryName());
		}
	}

	/**
	 * Checks that a path names a record category or record folder and returns true without
	 * touching the map in that case. Otherwise it adds one key: INVALID_OR_UNREADABLE_DIRECTORY
	 * when nothing is found or the lookup throws StorageServerException, or
	 * MUST_SELECT_CATEGORY_OR_FOLDER. createRecord uses the return value; createRecordVersion and
	 * makeRecordFromFile rely only on the map.
	 */
	private static boolean isAcceptableRecordTarget(RequestData p_rd, String p_pathName, HashMap p_errs) throws BridelinException
	{
		try
		{
			FileSystemDirectory l_destinationDirectory = null;
			// The cast expects a directory. A path naming a file throws ClassCastException, which
			// is not a StorageServerException and so propagates to the caller.
			l_destinationDirectory = (FileSystemDirectory)FileSystem.findEntry(p_rd.getVirtualServer(), p_pathName, false, p_rd.getContext());
			if (l_destinationDirectory == null)
			{
				p_errs.put("INVALID_OR_UNREADABLE_DIRECTORY", null);
				return false;
			}
			else if (RecordsManager5015.isRecordCategory(l_destinationDirectory, p_rd.getContext()) || RecordsManager5015.isRecordFolder(l_destinationDirectory, p_rd.getContext()) == true)
			{
				return true;
			}
			else
			{
				p_errs.put("MUST_SELECT_CATEGORY_OR_FOLDER", null);
				return false;
			}
		}
		catch (StorageServerException l_sse)
		{
			p_errs.put("INVALID_OR_UNREADABLE_DIRECTORY", null);
			return false;
		}
	}//isAcceptableRecordTarget

	/**
	 * Validates and stores the values held by an input, turning savePropertyValues failures into
	 * message keys. Missing mandatory values stop the save entirely. Some keys carry an argument
	 * array for the message: the unsupported property's name, or the translated, HTML-escaped name
	 * of the property holding the bad value. The mandatory-name check itself can still throw to
	 * the caller.
	 */
	private static void saveClassificationProperties(RMDocumentClassInput p_docClassInput, HashMap p_errMap) throws BridelinException
	{
		//check missing mandatory properties
		if (p_docClassInput.getMissingMandatoryPropertyNames().length > 0)
		{
			p_errMap.put("MANDATORY_PROPERTY_NOT_SET", null);
			return;
		}

		//save property values
		try
		{
			p_docClassInput.savePropertyValues();
		}
		catch (Exception l_ex)
		{
			if (WebuiLog.m_bTraceOn)
			{
				WebuiLog.logTrace("RMUpload:2117", "Got exception saving classification properties : " + l_ex.toString());
			}

			if (l_ex instanceof InvalidClassificationException)
			{
				p_errMap.put("MANDATORY_PROPERTY_NOT_SET", null);
			}
			else if (l_ex instanceof UnsupportedPropertyException)
			{
				UnsupportedPropertyException l_upe = (UnsupportedPropertyException) l_ex;
				p_errMap.put("INVALID_CLASSIFICATION_PROPERTY", new String[]{l_upe.getUnsupportedProperty().getPropertyName()});
			}
			else if (l_ex instanceof WUIInvalidCalendarDateException)
			{
				p_errMap.put("ILLEGAL_DATE_ERROR", null);
			}
			else if (l_ex instanceof NumberFormatException)
			{
				p_errMap.put("INVALID_PROP_VALUE_FORMAT", null);
			}
			else if (l_ex instanceof InvalidPropertyValueException)
			{
				InvalidPropertyValueException l_ipve = (InvalidPropertyValueException) l_ex;
				PropertyDefinition l_propDef = l_ipve.getPropertyDefinition();
				if (l_propDef == null)
				{
					p_errMap.put("INVALID_PROPERTY_VALUE", null);
				}
				else
				{
					// The vital-record review contact gets an e-mail-specific message. Every other
					// named property gets the generic per-property message.
					if (l_propDef.getPropertyName().equals("XY_VITAL_RECORD_REVIEW_CONTACT"))
					{
						p_errMap.put("ILLEGITIMATE_EMAIL_ADDRESS", new String[]{
								ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_propDef.getPropertyName(),
										p_docClassInput.getRequestData()))});
					}
					else
					{
						p_errMap.put("INVALID_PROPERTY_VALUE_FOR_PROPERTY", new String[]{
								ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_propDef.getPropertyName(),
										p_docClassInput.getRequestData()))});
					}
				}
			}
			else
			{
				p_errMap.put("INVALID_PROPERTY_VALUE", null);
			}
		}
	}//saveClassificationProperties

	/**
	 * Assigns a rule to a directory only when the directory and rule are non-null and no error is
	 * pending. A failure is traced and recorded as RECORD_CATEGORY_CREATION_ERROR, a key used by
	 * both the create and the edit category paths.
	 */
	private static void applyDispositionRule(RequestData p_rd, DispositionRule p_rule, FileSystemDirectory p_newDir, HashMap p_errs)
	{
		//assign the rule
		if (p_newDir != null && p_rule != null && p_errs.isEmpty())
		{
			try
			{
				DispositionManager.setDispositionRule(p_rule, p_newDir, p_rd.getContext());
			}
			catch (BridelinException l_xe)
			{
				if (WebuiLog.m_bTraceOn)
				{
					WebuiLog.logTrace("RMUpload:1253", "Could not assign disposition rule to new category: " + l_xe.getMessage());
				}
				p_errs.put("RECORD_CATEGORY_CREATION_ERROR", null);
			}
		}
	}

	/**
	 * Sets each NON_DOCCLASS_FIELDS attribute to an empty string only when it is unset, so the
	 * form finds a value for each. Values an action method stored earlier, such as the typed name
	 * after a failure, are kept, so callers store those first.
	 */
	private static void initializeNonDocumentClassFields(RequestData p_rd)
	{
		for (int i=0; i<NON_DOCCLASS_FIELDS.length; i++)
		{
			if (p_rd.getReq().getAttribute(NON_DOCCLASS_FIELDS[i]) == null)
			{
				p_rd.getReq().setAttribute(NON_DOCCLASS_FIELDS[i], "");
			}
		}
	}//initializeNonDocumentClassFields

	/**
	 * Saves the superseding link chosen on the supersede form. Only record-modify permission is
	 * accepted, and no error map is kept. Any failure from savePropertyValues propagates to
	 * dispatchRMUpload, which rolls back and shows the generic error page. Navigation follows the
	 * same file-to-parent rule as the upload actions.
	 */
	private static void supersedeRecord(RequestData p_rd) throws Exception
	{
		//check permission
		if (!p_rd.canModifyRecord())
		{
			WebuiServlet.printErrorPage(p_rd, "RECORD_EDIT_PERMISSION_ERROR", true);
			return;
		}
		DocumentClassProperty l_propSuperseding = getSupersedingProperty(p_rd.getEntry().getDocumentClass(), p_rd.getContext());

		PropertyInput l_propertyInput = new FindRecordPropertyInput(DOCUMENT_CLASS_INPUT_FORM_NAME, DOCUMENT_CLASS_INPUT_FORM_NAME, p_rd.getEntry(), l_propSuperseding, p_rd, null);

		RMDocumentClassInput l_docClassInput = new RMDocumentClassInput(RMUpload.DOCUMENT_CLASS_INPUT_FORM_NAME, RMUpload.DOCUMENT_CLASS_INPUT_FORM_NAME, p_rd.getEntry().getDocumentClass(),
    		new PropertyInput[]{l_propertyInput}, p_rd.getEntry(), p_rd, (MultipartContentHandler)null);

    	//commit
		l_docClassInput.savePropertyValues();

		FileSystemEntry l_goBackEntry = p_rd.getEntry();
		String l_goBackEntryName = l_goBackEntry.getName();
		String l_goBackTo = p_rd.getGoBackTo();
		if( (l_goBackEntry instanceof FileSystemFile) && !(l_goBackTo.equals("info-")) )
			l_goBackEntryName = FileSystemUtil.getParentFullName(l_goBackEntryName);
		// The message names the superseded record itself, even when navigation goes to its parent.
		p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("SUCCESSFUL_SUPERSEDE_RECORD", new String[]{ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_goBackEntry.getName()))}));
		WebuiUtil.goBack(p_rd, l_goBackEntryName); //go back to folder edit screen
	}

	//determines where the browse link points to
	private static String getBrowseRMPath(RequestData p_rd)
	{
		// The browse link is rooted at the records root, and the field it targets is named
		// setpropsform.visible_targetpath, matching the form name used throughout.
		String l_recordsRoot = RecordsManager5015.getRMRootDirectory(p_rd.getVirtualServer());
   		return WebuiUtil.getBrowseURL(l_recordsRoot, null, l_recordsRoot, RMUpload.DOCUMENT_CLASS_INPUT_FORM_NAME+".visible_targetpath", p_rd.getSecurityToken());
	}

	//strip the top directory
	private static String stripRMRootFromPathName( String p_fullPath, RequestData p_rd)
	{
		// The root is placed into a regular expression anchored with ^, so only a leading root
		// plus slash is split off. Example: with root /records, /records/Cat/Folder splits into an
		// empty string and Cat/Folder, giving Cat/Folder. A path that does not start with
		// /records/, or that equals the root, yields a split count other than two and is returned
		// unchanged.
		String[] l_split = p_fullPath.split("^" + RecordsManager5015.getRMRootDirectory(p_rd.getVirtualServer()) + "/");
		if (l_split != null && l_split.length == 2) return l_split[1];
		return p_fullPath;
	}
}//RMUpload
