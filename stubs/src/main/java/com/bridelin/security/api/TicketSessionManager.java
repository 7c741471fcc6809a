// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

import javax.servlet.http.HttpServletRequest;

/** Requests that use a ticket: they give its key in the parameter "ticket". */
public class TicketSessionManager
{
    /** Name of the request parameter carrying a ticket key. */
    static final String TICKET_PARAMETER = "ticket";

    /** True if the request gives a ticket key. */
    public static boolean requestHasTicket(HttpServletRequest p_req)
    {
        return getTicketKey(p_req) != null;
    }

    /** The ticket key of the request; null when none. */
    static String getTicketKey(HttpServletRequest p_req)
    {
        String l_key = p_req.getParameter(TICKET_PARAMETER);
        return (l_key != null && l_key.trim().length() > 0) ? l_key.trim() : null;
    }
}
