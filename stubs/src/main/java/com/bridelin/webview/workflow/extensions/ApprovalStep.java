// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensions;

/**
 * Approval: each actor approves or rejects. The step decides yes when all approve, no as soon
 * as one rejects (the other tasks are then no longer needed).
 */
class ApprovalStep extends ActorStepBase
{
    public String getStepUserLabel()
    {
        return "XM_LABEL_WF_STEP_APPROVAL";
    }

    public boolean isPredicate()
    {
        return true;
    }

    protected String getPluggableJspName()
    {
        return "docflowext/df_step_approval.jsp";
    }
}
