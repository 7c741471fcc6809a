// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

/** The entry is acceded (handed over for good) to a location; this ends its schedule. */
public class AccedeRetentionResult extends RetentionResult
{
    AccedeRetentionResult(String p_location)
    {
        m_location = p_location == null ? "" : p_location;
    }

    public String getAccedeLocation()
    {
        return m_location;
    }

    private final String m_location;
}
