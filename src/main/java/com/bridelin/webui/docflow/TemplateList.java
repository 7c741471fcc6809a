/*
 * Provides static operations on workflow templates: saving a template's XML together with its
 * metadata, listing the templates a user may use or administer, granting per-principal rights,
 * exporting a template with its rights as one XML document and importing such a document back,
 * plus lookups, deletion and directory assignment. Most methods delegate to TemplateManager,
 * ExtensibilityTemplateManager or the security managers and wrap the results as TemplateMetadata.
 * Export and import share the tag constants and the inline DTD, so the element order that
 * exportTemplate writes is the order that importTemplate walks with its parsing cursor. The class
 * keeps no mutable state of its own.
 */
package com.bridelin.webui.docflow;

import com.bridelin.HotfixVersion;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.util.XSSLog;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibilityTemplateManager;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;
import com.bridelin.workflow.api.security.WorkflowSecurityManager;
import com.bridelin.workflow.api.security.WorkflowStandardSecurityManager;

/**
 * This class is Thread safe.
 */
public class TemplateList
{
    static
    {
        // Registers this class's identifier string with ClassVersionCache once, when the class is
        // loaded.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/docflow/TemplateList.java#1 $");
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // actions on templates
    //

    public static String saveTemplateXml(TemplateMetadata p_metadata, String p_xmlString, Context p_context) throws WorkflowException
    {
        // Metadata marked read-only, for example after setId, is refused before any lookup or
        // creation happens.
        if (p_metadata.isSavingDisabled())
        {
            throw new WorkflowException("It is not allowed to save a read-only template");
        }
        // The stored template is looked up by the metadata's ID. When nothing is found, a fresh
        // template is created, so an unknown or missing ID produces a new template rather than an
        // error.
        WorkflowTemplate l_storedTemplate = ExtensibilityTemplateManager.getTemplateByID(p_metadata.getId(), p_context);
        if (l_storedTemplate == null)
        {
            l_storedTemplate = TemplateManager.createNewTemplate(p_context);
        }

        // Only description, label and owner are copied onto the stored template; the metadata's ID
        // is never written, so a created template keeps its own generated ID.
        p_metadata.updateTemplateFromMetadata(l_storedTemplate);

        //save the template to the database
        l_storedTemplate.setTemplateExtension(p_xmlString);
        // The XML is set before save so that one save persists both the metadata fields and the
        // template body.
        l_storedTemplate.save();
        // The returned ID is the stored template's ID, which for a newly created template can
        // differ from p_metadata.getId(); importTemplate relies on this value to attach rights.
        return l_storedTemplate.getID();

    }

    /**
     * Returns templates that can be administered by current user
     * @param p_context
     * @return
     * @throws WorkflowException
     */
    public static TemplateMetadata[] getMyAdministrableTemplates(Context p_context) throws WorkflowException
    {
        // The security manager and the principal both come from the context, so the result depends
        // on which user the context carries.
        WorkflowSecurityManager l_man = p_context.getContextWorkflowSecurityManager();
        String l_ids[] = l_man.getAdministrableTemplates(p_context.getContextUser().getPrincipalID(), p_context);
        // The conversion keeps array positions and null entries, so callers may receive nulls
        // where an ID no longer resolves.
        return getTemplatesByIds(l_ids, p_context);

    }

    /**
     * Returns templates that can be used by current user
     * @param p_context
     * @return
     * @throws WorkflowException
     */
    public static TemplateMetadata[] getMyTemplates(Context p_context) throws WorkflowException
    {
        WorkflowSecurityManager l_man = p_context.getContextWorkflowSecurityManager();
        String l_ids[] = l_man.getUsableTemplates(p_context.getContextUser().getPrincipalID(), p_context);
        return getTemplatesByIds(l_ids, p_context);
    }

    /**
     * Writes through the WorkflowStandardSecurityManager singleton, not through the context's
     * security manager that the listing methods read from.
     */
    public static void setUserCanUseTemplate(String p_templateId, String p_principalId, boolean p_toEnabled, Context p_context) throws WorkflowException
    {
        WorkflowStandardSecurityManager l_man = WorkflowStandardSecurityManager.getInstance();

        l_man.setTemplateUsable(p_templateId, p_principalId, p_toEnabled, p_context);
    }

    /**
     * Same pattern as setUserCanUseTemplate, but for the administration right; p_toEnabled false
     * withdraws the right.
     */
    public static void setUserCanAdminTemplate(String p_templateId, String p_principalId, boolean p_toEnabled, Context p_context) throws WorkflowException
    {
        WorkflowStandardSecurityManager l_man = WorkflowStandardSecurityManager.getInstance();

        l_man.setTemplateAdministrable(p_templateId, p_principalId, p_toEnabled, p_context);

    }

    public static void saveTemplate(TemplateMetadata p_metadata, ExtensibleTemplate p_definition, Context p_context) throws WorkflowException
    {
        // Serialises the definition to XML and hands it to saveTemplateXml, so the read-only check
        // and the create-if-missing rule apply here too.
        saveTemplateXml(p_metadata, p_definition.saveToXml(true), p_context);
    }

    /**
     * This method deletes the OwnerRights and UserRights to the template for given Principal ID. 
     * 
     * @param p_templateId
     * @param p_principalId
     * @param p_context
     * @throws WorkflowException
     */
    public static void removePrincipalFromTemplate(String p_templateId, String p_principalId, Context p_context) throws WorkflowException
    {
        WorkflowStandardSecurityManager l_man = WorkflowStandardSecurityManager.getInstance();
        l_man.removePrincipalFromTemplate(p_templateId, p_principalId, p_context);
    }

    /**
     * These tag names are shared by exportTemplate, importTemplate and the DTD below; renaming one
     * changes the format in all three places.
     */
    final static private String TAG_TEMPLATE_EXPORT = "template_export";
    final static private String TAG_WFS_VERSION = "wfs_version";
    final static private String TAG_METADATA = "metadata";
    final static private String TAG_ID = "id";
    final static private String TAG_LABEL = "label";
    final static private String TAG_DESCRIPTION = "description";
    final static private String TAG_STRUCTURE = "structure";
    final static private String TAG_ACLS = "acls";
    final static private String TAG_PRINCIPAL_ID = "principal_id";
    final static private String TAG_ADMIN_PRIV = "admin_priv";
    final static private String TAG_PUBLISHED_PRIV = "published_priv";
    /**
     * Rights are stored as Y or N text. On import only an exact "Y" grants a right, and any other
     * text withdraws it.
     */
    final static private String YES_VALUE = "Y";
    final static private String NO_VALUE = "N";
    final static private String TAG_ACL_ITEM = "acl_item";
    /**
     * The inline DTD is passed to the parser on import. It fixes the order wfs_version, metadata,
     * structure, acls; id is optional inside metadata; and acls holds zero or more acl_item
     * elements, each with principal_id, admin_priv and published_priv in that order.
     */
    final static private String DTD_DOCLFLOW_EXPORT_XML = "<?xml version='1.0' encoding='UTF-8'?>\n"
        + "<!DOCTYPE " + TAG_TEMPLATE_EXPORT + " ["
        + "\n<!ELEMENT " + TAG_TEMPLATE_EXPORT + " (" + TAG_WFS_VERSION + ", " + TAG_METADATA + ", " + TAG_STRUCTURE + ", " + TAG_ACLS + ")>" + "\n<!ELEMENT " + TAG_WFS_VERSION + " (#PCDATA)>" + "\n<!ELEMENT "
        + TAG_METADATA + " (" + TAG_ID + "?, " + TAG_LABEL + ", " + TAG_DESCRIPTION + ")>" + "\n<!ELEMENT " + TAG_ID + " (#PCDATA)>" + "\n<!ELEMENT " + TAG_LABEL + " (#PCDATA)>"
        + "\n<!ELEMENT " + TAG_DESCRIPTION + " (#PCDATA)>" + "\n<!ELEMENT " + TAG_STRUCTURE + " (#PCDATA)>" + "\n<!ELEMENT " + TAG_ACLS + " (" + TAG_ACL_ITEM + ")*>"
        + "\n<!ELEMENT " + TAG_ACL_ITEM + " (" + TAG_PRINCIPAL_ID + ", " + TAG_ADMIN_PRIV + ", " + TAG_PUBLISHED_PRIV + ")>" + "\n<!ELEMENT " + TAG_PRINCIPAL_ID + " (#PCDATA)>"
        + "\n<!ELEMENT " + TAG_ADMIN_PRIV + " (#PCDATA)>" + "\n<!ELEMENT " + TAG_PUBLISHED_PRIV + " (#PCDATA)>" + "\n]>";

    /**
     * Imports the template from the XML representation. The text to be imported
     * may not be validated.
     * @param p_xml the XML exported from exportTemplate()
     * @param p_ownerPrincipalId Principal ID that should be set as an owner of the imported
     *                           workflow template.
     * @param p_context
     * @return   Does not throw an exception. <em>Warnings</em> or <em>Errors</em>
     */
    public static TemplateImportResult importTemplate(String p_xml, String p_ownerPrincipalId, Context p_context)
    {
        // The result starts as a successful import. Each failure path clears m_imported, sets a
        // reason and returns, while warnings only overwrite the reason.
        TemplateImportResult l_res = new TemplateImportResult();
        l_res.m_imported = true;
        l_res.m_reason = TemplateImportResult.Reason.NO_WARNING_OR_ERROR;

        XmlParsingTree l_tree = null;
        TemplateMetadata l_metadata = null;
        String l_docflow_template = null;
        // p_xml must not be null. An empty string is reported as FILE_NOT_FOUND_ERROR without any
        // parsing.
        if (p_xml.length() == 0)
        {
            l_res.m_imported = false;
            l_res.m_reason = TemplateImportResult.Reason.FILE_NOT_FOUND_ERROR;
            return l_res;
        }
        try
        {
            // Parsing validates against the export DTD, so a document with elements out of order
            // fails here and is reported as PARSING_ERROR.
            l_tree = DefinitionFactory.getParsingTree(p_xml, DTD_DOCLFLOW_EXPORT_XML);
            //go to metadata
            l_tree.moveToFirstChild();
            // These two descents followed by one sibling step are what bring the cursor to the
            // metadata element in a document shaped like the DTD.
            l_tree.moveToFirstChild();

            //get metadata
            l_tree.moveToNextSibling();
            // The first child of metadata is either the optional id or the label.
            l_tree.moveToFirstChild(); // id or label
            if (l_tree.getElementName().equals(TAG_ID))
            {
                //older export files store the ID before the label; skip it
                l_tree.moveToNextSibling();
            }
            // Label and description are unescaped because exportTemplate escapes them with
            // WorkflowUtils.escapeXml.
            String l_label = WorkflowUtils.unescapeXml(l_tree.getElementText());
            l_tree.moveToNextSibling(); //description
            String l_description = WorkflowUtils.unescapeXml(l_tree.getElementText());
            // The owner comes from p_ownerPrincipalId, not from the file, and the metadata has no
            // ID, so saveTemplateXml creates a new template. shippedByBridelin is always false for
            // imports.
            l_metadata = new TemplateMetadata(p_ownerPrincipalId, l_label, l_description, false);

            // The cursor climbs back to metadata so that the next sibling step reaches structure.
            l_tree.moveToParent(); //metadata
            //next is structure tag
            l_tree.moveToNextSibling();
            // Unlike the label, the structure text is not unescaped, because export wraps it in
            // CDATA instead of escaping it.
            l_docflow_template = l_tree.getElementText(); //can contain CDATA

        }
        catch (WorkflowException l_ex)
        {
            l_res.m_imported = false;
            l_res.m_reason = TemplateImportResult.Reason.PARSING_ERROR;
            return l_res;
        }

        //test metadata and template
        try
        {
            // Building an ExtensibleTemplate parses the definition so that element IDs can be
            // checked before anything is stored.
            ExtensibleTemplate l_extTemplate = new ExtensibleTemplate(l_docflow_template, true, p_context);
            // Duplicate IDs inside the definition stop the import as ID_UNIQUENESS_ERROR.
            if (!l_extTemplate.validateIDs())
            {
                l_res.m_imported = false;
                l_res.m_reason = TemplateImportResult.Reason.ID_UNIQUENESS_ERROR;
                return l_res;
            }
            // A label that already exists blocks the import. Example: importing a file labelled
            // Invoice while a template labelled Invoice exists gives TEMPLATE_EXISTS_ERROR and
            // stores nothing.
            TemplateMetadata[] l_metadatas = getTemplatesByLabel(l_metadata.getLabel(), p_context);
            if (l_metadatas.length > 0)
            {
                l_res.m_imported = false;
                l_res.m_reason = TemplateImportResult.Reason.TEMPLATE_EXISTS_ERROR;
                return l_res;
            }
        }
        catch (WorkflowException l_ex)
        {
            l_res.m_imported = false;
            l_res.m_reason = TemplateImportResult.Reason.OTHER_ERROR;
            return l_res;
        }

        //import
        try
        {
            // From here on the template is stored. Later failures only change m_reason and leave
            // m_imported true.
            l_res.m_templateId = saveTemplateXml(l_metadata, l_docflow_template, p_context);
        }
        catch (WorkflowException l_ex)
        {
            l_res.m_imported = false;
            l_res.m_reason = TemplateImportResult.Reason.SAVE_TEMPLATE_ERROR;
            return l_res;
        }

        //import acls
        try
        {
            // The cursor was left on structure by the first try block, so this sibling step
            // reaches acls; the blocks must keep this order.
            l_tree.moveToNextSibling();
            // An empty acls element has no first child, and the template is then imported without
            // any rights.
            if (l_tree.moveToFirstChild()) //acl_item
            {
                // Each pass reads the three children of one acl_item in DTD order and climbs back,
                // so moveToNextSibling in the loop condition advances to the next item.
                do
                {
                    l_tree.moveToFirstChild();
                    String l_principal_id = l_tree.getElementText();
                    l_tree.moveToNextSibling();
                    String l_admin_priv = l_tree.getElementText();
                    l_tree.moveToNextSibling();
                    String l_published_priv = l_tree.getElementText(); 
                    l_tree.moveToParent(); //acl_item
                    
                    try
                    {
                        // A principal unknown on this server is skipped with a warning instead of
                        // failing the import. A later item's warning overwrites the reason, and a
                        // later success does not reset it.
                        if (null == WorkflowWebuiCommon.findPrincipalSafe(l_principal_id).getPrincipal())
                        {
                            //warning - principal not found on import. It is not critical error. 
                            l_res.m_reason = TemplateImportResult.Reason.PRINCIPAL_NOT_FOUND_WARNING;
                            // Logging is guarded by the info flag so that the message is only
                            // built when info logging is on.
                            if(XSSLog.m_bInfo)
                            {
                                XSSLog.log(52, "TemplateList:266", "Principal id " + l_principal_id + 
                                        " was not found when importing workflow template and was ignored.");
                            }
                        }
                        else
                        {
                            // Both rights are always written for known principals, so an N in the
                            // file explicitly withdraws that right.
                            setUserCanUseTemplate(l_res.m_templateId, l_principal_id, l_published_priv.equals(YES_VALUE), p_context);
                            setUserCanAdminTemplate(l_res.m_templateId, l_principal_id, l_admin_priv.equals(YES_VALUE), p_context);
                        }  
                    }
                    catch (BridelinException l_ex)
                    {
                        //warning 
                        l_res.m_reason = TemplateImportResult.Reason.OTHER_ERROR;
                        // A lookup failure for one principal is logged and the loop goes on with
                        // the next acl_item.
                        XSSLog.logException(53, "TemplateList:272", "Error when finding Principal ID:"+l_principal_id, l_ex);
                    }
                }
                while (l_tree.moveToNextSibling());
            }
        }
        catch (WorkflowException l_ex)
        {
            // A parsing failure in the rights section keeps the already saved template and
            // m_imported true, reporting only ACL_PARSING_WARNING.
            l_res.m_reason = TemplateImportResult.Reason.ACL_PARSING_WARNING;
        }

        // The reason returned is the last one set: NO_WARNING_OR_ERROR if every step passed.
        return l_res;
    }

    /**
     * Exports the template to a XML.
     * 
     * @param p_templateId
     * @param p_withAcls should the rules be exported, too?
     * @param p_context
     * @return
     * @throws WorkflowException
     * @throws BridelinException
     */
    public static String exportTemplate(String p_templateId, boolean p_withAcls, Context p_context) throws WorkflowException, BridelinException
    {
        // The document is built in DTD order; the metadata section never contains an id, so an
        // import always creates a new template.
        StringBuffer l_xml = new StringBuffer();
        l_xml.append(doTagBegin(TAG_TEMPLATE_EXPORT) + "\n");
        // The patch version is written for information only; importTemplate skips this element
        // without reading it.
        l_xml.append(doTagBegin(TAG_WFS_VERSION) + HotfixVersion.getPatchVersion() + doTagEnd(TAG_WFS_VERSION) + "\n");
        l_xml.append(doTagBegin(TAG_METADATA) + "\n");
        String[] l_ids =
        { p_templateId };
        // The single ID is wrapped in an array to reuse the batch lookup.
        TemplateMetadata[] l_metadatas = TemplateList.getTemplatesByIds(l_ids, p_context);
        // An empty result is reported as an unknown template before the label is read.
        if (l_metadatas.length == 0)
        {
            throw new WorkflowException("Template with id " + p_templateId + " doesn't exist.");
        }
        // Label and description are XML-escaped here and unescaped again by importTemplate.
        l_xml.append(doTagBegin(TAG_LABEL) + WorkflowUtils.escapeXml(l_metadatas[0].getLabel()) + doTagEnd(TAG_LABEL) + "\n");
        l_xml.append(doTagBegin(TAG_DESCRIPTION) + WorkflowUtils.escapeXml(l_metadatas[0].getDescription()) + doTagEnd(TAG_DESCRIPTION) + "\n");
        l_xml.append(doTagEnd(TAG_METADATA) + "\n");
        // The definition is wrapped in CDATA so its markup stays as text inside the structure
        // element, which the DTD declares as PCDATA.
        l_xml.append(doTagBegin(TAG_STRUCTURE) + "<![CDATA[");

        // The newline written after the definition sits inside the CDATA and becomes part of the
        // imported structure text.
        l_xml.append(TemplateList.getTemplateDefinition(p_templateId, p_context).saveToXml(true) + "\n");
        l_xml.append("]]>");
        l_xml.append(doTagEnd(TAG_STRUCTURE) + "\n");

        //acls
        l_xml.append(doTagBegin(TAG_ACLS) + "\n");
        // The acls element is written even without rights, because the DTD requires it; it is then
        // empty.
        if (p_withAcls)
        {
            WorkflowStandardSecurityManager l_man = WorkflowStandardSecurityManager.getInstance();
            // Only principals that hold some right on this template are listed; each gets both
            // flags written.
            Principal[] l_princs = l_man.getTemplatePrincipals(p_templateId, p_context);
            for (Principal l_princ : l_princs)
            {
                l_xml.append(doTagBegin(TAG_ACL_ITEM) + "\n");
                String l_princId = l_princ.getPrincipalID();
                l_xml.append(doTagBegin(TAG_PRINCIPAL_ID) + l_princId + doTagEnd(TAG_PRINCIPAL_ID) + "\n");
                // Each flag is evaluated per principal and written as Y or N, matching the
                // YES_VALUE test on import.
                l_xml.append(doTagBegin(TAG_ADMIN_PRIV)
                    + (l_man.canAdminTemplate(p_templateId, l_princId, p_context) ? YES_VALUE : NO_VALUE) + doTagEnd(TAG_ADMIN_PRIV) + "\n");
                l_xml.append(doTagBegin(TAG_PUBLISHED_PRIV)
                    + (l_man.canUseTemplate(p_templateId, l_princId, p_context) ? YES_VALUE : NO_VALUE) + doTagEnd(TAG_PUBLISHED_PRIV) + "\n");
                l_xml.append(doTagEnd(TAG_ACL_ITEM) + "\n");
            }
        }
        l_xml.append(doTagEnd(TAG_ACLS) + "\n");
        l_xml.append(doTagEnd(TAG_TEMPLATE_EXPORT));
        return l_xml.toString();
    }

    /**
     * Returns the first assignment of the template, or an empty string if it has none.
     */
    public static String isTemplateAssignedToFolder(String p_templateId, VirtualServer p_vServer, Context p_context) throws WorkflowException
    {
        // The first assignment is returned, or an empty string when the template has none.
        WorkflowTemplate l_template = TemplateManager.getTemplateByID(p_templateId, p_context);
        String[] l_ret = TemplateManager.getTemplateAssignments(l_template, p_vServer, p_context);

        if (l_ret.length == 0)
        {
            return "";
        }
        else
        {
            return l_ret[0];
        }
    }

    /**
     * Retrieves the WorkflowTemplate by ID.
     */
    public static TemplateMetadata getTemplate(String p_id, Context p_context) throws WorkflowException
    {
        // A missing template gives null instead of an exception.
        WorkflowTemplate l_template = TemplateManager.getTemplateByID(p_id, p_context);
        if (l_template == null)
        {
            return null;
        }

        TemplateMetadata l_data = new TemplateMetadata(l_template);

        return l_data;
    }

    public static TemplateMetadata[] getTemplatesByLabel(String p_label, Context p_context) throws WorkflowException
    {
        // The manager returns one template for a label, so the result holds either zero or one
        // element.
        WorkflowTemplate[] l_ret = new WorkflowTemplate[] { TemplateManager.getTemplatesByLabel(p_label, p_context) };
        // No match yields an empty array, which is why importTemplate tests the length.
        if (l_ret[0] == null)
        {
            return new TemplateMetadata[0];
        }
        return convertTemplateMetadata(l_ret);
    }

    /**  
     * Retrieves a collection of workflow templates by their ID
     */
    public static TemplateMetadata[] getTemplatesByIds(String[] p_ids, Context p_context) throws WorkflowException
    {
        // The returned array is as long as the manager's result and may contain nulls.
        return convertTemplateMetadata(TemplateManager.getTemplatesByIDs(p_ids, p_context));
    }

    /** 
     * Retrieves a definition of a template.
     */
    public static ExtensibleTemplate getTemplateDefinition(String p_id, Context p_context) throws WorkflowException
    {
        return ExtensibilityTemplateManager.getTemplateDefinition(p_id, p_context);
    }

    /**
     * Creates a new workflow template and returns its ID.
     * @throws WorkflowException
     */
    public static String getNewTemplateID(Context p_context) throws WorkflowException
    {
        // The created template's ID is returned at once, without setting any metadata on it.
        return TemplateManager.createNewTemplate(p_context).getID();
    }

    /**
     * Deletes the template.
     */
    public static void deleteTemplate(String p_id, Context p_context) throws WorkflowException
    {
        // An unknown ID is silently ignored.
        WorkflowTemplate l_template = TemplateManager.getTemplateByID(p_id, p_context);
        if (l_template != null)
        {
            TemplateManager.deleteTemplate(l_template, p_context);
        }
    }

    /** 
     * Removes the association of the template from directory.
     * 
     * @param l_entry
     * @param p_context
     * @throws WorkflowException
     */

    public static void removeTemplateFromDirectory(FileSystemDirectory l_entry, Context p_context) throws WorkflowException
    {
        // Works on the directory alone, so no template ID is needed.
        TemplateManager.removeTemplateFromDirectory(l_entry, p_context);

    }

    /**
     * Associates a template with a directory.
     */
    public static void assignTemplateToDirectory(String p_templateId, FileSystemDirectory p_directory, Context p_context) throws WorkflowException
    {
        // An unknown template ID leaves the directory unchanged without an error.
        WorkflowTemplate l_template = TemplateManager.getTemplateByID(p_templateId, p_context);
        if (l_template != null)
        {
            TemplateManager.assignTemplateToDirectory(l_template, p_directory, p_context);
        }
    }

    /**
     * Returns templateID that is assigned to the directory.
     * @param p_directory
     * @param p_context
     * @return null if nothing is assigned.
     * @throws WorkflowException
     */
    public static String getTemplateAssignedToDirectory(FileSystemDirectory p_directory, Context p_context) throws WorkflowException
    {
        // Null is passed through so that callers can tell an unassigned directory from an assigned
        // one.
        WorkflowTemplate l_template = TemplateManager.getTemplateAssignedToDirectory(p_directory, p_context);

        if (l_template == null)
        {
            return null;
        }
        return l_template.getID();
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // helpers
    //
    private static TemplateMetadata[] convertTemplateMetadata(WorkflowTemplate[] p_templates)
    {
        // The output array matches the input position by position; null templates stay null
        // instead of being removed.
        TemplateMetadata[] l_ret = new TemplateMetadata[p_templates.length];
        for (int i = 0; i < p_templates.length; i++)
        {
            if (p_templates[i] == null)
            {
                l_ret[i] = null;
            }
            else
            {
                l_ret[i] = new TemplateMetadata(p_templates[i]);
            }
        }
        return l_ret;
    }

    /**
     * Tags are built bare, with no attributes and no escaping of the name.
     */
    private static String doTagBegin(String p_tagName)
    {
        return ("<" + p_tagName + ">");
    }

    private static String doTagEnd(String p_tagName)
    {
        return ("</" + p_tagName + ">");
    }
}
