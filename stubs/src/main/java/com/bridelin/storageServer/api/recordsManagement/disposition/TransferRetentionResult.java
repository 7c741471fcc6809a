// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

/** The entry is transferred to a location; the schedule goes on when it is transferred back in. */
public class TransferRetentionResult extends RetentionResult
{
    TransferRetentionResult(String p_location)
    {
        m_location = p_location == null ? "" : p_location;
    }

    public String getTransferLocation()
    {
        return m_location;
    }

    private final String m_location;
}
