package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.BridelinHttpServlet;
import com.bridelin.fileSystem.trash.TrashUtil;
import com.bridelin.security.api.AuthenticationException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.TicketAuthenticationException;
import com.bridelin.security.api.TransactionLimitExceededException;
import com.bridelin.storageServer.api.BandwidthExceededException;
import com.bridelin.storageServer.api.EntryDeleteException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.EntryPermissionException;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.storageServer.api.EntryWriteException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemEntryException;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.storageServer.api.RecursiveLockException;
import com.bridelin.storageServer.api.StorageServerIOException;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.storageServer.api.classification.ClassificationPermissionsException;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.api.webApplication.ServletContextConfigData;
import com.bridelin.util.api.FileSystemEntryComparator;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.mail.MultipartMessageViewer;
import com.bridelin.webui.recordManagement.Accede;
import com.bridelin.webui.recordManagement.DispositionPhase;
import com.bridelin.webui.recordManagement.DispositionRuleWebUI;
import com.bridelin.webui.recordManagement.DispositionScheduleWebUI;
import com.bridelin.webui.recordManagement.RMUpload;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.webui.recordManagement.Untransfer;
import com.bridelin.webui.recordManagement.WUIEmailRecords;
import com.bridelin.webui.recordManagement.WUIRecordsManagementAdmin;
import com.bridelin.webui.reports.WUIReport;
import com.bridelin.webui.tasks.TaskUi;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.actions.LoginAction;
import com.bridelin.webview.filemanager.util.FileManagerUtil;
import com.bridelin.webview.widgets.UrlFactory;
import com.bridelin.workflow.api.TaskAlreadyCompletedException;
import com.bridelin.workflow.api.docflow.InstanceOutOfSyncException;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
         *  This Servlet dispatches and handles logic for the Web UI.
         */
public class WebuiServlet extends BridelinHttpServlet
{
  /** Used to check if body of frameset is correct. */
  public static final String ACTION_FRAMESET ="frameset";

  /** 
          * Calling this action redirects to the IntelliTTach link for the requested entry.
          */
  public static final String ACTION_EMAIL_ATTACH = "ittach";

  /** This action refers to a download of a file or directory. */
  public static final String ACTION_DOWNLOAD    ="download";
  /** Browse directory. */
  public static final String ACTION_BROWSE      ="browse";
  /** Action to search for a user in order to find that users name or userid */
  public static final String ACTION_FINDUSER    ="findUser";


  /** Subaction used for printing full frameset.  This is what is inside the frameset tags. */
  public static final String SUBACTION_PRINT = "print";

  /** Subaction used for printing error page */
  public static final String SUBACTION_PRINT_ERROR = "errorPage";

  /** Subaction used for viewing an entry. */
  public static final String SUBACTION_VIEW = "view";

  /** Message from the resource bundle for a general permission error */
  public static final String GENERIC_PERMISSIONS_ERROR = "GENERIC_PERMISSION";

  /** Parameter to tell what type of browse to do.  Default is folders only. */
  public static final String PARAM_BROWSE_MODE = "browseMode";

  /** Parameter to tell whether or not to return only the relative path or include the root. */
  public static final String PARAM_BROWSE_RETURNROOT = "returnRoot";

  /** Parameter telling what form element we are setting */
  public static final String PARAM_USER_RETURN = "returnValue";

  /** constant telling there is a browse mode where both files and folders apply. */
  public static final int VALUE_BROWSE_SELECT_FILE_AND_DIR = 0;
  /** constant telling there is a browse mode where only folders apply. */
  public static final int VALUE_BROWSE_SELECT_DIRECTORIES = 1;
  /** constant telling there is a browse mode where only files apply. */
  public static final int VALUE_BROWSE_SELECT_FILES = 2;
  /** constant telling there is a browse mode where only records apply. */
  public static final int VALUE_BROWSE_SELECT_RECORDS = 3;

  /** Value telling what form element we want back.  In this case, the userid. */
  public static final String VALUE_USER_ID = "userid";
  
