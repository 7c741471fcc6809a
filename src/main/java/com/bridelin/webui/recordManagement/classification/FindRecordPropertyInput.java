package com.bridelin.webui.recordManagement.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.classification.NormalTextInput;

/**
 * Property input with a browse button for locating a record.
 *
 */
public class FindRecordPropertyInput extends NormalTextInput {


  public FindRecordPropertyInput(String p_inputFormName,
                                String p_hiddenFormName,
                                FileSystemEntry p_entry,
                                DocumentClassProperty p_docClassProp,
                                RequestData p_rd,
                                MultipartContentHandler p_multipartHandler)
    throws BridelinException {
    super(p_inputFormName, p_hiddenFormName, p_entry, p_docClassProp, p_rd,
          p_multipartHandler);
  }


  //**********************************************************************
  // STATIC INITIALIZER
  //**********************************************************************
  
  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/classification/FindRecordPropertyInput.java#1 $");
  }


  //**********************************************************************
  // PROTECTED METHODS BELOW HERE
  //**********************************************************************
  
  /**
   * Will produce an HTML snippet with a Browse button on it to bring up a
   * find widget for locating a Record in the system.
   *
   * @return the HTML snippet
   */
  protected String inputHelperHook()
      throws BridelinException {

    // Builds only the button; the text field itself comes from NormalTextInput.
    StringBuffer l_ret = new StringBuffer();

    // browse type 3 opens the find widget under the RM root directory
    String l_findWidgetURL = WebuiUtil.getBrowseURL(
      getRequestData().getEntryName(), "",
      RecordsManager5015.getRMRootDirectory(getRequestData().getVirtualServer()),
      true, getInputFormName() + "." + getFormSafePropertyName(), 3, getRequestData().getSecurityToken());

    l_ret.append("&nbsp; <input type=button value='");
    l_ret.append(getRequestData().getMessageBundle().getString("BROWSE_FOLDERS"));
    l_ret.append("' onClick=\"window.open('");
    l_ret.append(l_findWidgetURL);
    // The window name sm_user is the same as in FindUserPropertyInput, so both reuse one popup
    // window instead of opening a second.
    l_ret.append("','sm_user','width=560,height=480,top=50,left=50,scrollbars=yes,resizable=yes')\">");

    return l_ret.toString();

  }

}
