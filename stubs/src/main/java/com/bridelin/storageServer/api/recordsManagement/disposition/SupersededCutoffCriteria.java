// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import java.sql.Timestamp;

/** Cutoff when the record is superseded (its superseding-record property is set). */
public class SupersededCutoffCriteria extends CutoffCriteria
{
    Timestamp metAt(ScheduleFacts p_facts)
    {
        return p_facts.notBeforeBase(p_facts.supersededAt());
    }
}
