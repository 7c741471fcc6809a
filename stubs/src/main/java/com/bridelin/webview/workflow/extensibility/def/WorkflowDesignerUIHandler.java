// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.webui.RequestData;
import com.bridelin.workflow.api.WorkflowException;

/**
 * What a step kind adds to the template designer and the parameter collector: the help page for
 * setting its parameters, and taking back the result of a subflow that its page called.
 */
public abstract class WorkflowDesignerUIHandler
{
    /**
     * The help file for setting the kind's parameters when starting a workflow.
     */
    public abstract String getParameterCollectionHelpFileName();

    /**
     * Takes the result of the subflow that the step's page called (p_callId is what the step
     * gave in the call) into the step's data; returns the page to go to next, or "" for the
     * designer or collector page itself.
     */
    public abstract String returnFromSubflow(SubflowController p_controller, String p_callId, CustomStepBase p_stepData, RequestData p_rd) throws WorkflowException;
}
