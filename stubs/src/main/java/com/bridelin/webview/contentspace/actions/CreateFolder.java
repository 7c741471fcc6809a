// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webview.contentspace.actions;

import com.bridelin.webui.WebuiUtil;

/** Creating a folder: the web UI's new-folder page (action upload, subaction directory). */
public class CreateFolder
{
    /** The path of the new-folder page for a folder inside the directory. */
    public static String getPrintCreateFolderPath(String p_parentName, String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(p_parentName, "upload", "directory", null, p_securityToken);
    }
}
