// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition.states;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import java.sql.Timestamp;

/** The current retention phase ends in destruction and its steps are not done yet; the expected date is null when a task or a supersession decides it. */
public class FutureDestroyState extends State
{
    public FutureDestroyState(Timestamp p_date)
    {
        m_date = copy(p_date);
    }

    public Timestamp getDestroyDateExpected(Context p_context) throws BridelinException
    {
        return copy(m_date);
    }

    private final Timestamp m_date;
}
