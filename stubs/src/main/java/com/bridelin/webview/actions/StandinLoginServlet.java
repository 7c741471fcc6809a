// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webview.actions;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.security.api.SessionManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The server's sign-in page (mapped at /standin/login, see LoginAction.getReloginPath): a form
 * asking for user ID and password. A good pair starts a session (cookie) and goes on to "next";
 * a wrong one shows the form again with a message. "?logout=true" ends the request's session.
 */
public class StandinLoginServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    protected void doGet(HttpServletRequest p_req, HttpServletResponse p_res) throws ServletException, IOException
    {
        p_req.setCharacterEncoding("UTF-8");
        String l_message = null;
        if ("true".equals(p_req.getParameter("logout")))
        {
            try
            {
                String l_sessionID = SessionManager.getSessionID(p_req);
                if (l_sessionID != null)
                    SessionManager.deleteSession(l_sessionID, p_req);
                SessionManager.removeSessionFromResponse(p_req, p_res);
            }
            catch (BridelinException l_e)
            {
                throw new ServletException("StandinLoginServlet: signing out failed", l_e);
            }
            l_message = "You are signed out.";
        }
        printForm(p_req, p_res, ServletUtil.getStringParameter(p_req, "userid", ""), l_message);
    }

    protected void doPost(HttpServletRequest p_req, HttpServletResponse p_res) throws ServletException, IOException
    {
        p_req.setCharacterEncoding("UTF-8");
        String l_userID = ServletUtil.getStringParameter(p_req, "userid", "").trim();
        String l_password = ServletUtil.getStringParameter(p_req, "password", "");
        UserBase l_user = BridelinCorePrincipalManager.authenticate(l_userID, l_password, VirtualServer.getDefaultVirtualServer().getName());
        if (l_user == null)
        {
            p_res.setStatus(HttpServletResponse.SC_OK);
            printForm(p_req, p_res, l_userID, "Wrong user ID or password.");
            return;
        }
        try
        {
            String l_old = SessionManager.getSessionID(p_req);
            if (l_old != null)
                SessionManager.deleteSession(l_old, p_req);
            String l_sessionID = SessionManager.createSession(l_user, p_req);
            SessionManager.addSessionToResponse(p_req, p_res, l_sessionID);
        }
        catch (BridelinException l_e)
        {
            throw new ServletException("StandinLoginServlet: cannot start the session", l_e);
        }
        p_res.sendRedirect(nextOf(p_req));
    }

    /** Where to go after signing in: the "next" parameter when it is a path on this server, else the web UI. */
    private static String nextOf(HttpServletRequest p_req)
    {
        String l_next = p_req.getParameter("next");
        if (l_next == null || l_next.length() == 0 || !l_next.startsWith("/") || l_next.startsWith("//"))
            return Parameters.getServletOutPrefix() + Parameters.getWebUIServletPath();
        return l_next;
    }

    private static void printForm(HttpServletRequest p_req, HttpServletResponse p_res, String p_userID, String p_message) throws IOException
    {
        p_res.setContentType("text/html; charset=UTF-8");
        p_res.setHeader("Cache-Control", "no-store");
        PrintWriter l_out = p_res.getWriter();
        String l_next = p_req.getParameter("next");
        l_out.println("<!DOCTYPE html>");
        l_out.println("<html><head><meta charset=\"UTF-8\"><title>Sign in</title></head><body>");
        l_out.println("<h1>Sign in</h1>");
        if (p_message != null)
            l_out.println("<p id=\"message\">" + ServletUtil.makeHtmlSafe(p_message) + "</p>");
        l_out.println("<form method=\"post\" action=\"" + ServletUtil.makeHtmlSafe(p_req.getRequestURI()) + "\">");
        if (l_next != null)
            l_out.println("<input type=\"hidden\" name=\"next\" value=\"" + ServletUtil.makeHtmlSafe(l_next) + "\">");
        l_out.println("<p><label>User ID <input type=\"text\" name=\"userid\" value=\"" + ServletUtil.makeHtmlSafe(p_userID) + "\"></label></p>");
        l_out.println("<p><label>Password <input type=\"password\" name=\"password\"></label></p>");
        l_out.println("<p><input type=\"submit\" value=\"Sign in\"></p>");
        l_out.println("</form></body></html>");
        l_out.flush();
    }
}
