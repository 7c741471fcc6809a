/*
 * Handles web UI export requests for records-management (RM) and collaboration content. The start
 * subactions render an export form. The finish subactions validate the submitted form and launch a
 * background WUIExportThread. dispatchExport routes on the request's subaction, and the public
 * path builders produce URLs for the start step (RM only) and the two finish steps. Each finish
 * handler reads checkbox and path parameters into an ExportOptions and checks them in a fixed
 * order; on the first failure it re-renders the matching form with a message key instead of
 * throwing. Any exception that escapes a handler is caught in dispatchExport, which rolls back the
 * request's context, logs the exception and shows a generic error page.
 */
package com.bridelin.webui;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StorageServerIOException;
import com.bridelin.storageServer.api.migration.ExportOptions;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.recordManagement.WUIExportThread;

import java.io.IOException;

/**
 * This class is called from webui to export Plan
 */

public class WUIExport
{
    public final static String ACTION_EXPORT                  = "exportPlan";
    /**
     * The action constant and one of these four subactions form the pair that dispatchExport
     * routes on.
     */
    public final static String SUBACTION_START_RM_EXPORT      = "startrmexport";
    public final static String SUBACTION_START_COLLAB_EXPORT  = "startcollabexport";
    public final static String SUBACTION_FINISH_RM_EXPORT     = "finishrmexport";
    public final static String SUBACTION_FINISH_COLLAB_EXPORT = "finishcollabexport";
    /**
     * Request attribute names that the form pages read; each print method sets the form and cancel
     * targets before rendering.
     */
    public final static String CANCEL_TARGET                  = "cancelTarget";
    public final static String FORM_TARGET                    = "formTarget";
    public final static String BROWSE_TARGET                  = "browseTarget";
    public final static String TRUE                           = "true";
    public final static String FALSE                          = "false";


    /**
     * Builds the path whose subaction dispatchExport routes to printCollabExportDone.
     */
    public static String getCollabExportPlan(String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(ACTION_EXPORT, SUBACTION_FINISH_COLLAB_EXPORT, p_securityToken);
    }

    /**
     * Builds the path whose subaction dispatchExport routes to printRMExportDone.
     */
    public static String getRMExportPlan(String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(ACTION_EXPORT, SUBACTION_FINISH_RM_EXPORT, p_securityToken);
    }

    public static void dispatchExport(RequestData p_rd) throws Exception
    {
        try
        {
            // A null subaction throws NullPointerException here, which the catch below turns into
            // the generic error page, the same as an unknown subaction.
            if (p_rd.getSubaction().equals(SUBACTION_START_RM_EXPORT)) // Start Record Management Export
                printRMExport(p_rd, null);

            else if (p_rd.getSubaction().equals(SUBACTION_START_COLLAB_EXPORT)) // Start Collaboration Export
                printCollabExport(p_rd, null);

            else if (p_rd.getSubaction().equals(SUBACTION_FINISH_RM_EXPORT)) // Finish Record Management Export
                printRMExportDone(p_rd);

            else if (p_rd.getSubaction().equals(SUBACTION_FINISH_COLLAB_EXPORT)) // Finish Collaboration Export
                printCollabExportDone(p_rd);

            else
                throw new Exception("WUIExport:82 -- invalid subaction for WUIExport");
        }
        catch (Exception l_e)
        {
            try
            {
                // The request's context is rolled back first, so nothing from the failed request
                // is committed. A rollback failure is only logged, and the error page is still
                // shown.
                p_rd.getContext().rollbackContext();
            }
            catch (BridelinException l_xe)
            {
                WebuiLog.logError("WUIExport:93", "An unexpected exception was caught in WUIExport rollback", l_xe);
            }

            // I/O failures are logged at info level; all other exceptions at error level.
            if ( (l_e instanceof StorageServerIOException) || (l_e instanceof IOException))
            {
                WebuiLog.logInfo("WUIExport:129", "An unexpected exception was caught in WUIExport", l_e);
            }
            else
            {
                WebuiLog.logError("WUIReport:133", "An unexpected exception was caught in WUIExport", l_e);
            }

            // Every caught exception ends here, including the invalid-subaction one thrown above.
            WebuiServlet.printErrorPage(p_rd, "UNKNOWN_ERROR", false);
        }
    }

