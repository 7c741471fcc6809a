// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api.docflow;

import com.bridelin.security.api.Context;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.workflow.api.WorkflowException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Finds workflow instances, and keeps the engine's transaction log: one entry per engine
 * transaction (starting a workflow, acting on a task), with its start, end and result. The log
 * keeps the latest MAX_LOG_ENTRIES entries.
 */
public class WorkflowManager
{
    /**
     * How many entries the transaction log keeps.
     */
    public static final int MAX_LOG_ENTRIES = 1000;

    private static final LinkedList<TransactionLogEntry> s_log = new LinkedList<TransactionLogEntry>();
    private static long s_nextLogId = 1;

    private WorkflowManager()
    {
    }

    /**
     * The instance with the ID, or null.
     */
    public static WorkflowInstance getWorkflowInstanceByID(String p_id, Context p_context) throws WorkflowException
    {
        return ExtensibleFlowInstance.getInstanceByID(p_id, p_context);
    }

    /**
     * Starts a transaction log entry (engine hook); the engine finishes it with
     * TransactionLogEntry.finish().
     */
    public static TransactionLogEntry startTransaction(String p_description, String p_instanceId, Context p_context)
    {
        String l_user = null;
        try
        {
            if (p_context != null && p_context.getContextUser() != null)
            {
                l_user = p_context.getContextUser().getPrincipalID();
            }
        }
        catch (Exception l_e)
        {
            l_user = null;
        }
        synchronized (s_log)
        {
            TransactionLogEntry l_entry = new TransactionLogEntry(s_nextLogId++, p_description, p_instanceId, l_user);
            s_log.addLast(l_entry);
            while (s_log.size() > MAX_LOG_ENTRIES)
            {
                s_log.removeFirst();
            }
            return l_entry;
        }
    }

    /**
     * The log entries (newest first) that took at least p_minDurationMillis (entries still running
     * count with their time so far); with p_hangingOnly only the entries that have not finished.
     */
    public static TransactionLogEntry[] getTransactionLog(long p_minDurationMillis, boolean p_hangingOnly)
    {
        List<TransactionLogEntry> l_res = new ArrayList<TransactionLogEntry>();
        synchronized (s_log)
        {
            for (TransactionLogEntry l_entry : s_log)
            {
                if (l_entry.getDurationMillis() >= p_minDurationMillis && (!p_hangingOnly || l_entry.isHanging()))
                {
                    l_res.add(0, l_entry);
                }
            }
        }
        return l_res.toArray(new TransactionLogEntry[l_res.size()]);
    }

    /**
     * One engine transaction.
     */
    public static class TransactionLogEntry
    {
        private final long m_id;
        private final String m_description;
        private final String m_instanceId;
        private final String m_principalId;
        private final long m_start = System.currentTimeMillis();
        private long m_end = -1;
        private String m_result;

        TransactionLogEntry(long p_id, String p_description, String p_instanceId, String p_principalId)
        {
            m_id = p_id;
            m_description = p_description;
            m_instanceId = p_instanceId;
            m_principalId = p_principalId;
        }

        public long getID()
        {
            return m_id;
        }

        /**
         * What the transaction did.
         */
        public String getDescription()
        {
            return m_description;
        }

        /**
         * The workflow instance it concerned, or null.
         */
        public String getInstanceID()
        {
            return m_instanceId;
        }

        /**
         * Who ran it, or null.
         */
        public String getPrincipalID()
        {
            return m_principalId;
        }

        public Timestamp getStartTime()
        {
            return new Timestamp(m_start);
        }

        /**
         * When it finished, or null while it runs.
         */
        public synchronized Timestamp getEndTime()
        {
            return m_end < 0 ? null : new Timestamp(m_end);
        }

        /**
         * How long it took (or has been running).
         */
        public synchronized long getDurationMillis()
        {
            return (m_end < 0 ? System.currentTimeMillis() : m_end) - m_start;
        }

        /**
         * True while it has not finished.
         */
        public synchronized boolean isHanging()
        {
            return m_end < 0;
        }

        /**
         * "OK", or what went wrong; null while it runs.
         */
        public synchronized String getResult()
        {
            return m_result;
        }

        /**
         * Ends the entry with its result (engine hook).
         */
        public synchronized void finish(String p_result)
        {
            if (m_end < 0)
            {
                m_end = System.currentTimeMillis();
                m_result = p_result;
            }
        }
    }
}
