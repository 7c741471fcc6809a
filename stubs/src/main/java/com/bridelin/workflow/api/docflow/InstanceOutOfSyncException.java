// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api.docflow;

import com.bridelin.workflow.api.WorkflowException;

/**
 * Thrown when a page acts on a workflow instance or task whose state has moved on since the page
 * was shown (the task was aborted, the flow ended or went on to another step).
 */
public class InstanceOutOfSyncException extends WorkflowException
{
    public InstanceOutOfSyncException(String p_message)
    {
        super(p_message);
    }
}
