/*
 * Declares the contract for one property control on a classification form. It covers accessors for
 * its entry, property, request and upload handler, value, default and choice lookups, state
 * checks, HTML and script generation, and saving submitted values. NormalTextInput defines
 * getInputHTML, savePropertyValues, getTypedValue and getValueFromArrayProperty with these
 * signatures.
 */
package com.bridelin.webui.classification;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.webui.RequestData;

public interface PropertyInput
{

  public FileSystemEntry getFileSystemEntry();
  public void setFileSystemEntry(FileSystemEntry p_fileSystemEntry);
  public DocumentClassProperty getDocumentClassProperty();
  public RequestData getRequestData();
  public MultipartContentHandler getMultipartContentHandler();

  public String getPropertyName()
    throws BridelinException;

  public String getFormSafePropertyName()
    throws BridelinException;

  public Property getProperty()
    throws BridelinException;

  public String[] getValue()
    throws BridelinException;

  /**
   * The text implementation returns the array from getValue itself, null included.
   */
  public Object[] getTypedValue()
    throws BridelinException;

  public String[] getUserEnteredValue()
    throws BridelinException;

  public String[] getValueChoices()
    throws BridelinException;

  public String getPrintableValue()
    throws BridelinException;

  public String[] getDefaultValues()
    throws BridelinException;

  public void setDefaultValues(String[] p_defaultValues);

  public void setFormIndex(int p_formIndex);

  public int getFormIndex();

  public boolean isReadOnly()
    throws BridelinException;

  public boolean isMultiValue()
    throws BridelinException;

  public boolean isMandatory()
    throws BridelinException;

  public boolean isValueValid()
    throws BridelinException;

  public boolean isValueSet()
    throws BridelinException;

  public boolean hasValueChoices()
    throws BridelinException;

  /**
   * The text implementation reads only element 0 when single-valued and the whole array otherwise,
   * then adds, updates or deletes the stored property.
   */
  public void savePropertyValues(String[] p_value)
    throws BridelinException;

  public String getInputHTML()
    throws BridelinException;

  public String getHiddenFieldHTML()
    throws BridelinException;

  public String getSubmitJavascript()
    throws BridelinException;

  public String getInputFormName();

  public String getHiddenFormName();

  /**
   * The text implementation never returns null: a property that is not a string array gives a
   * one-element array holding an empty string.
   */
  public String[] getValueFromArrayProperty(Property p_prop) throws BridelinException;


  // Debugging
  public void debug();
}
