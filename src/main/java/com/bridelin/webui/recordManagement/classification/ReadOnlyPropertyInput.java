/*
 * Shows a property as text that the user cannot edit and whose value is never rejected, because
 * isReadOnly and isValueValid both return true unconditionally. Multi-valued properties are
 * rendered through the same single-value markup. RMDocumentClassInput uses it for display-only
 * properties and record-version record properties.
 */
package com.bridelin.webui.recordManagement.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.classification.NormalTextInput;

public class ReadOnlyPropertyInput
    extends NormalTextInput
{
  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/classification/ReadOnlyPropertyInput.java#1 $");
  }
  
  /**
   * Constructor.
   */
  public ReadOnlyPropertyInput(
      String p_inputFormName,
      String p_hiddenFormName,
      FileSystemEntry p_entry,
      DocumentClassProperty p_docClassProp,
      RequestData p_rd,
      MultipartContentHandler p_multipartHandler) throws BridelinException
  {
    super(p_inputFormName, p_hiddenFormName, p_entry, p_docClassProp, p_rd, p_multipartHandler);
  }
  
  public boolean isReadOnly() throws BridelinException
  {
    return true;
  }
  
  public boolean isValueValid() throws BridelinException 
  {
    return true;
  }
  
  /**
   * Sends multi-value rendering through the single-value path, so only one field's worth of markup
   * is produced.
   */
  protected String getMultiValueInput() throws BridelinException
  {
    return getSingleValueInput();
  }
}
