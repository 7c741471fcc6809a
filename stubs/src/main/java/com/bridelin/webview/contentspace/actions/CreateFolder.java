// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webview.contentspace.actions;

import com.bridelin.storageServer.api.Parameters;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Creating a folder: the server's new-folder page (CreateFolderServlet, mapped at /standin/createfolder). */
public class CreateFolder
{
    /** The path of the new-folder page for a folder inside the directory. */
    public static String getPrintCreateFolderPath(String p_parentName, String p_securityToken)
    {
        try
        {
            return Parameters.getServletOutPrefix() + "/standin/createfolder?parent=" + URLEncoder.encode(p_parentName, "UTF-8")
                + "&stk=" + URLEncoder.encode(p_securityToken == null ? "" : p_securityToken, "UTF-8");
        }
        catch (UnsupportedEncodingException l_e)
        {
            throw new IllegalStateException(l_e);
        }
    }
}
