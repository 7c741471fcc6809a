// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import java.sql.Timestamp;

/** Waits until the record is superseded. */
public class SupersededRetentionStep extends RetentionStep
{
    Timestamp endsAt(Timestamp p_start, ScheduleFacts p_facts, String p_key)
    {
        Timestamp l_at = p_facts.supersededAt();
        if (l_at == null)
            return null;
        return l_at.before(p_start) ? p_start : l_at;
    }
}
