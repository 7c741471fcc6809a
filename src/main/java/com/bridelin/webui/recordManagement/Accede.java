/*
 * Drives a multi-step web flow that accedes records: a metadata wizard that fills an accede
 * document class for each record, an options page, a confirmation page, and a final step that
 * exports each record into its own directory. dispatch is the single entry point; it refuses
 * unauthenticated users, routes by subaction, and on any exception rolls back the request's
 * context and picks an error page. Each step rebuilds an AccedeRequestData from the request and
 * publishes it, with cancel and browse targets, as request attributes for the JSP it renders. The
 * wizard walks the records one at a time by current record number, or applies one set of values to
 * all of them, and shows the options page only after the last record; the confirm and final steps
 * repeat the same option checks, and the final step commits the context once every record has been
 * processed.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.properties.UnsupportedPropertyException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.TransactionLimitExceededException;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.InvalidClassificationException;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.JSPManager;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.recordManagement.classification.RMDocumentClassInput;
import com.bridelin.webui.tasks.TaskUi;

import java.util.HashMap;

/** Packages together methods and data used to verify, display, export and delete records.
 *
 */
public class Accede {

    /**
     * All members are static, so instances carry no state.
     */
    public Accede() {
        super();
    }

    /**
     * Action name shared by every URL built below; the subaction then picks the step in dispatch.
     */
    public static final String ACTION_ACCEDE_RECORD = "accede";

    public static final String SUBACTION_START_ACCEDE_WIZARD = "applyaccededocclassonfirstdocument";
    /**
     * Builds the URL that opens the metadata wizard on the first record, passing the security
     * token into the path.
     */
    public static String getStartAccedeWizardURL(String p_securityToken) {
        return WebuiUtil.getWebuiPath(ACTION_ACCEDE_RECORD, SUBACTION_START_ACCEDE_WIZARD, p_securityToken);
    }

    public static final String SUBACTION_DO_ACCEDE_METADATA_WIZARD = "applyaccededocclasstoall";
    /**
     * URL that posts one wizard page, so its values are applied and then the next record, or the
     * options page, is shown.
     */
    public static String getDoAccedeWizardURL(String p_securityToken) {
        return WebuiUtil.getWebuiPath(ACTION_ACCEDE_RECORD, SUBACTION_DO_ACCEDE_METADATA_WIZARD, p_securityToken);
    }

    public static final String SUBACTION_PRINT_DO_ACCEDE = "printaccedefinal";

    /**
     * Subaction that validates the chosen export options and shows the confirmation page.
     */
    public static final String SUBACTION_PRINT_CONFIRM_ACCEDE = "printaccedeconfirm";

    public static final String SUBACTION_DO_ACCEDE = "accedefinal";
    /**
     * URL of the final step, which exports the selected records and commits the work.
     */
    public static String getDoAccedeURL(String p_securityToken) {
        return WebuiUtil.getWebuiPath(ACTION_ACCEDE_RECORD, SUBACTION_DO_ACCEDE, p_securityToken);
    }

    public static String getAccedeConfirmURL(String p_securityToken) {
        return WebuiUtil.getWebuiPath(ACTION_ACCEDE_RECORD, SUBACTION_PRINT_CONFIRM_ACCEDE, p_securityToken);
    }

    public static final String DELIMITER = "|";

    /**
     * Request attribute holding the map from error message key to its argument array, as filled by
     * applyClassificationProps.
     */
    public static final String ERROR_MESSAGE_MAP = "errorMessageMap";

    /**
     * Request attribute with the URL the options page uses for browsing, set in
     * printAccedeOptions.
     */
    public static final String BROWSE_TARGET = "browseTarget";

    /**
     * Request attribute with the URL the pages go to on cancel, which is the final disposition
     * tasks view.
     */
    public static final String CANCEL_TARGET = "cancelTarget";

    public static final String MESSAGE = "msg";

    /**
     * Request attribute holding a single error message that is shown on the options page.
     */
    public static final String ERROR_MESSAGE = "errormsg";

    //The name of the form in the JSP that holds the document class properties.
    public static final String DOCUMENT_CLASS_INPUT_FORM_NAME = "setpropsform";

