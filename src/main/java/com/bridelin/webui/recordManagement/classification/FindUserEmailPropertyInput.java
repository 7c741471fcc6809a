/*
 * Narrows the find-user input for e-mail properties. It inherits the browse button from
 * FindUserPropertyInput, whose inputHelperHook checks for this subclass and adds the private-group
 * filter flag to the find-widget URL; this class only tightens the test for when a list of value
 * choices counts as present.
 */
package com.bridelin.webui.recordManagement.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.webui.RequestData;

/**
 * Find user input for e-mail properties; the find user search is flagged
 * to filter private groups.
 */
public class FindUserEmailPropertyInput extends FindUserPropertyInput {

  //**********************************************************************
  // STATIC INITIALIZER
  //**********************************************************************

  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/classification/FindUserEmailPropertyInput.java#1 $");
  }

  public FindUserEmailPropertyInput(java.lang.String p_inputFormName,
                                    java.lang.String p_hiddenFormName,
                                    FileSystemEntry p_entry,
                                    DocumentClassProperty p_docClassProp,
                                    RequestData p_rd,
                                    MultipartContentHandler p_multipartHandler,
                                    String p_findwidgetURL)
    throws BridelinException {
    super(p_inputFormName, p_hiddenFormName, p_entry, p_docClassProp, p_rd,
          p_multipartHandler, p_findwidgetURL);
  }

  /**
   * The parent's inputHelperHook calls this override, so its result decides whether the Find User
   * button is rendered.
   */
  public boolean hasValueChoices() throws BridelinException {
    // requires more than one choice and a non-blank first choice
    boolean l_hasChoices = false;
    String[] l_choices = getValueChoices();
    // Example: null gives false, {"alpha"} has length 1 and gives false, {" ", "beta"} gives false
    // because the first entry is blank, and {"alpha", "beta"} gives true.
    if (l_choices != null && l_choices.length > 1 && l_choices[0].trim().length() > 0) {
      l_hasChoices = true;
    }
    return l_hasChoices;
  }

}
