// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition.states;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import java.sql.Timestamp;

/** The entry's cutoff criteria were met (its cutoff happened) at a date. */
public class CutoffState extends State
{
    public CutoffState(Timestamp p_date)
    {
        m_date = copy(p_date);
    }

    public Timestamp getCutoffDateOccurred(Context p_context) throws BridelinException
    {
        return copy(m_date);
    }

    private final Timestamp m_date;
}
