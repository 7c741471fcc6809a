/*
 * Makes certain date properties of e-mail records read-only once they hold a value, and otherwise
 * leaves the decision to DateInput. The document class is passed in at construction and kept only
 * for isReadOnly, which tests in order whether the class name is XY_EMAIL_RECORD, whether a value
 * is set, and finally the property's name.
 */
package com.bridelin.webui.recordManagement.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.classification.DateInput;

/**
 * Creates an input html field for RM Date fields, which do some extra work involving disallowing modifications to some fields for Email records.
 */

public class RMDatePropertyInput extends DateInput {

  //**********************************************************************
  // STATIC INITIALIZER
  //**********************************************************************
  
  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/classification/RMDatePropertyInput.java#1 $");
  }


  //**********************************************************************
  // PRIVATE INSTANCE VARIABLES
  //**********************************************************************
  
  private DocumentClass m_documentClass = null;
  
  //**********************************************************************
  // PUBLIC CONSTRUCTOR
  //**********************************************************************

  public RMDatePropertyInput(String p_inputFormName,
                                   String p_hiddenFormName,
                                   FileSystemEntry p_entry,
                                   DocumentClassProperty p_docClassProp,
                                   RequestData p_rd,
                                   MultipartContentHandler p_multipartHandler, 
                                   DocumentClass p_documentClass)
    throws BridelinException {

    super(p_inputFormName, p_hiddenFormName, p_entry, p_docClassProp, p_rd,
        p_multipartHandler);
    // m_documentClass must not be null, because isReadOnly calls getName on it without a check.
    m_documentClass = p_documentClass;
  }


  //**********************************************************************
  // PUBLIC METHODS BELOW HERE
  //**********************************************************************
  
  /**
   * For E-mail records, the publication, received and filed dates are
   * read-only once a value is set.
   */
  public boolean isReadOnly()
    throws BridelinException {

    if ("XY_EMAIL_RECORD".equals(m_documentClass.getName())) {

      // With no value set, the e-mail rule does not apply and DateInput decides.
      if (!this.isValueSet()) {

        return super.isReadOnly();

      } else {

       // The property name comes from the definition looked up in the request's context.
       PropertyDefinition l_propDef = getDocumentClassProperty().getDefinition(getRequestData().getContext());

       String l_propName = l_propDef.getPropertyName();


        // Example: an XY_EMAIL_RECORD entry with XY_DATE_FILED set returns true; the same entry
        // with another date property set returns false, since DateInput is not consulted in this
        // branch.
        return "XY_PUBLICATION_DATE".equals(l_propName) || 
          "XY_DATE_RECIEVED".equals(l_propName) || 
          "XY_DATE_FILED".equals(l_propName);


      }

    } else {

      return super.isReadOnly();

    }

  }

}
