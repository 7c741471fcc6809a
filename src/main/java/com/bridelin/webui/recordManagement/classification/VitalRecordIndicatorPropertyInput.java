package com.bridelin.webui.recordManagement.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.api.recordsManagement.records5015.VitalRecordCyclePropertyDefinitionValidator;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.classification.BooleanInput;
import com.bridelin.webui.classification.DocumentClassInput;
import com.bridelin.webui.classification.PropertyInput;

public class VitalRecordIndicatorPropertyInput extends BooleanInput {
    static {
        ClassVersionCache.addClass(
                "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/classification/VitalRecordIndicatorPropertyInput.java#1 $");
    }

    public VitalRecordIndicatorPropertyInput(String p_inputFormName, String p_hiddenFormName, FileSystemEntry p_entry,
            DocumentClassProperty p_docClassProp, RequestData p_rd, MultipartContentHandler p_multipartHandler, DocumentClass p_documentClass)
            throws BridelinException {
        super(p_inputFormName, p_hiddenFormName, p_entry, p_docClassProp, p_rd, p_multipartHandler);
        this.m_documentClass = p_documentClass;
    }

    /**
    * Gets the true or false value for this input, or pulls it from the parent directory.
    */
    public String[] getValue() throws BridelinException {
        // Submitted values are used only when editing a category; elsewhere the form is ignored
        // and the category's stored value is shown.
        if ("XY_RECORD_CATEGORY".equals(this.m_documentClass.getName()) && DocumentClassInput
                .isHiddenFormPresent(this.getRequestData(), this.getMultipartContentHandler())) {
            return this.getUserEnteredValue();
        }

        // get the directory for the save file system entry(category or folder)
        FileSystemDirectory l_dirCategory = RMDocumentClassInput.getRecordCategory(this.getFileSystemEntry() != null ? this.getFileSystemEntry()
                : this.getRequestData().getEntry(), this.getRequestData().getContext());

        // if there is a directory, get the value of this field from the directory
        if (l_dirCategory != null) {
            // get the property off the directory
            Property l_existing = l_dirCategory.getProperty(this.getDocumentClassProperty().getDefinition(this.getRequestData().getContext()), true,
                    this.getRequestData().getContext());

            // if there is a property in use
            if ((l_existing != null) && (l_existing.getValue() != null)) {
                // An existing category value is shown as stored.
                return new String[] { l_existing.getValue() };
            } else {
                // A category without the property yields an empty value, not the parent class's
                // value; super.getValue() is reached only when no category is found.
                return new String[] { "" };
            }
        }

        // send it up the pipe to the super class
        return super.getValue();
    }

    /**
    * Determines if this property is read only.  If this property is not
    * read only then return false.<p>
    * If it is on a category, it is editable -- otherwise
    * it is read only.
    */
    public boolean isReadOnly() {
        // Only the category class may edit the indicator; folders and records inherit it read
        // only.
        if ("XY_RECORD_CATEGORY".equals(this.m_documentClass.getName())) {
            return false;
        } else {
            return true;
        }
    }

    /**
    * Gets the "on change" javascript event to be put in the editable form input HTML.<p>
    * It only changes the visibility of the concerned fields
    */
    @Override protected String getOnChangeJavascript() throws BridelinException {
        DocumentClassProperty[] l_docClassProps = this.m_documentClass.getDocumentClassProperties();
        // A null property list yields no onchange attribute at all, rather than an empty handler.
        if (l_docClassProps == null) {
            return "";
        }

        StringBuffer l_ret = new StringBuffer(" onchange=\"");
        // loop through the collection of document class properties to find the cycle property whose mandatory marker is hidden/shown when the indicator changes
        for (int i = 0; i < l_docClassProps.length; i++) {
            // get the validator
            PropertyDefinitionValidator2 l_validator = l_docClassProps[i].getDefinition(this.getRequestData().getContext())
                    .getPropertyDefinitionValidator2();

            // if the property definition validator is the VitalRecordCyclePropertyDefinitionValidator
            if (l_validator instanceof VitalRecordCyclePropertyDefinitionValidator) {
                // add an hide JS for the related timespan field -- this one will show/hide based on the dropdown
                PropertyInput l_input = new VitalRecordCyclePropertyInput(this.getInputFormName(), this.getHiddenFormName(),
                        this.getFileSystemEntry(), l_docClassProps[i], this.getRequestData(), this.getMultipartContentHandler(),
                        this.m_documentClass);

                // create javascript to hide/show fields:
                l_ret.append("if (document.getElementById('mandatory");
                l_ret.append(l_input.getFormSafePropertyName());
                l_ret.append("')) { \n");
                l_ret.append("var indicatorDropDown = document.getElementById('");
                l_ret.append(this.getFormSafePropertyName());
                l_ret.append("');\n");
                l_ret.append("if (indicatorDropDown.options[indicatorDropDown.selectedIndex].value == '");
                // Shows the mandatory marker only when the selected option equals
                // DocumentClassInput.TRUE, mirroring the rule in
                // VitalRecordCyclePropertyInput.isMandatory().
                l_ret.append(DocumentClassInput.TRUE);
                l_ret.append("' ) { \n");

                l_ret.append("document.getElementById('mandatory");
                l_ret.append(l_input.getFormSafePropertyName());
                l_ret.append("').style.visibility = 'visible';\n");
                l_ret.append("} else { \n");
                l_ret.append("document.getElementById('mandatory");
                l_ret.append(l_input.getFormSafePropertyName());
                l_ret.append("').style.visibility = 'hidden';\n");
                l_ret.append("}}");
            }
        }
        // Closes the onchange attribute; if no cycle property exists the handler is an empty
        // string.
        l_ret.append("\" ");

        return l_ret.toString();
    }

    /////////////////////////////////////////////////////////////////////////
    // Private Member Variables
    /////////////////////////////////////////////////////////////////////////
    private DocumentClass m_documentClass = null;
}
