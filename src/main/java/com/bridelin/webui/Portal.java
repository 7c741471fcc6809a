package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.properties.api.Property;

/**
 * Handles the portal page, and custom portal (My Bridelin) features.
 *
 * @version	$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/Portal.java#1 $
 */
public class Portal
{

    /** Action - "portal" */
    public static final String ACTION_PORTAL = "portal";

    /** Subaction - "managebookmarks" */
    public static final String SUBACTION_MANAGE_BOOKMARKS = "managebookmarks";

    /** Subaction - "dosearch" */
    public static final String SUBACTION_DO_SEARCH = "dosearch";

    /** Subaction - "printfileupload" */
    public static final String SUBACTION_PRINT_FILE_UPLOAD = "printfileupload";

    /** The name of the PORTAL_DIRECTORY Property */
    private static final String PORTAL_DIRECTORY_PROPERTY_NAME = "selectedPortalDirectory";


    // Class Version
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/Portal.java#1 $");
    }


    /**
     * Formats the session ID for the hyperlink location.
     *
     * @param p_sessionID The session ID.
     * 
     * @return Formatted string for session id.
     */
    public static String addSessionIDParam(String p_sessionID) {
        // Returns the empty string for a null or empty ID, so callers can always append the
        // result.
        String l_sessionIDParam = "";
        if ((p_sessionID != null) && (!p_sessionID.equals(""))) {
            l_sessionIDParam = "&XY_sessionid=" + p_sessionID;
        }

        return l_sessionIDParam;
    }


    /**
     * Retrieve a "safe" directory path. The path has a session ID parameter on the
     * end with no action/subactions.
     *
     * @param p_dirName The path name the user selected.
     * @param p_sessionID The session ID.
     *
     * @return String that is the "safe" directory path for use on links.
     */
    public static String getSafeDirectoryPath(String p_dirName, String p_sessionID, String p_securityToken) {
        String l_safeDirPath = WebuiServlet.getFullFramesetPath(p_dirName, p_securityToken);

        if ((p_sessionID != null) && (!p_sessionID.equals(""))) {
            // The frameset path already has its query string ("?x=y&stk=...").
            l_safeDirPath += "&XY_sessionid=" + p_sessionID;

        }

        return l_safeDirPath;    
    }


    /**
     * Gets a string that represents the path to the Manage Bookmark page.
     *
     * @return The path to the Manage Bookmark page.
     */
    public static String getManageBookmarkPath(String p_sessionID, String p_securityToken) {
        // An empty entry name and an empty go-back value are passed, so the link carries only the
        // action, subaction and token.
        String l_manageBookmarkPath = WebuiUtil.getWebuiPath("", ACTION_PORTAL,
                                                           SUBACTION_MANAGE_BOOKMARKS,
                                                           "", p_securityToken);
        l_manageBookmarkPath += addSessionIDParam(p_sessionID);

        return(l_manageBookmarkPath);
    }


    /**
     * Gets the Hyperlink for the action=portal&subaction=dosearch page, with parameters for displaying
     * the search in various formats.
     * 
     * @param p_entryName The name of the FileSystemEntry.
     * @param p_goBackTo The action/subaction to go back to.
     * @param p_sessionID The session ID.
     * @param p_searchType The format to display the search in.
     * 
     * @return String that is the hyperlink.
     */
    public static String getSearchPath(String p_entryName, String p_goBackTo, String p_sessionID, int p_searchType, String p_securityToken)
    {
        String l_searchPath = WebuiUtil.getWebuiPath(p_entryName, ACTION_PORTAL, Portal.SUBACTION_DO_SEARCH,
                                                   p_goBackTo, p_securityToken);
        // The search type goes in as a raw int, followed by the optional session ID parameter.
        l_searchPath += "&searchType=" + p_searchType + addSessionIDParam(p_sessionID);
    
        return l_searchPath;
    }


    /**
     * Gets the Hyperlink for the action=portal&subaction=printfileupload page.
     * 
     * @param p_entryName The name of the FileSystemEntry.
     * @param p_goBackTo The action/subaction to go back to.
     * @param p_sessionID The session ID.
     * 
     * @return String that is the hyperlink.
     */
    public static String getFileUploadPath(String p_entryName, String p_goBackTo, String p_sessionID, String p_securityToken)
    {
        String l_fileUploadPath = WebuiUtil.getWebuiPath(p_entryName, ACTION_PORTAL, Portal.SUBACTION_PRINT_FILE_UPLOAD,
                                                   p_goBackTo, p_securityToken);
        l_fileUploadPath += addSessionIDParam(p_sessionID);
    
        return l_fileUploadPath;
    }


    /**
     * Dispatch the action request to the proper printer.
     *
     * @param p_rd The RequestData object.
     *
     * @throws Exception
     */
    protected static void dispatch(RequestData p_rd) throws Exception
    {
        if (p_rd.getSubaction().equals(SUBACTION_PRINT_FILE_UPLOAD)) {
            printUpload(p_rd);

        } else if (p_rd.getSubaction().equals(SUBACTION_DO_SEARCH)) {
            doFileSearch(p_rd);

        } else if (p_rd.getSubaction().equals(SUBACTION_MANAGE_BOOKMARKS)) {
            doManageBookmarks(p_rd);    

        } else {
            if (WebuiLog.m_bTraceOn) {
                WebuiLog.logTrace("Portal:140", "Invalid subaction for portal (" + p_rd.getSubaction() + ")");
            }
            WebuiServlet.printErrorPage(p_rd, "ERROR_INVALID_SUBACTION", false);
        }
    }    


    /**
     * Checks if a property is a portal property  
     *
     * @param p_property - the property to check
     */
    protected static boolean isPortalProp(Property p_property) {
        // Both the namespace and a name prefix must match. Any property whose name starts with
        // "selectedPortalDirectory" counts, including ones with a suffix.
        if(p_property.getPropertyDefinition().getPropertyNamespaceName().equals("http://www.bridelin.com/namespaces/StorageServer"))
            if (p_property.getName().startsWith(PORTAL_DIRECTORY_PROPERTY_NAME))
                return true;
        return false;
    }



    /**
     * Prints the error page for stuff related specficially to the Portal.
     * 
     * @param p_rd The RequestData object.
     * @param p_msg The message to print.
     * @param p_successMsg True if p_msg is a success message, false if it is an error message.
     * 
     * @throws Exception
     */
    protected static void printPortalMsgPage(RequestData p_rd, String p_msg, boolean p_successMsg) throws Exception {
        p_rd.getReq().setAttribute("successMsg", p_successMsg);
        JSPManager.doJSP("portalmsg.jsp", p_rd, p_msg);
    }


    /**
     * Prints the upload page in the files frameset.
     * 
     * @param p_rd The RequestData object.
     * 
     * @throws Exception
     */
    private static void printUpload(RequestData p_rd) throws Exception {

        WebuiServlet.printFilesFrameset(p_rd);
    }


    /**
     * If the session was removed, prints the session expired message page.
     * 
     * @param p_rd The RequestData object.
     * 
     * @throws Exception
     */
    private static void doManageBookmarks(RequestData p_rd) throws Exception {
        // The attribute is set elsewhere in the request. Only an explicit TRUE shows the expired
        // page, and otherwise nothing is printed.
        Boolean l_sessionRemoved = (Boolean)p_rd.getReq().getAttribute("sessionRemoved");
        if ((l_sessionRemoved != null)&&(l_sessionRemoved.booleanValue())) {
            printPortalMsgPage(p_rd, "PORTAL_SESSION_EXPIRED", false);
        }
    }


    /**
     * If the session was removed, prints the session expired message page.
     * 
     * @param p_rd The RequestData object.
     * 
     * @throws Exception
     */
    private static void doFileSearch(RequestData p_rd) throws Exception {
        Boolean l_sessionRemoved = (Boolean)p_rd.getReq().getAttribute("sessionRemoved");
    
        if ((l_sessionRemoved != null)&&(l_sessionRemoved.booleanValue())) {
            printPortalMsgPage(p_rd, "PORTAL_SESSION_EXPIRED", false);
        }
    }
}
