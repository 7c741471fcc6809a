// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.api.webApplication.ServletContextConfigData;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.webview.BridelinAction;

import java.util.Properties;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Makes contexts. A request's user comes, in this order, from its ticket (parameter "ticket",
 * with the ticket's password in "password" or the password parameter when it has one; a good
 * ticket also starts a session for the ticket principal, in which the key alone will do), from
 * credentials in the request (the user name and password parameters of the web application's
 * configuration, "XY_username"/"XY_password"; a good pair also starts a session), or from its
 * session (parameter "XY_sessionid", which then becomes the session cookie, or the cookie);
 * otherwise it is the unauthenticated principal
 * (and a request naming a session that is gone gets the request attribute "sessionRemoved").
 */
public class ContextFactory
{
    /** Context property set to "true" when the request signed in with credentials. */
    private static final String LOGGED_IN_WITH_CREDENTIALS = "Bridelin.LoggedInWithCredentials";

    /** The context of a servlet request. */
    public static BridelinServletContext create(HttpServletRequest p_req, HttpServletResponse p_res, Properties p_properties) throws BridelinException
    {
        Properties l_props = (p_properties == null) ? new Properties() : p_properties;
        ContextConfigData l_config = ServletContextConfigData.getServletContextConfig(p_req);
        BridelinCorePrincipalManager l_core = BridelinCorePrincipalManager.getInstance();
        UserBase l_user = null;
        AuthenticationException l_authException = null;

        String l_userParam = paramName(l_config, "parameter_user_name", "XY_username");
        String l_passwordParam = paramName(l_config, "parameter_password", "XY_password");
        String l_locationParam = paramName(l_config, "parameter_location", "XY_location");

        String l_ticketKey = TicketSessionManager.getTicketKey(p_req);
        if (l_ticketKey != null)
        {
            Ticket l_ticket = BridelinCorePrincipalManager.findTicketByKey(l_ticketKey);
            String l_password = p_req.getParameter("password");
            if (l_password == null)
                l_password = p_req.getParameter(l_passwordParam);
            if (l_ticket == null)
                l_authException = new TicketAuthenticationException("ContextFactory: no ticket of the key given", null);
            else if (l_password == null && l_ticket.equals(SessionManager.userOf(SessionManager.getSessionID(p_req))))
            {
                // the key without its password, in the ticket session that the password started
                l_user = l_ticket;
                l_props.setProperty(LOGGED_IN_WITH_CREDENTIALS, "true");
            }
            else if (!l_ticket.checkTicketPassword(l_password))
                l_authException = new TicketAuthenticationException("ContextFactory: the ticket needs its password", l_ticket);
            else
            {
                // a ticket session: later requests keep the ticket user without giving the key
                l_user = l_ticket;
                if (p_res != null)
                    SessionManager.addSessionToResponse(p_req, p_res, SessionManager.createSession(l_ticket, p_req));
                // the ticket's key (and password) are the request's credentials
                l_props.setProperty(LOGGED_IN_WITH_CREDENTIALS, "true");
            }
        }
        else if (p_req.getParameter(l_userParam) != null && p_req.getParameter(l_passwordParam) != null)
        {
            l_user = BridelinCorePrincipalManager.authenticate(p_req.getParameter(l_userParam), p_req.getParameter(l_passwordParam),
                p_req.getParameter(l_locationParam));
            if (l_user == null)
            {
                l_authException = new AuthenticationException("ContextFactory: wrong user ID or password");
            }
            else
            {
                String l_sessionID = SessionManager.createSession(l_user, p_req);
                if (p_res != null)
                    SessionManager.addSessionToResponse(p_req, p_res, l_sessionID);
                l_props.setProperty(LOGGED_IN_WITH_CREDENTIALS, "true");
            }
        }
        else
        {
            String l_sessionID = SessionManager.getSessionID(p_req);
            l_user = SessionManager.userOf(l_sessionID);
            // the request names a session that is gone (signed out or expired): the web UI's
            // portal pages tell the user so
            if (l_sessionID != null && l_user == null)
                p_req.setAttribute("sessionRemoved", Boolean.TRUE);
            // a session that the request names by parameter stays the browser's
            if (l_user != null && p_res != null && l_sessionID.equals(p_req.getParameter(SessionManager.SESSION_COOKIE)))
                SessionManager.keepSession(p_req, p_res, l_sessionID);
            // the first request of a session comes from the sign-in page, which checked the credentials
            if (l_user != null && SessionManager.takeFirstUse(l_sessionID))
                l_props.setProperty(LOGGED_IN_WITH_CREDENTIALS, "true");
        }
        if (l_user == null)
            l_user = l_core.getUnauthenticatedPrincipal();
        ContextImpl l_context = new ContextImpl(l_user, l_props, l_config, p_req, null, null, l_authException, new FileSystemSecurityManager6());
        BridelinAction.setCurrentRequest(p_req, l_context);
        return l_context;
    }

