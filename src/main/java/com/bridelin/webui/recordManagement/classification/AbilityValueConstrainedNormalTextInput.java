package com.bridelin.webui.recordManagement.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.api.recordsManagement.records5015.AbilityValuePropertyDefinitionValidator;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.classification.NormalTextInput;

import java.util.Arrays;

/**
 * Text input whose choices come from an AbilityValuePropertyDefinitionValidator when the property
 * definition has one; otherwise it behaves like NormalTextInput.
 */
public class AbilityValueConstrainedNormalTextInput extends NormalTextInput {


  public AbilityValueConstrainedNormalTextInput(String p_inputFormName,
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
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/classification/AbilityValueConstrainedNormalTextInput.java#1 $");
  }


  //**********************************************************************
  // PUBLIC METHODS BELOW HERE
  //**********************************************************************
  
  @Override
  public String[] getValueChoices() throws BridelinException {
    // Stays null when the definition has no validator at all, so no choices are offered in that
    // case rather than deferring to super.
    String[] l_choices = null;

    PropertyDefinitionValidator2 l_validator = getDocumentClassProperty().
      getDefinition(getRequestData().getContext()).
      getPropertyDefinitionValidator2();

    if (l_validator != null) {
      if (l_validator instanceof AbilityValuePropertyDefinitionValidator) {
        // Choices are fetched for the request's entry, while isReadOnly asks about
        // getFileSystemEntry(); both must agree for the field state to match the list shown.
        Object[] l_rawchoices = ((AbilityValuePropertyDefinitionValidator) l_validator).getConstrainedValueChoices(getRequestData().getEntry(), getRequestData().getContext());

        if (l_rawchoices != null) {
          l_choices = new String[l_rawchoices.length];
          // convert whatever is returned to a String
          for (int i = 0; i < l_rawchoices.length; i++) {
            // String.valueOf turns a null element into the text "null" instead of failing, so
            // every slot of the result array is non-null.
            l_choices[i] = String.valueOf(l_rawchoices[i]);
          }
          // Sorting happens after conversion, so order is by the displayed string, not by the raw
          // objects; for example 10 sorts before 9.
          Arrays.sort(l_choices);
        }
      }
      // defer to super() if the validator is not an AbilityValuePropertyDefinitionValidator
      else
      {
        l_choices = super.getValueChoices();
      }
    }
    
    return l_choices;
  }

  /**
   * Returns true if this property's form element should be treated
   * as a read-only element (the data can be viewed but not changed),
   * or false if it should be treated as a normal, writable form element.
   * <p>
   * If the AbilityValuePropertyDefinitionValidator has no available
   * values to choose from, then then this will always be treated
   * as a read-only field, because it is odd to have a constrained
   * list with no choices, and to allow a freeform choice is to miss
   * the point of constraints ...
   */
  public boolean isReadOnly() throws BridelinException {
    PropertyDefinitionValidator2 l_validator = getDocumentClassProperty().
      getDefinition(getRequestData().getContext()).
      getPropertyDefinitionValidator2();

    // With no validator there is nothing constraining the value, so the field stays writable.
    if (l_validator == null) {
      return false;
    }

    if (l_validator instanceof AbilityValuePropertyDefinitionValidator) {
      Object[] l_availableChoices =
        ((AbilityValuePropertyDefinitionValidator) l_validator).getConstrainedValueChoices(getFileSystemEntry(), getRequestData().getContext());

      // A null and an empty choice list are treated the same: both make the field read-only.
      return l_availableChoices == null || l_availableChoices.length == 0;
    }
    return false;
  }

  /**
   * Returns the values as HTML, each run past the
   * WebuiUtil.translateObjectName() method so that properly l10N'd values
   * are displayed.  If no value is set, an italic "unassigned" label
   * is returned.
   */
  public String getPrintableValue() throws BridelinException {
    
    String[] l_values = getValue();
    StringBuffer l_ret = new StringBuffer();
    boolean l_hasValue = false;

    if (l_values != null) {

      // Property type is single value - print value or.. "unassigned"
      if (l_values.length == 1) {
        // A single blank or whitespace-only value counts as unset and falls through to the
        // "unassigned" label.
        if (l_values[0].trim().length() > 0) {
          // Translation runs before HTML escaping so the localized text is what gets escaped.
          l_ret.append(ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_values[0], getRequestData())));
          l_hasValue = true;
        }
      }

      // Property type is multiple value - print all values or.. nothing
      else if (l_values.length > 1) {
        // With two or more values every entry is printed, including blank ones, each followed by a
        // line break.
        l_hasValue = true;
        for (int i=0; i < l_values.length; i++) {
          l_ret.append(ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_values[i], getRequestData())));
          l_ret.append("<BR>\n");
        }
      }
    }

    // Also reached when getValue() returns null or an empty array.
    if (!l_hasValue) {
      l_ret.append("<i>");
      l_ret.append(getRequestData().getMessageBundle().getString("UNASSIGNED"));
      l_ret.append("</i>");
    }
    
    return l_ret.toString();
  }


  //**********************************************************************
  // PROTECTED METHODS BELOW HERE
  //**********************************************************************

  /**
   * Translate value choices for display. Subclasses can override this
   * method as necessary.
   *
   * @param p_string the  the value choice to translate
   * @return the translated value choice
   */
  protected String valueChoicesTranslationHook(String p_string) {
    // Used for the choice list labels, while getPrintableValue uses translateObjectName instead.
    return WebuiUtil.translate(p_string, getRequestData());
  }

}
