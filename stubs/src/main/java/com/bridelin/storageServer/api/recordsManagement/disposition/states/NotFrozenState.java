// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition.states;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import java.sql.Timestamp;

/** The entry's schedule was frozen and has been unfrozen; all unfreeze dates and comments, oldest first. */
public class NotFrozenState extends State
{
    public NotFrozenState(Timestamp[] p_dates, String[] p_comments)
    {
        m_dates = copy(p_dates);
        m_comments = p_comments == null ? new String[0] : (String[])p_comments.clone();
    }

    public Timestamp[] getUnfreezeDates(Context p_context) throws BridelinException
    {
        return copy(m_dates);
    }

    public String[] getUnfreezeComments(Context p_context) throws BridelinException
    {
        return (String[])m_comments.clone();
    }

    private final Timestamp[] m_dates;
    private final String[] m_comments;
}
