// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api.security;

import com.bridelin.security.api.Context;
import com.bridelin.workflow.api.WorkflowException;

/**
 * A context's workflow security manager (Context.getContextWorkflowSecurityManager()): who may
 * use workflows, and who may use (start) and administer (edit, delete, set rights of) which
 * template. It answers by the standard rules (WorkflowStandardSecurityManager); a null context
 * argument means the context it was made for.
 */
public class WorkflowSecurityManager
{
    private final Context m_context;

    /**
     * The manager of the context.
     */
    public WorkflowSecurityManager(Context p_context)
    {
        m_context = p_context;
    }

    /**
     * True if the principal (a user or a group) may take part in workflows.
     */
    public boolean canUseWorkflows(String p_principalId, Context p_context) throws WorkflowException
    {
        return WorkflowStandardSecurityManager.getInstance().canUseWorkflows(p_principalId, context(p_context));
    }

    /**
     * The IDs of the saved templates the principal may start.
     */
    public String[] getUsableTemplates(String p_principalId, Context p_context) throws WorkflowException
    {
        return WorkflowStandardSecurityManager.getInstance().getUsableTemplates(p_principalId, context(p_context));
    }

    /**
     * The IDs of the saved templates the principal may administer.
     */
    public String[] getAdministrableTemplates(String p_principalId, Context p_context) throws WorkflowException
    {
        return WorkflowStandardSecurityManager.getInstance().getAdministrableTemplates(p_principalId, context(p_context));
    }

    /**
     * True if the principal may start the template.
     */
    public boolean canUseTemplate(String p_templateId, String p_principalId, Context p_context) throws WorkflowException
    {
        return WorkflowStandardSecurityManager.getInstance().canUseTemplate(p_templateId, p_principalId, context(p_context));
    }

    /**
     * True if the principal may administer the template.
     */
    public boolean canAdminTemplate(String p_templateId, String p_principalId, Context p_context) throws WorkflowException
    {
        return WorkflowStandardSecurityManager.getInstance().canAdminTemplate(p_templateId, p_principalId, context(p_context));
    }

    private Context context(Context p_context)
    {
        return p_context == null ? m_context : p_context;
    }
}
