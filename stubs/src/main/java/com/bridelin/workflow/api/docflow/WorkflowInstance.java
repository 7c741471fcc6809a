// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api.docflow;

import java.sql.Timestamp;

/**
 * A running (or ended) workflow: an instance of a template, started by a submitter on a file.
 * The engine's instances are ExtensibleFlowInstance objects.
 */
public abstract class WorkflowInstance
{
    /**
     * The state of an instance: running, completed, stopped (aborted), or waiting after a step
     * failed (error; it counts as running).
     */
    public enum FlowStatus
    {
        DF_RUNNING, DF_COMPLETED, DF_ABORTED, DF_ERROR
    }

    public abstract String getWorkflowInstanceID();

    public abstract FlowStatus getFlowStatus();

    /**
     * True while the instance has not ended (running or error).
     */
    public abstract boolean isRunning();

    /**
     * The instance's name: its template's label.
     */
    public abstract String getName();

    /**
     * The template as it was when the instance started (with the parameters collected then);
     * read-only.
     */
    public abstract WorkflowTemplate getTemplate();

    /**
     * The entry ID of the file the workflow runs on, or null.
     */
    public abstract String getWorkflowTarget();

    /**
     * The principal ID of the user who started the instance.
     */
    public abstract String getSubmitter();

    public abstract Timestamp getStartTime();

    /**
     * When the instance ended, or null while it runs.
     */
    public abstract Timestamp getEndTime();
}
