// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.security.api.Context;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;

import java.util.List;

/**
 * The step that does nothing: a new step is one until its kind is chosen. Its only data is the
 * designer's note (data value "note", parameter "wfNote" with the step ID appended); it is always
 * complete and is done as soon as it starts.
 */
public class NoopStep extends CustomStepBase
{
    private String m_note = "";

    public String getStepUserLabel()
    {
        return "XM_LABEL_WF_STEP_NOOP";
    }

    /**
     * Null: the step has nothing to set.
     */
    public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler()
    {
        return null;
    }

    public boolean isPredicate()
    {
        return false;
    }

    public boolean startStep(ExtensibleFlowInstance p_flow, Context p_context)
    {
        return true;
    }

    protected String getPluggableJspName()
    {
        return "docflowext/df_step_noop.jsp";
    }

    protected boolean hasParameters()
    {
        return false;
    }

    protected void writeData(List<String[]> p_values)
    {
        if (m_note.length() > 0)
        {
            p_values.add(new String[] { "note", m_note });
        }
    }

    protected void readData(List<String[]> p_values)
    {
        m_note = "";
        for (String[] l_value : p_values)
        {
            if ("note".equals(l_value[0]))
            {
                m_note = l_value[1];
            }
        }
    }

    protected String applyParametersFromHTTP(RequestData p_rd)
    {
        String l_note = p_rd.getReq().getParameter("wfNote" + getStepID());
        if (l_note != null)
        {
            m_note = l_note;
        }
        return "";
    }

    protected StepBase.ValidationInfo getDesignTimeError(boolean p_runtimeParameters)
    {
        return null;
    }

    protected StepBase.ValidationInfo getRuntimeError()
    {
        return null;
    }
}
