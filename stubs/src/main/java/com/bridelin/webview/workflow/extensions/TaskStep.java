// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensions;

/**
 * Task: each actor has a task to do; the step is done when all are done.
 */
class TaskStep extends ActorStepBase
{
    public String getStepUserLabel()
    {
        return "XM_LABEL_WF_STEP_TASK";
    }

    public boolean isPredicate()
    {
        return false;
    }

    protected String getPluggableJspName()
    {
        return "docflowext/df_step_task.jsp";
    }
}
