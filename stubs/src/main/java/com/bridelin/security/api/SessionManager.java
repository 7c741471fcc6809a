// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The signed-in sessions: session ID -> user, kept in memory, expiring after the settings' idle
 * timeout. A request names its session by the cookie (or request parameter) "XY_sessionid".
 */
public class SessionManager
{
    /** Name of the session cookie and of the request parameter that may carry the session ID. */
    static final String SESSION_COOKIE = "XY_sessionid";
    private static final String ATTR_SESSION = "com.bridelin.standin.sessionID";

    private static final class Session
    {
        final String m_principalID;
        final long m_created;
        long m_expires;
        /** true until a request first uses the session: that request is the one the sign-in led to */
        boolean m_unused = true;

        Session(String p_principalID, long p_expires)
        {
            m_principalID = p_principalID;
            m_created = System.currentTimeMillis();
            m_expires = p_expires;
        }
    }

    /** session ID -> session, oldest first */
    private static final Map<String, Session> m_sessions = new LinkedHashMap<String, Session>();

    private static long newExpiry()
    {
        long l_idle = Parameters.getSessionIdleTimeoutSeconds();
        return (l_idle > 0) ? System.currentTimeMillis() + l_idle * 1000L : Long.MAX_VALUE;
    }

    /** The valid session of the ID (touched: its idle timeout starts again); null if none. */
    private static Session touch(String p_sessionID)
    {
        if (p_sessionID == null)
            return null;
        synchronized (m_sessions)
        {
            Session l_s = m_sessions.get(p_sessionID);
            if (l_s == null)
                return null;
            if (l_s.m_expires < System.currentTimeMillis())
            {
                m_sessions.remove(p_sessionID);
                return null;
            }
            l_s.m_expires = Math.max(l_s.m_expires, newExpiry());
            return l_s;
        }
    }

    /** True for the first request that uses the (valid) session, false after. */
    static boolean takeFirstUse(String p_sessionID)
    {
        synchronized (m_sessions)
        {
            Session l_s = touch(p_sessionID);
            boolean l_first = l_s != null && l_s.m_unused;
            if (l_s != null)
                l_s.m_unused = false;
            return l_first;
        }
    }

    /** Makes a new session for the user; returns its ID. */
    public static String createSession(UserBase p_user, HttpServletRequest p_req) throws BridelinException
    {
        if (p_user == null)
            throw new BridelinException("SessionManager: no user for the session");
        String l_id = UUID.randomUUID().toString().replace("-", "");
        synchronized (m_sessions)
        {
            m_sessions.put(l_id, new Session(p_user.getPrincipalID(), newExpiry()));
        }
        return l_id;
    }

    /** Ends the session. */
    public static void deleteSession(String p_sessionID, HttpServletRequest p_req) throws BridelinException
    {
        if (p_sessionID == null)
            return;
        synchronized (m_sessions)
        {
            m_sessions.remove(p_sessionID);
        }
    }

    /** Sets the session cookie on the response (and makes the session this request's). */
    public static void addSessionToResponse(HttpServletRequest p_req, HttpServletResponse p_res, String p_sessionID) throws BridelinException
    {
        keepSession(p_req, p_res, p_sessionID);
        p_req.setAttribute("sessionAdded", Boolean.TRUE);
    }

    /** Stand-in internal (ContextFactory): as addSessionToResponse, for a session that the request brought (not a new one). */
    static void keepSession(HttpServletRequest p_req, HttpServletResponse p_res, String p_sessionID)
    {
        Cookie l_cookie = new Cookie(SESSION_COOKIE, p_sessionID);
        l_cookie.setPath("/");
        l_cookie.setHttpOnly(true);
        p_res.addCookie(l_cookie);
        p_req.setAttribute(ATTR_SESSION, p_sessionID);
    }

    /** Clears the session cookie in the browser (and this request's session). */
    public static void removeSessionFromResponse(HttpServletRequest p_req, HttpServletResponse p_res) throws BridelinException
    {
        Cookie l_cookie = new Cookie(SESSION_COOKIE, "");
        l_cookie.setPath("/");
        l_cookie.setMaxAge(0);
        p_res.addCookie(l_cookie);
        p_req.setAttribute(ATTR_SESSION, "");
    }

    /**
     * The session ID the request names: one set on the response in this request, else the request
     * parameter, else the cookie; null when none.
     */
    public static String getSessionID(HttpServletRequest p_req)
    {
        Object l_attr = p_req.getAttribute(ATTR_SESSION);
        if (l_attr instanceof String)
            return ((String) l_attr).length() > 0 ? (String) l_attr : null;
        String l_param = p_req.getParameter(SESSION_COOKIE);
        if (l_param != null && l_param.length() > 0)
            return l_param;
        Cookie[] l_cookies = p_req.getCookies();
        if (l_cookies != null)
        {
            for (Cookie l_c : l_cookies)
            {
                if (SESSION_COOKIE.equals(l_c.getName()) && l_c.getValue() != null && l_c.getValue().length() > 0)
                    return l_c.getValue();
            }
        }
        return null;
    }

    /** The user of a valid session; null when the session is unknown or expired. */
    public static UserBase getUserFromSession(String p_sessionID, HttpServletRequest p_req) throws BridelinException
    {
        return userOf(p_sessionID);
    }

    /** Stand-in internal (ContextFactory): the user of a valid session, or null. */
    static UserBase userOf(String p_sessionID)
    {
        Session l_s = touch(p_sessionID);
        if (l_s == null)
            return null;
        Principal l_p = BridelinCorePrincipalManager.lookup(l_s.m_principalID);
        return (l_p instanceof UserBase) ? (UserBase) l_p : null;
    }

    /** The newest valid session of the user; null when it has none. */
    public static String findValidSession(UserBase p_user, ContextConfigData p_config) throws BridelinException
    {
        if (p_user == null)
            return null;
        String l_found = null;
        long l_newest = Long.MIN_VALUE;
        long l_now = System.currentTimeMillis();
        synchronized (m_sessions)
        {
            for (Map.Entry<String, Session> l_e : m_sessions.entrySet())
            {
                Session l_s = l_e.getValue();
                if (l_s.m_principalID.equals(p_user.getPrincipalID()) && l_s.m_expires >= l_now && l_s.m_created >= l_newest)
                {
                    l_newest = l_s.m_created;
                    l_found = l_e.getKey();
                }
            }
        }
        return l_found;
    }

    /** Stand-in internal (SessionTimeoutCacheThread): the session now expires at the time given (ms). */
    public static void updateIdleTimeout(String p_sessionID, long p_expiresAtMillis)
    {
        if (p_sessionID == null)
            return;
        synchronized (m_sessions)
        {
            Session l_s = m_sessions.get(p_sessionID);
            if (l_s != null && l_s.m_expires >= System.currentTimeMillis())
                l_s.m_expires = p_expiresAtMillis;
        }
    }
}
