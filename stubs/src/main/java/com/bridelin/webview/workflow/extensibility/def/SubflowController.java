// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.webui.RequestData;
import com.bridelin.workflow.api.WorkflowException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A subflow: a run of pages that a step's designer, the parameter collector or a task page calls
 * and that returns to it. A page method returns where to go next: the name of the page (JSP under
 * docflowext/) to show, "...finish" to return to the caller, or an encoded call of another subflow
 * (SubflowControllerWrapper).
 * <p>
 * What the controller keeps between its pages (and hands back to its caller) are its values;
 * they travel with the controller (SubflowControllerWrapper saves them into its XML).
 */
public abstract class SubflowController
{
    private final Map<String, String> m_values = new LinkedHashMap<String, String>();

    /**
     * Where to go when the subflow is called.
     */
    public abstract String initialPrintPage(RequestData p_rd) throws WorkflowException;

    /**
     * Takes the post of one of the subflow's pages (p_jsp) and says where to go next.
     */
    public abstract String processPage(String p_jsp, RequestData p_rd) throws WorkflowException;

    /**
     * Called when a subflow that this one called returns; says where to go next.
     */
    public abstract String returnFromSubflow(SubflowController p_calledController, String p_callId, RequestData p_rd) throws WorkflowException;

    /**
     * A value the controller keeps, or null.
     */
    public String getValue(String p_name)
    {
        return m_values.get(p_name);
    }

    public void setValue(String p_name, String p_value)
    {
        if (p_value == null)
        {
            m_values.remove(p_name);
        }
        else
        {
            m_values.put(p_name, p_value);
        }
    }

    /**
     * The names of the values the controller keeps.
     */
    public List<String> getValueNames()
    {
        return new ArrayList<String>(m_values.keySet());
    }
}