  /** Value telling what form element we want back.  In this case, the user email. */
  public static final String VALUE_USER_EMAIL = "userEmail";

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/WebuiServlet.java#1 $");
  }


  /** Handle Get Requests, mostly by diverting them to a doJSP method */
  public void doGet(HttpServletRequest p_req, HttpServletResponse p_res) throws ServletException, IOException
  {
    p_req.setCharacterEncoding("UTF-8");

    RequestData l_rd = new RequestData(p_req, p_res, getServletContext());
    if (l_rd.getAuthFailed()) {
      AuthenticationException l_ae = l_rd.getAuthException();
      if (l_ae != null && l_ae instanceof com.bridelin.security.api.TicketAuthenticationException) {
        Ticket l_ticket = ((TicketAuthenticationException)l_ae).getTicket();
        if (l_ticket != null) {
          printTicketPasswordScreen(l_ticket, l_rd);
        } else {
          JSPManager.doJSP("error.jsp",l_rd,"TICKET_NOT_FOUND");
        }
        return;
      }
    }
    if (l_rd.m_constructedCleanly) {
      try 
      {
        try
        {
          if ((!Parameters.isWebUIEnabled()) || (!Parameters.isReady())) 
          { 
            printErrorPage(l_rd, "WEBUI_DISABLED", false);
            return; 
          } 
          // For actions that deal with entries, get a WebuiURL object and save it in the 
          // request data for use later.
          WebuiURL l_entryWebuiURL;
          try
          {
            l_entryWebuiURL = new WebuiURL(l_rd);
            l_rd.setEntryURL(l_entryWebuiURL);
          }
          catch (Exception l_e)
          {
            if (ServletUtil.getStringParameter(l_rd.getReq(),"bookmark",null) != null ) {
              printErrorPage(l_rd, "ERROR_BROKEN_BOOKMARK", false);
              return;
            } else {
              printErrorPage(l_rd, "NO_SUCH_USER_OR_DIR", false);
              if (WebuiLog.m_bTraceOn) {
                WebuiLog.logTrace("WebuiServlet:88","Error handling requested entry");
              }
              return;
            }
          }

          // A download of the root label is allowed without an entry.
          if(l_rd.getEntry() == null && !(l_rd.getAction().equals(ACTION_DOWNLOAD) && l_rd.getEntryName().equals("/"+l_rd.getMessageBundle().getString("ROOT"))))
          {
            throw new EntryNotFoundException("WebuiServlet:174",l_rd.getEntryName(),l_rd.getContext());
          }
          Boolean l_printFullFrame = WebuiUtil.getBooleanParameter(l_rd.getReq(),"fullFrame",Boolean.FALSE);
          if (l_printFullFrame) {
            printFilesFrameset(l_rd);
          } else {
            // Runs the requested action only when no frameset has been printed, so a fullFrame
            // request writes a single output to the response.
            actionHandler(l_rd);
          }
          // Commits only on the success path, then clears the context so the finally block below
          // finds null and does not roll back what was just committed.
          if ( l_rd.getContext() != null) {
            l_rd.getContext().commitContext();
          }
          l_rd.setContext(null);
        }
        finally
        {
          // Reached with a live context only when the try above threw before setContext(null), so
          // any uncommitted work of a failed request is rolled back here.
          if ( l_rd.getContext() != null) {
            l_rd.getContext().rollbackContext();
          }
        }
      }
      catch (Exception l_e)
      {
        // Once the response is committed, the error pages below can no longer be shown, so this
        // log line is the only record of the failure; IOExceptions are left out because they
        // usually mean the client went away.
        if (l_rd.getRes().isCommitted() && !(l_e instanceof IOException)) {
          WebuiLog.logError("WebuiServlet:125","Caught Exception, but response already sent to user.", l_e);
        }
        String l_errorEntry =""; 
        if (l_e instanceof FileSystemEntryException)
          l_errorEntry = ((FileSystemEntryException)l_e).getEntryName();
        // special case for a locking resource
        if( l_e instanceof EntryLockedException)
        {
          if (!l_rd.getRes().isCommitted()) {
            printErrorPage(l_rd, "ENTRY_LOCKED", l_errorEntry, false);
          }
          return;
        }
        if( l_e instanceof RecursiveLockException){
          if (!l_rd.getRes().isCommitted()) {
            printErrorPage(l_rd, "ERROR_SOMETHING_LOCKED",l_errorEntry, false);
          }
          return;
        }

        //handle the exceptions which are 100% for NON-anonymous fails.
        if( l_e instanceof EntryPermissionDeniedException)
        {
          //Either:
          // 1.  We are processing an Intellittach request and require a HTTP redirect in order to login
          // 2.  We are trying to "Browse" to a folder and we are logged in as unauthenticated.  In which case,
          //     we need to slightly change the error message.
          String l_clientParameter = l_rd.getReq().getParameter("wfc");
          // 1.
          if ( l_clientParameter != null && l_clientParameter.equals("yes")){
            // With wfc=yes, a denied request is redirected so the client can log in, instead of
            // being shown an error page.
            String l_URL = UrlFactory.getWebuiRedirctURL(l_rd.getReq());
            l_rd.getRes().sendRedirect(l_URL);
            return;
          }
          // 2.
          if( l_e instanceof EntryReadException)
          {
            if (!l_rd.getRes().isCommitted()) {
              printErrorPage(l_rd, "PERMISSIONS_DENIED", l_errorEntry, true);
            }
            if (WebuiLog.m_bTraceOn) {
              WebuiLog.logTrace("WebuiServlet:139","Read Permission denied on : " + ((EntryReadException)l_e).getEntryName() + " to " + l_rd.getUser().getPrincipalID());
            }
            return;
          } else if( l_e instanceof EntryWriteException || l_e  instanceof EntryDeleteException || l_e instanceof EntryPermissionException){
            if (!l_rd.getRes().isCommitted()) {
              printErrorPage(l_rd, "GENERIC_PERMISSION", l_errorEntry, true);
            }
            if (WebuiLog.m_bTraceOn) {
              WebuiLog.logTrace("WebuiServlet:165","Privilege denied: " + l_e.getMessage());
            }
            return;
          } else{  
            //return, we have dealt with the entry permission denied exception....
            return;
          }
        }
        else if( l_e instanceof StorageServerIOException || l_e instanceof SocketException)
        {
          if( WebuiLog.isInfoLogging() )
            WebuiLog.logInfo("WebuiServlet:178","Lost connection to client.  They probably hit the stop button.", l_e);
          return;
        } 
        else if( l_e instanceof BandwidthExceededException) 
        { 
          if (WebuiLog.m_bTraceOn) {
            WebuiLog.logTrace("WebuiServlet:159","Bandwidth exceeded: " + l_e.getMessage());
          }
          if (!l_rd.getRes().isCommitted()) {
            printErrorPage(l_rd, "BANDWIDTH_EXCEEDED_FOR_REQUEST", l_errorEntry, false); 
          }
          return; 
        }
        else if( l_e instanceof QuotaExceededException ) 
        { 
          if (!l_rd.getRes().isCommitted()) {
            printErrorPage(l_rd, "NO_ROOM", l_errorEntry, false); 
          }
          return; 
        }
        else if ((l_e instanceof BridelinException) && (((BridelinException)l_e).isWrappedInstanceOf(TransactionLimitExceededException.class))) 
        {
          if (WebuiLog.m_bTraceOn) {
            WebuiLog.logTrace("WebuiServlet:274","TransactionalLimitExceeced: " + l_e.getMessage());
          }
          printErrorPage(l_rd, "TRANSACTION_LIMIT_EXCEEDED",false);
          return;
        }
        else if ((l_e instanceof BridelinException) && (((BridelinException)l_e).isWrappedInstanceOf(InstanceOutOfSyncException.class) ||
          ((BridelinException)l_e).isWrappedInstanceOf(TaskAlreadyCompletedException.class) ||
          ((BridelinException)l_e).isWrappedInstanceOf(EntryMissingException.class))) 
        {
          // We use the same message for all 3 of these exceptions. They all indicate that the user is out of sync.
          if (WebuiLog.m_bTraceOn) {
            WebuiLog.logTrace("WebuiServlet:258",l_e.getClass().getName() + ": " + l_e.getMessage());
          }
          printErrorPage(l_rd, "XM_INSTANCE_OUT_OF_SYNC",false);
          return;
        }
        else if( l_e instanceof VetoEventException)
        {
          if (WebuiLog.m_bTraceOn) {
            WebuiLog.logTrace("WebuiServlet:151","Privilege denied: " + l_e.getMessage());
          }
          if (!l_rd.getRes().isCommitted()) {
            printErrorPage(l_rd, "EVENT_VETOED", l_errorEntry, false);
          }
          return;
        }
        else if( l_e instanceof ClassificationPermissionsException)
        {
          if (!l_rd.getRes().isCommitted()) {
            printErrorPage(l_rd, "GENERIC_PERMISSION", l_errorEntry, true);
          }
          if (WebuiLog.m_bTraceOn) {
            WebuiLog.logTrace("WebuiServlet:236","Privilege denied: " + l_e.getMessage());
          }
          return;
        }
        else if( l_e instanceof EntryNotFoundException )
        {
          EntryNotFoundException l_exNotFound  = ((EntryNotFoundException)l_e);
          if (!l_rd.getRes().isCommitted()) {
            printErrorPage(l_rd, l_exNotFound.getErrorMessage(), l_exNotFound.getEntryName(),false);
          }
          return;
        }
        else if(l_e instanceof IOException)
        {
          if (WebuiLog.m_bTraceOn) {
            WebuiLog.logTrace("WebuiServlet:218","IOException Caught in doGet, client aborted request.");
          }
        }
        else 
        {
          WebuiLog.logError("WebuiServlet:181","Unknown unhandled Web UI error occured " + l_e.getMessage(),l_e);
        } 
        // Shared fallback for IOException and any exception type not handled above.
        if (!l_rd.getRes().isCommitted()) {
          printErrorPage(l_rd, "ERROR_UNEXPECTED_ERROR", l_errorEntry, false);
        }
        return;
      }
    }
  }

  /**
   * Since post requests are handled same as get requests, at least for now,
   * just call doGet()
   */
  public void doPost(HttpServletRequest p_req, HttpServletResponse p_res) throws ServletException, IOException
  {
    doGet(p_req, p_res);
  }

  /**
   * For WebDAV support
   */
  public void doOptions(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
  {
    resp.setContentType("text/html");
    // Advertises WebDAV class 1 and 2 compliance and the full method list, so DAV clients can tell
    // that this path accepts authoring requests.
    resp.setHeader("DAV","1,2");
    resp.setHeader("MS-Author-Via", "DAV");
    resp.setHeader("Allow","GET, HEAD, POST, PUT, DELETE, OPTIONS, TRACE, PROPFIND, PROPPATCH, MKCOL, COPY, MOVE, LOCK, UNLOCK");
    // An OPTIONS response has no body, so the length is zero even though a content type is set.
    resp.setContentLength(0);
  }

  public String getServletInfo()
  {
    return("This servlet does dispatching and logic for the Web UI for WFS");
  }

  public static String getServletPath() 
  {
    return(Parameters.getWebUIServletPath());
  }

  public static String getViewPath(String p_filePathName, String p_securityToken) 
  {
    String l_fileName = p_filePathName;
    return( WebuiUtil.getWebuiPath(l_fileName, ACTION_FRAMESET,SUBACTION_VIEW, null,p_securityToken) );
  }

  /**
          * Get the URL used to open the file or directory specified by p_entry.
          */
  public static String getOpenPath(RequestData p_rd, FileSystemEntry p_entry) throws Exception
  {
    if( p_entry instanceof FileSystemFile)
    {
      // Files open through their WebDAV URL, while directories open in the Web UI frameset view.
      return(p_rd.getFullWebdavURL(p_entry.getName()));
    }
    else if( p_entry instanceof FileSystemDirectory)
    {
      return(WebuiServlet.getViewPath(p_entry.getName(),p_rd.getSecurityToken()));
    } 
    else
    {
      // Reached only for an entry that is neither a file nor a directory, including null.
      throw new Exception("WebuiServlet:218");
    }
  }

  /**
          *  Get a full frame URL for a request to open a file or directory.
          */
  public static String getFullFramesetPath(String p_filePathName, String p_securityToken) 
  {
    // Adds a dummy "x=y" parameter so the security-token parameter from getSecurityTokenParam can
    // always be appended after the "?".
    return(getServletPath() + ServletUtil.string2HttpSafe(p_filePathName) + "?x=y" + WebuiUtil.getSecurityTokenParam(p_securityToken));
  }

  /** Get the image to be used for a FileSystemEntry.  Uses mime-type. */
  public static String getImageURL(FileSystemEntry p_entry,RequestData p_rd) 
  {
    String l_mimeType = "";

    // Records-management entries get their icon from their record type and display state instead
    // of their MIME type.
    if(RequestData.isRecordManagementSpace(p_entry))
    {
      try
      {
        if (p_entry instanceof FileSystemDirectory) 
        {
          FileSystemDirectory l_dir = (FileSystemDirectory)p_entry;
          // The checks run from the most specific container type down: series, then category, then
          // folder.
          if (RecordsManager5015.isSeries(l_dir))
          {
            l_mimeType = "xythoswebui/series";
          } 
          else if (RecordsManager5015.isRecordCategory(l_dir,p_rd.getContext()))
          {
            l_mimeType = "xythoswebui/recordcat";
          } 
          else if (RecordsManager5015.isRecordFolder(l_dir,p_rd.getContext()))
          {
            // Display states map to icons as 0 normal, 1 await-fd, 2 frozen, 3 disposed. Any other
            // value leaves the MIME type empty, so the default icon is used.
            int l_folderDisplaySate = RecordUtil.getRecordFolderDisplayState(l_dir, p_rd.getContext());
            if (l_folderDisplaySate == 0)
            {
              l_mimeType = "xythoswebui/recordfolder";
            } 
            else if (l_folderDisplaySate == 3)
            {
              l_mimeType = "xythoswebui/recordfolder-disposed";
            }
            else if (l_folderDisplaySate == 1)
            {
              l_mimeType = "xythoswebui/recordfolder-await-fd";
            }
            else if (l_folderDisplaySate == 2)
            {
              l_mimeType = "xythoswebui/recordfolder-frozen";
            }
          }
        }
        else if (p_entry instanceof FileSystemFile)
        {
          FileSystemFile l_record = (FileSystemFile)p_entry;
          int l_recordDisplaySate = RecordUtil.getRecordDisplayState(l_record,p_rd.getContext());
          if (l_recordDisplaySate == 0)
          {
            if (RecordsManager5015.isEmailRecord(l_record,p_rd.getContext()))
            {
              l_mimeType = "xythoswebui/emailrecord";
            } 
            else if (RecordsManager5015.isPhysicalRecord(l_record,p_rd.getContext()))
            {
              l_mimeType = "xythoswebui/physrecord";
            }
            else
            {
              l_mimeType = "xythoswebui/record";
            }
          }
          else if (l_recordDisplaySate == 3)
          {
            l_mimeType = "xythoswebui/record-disposed";
          }
          else if (l_recordDisplaySate == 1)
          {
            l_mimeType = "xythoswebui/record-await-fd";
          }
          else if (l_recordDisplaySate == 2)
          {
            l_mimeType = "xythoswebui/record-frozen";
          }
        }
      }
      catch (BridelinException l_e)
      {
        // A failed RM lookup is logged and leaves the MIME type empty, so the page still renders
        // with the default icon.
        WebuiLog.logError("WebuiServlet:369", "Error checking RM Object", l_e);
      }
    }
    else if(p_entry instanceof FileSystemDirectory)
    {
      // The request's own entry is used as the parent of the listed entries, so the trash and
      // overwritten-files icons are only chosen while its listing is shown.
      FileSystemEntry l_requestEntry = null;
      try
      {
        l_requestEntry = p_rd.getEntry();
      }
      catch (Exception l_e) {}
      if ((l_requestEntry != null) && (l_requestEntry instanceof FileSystemDirectory))
      {
        FileSystemDirectory l_parentDir = (FileSystemDirectory) l_requestEntry;

        if (p_entry.getName().equals(l_parentDir.getTrashcanPath()))
        {
          l_mimeType = "xythoswebui/trash";
        }
        else
        {
          try
          {
            if (FileManagerUtil.isTrash(l_parentDir) && p_entry.getName().equals(l_parentDir.getName() + "/" + TrashUtil.getOverwrittenFilesDirectoryName(l_parentDir.getName(), p_entry.getVirtualServer(), p_rd.getContext())))
            {
              l_mimeType = "xythoswebui/overwritten-files";
            }
          }
          catch (BridelinException e)
          {
            WebviewUtil.log("WebuiServlet:getImageUrl(FileSystemEntry, RequestData)", e);
          }
        }
      }
      // A directory that matched no special case still gets the plain folder icon.
      if (l_mimeType.equals(""))
      {
        l_mimeType = "xythoswebui/folder";
      }
    }
    else if(p_entry instanceof FileSystemFile)
    {
      try 
      {
        // The file icon follows the file's stored MIME type. If reading it fails, the type stays
        // empty.
        l_mimeType = ((FileSystemFile)p_entry).getFileMimeType();
      } 
      catch(BridelinException l_xe) 
      {
        //just leave mime type empty
      }
    }

    return getImageURL(l_mimeType, p_rd);
  }

  public static String getImageURL(String p_mimeType,RequestData p_rd)
  {
    // Builds the icon URL from the outPrefix request attribute and the icon name that WebuiIcon
    // maps to the MIME type.
    return(p_rd.getReq().getAttribute("outPrefix") + "/static/images/"+WebuiIcon.getIcon(p_mimeType));
  }

  /**
   * Returns up to p_limit ancestors of p_entryName, from the outermost down to the direct parent;
   * a p_limit of -1 means no limit. The climb stops at the empty name, at "/" when the root is not
   * readable, or when it leaves p_strBrowseRoot. Example: "/a/b/c/d" with root "/" and limit 3
   * gives [/a, /a/b, /a/b/c].
   */
  private static FileSystemEntry[] getAllParents(RequestData p_rd, String  p_entryName, String p_strBrowseRoot, int p_limit) throws Exception 
  {
    // Keep the list in an array list in reverse order because we don't know how deep the tree goes, but
    // we want to actually return them in a list with the very base one first.
    List<FileSystemEntry> l_parentEntryPaths = new ArrayList<FileSystemEntry>();
    String l_parent = FileSystemUtil.getParentFullName(p_entryName);
    int ii=0;

    while ((ii < p_limit || p_limit == -1) && 
      !l_parent.equals("")&& 
      (p_rd.isRootReadable() || !(l_parent.equals("/")))&&
      WebuiUtil.isChildOrSelf(l_parent, p_strBrowseRoot)) 
    {
      // A missing ancestor is reported as the original entry not being found.
      FileSystemEntry l_fsAncestor = FileSystem.findEntry(p_rd.getVirtualServer(),l_parent,false,p_rd.getContext());
      if ( l_fsAncestor == null ) {
        throw new EntryNotFoundException("WebuiServlet:467",p_entryName,p_rd.getContext());}
      l_parentEntryPaths.add( l_fsAncestor );
      l_parent = FileSystemUtil.getParentFullName(l_parent);
      ii++;
    }
    FileSystemEntry[] l_return = new FileSystemEntry[l_parentEntryPaths.size()];
    for (int i=0 ; i<l_parentEntryPaths.size() ; i++) {
      // Reverses the list, which was collected from the nearest parent outward, so the shallowest
      // ancestor comes first.
      l_return[i] = l_parentEntryPaths.get(l_parentEntryPaths.size()-1-i);
    }
    return(l_return);
  }

  public static String getPrintErrorPath(String p_error, boolean p_permissionType) throws Exception
  {
    // The error key is appended without encoding, so callers must pass a key that is already
    // URL-safe.
    return(WebuiUtil.getWebuiPathNoToken(ACTION_FRAMESET,SUBACTION_PRINT_ERROR) + "&error=" + p_error + "&errorTypePermissions=" + (p_permissionType ? "TRUE" : "FALSE"));
  }

  public static String getPrintFullFramesetViewRootPath(String p_sessionID, String p_securityToken) {
    String l_rootPath = WebuiUtil.getWebuiPath("/", ACTION_FRAMESET,SUBACTION_PRINT,null,p_securityToken);
    // The session id is added only when it is non-empty.
    if ( p_sessionID != null && !(p_sessionID.equals("")) ) {
      l_rootPath += "&XY_sessionid="+p_sessionID;
    }
    return( l_rootPath );
  }


  public static void printErrorPage(RequestData p_rd, String p_error, boolean p_permissionError)
  {
    printErrorPage(p_rd, p_error, null, p_permissionError);
  }

  /** Return whether the user has write permission for the entry specified by the given path. */
  public static boolean canUserWrite(RequestData p_rd, String p_entryName) 
  {
    try
    {
      FileSystemEntry l_entry = FileSystem.findEntry(p_rd.getVServer(), p_entryName, false,p_rd.getContext());
      // Null or missing entries and any lookup failure all count as not writable.
      return (l_entry != null && p_rd.getContext().isEntryWriteable(l_entry));
    }
    catch( BridelinException l_xe) 
    {
      return(false);
    }
  }

  /** Returns the view page (as JSP) for a FileSystemEntry
   * @param p_rd Request data for this request
   * @param p_entryName entry to view
   * @throws Exception  
   */
  public static void printView(RequestData p_rd, String p_entryName) 
    throws BridelinException, Exception
  {
    printView(p_rd, p_entryName, null);
  }

  /** Handler for valid actions. */
  protected void actionHandler(RequestData p_rd) throws Exception
  {
    // Security-token gate: an action runs only if it is registration, a ticket IntelliTTach
    // request, a login made with credentials, an unauthenticated user, or a request whose stk
    // parameter matches the session's token. Anything else is sent to re-login.
    String l_action = p_rd.getAction();
    String l_subaction = p_rd.getSubaction();
    Properties l_props  = p_rd.getContext().getProperties();
    String l_loggedInWithCreds = l_props.getProperty("Bridelin.LoggedInWithCredentials");

    if ((l_action.equals("login") && (l_subaction.equals("registeruser"))) 
      || (l_action.equals(WebuiServlet.ACTION_EMAIL_ATTACH) && p_rd.isTicketRequest())
      || ("true".equals(l_loggedInWithCreds))
      || p_rd.getUser().getPrincipalID() == PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID
      || WebuiUtil.isValidSecurityToken(p_rd.getReq().getParameter("stk"), WebuiUtil.CALC_SECURITY_TOKEN_BE_CAREFUL(p_rd.getSessionID())) 
    )
    {     
      // The token is refreshed before dispatch, so the pages rendered for this action carry a
      // valid stk for the next request.
      if(p_rd.getUser().getPrincipalID() != PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID)
      {//current user is registered, set the stk normally
        p_rd.SET_SECURITY_TOKEN_BE_CAREFUL();
      }
      else
      {//current user is unauthenticated user, set the stk specially
        p_rd.setStkForUnAuthenticatedUser();
      }

      if(l_action.equals("login"))
      {
        Login.dispatch(p_rd);
      } 
      else if(l_action.equals(WebuiServlet.ACTION_FRAMESET))
      {
        dispatchFrameset(p_rd);
      } 
      else if(l_action.equals(WebuiServlet.ACTION_EMAIL_ATTACH))
      {
        printViewFromEmail(p_rd,null);
      } 
      else if(l_action.equals("details"))
      {
        Details.dispatchDetails(p_rd);
      } 
      else if(l_action.equals("upload"))
      {	
        Upload.dispatchUpload(p_rd);
      }
      else if(l_action.equals("rmupload"))
      {
        RMUpload.dispatchRMUpload(p_rd);
      }
      else if(l_action.equals("subs"))
      {
        WUISubscriptions.dispatchSubscriptions(p_rd);
      } 
      else if (l_action.equals("portal"))
      {
        Portal.dispatch(p_rd);
      }
      else if(l_action.equals(WebuiServlet.ACTION_BROWSE))
      {
        dispatchBrowse(p_rd);
      } 
      else if(l_action.equals(WebuiServlet.ACTION_DOWNLOAD))
      {	
        Download.doDownload(p_rd);
      }
      else if(l_action.equals("workflow"))
      {	
        DocflowDispatcher.dispatch(p_rd);
      }
      else if(l_action.equals(WUIClassificationAdmin.ACTION_ADMIN_CLASSIFICATION))
      {
        WUIClassificationAdmin.dispatch(p_rd);
      }
      else if(l_action.equals("report"))
      {
        WUIReport.dispatchReport(p_rd);
      }
      else  if(l_action.equals(WebuiServlet.ACTION_FINDUSER))
      {
        dispatchFindUser(p_rd );
      }
      else if(l_action.equals("rmadmin"))
      {
        WUIRecordsManagementAdmin.dispatch(p_rd);
      }
      else if(l_action.equals("exportPlan"))
      {
        WUIExport.dispatchExport(p_rd);
      }
      else if(l_action.equals("dispositionPhase"))
      {
        DispositionPhase.dispatch(p_rd);
      }
      else if(p_rd.getAction().equals("dispositionRule"))
      {
        DispositionRuleWebUI.dispatch(p_rd);
      }
      else if(p_rd.getAction().equals("dispositionSchedule"))
      {
        DispositionScheduleWebUI.dispatch(p_rd);
      }
      else if(l_action.equals("accede"))
      {
        Accede.dispatch(p_rd);
      }
      else if(l_action.equals("rmemail"))
      {
        WUIEmailRecords.dispatch(p_rd);
      }
      else if(p_rd.getAction().equals("tasks"))
      {
        TaskUi.dispatch(p_rd);
      } 
      else if (p_rd.getAction().equals(MultipartMessageViewer.MULTIVIEW_ACTION))
      {
        MultipartMessageViewer.dispatch(p_rd);
      }
      else if(p_rd.getAction().equals("untransfer"))
      {
        Untransfer.dispatch(p_rd);
      }
      else
      {
        if (WebuiLog.m_bTraceOn) {
          WebuiLog.logTrace("WebuiServlet:152", "invalid action (" + l_action + ")");
        }
        printErrorPage(p_rd, "ERROR_INVALID_ACTION", false);
      }
    }
    else 
    {
      if (WebuiLog.m_bTraceOn) {
        WebuiLog.logTrace("WebuiServlet:543", "Action (" + l_action + "/" + l_subaction + ") requires security token, but is null or invalid; logging user out");
      }
      // IntelliTTach requests without a valid token go straight to the IntelliTTach link, not to
      // the login page.
      if(l_action.equals(WebuiServlet.ACTION_EMAIL_ATTACH))
      {
        p_rd.getRes().sendRedirect(UrlFactory.getIntellittachURL(p_rd.getEntry(),p_rd.getSecurityToken()));
      }
      else
      {
        // Rebuilds the original request as the post-login target, so the user returns to the same
        // action after logging in again.
        StringBuilder l_nextAction = new StringBuilder();
        l_nextAction.append(p_rd.getReq().getRequestURI());
        l_nextAction.append("?");
        l_nextAction.append(getNextParams(p_rd));
        p_rd.getRes().sendRedirect(LoginAction.getReloginPath(l_nextAction.toString()));
      }
    }
  }

  /**
   * Get the parameters that should be passed to the next action from the request.
   * @param p_rd
   * @return String representation of the parameters for the next page
   */
  private String getNextParams(RequestData p_rd)
  {
    // Turns the login-filtered request parameters into a query string, repeating the key for each
    // value of an array parameter. Example: {a:[1,2], b:3} gives "a=1&a=2&b=3", in map order.
    // Values are not URL-encoded.
    HttpServletRequest l_req = p_rd.getReq();
    Map<String,Object> l_params = WebviewUtil.filterLoginParameters(l_req, l_req.getParameterMap());
    StringBuilder l_nextParams = new StringBuilder();
    //each parameters can be in array form so we need to have nested loop
    for (Map.Entry<String, Object> l_entry : l_params.entrySet())
    {
      Object l_value = l_entry.getValue();
      if (!(l_value instanceof Object[]))
      {
        l_value = new Object[] {l_value};
      }
      Object [] l_valueArray = (Object[])l_value;
      for (Object l_valueInst : l_valueArray)
      {
        l_nextParams.append("&").append(l_entry.getKey()).append("=").append(l_valueInst);
      }
    }
    // Drops the leading "&", and returns an empty string when there are no parameters.
    return l_nextParams.length()>0 ? l_nextParams.substring(1) : "";
  }

  protected void service(HttpServletRequest p_req, HttpServletResponse p_res)
    throws ServletException,IOException
  {
    if (WebuiLog.m_bTraceOn) {
      WebuiLog.logTrace("WebuiServlet:435",p_req.getMethod() + " " + p_req.getRequestURI() + ", action=" + p_req.getParameter("action") + ", subaction=" + p_req.getParameter("subaction"));
      if (p_req.getQueryString() != null && WebuiLog.m_bTraceOn) {
        WebuiLog.logTrace("WebuiServlet:454","Query= " + p_req.getQueryString());
      }

    }
    // Traces the request and then uses the variant that skips the availability check; the
    // WEBUI_DISABLED and readiness checks are done in doGet instead.
    super.serviceWithoutAvailabilityCheck(p_req,p_res);
  }


  ///////////////////////////////////////////////////////// Protected methods


  protected static void printErrorPage(RequestData p_rd, String p_error, String p_failedEntry, boolean p_permissionError)
  {
    // Try to abort any transaction before printing the error page.
    try
    {
      // The transaction is rolled back before the error page is rendered, so partial work from the
      // failed action is never committed. A failure here is ignored so the error page is still
      // shown.
      if (p_rd.getContext() != null) {
        p_rd.getContext().rollbackContext();
      }
    }
    catch (Exception l_e) {} // must not have been a context

    if ( p_permissionError ) 
    {
      p_rd.getReq().setAttribute("permissionError", "true" );
      // The user name is exposed to the error page only for authenticated users.
      if (!p_rd.getUser().getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID)) 
      {
        try 
        {
          p_rd.getReq().setAttribute("userName", p_rd.getUser().getID());
        } 
        catch ( Exception l_toss ) 
        {//do nothing, we are not too worried about the user-name in the error message.
        }
      }
    }

    if( p_failedEntry != null && !p_failedEntry.equals(""))
    {
      p_rd.getReq().setAttribute("failedEntry", p_failedEntry);
    }
    JSPManager.doJSP("error.jsp",p_rd,p_error);
  }

  /** Wrapper for printView(RequestData p_rd, String p_entryName) that uses the request's entry name. */
  protected static void printView(RequestData p_rd) throws Exception
  {
    String l_targetEntry = p_rd.getEntryName();
    if (l_targetEntry == null)
    {
      l_targetEntry = "/";
    }
    printView(p_rd, l_targetEntry);
  }

  /** Full input parameter method.  Prints the directory listing or the file details for the entry. */
  protected static void printView(RequestData p_rd, String p_entryName, String p_error)  throws BridelinException, Exception
  {
    if (p_entryName == null)
      throw new Exception ("WebuiServlet:446 must pass entry name to printView");

    FileSystemEntry l_entry = null;

    // Reuses the entry already resolved for this request when the name matches, instead of looking
    // it up again.
    if (p_entryName.equals(p_rd.getEntryName())) // try to get the entry from the Request data, which is more efficient
    {
      l_entry = p_rd.getEntry();
    }
    else
    {
      try 
      {
        l_entry = FileSystem.getEntry(p_rd.getVServer(), p_entryName, false, p_rd.getContext());
      } 
      catch( EntryPermissionDeniedException l_epde ) 
      {
        // A permission denial on the user's own home directory is logged as an error before it is
        // rethrown, because it points to a misconfigured home.
        if (p_rd.getEntryName() != null && p_rd.getEntryName().equals(p_rd.getUserHomeDirectoryName())) {
          WebuiLog.logError("WebuiServlet:592", "Permissions denied on user's home directory", l_epde);
        }
        throw l_epde;
      }
    }

    if( l_entry instanceof FileSystemDirectory)
    {
      // The entry URL is reset to this directory before the listing is rendered, so the listing
      // page uses the directory shown and not the original request target.
      p_rd.setEntryURL(new WebuiURL(new RequestDataBridge(p_rd), l_entry.getName()));
      printViewDirectory(p_rd, l_entry, p_error);
    } 
    else if( l_entry instanceof FileSystemFile)
    {
      Details.printDetails(p_rd, "");
    } 
    else 
    {
      printErrorPage(p_rd, "NO_SUCH_USER_OR_DIR", false);
    }
  }

  protected static void printViewDirectory(RequestData p_rd, FileSystemEntry p_entry, String p_error)  throws Exception
  {	
    if( p_entry == null)
      throw new EntryNotFoundException("WebuiServlet:893","",p_rd.getContext()); 

    FileSystemDirectory l_dir = null;
    if ( p_entry instanceof com.bridelin.storageServer.api.FileSystemDirectory )
    {
      l_dir = (FileSystemDirectory)p_entry;
    } 
    else 
    {
      l_dir = (FileSystemDirectory)FileSystem.getEntry(p_rd.getVServer(),FileSystemUtil.getParentFullName(p_entry.getName()), false, p_rd.getContext());
      if( l_dir == null) 
      {
        throw new EntryNotFoundException("WebuiServlet:579 - can't find resource or resource parent",FileSystemUtil.getParentFullName(p_entry.getName()),p_rd.getContext());
      }
      p_rd.setEntryURL(new WebuiURL(new RequestDataBridge(p_rd), l_dir.getName()));
      if( p_rd.getEntry() == null) 
      {
        throw new EntryNotFoundException("WebuiServlet:464",p_rd.getEntryName(),p_rd.getContext());
      }
    }

    String l_parentEntry = FileSystemUtil.getParentFullName(l_dir.getName());
    if( l_parentEntry.equals(""))
    {
      l_parentEntry = "/";
    }

    // The explicit read check raises EntryReadException, which doGet turns into the
    // permission-denied page.
    if(!p_rd.canUserRead(l_dir.getName())) 
    {
      throw new com.bridelin.storageServer.api.EntryReadException(p_rd.getVirtualServer(),l_dir.getName(),p_rd.getContext());
    }	

    JSPManager.doJSP("dirlistrightframe.jsp",p_rd,p_error);
  }

  protected static void printViewFromEmail(RequestData p_rd, String p_error)  throws Exception
  {
    // Go directly to IntelliTTach to retrieve the link and send it to the user.
    p_rd.getRes().sendRedirect(UrlFactory.getIntellittachURL(p_rd.getEntry(),p_rd.getSecurityToken()));
  }

  public static void printFilesFrameset(RequestData p_rd) throws Exception
  {
    JSPManager.doJSP("filesframeset.jsp",p_rd,null);
  }

  protected static boolean canUserChangePermissions(RequestData p_rd, String p_entryName) 
  {
    try 
    {
      FileSystemEntry l_entry = FileSystem.findEntry(p_rd.getVServer(), p_entryName, false, p_rd.getContext());
      return((l_entry != null) && (p_rd.getContext().isEntryPermissionable(l_entry)));
    } 
    catch( BridelinException l_xe) 
    {
      return(false);
    }
  }


  protected void dispatchFrameset(RequestData p_rd) throws Exception
  {
    if (p_rd.getSubaction().equals(SUBACTION_PRINT))
    {
      printFilesFrameset(p_rd);
    } 
    else if (p_rd.getSubaction().equals(SUBACTION_VIEW))
    {
      printView(p_rd);
    } 
    else if (p_rd.getSubaction().equals(SUBACTION_PRINT_ERROR)) 
    {
      printErrorFromAction(p_rd);
    }
    else
    {
      throw new Exception ("WebuiServlet:609 -- Invalid subaction for frameset" + " (" + p_rd.getSubaction() + ")");
    }
  }


  protected void dispatchBrowse(RequestData p_rd) throws Exception
  {
    if (p_rd.getSubaction().equals(WebuiServlet.SUBACTION_PRINT))
    {
      printBrowse(p_rd);
    } 
    else
    {
      throw new Exception("Invalid subaction for browse");
    }
  }

  protected void dispatchFindUser(RequestData p_rd) throws Exception
  {
    if (p_rd.getSubaction().equals(WebuiServlet.SUBACTION_PRINT))
    {
      WebuiUtil.printFindUser(p_rd, null);
    } 
    else if (p_rd.getSubaction().equals("dofindprincipalbycontact"))
    {
      WebuiUtil.doFindPrincipalByContact(p_rd);
    }
    else if (p_rd.getSubaction().equals("dofindprincipalbysearch"))
    {
      WebuiUtil.doFindPrincipalBySearch(p_rd);
    }
    else
    {
      throw new Exception("Invalid subaction for findUser");
    }
  }


  /**
          * Returns a list of the sub-directories for the current entry, sorted by name.
          * Throws if p_entry is null.
          * 
          * @param p_entry the entry for which we want to list the directories
          * @param p_bIncludeFiles true iff we are also supposed to list the non-directories
          * @return a list of this entries sub directories 
          */
  private static List<FileSystemEntry> getSubDirectories(FileSystemDirectory p_entry, 
    boolean p_bIncludeFiles, Context p_context)
    throws Exception
  {
    if (p_entry == null)
    {
      throw new Exception("WebuiServlet:959 - must pass non-null entry");
    } 

    // Only readable children are listed. The sort puts the names in ascending order before the
    // optional filter, so directories keep that order.
    FileSystemEntry[] l_allChildren = p_entry.getReadableDirectoryContents(false, false);
    Arrays.sort( l_allChildren, new FileSystemEntryComparator(FileSystemEntryComparator.SORT_BY.NAME, 
                                                              FileSystemEntryComparator.SORT_ORDER.ASCENDING,
                                                              p_context)); 
    List<FileSystemEntry> l_subDirectories = new ArrayList<FileSystemEntry>();
    for ( int i=0 ; i<l_allChildren.length ; i++) 
    {
      if (p_bIncludeFiles || l_allChildren[i] instanceof FileSystemDirectory) 
      {
        l_subDirectories.add(l_allChildren[i]);
      }
    }
    return( l_subDirectories );      
  }

  /**
          * Print the password screen for an invitation group.
          */
  private static void printTicketPasswordScreen(Ticket p_ticket, RequestData p_rd)
  {
    HttpServletRequest l_req = p_rd.getReq();
    ServletContextConfigData l_config = ServletContextConfigData.getServletContextConfig(l_req);
    // The "password" parameter takes precedence over the configured password parameter name.
    String l_password = ServletUtil.getStringParameter(l_req,"password",ServletUtil.getStringParameter(l_req, WebuiUtil.getPasswordParamName(l_config), null));
    // If a password was submitted and this screen is still reached, the ticket authentication
    // failed, so an invalid-password message is shown.
    if (l_password != null) {
      l_req.setAttribute("errorMessage",p_rd.getMessageBundle().getString("INVALID_INV_GROUP_PASSWORD"));
    }
    String l_query = l_req.getQueryString();
    // The form posts back to this same URL, including its query string, so the ticket can be
    // retried with a password.
    String l_reqUrl = l_req.getRequestURL().append(l_query != null ? "?" + l_query : "").toString();
    l_req.setAttribute("formTarget",l_reqUrl);
    l_req.setAttribute("ticket", p_ticket);
    JSPManager.doJSP("joingroup.jsp", p_rd, null,null);
  }

  /**
          * This method fully processes the parameters and printes the JSP
          * for the page used to browse to find a relative URL for use in
          * a sub-folder of another folder.
          * 
          *  @param p_rd the request data object
          */
  private static void printBrowse(RequestData p_rd) throws Exception
  {
    // param rootURL tells us which "base" folder the user has access to
    String l_strRootDirParam = p_rd.getReq().getParameter("rootURL");
    if (l_strRootDirParam != null)
    {
      // Trailing slashes are removed so the prefix checks and substring below work on a normalized
      // root: "/a/b//" becomes "/a/b", and "/" becomes empty and then falls back to "/".
      l_strRootDirParam = l_strRootDirParam.replaceAll("/+$", "");
    }

    // if not specified, is set to root
    if (l_strRootDirParam == null || "".equals(l_strRootDirParam))
    {
      l_strRootDirParam = "/";
    }
    // all other places can access strRootDir as a request attribute
    p_rd.getReq().setAttribute("rootURL",l_strRootDirParam);

    // browseMode tells us what type(s) of object we are returning
    boolean l_bReturnRoot = WebuiUtil.getBooleanParameter(p_rd.getReq(), PARAM_BROWSE_RETURNROOT, Boolean.FALSE);
    // default is to return folders
    int l_iMode = ServletUtil.getIntParameter(p_rd.getReq(), PARAM_BROWSE_MODE, VALUE_BROWSE_SELECT_DIRECTORIES); 
    // All modes except directories-only also list files.
    boolean l_bIncludeFiles = ( (l_iMode == VALUE_BROWSE_SELECT_FILE_AND_DIR) || 
                                (l_iMode == VALUE_BROWSE_SELECT_FILES) ||
                                (l_iMode == VALUE_BROWSE_SELECT_RECORDS) );

    String l_browseDir = p_rd.getEntryName();
    FileSystemEntry l_entry = p_rd.getEntry();

    // if no entry was specified, browse the user's home directory if it is readable,
    // else the root directory if it is readable; otherwise we can't do anything.
    if (p_rd.getEntryName() == null || p_rd.getEntryName().equals(""))
    {
      if (p_rd.isHomeDirectoryReadable())
      {
        l_entry = p_rd.getUserHomeDirectory();
        l_browseDir = l_entry.getName();
        if(l_browseDir.equals("")) 
        {
          l_browseDir = "/";
        }
      }
      else if (p_rd.isRootReadable())
      {
        l_browseDir = "/";
        l_entry = p_rd.getRootDirectory();
      }
      else
      {
        throw new com.bridelin.storageServer.api.EntryReadException(p_rd.getVirtualServer(), p_rd.getEntryName(), p_rd.getContext());
      }
    }
    // if the browse directory is not a child of the specified root URL, the
    // browse directory becomes the root URL; if the entry can't be read, an
    // EntryReadException is thrown for the root URL.
    if (!WebuiUtil.isChildOrSelf(l_browseDir,l_strRootDirParam))
    {
      try
      {
        l_entry = FileSystem.getEntry(p_rd.getVirtualServer(), l_strRootDirParam, false, p_rd.getContext());
        l_browseDir = l_strRootDirParam;
      }
      catch (com.bridelin.common.api.BridelinException l_exBridelin)
      {
        throw new com.bridelin.storageServer.api.EntryReadException(p_rd.getVirtualServer(), l_strRootDirParam,p_rd.getContext());
      }
    }

    // it is possible that a link/shortcut is pointing directly to a file.
    // in that case, we simply show the directory in which the file is contained.
    if (!l_bIncludeFiles)
    {
      if (l_entry instanceof FileSystemFile)
      {
        String l_parent = FileSystemUtil.getParentFullName(l_browseDir);
        l_browseDir = l_parent;
        l_entry = FileSystem.getEntry(p_rd.getVirtualServer(), l_parent, false, p_rd.getContext());
      }
    }
    if (l_entry == null) 
    {
      printErrorPage(p_rd,"ERROR_BROKEN_BOOKMARK",false);
      return;
    }

    p_rd.getReq().setAttribute("entryName",l_browseDir);
    p_rd.getReq().setAttribute("entryURL",WebuiUtil.getFullFilePath(l_browseDir));

    // the target which is filled in with the value of the selected folder
    String l_formFieldFillTarget = ServletUtil.getStringParameter(p_rd.getReq(), "formFieldFillTarget", "destination.targetpath");
    p_rd.getReq().setAttribute("formFieldFillTarget",l_formFieldFillTarget);

    // get a list of parent directories going back until we hit the start location of l_strRootDirParam
    // or one of the initial roots (user's home or root directory)
    FileSystemEntry[] l_parentDirectories = getAllParents(p_rd,l_browseDir,l_strRootDirParam, 3);

    // get a list of the sub folders, and if necessary, the records in the current directory
    List<FileSystemEntry> l_subDirectories = null;
    if (l_entry instanceof FileSystemDirectory)
    {
      l_subDirectories = getSubDirectories((FileSystemDirectory)l_entry,l_bIncludeFiles,p_rd.getContext());
    }
    else
    {
      l_subDirectories = new ArrayList<FileSystemEntry>(0);
    }

    // build up full directory list, with indent count for parents
    int l_fullDirListLength = l_parentDirectories.length + 1 + l_subDirectories.size();
    FileSystemEntry [] l_fullDirList = new FileSystemEntry[l_fullDirListLength];

    int [] l_numIndents = new int[l_fullDirListLength];

    int l_indentCount = 0;
    int l_parentDirIndex = 0;
    int l_subDirIndex = 0;
    boolean l_addedCurrentDir = false;
    for (int i=0 ; i<l_fullDirListLength ; i++)
    {
      if (l_parentDirIndex < l_parentDirectories.length)
      {
        l_fullDirList[i] = l_parentDirectories[l_parentDirIndex++];
        l_numIndents[i] = l_indentCount++;
      }
      else if ( !l_addedCurrentDir )
      {
        l_fullDirList[i] = l_entry;
        l_numIndents[i] = l_indentCount++;
        l_addedCurrentDir = true;
      }
      else
      {
        l_fullDirList[i] = l_subDirectories.get(l_subDirIndex++);
        l_numIndents[i] = l_indentCount;
      }
    }

    p_rd.getReq().setAttribute("browseDirs",l_fullDirList);
    p_rd.getReq().setAttribute("indentCount",l_numIndents);
    if (!l_browseDir.equals(""))
    {
      p_rd.getReq().setAttribute("browseParent",l_entry.getName());
    }

    // if the user chose the absolute path, then we need to pass that back
    String l_newTarget = l_browseDir;

    // Removes the rootURL prefix and any leading slashes. Example: root "/a", browse "/a/b/c"
    // gives "b/c". This relies on the browse directory starting with the root, which the
    // isChildOrSelf check above is meant to ensure.
    if (!l_bReturnRoot)
    {
      // if we return the relative URL, then we also parse out the root!
      l_newTarget = l_browseDir.substring(l_strRootDirParam.length()).replaceAll("^/*", "");
    }

    String l_appendEntry = ServletUtil.getStringParameter(p_rd.getReq(), "appendEntry", "");
    if (! l_appendEntry.equals(""))
    {
      // Joins the base name of appendEntry with a "/" unless the target is exactly "/", so that
      // "//" is never produced.
      if (! l_newTarget.equals("/"))
      {
        l_newTarget += "/";
      }
      l_newTarget += FileSystemUtil.getBaseName(l_appendEntry);
    }

    // this is why we might not have a leading /.  if he chose the user home folder
    // or root folder itself, then there is no leading / after removing the rootURL.
    if (l_strRootDirParam.equals("/") && !l_newTarget.startsWith("/"))
    {
      l_newTarget = "/" + l_newTarget;
    }

    p_rd.getReq().setAttribute("newTarget",l_newTarget);
    if (WebuiLog.m_bTraceOn)
    {
      WebuiLog.logTrace("WebuiServlet:810", "Browse page with new target = " + l_newTarget);
    }
    JSPManager.doJSP("browse.jsp",p_rd);
  }

  // called from dispatchFrameset
  private void printErrorFromAction(RequestData p_rd)
  {
    // Shows the error key and permission flag passed in the URL built by getPrintErrorPath;
    // without them it falls back to the unexpected-error page.
    String l_error = ServletUtil.getStringParameter(p_rd.getReq(),"error", "ERROR_UNEXPECTED_ERROR");
    boolean l_permissionProblem = WebuiUtil.getBooleanParameter(p_rd.getReq(),"errorTypePermissions", Boolean.FALSE);
    printErrorPage(p_rd,l_error,l_permissionProblem);
  }

}
