package com.bridelin.webui.recordManagement.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.ShortStringProperty;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.classification.DocumentClassInput;
import com.bridelin.webui.classification.NormalTextInput;
import com.bridelin.webui.recordManagement.RMUpload;

public class UniqueIDPropertyInput extends NormalTextInput {
    static {
        ClassVersionCache.addClass(
                "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/classification/UniqueIDPropertyInput.java#1 $");
    }

    public UniqueIDPropertyInput(String p_inputFormName, String p_hiddenFormName, FileSystemEntry p_entry,
            DocumentClassProperty p_docClassProp, RequestData p_rd, MultipartContentHandler p_multipartHandler) throws BridelinException {
        super(p_inputFormName, p_hiddenFormName, p_entry, p_docClassProp, p_rd, p_multipartHandler);
    }

    /**
    * Gets the value for this input.
    */
    public String[] getValue() throws BridelinException {
        // a value the user submitted with the form takes precedence
        if (DocumentClassInput.isHiddenFormPresent(this.getRequestData(), this.getMultipartContentHandler())) {
            return this.getUserEnteredValue();
        } //if this is a newly uploaded file
        else if (this.getFileSystemEntry() == null) {
            return this.getDefaultValues();
        } //if new RecordVersion is being created, start with an empty unique id
        else if (RMUpload.isNewRecordVersionBeingCreated(this.getRequestData())) {
            return new String[] { "" };
        } else {
            //else just get the value from the current entry
            Property l_prop = this.getFileSystemEntry().getProperty(
                    this.getDocumentClassProperty().getDefinition(this.getRequestData().getContext()), true, this.getRequestData().getContext());
            // A property present with a null value is treated like a missing one and falls back to
            // the defaults.
            if ((l_prop != null) && (l_prop.getValue() != null)) {
                return new String[] { l_prop.getValue() };
            } else {
                return this.getDefaultValues();
            }
        }
    }

    public boolean isMultiValue() {
        return false;
    }

    public boolean isReadOnly() throws BridelinException {
        // A new record version gets its own id, so the field stays editable even when the entry
        // already holds one.
        if (RMUpload.isNewRecordVersionBeingCreated(this.getRequestData())) {
            return false;
        }

        if (this.getFileSystemEntry() == null) {
            return false;
        }

        Property l_prop = this.getFileSystemEntry().getProperty(
                this.getDocumentClassProperty().getDefinition(this.getRequestData().getContext()), true, this.getRequestData().getContext());
        // Editable only while the entry has no stored value; once set, the id is fixed.
        if ((l_prop != null) && (l_prop.getValue() != null)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isValueValid() throws BridelinException {
        return true;
    }

    /**
    * Retrieves any additional (and optional) help.
    */
    @Override protected String inputHelperHook() throws BridelinException {
        // show the unique id help when a mandatory value is still missing
        if (this.isMandatory() && !this.isValueSet()) {
            return " " + this.getRequestData().getMessageBundle().getString("UNIQUE_ID_HELP");
        } else {
            return "";
        }
    }

    /**
    * Saves the property input value as a simple property.  The property
    * is only added if the entry does not have it yet.
    */
    @Override protected void saveSimpleProperty(String[] p_value) throws BridelinException {
        // The submitted p_value is ignored; the value comes from getValue(), so a form submission,
        // the defaults or the stored value decide what is saved, in that order. The single-element
        // array is indexed without a length check, so getDefaultValues() must not return null or
        // empty here.
        String l_uniqueID = this.getValue()[0];
        if (l_uniqueID == null) {
            l_uniqueID = "";
        }

        Context l_context = this.getRequestData().getContext();
        // where's the property definition
        PropertyDefinition l_propDef = this.getDocumentClassProperty().getDefinition(l_context);

        // check to see what type of property this is -- assumes unwrapped
        int l_dataType = l_propDef.getDatatype();
        FileSystemEntry l_entry = this.getFileSystemEntry();

        // 9 is the short string datatype
        if (9 == l_dataType) {
            ShortStringProperty l_ssprop = (ShortStringProperty)l_entry.getProperty(l_propDef, true, l_context);
            // An existing unique id is never overwritten; this save only creates the property the
            // first time, which matches isReadOnly() locking the field once a value is stored.
            if (l_ssprop == null) {
                // Surrounding spaces are trimmed before storing, so " A1 " is saved as "A1"; a
                // null value was already turned into an empty string above.
                l_entry.addShortStringProperty(l_propDef, l_uniqueID.trim(), true, l_context); // trim spaces
            }
        } else {
            throw new StorageServerException("NormalTextInput:341 Invalid datatype for this PropertyInput", this.getRequestData().getContext());
        }
    }
}
