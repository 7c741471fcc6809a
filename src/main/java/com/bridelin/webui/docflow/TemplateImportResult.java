package com.bridelin.webui.docflow;

import com.bridelin.common.api.ClassVersionCache;

/**
 * Represents the result of a single template import.
 */
public class TemplateImportResult {

    static {
        String version = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/docflow/TemplateImportResult.java#1 $";
        ClassVersionCache.addClass(version);
    }

    /**
     * Names ending in WARNING are problems that were noticed, while those ending in ERROR are
     * failures of the import.
     */
    public static enum Reason {
        NO_WARNING_OR_ERROR, //no message
        PARSING_ERROR, //the template can't be parsed
        TEMPLATE_EXISTS_ERROR, //there is already a template with the same ID
        SAVE_TEMPLATE_ERROR, //can't save the template
        PRINCIPAL_NOT_FOUND_WARNING, //can't find principal mentioned in template
        ACL_PARSING_WARNING, //parsing error in one of the permission strings
        FILE_NOT_FOUND_ERROR, //a file can not be found
        ID_UNIQUENESS_ERROR, //two importing templates of the same ID
        OTHER_ERROR
    }

    /**
     * Public fields filled in by the importer; m_imported records whether the template was saved,
     * and m_reason gives the cause.
     */
    public Reason m_reason;
    public boolean m_imported;
    public String m_templateId;
}
