// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.def;

/**
 * The data of one task of a running workflow, as its kind keeps them, and the handler of the
 * task's pages (getExtRuntimeData() of a task).
 */
public abstract class TaskRuntimeData
{
    private String m_taskId;

    /**
     * The handler of the task's detail pages.
     */
    public abstract TaskDetailUIHandler getUIHandler();

    /**
     * The ID of the task these data belong to.
     */
    public String getTaskID()
    {
        return m_taskId;
    }

    /**
     * Binds the data to their task (engine hook, called once when the task is created).
     */
    public final void setTaskID(String p_taskId)
    {
        if (m_taskId != null && !m_taskId.equals(p_taskId))
        {
            throw new IllegalStateException("The task data already belong to task " + m_taskId);
        }
        m_taskId = p_taskId;
    }
}
