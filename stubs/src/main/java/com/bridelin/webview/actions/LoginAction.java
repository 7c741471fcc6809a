// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webview.actions;

import com.bridelin.storageServer.api.Parameters;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Signing in again: the path of the server's sign-in page (see StandinLoginServlet). */
public class LoginAction
{
    /** Path of the sign-in page (the servlet StandinLoginServlet is mapped at it). */
    private static final String LOGIN_PATH = "/standin/login";

    /** The sign-in page's path that, after signing in, goes on to p_next (a path with its query). */
    public static String getReloginPath(String p_next)
    {
        String l_path = Parameters.getServletOutPrefix() + LOGIN_PATH;
        if (p_next == null || p_next.length() == 0)
            return l_path;
        try
        {
            return l_path + "?next=" + URLEncoder.encode(p_next, "UTF-8");
        }
        catch (UnsupportedEncodingException l_e)
        {
            throw new IllegalStateException(l_e);
        }
    }
}
