// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api;

/**
 * Thrown when a task that is already completed is acted on again.
 */
public class TaskAlreadyCompletedException extends WorkflowException
{
    public TaskAlreadyCompletedException(String p_message)
    {
        super(p_message);
    }
}
