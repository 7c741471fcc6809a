// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.security;

import com.bridelin.security.api.Context;
import com.bridelin.webui.docflow.TemplateMetadata;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.security.WorkflowStandardSecurityManager;

/**
 * What the workflow pages show to whom.
 */
public class WorkflowUISecurityManager
{
    private WorkflowUISecurityManager()
    {
    }

    /**
     * True if the context's user may see the task's detail page: the task's actor, the
     * workflow's submitter, and the server's administrator.
     */
    public static boolean canViewTaskDetailPage(Context p_context, ExtensibleTaskInstance p_task)
    {
        String l_user = userId(p_context);
        if (l_user == null || p_task == null)
        {
            return false;
        }
        return p_task.isActor(l_user, p_context) || l_user.equals(p_task.getFlowInstance().getSubmitter())
            || WorkflowStandardSecurityManager.getInstance().isAdministrator(l_user);
    }

    /**
     * True if the collector offers to choose who gets progress notifications: not for the
     * templates shipped with the server, whose settings are fixed.
     */
    public static boolean displayNotificationComboBox(TemplateMetadata p_template)
    {
        return p_template != null && !p_template.getShippedByBridelin();
    }

    /**
     * True if the collector offers to save the collected parameters as a new template: when the
     * context's user may create templates (may use workflows).
     */
    public static boolean displaySaveAsNewTemplateOption(TemplateMetadata p_template, Context p_context) throws WorkflowException
    {
        String l_user = userId(p_context);
        return p_template != null && l_user != null
            && WorkflowStandardSecurityManager.getInstance().canUseWorkflows(l_user, p_context);
    }

    private static String userId(Context p_context)
    {
        try
        {
            if (p_context == null || p_context.getContextUser() == null)
            {
                return null;
            }
            return p_context.getContextUser().getPrincipalID();
        }
        catch (Exception l_e)
        {
            return null;
        }
    }
}
