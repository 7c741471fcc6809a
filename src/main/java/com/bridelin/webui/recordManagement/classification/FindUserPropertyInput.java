/*
 * A text input for a user-valued property that adds a button opening the find-user page in a popup
 * window whenever the property has no value choices. The page URL is supplied by the caller at
 * construction and kept in m_findWidgetURL; inputHelperHook appends the target form and field
 * names to it so the popup knows which field to fill. When the base class gives no default values,
 * getDefaultValues falls back to the value choices.
 */
package com.bridelin.webui.recordManagement.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.classification.NormalTextInput;

/**
 * Provides a browse button to launch the Find User page for locating users
 * in the shared usersets.
 */
public class FindUserPropertyInput extends NormalTextInput {

  //**********************************************************************
  // CONSTRUCTOR
  //**********************************************************************
  
  public FindUserPropertyInput(String p_inputFormName,
                                 String p_hiddenFormName,
                                 FileSystemEntry p_entry,
                                 DocumentClassProperty p_docClassProp,
                                 RequestData p_rd,
                                 MultipartContentHandler p_multipartHandler, 
                                 String p_findwidgetURL)
    throws BridelinException {

    super(p_inputFormName, p_hiddenFormName, p_entry, p_docClassProp, p_rd,
        p_multipartHandler);

    // Field initializers run after super() returns and before this line, so the null initializer
    // of m_findWidgetURL does not overwrite this assignment.
    m_findWidgetURL = p_findwidgetURL;
  }


  //**********************************************************************
  // PRIVATE MEMBER VARIABLES
  //**********************************************************************

  private String m_findWidgetURL = null;
    

  //**********************************************************************
  // STATIC INITIALIZER
  //**********************************************************************
  
  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/classification/FindUserPropertyInput.java#1 $");
  }


  //**********************************************************************
  // PUBLIC METHODS BELOW HERE
  //**********************************************************************
  
  public String[] getDefaultValues() throws BridelinException {
    // super.getDefaultValues() may be called twice; when it returns null the value choices are
    // returned instead, and those may themselves be null.
    if (super.getDefaultValues() == null)
      return this.getValueChoices();
    else
      return super.getDefaultValues();
  }

  //**********************************************************************
  // PROTECTED METHODS BELOW HERE
  //**********************************************************************
  
  protected String inputHelperHook()
      throws BridelinException {

    // if hasValueChoices is false, then we put up a person browse button.
    if (hasValueChoices() == false) {

      StringBuffer l_ret = new StringBuffer();

      l_ret.append("&nbsp; <input type=button value='");
      l_ret.append(getRequestData().getMessageBundle().getString("FIND_USER"));
      l_ret.append("' onClick=\"window.open('");
      // The target field and form names are appended straight onto the supplied URL, each
      // introduced with &.
      l_ret.append(m_findWidgetURL);
      l_ret.append("&targetField=");
      l_ret.append(getFormSafePropertyName());
      l_ret.append("&targetForm=");
      l_ret.append(getInputFormName());

      // flag the search to filter private groups
      String l_propName = getPropertyName();
      // The instanceof check lets the subclass FindUserEmailPropertyInput share this hook; for any
      // other class only the property named XY_DISPOSITION_AUTHORITY gets the flag.
      if (this instanceof FindUserEmailPropertyInput
        || "XY_DISPOSITION_AUTHORITY".equals(l_propName)) {
        l_ret.append("&filterPrivateGroup=true");
      }

      // Closes the window.open call; the popup uses the window name sm_user at 560 by 480 pixels,
      // so a second click reuses the same named window.
      l_ret.append("','sm_user','width=560,height=480,top=50,left=50,scrollbars=yes,resizable=yes')\">");
      return l_ret.toString();

    } else {
      // With value choices present, no helper HTML is added after the input.
      return "";
    }

  }


}
