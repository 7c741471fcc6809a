// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

import com.bridelin.common.api.VirtualServer;

/**
 * An access ticket (invitation group): a principal that a request uses by giving the ticket's key
 * (parameter "ticket"); the entries shared with it are reached through ACEs for its principal ID.
 * It may require a password.
 */
public class Ticket extends UserBase
{
    private final String m_ticketKey;
    private final String m_ownerID;
    private final String m_password;

    Ticket(String p_principalID, String p_id, String p_location, String p_displayName, String p_ticketKey,
           String p_ownerID, String p_password, String p_languageCode, String p_timezoneCode, VirtualServer p_vs)
    {
        super(p_principalID, p_id, p_location, p_displayName, null, null, p_languageCode, p_timezoneCode, 19, null, p_vs, true, null);
        m_ticketKey = p_ticketKey;
        m_ownerID = p_ownerID;
        m_password = p_password;
    }

    /** True if the user is a ticket principal (the request signed in with a ticket). */
    public static boolean isUsingTicket(UserBase p_user)
    {
        return p_user instanceof Ticket;
    }

    /** The key a request gives to use the ticket. */
    public String getTicketKey()
    {
        return m_ticketKey;
    }

    /** The principal ID of the user who made the ticket (null when none). */
    public String getOwnerID()
    {
        return m_ownerID;
    }

    /** True if the ticket asks for a password. */
    boolean isPasswordProtected()
    {
        return m_password != null && m_password.length() > 0;
    }

    boolean checkTicketPassword(String p_password)
    {
        return !isPasswordProtected() || m_password.equals(p_password);
    }
}
