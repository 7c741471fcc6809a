// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api;

/**
 * Thrown when a workflow is to be started while the workflow engine is not running.
 */
public class CannotStartWorkflowNoEngineException extends WorkflowException
{
    public CannotStartWorkflowNoEngineException(String p_message)
    {
        super(p_message);
    }
}
