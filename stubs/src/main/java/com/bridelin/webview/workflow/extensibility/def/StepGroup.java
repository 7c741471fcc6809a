// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.security.api.Context;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of steps, run in order. The root of every template is a group.
 */
public class StepGroup extends StepBase
{
    private final List<StepBase> m_steps = new ArrayList<StepBase>();
    // on the root: the step whose designer asked for a page in the last applyParametersFromHTTP
    private int m_customJspRedirectStep = -1;

    StepGroup()
    {
    }

    /**
     * The nodes of the group, in order.
     */
    public StepBase[] getSteps()
    {
        return m_steps.toArray(new StepBase[m_steps.size()]);
    }

    /**
     * Adds a node at the end of the group. Nodes without an ID (or with one the template already
     * uses) get fresh IDs.
     */
    public void appendStep(StepBase p_step)
    {
        insertStep(m_steps.size(), p_step);
    }

    /**
     * Puts the node in place of the group's node with the ID; the new node takes over that ID.
     * Nothing happens when the group has no such node.
     */
    public void replaceStep(int p_id, StepBase p_step)
    {
        int l_index = indexOf(p_id);
        if (l_index < 0)
        {
            return;
        }
        StepBase l_old = m_steps.remove(l_index);
        l_old.setParent(null);
        clearIds(p_step);
        p_step.setID(p_id);
        insertStep(l_index, p_step);
    }

    /**
     * On the root group: the ID of the step whose designer asked for a custom page when the
     * request's parameters were last applied, or -1.
     */
    public int getCustomJspRedirectStep()
    {
        return m_customJspRedirectStep;
    }

    void setCustomJspRedirectStep(int p_stepId)
    {
        m_customJspRedirectStep = p_stepId;
    }

    void insertStep(int p_index, StepBase p_step)
    {
        if (p_step.getParent() != null)
        {
            p_step.getParent().removeChild(p_step);
        }
        p_step.setParent(this);
        m_steps.add(p_index, p_step);
        assignIds(p_step);
    }

    void removeChild(StepBase p_step)
    {
        if (m_steps.remove(p_step))
        {
            p_step.setParent(null);
        }
    }

    int indexOf(int p_id)
    {
        for (int i = 0; i < m_steps.size(); i++)
        {
            if (m_steps.get(i).getID() == p_id)
            {
                return i;
            }
        }
        return -1;
    }

    int indexOf(StepBase p_step)
    {
        return m_steps.indexOf(p_step);
    }

    void swap(int p_index1, int p_index2)
    {
        StepBase l_step = m_steps.get(p_index1);
        m_steps.set(p_index1, m_steps.get(p_index2));
        m_steps.set(p_index2, l_step);
    }

    /**
     * Gives every node under p_step that has no ID, or an ID used elsewhere in the tree, a fresh
     * one (one above the largest used).
     */
    private void assignIds(StepBase p_step)
    {
        StepBase l_top = this;
        while (l_top.getParent() != null)
        {
            l_top = l_top.getParent();
        }
        List<StepBase> l_all = new ArrayList<StepBase>();
        l_top.collect(l_all);
        List<StepBase> l_new = new ArrayList<StepBase>();
        p_step.collect(l_new);
        int l_max = 0;
        for (StepBase l_node : l_all)
        {
            l_max = Math.max(l_max, l_node.getID());
        }
        for (StepBase l_node : l_new)
        {
            boolean l_clash = l_node.getID() < 0;
            for (StepBase l_other : l_all)
            {
                if (l_other != l_node && l_other.getID() == l_node.getID())
                {
                    l_clash = true;
                    break;
                }
            }
            if (l_clash)
            {
                l_node.setID(++l_max);
            }
        }
    }

    private static void clearIds(StepBase p_step)
    {
        List<StepBase> l_nodes = new ArrayList<StepBase>();
        p_step.collect(l_nodes);
        for (StepBase l_node : l_nodes)
        {
            l_node.setID(-1);
        }
    }

    void collect(List<StepBase> p_list)
    {
        p_list.add(this);
        for (StepBase l_step : m_steps)
        {
            l_step.collect(p_list);
        }
    }

    String getElementName()
    {
        return "group";
    }

    void save(StringBuilder p_xml, boolean p_forStorage)
    {
        p_xml.append("<").append(getElementName());
        saveCommonAttributes(p_xml, p_forStorage);
        p_xml.append(">");
        for (StepBase l_step : m_steps)
        {
            l_step.save(p_xml, p_forStorage);
        }
        p_xml.append("</").append(getElementName()).append(">");
    }

    /**
     * Reads the group's attributes and its nodes; the tree cursor is on the group's element and
     * is left there. Children are added as read (IDs kept as they are; the template fixes missing
     * ones after loading).
     */
    void load(XmlParsingTree p_tree, boolean p_validate, Context p_context) throws WorkflowException
    {
        loadCommonAttributes(p_tree);
        if (p_tree.moveToFirstChild())
        {
            do
            {
                StepBase l_child = loadNode(p_tree, p_validate, p_context);
                l_child.setParent(this);
                m_steps.add(l_child);
            }
            while (p_tree.moveToNextSibling());
            p_tree.moveToParent();
        }
    }

    /**
     * Reads the node at the cursor.
     */
    static StepBase loadNode(XmlParsingTree p_tree, boolean p_validate, Context p_context) throws WorkflowException
    {
        String l_name = p_tree.getElementName();
        if ("step".equals(l_name))
        {
            return Step.load(p_tree, p_context);
        }
        if ("if".equals(l_name))
        {
            IfStep l_if = new IfStep();
            l_if.load(p_tree, p_validate, p_context);
            return l_if;
        }
        if ("group".equals(l_name))
        {
            StepGroup l_group = new StepGroup();
            l_group.load(p_tree, p_validate, p_context);
            return l_group;
        }
        throw new WorkflowException("Unknown element <" + l_name + "> in template XML");
    }
}
