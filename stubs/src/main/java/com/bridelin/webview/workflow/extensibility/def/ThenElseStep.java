// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.def;

/**
 * A branch of an if step: its conditions, its then branch (run when the conditions hold) or its
 * else branch.
 */
public class ThenElseStep extends StepGroup
{
    private final String m_kind;

    /**
     * @param p_kind "conditions", "then" or "else"
     */
    ThenElseStep(String p_kind)
    {
        m_kind = p_kind;
    }

    /**
     * "conditions", "then" or "else".
     */
    public String getBranchKind()
    {
        return m_kind;
    }

    String getElementName()
    {
        return m_kind;
    }
}