    //The request attribute holding the RMDocumentClassInput used by the JSP.
    public static final String PARAM_DOCUMENT_CLASS_INPUT = "docClassInput";

    //The request attribute associated with the AccedeRequestData
    public static final String ACCEDE_REQ_DATA = "accedeReqData";

    public static final String CURRENT_REC_NUM = "currentRecNumber";

    public static final String DELETE_REC_METADATA = "deleteRecMetadata";

    public static final String EXPORT_CONTENT = "exportContent";

    /**
     * Request parameter and attribute holding the parent directory path that the export goes
     * under.
     */
    public static final String TARGET_PATH = "targetpath";

    /**
     * Optional name of a subdirectory under the target path; when it is empty, the records are
     * exported directly under the target path.
     */
    public static final String EXPORT_NEW_DIR_NAME = "exportNewDirName";

    public static final String EXPORT_ONLY = "exportOnly";

    public static final String SELECTED_ENTRY_ID = "seid";

    public static final String ALL_ENTRY_ID = "aeid";

    public static final String JSP_ACCEDE_METADATA_WIZARD = "rm_webui_accede.jsp";

    public static final String JSP_ACCEDE_OPTIONS = "rm_webui_accede2.jsp";
    
    public static final String JSP_ACCEDE_CONFIRM = "rm_webui_accede3.jsp";
    
    /** Handles the accede actions according to the request's subaction.
     */
    public static void dispatch(RequestData p_rd) throws Exception {

        // Unauthenticated requests are refused before any subaction runs, so none of the steps
        // below needs its own login check.
        if(p_rd.getUser().getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID)) {
            WebuiLog.logInfo("Accede:92", "Unauthenticated user attempted to view accede to NARA");
            WebuiServlet.printErrorPage(p_rd, "GENERIC_PERMISSION", true);
            return;
        }

