// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition.states;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import java.sql.Timestamp;

/** The entry is not cut off yet; the expected cutoff date is null when a task or a supersession decides it. */
public class PreCutoffState extends State
{
    public PreCutoffState(Timestamp p_date)
    {
        m_date = copy(p_date);
    }

    public Timestamp getCutoffDateExpected(Context p_context) throws BridelinException
    {
        return copy(m_date);
    }

    private final Timestamp m_date;
}
