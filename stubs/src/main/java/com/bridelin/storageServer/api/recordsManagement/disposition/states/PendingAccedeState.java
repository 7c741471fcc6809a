// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition.states;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import java.sql.Timestamp;

/** The current phase's steps are done: the entry awaits accession since the given date. */
public class PendingAccedeState extends State
{
    public PendingAccedeState(Timestamp p_date, String p_location)
    {
        m_date = copy(p_date);
        m_location = p_location;
    }

    public Timestamp getAccedeDateExpected(Context p_context) throws BridelinException
    {
        return copy(m_date);
    }

    public String getAccedeLocation(Context p_context) throws BridelinException
    {
        return m_location;
    }

    private final Timestamp m_date;
    private final String m_location;
}
