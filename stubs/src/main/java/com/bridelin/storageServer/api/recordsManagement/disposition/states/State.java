// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition.states;

import java.sql.Timestamp;

/**
 * One current state of a record's or record folder's disposition schedule, as computed by
 * DispositionManager.getStates from the rule, the dates and the events on the store.
 */
public abstract class State
{
    /** Copies a timestamp so callers cannot change the schedule's own values. */
    static Timestamp copy(Timestamp p_time)
    {
        return p_time == null ? null : new Timestamp(p_time.getTime());
    }

    static Timestamp[] copy(Timestamp[] p_times)
    {
        Timestamp[] l_ret = new Timestamp[p_times == null ? 0 : p_times.length];
        for (int i = 0; i < l_ret.length; i++)
            l_ret[i] = copy(p_times[i]);
        return l_ret;
    }
}
