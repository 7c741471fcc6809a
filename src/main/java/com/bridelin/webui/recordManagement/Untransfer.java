package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.State;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.TransferredState;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.JSPManager;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webui.WebuiUtil;

import java.util.HashMap;

/**
 * Handles the WebUI implementation of Untransfer and Transfer In
 */
public class Untransfer
{
    public static final String ACTION_UNTRANSFER = "untransfer";
    public static final String SUBACTION_UNTRANSFER_STARTWIZARD = "untransferStartWizard";
    public static final String SUBACTION_UNTRANSFER_NEXT_WIZARD_PAGE = "untransferNextWizardPage";
    public static final String SUBACTION_UNTRANSFER_COMMIT = "untransferCommit";

    public static final String SUBACTION_TRANSFER_IN_STARTWIZARD = "transferInStartWizard";
    public static final String SUBACTION_TRANSFER_IN_HANDLE_XML = "transferInHandleXML";
    public static final String SUBACTION_TRANSFER_IN_NEXT_WIZARD_PAGE = "transferInNextWizardPage";

    public static final String CANCEL_TARGET = "cancelTarget";
    public static final String FORM_TARGET = "formTarget";
    public static final String ERROR_MAP = "errorMap";

    public static final String TRANSFER_IN_XML_FILE = "xmlFilePath";

    public static final String UNTRANSFER_DATA = "untransferData";
    public static final String TRANSFER_IN_FILES_MAP = "transferInFilesMap";

    /**
     * Returns the WebUI URL that will launch "UnTransfer record" action.
     */
    public static String getUntransferExistingRecordURL(RequestData p_rd) throws Exception
    {
        return WebuiUtil.getWebuiPath(p_rd, ACTION_UNTRANSFER, SUBACTION_UNTRANSFER_STARTWIZARD);
    }

    /**
     * Returns the WebUI URL that will launch "Transfer in record" action.
     */
    public static String getTransferInURL(RequestData p_rd) throws Exception
    {
        return WebuiUtil.getWebuiPath(p_rd, ACTION_UNTRANSFER, SUBACTION_TRANSFER_IN_STARTWIZARD);
    }

    /**
     * The WebUIServlet dispatch method
     */
    public static void dispatch(RequestData p_rd) throws Exception
    {
        try
        {
            // Each subaction is tested in turn; the names are distinct, so at most one handler
            // runs, and an unknown subaction prints nothing.
            if (p_rd.getSubaction().equals(SUBACTION_UNTRANSFER_STARTWIZARD))
                printUntransferStartWizard(p_rd);
            if (p_rd.getSubaction().equals(SUBACTION_TRANSFER_IN_STARTWIZARD))
                printTransferInStartWizard(p_rd);
            if (p_rd.getSubaction().equals(SUBACTION_TRANSFER_IN_HANDLE_XML))
                handleTransferInXMLFile(p_rd);
            if (p_rd.getSubaction().equals(SUBACTION_TRANSFER_IN_NEXT_WIZARD_PAGE))
                doTransferInWizardPage(p_rd);
            if (p_rd.getSubaction().equals(SUBACTION_UNTRANSFER_NEXT_WIZARD_PAGE))
                doUntransferWizard(p_rd);
            if (p_rd.getSubaction().equals(SUBACTION_UNTRANSFER_COMMIT))
                doUntransferCommit(p_rd);
        }
        catch (Exception l_e)
        {
            // Any failure rolls back the request's context before the error page is shown, so
            // partial changes from a handler are not kept; a failed rollback is only logged.
            try
            {
                p_rd.getContext().rollbackContext();
            }
            catch (BridelinException l_xe)
            {
                WebuiLog.logError("Untransfer:59", "An unexpected exception was caught while rolling back context", l_xe);
            }
            
            WebuiLog.logError("Untransfer:63", "An unexpected exception was caught in Untransfer", l_e);
            WebuiServlet.printErrorPage(p_rd, "UNKNOWN_UNTRANSFER_ERROR", false);
        }
    }

