// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security;

import com.bridelin.security.api.SessionManager;

/** Keeps the idle timeouts of the sessions (a session idle past its time is ended). */
public class SessionTimeoutCacheThread
{
    /** The session stays valid until the time given (milliseconds since the epoch). */
    public static void updateIdleTimeout(String p_sessionID, long p_expiresAtMillis)
    {
        SessionManager.updateIdleTimeout(p_sessionID, p_expiresAtMillis);
    }
}