        try {
            if (p_rd.getSubaction().equals(SUBACTION_START_ACCEDE_WIZARD)) {
                startAccedeMetaDataCaptureWizard(p_rd, null);
            } else if (p_rd.getSubaction().equals(SUBACTION_DO_ACCEDE_METADATA_WIZARD)) {
                doAccedeMataDataCaptureWizard(p_rd, null);
            } else if (p_rd.getSubaction().equals(SUBACTION_PRINT_CONFIRM_ACCEDE)) {
                printAccedeConfirm(p_rd, null);
            } else if (p_rd.getSubaction().equals(SUBACTION_DO_ACCEDE)) {
                doAccedeRecords(p_rd, null);
            } else {
                // An unknown subaction is thrown so that it lands in the catch below and the user
                // sees the generic error page.
                throw new Exception("Accede:58 -- incorrect subaction for Accede");
            }
        } catch (Exception l_e) { 
            WebuiLog.logError("Accede:60", "Error in accede, caught exception.", l_e);
            // The rollback runs before any error page is chosen, so partial work of the failed
            // step is discarded first.
            p_rd.getContext().rollbackContext();
            // Wrapped exceptions are inspected, so a transaction limit or a missing entry gets a
            // specific message on the tasks page instead of the generic error page.
            if(l_e instanceof BridelinException && ((BridelinException)l_e).isWrappedInstanceOf(TransactionLimitExceededException.class)) {
                TaskUi.printFinalDispTasks(p_rd, "TRANSACTION_LIMIT_EXCEEDED");
            } else if(l_e instanceof BridelinException && ((BridelinException)l_e).isWrappedInstanceOf(EntryMissingException.class)) {
                TaskUi.printFinalDispTasks(p_rd, "XM_ERROR_ENTRY_MISSING");
            } else {
                WebuiServlet.printErrorPage(p_rd, "ERROR_UNEXPECTED_ERROR", false);
            }
        }
    }

    /**
     * Validates the options posted from the options page and, if they hold, shows the confirmation
     * page; it changes no data. The options are echoed back as request attributes, so either page
     * can redisplay them. p_message is not used.
     */
    protected static void printAccedeConfirm(RequestData p_rd, String p_message) throws Exception {
    	String l_errorMessage = null;
    	

        AccedeRequestData l_accedeReqData = new AccedeRequestData(p_rd);
        p_rd.getReq().setAttribute(ACCEDE_REQ_DATA, l_accedeReqData);

        String l_exportDirParent = ServletUtil.getStringParameter(p_rd.getReq(), Accede.TARGET_PATH, "").trim();
        // Forces an absolute path: "exports/batch" becomes "/exports/batch", while an empty
        // parameter becomes "/", which the check below rejects.
        if(!l_exportDirParent.startsWith("/")) {
            l_exportDirParent = "/" + l_exportDirParent;
        }
        p_rd.getReq().setAttribute(Accede.TARGET_PATH, l_exportDirParent);

        String l_newDirName = ServletUtil.getStringParameter(p_rd.getReq(), Accede.EXPORT_NEW_DIR_NAME, "").trim();
        p_rd.getReq().setAttribute(Accede.EXPORT_NEW_DIR_NAME, l_newDirName);

        // Only the exact string "true" turns the flag on, and a missing or differently cased value
        // gives false; the attribute stores it back as "true" or "false".
        boolean l_deleteRecordMetaData = ServletUtil.getStringParameter(p_rd.getReq(), Accede.DELETE_REC_METADATA, "").equals("true");
        p_rd.getReq().setAttribute(Accede.DELETE_REC_METADATA, Boolean.valueOf(l_deleteRecordMetaData).toString());

        boolean l_exportOnly = ServletUtil.getStringParameter(p_rd.getReq(), Accede.EXPORT_ONLY, "").equals("true");
        p_rd.getReq().setAttribute(Accede.EXPORT_ONLY, Boolean.valueOf(l_exportOnly).toString());
        
        p_rd.getReq().setAttribute(Accede.CANCEL_TARGET, TaskUi.getViewFinalDispTasksPath(p_rd.getSecurityToken()) );
        
        // The confirm and final steps work on the selected entries, while the wizard works on all
        // entries.
        FileSystemEntry [] l_recordEntries = l_accedeReqData.getSelectedEntries(p_rd.getContext());
        
        //Validate the options.
        if((l_errorMessage==null) && (l_recordEntries.length==0)) {
            l_errorMessage = p_rd.getMessageBundle().getString("ERROR_NO_RECORDS_SELECTED");
        }
        // Checks run in order and each is skipped once a message is set, so only the first failure
        // is reported. The parent must be an existing entry other than the root; "/" is rejected
        // even though it exists.
        if((l_errorMessage==null) && (l_exportDirParent==null || "".equals(l_exportDirParent) || "/".equals(l_exportDirParent) || FileSystem.findEntry(p_rd.getVirtualServer(), l_exportDirParent, false, p_rd.getContext())==null)) {
            l_errorMessage = p_rd.getMessageBundle().getString("ACCEDE_ERROR_INVALID_EXPORT_DIR_PARENT");
        }
        // A new directory name is optional and is checked for being a valid entry name only when
        // one is given.
        if((l_errorMessage==null) && !l_newDirName.equals("") && !FileSystemUtil.isValidEntryName(l_newDirName)) {
            l_errorMessage = p_rd.getMessageBundle().getFormattedString("INVALID_NEW_SUBDIR", l_newDirName);
        }

        // On failure the options page is shown again with the message, keeping the values the user
        // entered.
        if(l_errorMessage!=null) {
            p_rd.getReq().setAttribute(ERROR_MESSAGE, l_errorMessage);
            printAccedeOptions(p_rd, l_accedeReqData);
        } else {
            JSPManager.doJSP(JSP_ACCEDE_CONFIRM, p_rd, null);
        }
    }

    /**
     * Performs the accession: it revalidates the options, finds or creates the export root,
     * exports each selected record into its own directory and commits once at the end. Any
     * exception thrown here reaches dispatch, which rolls back the context, so in that case the
     * commit below is never reached. p_message is not used.
     */
    protected static void doAccedeRecords(RequestData p_rd, String p_message) throws Exception {
        String l_errorMessage = null;

        //Get the request data set the new options.
        AccedeRequestData l_accedeReqData = new AccedeRequestData(p_rd);
        p_rd.getReq().setAttribute(ACCEDE_REQ_DATA, l_accedeReqData);

        String l_exportDirParent = ServletUtil.getStringParameter(p_rd.getReq(), Accede.TARGET_PATH, "").trim();
        if(!l_exportDirParent.startsWith("/")) {
            l_exportDirParent = "/" + l_exportDirParent;
        }
        p_rd.getReq().setAttribute(Accede.TARGET_PATH, l_exportDirParent);

        String l_newDirName = ServletUtil.getStringParameter(p_rd.getReq(), Accede.EXPORT_NEW_DIR_NAME, "").trim();
        p_rd.getReq().setAttribute(Accede.EXPORT_NEW_DIR_NAME, l_newDirName);

        // These flags are read the same way as on the confirm page and are passed to accedeEntry
        // for every record.
        boolean l_deleteRecordMetaData = ServletUtil.getStringParameter(p_rd.getReq(), Accede.DELETE_REC_METADATA, "").equals("true");

        boolean l_exportOnly = ServletUtil.getStringParameter(p_rd.getReq(), Accede.EXPORT_ONLY, "").equals("true");

        //Validate the options.
        FileSystemEntry [] l_recordEntries = l_accedeReqData.getSelectedEntries(p_rd.getContext());
        if((l_errorMessage==null) && (l_recordEntries.length==0)) {
            l_errorMessage = p_rd.getMessageBundle().getString("ERROR_NO_RECORDS_SELECTED");
        }
        if((l_errorMessage==null) && (l_exportDirParent==null || "".equals(l_exportDirParent) || "/".equals(l_exportDirParent) || FileSystem.findEntry(p_rd.getVirtualServer(), l_exportDirParent, false, p_rd.getContext())==null)) {
            l_errorMessage = p_rd.getMessageBundle().getString("ACCEDE_ERROR_INVALID_EXPORT_DIR_PARENT");
        }

        //If there was an error, go back.
        if(l_errorMessage!=null) {
            // Failing validation returns to the options page before any directory is created.
            p_rd.getReq().setAttribute(ERROR_MESSAGE, l_errorMessage);
            printAccedeOptions(p_rd, l_accedeReqData);
            return;
        }

        //Get the export root dir -- create it if neccessary.
        String l_exportRootPath = ServletUtil.stripTrailingSlash(l_exportDirParent)+"/"+ l_newDirName;
        // Example: parent "/exports/" and name "batch" give "/exports/batch"; with an empty name
        // the joined path is "/exports/", and this second strip brings it back to the parent, so
        // the records go straight under the target directory.
        l_exportRootPath = ServletUtil.stripTrailingSlash(l_exportRootPath);
        // An existing entry at that path is cast to a directory; if it is a file the cast throws,
        // and dispatch shows the generic error page.
        FileSystemDirectory l_exportRootDir = (FileSystemDirectory)FileSystem.findEntry(p_rd.getVirtualServer(), l_exportRootPath, false, p_rd.getContext());
        if(l_exportRootDir==null) {
            // A missing root is created under its parent, with the requesting user's principal ID
            // passed along.
            CreateDirectoryData l_exportDirData = new CreateDirectoryData(p_rd.getVirtualServer(), FileSystemUtil.getParentFullName(l_exportRootPath), FileSystemUtil.getBaseName(l_exportRootPath), p_rd.getUser().getPrincipalID());
            l_exportRootDir = FileSystem.createDirectory(l_exportDirData, p_rd.getContext());
        }

        String l_exportDirNamePrefix = p_rd.getMessageBundle().getString("ACCEDE_EXPORT_DIR_NAME_PREFIX");
        // Used as a set of base names already taken in this batch, with each key mapped to itself.
        HashMap l_usedBaseNames = new HashMap();

        for(int i=0; i<l_recordEntries.length; i++) {
        	//Get the directory and filenames:
        	String l_entryBaseName = FileSystemUtil.getBaseName(l_recordEntries[i].getName());
        	// Example: if two records are both named "memo", the one at index 0 keeps "memo" and
        	// the one at index 3 becomes "memo_3"; if "memo_3" were also taken, it would grow to
        	// "memo_3_3", and so on until the name is unused.
        	while(l_usedBaseNames.containsKey(l_entryBaseName)) {
        		l_entryBaseName = l_entryBaseName + "_" + i;
        	}
        	l_usedBaseNames.put(l_entryBaseName, l_entryBaseName);
        	// Each record gets its own directory named from the localized prefix plus the record's
        	// base name. A base name already used in this batch gets the record's index appended,
        	// so each record has its own directory and ".xml" file name.
        	String l_exportDirFullPath = l_exportRootDir.getName() + "/" + l_exportDirNamePrefix + l_entryBaseName;
        	String l_exportFileName = l_entryBaseName + ".xml";
        	
        	//Get the export directory -- create it if neccessary.
        	FileSystemDirectory l_exportDir = (FileSystemDirectory)FileSystem.findEntry(p_rd.getVirtualServer(), l_exportDirFullPath, false, p_rd.getContext());
        	// A directory with the same name left over from an earlier run is reused rather than
        	// created again.
        	if(l_exportDir==null) {
        		CreateDirectoryData l_exportDirData = new CreateDirectoryData(p_rd.getVirtualServer(), FileSystemUtil.getParentFullName(l_exportDirFullPath), FileSystemUtil.getBaseName(l_exportDirFullPath), p_rd.getUser().getPrincipalID());
        		l_exportDir = FileSystem.createDirectory(l_exportDirData, p_rd.getContext());
        	}

        	// The document class is looked up on the record's own virtual server, not the
        	// request's, and it is fetched again for each record.
        	DocumentClass l_naraDocClass = RecordsManager5015.getDefaultAccedeDocumentClass(l_recordEntries[i].getVirtualServer(), p_rd.getContext());
        	// accedeEntry writes the export into l_exportDir under l_exportFileName; the delete
        	// and export-only flags come straight from the form.
        	RecordsManager5015.accedeEntry(l_recordEntries[i], l_naraDocClass, l_exportDir, l_exportFileName, l_deleteRecordMetaData, true, l_exportOnly, p_rd.getContext());

            if(WebuiLog.m_bTraceOn) WebuiLog.logTrace("Accede:319", "Acceded record: " + l_recordEntries[i].getName());
        }
        // The work done through the context for the whole batch is committed in one step, and only
        // after the loop has finished without an exception.
        p_rd.getContext().commitContext();

        if(WebuiLog.m_bTraceOn) WebuiLog.logTrace("Accede:234", "Sucessfully acceded "+l_recordEntries.length+" records.");
        String l_msg = p_rd.getMessageBundle().getString("ACCEDE_SUCESS");
        // The success message is shown on the final disposition tasks page.
        TaskUi.printFinalDispTasks(p_rd, l_msg);
    }
    
    /**
     * First wizard step: checks that there are records, that the user has the delete ACL on each
     * one and that each is a valid record, then shows the metadata page for the first record. A
     * failure is shown on the tasks page under the "errorMessage" attribute rather than
     * ERROR_MESSAGE. Any exception is logged and rethrown as a StorageServerException.
     */
    protected static void startAccedeMetaDataCaptureWizard(RequestData p_rd, String p_message)
        throws StorageServerException {
        try {
            p_rd.getReq().setAttribute(CANCEL_TARGET, TaskUi.getViewFinalDispTasksPath(p_rd.getSecurityToken()) );

            AccedeRequestData l_accedeReqData = new AccedeRequestData(p_rd);
            p_rd.getReq().setAttribute(ACCEDE_REQ_DATA, l_accedeReqData);

            // The emptiness test uses the record count, while the checks below iterate over the
            // entries themselves.
            int l_totalRecordsToBeAccededToNARA = l_accedeReqData.getNumRecords();
            FileSystemEntry [] l_recs = l_accedeReqData.getAllEntries(p_rd.getContext());
            
            String l_errorMessage = null;

            if(l_totalRecordsToBeAccededToNARA==0) {
                l_errorMessage = p_rd.getMessageBundle().getString("ERROR_NO_RECORDS_SELECTED");
            } 
            
            if(l_errorMessage==null) {
                 // The scan stops at the first entry that lacks the delete ACL, and that one entry
                 // blocks the whole accession.
                 boolean l_userHasPermissions=true;
                 for(int i=0; i<l_recs.length; i++) {
                     if(!TaskUi.uerHasDeleteACL(p_rd.getContext(), l_recs[i])) {
                         l_userHasPermissions=false;
                         break;
                     }
                 }

                 if(!l_userHasPermissions) {
                     l_errorMessage = p_rd.getMessageBundle().getString("NO_PERMISSION_FOR_ACCEDE");
                 } 
            }
            
            if(l_errorMessage==null) {
                 FileSystemEntry l_invalidRecordEntry = null;
                 // Only the first invalid record is named in the message, by its base name.
                 for(int i=0; i<l_recs.length; i++) {
                     if(!RecordUtil.isValidRecordEntry(l_recs[i], p_rd.getContext())) {
                         l_invalidRecordEntry=l_recs[i];
                         break;
                     }
                 }
                 if(l_invalidRecordEntry!=null) {
                     l_errorMessage = p_rd.getMessageBundle().getFormattedString("ERROR_CANNOT_ACCEDE_INVALID_RECORD", FileSystemUtil.getBaseName(l_invalidRecordEntry.getName()));
                 }
            }
           
            if(l_errorMessage!=null) {
                p_rd.getReq().setAttribute("errorMessage", l_errorMessage);
                TaskUi.printFinalDispTasks(p_rd, null);
            } else {
                // The form input is bound to no record, so the page starts from the document class
                // alone.
                setDocClassInput(p_rd);
                JSPManager.doJSP(JSP_ACCEDE_METADATA_WIZARD, p_rd, p_message);
            }
        } catch (Exception l_ex) {
            WebuiLog.logError("Accede:307", "Error applying Accede properties on file", l_ex);
            // A StorageServerException passes through unchanged; any other exception is replaced
            // by a new one that carries only a fixed message and the context.
            if (l_ex instanceof StorageServerException)
                throw (StorageServerException) l_ex;
            else
                throw new StorageServerException(
                    "Accede:308 - Error applying Accede properties on file.",
                    p_rd.getContext());
        }
    }

    /** Applies the accede document class properties from the metadata capture wizard page
     *  to the current record, or to all records if requested. Then shows the wizard page for
     *  the next record, or the accede options page once all records are done.
     */
    protected static void doAccedeMataDataCaptureWizard(RequestData p_rd, String p_message)
        throws Exception {

        // The request data carries the position in the wizard, and getCurrentRecord gives the
        // entry that the posted values belong to.
        AccedeRequestData l_accedeReqData = new AccedeRequestData(p_rd);
        p_rd.getReq().setAttribute(CANCEL_TARGET, TaskUi.getViewFinalDispTasksPath(p_rd.getSecurityToken()) );

        FileSystemEntry l_currentRecord = l_accedeReqData.getCurrentRecord(p_rd.getContext());

        int l_totalRecords = l_accedeReqData.getNumRecords();
        int l_currentRecNum = l_accedeReqData.getCurrentRecordNumber();

        // An entry that is neither a record nor a record folder stops the wizard with an error
        // page, and nothing is applied.
        if (!isRecordInRM(l_currentRecord, p_rd.getContext()))
            WebuiServlet.printErrorPage(p_rd, "FILES_ACCEDED_NOT_IN_RM", false);
        else {

            // The checkbox reuses the text of the subaction constant as its parameter name;
            // browsers send "on" for a checked box that has no value attribute.
            boolean l_applyDocClassValuesToAllRecords = ServletUtil.getStringParameter(p_rd.getReq(), "applyaccededocclasstoall", "").equals("on");

            // Here the class comes from the request's virtual server, while the final step looks
            // it up on each record's own server.
            DocumentClass l_docClass = RecordsManager5015.getDefaultAccedeDocumentClass(p_rd.getVirtualServer(), p_rd.getContext());

            HashMap l_errs = new HashMap();

            if(!l_applyDocClassValuesToAllRecords) {
                //Apply the values to the current record only:
                RMDocumentClassInput l_docClassInput =
                    new RMDocumentClassInput(
                        DOCUMENT_CLASS_INPUT_FORM_NAME,
                        DOCUMENT_CLASS_INPUT_FORM_NAME,
                        l_docClass,
                        l_currentRecord,
                        p_rd,
                        null);
                applyClassificationProps(l_docClassInput, p_rd, l_errs);
            } else {
                FileSystemEntry [] l_records = l_accedeReqData.getAllEntries(p_rd.getContext());
                // The loop ends at the first record whose values fail, because any error adds an
                // entry to l_errs; saves made for earlier records are left to the rollback below.
                for(int i=0; i<l_records.length && l_errs.isEmpty(); i++) {
                    RMDocumentClassInput l_docClassInput =
                        new RMDocumentClassInput(
                            DOCUMENT_CLASS_INPUT_FORM_NAME,
                            DOCUMENT_CLASS_INPUT_FORM_NAME,
                            l_docClass,
                            l_records[i],
                            p_rd,
                            null);
                    applyClassificationProps(l_docClassInput, p_rd, l_errs);
                }
                // Setting the number to the total makes the next-record test fail, so applying to
                // all goes straight to the options page: with 3 records, 3 + 1 < 3 is false.
                l_currentRecNum = l_totalRecords;
            }

            // Any error rolls back the context and shows the same record's page again with the
            // error map, so the user can correct the values.
            if(!l_errs.isEmpty()) {
                WebuiLog.logError("Accede:455", "Errors trying to apply accede doc class props.");
                try {
                    p_rd.getContext().rollbackContext();
                } catch (BridelinException l_xe) {
                    WebuiLog.logError("Accede:346", "Caught a BridelinException trying to roll back context", l_xe);
                    WebuiServlet.printErrorPage(p_rd, "ACCEDE_ERROR", false);
                }
                p_rd.getReq().setAttribute(ERROR_MESSAGE_MAP, l_errs);
                p_rd.getReq().setAttribute(ACCEDE_REQ_DATA, l_accedeReqData);
                setDocClassInput(p_rd);
                // Return to the page, preserving the values that the user
                // has entered and display the errors.
                JSPManager.doJSP(JSP_ACCEDE_METADATA_WIZARD, p_rd, p_message);
            } else if ((l_currentRecNum + 1) < l_totalRecords) {
                //There are more recs, increment the current rec.
                l_accedeReqData.moveToNextRecord();
                // Example: with 3 records and current number 1, 1 + 1 < 3 holds, so the wizard
                // advances to record 2 and republishes the request data; at number 2 the test
                // fails and the options page follows.
                p_rd.getReq().setAttribute(ACCEDE_REQ_DATA, l_accedeReqData);

                if(WebuiLog.m_bTraceOn) WebuiLog.logTrace("Accede:354", "Accede properties applied to file " + l_currentRecord.getName());
                //We need a new RMDocumentClassInput to view the next page table.
                setDocClassInput(p_rd);
                JSPManager.doJSP(JSP_ACCEDE_METADATA_WIZARD, p_rd, p_message);
            } else {
                //There are no more records associated with this request
                if(WebuiLog.m_bTraceOn) WebuiLog.logTrace("Accede:358", "Applied accede properties to ALL files");
                // The last record is done, so the request data is published for the options page.
                p_rd.getReq().setAttribute(ACCEDE_REQ_DATA, l_accedeReqData);
                // Marks the transaction's data with PERFORMING_ACCEDE; the context is not
                // committed here.
                p_rd.getContext().getTransactionalData().put("PERFORMING_ACCEDE", "true");

                printAccedeOptions(p_rd, l_accedeReqData);
            }
        }
    }

    /**
     * Shows the options page, both after the wizard finishes and when validation on the confirm or
     * final step fails; it sets its own browse and cancel targets, so every caller gets the same
     * page setup.
     */
    protected static void printAccedeOptions(RequestData p_rd, AccedeRequestData p_accedeData) {
        p_rd.getReq().setAttribute(Accede.ACCEDE_REQ_DATA, p_accedeData);
        // The browse URL starts from the request's entry name.
        p_rd.getReq().setAttribute(Accede.BROWSE_TARGET, WebuiUtil.getBrowseURL(p_rd.getEntryName(), null, p_rd.getSecurityToken()));
        p_rd.getReq().setAttribute(Accede.CANCEL_TARGET, TaskUi.getViewFinalDispTasksPath(p_rd.getSecurityToken()) );
        JSPManager.doJSP(JSP_ACCEDE_OPTIONS, p_rd, null);
    }
    
    /**
     * Saves the posted values of one document class input, or records in p_errMap why it could
     * not; a non-empty map is how callers learn that the save failed. Keys are message keys and
     * values are their message arguments, either null or an array.
     */
    private static void applyClassificationProps(
        RMDocumentClassInput p_docClassInput,
        RequestData p_rd,
        HashMap p_errMap)
        throws Exception {
        // Missing mandatory values are caught before any save is tried.
        if(p_docClassInput.getMissingMandatoryPropertyNames().length > 0) {
            p_errMap.put("MANDATORY_PROPERTY_NOT_SET", null);
        } else {
            try {
                p_docClassInput.savePropertyValues();
            } catch (Exception l_ex) {
                if(WebuiLog.m_bTraceOn) WebuiLog.logTrace("Accede:488", "Got exception saving classification properties Entry: "+p_docClassInput.getFileSystemEntry().getName()+ " Exception: "+ l_ex.toString());
                //An error registered in the map stops further processing
                if (l_ex instanceof WUIInvalidCalendarDateException) {
                    // Known exceptions each become a message key, with arguments where the message
                    // needs them; any other exception is wrapped in a StorageServerException and
                    // propagates.
                    p_errMap.put("ILLEGAL_DATE_ERROR", new String[0]);
                } else if (l_ex instanceof InvalidClassificationException) {
                    p_errMap.put("MANDATORY_PROPERTY_NOT_SET", new String[0]);
                } else if (l_ex instanceof UnsupportedPropertyException) {
                    if(WebuiLog.m_bTraceOn) WebuiLog.logTrace("Accede:498", "Got an UnsupportedPropertyException trying to set classification props");
                    // The unsupported property's name is the only argument of this message.
                    p_errMap.put("INVALID_CLASSIFICATION_PROPERTY", new String [] {((UnsupportedPropertyException)l_ex).getUnsupportedProperty().getPropertyName()});
                } else if (l_ex instanceof NumberFormatException) {
                    p_errMap.put("INVALID_PROP_VALUE_FORMAT", null);
                } else if (l_ex instanceof InvalidPropertyValueException) {
                    PropertyDefinition l_propDef =
                        ((InvalidPropertyValueException)l_ex).getPropertyDefinition();
                    // Without a property definition a generic message is used; with one, the
                    // translated property name is made HTML-safe before it goes into the page.
                    if (l_propDef == null)
                        p_errMap.put("INVALID_PROPERTY_VALUE", null);
                    else
                        p_errMap.put(
                            "INVALID_PROPERTY_VALUE_FOR_PROPERTY",
                            new String[] {
                                ServletUtil.makeHtmlSafe(
                                    WebuiUtil.translateObjectName(
                                        l_propDef.getPropertyName(),
                                        p_docClassInput.getRequestData())),
                                     });
                } else {
                    throw new StorageServerException("Accede:512", l_ex, p_rd.getContext());
                }
            }
        }
    }

    /** Checks if the FileSystemEntry is in the RecordsManagement system (i.e. that it is a record or a record folder)
     */
    private static boolean isRecordInRM(FileSystemEntry p_entry, Context p_context) throws BridelinException {
        // Files count only as records and directories only as record folders; any other entry
        // type, or null, gives false because instanceof fails.
        if (p_entry instanceof FileSystemFile) {
            return RecordsManager5015.isRecord((FileSystemFile) p_entry, p_context);
        } else if (p_entry instanceof FileSystemDirectory) {
            return RecordsManager5015.isRecordFolder((FileSystemDirectory) p_entry, p_context);
        }
        return false;
    }

    /** Sets the document class input attribute that the JSP uses to show the accede properties form
     */
    private static void setDocClassInput(RequestData p_rd) throws BridelinException {
        // The null entry argument leaves the form input unbound to any record.
        RMDocumentClassInput l_docClassInput =
            new RMDocumentClassInput(
                DOCUMENT_CLASS_INPUT_FORM_NAME,
                DOCUMENT_CLASS_INPUT_FORM_NAME,
                RecordsManager5015.getDefaultAccedeDocumentClass(p_rd.getVirtualServer(), p_rd.getContext()),
                null,
                p_rd,
                null);
        p_rd.getReq().setAttribute(PARAM_DOCUMENT_CLASS_INPUT, l_docClassInput);
    }

    static {
        // Registers the class's identifier string with the version cache once, when the class is
        // loaded.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/Accede.java#1 $");
    }
}
