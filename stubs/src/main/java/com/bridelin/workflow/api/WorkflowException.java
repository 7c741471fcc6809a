// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api;

import com.bridelin.common.api.BridelinException;

import java.io.IOException;

/**
 * A failure in the workflow engine; may wrap the platform or I/O exception that caused it.
 */
public class WorkflowException extends BridelinException
{
    public WorkflowException(String p_message)
    {
        super(p_message);
    }

    public WorkflowException(BridelinException p_cause)
    {
        super(p_cause);
    }

    public WorkflowException(IOException p_cause)
    {
        super(p_cause);
    }

    /**
     * A message and the exception that caused it (the engine's own use).
     */
    public WorkflowException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }
}