    /**
     * Determine if the "UnTransfer record" UI action should be enabled.
     */
    public static boolean isUntransferEnabled(FileSystemEntry l_entry, RequestData p_rd) throws BridelinException
    {
        // Needs the untransfer permission, and a file must be a record or a folder a record
        // folder; other entry types skip that check and go straight to the state test.
        if (!p_rd.canUntransfer())
            return false;

        if (l_entry instanceof FileSystemFile)
        {
            if (!RecordsManager5015.isRecord((FileSystemFile) l_entry, p_rd.getContext()))
                return false;
        }
        else
        {
            if (l_entry instanceof FileSystemDirectory)
            {
                if (!RecordsManager5015.isRecordFolder((FileSystemDirectory) l_entry, p_rd.getContext()))
                    return false;
            }
        }

        // get the current disposition state of the entry
        State[] l_allStates = DispositionManager.getStates(l_entry, p_rd.getContext());

        // if one of the states is TransferredState, then enable the UnTransfer record action
        for (int i = 0; i < (l_allStates == null ? 0 : l_allStates.length); i++)
        {
            if (l_allStates[i] instanceof TransferredState)
            {
                return true;
            }
        }

        return false;
    }

    /*****************************************
     **
     ** UnTransfer A Record Private Methods
     **
     *****************************************/

    private static void printUntransferStartWizard(RequestData p_rd) throws Exception
    {
        UntransferExistingRecordData l_utERData = null;
        HashMap l_errMap = new HashMap();

        try
        {
            // this will initialize the untransfer wizard
            l_utERData = new UntransferExistingRecordData(p_rd.getEntry(), p_rd.getContext());
        }
        catch (BridelinException l_xe)
        {
            // set the generic error message
            // specific error messages are generated where the checks
            // are made and added to the l_errMap object
            l_errMap.put("UNKNOWN_UNTRANSFER_ERROR", null);
        }

        // print the untransfer wizard page
        doUntransferWizard(p_rd, l_utERData, l_errMap);
    }

    private static void doUntransferWizard(RequestData p_rd) throws Exception
    {
        // no error map yet
        HashMap l_errMap = new HashMap();
        doUntransferWizard(p_rd, null, l_errMap);
    }

    private static void doUntransferWizard(RequestData p_rd, UntransferExistingRecordData _p_utERData, HashMap _p_errMap) throws Exception
    {
        // The parameters are copied into locals because the data object may be rebuilt below.
        UntransferExistingRecordData p_utERData = _p_utERData;
        HashMap p_errMap = _p_errMap;

        // if the untransfer data object is null, then build a new one
        // this situation could occur if this method was called from a submit
        // and not called from the print wizard form page
        if (p_utERData == null)
        {
            try
            {
                // this will initialize the untransfer wizard rather than print the form
                p_utERData = new UntransferExistingRecordData(p_rd);
            }
            catch (BridelinException l_xe)
            {
                // set the generic error message
                p_errMap.put("UNKNOWN_UNTRANSFER_ERROR", null);
            }
        }

        // offload some of the basic checks
        if (p_errMap.isEmpty() && !p_utERData.isPageValid(p_utERData.getCurrentPage(), p_rd))
            p_errMap.put("UNTRANSFER_INVALID_PATH_FOR_NEW_CONTENT", null);

        // move to the next wizard page
        if (p_errMap.isEmpty())
        {
            // The page advances only when there are no errors, so a page with errors is shown
            // again.
            p_utERData.nextPage();
        }
        
        // The last record's page is the finish page, which commits; every earlier page goes on
        // to the next one (hasMorePages holds on the last page too, so it can't tell them apart).
        if (p_utERData.getCurrentPage() >= p_utERData.getNumPages() - 1)
        {
            // set the UntransferRecordData in the request
            p_rd.getReq().setAttribute(UNTRANSFER_DATA, p_utERData);

            p_rd.getReq().setAttribute(CANCEL_TARGET, DispositionScheduleWebUI.getViewScheduleURL(p_rd.getEntryName(), "", p_rd.getSecurityToken()));
            // this is where the form is sent using a submit
            p_rd.getReq().setAttribute(FORM_TARGET,
                    WebuiUtil.getWebuiPath(p_rd, ACTION_UNTRANSFER, SUBACTION_UNTRANSFER_COMMIT));
            // set the error array
            p_rd.getReq().setAttribute(ERROR_MAP, p_errMap);

            JSPManager.doJSP("untransfer_wizard_finish.jsp", p_rd);
            
        }
        else
        {
            // set the UntransferRecordData in the request
            p_rd.getReq().setAttribute(UNTRANSFER_DATA, p_utERData);

            p_rd.getReq().setAttribute(CANCEL_TARGET, DispositionScheduleWebUI.getViewScheduleURL(p_rd.getEntryName(), "", p_rd.getSecurityToken()));
            // this is where the form is sent using a submit
            p_rd.getReq().setAttribute(FORM_TARGET,
                    WebuiUtil.getWebuiPath(p_rd, ACTION_UNTRANSFER, SUBACTION_UNTRANSFER_NEXT_WIZARD_PAGE));
            // set the error array
            p_rd.getReq().setAttribute(ERROR_MAP, p_errMap);

            JSPManager.doJSP("untransfer_wizard.jsp", p_rd);            
        }
    }

