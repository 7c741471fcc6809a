// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.util.List;

/**
 * A node of a template's step tree: a step (Step) or a group of steps (StepGroup, IfStep and its
 * branches ThenElseStep). Each node has an ID unique in its template (the root group has 0) and
 * an expanded flag for the editor.
 */
public abstract class StepBase
{
    /**
     * Why a template or step is not complete: a message key and the ID of the step it concerns
     * (-1 for none). A null ValidationInfo means "complete".
     */
    public static class ValidationInfo
    {
        public String m_message;
        public int m_stepId = -1;

        public ValidationInfo()
        {
        }

        public ValidationInfo(String p_message, int p_stepId)
        {
            m_message = p_message;
            m_stepId = p_stepId;
        }
    }

    private int m_id = -1;
    private StepGroup m_parent;
    private boolean m_expanded;

    public int getID()
    {
        return m_id;
    }

    void setID(int p_id)
    {
        m_id = p_id;
    }

    /**
     * The group that holds this node, or null for the root group (and for a node not yet put
     * into a template).
     */
    public StepGroup getParent()
    {
        return m_parent;
    }

    void setParent(StepGroup p_parent)
    {
        m_parent = p_parent;
    }

    public boolean isExpanded()
    {
        return m_expanded;
    }

    public void setExpanded(boolean p_expanded)
    {
        m_expanded = p_expanded;
    }

    /**
     * How many nodes the parent group holds, this one included (1 without a parent).
     */
    public int getNumberOfSiblings()
    {
        return m_parent == null ? 1 : m_parent.getSteps().length;
    }

    /**
     * Adds this node and the nodes under it to the list, in document order.
     */
    abstract void collect(List<StepBase> p_list);

    /**
     * Writes this node (and the nodes under it) as XML; UI state (expanded) only when not for
     * storage.
     */
    abstract void save(StringBuilder p_xml, boolean p_forStorage);

    /**
     * The element name of this node in the template XML.
     */
    abstract String getElementName();

    void saveCommonAttributes(StringBuilder p_xml, boolean p_forStorage)
    {
        p_xml.append(" id='").append(m_id).append("'");
        if (!p_forStorage && m_expanded)
        {
            p_xml.append(" expanded='true'");
        }
    }

    void loadCommonAttributes(XmlParsingTree p_tree) throws WorkflowException
    {
        String l_id = p_tree.getAttribute("id");
        try
        {
            m_id = l_id == null || l_id.length() == 0 ? -1 : Integer.parseInt(l_id.trim());
        }
        catch (NumberFormatException l_e)
        {
            throw new WorkflowException("Invalid step ID '" + l_id + "' in template XML");
        }
        m_expanded = "true".equals(p_tree.getAttribute("expanded"));
    }

    static String attr(String p_value)
    {
        return WorkflowUtils.escapeXml(p_value);
    }
}
