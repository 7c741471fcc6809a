package com.bridelin.webui.recordManagement.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.api.recordsManagement.records5015.VitalRecordIndicatorPropertyDefinitionValidator;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;
import com.bridelin.storageServer.recordsManagement.RecordsManagementUtil;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.webui.RequestData;

/**
 * Timespan input whose default is inherited from the nearest record category or folder and whose
 * mandatory flag follows that category's vital record indicator.
 */
public class VitalRecordCyclePropertyInput extends TimespanPropertyInput {
    static {
        ClassVersionCache.addClass(
                "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/classification/VitalRecordCyclePropertyInput.java#1 $");
    }

    public VitalRecordCyclePropertyInput(String p_inputFormName, String p_hiddenFormName, FileSystemEntry p_entry,
            DocumentClassProperty p_docClassProp, RequestData p_rd, MultipartContentHandler p_multipartHandler, DocumentClass p_documentClass)
            throws BridelinException {
        super(p_inputFormName, p_hiddenFormName, p_entry, p_docClassProp, p_rd, p_multipartHandler);
        // The document class decides editability in isReadOnly(); it must not be null, since
        // getName() is called on it without a check.
        this.m_documentClass = p_documentClass;
    }

    public String[] getDefaultValues() throws BridelinException {
        FileSystemEntry l_entry = this.getFileSystemEntry();
        FileSystemDirectory l_parentDir = null;

        // the parent directory is needed if this property input is rendered
        // on the original upload pages -- the file system entry is null there,
        // so the entry from the request is used instead
        if (l_entry == null) {
            // must be the new entry that was picked via drop down list
            l_entry = this.getRequestData().getEntry();
        }

        // A category or folder supplies its own value; any other entry looks upward for the
        // nearest record container by name and virtual server.
        if (RecordsManagementUtil.isRecordCategory(l_entry)) {
            // then use this entry
            l_parentDir = (FileSystemDirectory)l_entry;
        } else if (RecordsManagementUtil.isRecordFolder(l_entry)) {
            l_parentDir = (FileSystemDirectory)l_entry;
        } else {
            // This can yield null when no container exists, in which case no default is returned.
            l_parentDir = RecordsManagementUtil.getNearestRecordContainer(l_entry.getName(), l_entry.getVirtualServer(), this.getRequestData()
                    .getContext());
        }

        // if a category or folder was found, see if it has our property set and use the value from it
        if (l_parentDir != null) {
            Property l_existing = l_parentDir.getProperty(this.getDocumentClassProperty().getDefinition(this.getRequestData().getContext()), true,
                    this.getRequestData().getContext());
            if ((l_existing != null) && (l_existing.getValue() != null)) {
                // Only a non-null stored value on the container counts; otherwise the result is
                // null rather than an empty array, so callers must handle null.
                return new String[] { l_existing.getValue() };
            }
        }

        // no default value
        return null;
    }

    /**
    * Determines if this property is mandatory.<p>
    * If a record category is found, this property is mandatory exactly when
    * the category's vital record indicator property is set to true.
    * Otherwise the inherited mandatory setting is used.
    */
    @Override
    public boolean isMandatory() throws BridelinException {
        // get the directory for the save file system entry(category or folder)
        FileSystemDirectory l_dirCategory = RMDocumentClassInput.getRecordCategory(this.getFileSystemEntry() != null ? this.getFileSystemEntry()
                : this.getRequestData().getEntry(), this.getRequestData().getContext());

        // if there is a directory
        if (l_dirCategory != null) {
            // look for the vital records indicator property on that category

            DocumentClassProperty[] l_docClassProps = l_dirCategory.getDocumentClass().getDocumentClassProperties();

            // loop through the collection of document class properties to find the one we're looking for--validator of VitalRecordIndicatorPropertyDefinitionValidator
            for (int i = 0; i < l_docClassProps.length; i++) {
                // get the property definition
                PropertyDefinition l_propDef = l_docClassProps[i].getDefinition(this.getRequestData().getContext());

                // get the validator
                PropertyDefinitionValidator2 l_validator = l_propDef.getPropertyDefinitionValidator2();

                // if the property definition validator is the VitalRecordIndicatorPropertyDefinitionValidator
                if (l_validator instanceof VitalRecordIndicatorPropertyDefinitionValidator) {
                    // get the property off the directory
                    Property l_propCategory = l_dirCategory.getProperty(l_propDef, true, this.getRequestData().getContext());

                    // get the boolean value of the property and return that
                    return ((l_propCategory != null) && Boolean.TRUE.equals(((BooleanProperty)l_propCategory).getBooleanValue()));
                }
            }
        }

        // else, there's no directory higher up the tree, return the original mandatory value
        return super.isMandatory();
    }

    /**
    * Determines if this property is read only.  If this property is not
    * read only then return false.<p>
    * If it is on a category or folder, it is editable -- otherwise
    * it is read only.
    */
    public boolean isReadOnly() {
        // Only category and folder classes may edit the cycle; every other class, including
        // records, shows it read only.
        if ("XY_RECORD_CATEGORY".equals(this.m_documentClass.getName()) ||
                "XY_RECORD_FOLDER".equals(this.m_documentClass.getName())) {
            return false;
        } else {
            return true;
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // Private Member Variables
    /////////////////////////////////////////////////////////////////////////
    private DocumentClass m_documentClass = null;
}
