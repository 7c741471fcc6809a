package com.bridelin.webui.recordManagement.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.classification.LongIntegerInput;
import com.bridelin.webui.recordManagement.RMUpload;

/**
 * Record version number, shown read only, with 0 as the stored default.
 */
public class RecordVersionNumberPropertyInput
	extends LongIntegerInput
{
	static 
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/classification/RecordVersionNumberPropertyInput.java#1 $");
	}
	
  /**
   * Constructor.
   */
  public RecordVersionNumberPropertyInput(String p_inputFormName,
			String p_hiddenFormName, FileSystemEntry p_entry,
			DocumentClassProperty p_docClassProp,
			RequestData p_rd,
			MultipartContentHandler p_multipartHandler) throws BridelinException
	{
		super(p_inputFormName, p_hiddenFormName, p_entry, p_docClassProp, p_rd, p_multipartHandler);
	}

 	/**
 	 * Returns the printable record version. If 
 	 * RMUpload.isNewRecordVersionBeingCreated() returns false, returns the value 
 	 * currently set (a value of 0 or no value is shown as 1). If true, the value returned 
 	 * will be based on that value (+1).
 	 */
 	public String getPrintableValue() throws BridelinException
 	{ 		
 	  // A stored "0" and an unset value both display as 1. While a new record version is being
 	  // created the stored number plus one is shown, so 0 shows as 1 and 3 shows as 4.
 	  if (isValueSet())
 		{ 		
 			if (RMUpload.isNewRecordVersionBeingCreated(getRequestData()))
      {
        // Throws NumberFormatException if the stored value is not a decimal long.
        long l_newVersion = Long.valueOf(getValue()[0]).longValue() + 1;
        return Long.toString(l_newVersion);
      }
 			
 			return getValue()[0].equals("0") ? "1" : getValue()[0];
 		}
 	
 		return "1";
 	}
 	
 	/**
   * The default record version number is 0.
   */
  public String[] getDefaultValues() throws BridelinException
  {
    return new String[] { "0" };
  }
  
  /**
   *  Only single values are supported.
   */
  public boolean isMultiValue()
  {
    return false;
  }
  
  /**
   * Always valid, because the value is never edited here.
   */
  public boolean isValueValid() throws BridelinException
  {
    return true;
  }
  
  /**
   *  This property can not be edited therefore it is always read only.
   */
  public boolean isReadOnly()
  {
    return true;
  }
}
