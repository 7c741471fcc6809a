// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webview.widgets;

import com.bridelin.security.api.SessionManager;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.actions.LoginAction;

import javax.servlet.http.HttpServletRequest;

/** URLs the web views send clients to. */
public class UrlFactory
{
    /** The sign-in page that, after signing in, brings the client back to this request's URL. */
    public static String getWebuiRedirctURL(HttpServletRequest p_req)
    {
        String l_query = p_req.getQueryString();
        return LoginAction.getReloginPath(p_req.getRequestURI() + (l_query == null ? "" : "?" + l_query));
    }

    /**
     * The link an emailed entry opens with: a file's content at its WebDAV URL, a directory's
     * listing in the web UI (without a token given, with the token of the current request's session).
     */
    public static String getIntellittachURL(FileSystemEntry p_entry, String p_securityToken)
    {
        if (p_entry == null)
            return Parameters.getWebUIServletPath();
        if (p_entry instanceof FileSystemDirectory)
        {
            return Parameters.getWebUIServletPath() + ServletUtil.string2HttpSafe(p_entry.getName()) + "?action=frameset&stk="
                + (p_securityToken != null ? p_securityToken
                   : WebuiUtil.CALC_SECURITY_TOKEN_BE_CAREFUL(SessionManager.getSessionID(BridelinAction.getHttpServletRequest())));
        }
        return Parameters.getWebdavServletOutPrefix() + ServletUtil.string2HttpSafe(p_entry.getName());
    }
}
