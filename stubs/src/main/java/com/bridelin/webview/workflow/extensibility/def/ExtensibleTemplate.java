// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.security.api.Context;
import com.bridelin.webui.RequestData;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A template's definition: the tree of steps under a root group, and the template's settings
 * (progress notifications and to whom, whether the submitter's administrators may change a
 * running workflow's parameters). Read from and written to XML:
 * <pre>
 * &lt;docflow_template notifications='..' notify_to='TEMPLATE_OWNER|PROCESS_SUBMITTER' submitter_admins='..'&gt;
 *   &lt;group id='0'&gt; step, if (conditions, then, else) and group elements &lt;/group&gt;
 * &lt;/docflow_template&gt;
 * </pre>
 */
public class ExtensibleTemplate
{
    /**
     * Who gets the progress notifications.
     */
    public enum OwnerType
    {
        TEMPLATE_OWNER, PROCESS_SUBMITTER
    }

    private StepGroup m_root;
    private boolean m_notifications;
    private OwnerType m_notifyTo = OwnerType.PROCESS_SUBMITTER;
    private boolean m_submitterAdmins;

    /**
     * A new, empty definition.
     */
    public ExtensibleTemplate(Context p_context)
    {
        m_root = new StepGroup();
        m_root.setID(0);
        m_root.setExpanded(true);
    }

    /**
     * A definition read from its XML (an empty XML gives a new, empty definition). With
     * p_validate the XML is checked strictly: every if step must have its three branches.
     * Nodes without an ID get fresh ones; duplicate IDs are kept (see validateIDs()).
     */
    public ExtensibleTemplate(String p_xml, boolean p_validate, Context p_context) throws WorkflowException
    {
        this(p_context);
        if (p_xml == null || p_xml.trim().length() == 0)
        {
            return;
        }
        XmlParsingTree l_tree = DefinitionFactory.getParsingTree(p_xml);
        if (!"docflow_template".equals(l_tree.getElementName()))
        {
            throw new WorkflowException("Main XML tag invalid in workflow template definition: " + l_tree.getElementName());
        }
        m_notifications = "true".equals(l_tree.getAttribute("notifications"));
        String l_notifyTo = l_tree.getAttribute("notify_to");
        if (l_notifyTo != null && l_notifyTo.length() > 0)
        {
            try
            {
                m_notifyTo = OwnerType.valueOf(l_notifyTo);
            }
            catch (IllegalArgumentException l_e)
            {
                throw new WorkflowException("Invalid notify_to '" + l_notifyTo + "' in workflow template definition");
            }
        }
        m_submitterAdmins = "true".equals(l_tree.getAttribute("submitter_admins"));
        if (l_tree.moveToFirstChild())
        {
            if (!"group".equals(l_tree.getElementName()))
            {
                throw new WorkflowException("The workflow template definition must hold a group, not <" + l_tree.getElementName() + ">");
            }
            m_root.load(l_tree, p_validate, p_context);
            if (l_tree.moveToNextSibling() && p_validate)
            {
                throw new WorkflowException("The workflow template definition holds more than one root group");
            }
        }
        m_root.setID(0);
        List<StepBase> l_all = allNodes();
        int l_max = 0;
        for (StepBase l_node : l_all)
        {
            l_max = Math.max(l_max, l_node.getID());
        }
        for (StepBase l_node : l_all)
        {
            if (l_node.getID() < 0)
            {
                l_node.setID(++l_max);
            }
        }
    }

    /**
     * The definition as XML. For storage (p_forStorage) the editor's state (which steps are
     * expanded) is left out.
     */
    public String saveToXml(boolean p_forStorage)
    {
        StringBuilder l_xml = new StringBuilder();
        l_xml.append("<docflow_template notifications='").append(m_notifications)
            .append("' notify_to='").append(m_notifyTo.name())
            .append("' submitter_admins='").append(m_submitterAdmins).append("'>");
        m_root.save(l_xml, p_forStorage);
        l_xml.append("</docflow_template>");
        return l_xml.toString();
    }

    /**
     * saveToXml, escaped for putting it into an HTML attribute or form field.
     */
    public String saveToSafeXml(boolean p_forStorage)
    {
        return WorkflowUtils.escapeXml(saveToXml(p_forStorage));
    }

    public StepGroup getRoot()
    {
        return m_root;
    }

    /**
     * The node with the ID, or null.
     */
    public StepBase findStep(int p_id)
    {
        for (StepBase l_node : allNodes())
        {
            if (l_node.getID() == p_id)
            {
                return l_node;
            }
        }
        return null;
    }

    /**
     * Expands or collapses every node (the root stays expanded).
     */
    public void expandCollapseAll(boolean p_expand)
    {
        for (StepBase l_node : allNodes())
        {
            l_node.setExpanded(p_expand);
        }
        m_root.setExpanded(true);
    }

    /**
     * Why the definition can't be saved yet (the first incomplete node), or null when it is
     * complete: every step's designer data are complete, and every if step has a condition.
     */
    public StepBase.ValidationInfo isReadyToSave()
    {
        for (StepBase l_node : allNodes())
        {
            if (l_node instanceof IfStep && ((IfStep)l_node).getConditions().getSteps().length == 0)
            {
                return new StepBase.ValidationInfo("XM_ERROR_TMPED_IF_WITHOUT_CONDITION", l_node.getID());
            }
            if (l_node instanceof Step)
            {
                StepBase.ValidationInfo l_info = ((Step)l_node).getDesignTimeDataError();
                if (l_info != null)
                {
                    return l_info;
                }
            }
        }
        return null;
    }

    /**
     * True if no two nodes have the same ID.
     */
    public boolean validateIDs()
    {
        Set<Integer> l_ids = new HashSet<Integer>();
        for (StepBase l_node : allNodes())
        {
            if (!l_ids.add(Integer.valueOf(l_node.getID())))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * The steps whose kind has parameters, in order.
     */
    public Step[] getParametrizableSteps()
    {
        List<Step> l_res = new ArrayList<Step>();
        for (StepBase l_node : allNodes())
        {
            if (l_node instanceof Step && ((Step)l_node).isParametrizable())
            {
                l_res.add((Step)l_node);
            }
        }
        return l_res.toArray(new Step[l_res.size()]);
    }

    /**
     * The steps whose parameters the submitter sets when starting, in order.
     */
    public Step[] getParametrizedSteps()
    {
        List<Step> l_res = new ArrayList<Step>();
        for (Step l_step : getParametrizableSteps())
        {
            if (l_step.isParametersSet())
            {
                l_res.add(l_step);
            }
        }
        return l_res.toArray(new Step[l_res.size()]);
    }

    /**
     * The principals (users and groups) that act in the definition's steps.
     */
    public Set<String> getUsersWhoNeedFileReadable()
    {
        Set<String> l_res = new LinkedHashSet<String>();
        for (StepBase l_node : allNodes())
        {
            if (l_node instanceof Step)
            {
                ((Step)l_node).addUsersWhoNeedFileReadable(l_res);
            }
        }
        return l_res;
    }

    /**
     * Takes the request's parameters into the steps whose IDs are given (the steps present on
     * the posted page). Returns the page (or encoded subflow call) that the first step asking
     * for one wants, or ""; the root's getCustomJspRedirectStep() then names that step.
     */
    public String applyParametersFromHTTP(RequestData p_rd, Set<Integer> p_stepIds) throws WorkflowException
    {
        String l_page = "";
        m_root.setCustomJspRedirectStep(-1);
        for (StepBase l_node : allNodes())
        {
            if (l_node instanceof Step && p_stepIds.contains(Integer.valueOf(l_node.getID())))
            {
                String l_wanted = ((Step)l_node).applyParametersFromHTTP(p_rd);
                if (l_page.length() == 0 && l_wanted != null && l_wanted.length() > 0)
                {
                    l_page = l_wanted;
                    m_root.setCustomJspRedirectStep(l_node.getID());
                }
            }
        }
        return l_page;
    }

    public void setNotificationsFlag(boolean p_notifications)
    {
        m_notifications = p_notifications;
    }

    /**
     * True if progress notifications are sent.
     */
    public boolean getNotificationsFlag()
    {
        return m_notifications;
    }

    public void setNotificationsTo(OwnerType p_to)
    {
        m_notifyTo = p_to == null ? OwnerType.PROCESS_SUBMITTER : p_to;
    }

    public OwnerType getNotificationsTo()
    {
        return m_notifyTo;
    }

    public void setSubmitterAdmins(boolean p_submitterAdmins)
    {
        m_submitterAdmins = p_submitterAdmins;
    }

    /**
     * True if the submitter's administrators may change a running workflow's parameters.
     */
    public boolean getSubmitterAdmins()
    {
        return m_submitterAdmins;
    }

    /**
     * Removes the node with the ID. A branch of an if step is part of it, so removing a branch
     * removes the if step. The root can't be removed.
     */
    public void removeStep(int p_id)
    {
        StepBase l_node = findStep(p_id);
        if (l_node == null || l_node == m_root)
        {
            return;
        }
        if (l_node.getParent() instanceof IfStep)
        {
            l_node = l_node.getParent();
        }
        if (l_node.getParent() != null)
        {
            l_node.getParent().removeChild(l_node);
        }
    }

    /**
     * True if the node can move one place up (or down) within its group. The root and the
     * branches of an if step don't move.
     */
    public boolean isStepMovable(int p_id, boolean p_up)
    {
        StepBase l_node = findStep(p_id);
        if (l_node == null || l_node.getParent() == null || l_node.getParent() instanceof IfStep)
        {
            return false;
        }
        int l_index = l_node.getParent().indexOf(l_node);
        return p_up ? l_index > 0 : l_index < l_node.getParent().getSteps().length - 1;
    }

    /**
     * Moves the node one place up (or down) within its group, when it can move.
     */
    public void moveStep(int p_id, boolean p_up)
    {
        if (!isStepMovable(p_id, p_up))
        {
            return;
        }
        StepBase l_node = findStep(p_id);
        int l_index = l_node.getParent().indexOf(l_node);
        l_node.getParent().swap(l_index, p_up ? l_index - 1 : l_index + 1);
    }

    /**
     * All nodes, in document order (the root first).
     */
    List<StepBase> allNodes()
    {
        List<StepBase> l_all = new ArrayList<StepBase>();
        m_root.collect(l_all);
        return l_all;
    }
}