    public static String getPrintRMExportPath(RequestData p_rd) throws Exception
    {
        // Builds the path that dispatchExport routes to printRMExport, which renders the empty RM
        // form.
        return WebuiUtil.getWebuiPath(ACTION_EXPORT, SUBACTION_START_RM_EXPORT, p_rd.getSecurityToken());
    }

    private static void printRMExport(RequestData p_rd, String p_errormsg) throws BridelinException
    {
        // The RM source browser is rooted at the RM root directory; the destination and log
        // browsers start at "/".
        String l_recordsRoot = RecordsManager5015.getRMRootDirectory(p_rd.getVirtualServer());
        p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getFullFilePath(p_rd.getEntryName()));
        // Cancel returns the user to the view of their home directory.
        p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiServlet.getViewPath(p_rd.getUser().getHomeDirectoryName(), p_rd.getSecurityToken()));
        p_rd.getReq().setAttribute("virtualServerName", p_rd.getVServer().getName());
        p_rd.getReq().setAttribute("browseRMSource", WebuiUtil.getBrowseURL(l_recordsRoot, null, l_recordsRoot, "exportform.sourcepath",
            p_rd.getSecurityToken()));
        p_rd.getReq().setAttribute("browseDestination", WebuiUtil.getBrowseURL("/", null, "/", "exportform.destinationpath", p_rd.getSecurityToken()));
        p_rd.getReq().setAttribute("logDestination", WebuiUtil.getBrowseURL("/", null, "/", "exportform.logDir", p_rd.getSecurityToken()));
        // Boolean.valueOf gives true only for "true" in any letter case. A missing parameter
        // therefore shows the back control, while a value such as "no" hides it.
        p_rd.getReq().setAttribute("showBack", Boolean.valueOf(ServletUtil.getStringParameter(p_rd.getReq(), "showBack", "true")));
        // p_errormsg is null on the first display and a message key when the form is re-rendered
        // after a failed check.
        JSPManager.doJSP("rm_webui_export.jsp", p_rd, p_errormsg);
    }

    private static void printCollabExport(RequestData p_rd, String p_errormsg) throws BridelinException
    {
        p_rd.getReq().setAttribute(FORM_TARGET, WebuiUtil.getFullFilePath(p_rd.getEntryName()));
        p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiServlet.getViewPath(p_rd.getUser().getHomeDirectoryName(), p_rd.getSecurityToken()));
        p_rd.getReq().setAttribute("virtualServerName", p_rd.getVServer().getName());
        // Unlike the RM form, the source browser starts at "/", and no showBack attribute is set.
        p_rd.getReq().setAttribute("browseRMSource", WebuiUtil.getBrowseURL("/", null, "/", "exportform.sourcepath", p_rd.getSecurityToken()));
        p_rd.getReq().setAttribute("browseDestination", WebuiUtil.getBrowseURL("/", null, "/", "exportform.destinationpath", p_rd.getSecurityToken()));
        p_rd.getReq().setAttribute("logDestination", WebuiUtil.getBrowseURL("/", null, "/", "exportform.logDir", p_rd.getSecurityToken()));
        JSPManager.doJSP("webui_export.jsp", p_rd, p_errormsg);
    }

    private static void printRMExportDone(RequestData p_rd) throws Exception
    {
        String l_source = ServletUtil.getStringParameter(p_rd.getReq(), "sourcepath", "");
        String l_fileLocationWFS = ServletUtil.getStringParameter(p_rd.getReq(), "destinationpath", "");
        String l_destinationXML = ServletUtil.getStringParameter(p_rd.getReq(), "targetpath", "");
        // A ticked checkbox submits "on"; any other value or a missing parameter gives false.
        boolean l_includeRole = ServletUtil.getStringParameter(p_rd.getReq(), "includeRoles", "").equals("on") ? true : false;
        boolean l_includeAbility = ServletUtil.getStringParameter(p_rd.getReq(), "includeAbility", "").equals("on") ? true : false;
        boolean l_includeUserGroup = ServletUtil.getStringParameter(p_rd.getReq(), "includeUserGroup", "").equals("on") ? true : false;
        boolean l_includeDisposition = ServletUtil.getStringParameter(p_rd.getReq(), "includeDisposition", "").equals("on") ? true: false;
        boolean l_includeDocclass = ServletUtil.getStringParameter(p_rd.getReq(), "includeDocclass", "").equals("on") ? true : false;
        boolean l_includeMetadata = ServletUtil.getStringParameter(p_rd.getReq(), "includeMetadata", "").equals("on") ? true : false;
        boolean l_includeDirectory = ServletUtil.getStringParameter(p_rd.getReq(), "includeDirectory", "").equals("on") ? true : false;
        boolean l_includeFile = ServletUtil.getStringParameter(p_rd.getReq(), "includeFile", "").equals("on") ? true : false;
        boolean l_includeLog = ServletUtil.getStringParameter(p_rd.getReq(), "includeLog", "").equals("on") ? true : false;
        boolean l_overwrite = ServletUtil.getStringParameter(p_rd.getReq(), "overwrite", "").equals("on") ? true : false;

        // When onlyRM is "true", the source is taken as relative to the RM root: a root of "/rm"
        // and a source of "plans" give "/rm/plans". Otherwise the submitted value is looked up as
        // it is.
        if (ServletUtil.getStringParameter(p_rd.getReq(), "onlyRM", "").equals("true"))
        {
            l_source = RecordsManager5015.getRMRootDirectory(p_rd.getVirtualServer()) + '/' + l_source;
        }

        ExportOptions l_exportOption = new ExportOptions();
        l_exportOption.setExportRolesFlag(l_includeRole);
        l_exportOption.setExportAbilitiesFlag(l_includeAbility);
        l_exportOption.setExportPrincipalsFlag(l_includeUserGroup);
        l_exportOption.setExportDispositionSchedulesFlag(l_includeDisposition);
        l_exportOption.setExportDocumentClassesFlag(l_includeDocclass);
        l_exportOption.setExportPropertiesFlag(l_includeMetadata);
        l_exportOption.setExportOverwriteFileFlag(l_overwrite);
        l_exportOption.setExportActionLogFlag(l_includeLog);
        l_exportOption.setExportDirectoriesFlag(l_includeDirectory);
        l_exportOption.setExportFilesFlag(l_includeFile);

        // logDir and logpath are the directory and the file name of the export log; they are
        // joined by "/" when the thread is created.
        String l_logDirStr = ServletUtil.getStringParameter(p_rd.getReq(), "logDir", "");
        String l_logFileName = ServletUtil.getStringParameter(p_rd.getReq(), "logpath", "");

        // The source is validated first. A missing entry and a plain file both fail the instanceof
        // test, since instanceof is false for null.
        FileSystemEntry l_sourceDir = FileSystem.findEntry(p_rd.getVirtualServer(), l_source, false, p_rd.getContext());
        if (!(l_sourceDir instanceof FileSystemDirectory))
        {
            printRMExport(p_rd, "EXPORT_SOURCE_DIR_NOT_EXIST");
            return;
        }

        // targetpath names the XML output; only emptiness is checked here.
        if (l_destinationXML.equals(""))
        {
            printRMExport(p_rd, "EXPORT_FORM_NOT_FILLED");
            return;
        }

        // The empty case gets its own message before any lookup; an unresolved path later reports
        // the same key.
        if (l_fileLocationWFS.equals(""))
        {
            printRMExport(p_rd, "EXPORT_DESTINATION_DIR_NOT_EXIST");
            return;
        }
        // The leading slash is added before the lookup, so a path picked or typed without one
        // still resolves from the root.
        l_fileLocationWFS = WebuiUtil.addLeadingSlash(l_fileLocationWFS);
        FileSystemEntry l_destDir = FileSystem.findEntry(p_rd.getVirtualServer(), l_fileLocationWFS, false, p_rd.getContext());
        if (!(l_destDir instanceof FileSystemDirectory))
        {
            printRMExport(p_rd, "EXPORT_DESTINATION_DIR_NOT_EXIST");
            return;
        }

        // An empty log directory and one that does not resolve to a directory both report the same
        // message key.
        if ("".equals(l_logDirStr))
        {
            printRMExport(p_rd, "EXPORT_FORM_NOT_LOG_FILLED");
            return;
        }
        l_logDirStr = WebuiUtil.addLeadingSlash(l_logDirStr);
        FileSystemEntry l_logDir = FileSystem.findEntry(p_rd.getVirtualServer(), l_logDirStr, false, p_rd.getContext());
        if (!(l_logDir instanceof FileSystemDirectory))
        {
            printRMExport(p_rd, "EXPORT_FORM_NOT_LOG_FILLED");
            return;
        }

        // The log file name is only checked for emptiness; it is not looked up, since the export
        // writes it.
        if ("".equals(l_logFileName))
        {
            printRMExport(p_rd, "EXPORT_FORM_LOG_FILE_NOT_FILLED");
            return;
        }

        // Compared with equals: the export output and its log may not share a directory.
        if (((FileSystemDirectory) l_destDir).equals(l_logDir))
        {
            printRMExport(p_rd, "EXPORT_LOG_OUTPUT_DIRECTORY_SAME");
            return;
        }
        // Document classes may be exported only by users allowed to view them. This is the last
        // check, run after every path check has passed.
        if (!p_rd.canViewDocumentClasses() && l_exportOption.getExportDocumentClassesFlag())
        {
            printRMExport(p_rd, "EXPORT_DOC_CLASS_NO_VIEW_ABILITY");
            return;
        }

        // Only the destination directory's name from getName is passed, not the full path held in
        // l_fileLocationWFS. The log path joins directory and file name: "/logs" and "export.log"
        // give "/logs/export.log". The virtual server is passed in two argument positions.
        WUIExportThread l_exporter = WUIExportThread.getInstance( (FileSystemDirectory) l_sourceDir, l_destDir.getName(), l_destinationXML, p_rd
            .getVirtualServer(), l_exportOption, l_logDirStr + "/" + l_logFileName, p_rd.getVirtualServer(), p_rd.getContext());
        // A null result means the limit of concurrently running export threads has been reached.
        if (l_exporter != null)
        {
            // The thread is started before the page is rendered, so the response returns while the
            // export is still running.
            l_exporter.start();
            String[] l_args =
            {
                l_logDirStr + "/" + l_logFileName, l_fileLocationWFS
            };
            // The status message receives the log path and the destination path as its two
            // arguments.
            p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("EXPORT_THREAD_MESSAGE", l_args));
            // Re-renders the same form page, now carrying msgStatus, with no error message.
            JSPManager.doJSP("rm_webui_export.jsp", p_rd, null);
        }
        else
        {
            //There is already the maximum number of export threads running
            printRMExport(p_rd, "EXPORT_THREAD_ALREADY_MAX_LIMIT");
        }
    }

    /**
     * Follows the same flow as printRMExportDone with three differences. Disposition schedules are
     * never exported. The source must be non-empty and is given a leading slash before the lookup,
     * with no RM-root prefix. Every re-rendered page is the collaboration form.
     */
    private static void printCollabExportDone(RequestData p_rd) throws Exception
    {
        String l_source = ServletUtil.getStringParameter(p_rd.getReq(), "sourcepath", "");
        String l_fileLocationWFS = ServletUtil.getStringParameter(p_rd.getReq(), "destinationpath", "");
        String l_destinationXML = ServletUtil.getStringParameter(p_rd.getReq(), "targetpath", "");
        String l_logDirStr = ServletUtil.getStringParameter(p_rd.getReq(), "logDir", "");
        String l_logFileName = ServletUtil.getStringParameter(p_rd.getReq(),"logpath", "");
        boolean l_includeRole = ServletUtil.getStringParameter(p_rd.getReq(), "includeRoles", "").equals("on") ? true : false;
        boolean l_includeAbility = ServletUtil.getStringParameter(p_rd.getReq(), "includeAbility", "").equals("on") ? true : false;
        boolean l_includeUserGroup = ServletUtil.getStringParameter(p_rd.getReq(), "includeUserGroup", "").equals("on") ? true : false;
        boolean l_includeDocclass = ServletUtil.getStringParameter(p_rd.getReq(), "includeDocclass", "").equals("on") ? true : false;
        boolean l_includeMetadata = ServletUtil.getStringParameter(p_rd.getReq(), "includeMetadata", "").equals("on") ? true : false;
        boolean l_includeDirectory = ServletUtil.getStringParameter(p_rd.getReq(),"includeDirectory", "").equals("on") ? true : false;
        boolean l_includeFile = ServletUtil.getStringParameter(p_rd.getReq(),"includeFile", "").equals("on") ? true : false;
        boolean l_includeLog = ServletUtil.getStringParameter(p_rd.getReq(),"includeLog", "").equals("on") ? true : false;
        boolean l_overwrite = ServletUtil.getStringParameter(p_rd.getReq(),"overwrite", "").equals("on") ? true : false;

        ExportOptions l_exportOption = new ExportOptions();
        l_exportOption.setExportRolesFlag(l_includeRole);
        l_exportOption.setExportAbilitiesFlag(l_includeAbility);
        l_exportOption.setExportPrincipalsFlag(l_includeUserGroup);
        // Fixed to false: no disposition parameter is read in the collaboration flow.
        l_exportOption.setExportDispositionSchedulesFlag(false);
        l_exportOption.setExportDocumentClassesFlag(l_includeDocclass);
        l_exportOption.setExportPropertiesFlag(l_includeMetadata);
        l_exportOption.setExportOverwriteFileFlag(l_overwrite);
        l_exportOption.setExportActionLogFlag(l_includeLog);
        l_exportOption.setExportDirectoriesFlag(l_includeDirectory);
        l_exportOption.setExportFilesFlag(l_includeFile);

        // Unlike the RM flow, an empty source is rejected before any lookup.
        if ("".equals(l_source))
        {
            printCollabExport(p_rd, "EXPORT_SOURCE_DIR_NOT_EXIST");
            return;
        }
        // Source paths here are always taken from the root of the virtual server.
        l_source = WebuiUtil.addLeadingSlash(l_source);
        FileSystemEntry l_sourceDir = FileSystem.findEntry(p_rd.getVirtualServer(), l_source, false, p_rd.getContext());
        if (!(l_sourceDir instanceof FileSystemDirectory))
        {
            printCollabExport(p_rd, "EXPORT_SOURCE_DIR_NOT_EXIST");
            return;
        }

        if (l_destinationXML.equals(""))
        {
            printCollabExport(p_rd, "EXPORT_FORM_NOT_FILLED");
            return;
        }

        if (l_fileLocationWFS.equals(""))
        {
            printCollabExport(p_rd, "EXPORT_DESTINATION_DIR_NOT_EXIST");
            return;
        }
        l_fileLocationWFS = WebuiUtil.addLeadingSlash(l_fileLocationWFS);
        FileSystemEntry l_destDir = FileSystem.findEntry(p_rd.getVirtualServer(), l_fileLocationWFS, false, p_rd.getContext());
        if (!(l_destDir instanceof FileSystemDirectory))
        {
            printCollabExport(p_rd, "EXPORT_DESTINATION_DIR_NOT_EXIST");
            return;
        }

        if ("".equals(l_logDirStr))
        {
            printCollabExport(p_rd, "EXPORT_FORM_NOT_LOG_FILLED");
            return;
        }
        l_logDirStr = WebuiUtil.addLeadingSlash(l_logDirStr);
        FileSystemEntry l_logDir = FileSystem.findEntry(p_rd.getVirtualServer(), l_logDirStr, false, p_rd.getContext());
        if (!(l_logDir instanceof FileSystemDirectory))
        {
            printCollabExport(p_rd, "EXPORT_FORM_NOT_LOG_FILLED");
            return;
        }

        if ("".equals(l_logFileName))
        {
            printCollabExport(p_rd, "EXPORT_FORM_LOG_FILE_NOT_FILLED");
            return;
        }

        // As in the RM flow, the output and log directories must differ.
        if (((FileSystemDirectory) l_destDir).equals(l_logDir))
        {
            printCollabExport(p_rd, "EXPORT_LOG_OUTPUT_DIRECTORY_SAME");
            return;
        }
        if (!p_rd.canViewDocumentClasses() && l_exportOption.getExportDocumentClassesFlag())
        {
            printCollabExport(p_rd, "EXPORT_DOC_CLASS_NO_VIEW_ABILITY");
            return;
        }

        // Takes the same arguments as in the RM flow; the source here is an absolute path, not one
        // under the RM root.
        WUIExportThread l_exporter = WUIExportThread.getInstance( (FileSystemDirectory) l_sourceDir, l_destDir.getName(), l_destinationXML, p_rd
            .getVirtualServer(), l_exportOption, l_logDirStr + "/" + l_logFileName, p_rd.getVirtualServer(), p_rd.getContext());
        if (l_exporter != null)
        {
            // Started before the page renders, so the export continues after this request
            // completes.
            l_exporter.start();
            String[] l_args =
            {
                l_logDirStr + "/" + l_logFileName, l_fileLocationWFS
            };
            p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("EXPORT_THREAD_MESSAGE", l_args));
            // Re-renders the collaboration form with the status message and no error.
            JSPManager.doJSP("webui_export.jsp", p_rd, null);
        }
        else
        {
            //There is already the maximum number of export threads running
            printCollabExport(p_rd, "EXPORT_THREAD_ALREADY_MAX_LIMIT");
        }
    }

    static {com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/WUIExport.java#1 $");}
}
