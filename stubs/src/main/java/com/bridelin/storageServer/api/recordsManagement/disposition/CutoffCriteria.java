// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import java.sql.Timestamp;

/**
 * One condition of a rule's cutoff. Each kind says when, for a given schedule, it is (or will be)
 * met: a time, or null while an event (a task, a supersession) has not happened.
 */
public abstract class CutoffCriteria
{
    /**
     * The time this criterion is met for the schedule's facts (counted from p_facts.base()), or
     * null when it is not determined yet (or can no longer be met after a reversed cutoff).
     */
    abstract Timestamp metAt(ScheduleFacts p_facts);
}
