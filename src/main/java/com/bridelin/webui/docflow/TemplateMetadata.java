package com.bridelin.webui.docflow;

import com.bridelin.HotfixVersion;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.sql.Timestamp;

/**
 * The metadata about the template. This class is not thread safe.
 */
public class TemplateMetadata
{

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/docflow/TemplateMetadata.java#1 $");
    }

    private String m_id = null;

    private String m_owner = null;

    private String m_label = null;

    private String m_description = null;

    private Timestamp m_lastModified = null;

    private String m_modifiedBy = null;

    private boolean m_shippedByBridelin;
    
    private boolean m_readOnly = false;

    /**
     * By disabling the save it's not possible to create an object from this class and store it into the database.
     */
    public void disableSaving()
    {
        // Once set there is no way to clear it; saveTemplateXml then refuses this metadata.
        m_readOnly = true;
    }

    /**
     * Returns true if the save is disabled.
     */
    public boolean isSavingDisabled()
    {
        return m_readOnly;
    }

    /**
     * Creates new TemplateMetadata object.
     * 
     * @param p_ownerPrincipalId
     * @param p_label
     * @param p_description
     * @param p_shippedByBridelin
     */
    public TemplateMetadata(String p_ownerPrincipalId, String p_label, String p_description, boolean p_shippedByBridelin)
    {
        m_owner = p_ownerPrincipalId;
        m_label = p_label;
        m_description = p_description;
        m_shippedByBridelin = p_shippedByBridelin;
    }

    /**
     * Creates a metadata with the given values from WorkflowTemplate.
     * @param p_template
     */
    public TemplateMetadata(WorkflowTemplate p_template)
    {
        this(p_template.getOwner(), p_template.getLabel(), p_template.getDescription(), p_template.getShippedByBridelin());
        setModified(p_template.getLastModified(), p_template.getModifiedBy());
        m_id = p_template.getID();
    }

    public TemplateMetadata(String p_xmlString) throws WorkflowException
    {
        XmlParsingTree l_tree = DefinitionFactory.getParsingTree(p_xmlString);
        //CHECKSTYLE:OFF
        if (l_tree.getElementName() != TAG_METADATA)
        {
            throw new WorkflowException("Main XML tag invalid in XML template metadata");
        }
        //CHECKSTYLE:ON
        m_id = WorkflowUtils.unescapeXml(l_tree.getAttribute(ATTR_ID));
        m_owner = WorkflowUtils.unescapeXml(l_tree.getAttribute(ATTR_OWNER));
        m_label = WorkflowUtils.unescapeXml(l_tree.getAttribute(ATTR_LABEL));
        m_description = WorkflowUtils.unescapeXml(l_tree.getAttribute(ATTR_DESCRIPTION));
        // A missing or non-numeric last_modified attribute makes Long.parseLong throw
        // NumberFormatException, which is not a WorkflowException; an empty one reads as no date.
        m_lastModified = deserializeDate(l_tree.getAttribute(ATTR_LAST_MODIFIED));
        m_modifiedBy = WorkflowUtils.unescapeXml(l_tree.getAttribute(ATTR_MODIFIED_BY));
        // Only the exact text true sets the flag; any other value or a missing attribute means
        // false.
        if ("true".equals(l_tree.getAttribute(ATTR_SHIPPED_BRIDELIN)))
        {
            m_shippedByBridelin = true;
        }
        else
        {
            m_shippedByBridelin = false;
        }
    }

    public void changeValues(String p_label, String p_description, String p_owner, boolean p_shippedByBridelin)
    {
        m_label = p_label;
        m_description = p_description;
        m_owner = p_owner;
        m_shippedByBridelin = p_shippedByBridelin;
    }

    private static final String TAG_METADATA = "template_metadata";

    private static final String ATTR_ID = "id";

    private static final String ATTR_OWNER = "owner_id";

    private static final String ATTR_LABEL = "label";

    private static final String ATTR_DESCRIPTION = "description";

    private static final String ATTR_LAST_MODIFIED = "last_modified";

    private static final String ATTR_SHIPPED_BRIDELIN = "shipped_by_bridelin";

    private static final String ATTR_MODIFIED_BY = "modified_by";

    public String saveToXml()
    {

        // Attributes are written with single quotes, so the escaping must cover apostrophes in
        // values for the output to parse.
        StringBuilder p_builder = new StringBuilder();
        p_builder.append("<");
        p_builder.append(TAG_METADATA);
        p_builder.append(" ");

        p_builder.append(ATTR_ID);
        p_builder.append("='");
        p_builder.append(WorkflowUtils.escapeXml(m_id));
        p_builder.append("' ");

        p_builder.append(ATTR_OWNER);
        p_builder.append("='");
        p_builder.append(WorkflowUtils.escapeXml(m_owner));
        p_builder.append("' ");

        p_builder.append(ATTR_DESCRIPTION);
        p_builder.append("='");
        p_builder.append(WorkflowUtils.escapeXml(m_description));
        p_builder.append("' ");

        p_builder.append(ATTR_LABEL);
        p_builder.append("='");
        p_builder.append(WorkflowUtils.escapeXml(m_label));
        p_builder.append("' ");

        p_builder.append(ATTR_LAST_MODIFIED);
        p_builder.append("='");
        // The date is written as epoch milliseconds; a metadata built with the four-argument
        // constructor has no date, and an empty value is then written.
        p_builder.append(serializeDate(m_lastModified));
        p_builder.append("' ");

        p_builder.append(ATTR_MODIFIED_BY);
        p_builder.append("='");
        p_builder.append(WorkflowUtils.escapeXml(m_modifiedBy));
        p_builder.append("' ");

        p_builder.append(ATTR_SHIPPED_BRIDELIN);
        if (m_shippedByBridelin)
        {
            p_builder.append("='true' ");
        }
        else
        {
            p_builder.append("='false' ");
        }

        // The version attribute is written for reference only; the constructor reading this XML
        // ignores it.
        p_builder.append("version");
        p_builder.append("='");
        p_builder.append(HotfixVersion.getPatchVersion());
        p_builder.append("' ");
        
        p_builder.append("/>");
        return p_builder.toString();
    }

    /**
     * Sets the ID of the template. It doesn't update it in the database -
     * this is read only object.
     */
    public void setId(String p_id)
    {
        // Any object whose ID was set by hand becomes read only, so it cannot be saved over the
        // template with that ID.
        m_id = p_id;
        disableSaving();
    }

    /**
     * Sets the modification date and the principal id of the modifier.
     * If changes are saved to the database, it's necessary to call TemplateList method.
     */
    public void setModified(Timestamp p_when, String p_who)
    {
        m_lastModified = p_when;
        m_modifiedBy = p_who;
    }

    /**
     * Return true if the current template is not modifiable (is defined by Bridelin).
     */
    public boolean getShippedByBridelin()
    {
        return m_shippedByBridelin;
    }

    /**
     * Return the time of the last modification of the template.
     */
    public Timestamp getLastModified()
    {
        return m_lastModified;
    }

    /**
     * The modifier of the template. 
     */
    public String getModifiedBy()
    {
        return m_modifiedBy;
    }

    /**
     * The owner of the template (Principal id)
     */
    public String getOwner()
    {
        return m_owner;
    }

    /**
     * The label of the template.
     */
    public String getLabel()
    {
        return m_label;
    }

    /**
     * The description of the template.
     */
    public String getDescription()
    {
        return m_description;
    }

    /**
     * The ID of the template.
     */
    public String getId()
    {
        return m_id;
    }

    /** 
     * Copies description, label and owner into the given template and
     * disables its saving if this metadata is read only.
     */
    public void updateTemplateFromMetadata(WorkflowTemplate p_template) throws WorkflowException
    {
        p_template.setDescription(getDescription());
        p_template.setLabel(getLabel());
        p_template.setOwner(getOwner());
        // The read-only state carries over to the stored template so that its own save is blocked
        // too.
        if (m_readOnly)
        {
            p_template.disableSaving();
        }
    }

    private String serializeDate(Timestamp p_date)
    {
        // Example: a time of 1000 ms after the epoch is written as the string 1000 and read back
        // to the same Timestamp.
        if (p_date == null)
        {
            return "";
        }
        return Long.valueOf(p_date.getTime()).toString();
    }

    private Timestamp deserializeDate(String p_xmlDateFormat)
    {
        if ("".equals(p_xmlDateFormat))
        {
            return null;
        }
        long l_time = Long.parseLong(p_xmlDateFormat);
        return new Timestamp(l_time);
    }

}
