// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api.docflow;

/**
 * A task of a workflow instance: what one actor has to do in a step. The engine's tasks are
 * ExtensibleTaskInstance objects.
 */
public abstract class WorkflowTaskInstance
{
    /**
     * The state of a task: to be done (running), done (completed), no longer needed (aborted),
     * or an error task to be dealt with (error).
     */
    public enum TaskStatus
    {
        TASK_RUNNING, TASK_COMPLETED, TASK_ABORTED, TASK_ERROR
    }

    public abstract String getID();

    public abstract TaskStatus getTaskStatus();

    /**
     * The ID of the task's workflow instance.
     */
    public abstract String getWorkflowInstanceID();
}