    private static void doUntransferCommit(RequestData p_rd) throws Exception
    {
        UntransferExistingRecordData l_utERData = null;
        HashMap l_errMap = new HashMap();

        // build the untransfer wizard object
        try
        {
            // build the untransfer data from the request
            l_utERData = new UntransferExistingRecordData(p_rd);
        }
        catch (BridelinException l_xe)
        {
            // set the generic error message since we don't know what caused the error
            l_errMap.put("UNKNOWN_UNTRANSFER_ERROR", null);
        }
        
        // commit runs only when the data was built; it reports validation problems by adding to
        // the same map.
        if (l_errMap.isEmpty())
            l_utERData.commit(p_rd, l_errMap); 

        // if the form validated move back to the main page
        if (l_errMap.isEmpty())
        {
            String l_returnPath = p_rd.getEntryName();
            // For a file, the view returns to its parent folder; for a folder, to the folder
            // itself.
            if (p_rd.getEntry() instanceof FileSystemFile)
                l_returnPath = FileSystemUtil.getParentFullName(l_returnPath);

            p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getString("UNTRANSFER_COMPLETE"));

            // return to the folder view
            WebuiServlet.printView(p_rd, l_returnPath);
        }
        
        // otherwise redisplay the wizard with the errors
        else
        {
            // Nothing of a failed commit is kept (a record folder is marked untransferred before
            // its records are copied).
            p_rd.getContext().rollbackContext();
            // On a failed commit the wizard is redrawn with the errors; the errors stop nextPage,
            // so the last record's page, the finish page, is shown again.
            doUntransferWizard(p_rd, l_utERData, l_errMap);
        }
    }

    /*****************************************
     **
     ** Transfer in a Record Private Methods
     **
     *****************************************/

    private static void printTransferInStartWizard(RequestData p_rd) throws Exception
    {
        printTransferInStartWizard(p_rd, new HashMap());
    }

    private static void printTransferInStartWizard(RequestData p_rd, HashMap p_errMap) throws Exception
    {

        // set the Map to contain error messages if any exist
        // print the Transfer Data Form
        p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getCancelPath(p_rd.getEntry(), p_rd.getSecurityToken()));
        p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_UNTRANSFER, SUBACTION_TRANSFER_IN_HANDLE_XML));
        // set the error map
        p_rd.getReq().setAttribute(ERROR_MAP, p_errMap);
        JSPManager.doJSP("transfer_in_startwizard.jsp", p_rd);
    }

    private static void handleTransferInXMLFile(RequestData p_rd) throws Exception
    {
        HashMap l_errMap = new HashMap(); // map to hold errors

        // get the XML file name we are dealing with
        String l_xmlFileName = ServletUtil.getStringParameter(p_rd.getReq(), TRANSFER_IN_XML_FILE, "");

        // get the UntransferXMLFile we are dealing with
        FileSystemEntry l_xmlEntry = null;
        UntransferXMLFile l_utXML = null;

        // check to see if the user entered a file name
        if (l_xmlFileName.equals(""))
            l_errMap.put("INVALID_XML_FILE_FOR_TRANSFER_IN", null);

        // try to create the UntransferXMLFile object
        try
        {
            // get the FileSystemFile for the XML file
            l_xmlEntry = FileSystem.getEntry(p_rd.getVirtualServer(), l_xmlFileName, false, p_rd.getContext());

            // make sure we received a file
            if (l_xmlEntry != null && l_xmlEntry instanceof FileSystemFile)
                l_utXML = new UntransferXMLFile((FileSystemFile) l_xmlEntry, p_rd);
        }
        catch (BridelinException l_xe)
        {
            l_errMap.put("INVALID_XML_FILE_FOR_TRANSFER_IN", null);
        }

        // the path did not name an existing file
        if (l_utXML == null)
            l_errMap.put("INVALID_XML_FILE_FOR_TRANSFER_IN", null);

        // get the data object describing the transfer in    
        UntransferData l_utData = null;
        // Only reached with no errors, so l_utXML is set here.
        if (l_errMap.isEmpty())
        {
            // get the transfer XML file information
            l_utData = l_utXML.getUntransferData();

            // check the untransfer data against the requested destination
            if (!l_utData.isTransferDataValidForTarget(p_rd.getEntry()))
                l_errMap.put("INVALID_LOCATION_FOR_TRANSFER_IN", null);
        }

        // if the XML file was problematic, re-get the page
        if (!l_errMap.isEmpty())
        {
            // The context is rolled back before the start page is shown again, so nothing read or
            // changed during the failed check is kept.
            p_rd.getContext().rollbackContext();
            printTransferInStartWizard(p_rd, l_errMap);
        }

        // otherwise go ahead and move to the next step in the transfer wizard
        else
        {
            // set the XML file path for later reference
            l_utData.setXMLFilePath(l_xmlFileName);

            // move to the next page
            p_rd.getReq().setAttribute(UNTRANSFER_DATA, l_utXML.getUntransferData());
            p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getCancelPath(p_rd.getEntry(), p_rd.getSecurityToken()));
            p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_UNTRANSFER, SUBACTION_TRANSFER_IN_NEXT_WIZARD_PAGE));

            JSPManager.doJSP("transfer_in_dataform.jsp", p_rd);
        }
    }

    private static void doTransferInWizardPage(RequestData p_rd) throws Exception
    {
        doTransferInWizardPage(p_rd, new HashMap());
    }

    private static void doTransferInWizardPage(RequestData p_rd, HashMap p_errMap) throws Exception
    {
        // The transfer-in data is rebuilt from the submitted form on every page, so each step only
        // sees what the form posted.
        UntransferData l_utData = new UntransferData(p_rd); // the untransfer data from the request

        // make sure all the mandatory properties have values
        // check to make sure the user has set all the mandatory properties
        if (l_utData.getMissingPropertyNames().length > 0)
            p_errMap.put("MANDATORY_PROPERTY_NOT_SET", null);

        // if the errors are empty, then store the users's data changes,
        // this will override any previous data settings as well
        if (p_errMap.isEmpty())
            l_utData.commitCurrentPage(p_rd, p_errMap); // store the changes

        // if the previous data was stored successfully, then move to the next page
        if (p_errMap.isEmpty())
            l_utData.nextPage();

        // are there more pages to act on?  if so get the next page and send it back to the user
        if (l_utData.hasMorePages())
        {
            // set the error map
            p_rd.getReq().setAttribute(ERROR_MAP, p_errMap);

            p_rd.getReq().setAttribute(UNTRANSFER_DATA, l_utData);
            p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getCancelPath(p_rd.getEntry(), p_rd.getSecurityToken()));
            p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getWebuiPath(p_rd, ACTION_UNTRANSFER, SUBACTION_TRANSFER_IN_NEXT_WIZARD_PAGE));

            JSPManager.doJSP("transfer_in_dataform.jsp", p_rd);
        }

        // this is the last page, go ahead and display it, but don't take any more input from it
        else
        {
            p_rd.getReq().setAttribute(UNTRANSFER_DATA, l_utData);
            p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getCancelPath(p_rd.getEntry(), p_rd.getSecurityToken()));
            p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getCancelPath(p_rd.getEntry(), p_rd.getSecurityToken()));
            p_rd.getReq().setAttribute(TRANSFER_IN_FILES_MAP, l_utData.getFiles());

            JSPManager.doJSP("transfer_in_summary.jsp", p_rd);
        }
    }

    // add version info
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/Untransfer.java#1 $");
    }

} // end public class Untransfer

/* end public class Untransfer */
