// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import java.sql.Timestamp;

/** One step of a retention phase; the phase's steps run in order, each starting when the one before ends. */
public abstract class RetentionStep
{
    /**
     * When the step, started at p_start, ends for the schedule's facts; null while it waits for an
     * event (a task, a supersession). p_key names this run of the step (for its task).
     */
    abstract Timestamp endsAt(Timestamp p_start, ScheduleFacts p_facts, String p_key);
}
