/*
 * Serves the "tasks" action of the web UI. It lists the records-management tasks waiting for the
 * current user and lets the user complete them with a comment and a date. It also lists final
 * disposition tasks (accede, delete, transfer) and runs the multi-page delete and transfer flows,
 * each of which goes view form, then confirm page, then action. dispatch picks a handler by
 * subaction; each handler reads request parameters, validates them, stores request attributes and
 * forwards to a JSP, or on a validation error re-renders an earlier page with ERROR_MESSAGE set.
 * Handlers that change data commit the request's context only after their whole loop succeeds, and
 * dispatch rolls that context back on any exception. Sort and view choices persist as user
 * properties whose definitions are cached in static fields shared by every request, while the path
 * builders emit URLs whose parameter names match what the handlers read back.
 */
package com.bridelin.webui.tasks;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrepareException;
import com.bridelin.security.api.TransactionLimitExceededException;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.Comment;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionSchedule;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingAccedeState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingTransferState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.State;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.Details;
import com.bridelin.webui.JSPManager;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.recordManagement.Accede;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.workflow.api.ProcessManager;
import com.bridelin.workflow.api.engine.Activity;
import com.bridelin.workflow.api.engine.Operand;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Every handler takes the current request's RequestData and returns nothing. Results reach the
 * browser only through request attributes read by one of the JSPs named below, through the Details
 * page, or through WebuiServlet's error page.
 */
public class TaskUi
{
    public static final String ACTION_TASKS = "tasks";

    /**
     * Subaction values that dispatch compares by exact, case-sensitive equality. The path builders
     * below append these same values, so renaming one changes both the links and the routing.
     */
    public static final String SUBACTION_VIEW_RM_TASKS                   = "viewrmtasks";
    public static final String SUBACTION_VIEW_DO_RM_TASKS                = "viewdormtasks";
    public static final String SUBACTION_VIEW_DO_RM_TASKS_FOR_RECORD     = "vdorectasks";
    public static final String SUBACTION_DO_RM_TASKS                     = "dormtasks";
    public static final String SUBACTION_VIEW_FINAL_DISP_TASKS           = "vfdtasks";
    public static final String SUBACTION_VIEW_DO_DELETE_RECS             = "viewdelrecs";
    public static final String SUBACTION_DO_DELETE_RECS                  = "dodelrecs";
    public static final String SUBACTION_CONFIRM_DELETE_RECS             = "confdelrecs";
    public static final String SUBACTION_VIEW_DO_TRANSFER_RECS           = "viewtransrecs";
    public static final String SUBACTION_DO_TRANSFER_RECS                = "dotransrecs";
    public static final String SUBACTION_CONFIRM_TRANSFER_RECS           = "conftransrecs";

    public static final String TASK_LIST                                 = "taskList";
    /**
     * Used as a prefix, not an exact name: getSelectedTasks accepts any parameter whose name
     * starts with "tai" (for example "tai", "tai0", "tai17") and reads an activity id from its
     * value. "htai" does not start with "tai", so hidden task fields are never picked up as
     * checked ones.
     */
    public static final String RM_TASK_ID                                = "tai";
    public static final String HIDDEN_RM_TASK_ID                         = "htai";
    public static final String FORM_DO_CHECKED_TASKS                     = "doCheckedTasksForm";
    public static final String TASKS_TO_DO                               = "tasksToDo";
    public static final String FORM_DO_TASK                              = "doTasksForm";
    /**
     * In doRMTasks only the presence of this parameter matters, whatever its value. It switches to
     * single-record mode, where success and error pages return to the record's details instead of
     * the full task list. As a request attribute it is always set to the string "true".
     */
    public static final String PENDING_REC_TASKS_MODE                    = "pendrectsks";
    public static final String TASKS_FOR_RECORD                          = "tsksforrec";

    // params for do RM tasks form
    public static final String PARAM_TASK_DATE    = "taskdate";
    /**
     * doRMTasks rejects an empty comment. The date text must parse through
     * WebuiUtil.parseCalendarInputString and must not be later than ServletUtil.getGMT().
     */
    public static final String PARAM_TASK_COMMENT = "comment";

    // task view
    public static final String ALLOW_VIEW_FILTER    = "allowfilter";
    /**
     * The value chosen for the final disposition list. printFinalDispTasks fetches accede, delete
     * or transfer tasks for the matching constant, and any other value, ALL_TASKS included, gets
     * every task.
     */
    public static final String VIEW                 = "view";
    public static final String ALL_TASKS            = "all";
    public static final String ACCEDE_TASKS         = "accede";
    public static final String DELETE_TASKS         = "delete";
    public static final String TRANSFER_TASKS       = "transfer";
    public static final String FORM_FILTER_BY       = "filterByForm";
    /**
     * Request attribute holding the sorted FinalDispositionTask array for the final disposition
     * JSP. The string matches ACTION_TASKS, but one is an attribute name and the other a URL
     * action, so they do not collide.
     */
    public static final String DISP_TASKS           = "tasks";

    // task sort by
    public static final String ENTRY_ID                  = "eni";
    /**
     * Two-letter sort codes read from the SORT_BY parameter. sort() maps each one to a
     * TaskComparator field and direction, and any unknown code sorts by name ascending.
     */
    public static final String SORT_BY                   = "srtBy";
    public static final String SORT_BY_NAME_ACCENDING    = "NA";
    public static final String SORT_BY_NAME_DECENDING    = "ND";
    public static final String SORT_BY_ENTRY_ACCENDING   = "EA";
    public static final String SORT_BY_ENTRY_DECENDING   = "ED";

    // final disposition tasks
    public static final String RECORDS                   = "recs";
    /**
     * Request attribute holding the FileSystemEntry array built by getSelectedRecords, which the
     * delete and transfer JSPs display.
     */
    public static final String FORM_DELETE_RECS          = "formdelrecs";
    public static final String FORM_TRANSFER_RECS        = "formtrasnsrecs";
    /**
     * For deletion, the confirm page only requires a non-empty value, but doDeleteRecs destroys
     * metadata only when the value is exactly "true". For transfer, the same exact "true" test
     * sets the metadata flag passed to transferEntry.
     */
    public static final String DELETE_REC_METADATA       = "delrecmetadata";
    /**
     * The parent path is trimmed and, if it lacks one, given a leading "/". It must then name an
     * existing entry and must not be "/" itself, otherwise
     * TRANSFER_ERROR_INVALID_EXPORT_DIR_PARENT is shown.
     */
    public static final String TRANS_EXPORT_TARGET_PATH  = "targetpath";
    /**
     * An optional sub-directory created under the target path. When it is empty, doTransferRecs
     * uses the target path itself as the export root.
     */
    public static final String TRANS_EXPORT_NEW_DIR_NAME = "tansExportNewDirName";
    public static final String TRANS_EXPORT_FILE_NAME    = "trasnexpfilename";
    /**
     * Only the exact value "true" turns this flag on. It is passed as the last flag to
     * RecordsManager5015.transferEntry.
     */
    public static final String EXPORT_ONLY               = "exportOnly";


    // JSPs
    public static final String JSP_VIEW_RM_TASKS           = "tasks_rm.jsp";
    /**
     * JSP names handed to JSPManager.doJSP. Each do* flow goes view JSP, then confirm JSP, and the
     * action handler then returns to the final disposition list JSP.
     */
    public static final String JSP_DO_RM_TASKS             = "tasks_do_rm.jsp";
    public static final String JSP_VIEW_FINAL_DISP_TASKS   = "tasks_final_disposition.jsp";
    public static final String JSP_DELETE_RECS             = "tasks_do_delete_records.jsp";
    public static final String JSP_TRANSFER_RECS           = "tasks_do_transfer_records.jsp";
    public static final String JSP_CONFIRM_DELETE          = "tasks_confirm_delete_records.jsp";
    public static final String JSP_CONFIRM_TRANSFER        = "tasks_confirm_transfer_records.jsp";


    // JSP attributes
    public static final String REQUEST_DATA    = "requestData";
    /**
     * Request attribute names that the JSPs read. MESSAGE carries a success or informational text,
     * ERROR_MESSAGE a validation failure, and BACK_TARGET the URL of the page to return to.
     */
    public static final String MESSAGE         = "message";
    public static final String ERROR_MESSAGE   = "errorMessage";
    public static final String CANCEL_TARGET   = "cancelTarget";
    public static final String FORM_TARGET     = "formTarget";
    public static final String BACK_TARGET     = "gobackto";
    public static final String BROWSE_TARGET   = "browseTarget";



    /**
     * Names of the per-user properties that hold the saved sort and view choices. They are looked
     * up and created in a fixed custom namespace by the get*PropDef methods.
     */
    public static final String RM_TASK_SORT_PROP = "RM_TASK_SORT_PROP";
    public static final String FINAL_DISP_TASK_VIEW_PROP = "FINAL_DISP_TASK_VIEW_PROP";
    public static final String FINAL_DISP_TASK_SORT_PROP = "FINAL_DISP_TASK_SORT_PROP";


