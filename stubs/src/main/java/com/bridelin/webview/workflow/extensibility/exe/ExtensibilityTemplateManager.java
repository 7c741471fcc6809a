// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.exe;

import com.bridelin.security.api.Context;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;

/**
 * Templates of the template store with their definitions read as extensible templates.
 */
public class ExtensibilityTemplateManager
{
    private ExtensibilityTemplateManager()
    {
    }

    /**
     * The template (saved or draft) with the ID, or null.
     */
    public static WorkflowTemplate getTemplateByID(String p_id, Context p_context) throws WorkflowException
    {
        return TemplateManager.getTemplateByID(p_id, p_context);
    }

    /**
     * The definition of the template with the ID (an empty one for a template without steps
     * yet), or null when there is no such template.
     */
    public static ExtensibleTemplate getTemplateDefinition(String p_id, Context p_context) throws WorkflowException
    {
        WorkflowTemplate l_template = TemplateManager.getTemplateByID(p_id, p_context);
        if (l_template == null)
        {
            return null;
        }
        return new ExtensibleTemplate(l_template.getTemplateExtension(), false, p_context);
    }
}
