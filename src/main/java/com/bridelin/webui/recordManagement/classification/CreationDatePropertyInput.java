/*
 * Presents the creation-date property as a single-valued date field that users can never edit and
 * whose value the system assigns. When RMUpload reports that a new record version is being
 * created, getValue returns the default values instead of the stored ones, and inputHelperHook
 * adds a translated note that the system will assign a value; the note also appears whenever no
 * value is set. On save, saveSimpleProperty discards the submitted value and writes a fixed
 * timestamp into the entry's property, adding the property if it is absent, so the property is
 * always present afterwards.
 */
package com.bridelin.webui.recordManagement.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.classification.DateInput;
import com.bridelin.webui.recordManagement.RMUpload;

import java.sql.Timestamp;

/**
 * Creates an input html field for system managed creation date property.
 */

public class CreationDatePropertyInput extends DateInput {

  //**********************************************************************
  // STATIC INITIALIZER
  //**********************************************************************
  
  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/classification/CreationDatePropertyInput.java#1 $");
  }


  //**********************************************************************
  // PUBLIC CONSTRUCTOR
  //**********************************************************************

  public CreationDatePropertyInput(String p_inputFormName,
                                   String p_hiddenFormName,
                                   FileSystemEntry p_entry,
                                   DocumentClassProperty p_docClassProp,
                                   RequestData p_rd,
                                   MultipartContentHandler p_multipartHandler)
    throws BridelinException 
  {

    super(p_inputFormName, p_hiddenFormName, p_entry, p_docClassProp, p_rd, 
        p_multipartHandler);
  }


  //**********************************************************************
  // PUBLIC METHODS BELOW HERE
  //**********************************************************************

  public boolean isMultiValue() {
    // Fixed at false, so one date value is handled regardless of how the property is defined.
    return false;
  }


  //do not allow user to change this property
  public boolean isReadOnly()
    throws BridelinException 
  {
    return true;
  }

  /**
   * Does not verify the value; always returns true.
   */
  public boolean isValueValid() throws BridelinException {
    return true;
  }

  public String getPrintableValue() throws BridelinException {
    // An unset value prints as an empty string before DateInput's formatting is reached.
    if (!this.isValueSet()) 
      return "";

    return super.getPrintableValue();

  }

  public String[] getValue()
    throws BridelinException 
  {

    //if a new record version is being created, use the default values
    if (RMUpload.isNewRecordVersionBeingCreated(getRequestData())) {

      return getDefaultValues();

    }

    return super.getValue();
  }

  //**********************************************************************
  // PROTECTED METHODS BELOW HERE
  //**********************************************************************

  protected String inputHelperHook()
    throws BridelinException 
  {

    // The note is suppressed only when a value exists and this is not a new record version, so
    // during a new version it shows even though a value is set.
    if (this.isValueSet() && !RMUpload.isNewRecordVersionBeingCreated(getRequestData()))
      return "";

    // The leading space separates the note from the input field in the rendered HTML.
    return " " + WebuiUtil.translate("SYSTEM_WILL_ASSIGN_VALUE", getRequestData());

  }

  protected void saveSimpleProperty(String[] p_value)
    throws BridelinException 
  {
      //ignores the submitted value and stores a placeholder timestamp
      //so that the property is always set

      Context l_context = getRequestData().getContext();
      PropertyDefinition l_propDef = getDocumentClassProperty().getDefinition(l_context);
      // The datatype decides the branch below: only 5 is accepted, and any other value falls to
      // the else branch and throws a StorageServerException.
      int l_dataType = l_propDef.getDatatype();
      FileSystemEntry l_entry = getFileSystemEntry();

      // Timestamp(0) is zero milliseconds since the epoch; it is stored regardless of what p_value
      // holds.
      Timestamp l_dummyTimestampValue = new Timestamp(0);
      // 5 is the timestamp datatype
      if (5 == l_dataType) {

          // The cast relies on a datatype-5 property read from the entry being a
          // TimestampProperty; any other class would throw ClassCastException.
          TimestampProperty l_tsprop = (TimestampProperty) l_entry.getProperty(l_propDef, true, l_context);
          // When the entry has no such property yet it is added; otherwise the existing one is
          // updated in place rather than a second one being added.
          if (l_tsprop == null)   
              l_entry.addTimestampProperty(l_propDef, l_dummyTimestampValue, true, l_context);
          else
              l_tsprop.setTimestampValue(l_dummyTimestampValue, true, l_context);

          return;

      } else
        throw new StorageServerException("CreationDatePropertyInput:119 Invalid datatype for this PropertyInput",  getRequestData().getContext());


  }

}
