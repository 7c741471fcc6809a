// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webview.contentspace.actions;

import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.MessageUtil;
import com.bridelin.webui.WebuiUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The server's new-folder page (see CreateFolder.getPrintCreateFolderPath): a form asking for the
 * folder's name ("NEWDIR1") that posts to the web UI's action upload, subaction createdirectory,
 * in the folder "parent", with the caller's security token "stk"; "error" is the message key of
 * the web UI's last refusal.
 */
public class CreateFolderServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    protected void doGet(HttpServletRequest p_req, HttpServletResponse p_res) throws IOException
    {
        p_req.setCharacterEncoding("UTF-8");
        String l_parent = ServletUtil.getStringParameter(p_req, "parent", "/");
        String l_target = WebuiUtil.getWebuiPath(l_parent, "upload", "createdirectory", null, ServletUtil.getStringParameter(p_req, "stk", ""));
        p_res.setContentType("text/html; charset=UTF-8");
        p_res.setHeader("Cache-Control", "no-store");
        PrintWriter l_out = p_res.getWriter();
        l_out.println("<!DOCTYPE html>");
        l_out.println("<html><head><meta charset=\"UTF-8\"><title>New folder</title></head><body>");
        l_out.println("<h1>New folder in " + ServletUtil.makeHtmlSafe(l_parent) + "</h1>");
        String l_error = p_req.getParameter("error");
        if (l_error != null && l_error.length() > 0)
            l_out.println("<p class=\"error\">" + ServletUtil.makeHtmlSafe(MessageUtil.getDefaultMessageBundle(p_req).getString(l_error)) + "</p>");
        l_out.println("<form method=\"post\" action=\"" + ServletUtil.makeHtmlSafe(l_target) + "\">");
        l_out.println("<p><label>Name <input type=\"text\" name=\"NEWDIR1\" required></label></p>");
        l_out.println("<p><input type=\"submit\" value=\"Create\"></p>");
        l_out.println("</form></body></html>");
        l_out.flush();
    }
}