    /** A context for the user, outside any request. */
    public static Context create(UserBase p_user, Properties p_properties) throws BridelinException
    {
        if (p_user == null)
            throw new BridelinException("ContextFactory: no user for the context");
        return new ContextImpl(p_user, p_properties, ContextConfigData.getDefaultContextConfig(), null, null, null, null,
            new FileSystemSecurityManager6());
    }

    /** Portlet session attribute (application scope): the store's session of the portal's user. */
    private static final String ATTR_PORTAL_SESSION = "com.bridelin.standin.portalSessionID";

    /**
     * The context of a portlet request. Its user is the portal's signed-in user
     * (PortletRequest.getRemoteUser), signed in as the store's user of that ID, with a session of
     * the store (kept in the portlet session) that the web UI also knows. Without a portal user (or
     * one the store doesn't know), the user of the request's session (parameter or cookie
     * "XY_sessionid"); otherwise the unauthenticated principal.
     */
    public static BridelinPortletContext createPortletContext(PortletRequest p_req, PortletResponse p_res, Properties p_properties) throws BridelinException
    {
        String l_sessionID = p_req.getParameter(SessionManager.SESSION_COOKIE);
        Cookie[] l_cookies = p_req.getCookies();
        if ((l_sessionID == null || l_sessionID.length() == 0) && l_cookies != null)
        {
            for (Cookie l_c : l_cookies)
            {
                if (SessionManager.SESSION_COOKIE.equals(l_c.getName()))
                    l_sessionID = l_c.getValue();
            }
        }
        UserBase l_user = SessionManager.userOf(l_sessionID);
        UserBase l_portalUser = PrincipalManager.findUser(p_req.getRemoteUser());
        if (l_portalUser != null && (l_user == null || !l_user.getPrincipalID().equals(l_portalUser.getPrincipalID())))
        {
            PortletSession l_portletSession = p_req.getPortletSession();
            String l_portalSessionID = (String) l_portletSession.getAttribute(ATTR_PORTAL_SESSION, PortletSession.APPLICATION_SCOPE);
            l_user = SessionManager.userOf(l_portalSessionID);
            if (l_user == null || !l_user.getPrincipalID().equals(l_portalUser.getPrincipalID()))
            {
                l_user = l_portalUser;
                l_portletSession.setAttribute(ATTR_PORTAL_SESSION, SessionManager.createSession(l_user, null), PortletSession.APPLICATION_SCOPE);
            }
        }
        if (l_user == null)
            l_user = BridelinCorePrincipalManager.getInstance().getUnauthenticatedPrincipal();
        return new ContextImpl(l_user, p_properties, ServletContextConfigData.getServletContextConfig(p_req.getContextPath()),
            null, p_req, p_res, null, new FileSystemSecurityManager6());
    }

    private static String paramName(ContextConfigData p_config, String p_key, String p_default)
    {
        String l_name = p_config.getContextParamValue(p_key);
        return (l_name == null || l_name.length() == 0) ? p_default : l_name;
    }
}