    /**
     * Routes the request by subaction. Any exception from a handler is logged and the request's
     * context is rolled back before an error page is shown, so work done before a failure is not
     * committed. A TransactionLimitExceededException or EntryMissingException, including one
     * wrapped in a BridelinException, sends the user back to the final disposition task list with a
     * message key instead of the generic error page.
     */
    public static void dispatch(RequestData p_rd) throws Exception
    {
        try
        {
            // Each branch calls its handler with a null message. Handlers that need to show a
            // message later pass it down when they chain into another print method.
            if(p_rd.getSubaction().equals(SUBACTION_VIEW_RM_TASKS))
            {
                printRMTasks(p_rd, null);
            }
            else if(p_rd.getSubaction().equals(SUBACTION_VIEW_DO_RM_TASKS))
            {
                printDoRMTasks(p_rd, null);
            }
            else if(p_rd.getSubaction().equals(SUBACTION_VIEW_DO_RM_TASKS_FOR_RECORD))
            {
                printDoRMTasksForRecord(p_rd, null);
            }
            else if(p_rd.getSubaction().equals(SUBACTION_DO_RM_TASKS))
            {
                doRMTasks(p_rd, null);
            }
            else if(p_rd.getSubaction().equals(SUBACTION_VIEW_FINAL_DISP_TASKS))
            {
                printFinalDispTasks(p_rd, null);
            }
            // Delete
            else if(p_rd.getSubaction().equals(SUBACTION_VIEW_DO_DELETE_RECS))
            {
                printDoDeleteRecs(p_rd, null);
            }
            else if(p_rd.getSubaction().equals(SUBACTION_CONFIRM_DELETE_RECS))
            {
                printConfirmDeleteRecs(p_rd, null);
            }
            else if(p_rd.getSubaction().equals(SUBACTION_DO_DELETE_RECS))
            {
                doDeleteRecs(p_rd, null);
            }
            // Transfer
            else if(p_rd.getSubaction().equals(SUBACTION_VIEW_DO_TRANSFER_RECS))
            {
                printDoTransferRecs(p_rd, null);
            }
            else if(p_rd.getSubaction().equals(SUBACTION_CONFIRM_TRANSFER_RECS))
            {
                printConfirmTransferRecs(p_rd, null);
            }
            else if(p_rd.getSubaction().equals(SUBACTION_DO_TRANSFER_RECS))
            {
                doTransferRecs(p_rd, null);
            }            
            else
            {
                // An unknown subaction is thrown, not just printed, so that it follows the same
                // path as handler failures: it is logged, the context is rolled back and the
                // generic error page is shown.
                throw new Exception("TaskUi:49 - invalid subaction: " + p_rd.getSubaction());
            }
        }
        catch(Exception l_e)
        {
            WebuiLog.logError("TaskUi:57", "An unexpected exception was caught ", l_e);
            // If the rollback itself fails, the failure is only logged, so the user still gets a
            // page below.
            try { p_rd.getContext().rollbackContext(); } catch (BridelinException l_xe) { WebuiLog.logError("TaskUi:53", "An unexpected exception was caught while rolling back context", l_xe); }

            //transaction limit exceed error message
            if(l_e instanceof BridelinException && ((BridelinException)l_e).isWrappedInstanceOf(TransactionLimitExceededException.class))
            {
                // The message key is passed to printFinalDispTasks, which stores it as MESSAGE.
                // This happens even when the failure came from an RM task subaction. That call
                // runs inside the catch block, so any exception it throws leaves dispatch.
                printFinalDispTasks(p_rd, "TRANSACTION_LIMIT_EXCEEDED");
            }
            else if(l_e instanceof BridelinException && ((BridelinException)l_e).isWrappedInstanceOf(EntryMissingException.class))
            {
                //the entry has been deleted or moved while working with the final disposition tasks
                printFinalDispTasks(p_rd, "XM_ERROR_ENTRY_MISSING");
            }
            else
            {
                WebuiServlet.printErrorPage(p_rd, "ERROR_UNEXPECTED_ERROR", false);
            }
        }
    }


