// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.internal;

import com.bridelin.webui.docflow.TemplateMetadata;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;

/**
 * What a task hands to the parameter collector: the definition and metadata of the template to
 * start, and the name (path) of the file to start it on (null when there is none).
 */
public class DataForParameterCollectorRedirection
{
    private final ExtensibleTemplate m_definition;
    private final String m_entryName;
    private final TemplateMetadata m_template;

    public DataForParameterCollectorRedirection(ExtensibleTemplate p_definition, String p_entryName, TemplateMetadata p_template)
    {
        m_definition = p_definition;
        m_entryName = p_entryName;
        m_template = p_template;
    }

    public ExtensibleTemplate getDefinition()
    {
        return m_definition;
    }

    public String getEntryName()
    {
        return m_entryName;
    }

    public TemplateMetadata getTemplate()
    {
        return m_template;
    }
}
