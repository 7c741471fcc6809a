// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.security.api.Context;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

/**
 * If-then-else: the steps of the conditions branch are predicates (a step that is not a predicate
 * counts as holding); when all hold, the then branch runs, otherwise the else branch.
 */
public class IfStep extends StepGroup
{
    private ThenElseStep m_conditions = new ThenElseStep("conditions");
    private ThenElseStep m_then = new ThenElseStep("then");
    private ThenElseStep m_else = new ThenElseStep("else");

    /**
     * An if step with empty conditions, then and else branches.
     */
    public IfStep(Context p_context)
    {
        this();
    }

    IfStep()
    {
        super.insertStep(0, m_conditions);
        super.insertStep(1, m_then);
        super.insertStep(2, m_else);
    }

    public ThenElseStep getConditions()
    {
        return m_conditions;
    }

    public ThenElseStep getThen()
    {
        return m_then;
    }

    public ThenElseStep getElse()
    {
        return m_else;
    }

    /**
     * True if the node is a step of the conditions branch of an if step.
     */
    public static boolean isConditionalStep(StepBase p_step)
    {
        return p_step != null && p_step.getParent() instanceof ThenElseStep
            && p_step.getParent().getParent() instanceof IfStep
            && ((IfStep)p_step.getParent().getParent()).getConditions() == p_step.getParent();
    }

    /**
     * An if step holds exactly its three branches: a node appended to it goes to the end of its
     * then branch.
     */
    public void appendStep(StepBase p_step)
    {
        m_then.appendStep(p_step);
    }

    /**
     * An if step holds only its three branches: replacing a branch (by its ID) replaces what the
     * branch holds by the node; the branch keeps its ID. Other IDs are not in this group, so
     * nothing happens for them.
     */
    public void replaceStep(int p_id, StepBase p_step)
    {
        ThenElseStep l_branch = p_id == m_conditions.getID() ? m_conditions
            : p_id == m_then.getID() ? m_then : p_id == m_else.getID() ? m_else : null;
        if (l_branch != null)
        {
            for (StepBase l_old : l_branch.getSteps())
            {
                l_branch.removeChild(l_old);
            }
            l_branch.appendStep(p_step);
        }
    }

    String getElementName()
    {
        return "if";
    }

    void load(XmlParsingTree p_tree, boolean p_validate, Context p_context) throws WorkflowException
    {
        loadCommonAttributes(p_tree);
        boolean l_conditions = false, l_then = false, l_else = false;
        if (p_tree.moveToFirstChild())
        {
            do
            {
                String l_name = p_tree.getElementName();
                ThenElseStep l_branch;
                if ("conditions".equals(l_name) && !l_conditions)
                {
                    l_branch = m_conditions;
                    l_conditions = true;
                }
                else if ("then".equals(l_name) && !l_then)
                {
                    l_branch = m_then;
                    l_then = true;
                }
                else if ("else".equals(l_name) && !l_else)
                {
                    l_branch = m_else;
                    l_else = true;
                }
                else
                {
                    throw new WorkflowException("Unexpected element <" + l_name + "> in an if step of the template XML");
                }
                l_branch.load(p_tree, p_validate, p_context);
            }
            while (p_tree.moveToNextSibling());
            p_tree.moveToParent();
        }
        if (p_validate && !(l_conditions && l_then && l_else))
        {
            throw new WorkflowException("An if step of the template XML lacks its conditions, then or else branch");
        }
    }
}