    /**
     * With no SORT_BY parameter in the URL, printRMTasks falls back to the sort preference stored
     * for the user.
     */
    public static String getViewRMTasksPath(String p_securityToken)
    {
        String l_path = WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_VIEW_RM_TASKS, p_securityToken);
        return l_path;
    }


    /**
     * A null sort leaves the parameter off, which gives the same URL as the one-argument overload.
     * A non-null sort is also saved as the user's preference when the page loads.
     */
    public static String getViewRMTasksPath(String p_sort, String p_securityToken)
    {
        String l_path = WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_VIEW_RM_TASKS, p_securityToken);
        if(p_sort != null)
        {
            l_path = l_path + "&" + SORT_BY + "=" + p_sort;
        }
        return l_path;
    }


    public static String getViewDoRMTasksPath(String p_securityToken) throws BridelinException
    {
        String l_path = WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_VIEW_DO_RM_TASKS, p_securityToken);
        return l_path;
    }


    /**
     * Builds a link that preselects one task. For an activity id "A1" and sort "ND", the URL gains
     * "&tai=A1&srtBy=ND", and getSelectedTasks on the do page then finds that single task through
     * the "tai" prefix.
     */
    public static String getViewDoRMTasksPath(RMTask p_task, String p_taskSort, String p_securityToken) throws BridelinException
    {
        String l_path = WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_VIEW_DO_RM_TASKS, p_securityToken)
                        + "&" + RM_TASK_ID + "=" + p_task.getActivity().getId()
                        + "&" + SORT_BY  + "=" + p_taskSort;
        return l_path;
    }


    public static String getDoRMTasksPath(String p_securityToken) throws BridelinException
    {
        String l_path = WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_DO_RM_TASKS, p_securityToken);
        return l_path;
    }


    /**
     * Always asks for name-ascending order. The record's id goes under the bare "eni" parameter,
     * which printDoRMTasksForRecord reads with an exact name.
     */
    public static String getViewDoRMTasksPathForRecord(FileSystemEntry p_entry, String p_securityToken) throws BridelinException
    {
        String l_path = WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_VIEW_DO_RM_TASKS_FOR_RECORD, p_securityToken)
                        + "&" + ENTRY_ID + "=" + p_entry.getEntryID()
                        + "&" + SORT_BY  + "=" + SORT_BY_NAME_ACCENDING;
        return l_path;
    }


    /**
     * Counts the tasks from RMTask.getRmTasksForRecord. Any exception is logged and 0 is returned,
     * so a lookup failure looks the same as "no pending tasks".
     */
    public static int getPendingRMTasksCount(FileSystemEntry p_entry, UserBase p_user, Context p_context)
    {
        int l_num = 0;

        try
        {
            l_num = RMTask.getRmTasksForRecord(p_user, p_entry, p_context).length;
        }
        catch(Exception l_ex)
        {
            WebuiLog.logError("TaskUi:239", "Problem getting the number of pending tasks", l_ex);
        }

        return l_num;
    }


    public static String getViewFinalDispTasksPath(String p_securityToken)
    {
        String l_path = WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_VIEW_FINAL_DISP_TASKS, p_securityToken);
        return l_path;
    }


    /**
     * Either argument may be null, in which case that parameter is left off and
     * printFinalDispTasks uses the user's saved preference for it.
     */
    public static String getViewFinalDispTasksPath(String p_taskView, String p_sort, String p_securityToken)
    {
        String l_path = WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_VIEW_FINAL_DISP_TASKS, p_securityToken);

        if(p_taskView != null)
        {
            l_path = l_path + "&" + VIEW + "=" + p_taskView;
        }
        if(p_sort != null)
        {
            l_path = l_path + "&" + SORT_BY + "=" + p_sort;
        }

        return l_path;
    }


    /**
     * Chooses where a multi-select form on the final disposition list posts to. Accede goes to the
     * Accede wizard, delete and transfer go to their view pages, and any other view, ALL_TASKS
     * included, yields an empty string. p_taskView must not be null, since it is dereferenced.
     */
    public static String getMultiSelectDispTaskFormTarget(String p_taskView, String p_securityToken) throws BridelinException
    {
        String l_path = "";

        if(p_taskView.equals(ACCEDE_TASKS))
        {
            l_path = Accede.getStartAccedeWizardURL(p_securityToken);
        }
        else if(p_taskView.equals(DELETE_TASKS))
        {
            l_path = WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_VIEW_DO_DELETE_RECS, p_securityToken);
        }
        else if(p_taskView.equals(TRANSFER_TASKS))
        {
            l_path = WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_VIEW_DO_TRANSFER_RECS, p_securityToken);
        }

        return l_path;
    }


    /**
     * Links a single task row to its handler, numbering the entry parameter with p_num so that it
     * matches getSelectedRecords' prefix scan. For a delete task with p_num 3, the URL ends
     * "&eni3=<entry id>". A task type other than 0, 1 or 2 yields an empty string.
     */
    public static String getViewDoFinalDispTaskPath(FinalDispositionTask p_task, int p_num, String p_securityToken, Context p_context) throws BridelinException
    {
        String l_path = "";

        if(p_task.getType() == 0) // accede task
        {
             l_path = Accede.getStartAccedeWizardURL(p_securityToken) + "&" + ENTRY_ID + p_num + "=" + p_task.getEntry(true, p_context).getEntryID();
        }
        else if (p_task.getType() == 1) // delete task
        {
            l_path = WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_VIEW_DO_DELETE_RECS, p_securityToken) + "&" + ENTRY_ID + p_num + "=" + p_task.getEntry(true, p_context).getEntryID();
        }
        else if (p_task.getType() == 2) // transfer task
        {
            l_path = WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_VIEW_DO_TRANSFER_RECS, p_securityToken) + "&" + ENTRY_ID + p_num + "=" + p_task.getEntry(true, p_context).getEntryID();
        }

        return l_path;
    }


    /**
     * Re-encodes a selection as "eni0", "eni1" and so on, in array order. printConfirmDeleteRecs
     * uses this as its back target, so going back keeps the same records selected. An empty array
     * gives the bare view path.
     */
    public static String getViewDeleteRecsPath(FileSystemEntry[] p_entries, RequestData p_rd) throws BridelinException
    {
        String l_path = WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_VIEW_DO_DELETE_RECS, p_rd.getSecurityToken());

        for(int i = 0; i < p_entries.length; i++)
        {
            l_path = l_path + "&" + ENTRY_ID + i + "=" + p_entries[i].getEntryID();
        }

        return l_path;
    }


    /**
     * Same numbering scheme as getViewDeleteRecsPath, used as the back target of the transfer
     * confirm page.
     */
    public static String getViewTransferRecsPath(FileSystemEntry[] p_entries, RequestData p_rd) throws BridelinException
    {
        String l_path = WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_VIEW_DO_TRANSFER_RECS, p_rd.getSecurityToken());

        for(int i = 0; i < p_entries.length; i++)
        {
            l_path = l_path + "&" + ENTRY_ID + i + "=" + p_entries[i].getEntryID();
        }

        return l_path;
    }


    /**
     * Path the delete confirm JSP posts to. doDeleteRecs then re-reads the records and the
     * metadata choice from that post.
     */
    public static String getDoDeleteRecsPath(String p_securityToken)
    {
        String l_path = WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_DO_DELETE_RECS, p_securityToken);
        return l_path;
    }


    public static String getConfirmDeleteRecsPath(String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_CONFIRM_DELETE_RECS, p_securityToken);
    }
    
    
    public static String getConfirmTransferRecsPath(String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_CONFIRM_TRANSFER_RECS, p_securityToken);
    }
    

    /**
     * Path the transfer confirm JSP posts to. doTransferRecs re-reads and re-validates every field
     * from that post.
     */
    public static String getDoTransferRecsPath(String p_securityToken)
    {
        String l_path = WebuiUtil.getWebuiPath(ACTION_TASKS, SUBACTION_DO_TRANSFER_RECS, p_securityToken);
        return l_path;
    }


    /**
     * Returns a fragment, not a plain URL. For a file named "a.doc" with uniquifier U, the result
     * is the WebDAV URL, then "?uniq=U", then "' target=_new_U". The quote closes a single-quoted
     * href in the JSP and adds a target attribute, so the caller must embed the result inside such
     * an attribute. Executable files get no uniq query string. Any other entry gets WebuiServlet's
     * open path. On any exception the result stays "", so no link is shown.
     */
    public static String getRecordLinkURL(FileSystemEntry p_entry, RequestData p_rd)
    {
        String l_recordLink = "";

        try
        {
            if(p_entry instanceof FileSystemFile)
            {
                String l_unique = WebuiUtil.getUniquifier();
                boolean l_isEXE = WebuiUtil.isExecuteableFile(p_entry.getName());
                l_recordLink = p_rd.getWebdavURLNoTicket(p_entry.getName()) + (l_isEXE ? "" : ("?uniq=" + l_unique)) + "' target=_new_" + l_unique;
            }
            else
            {
                l_recordLink = WebuiServlet.getOpenPath(p_rd, p_entry);
            }
        }
        catch(Exception l_ex)
        {
            // if we get an error here no link will be displayed
        }

        return l_recordLink;
    }


    /**
     * Scans the entry's disposition states and returns the location of the first
     * PendingAccedeState found. A null entry, a null state array, or no such state all give "".
     */
    public static String getAccedeLocation(FileSystemEntry p_entry, RequestData p_rd) throws BridelinException
    {
        if(p_entry == null)
        {
            return "";
        }

        String l_loc = "";
        State[] l_states = DispositionManager.getStates(p_entry, p_rd.getContext());
        if(l_states == null)
        {
            return "";
        }

        PendingAccedeState l_pendingAccedeState = null;

        for(int i = 0; i < l_states.length; i++)
        {
            if(l_states[i] instanceof PendingAccedeState)
            {
                l_pendingAccedeState = (PendingAccedeState)l_states[i];
                l_loc = l_pendingAccedeState.getAccedeLocation(p_rd.getContext());
                break;
            }
        }

        return l_loc;
    }


    /**
     * Same scan as getAccedeLocation, but for the first PendingTransferState and its transfer
     * location.
     */
    public static String getTransferLocation(FileSystemEntry p_entry, RequestData p_rd) throws BridelinException
    {
        if(p_entry == null)
        {
            return "";
        }

        String l_loc = "";
        State[] l_states = DispositionManager.getStates(p_entry, p_rd.getContext());
        if(l_states == null)
        {
            return "";
        }

        PendingTransferState l_pendingTransState = null;

        for(int i = 0; i < l_states.length; i++)
        {
            if(l_states[i] instanceof PendingTransferState)
            {
                l_pendingTransState = (PendingTransferState)l_states[i];
                l_loc = l_pendingTransState.getTransferLocation(p_rd.getContext());
                break;
            }
        }

        return l_loc;
    }


    public static void printFinalDispTasks(RequestData p_rd, String p_message) throws Exception
    {
        // if message exist store it in the request in order to pass to the jsp
        p_rd.getReq().setAttribute(MESSAGE, p_message);

        // return a error to the user if user doesn't have the Trigger Final Disposition Task Ability
        if(!userHasFinalDisposistionTaskAbility(p_rd.getUser(), p_rd.getVirtualServer(), p_rd.getContext()))
        {
            // MESSAGE has already been set above, but the user gets the error page instead of the
            // list. Every final disposition page that reaches this method, including every
            // validation fallback, is therefore gated by this ability.
            WebuiServlet.printErrorPage(p_rd, p_rd.getMessageBundle().getString("TASK_ERROR_USER_DOESNT_HAVE_FINAL_DISP_TASK_ABILITY"), false);
            return;
        }

        // get task view parameter for retrieving filtered final disposistion tasks
        String l_taskView = ServletUtil.getStringParameter(p_rd.getReq(), VIEW , "");

        // An absent or empty VIEW parameter means the user chose nothing, so the stored preference
        // is used. A value that is present is both used and saved, so the next visit without a
        // parameter shows the same view.
        if("".equals(l_taskView))
        {
            l_taskView = getFinalDispTaskViewPref(p_rd.getUser(), p_rd.getContext());
        }
        else
        {
            // Writes through the request's context. Any failure is swallowed inside
            // setFinalDispTaskViewPref, so the page still renders with the requested view.
            setFinalDispTaskViewPref(p_rd.getUser(), l_taskView, p_rd.getContext());
        }
        // store the attributes in the request in order to pass to the jsp
        p_rd.getReq().setAttribute(VIEW, l_taskView);

        // get sort by parameter
        String l_sortBy = ServletUtil.getStringParameter(p_rd.getReq(), SORT_BY, "");

        if("".equals(l_sortBy))
        {
            l_sortBy = getFinalDispTaskSortPref(p_rd.getUser(), p_rd.getContext());
        }
        else
        {
            setFinalDispTaskSortPref(p_rd.getUser(), l_sortBy, p_rd.getContext());
        }

        // store the attributes in the request in order to pass to the jsp
        p_rd.getReq().setAttribute(SORT_BY, l_sortBy);

        // get filtered final disposistion tasks based on the filter selected
        FinalDispositionTask[] l_tasks = null;

        // The view value is not checked against the known constants, so a stored or posted value
        // that matches none of them falls through to getAllTasks.
        if(l_taskView.equals(ACCEDE_TASKS))
        {
            l_tasks = FinalDispositionTask.getAccedeTasks(p_rd.getVirtualServer(), p_rd.getUser(), p_rd.getContext());
        }
        else if(l_taskView.equals(DELETE_TASKS))
        {
           l_tasks = FinalDispositionTask.getDeleteTasks(p_rd.getVirtualServer(), p_rd.getUser(), p_rd.getContext());
        }
        else if(l_taskView.equals(TRANSFER_TASKS))
        {
            l_tasks = FinalDispositionTask.getTransferTasks(p_rd.getVirtualServer(), p_rd.getUser(), p_rd.getContext());
        }
        else
        {
            l_tasks = FinalDispositionTask.getAllTasks(p_rd.getVirtualServer(), p_rd.getUser(), p_rd.getContext());
        }

        // A null result is replaced by an empty array so that sort() and the JSP always receive an
        // array.
        if(l_tasks == null)
        {
            l_tasks = new FinalDispositionTask[0];
        }

        // sort tasks
        sort(l_tasks, l_sortBy, p_rd);

        // store the attributes in the request in order to pass to the jsp
        p_rd.getReq().setAttribute(DISP_TASKS, l_tasks);

        // go to the JSP page
        JSPManager.doJSP(JSP_VIEW_FINAL_DISP_TASKS, p_rd, null);
    }


    /**
     * Looks the ability up by its fixed name on every call. The same context is passed both as the
     * receiver and as the argument of hasAbility.
     */
    public static boolean userHasFinalDisposistionTaskAbility(UserBase p_user, VirtualServer p_vServer, Context p_context) throws BridelinException
    {
        Ability l_abilityBeingChecked = RolesManager.findAbility("XY_ABILITY_TO_TRIGGER_FINAL_DISPOSITION", p_vServer, p_context);
        return p_context.hasAbility(p_user, l_abilityBeingChecked, p_context);
    }


    /**
     * Recursive check. A file passes only if it is deletable. A directory passes only if it is
     * deletable and every entry returned by getDirectoryContents passes, and the scan stops at the
     * first failure. An empty deletable directory passes, while null and entries that are neither
     * files nor directories fail. For example, a deletable folder holding one undeletable file
     * returns false.
     */
    public static boolean uerHasDeleteACL(Context p_userContext, FileSystemEntry p_entry) throws BridelinException
    {
        if(p_entry == null)
        {
            return false;
        }

        boolean l_userDelACL = true;

        if(p_entry instanceof FileSystemDirectory)
        {
            if(p_userContext.isEntryDeleteable(p_entry))
            {
                FileSystemEntry[] l_contents = ((FileSystemDirectory)p_entry).getDirectoryContents(true, false);

                for(int i = 0; i < l_contents.length; i++)
                {
                    if(!uerHasDeleteACL(p_userContext, l_contents[i]))
                    {
                        l_userDelACL = false;
                        break;
                    }
               }
            }
            else
            {
                l_userDelACL = false;
            }
        }
        else if(p_entry instanceof FileSystemFile)
        {
            l_userDelACL = p_userContext.isEntryDeleteable(p_entry);
        }
        else
        {
            l_userDelACL = false; // other entry types
        }

        return l_userDelACL;
    }


    /**
     * Uses the same parameter-or-preference rule as printFinalDispTasks, but only for sort. A
     * non-empty SORT_BY parameter is saved as the user's preference. Unlike the final disposition
     * list, there is no ability check here.
     */
    protected static void printRMTasks(RequestData p_rd, String p_message) throws Exception
    {
        // if message exist store it in the request in order to pass to the jsp
        p_rd.getReq().setAttribute(MESSAGE, p_message);

        // get sort by parameter
        String l_sortBy = ServletUtil.getStringParameter(p_rd.getReq(), SORT_BY, "");

        if("".equals(l_sortBy))
        {
            l_sortBy = getRMTaskSortPref(p_rd.getUser(), p_rd.getContext());
        }
        else
        {
            setRMTaskSortPref(p_rd.getUser(), l_sortBy, p_rd.getContext());
        }

        // store the attributes in the request in order to pass to the jsp
        p_rd.getReq().setAttribute(SORT_BY, l_sortBy);

        RMTask[] l_tasks = RMTask.getRmTasks(p_rd.getUser(), p_rd.getContext());

        if(l_tasks == null)
        {
            l_tasks = new RMTask[0];
        }

        // sort tasks
        sort(l_tasks, l_sortBy, p_rd);

        p_rd.getReq().setAttribute(TASK_LIST, l_tasks);

        JSPManager.doJSP(JSP_VIEW_RM_TASKS, p_rd, p_message);
    }


    /**
     * The sort comes only from the request, defaulting to name ascending, and is not saved here.
     * The back target carries the same sort back to the task list.
     */
    protected static void printDoRMTasks(RequestData p_rd, String p_message) throws Exception
    {
        // if message exist store it in the request in order to pass to the jsp
        p_rd.getReq().setAttribute(MESSAGE, p_message);

        // get sort by parameter
        String l_sortBy = ServletUtil.getStringParameter(p_rd.getReq(), SORT_BY, getDefaultSortBy());

        p_rd.getReq().setAttribute(SORT_BY, l_sortBy);

        // the backTarget is the rm task view
        String l_backTarget = getViewRMTasksPath(l_sortBy, p_rd.getSecurityToken());
        p_rd.getReq().setAttribute(BACK_TARGET, l_backTarget);

        RMTask[] l_tasksToDo = getSelectedTasks(p_rd);
        String l_errorMessage = null;

        // First check in the chain, so l_errorMessage is always null at this point.
        if(l_errorMessage == null && l_tasksToDo.length == 0)
        {
            l_errorMessage = p_rd.getMessageBundle().getString("DO_TASK_ERROR_NO_TASKS_SELECTED");
        }

        // check classification validity here
        if(l_errorMessage == null)
        {
            // Stops at the first task whose record fails RecordUtil.isValidRecordEntry. The
            // message names that task and the top-level directory of its record's path.
            for(int i = 0; i < l_tasksToDo.length; i++)
            {
                FileSystemEntry l_recEntry = l_tasksToDo[i].getEntry(false, p_rd.getContext());
                if(!RecordUtil.isValidRecordEntry(l_recEntry, p_rd.getContext()))
                {
                    l_errorMessage = p_rd.getMessageBundle().getFormattedString("ERROR_CANNOT_COMPLETE_TASK_CLASSIFICATION_INVALID", new String[] { l_tasksToDo[i].getDisplayName(p_rd), FileSystemUtil.getTopLevelDirectory(l_recEntry.getName())});
                    break;
                }
            }   
        }

        // On error, the full task list is shown again. Because the request still carries SORT_BY,
        // printRMTasks also saves that sort as the user's preference.
        if(l_errorMessage != null)
        {
            p_rd.getReq().setAttribute(ERROR_MESSAGE, l_errorMessage);
            printRMTasks(p_rd, p_message);
        }
        else
        {
            // sort by 
            sort(l_tasksToDo, l_sortBy, p_rd);

            // the list of tasks to do selected
            p_rd.getReq().setAttribute(TASKS_TO_DO, l_tasksToDo);

            // go the do tasks jsp
            JSPManager.doJSP(JSP_DO_RM_TASKS, p_rd, p_message);
        }
    }


    /**
     * The record id is read from the exact parameter "eni". A missing id, or one that finds no
     * entry, throws, and dispatch turns that into the generic error page.
     */
    protected static void printDoRMTasksForRecord(RequestData p_rd, String p_message) throws Exception
    {
        // if message exist store it in the request in order to pass to the jsp
        p_rd.getReq().setAttribute(MESSAGE, p_message);

        // get sort by parameter
        String l_sortBy = ServletUtil.getStringParameter(p_rd.getReq(), SORT_BY, getDefaultSortBy());

        p_rd.getReq().setAttribute(SORT_BY, l_sortBy);

        String l_entryID = ServletUtil.getStringParameter(p_rd.getReq(), ENTRY_ID, null);

        FileSystemEntry l_entry = null;

        if(l_entryID != null)
        {
            l_entry = FileSystem.findEntryFromEntryID(l_entryID, false, p_rd.getContext());
        }
        if(l_entry == null)
        {
            throw new Exception("TaskUi:440 - Unable to find entry: " + l_entryID);
        }

        // the backTarget is the record's details page
        String l_backTarget = Details.getPrintDetailsPath(l_entry.getName(), "", p_rd.getSecurityToken());
        p_rd.getReq().setAttribute(BACK_TARGET, l_backTarget);

        // indicate that we are getting tasks for a single record
        p_rd.getReq().setAttribute(PENDING_REC_TASKS_MODE, "true");

        // pass in the record entry in order to display the record name and icon
        p_rd.getReq().setAttribute(TASKS_FOR_RECORD, l_entry);

        // set the list of tasks for a single record
        RMTask[] l_tasksToDo = RMTask.getRmTasksForRecord(p_rd.getUser(), l_entry, p_rd.getContext());

        if(l_tasksToDo.length == 0)
        {
            // no pending tasks
            String l_message = p_rd.getMessageBundle().getFormattedString("NO_PENDING_TASKS_FOR_RECORD", l_entry.getName());
            // Uses the literal "message", which equals MESSAGE, so it replaces the null stored at
            // the start of this method.
            p_rd.getReq().setAttribute("message", l_message);
        }
        else
        {
            // sort the pending tasks
            sort(l_tasksToDo, l_sortBy, p_rd);
        }

        // Set even when empty, so the JSP always receives an array. The JSP is then given a null
        // message, and the text travels only through the request attribute.
        p_rd.getReq().setAttribute(TASKS_TO_DO, l_tasksToDo);

        // go the do tasks jsp
        JSPManager.doJSP(JSP_DO_RM_TASKS, p_rd, null);
    }

    protected static void doRMTasks(RequestData p_rd, String p_message) throws Exception
    {
        // if message exist store it in the request in order to pass to the jsp
        p_rd.getReq().setAttribute(MESSAGE, p_message);

        // get sort by parameter
        String l_sortBy = ServletUtil.getStringParameter(p_rd.getReq(), SORT_BY, getDefaultSortBy());

        p_rd.getReq().setAttribute(SORT_BY, l_sortBy);

        // Only whether the parameter exists is checked. Its value is ignored.
        boolean l_pendingRecTasksMode = ServletUtil.getStringParameter(p_rd.getReq(), PENDING_REC_TASKS_MODE, null) != null;
        String l_taskComment = ServletUtil.getStringParameter(p_rd.getReq(), PARAM_TASK_COMMENT, "");
        String l_taskDateString = ServletUtil.getStringParameter(p_rd.getReq(), PARAM_TASK_DATE , "");
        RMTask[] l_tasksToDo = getSelectedTasks(p_rd);


        FileSystemEntry l_entry = null;
        // if coming from the single record tasks area
        if(l_pendingRecTasksMode)
        {
            p_rd.getReq().setAttribute(PENDING_REC_TASKS_MODE, "true");
            String l_entryID = ServletUtil.getStringParameter(p_rd.getReq(), ENTRY_ID, null);

            if(l_entryID != null)
            {
                // l_entry stays null if the id is missing or no longer resolves. The error branch
                // below then falls back to the user's home directory, and the success branch goes
                // to the task list instead of the details page.
                l_entry = FileSystem.findEntryFromEntryID(l_entryID, false, p_rd.getContext());
            }
        }

        Timestamp l_taskDate = null;

        try
        {
            // Any parse failure, including empty text, leaves l_taskDate null, which the checks
            // below report as ILLEGAL_DATE_ERROR.
            l_taskDate = WebuiUtil.parseCalendarInputString(l_taskDateString, p_rd);
        }
        catch (Exception l_ex)
        {
            // wrong date format
        }

        String l_errorMessage = null;

        // The checks run in a fixed order, and only the first failure is reported: no tasks, then
        // empty comment, then unparsable date, then future date. For example, an empty selection
        // with an empty comment shows only DO_TASK_ERROR_NO_TASKS_SELECTED.
        if(l_errorMessage == null && l_tasksToDo.length == 0)
        {
            l_errorMessage = p_rd.getMessageBundle().getString("DO_TASK_ERROR_NO_TASKS_SELECTED");
        }
        if(l_errorMessage == null && l_taskComment.equals(""))
        {
            l_errorMessage = p_rd.getMessageBundle().getString("DO_TASK_ERROR_ENTER_COMMENT");
        }
        if(l_errorMessage == null && l_taskDate == null)
        {
            l_errorMessage = p_rd.getMessageBundle().getString("ILLEGAL_DATE_ERROR");
        }

        // Reached only when the previous check found a date, so l_taskDate is non-null here. A
        // date equal to the current GMT time is allowed, and only a strictly later one is
        // rejected.
        if(l_errorMessage == null && l_taskDate.after(ServletUtil.getGMT()))
        {
            l_errorMessage = p_rd.getMessageBundle().getString("DO_TASK_ERROR_FUTURE_DATE");
        }

        // The form is rendered again with the submitted comment and the raw date text, so the user
        // does not have to retype them.
        if(l_errorMessage != null)
        {
            p_rd.getReq().setAttribute(ERROR_MESSAGE, l_errorMessage);
            // put the params back in
            p_rd.getReq().setAttribute(PARAM_TASK_COMMENT, l_taskComment);
            p_rd.getReq().setAttribute(PARAM_TASK_DATE, l_taskDateString);

            String l_backTarget = null;
            // keep backTarget single record tasks list or list of all rm tasks
            if(l_pendingRecTasksMode)
            {
                p_rd.getReq().setAttribute(PENDING_REC_TASKS_MODE, "true");
                // backTarget should be details
                if(l_entry != null)
                {   //make sure the entry is still there to send us back to
                    l_backTarget = Details.getPrintDetailsPath(l_entry.getName(), "", p_rd.getSecurityToken());
                }
                else
                {   //it's gone, so go back to the details of the user's home directory
                    l_backTarget = Details.getPrintDetailsPath(p_rd.getUserHomeDirectoryName(), "", p_rd.getSecurityToken());
                }
                p_rd.getReq().setAttribute(BACK_TARGET, l_backTarget);
                // In single-record mode the list is rebuilt from parameters prefixed "htai", not
                // from the checked "tai" ones. The page therefore keeps showing the record's tasks
                // even when none were checked.
                p_rd.getReq().setAttribute(TASKS_TO_DO, getHiddenTasks(p_rd));
                p_rd.getReq().setAttribute(TASKS_FOR_RECORD, l_entry);
            }
            else
            {
                l_backTarget = getViewRMTasksPath(l_sortBy, p_rd.getSecurityToken());
                p_rd.getReq().setAttribute(BACK_TARGET, l_backTarget);
                p_rd.getReq().setAttribute(TASKS_TO_DO, l_tasksToDo);
            }
            JSPManager.doJSP(JSP_DO_RM_TASKS, p_rd, p_message);
        }
        else
        {
            // Holds the task and record being processed, so that the catch block below can name
            // the one that failed.
            FileSystemEntry l_recordWithTask = null;
            RMTask l_taskToDo = null;

            try
            {
                for(int i = 0; i < l_tasksToDo.length; i++)
                {
                    l_taskToDo = l_tasksToDo[i];

                    // The record is looked up again by its id from the task's entry. If it no
                    // longer exists, the loop stops with an exception.
                    String l_taskToDoID = l_tasksToDo[i].getEntry(true, p_rd.getContext()).getEntryID();

                    l_recordWithTask = FileSystem.findEntryFromEntryID(l_taskToDoID, false, p_rd.getContext());

                    if(l_recordWithTask == null)
                    {
                        throw new WFSSecurityException("TaskUi:89 - Unable to get a record for dispoisition task with activity ID: " + l_tasksToDo[i].getActivity().getId());
                    }

                    // have the disposition schedule mark the task complete
                    DispositionSchedule l_dispSchedule = DispositionManager.getDispositionSchedule(l_recordWithTask, p_rd.getContext());

                    String l_taskName = null;
                    Operand l_op = l_tasksToDo[i].getActivity().getOperand("TASK");
                    if(l_op != null)
                    {
                        l_taskName = l_op.getValue();
                    }

                    l_dispSchedule.markTaskComplete(l_taskName, l_taskDate, p_rd.getContext());

                    // leave a comment
                    String[] l_msgArgs = { l_taskName, p_rd.getUser().getDisplayName() };
                                
                    // The stored comment is the formatted title (task name and user display name),
                    // then a newline, then the user's own text. For example, a title line followed
                    // by "Reviewed and approved".
                    String l_recordComment = p_rd.getMessageBundle().getFormattedString("TASK_COMPLETED_COMMENT_TITLE", l_msgArgs) + "\n" + l_taskComment;
                    Comment l_comment = l_recordWithTask.createComment(p_rd.getUser().getPrincipalID(), l_recordComment);

                    // A null comment is only logged. The task has already been marked complete and
                    // stays so.
                    if(l_comment == null)
                    {
                        WebuiLog.logError("TaskUi:345", "User: " + p_rd.getUser().getID() + " was not able to create a comment on record: " + l_recordWithTask.getName());
                    }
                                                                    
                    WebuiLog.logTrace("TaskUi:352", "User: " + p_rd.getUser().getID() + " completed task: " + l_taskName + " on record: " + l_recordWithTask.getName());
                }

                // A single commit after the loop, so changes become permanent only if every
                // selected task completed without an exception.
                p_rd.getContext().commitContext();

                // go back to the task list with a success message
                String l_mssage = p_rd.getMessageBundle().getString("DO_TASKS_SUCCESS");

                // In single-record mode with the record still present, success returns to that
                // record's details. "msgString" carries the text, and setEntryName tells Details
                // which entry to print. Otherwise the full task list is shown.
                if(l_pendingRecTasksMode && l_entry != null)
                {
                    p_rd.getReq().setAttribute("msgString", l_mssage);
                    p_rd.setEntryName(l_entry.getName());
                    Details.printDetails(p_rd, "");
                }
                else
                {
                    printRMTasks(p_rd, l_mssage);
                }
            }
            catch(BridelinException l_ex)
            {
                // Only a veto caused by an invalid classification is turned into a message on the
                // task list. Every other BridelinException is rethrown to dispatch, which rolls back
                // and shows the error page.
                if(isClassificationInvalid(l_recordWithTask, l_ex))
                {
                    // l_taskToDo is non-null here, because l_recordWithTask is only set inside the
                    // loop, after l_taskToDo.
                    WebuiLog.logTrace("TaskUi:705", "The task: " + l_taskToDo.getDisplayName(p_rd) + " cannot be completed because the classification is invalid on the record: " + l_recordWithTask.getName());

                    // the classification of the record is not valid for the record
                    String l_recName = FileSystemUtil.getBaseName(l_recordWithTask.getName());
                    String l_taskErrorMsg = p_rd.getMessageBundle().getFormattedString("ERROR_CANNOT_COMPLETE_TASK_CLASSIFICATION_INVALID", new String[] { l_taskToDo.getDisplayName(p_rd), l_recName } );
                    p_rd.getReq().setAttribute(ERROR_MESSAGE, l_taskErrorMsg);

                    // The error travels through ERROR_MESSAGE, so the list is printed with a null
                    // MESSAGE.
                    printRMTasks(p_rd, null);
                }
                else
                {
                    throw l_ex;
                }
            }
        }

    }


    // Print Services ======================================================================
    protected static void printDoDeleteRecs(RequestData p_rd, String p_message) throws Exception
    {
        // Three checks in order, each run only if the previous one passed: at least one record
        // selected, the delete ACL holds for every record (recursively for folders), and every
        // record is valid. Any failure returns to the final disposition list with ERROR_MESSAGE.
        p_rd.getReq().setAttribute(MESSAGE, p_message);
        p_rd.getReq().setAttribute(BACK_TARGET, getViewFinalDispTasksPath(p_rd.getSecurityToken()));

        // getSelectedRecords silently drops ids that do not resolve or are not RM entries. An
        // all-bad selection therefore shows "no records selected", not a permission or validity
        // error.
        FileSystemEntry[] l_recs = getSelectedRecords(p_rd);
        String l_errorMessage = null;

        if(l_recs.length == 0)
        {
            l_errorMessage = p_rd.getMessageBundle().getString("ERROR_NO_RECORDS_SELECTED");
        }

        // check user's delete ACL rights
        if(l_errorMessage == null)
        {
            boolean l_userHasPermissions = true;
            for(int i = 0; i < l_recs.length; i++)
            {
                if(!uerHasDeleteACL(p_rd.getContext(), l_recs[i]))
                {
                    l_userHasPermissions = false;
                    break;
                }
            }
            if(!l_userHasPermissions)
            {
                l_errorMessage = p_rd.getMessageBundle().getString("NO_PERMISSION_FOR_DELETE");
            }
        }

        if(l_errorMessage == null)
        {
            // check to see if all selected records are valid
            FileSystemEntry l_invalidRecordEntry = null;
            for(int i = 0; i < l_recs.length; i++)
            {
                if(!RecordUtil.isValidRecordEntry(l_recs[i], p_rd.getContext()))
                {   //record is invalid
                    l_invalidRecordEntry = l_recs[i];
                    break;
                }
            }

            if(l_invalidRecordEntry != null)
            {
                l_errorMessage = p_rd.getMessageBundle().getFormattedString("ERROR_CANNOT_DELETE_INVALID_RECORD", FileSystemUtil.getBaseName(l_invalidRecordEntry.getName()));
            }
        }

        if(l_errorMessage != null)
        {
            p_rd.getReq().setAttribute(ERROR_MESSAGE, l_errorMessage);
            printFinalDispTasks(p_rd, null);
        }
        else
        {
            p_rd.getReq().setAttribute(RECORDS, l_recs);
            JSPManager.doJSP(JSP_DELETE_RECS, p_rd, p_message);
        }
    }


    /**
     * The metadata choice is echoed back to the JSP. BACK_TARGET re-encodes the selection as
     * "eni0"… so that going back keeps it.
     */
    protected static void printConfirmDeleteRecs(RequestData p_rd, String p_message) throws Exception
    {
        // get delete record metadata radio button value
        String l_deleteMetaDataRadio = ServletUtil.getStringParameter(p_rd.getReq(), DELETE_REC_METADATA, "");
        p_rd.getReq().setAttribute(DELETE_REC_METADATA, l_deleteMetaDataRadio);

        FileSystemEntry[] l_recs = getSelectedRecords(p_rd);
        p_rd.getReq().setAttribute(MESSAGE, p_message);
        p_rd.getReq().setAttribute(BACK_TARGET, getViewDeleteRecsPath(l_recs, p_rd));
        p_rd.getReq().setAttribute(RECORDS, l_recs);

        if(l_recs.length == 0)
        {
            p_rd.getReq().setAttribute(ERROR_MESSAGE, p_rd.getMessageBundle().getString("ERROR_NO_RECORDS_SELECTED"));
            // printDoDeleteRecs finds the same empty selection and sets the same error again, so
            // the user ends up on the final disposition list, not on the delete form.
            printDoDeleteRecs(p_rd, null);
            return;
        }

        // make sure the metadata was select
        if(l_deleteMetaDataRadio.equals(""))
        {
            p_rd.getReq().setAttribute(ERROR_MESSAGE, p_rd.getMessageBundle().getString("ERROR_PLEASE_CHOSE_DELETE_META_DATA"));
            // printDoDeleteRecs re-runs its ACL and validity checks. If they pass, this
            // ERROR_MESSAGE survives and the delete form is shown again, with BACK_TARGET reset to
            // the final disposition list.
            printDoDeleteRecs(p_rd, null);
        }
        else
        {
            // go to the confirm jsp
            JSPManager.doJSP(JSP_CONFIRM_DELETE, p_rd, p_message);
        }
    }


    /**
     * Builds the transfer confirm page from the posted fields. Both flags are turned into the
     * strings "true" or "false" so that the confirm form posts them back in the exact form
     * doTransferRecs tests. Any error returns to the transfer form.
     */
    protected static void printConfirmTransferRecs(RequestData p_rd, String p_message) throws Exception
    {
        FileSystemEntry[] l_recs = getSelectedRecords(p_rd);
        p_rd.getReq().setAttribute(RECORDS, l_recs);
        p_rd.getReq().setAttribute(BACK_TARGET, getViewTransferRecsPath(l_recs, p_rd));
        p_rd.getReq().setAttribute(MESSAGE, p_message);

        // get the export parent directory path
        String l_exportDirParent = ServletUtil.getStringParameter(p_rd.getReq(), TRANS_EXPORT_TARGET_PATH, "").trim();

        // Normalizes the path, so "archive/out" becomes "/archive/out". An empty field becomes
        // "/", which the check below rejects.
        if(!l_exportDirParent.startsWith("/"))
        {
            l_exportDirParent = "/" + l_exportDirParent;
        }
        p_rd.getReq().setAttribute(TRANS_EXPORT_TARGET_PATH, l_exportDirParent);

        // get the new directory name under the export directory
        String l_newDirName = ServletUtil.getStringParameter(p_rd.getReq(), TRANS_EXPORT_NEW_DIR_NAME, "").trim();
        p_rd.getReq().setAttribute(TRANS_EXPORT_NEW_DIR_NAME, l_newDirName);

        //get whether to delete the record metadata
        boolean l_deleteRecordMetaData = ServletUtil.getStringParameter(p_rd.getReq(), DELETE_REC_METADATA, "").equals("true");
        p_rd.getReq().setAttribute(DELETE_REC_METADATA, Boolean.valueOf(l_deleteRecordMetaData).toString());

        //get whether to export only, or export and delete
        boolean l_exportOnly = ServletUtil.getStringParameter(p_rd.getReq(), EXPORT_ONLY, "").equals("true");
        p_rd.getReq().setAttribute(EXPORT_ONLY, Boolean.valueOf(l_exportOnly).toString());

        String l_errorMessage = null;

        if(l_errorMessage == null && l_recs.length == 0)
        {
            l_errorMessage = p_rd.getMessageBundle().getString("ERROR_NO_RECORDS_SELECTED");
        }

        // make sure the export starting directory is correct
        if(l_errorMessage == null && (l_exportDirParent == null || "".equals(l_exportDirParent) || "/".equals(l_exportDirParent) || FileSystem.findEntry(p_rd.getVirtualServer(), l_exportDirParent, false, p_rd.getContext()) == null))
        {
            l_errorMessage = p_rd.getMessageBundle().getString("TRANSFER_ERROR_INVALID_EXPORT_DIR_PARENT");
        }

        // check if new sub dir name is valid if there is one
        if(l_errorMessage == null && !l_newDirName.equals(""))
        {
            // The name is only checked when one was given, because an empty name means exporting
            // directly into the parent path.
            if(!FileSystemUtil.isValidEntryName(l_newDirName))
            {
                l_errorMessage = p_rd.getMessageBundle().getFormattedString("INVALID_NEW_SUBDIR", l_newDirName);
            }
        }

        if(l_errorMessage != null)
        {
            p_rd.getReq().setAttribute(ERROR_MESSAGE, l_errorMessage);
            printDoTransferRecs(p_rd, null);
        }
        else
        {   //go to the confirm transfer records jsp
            JSPManager.doJSP(JSP_CONFIRM_TRANSFER, p_rd, p_message);
        }
    }


    /**
     * BROWSE_TARGET is built from the request's current entry name and is given to the transfer
     * JSP. The record checks match printDoDeleteRecs, including the delete ACL test, but use the
     * transfer error messages.
     */
    protected static void printDoTransferRecs(RequestData p_rd, String p_message) throws Exception
    {
        p_rd.getReq().setAttribute(MESSAGE, p_message);
        p_rd.getReq().setAttribute(BACK_TARGET, getViewFinalDispTasksPath(p_rd.getSecurityToken()));
        p_rd.getReq().setAttribute(BROWSE_TARGET, WebuiUtil.getBrowseURL(p_rd.getEntryName(), null, p_rd.getSecurityToken()));

        FileSystemEntry[] l_recs = getSelectedRecords(p_rd);
        String l_errorMessage = null;

        if(l_recs.length == 0)
        {
            l_errorMessage = p_rd.getMessageBundle().getString("ERROR_NO_RECORDS_SELECTED");
        }

        // check user's delete ACL rights
        if(l_errorMessage == null)
        {
            boolean l_userHasPermissions = true;
            for(int i = 0; i < l_recs.length; i++)
            {
                if(!uerHasDeleteACL(p_rd.getContext(), l_recs[i]))
                {
                    l_userHasPermissions = false;
                    break;
                }
            }
            if(!l_userHasPermissions)
            {
                l_errorMessage = p_rd.getMessageBundle().getString("NO_PERMISSION_FOR_TRANSFER");
            }
        }

        if(l_errorMessage == null)
        {
            // check to see if all selected records are valid
            FileSystemEntry l_invalidRecordEntry = null;
            for(int i = 0; i < l_recs.length; i++)
            {
                if(!RecordUtil.isValidRecordEntry(l_recs[i], p_rd.getContext()))
                {   //record is invalid
                    l_invalidRecordEntry = l_recs[i];
                    break;
                }
            }

            if(l_invalidRecordEntry != null)
            {
                l_errorMessage = p_rd.getMessageBundle().getFormattedString("ERROR_CANNOT_TRANSFER_INVALID_RECORD", FileSystemUtil.getBaseName(l_invalidRecordEntry.getName()));
            }
        }

        if(l_errorMessage != null)
        {
            p_rd.getReq().setAttribute(ERROR_MESSAGE, l_errorMessage);
            printFinalDispTasks(p_rd, null);
        }
        else
        {
            p_rd.getReq().setAttribute(RECORDS, l_recs);
            JSPManager.doJSP(JSP_TRANSFER_RECS, p_rd, p_message);
        }
    }


    // Do services =======================================================================
    protected static void doDeleteRecs(RequestData p_rd, String p_message) throws Exception
    {
        // Acts on whatever record ids this post carries. The ability check and the ACL loop below
        // therefore run again here, independent of the earlier pages.
        p_rd.getReq().setAttribute(MESSAGE, p_message);

        // return a error to the user if user doesn't have the Trigger Final Disposition Task Ability
        if(!userHasFinalDisposistionTaskAbility(p_rd.getUser(), p_rd.getVirtualServer(), p_rd.getContext()))
        {
            WebuiServlet.printErrorPage(p_rd, p_rd.getMessageBundle().getString("TASK_ERROR_USER_DOESNT_HAVE_FINAL_DISP_TASK_ABILITY"), false);
            return;
        }

        FileSystemEntry[] l_recs = getSelectedRecords(p_rd);
        String l_deleteMetaDataRadio = ServletUtil.getStringParameter(p_rd.getReq(), DELETE_REC_METADATA, "");

        if(l_recs.length == 0)
        {
            p_rd.getReq().setAttribute(ERROR_MESSAGE, p_rd.getMessageBundle().getString("ERROR_NO_RECORDS_SELECTED"));
            printDoDeleteRecs(p_rd, null);
            return;
        }

        // check user's delete ACL rights
        for(int i = 0; i < l_recs.length; i++)
        {
            // The first record that fails the recursive ACL check stops the whole request before
            // anything is destroyed.
            if(!uerHasDeleteACL(p_rd.getContext(), l_recs[i]))
            {
                p_rd.getReq().setAttribute(ERROR_MESSAGE, p_rd.getMessageBundle().getString("NO_PERMISSION_FOR_DELETE"));
                printDoDeleteRecs(p_rd, null);
                return;
            }
        }

        // Only the exact string "true" deletes metadata. Any other value, including empty, keeps
        // it.
        boolean l_deleteMetaData = "true".equals(l_deleteMetaDataRadio);
        for(int i = 0; i < l_recs.length; i++)
        {
            // Each destroyEntry works in the request's context. An exception at any record skips
            // the commit below, and dispatch rolls back all of the earlier destroys in this
            // request.
            RecordsManager5015.destroyEntry(l_recs[i], l_deleteMetaData, p_rd.getContext());
            if(l_deleteMetaData)
            {
                WebuiLog.logTrace("TaskUi:319", "Sucessfully deleted record: " + l_recs[i].getName() + " And DID DELETE the record's meta-data");
            }
            else
            {
                WebuiLog.logTrace("TaskUi:319", "Sucessfully deleted record: " + l_recs[i].getName() + "  Did NOT delete the record's meta-data");
            }
        }
        // Commits all of the destroys together, and only after every record succeeded.
        p_rd.getContext().commitContext();

        // go back to the task list with a success message
        String l_sucessMsg = p_rd.getMessageBundle().getString("DELETE_RECORDS_SUCESS");

        printFinalDispTasks(p_rd, l_sucessMsg);
    }


    protected static void doTransferRecs(RequestData p_rd, String p_message) throws Exception
    {
        // return a error to the user if user doesn't have the Trigger Final Disposition Task Ability
        if(!userHasFinalDisposistionTaskAbility(p_rd.getUser(), p_rd.getVirtualServer(), p_rd.getContext()))
        {
            WebuiServlet.printErrorPage(p_rd, p_rd.getMessageBundle().getString("TASK_ERROR_USER_DOESNT_HAVE_FINAL_DISP_TASK_ABILITY"), false);
            return;
        }

        FileSystemEntry[] l_recs = getSelectedRecords(p_rd);
        String l_errorMessage = null;

        // get the export parent directory path
        String l_exportDirParent = ServletUtil.getStringParameter(p_rd.getReq(), TRANS_EXPORT_TARGET_PATH, "").trim();

        if(!l_exportDirParent.startsWith("/"))
        {
            l_exportDirParent = "/" + l_exportDirParent;
        }
        p_rd.getReq().setAttribute(TRANS_EXPORT_TARGET_PATH, l_exportDirParent);

        // get the new directory name under the export directory
        String l_newDirName = ServletUtil.getStringParameter(p_rd.getReq(), TRANS_EXPORT_NEW_DIR_NAME, "").trim();
        p_rd.getReq().setAttribute(TRANS_EXPORT_NEW_DIR_NAME, l_newDirName);

        //get whether to delete the record metadata
        boolean l_deleteRecordMetaData = ServletUtil.getStringParameter(p_rd.getReq(), DELETE_REC_METADATA, "").equals("true");

        //get whether to export only, or export and delete
        boolean l_exportOnly = ServletUtil.getStringParameter(p_rd.getReq(), EXPORT_ONLY, "").equals("true");

        // The ordered checks are: records selected, then the delete ACL on every record, then a
        // valid export parent. Any error returns to the transfer form.
        if(l_errorMessage == null && l_recs.length == 0)
        {
            l_errorMessage = p_rd.getMessageBundle().getString("ERROR_NO_RECORDS_SELECTED");
        }

        // check user's delete ACL rights
        if(l_errorMessage == null)
        {
            for(int i = 0; i < l_recs.length; i++)
            {
                if(!uerHasDeleteACL(p_rd.getContext(), l_recs[i]))
                {
                    l_errorMessage = p_rd.getMessageBundle().getString("NO_PERMISSION_FOR_TRANSFER");
                    break;
                }
            }
        }

        // make sure the export starting directory is correct
        if(l_errorMessage == null && (l_exportDirParent == null || "".equals(l_exportDirParent) || "/".equals(l_exportDirParent) || FileSystem.findEntry(p_rd.getVirtualServer(), l_exportDirParent, false, p_rd.getContext()) == null))
        {
            l_errorMessage = p_rd.getMessageBundle().getString("TRANSFER_ERROR_INVALID_EXPORT_DIR_PARENT");
        }

        if(l_errorMessage != null)
        {   //get out of the transfer do method with an error, print an error
            p_rd.getReq().setAttribute(ERROR_MESSAGE, l_errorMessage);
            printDoTransferRecs(p_rd, null);
            return;
        }

        //create the export directory for all the record export directories
        String l_exportRootPath = ServletUtil.stripTrailingSlash(l_exportDirParent) + "/" + l_newDirName;
        l_exportRootPath = ServletUtil.stripTrailingSlash(l_exportRootPath);

        // An existing entry at that path is reused. The cast requires it to be a directory; if it
        // is not, the cast throws and dispatch rolls back.
        FileSystemDirectory l_exportRootDir = (FileSystemDirectory)FileSystem.findEntry(p_rd.getVirtualServer(), l_exportRootPath, false, p_rd.getContext());
        if(l_exportRootDir == null)
        {
            // The directory is created under the root's parent, with the root's base name and the
            // user's principal ID.
            CreateDirectoryData l_exportDirData = new CreateDirectoryData(p_rd.getVirtualServer(), FileSystemUtil.getParentFullName(l_exportRootPath), FileSystemUtil.getBaseName(l_exportRootPath), p_rd.getUser().getPrincipalID());
            l_exportRootDir = FileSystem.createDirectory(l_exportDirData, p_rd.getContext());
        }


        //create sub export directories and transfer records
        String l_exportNameDirPrefix = p_rd.getMessageBundle().getString("TRANSFER_EXPORT_DIR_NAME_PREFIX");
        Set<String> l_usedExportDirNames = new HashSet<String>();
        for(int i = 0; i < l_recs.length; i++)
        {   //create record subdirectory necesaary for transfer
            // Each record gets its own sub-directory named from the message-bundle prefix and the
            // record's base name. Records with the same base name in one transfer get a numbered
            // suffix on the directory name so that each has its own directory.
            String l_recBaseName = FileSystemUtil.getBaseName(l_recs[i].getName());
            String l_exportDirName = l_exportNameDirPrefix + l_recBaseName;
            int l_suffix = 1;
            // HashSet.add returns false for a name already used in this request. With prefix P,
            // three records all named "r.pdf" get "Pr.pdf", "Pr.pdf_2" and "Pr.pdf_3". A directory
            // left from an earlier transfer is not tracked here: it is found below and reused.
            while(!l_usedExportDirNames.add(l_exportDirName))
            {
                l_suffix++;
                l_exportDirName = l_exportNameDirPrefix + l_recBaseName + "_" + l_suffix;
            }
            // The full path is built from the root directory's own name, so it holds whether the
            // root was found or just created.
            String l_exportDirFullPath = l_exportRootDir.getName() + "/" + l_exportDirName;
            FileSystemDirectory l_exportDir = (FileSystemDirectory)FileSystem.findEntry(p_rd.getVirtualServer(), l_exportDirFullPath, false, p_rd.getContext());
            if(l_exportDir == null)
            {
                CreateDirectoryData l_exportDirData = new CreateDirectoryData(p_rd.getVirtualServer(), FileSystemUtil.getParentFullName(l_exportDirFullPath), FileSystemUtil.getBaseName(l_exportDirFullPath), p_rd.getUser().getPrincipalID());
                l_exportDir = FileSystem.createDirectory(l_exportDirData, p_rd.getContext());
            }

            //transfer each record and metadata to the export destination
            String l_exportFileName = l_recBaseName + ".xml";
            RecordsManager5015.transferEntry(l_recs[i], l_exportDir, l_exportFileName, l_deleteRecordMetaData, true, true, l_exportOnly, p_rd.getContext());
            // The check on m_bTraceOn keeps the message string from being built when tracing is
            // off.
            if(WebuiLog.m_bTraceOn) WebuiLog.logTrace("TaskUi:319", "Transfered record: " + l_recs[i].getName());
        }
        // As with deletion, there is one commit after every record has been transferred. A failure
        // part-way leaves nothing committed, since dispatch then rolls back.
        p_rd.getContext().commitContext();
        if(WebuiLog.m_bTraceOn) WebuiLog.logTrace("TaskUi:319", "Transfered " + l_recs.length + " records");


        // go back to the task list with a success message
        String l_sucessMsg = p_rd.getMessageBundle().getString("TRANSFER_RECORDS_SUCESS");

        printFinalDispTasks(p_rd, l_sucessMsg);
    }


    /**
     * Returns true only when both hold: the exception is a VetoEventException, or a
     * PrepareException with one among its elements, and the entry has a document class that
     * reports its classification as invalid for that entry. A null entry, a null document class,
     * or any other exception gives false. getDocumentClass and isClassificationValid may
     * themselves throw.
     */
    private static boolean isClassificationInvalid(FileSystemEntry p_entry, BridelinException p_ex) throws BridelinException
    {
        boolean l_isClassificaionInvalid = false;
        boolean l_isVetoException = false;

        if(p_ex instanceof VetoEventException)
        {
            l_isVetoException = true;
        }
        else if (p_ex instanceof PrepareException)
        {
            PrepareException l_pe = (PrepareException)p_ex;
            Exception[] l_exceptions = l_pe.elements();
            if(l_exceptions != null)
            {
                for(int i = 0; i < l_exceptions.length; i++)
                {
                    if(l_exceptions[i] instanceof VetoEventException)
                    {
                        l_isVetoException = true;
                        break;
                    }
                }
            }
        }
        if(l_isVetoException && p_entry != null)
        {
            DocumentClass l_docClass = p_entry.getDocumentClass();
            l_isClassificaionInvalid = l_docClass != null && !l_docClass.isClassificationValid(p_entry);
        }

        return l_isClassificaionInvalid;
    }


     /**
      * Used when the user has no stored view preference or it cannot be read.
      */
     private static String getDefaultFinalDispTaskView()
     {
         return ALL_TASKS;
     }

     /**
      * Name ascending. Used by the RM task handlers when SORT_BY is absent, and by the preference
      * readers on failure.
      */
     private static String getDefaultSortBy()
     {
         return SORT_BY_NAME_ACCENDING;
     }

     /**
      * Collects every parameter whose name starts with "tai" and treats its value as an activity
      * id. Ids that ProcessManager cannot find are skipped. getParameter returns only the first
      * value of a repeated name, and the same id under two names yields two tasks. The order
      * follows getParameterNames, and callers sort afterwards when order matters.
      */
     private static RMTask[] getSelectedTasks(RequestData p_rd) throws BridelinException
     {
        Vector<RMTask> l_tasksVect = new Vector<RMTask>();

        // get the activities associated with selected tasks
        Activity l_anActivity = null;
        Enumeration l_enum = p_rd.getReq().getParameterNames();
        while (l_enum.hasMoreElements())
        {
            String l_paramName = (String)l_enum.nextElement();
            if(l_paramName.startsWith(RM_TASK_ID))
            {
                String l_activityID = p_rd.getReq().getParameter(l_paramName);
                l_anActivity = ProcessManager.getActivity(l_activityID, p_rd.getContext());

                if(l_anActivity != null)
                {
                    l_tasksVect.add(new RMTask(p_rd.getUser(), l_anActivity));
                }
            }
        }

        RMTask[] l_tasks = new RMTask[l_tasksVect.size()];
        l_tasksVect.copyInto(l_tasks);

        return l_tasks;
    }



    /**
     * Same scan as getSelectedTasks, but over the "htai" prefix. The two prefixes never match each
     * other's parameters, since "htai" starts with "h".
     */
    private static RMTask[] getHiddenTasks(RequestData p_rd) throws BridelinException
     {
        Vector<RMTask> l_tasksVect = new Vector<RMTask>();

        // get the activities associated with hidden tasks
        Activity l_anActivity = null;
        Enumeration l_enum = p_rd.getReq().getParameterNames();
        while (l_enum.hasMoreElements())
        {
            String l_paramName = (String)l_enum.nextElement();
            if(l_paramName.startsWith(HIDDEN_RM_TASK_ID))
            {
                String l_activityID = p_rd.getReq().getParameter(l_paramName);
                l_anActivity = ProcessManager.getActivity(l_activityID, p_rd.getContext());

                if(l_anActivity != null)
                {
                    l_tasksVect.add(new RMTask(p_rd.getUser(), l_anActivity));
                }
            }
        }

        RMTask[] l_tasks = new RMTask[l_tasksVect.size()];
        l_tasksVect.copyInto(l_tasks);

        return l_tasks;
    }



    /**
     * Files are checked with isRecord and directories with isRecordFolder. Any other entry type is
     * never treated as a record.
     */
    private static boolean isRMEntry(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        if(p_entry instanceof FileSystemFile)
        {
            return RecordsManager5015.isRecord((FileSystemFile)p_entry, p_context);
        }
        else if (p_entry instanceof FileSystemDirectory)
        {
            return RecordsManager5015.isRecordFolder((FileSystemDirectory)p_entry, p_context);
        }

        return false;
    }


    /**
     * Scans every parameter starting with "eni" (so "eni", "eni0", "eni12" all match) and keeps
     * only entries that resolve and pass isRMEntry. The resulting array can therefore be shorter
     * than the posted selection, or empty.
     */
    private static FileSystemEntry[] getSelectedRecords(RequestData p_rd) throws BridelinException
    {
        Vector<FileSystemEntry> l_recVect = new Vector<FileSystemEntry>();

        // get the selected records
        FileSystemEntry l_aRecord = null;
        Enumeration l_enum = p_rd.getReq().getParameterNames();
        while (l_enum.hasMoreElements())
        {
            String l_paramName = (String)l_enum.nextElement();
            if(l_paramName.startsWith(ENTRY_ID))
            {
                String l_entryID = p_rd.getReq().getParameter(l_paramName);

                l_aRecord = FileSystem.findEntryFromEntryID(l_entryID, false, p_rd.getContext());

                if(l_aRecord != null)
                {
                    if(isRMEntry(l_aRecord, p_rd.getContext()))
                    {
                        l_recVect.add(l_aRecord);
                    }
                }
            }
        }

        FileSystemEntry[] l_recs = new FileSystemEntry[l_recVect.size()];
        l_recVect.copyInto(l_recs);

        return l_recs;
    }


    /**
     * Returns the stored value, which is not checked against the view constants. Any exception,
     * including a failure to create the property definition, gives ALL_TASKS.
     */
    private static String getFinalDispTaskViewPref(UserBase p_user, Context p_context)
    {
        try
        {
            PropertyDefinition l_propDef = getFinalDispTaskViewPropDef(p_context);
            Property l_prop = p_user.getProperty(l_propDef, false, p_context);

            if(l_prop != null)
            {
                return l_prop.getValue();
            }
        }
        catch(Exception l_ex)
        {
            // if we get an error we will use the default
        }

        return getDefaultFinalDispTaskView();
    }


    /**
     * Adds the property on first use and updates it afterwards. Failures are logged, and the log
     * call is wrapped too, so nothing escapes to the page handler.
     */
    private static void setFinalDispTaskViewPref(UserBase p_user, String p_taskView, Context p_context)
    {
        try
        {
            PropertyDefinition l_propDef = getFinalDispTaskViewPropDef(p_context);
            Property l_prop = p_user.getProperty(l_propDef, false, p_context);

            if(l_prop == null)
            {
                p_user.addShortStringProperty(l_propDef, p_taskView, false, p_context);
            }
            else
            {
                l_prop.setPropertyValue(p_taskView, false, p_context);
            }
        }
        catch(Exception l_ex)
        {
            try{ WebuiLog.logError("TaskUi:289", "Error trying to set task view preference for user: " + p_user.getID(), l_ex); } catch(Exception l_ex2) {}
        }
    }

    /**
     * Same pattern as getFinalDispTaskViewPref, over the RM sort property, falling back to name
     * ascending.
     */
    private static String getRMTaskSortPref(UserBase p_user, Context p_context)
    {
        try
        {
            PropertyDefinition l_propDef = getRMTaskSortPropDef(p_context);
            Property l_prop = p_user.getProperty(l_propDef, false, p_context);

            if(l_prop != null)
            {
                return l_prop.getValue();
            }
        }
        catch(Exception l_ex)
        {
            // if we get an error we will use the default
        }

        return getDefaultSortBy();
    }


    /**
     * Same add-or-update pattern as setFinalDispTaskViewPref, using the RM task sort property
     * definition.
     */
    private static void setRMTaskSortPref(UserBase p_user, String p_taskSort, Context p_context)
    {
        try
        {
            PropertyDefinition l_propDef = getRMTaskSortPropDef(p_context);
            Property l_prop = p_user.getProperty(l_propDef, false, p_context);

            if(l_prop == null)
            {
                p_user.addShortStringProperty(l_propDef, p_taskSort, false, p_context);
            }
            else
            {
                l_prop.setPropertyValue(p_taskSort, false, p_context);
            }
        }
        catch(Exception l_ex)
        {
            try{ WebuiLog.logError("TaskUi:431", "Error trying to set task sort preference for user: " + p_user.getID(), l_ex); } catch(Exception l_ex2) {}
        }
    }


    /**
     * Cached definitions shared by every request and user. Null means not yet found, or that the
     * last creation attempt failed. Once set, a value is kept for the life of the class.
     */
    static private PropertyDefinition m_rmTaskSortPropDef = null;
    static private PropertyDefinition m_finalDispTaskViewPropDef = null;
    static private PropertyDefinition m_finalDispTaskSortPropDef = null;


    /**
     * Looks the definition up with the caller's context. Only if it is missing does it create it
     * with a separate admin context and commit. If creation or commit throws, the finally block
     * sees that context still non-null, clears the cache and rolls back, so the next call tries
     * again. The exception itself propagates to the preference methods, which swallow it.
     */
    private static PropertyDefinition getRMTaskSortPropDef(Context p_context) throws BridelinException
    {
        if(m_rmTaskSortPropDef == null)
        {
            m_rmTaskSortPropDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/custom/", RM_TASK_SORT_PROP, p_context);

            if(m_rmTaskSortPropDef == null)  // create the prop def if it doesn't already exist
            {
                // always use the admin context for creating property definitions
                Context l_createContext = AdminUtil.getContextForAdmin("TaskUI:1207");

                try
                {
                    m_rmTaskSortPropDef = PropertyDefinitionManager.createPropertyDefinition(   "http://www.bridelin.com/namespaces/custom/",
                                                                                                RM_TASK_SORT_PROP,
                                                                                                9, // property type
                                                                                                false,
                                                                                                true,
                                                                                                true,
                                                                                                false,
                                                                                                false,
                                                                                                false,
                                                                                                "User preference for rm task sorting in My Tasks area of webui",
                                                                                                l_createContext);

                    l_createContext.commitContext();
                    // Nulling the context marks success, so the finally block skips the rollback
                    // and the cache keeps the created definition.
                    l_createContext = null;

                }
                finally
                {
                    if(l_createContext != null)
                    {
                        m_rmTaskSortPropDef = null;
                        l_createContext.rollbackContext();
                    }
                }
            }
        }

        return m_rmTaskSortPropDef;
    }


    /**
     * Same find-or-create-and-cache logic as getRMTaskSortPropDef, for the final disposition view
     * property.
     */
    private static PropertyDefinition getFinalDispTaskViewPropDef(Context p_context) throws BridelinException
    {
        if(m_finalDispTaskViewPropDef == null)
        {
            m_finalDispTaskViewPropDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/custom/", FINAL_DISP_TASK_VIEW_PROP, p_context);

            if(m_finalDispTaskViewPropDef == null)  // create the prop def if it doesn't already exist
            {
                // always use the admin context for creating property definitions
                Context l_createContext = AdminUtil.getContextForAdmin("TaskUI:1238");

                try
                {
                    m_finalDispTaskViewPropDef = PropertyDefinitionManager.createPropertyDefinition("http://www.bridelin.com/namespaces/custom/",
                                                                                                    FINAL_DISP_TASK_VIEW_PROP,
                                                                                                    9, // property type
                                                                                                    false,
                                                                                                    true,
                                                                                                    true,
                                                                                                    false,
                                                                                                    false,
                                                                                                    false,
                                                                                                    "User preference for final disposition task view in My Tasks area of webui",
                                                                                                    l_createContext);

                    l_createContext.commitContext();
                    l_createContext = null;

                }
                finally
                {
                    if(l_createContext != null)
                    {
                        m_finalDispTaskViewPropDef = null;
                        l_createContext.rollbackContext();
                    }
                }
            }
        }

        return m_finalDispTaskViewPropDef;
    }


    /**
     * Same fallback rule as getRMTaskSortPref, over the final disposition sort property.
     */
    private static String getFinalDispTaskSortPref(UserBase p_user, Context p_context)
    {
        try
        {
            PropertyDefinition l_propDef = getFinalDispTaskSortPropDef(p_context);
            Property l_prop = p_user.getProperty(l_propDef, false, p_context);

            if(l_prop != null)
            {
                return l_prop.getValue();
            }
        }
        catch(Exception l_ex)
        {
            // if we get an error we will use the default
        }

        return getDefaultSortBy();
    }


    /**
     * Same add-or-update pattern, over the final disposition sort property. Failures are only
     * logged.
     */
    private static void setFinalDispTaskSortPref(UserBase p_user, String p_taskSort, Context p_context)
    {
        try
        {
            PropertyDefinition l_propDef = getFinalDispTaskSortPropDef(p_context);
            Property l_prop = p_user.getProperty(l_propDef, false, p_context);

            if(l_prop == null)
            {
                p_user.addShortStringProperty(l_propDef, p_taskSort, false, p_context);
            }
            else
            {
                l_prop.setPropertyValue(p_taskSort, false, p_context);
            }
        }
        catch(Exception l_ex)
        {
            try{ WebuiLog.logError("FinalDispositionUi:431", "Error trying to set task sort preference for user: " + p_user.getID(), l_ex); } catch(Exception l_ex2) {}
        }
    }

    /**
     * Same find-or-create-and-cache logic as getRMTaskSortPropDef, for the final disposition sort
     * property.
     */
    private static PropertyDefinition getFinalDispTaskSortPropDef(Context p_context) throws BridelinException
    {
        if(m_finalDispTaskSortPropDef == null)
        {
            m_finalDispTaskSortPropDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/custom/", FINAL_DISP_TASK_SORT_PROP, p_context);

            if(m_finalDispTaskSortPropDef == null)  // create the prop def if it doesn't already exist
            {
                // always use the admin context for creating property definitions
                Context l_createContext = AdminUtil.getContextForAdmin("TaskUI:1299");

                try
                {
                    m_finalDispTaskSortPropDef = PropertyDefinitionManager.createPropertyDefinition("http://www.bridelin.com/namespaces/custom/",
                                                                                                    FINAL_DISP_TASK_SORT_PROP,
                                                                                                    9, // property type
                                                                                                    false,
                                                                                                    true,
                                                                                                    true,
                                                                                                    false,
                                                                                                    false,
                                                                                                    false,
                                                                                                    "User preference for final disposition task sorting in My Tasks area of webui",
                                                                                                    l_createContext);

                    l_createContext.commitContext();
                    l_createContext = null;

                }
                finally
                {
                    if(l_createContext != null)
                    {
                        m_finalDispTaskSortPropDef = null;
                        l_createContext.rollbackContext();
                    }
                }
            }
        }

        return m_finalDispTaskSortPropDef;
    }


    // comparator arguments: sort field (0 = name, 1 = entry), direction (0 = ascending, 1 = descending)
    private static void sort(Task[] p_tasks, String p_sortBy, RequestData p_rd)
    {
        // A null code becomes name ascending, and an unrecognized code also ends up with the
        // name-ascending comparator below. Arrays.sort sorts the caller's array in place and is
        // stable for objects, so tasks that compare equal keep their incoming order.
        if(p_sortBy == null)
        {
            p_sortBy = getDefaultSortBy();
        }

        TaskComparator l_compare = null;

        if(p_sortBy.equals(SORT_BY_NAME_ACCENDING))
        {
            l_compare = new TaskComparator(0, 0, p_rd);
        }
        else if(p_sortBy.equals(SORT_BY_NAME_DECENDING))
        {
            l_compare = new TaskComparator(0, 1, p_rd);
        }
        else if(p_sortBy.equals(SORT_BY_ENTRY_ACCENDING))
        {
            l_compare = new TaskComparator(1, 0, p_rd);
        }
        else if(p_sortBy.equals(SORT_BY_ENTRY_DECENDING))
        {
            l_compare = new TaskComparator(1, 1, p_rd);
        }

        if(l_compare == null)
        {
            l_compare = new TaskComparator(0, 0, p_rd); // default
        }

        Arrays.sort(p_tasks, l_compare);
    }

    /**
     * Registers this class's identifier string with ClassVersionCache once, when the class is
     * loaded.
     */
    static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/tasks/TaskUi.java#1 $");
	}
}
