// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

/** A ticket request that needs the ticket's password (missing or wrong). */
public class TicketAuthenticationException extends AuthenticationException
{
    private final Ticket m_ticket;

    public TicketAuthenticationException(String p_message, Ticket p_ticket)
    {
        super(p_message);
        m_ticket = p_ticket;
    }

    /** The ticket the request gave (null when its key names no ticket). */
    public Ticket getTicket()
    {
        return m_ticket;
    }
}
