// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition.states;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import java.sql.Timestamp;

/** The current phase's steps are done: the entry awaits transfer since the given date. */
public class PendingTransferState extends State
{
    public PendingTransferState(Timestamp p_date, String p_location)
    {
        m_date = copy(p_date);
        m_location = p_location;
    }

    public Timestamp getTransferDateExpected(Context p_context) throws BridelinException
    {
        return copy(m_date);
    }

    public String getTransferLocation(Context p_context) throws BridelinException
    {
        return m_location;
    }

    private final Timestamp m_date;
    private final String m_location;
}
