// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api.docflow;

import com.bridelin.security.api.Context;
import com.bridelin.workflow.api.WorkflowException;

import java.sql.Timestamp;

/**
 * A workflow template as the template store keeps it: metadata (label, description, owner, last
 * change) and the definition (the "template extension", the XML of the extensible template).
 * <p>
 * Objects handed out by TemplateManager are detached copies: changing one changes nothing stored
 * until save() is called.
 */
public class WorkflowTemplate
{
    private final String m_id;
    private String m_label = "";
    private String m_description = "";
    private String m_owner;
    private Timestamp m_lastModified;
    private String m_modifiedBy;
    private boolean m_shippedByBridelin;
    private String m_templateExtension = "";
    private boolean m_savingDisabled;
    // true once the template was saved; a template only created (its ID reserved) is a draft
    private boolean m_saved;
    // the context this copy was obtained under; save() acts under it
    private Context m_context;

    WorkflowTemplate(String p_id, String p_owner, Context p_context)
    {
        m_id = p_id;
        m_owner = p_owner;
        m_modifiedBy = p_owner;
        m_lastModified = new Timestamp(System.currentTimeMillis());
        m_context = p_context;
    }

    /**
     * A detached copy bound to the given context.
     */
    WorkflowTemplate copy(Context p_context)
    {
        WorkflowTemplate l_copy = new WorkflowTemplate(m_id, m_owner, p_context);
        l_copy.m_label = m_label;
        l_copy.m_description = m_description;
        l_copy.m_lastModified = m_lastModified;
        l_copy.m_modifiedBy = m_modifiedBy;
        l_copy.m_shippedByBridelin = m_shippedByBridelin;
        l_copy.m_templateExtension = m_templateExtension;
        l_copy.m_savingDisabled = m_savingDisabled;
        l_copy.m_saved = m_saved;
        return l_copy;
    }

    public String getID()
    {
        return m_id;
    }

    public String getLabel()
    {
        return m_label;
    }

    public void setLabel(String p_label)
    {
        m_label = p_label == null ? "" : p_label;
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String p_description)
    {
        m_description = p_description == null ? "" : p_description;
    }

    /**
     * The owner's principal ID.
     */
    public String getOwner()
    {
        return m_owner;
    }

    public void setOwner(String p_owner)
    {
        m_owner = p_owner;
    }

    public Timestamp getLastModified()
    {
        return m_lastModified;
    }

    public String getModifiedBy()
    {
        return m_modifiedBy;
    }

    /**
     * Sets the time of the last change and who made it (save() sets them again to its own).
     */
    public void setModified(Timestamp p_when, String p_who)
    {
        m_lastModified = p_when;
        m_modifiedBy = p_who;
    }

    /**
     * True for the templates the server ships with: they can't be changed, only used or copied.
     */
    public boolean getShippedByBridelin()
    {
        return m_shippedByBridelin;
    }

    void setShippedByBridelin(boolean p_shipped)
    {
        m_shippedByBridelin = p_shipped;
    }

    /**
     * The definition: the XML of the extensible template ("" for a new template).
     */
    public String getTemplateExtension()
    {
        return m_templateExtension;
    }

    public void setTemplateExtension(String p_xml)
    {
        m_templateExtension = p_xml == null ? "" : p_xml;
    }

    /**
     * Makes this copy read-only: save() then fails. Used for copies that carry a changed
     * definition only for one run.
     */
    public void disableSaving()
    {
        m_savingDisabled = true;
    }

    boolean isSavingDisabled()
    {
        return m_savingDisabled;
    }

    boolean isSaved()
    {
        return m_saved;
    }

    void setSaved(boolean p_saved)
    {
        m_saved = p_saved;
    }

    Context getContext()
    {
        return m_context;
    }

    /**
     * Stores this template (metadata and definition) under its ID, as changed by the context's
     * user now.
     */
    public void save() throws WorkflowException
    {
        TemplateManager.store(this, m_context);
    }
}
