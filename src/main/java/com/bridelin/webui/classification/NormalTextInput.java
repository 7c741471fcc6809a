/*
 * Renders one document-class property as HTML form cells and writes submitted string values back
 * to a file system entry. getInputHTML builds a table row with a label and a mandatory asterisk.
 * It then hands off to a single-value cell (read-only text, a SELECT of choices, or a text box) or
 * to a multi-value layout: an assigned list, add/remove buttons, and a source text box or list of
 * choices. savePropertyValues picks the single or array save path by isMultiValue, and each path
 * adds, updates or deletes the stored property depending on whether a value was submitted. Three
 * protected hooks let subclasses change option labels, add helper HTML and inject attributes into
 * controls.
 */
package com.bridelin.webui.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.properties.api.ShortStringProperty;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;

import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * Value, choice, default, read-only and mandatory lookups are inherited from PropertyInputImpl;
 * this class supplies only markup and the save logic.
 */
public class NormalTextInput extends PropertyInputImpl
{
  static
  {
    // Registers an identifier string for this class with ClassVersionCache once, when the class is
    // first loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/classification/NormalTextInput.java#1 $");
  }

  public NormalTextInput(String p_inputFormName,String p_hiddenFormName, FileSystemEntry p_entry, DocumentClassProperty p_docClassProp,RequestData p_rd, MultipartContentHandler p_multipartHandler)
    throws BridelinException
  {
    // All arguments go straight to PropertyInputImpl; this class declares no fields of its own.
    super(p_inputFormName,p_hiddenFormName,p_entry,p_docClassProp,p_rd,p_multipartHandler);
  }

  /**
   * Returns one complete TR. The label's for attribute must match the id of the first control: the
   * assigned list (prefix "assigned") when multi-valued, and the plain form-safe name otherwise.
   */
  public String getInputHTML()
    throws BridelinException
  {
    StringBuffer l_ret=new StringBuffer();

    l_ret.append("\n\n<TR>\n");
    l_ret.append("<TD width=\"35%\" align=right NOWRAP><label class=\"title\" for=\"");
    //add assigned prefix for multivalued property
    if (isMultiValue()) l_ret.append("assigned");
    l_ret.append(getFormSafePropertyName());
    l_ret.append("\">");
    l_ret.append(ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(getPropertyName(), getRequestData())));
    // put an asterisk if mandatory
    l_ret.append("\n\t<span class=\"head1\" id=\"mandatory");
    l_ret.append(getFormSafePropertyName());
    l_ret.append("\" style=\"visibility: ");
    if(isMandatory()) { l_ret.append("visible"); } else { l_ret.append("hidden"); }
    l_ret.append("\">*</span>");
    l_ret.append(":&nbsp;</label>\n</TD>\n");

    if(isMultiValue()) l_ret.append(getMultiValueInput()); // Multi-value field
    else l_ret.append(getSingleValueInput());              // Single Value field

    l_ret.append("</TR>");
    return l_ret.toString();
  }

  /**
   * A multi-valued property is stored as one array property, while a single-valued one uses only
   * p_value[0]. Both paths throw if the definition's datatype is not the one they accept.
   */
  public void savePropertyValues(String[] p_value) throws BridelinException
  {
    if(isMultiValue())
    {
        saveArrayProperty(p_value);
    }
    else
    {
        saveSimpleProperty(p_value);
    }
  }

  /**
   * Returns the strings of an array property. Any other property type, and null, yields a
   * one-element array holding an empty string rather than null.
   */
  public String[] getValueFromArrayProperty(Property p_prop) throws BridelinException
  {
      if(p_prop instanceof ShortStringArrayProperty)
          return ((ShortStringArrayProperty)p_prop).getStringValues();
      else
          return new String[]{""};
  }


  /**
   * Text needs no conversion, so the same String[] from getValue is returned as the Object[]; a
   * null value stays null.
   */
  public Object[] getTypedValue() throws BridelinException
  {
    String[] l_stringVals=getValue();
    if(l_stringVals==null) return null;

    Object[] l_values=l_stringVals;
    return l_values;
  }

  /**
   * Read-only shows getPrintableValue as is, a property with choices gets a SELECT, and anything
   * else gets a text box. The helper hook HTML is appended in all three cases, including
   * read-only.
   */
  protected String getSingleValueInput() throws BridelinException
  {
    StringBuffer l_ret=new StringBuffer();
    l_ret.append("<TD colspan='3'>\n");
    if(isReadOnly()) { l_ret.append(getPrintableValue()); }
    else if(hasValueChoices())
    {
      String[] l_choices=getValueChoices();
      l_ret.append("\t<SELECT name='");
      l_ret.append(getFormSafePropertyName());
      l_ret.append("' ID='");
      l_ret.append(getFormSafePropertyName());
      l_ret.append("'");
      l_ret.append(getOnChangeJavascript());
      l_ret.append(">\n");
      for(int i=0;i<l_choices.length;i++)
      {
        l_ret.append("\t\t<OPTION VALUE=\"");
        l_ret.append(ServletUtil.makeHtmlSafe(l_choices[i]));
        l_ret.append("\"");
        // An existing value wins over defaults: when getValue has at least one element, only
        // element 0 is compared and defaults are ignored even if no choice matches. E.g. existing
        // {"B"}, default {"A"} and choices A, B, C mark only B selected.
        String[] l_existing=getValue();
        String[] l_default=getDefaultValues();
        if(l_existing!=null && l_existing.length>0)
        {
          if (l_existing[0].equals(l_choices[i])) l_ret.append(" SELECTED ");
        }
        else if (l_default!=null && l_default.length>0 && l_default[0].equals(l_choices[i])) l_ret.append(" SELECTED ");
        l_ret.append(">");
        l_ret.append(ServletUtil.makeHtmlSafe(valueChoicesTranslationHook(l_choices[i]))); //Translation Hook!
        l_ret.append("</OPTION>\n");
      }
      l_ret.append("\t</SELECT>\n");
    }
    else
    {
      l_ret.append("\t<INPUT TYPE='text' NAME='");
      l_ret.append(getFormSafePropertyName());
      l_ret.append("' ID='");
      l_ret.append(getFormSafePropertyName());
      l_ret.append("' VALUE=\"");
      String[] l_value=getValue();
      // Only the first stored value is shown; a null or empty value array leaves VALUE empty.
      if(l_value!=null && l_value.length>0)
        l_ret.append(ServletUtil.makeHtmlSafe(l_value[0]));
      l_ret.append("\"");
      // Whatever this hook returns is appended after the VALUE attribute's closing quote.
      l_ret.append(getOnChangeJavascript());
      l_ret.append(">");
    }
    l_ret.append(inputHelperHook());  //Add helper LOV HTML
    l_ret.append("\n</TD>\n");

    return l_ret.toString();
  }

  /**
   * Without choices the layout has three cells. The first is a 5-row list named assigned plus the
   * form-safe name, holding the current values. The second holds the add and remove buttons. The
   * third is a free text box under the plain name that feeds the add button.
   */
  protected String getMultiValueInput() throws BridelinException
  {
    StringBuffer l_ret=new StringBuffer();
    String [] l_values = getValue();

    if(isReadOnly())
    {
      l_ret.append("<TD colspan=3>\n");
      l_ret.append(getPrintableValue());
      l_ret.append("</TD>\n");
    }else if(hasValueChoices())
    {
        l_ret.append(getMultiValueWithChoicesInput());
    }else
    {
      l_ret.append("<TD>\n");
      // Listbox of existing values
      l_ret.append("\t<select multiple=\"multiple\" size=\"5\" name='assigned");
      l_ret.append(getFormSafePropertyName());
      l_ret.append("' id='assigned");
      l_ret.append(getFormSafePropertyName());
      l_ret.append("' style=\"width: 300px\"");
      l_ret.append(getOnChangeJavascript());
      l_ret.append(">\n");
      // Add existing values
      if(l_values != null && l_values.length>0)
        for(int i=0;i<l_values.length; i++)
        {
          // Null and blank entries are skipped, so stored values that are only whitespace never
          // appear in the list.
          if (l_values[i] != null && l_values[i].trim().length()>0)
          {
            l_ret.append("\t\t<option value=\"");
            l_ret.append(ServletUtil.makeHtmlSafe(l_values[i]));
            l_ret.append("\">");
            l_ret.append(ServletUtil.makeHtmlSafe(valueChoicesTranslationHook(l_values[i]))); //Translation Hook!
            l_ret.append("</option>\n");
          }
        }
      l_ret.append("</select>\n");

      l_ret.append("</TD>\n<TD width=\"20\" align='middle'>\n");

      // Add button
      l_ret.append("\t<INPUT TYPE='button' VALUE='  &lt;  ' ID='add");
      l_ret.append(getFormSafePropertyName());
      // The add button passes the assigned list and the text box; the remove button passes the
      // assigned list and that list's selectedIndex.
      l_ret.append("' LANGUAGE='javascript' ONCLICK=\"return addValue(document.getElementById('");
      l_ret.append("assigned");
      l_ret.append(getFormSafePropertyName());
      l_ret.append("'), document.getElementById('");
      l_ret.append(getFormSafePropertyName());
      l_ret.append("'))\">\n");
      // Remove button
      l_ret.append("\t<INPUT TYPE='button' VALUE='  &gt;  ' ID='remove");
      l_ret.append(getFormSafePropertyName());
      l_ret.append("' LANGUAGE='javascript' ONCLICK=\"return removeValue(document.getElementById('");
      l_ret.append("assigned");
      l_ret.append(getFormSafePropertyName());
      l_ret.append("'), document.getElementById('");
      l_ret.append("assigned");
      l_ret.append(getFormSafePropertyName());
      l_ret.append("').selectedIndex)\">\n");

      l_ret.append("</td>\n<td width=\"25%\" align=left>\n");
      l_ret.append("\t<INPUT TYPE='text' NAME='");
      l_ret.append(getFormSafePropertyName());
      l_ret.append("' ID='");
      l_ret.append(getFormSafePropertyName());
      l_ret.append("' title=\"");
      // The tooltip text is looked up in the request's message bundle under XM_ALT_ENTER_VALUE.
      l_ret.append(getRequestData().getMessageBundle().getString("XM_ALT_ENTER_VALUE"));
      l_ret.append("\" class=\"xy_titlelabel\" style='WIDTH: 200px'>\n"); // Size of the input box for adding a value.
      l_ret.append(inputHelperHook());  //Add helper LOV HTML
      l_ret.append("\n</TD>\n");
    }

    return l_ret.toString();
  }

  protected void saveSimpleProperty( String[] p_value ) throws BridelinException
  {
    Context l_context=getRequestData().getContext();
    PropertyDefinition l_propDef = getDocumentClassProperty().getDefinition(l_context);
    int l_dataType = l_propDef.getDatatype();
    FileSystemEntry l_entry = getFileSystemEntry();
    // A value counts as set only if the array is non-null and non-empty and element 0 is
    // non-empty, so " " counts as set. With no stored property, a set value is added. With a
    // stored property, a set value updates it and an unset one deletes it. No property and no
    // value changes nothing.
    boolean l_valueSet = p_value != null && p_value.length>0 && StringUtils.isNotEmpty(p_value[0]);

    // Only the short string datatype is handled here
    if(9==l_dataType)
    {
        // A null result means the entry does not carry this property yet, which selects the add
        // branch.
        ShortStringProperty l_ssprop = (ShortStringProperty)l_entry.getProperty(l_propDef, true, l_context);
        if(l_ssprop==null)
        {
            // Add property if a value was selected
            if(l_valueSet)
            {
                l_entry.addShortStringProperty(l_propDef,p_value[0] , true,l_context);
            }
        }
        else
        {
            // Update
            if(l_valueSet)
                l_ssprop.setPropertyValue(p_value[0], true, l_context);
            // Delete property if nothing was selected
            else
                l_entry.deleteProperty(l_ssprop, true, l_context);
        }
    }
    else
    {
      // Any other datatype fails here before the entry is read or changed.
      throw new StorageServerException("NormalTextInput:341 Invalid datatype for this PropertyInput",getRequestData().getContext());
    }
  }

  protected void saveArrayProperty( String[] p_values ) throws BridelinException
  {
    Context l_context=getRequestData().getContext();
      PropertyDefinition l_propDef = getDocumentClassProperty().getDefinition(l_context);
      int l_dataType = l_propDef.getDatatype();
      FileSystemEntry l_entry = getFileSystemEntry();
      // hasValues comes from the superclass; when it is false, an existing array property is
      // deleted rather than set to an empty array.
      boolean l_valueSet = hasValues(p_values);

      // Only the short string array datatype is handled here
      if(10==l_dataType)
      {
          ShortStringArrayProperty l_ssaprop = (ShortStringArrayProperty)l_entry.getProperty(l_propDef, true, l_context);
          if(l_ssaprop==null)
          {
              // Add property if a value was selected
              if(l_valueSet)
              {
                  l_entry.addShortStringArrayProperty(l_propDef,p_values , true,l_context);
              }
          }
          else
          {
              // Update
              if(l_valueSet)
                  l_ssaprop.setStringValues(p_values, true, l_context);
                  // Delete property if nothing was selected
              else
                  l_entry.deleteProperty(l_ssaprop, true, l_context);
          }
      }
      else
      {
        // As in saveSimpleProperty, a datatype mismatch throws before any read or write on the
        // entry.
        throw new StorageServerException("NormalTextInput:367 Invalid datatype for this PropertyInput",getRequestData().getContext());
      }
  }

  // Hooks

  protected String valueChoicesTranslationHook(String p_string)
  {
    // The default returns the value unchanged. Callers use the result only as visible option text
    // and HTML-escape it, while option values always stay untranslated.
    return p_string;
  }

  /**
   * Allows to insert an helper icon html next to the property input.
   * Does nothing by default.
   */
  protected String inputHelperHook() throws BridelinException
  {
    // Single-valued cells append this even when read-only; multi-valued layouts append it only in
    // editable mode.
    return "";
  }

  /**
   * Allows controls to register Javascript functions on their inputs.
   */
  protected String getOnChangeJavascript() throws BridelinException
  {
    // Three of the four call sites append the result directly after a closing attribute quote
    // inside the opening tag, so an override should return attribute markup that begins with a
    // space.
    return "";
  }

// Puts existing values (or defaults if none) in the assigned list and the remaining choices in the available list.
  private String getMultiValueWithChoicesInput() throws BridelinException
  {
    StringBuffer l_ret=new StringBuffer();
    String[] l_default=getDefaultValues();
    Vector l_alreadyPrinted=new Vector();
    StringBuffer l_existingchoices=new StringBuffer();
    // The width never drops below 30: if every value and choice is 30 characters or shorter, both
    // list cells get width 30, while one 45-character choice raises both to 45.
    int l_length=30;  //Longest value length, used as column width.

    // Stored values take priority: defaults fill the assigned list only when no value is set, and
    // the list stays empty when neither exists.
    if(isValueSet())
    {
      // Listbox defined by values already instanciated
      String[] l_existing = getValue();
      // Add existing values if any to the first listbox
      for(int i=0;i<l_existing.length; i++)
      {
        l_existingchoices.append("\t\t<OPTION value=\"");
        l_existingchoices.append(ServletUtil.makeHtmlSafe(l_existing[i]));
        l_existingchoices.append("\">");
        l_existingchoices.append(ServletUtil.makeHtmlSafe(valueChoicesTranslationHook(l_existing[i]))); //Translation Hook!
        l_existingchoices.append("</OPTION>\n");
        if(l_existing[i].length()>l_length) l_length=l_existing[i].length();
        // Recording each written value lets the choice loop leave it out of the available list, so
        // it shows in only one of the two lists.
        l_alreadyPrinted.add(l_existing[i]);
      }
    }
    else if(l_default !=null && l_default.length>0)
    {
      // Listbox defined by prefilled values
      // print defaults if any if no value defined
      for (int i=0; i<l_default.length;i++ )
      {
        // Add to first listbox
        l_existingchoices.append("\t\t<OPTION value=\"");
        l_existingchoices.append(ServletUtil.makeHtmlSafe(l_default[i]));
        l_existingchoices.append("\">");
        l_existingchoices.append(ServletUtil.makeHtmlSafe(valueChoicesTranslationHook(l_default[i]))); //Translation Hook!
        l_existingchoices.append("</OPTION>\n");
        if(l_default[i].length()>l_length) l_length=l_default[i].length();
        l_alreadyPrinted.add(l_default[i]);
      }
    }

    StringBuffer l_newchoices=new StringBuffer();
    // Vector.contains compares with String.equals, so only exact matches are omitted; e.g.
    // assigned {"b"} with choices a, b, c leaves a and c available.
    String[] l_choices=getValueChoices();
    // Add other possible values if any to the second listbox
    for(int i=0;i<l_choices.length; i++)
    {
          //add if not already printed.
          if(!l_alreadyPrinted.contains(l_choices[i]))
          {
            l_newchoices.append("\t\t<OPTION value=\"");
            l_newchoices.append(ServletUtil.makeHtmlSafe(l_choices[i]));
            l_newchoices.append("\">");
            l_newchoices.append(ServletUtil.makeHtmlSafe(valueChoicesTranslationHook(l_choices[i]))); //Translation Hook!!
            l_newchoices.append("</OPTION>\n");
            if(l_choices[i].length()>l_length) l_length=l_choices[i].length();
          }
    }

    l_ret.append("<TD width=\"");
    l_ret.append(l_length);
    l_ret.append("\">\n");

    l_ret.append("\t<SELECT multiple=\"multiple\" size=\"5\" name='assigned");
    l_ret.append(getFormSafePropertyName());
    // A fixed 250px width is set only when the list has no options; otherwise no width style is
    // written. The available list below follows the same rule.
    if (l_existingchoices.length() == 0)
      l_ret.append("' style='WIDTH: 250px");
    l_ret.append("' id='assigned");
    l_ret.append(getFormSafePropertyName());
    l_ret.append("' ");
    l_ret.append(getOnChangeJavascript());
    l_ret.append(">\n");
      // Added values listbox
    l_ret.append(l_existingchoices);
    l_ret.append("\t</SELECT>\n");
    l_ret.append("</TD>\n<TD width=\"20\" align='middle'>\n");

    // Add button
    l_ret.append("<INPUT TYPE='button' VALUE='  &lt;  ' ID='add");
    l_ret.append(getFormSafePropertyName());
    // Both buttons call moveValue with swapped arguments: add passes (available list, assigned
    // list), and remove passes (assigned list, available list).
    l_ret.append("' LANGUAGE='javascript' ONCLICK=\"return moveValue(document.getElementById('");
    l_ret.append(getFormSafePropertyName());
    l_ret.append("'), document.getElementById('");
    l_ret.append("assigned");
    l_ret.append(getFormSafePropertyName());
    l_ret.append("'))\">\n");

    // Remove button
    l_ret.append("<INPUT TYPE='button' VALUE='  &gt;  ' ID='remove");
    l_ret.append(getFormSafePropertyName());
    l_ret.append("' LANGUAGE='javascript' ONCLICK=\"return moveValue(document.getElementById('");
    l_ret.append("assigned");
    l_ret.append(getFormSafePropertyName());
    l_ret.append("'), document.getElementById('");
    l_ret.append(getFormSafePropertyName());
    l_ret.append("'))\">\n");

    l_ret.append("</td>\n<td width=\"");
    l_ret.append(l_length);
    l_ret.append("\" align=left>\n");

    // The available list takes the plain form-safe name, while the assigned list carries the
    // assigned prefix that the label's for attribute points to.
    l_ret.append("\t<SELECT MULTIPLE SIZE='4' MULTIPLE NAME='");
    l_ret.append(getFormSafePropertyName());
    l_ret.append("' ID='");
    l_ret.append(getFormSafePropertyName());
    if (l_newchoices.length() == 0)
      l_ret.append("' style='WIDTH: 250px");
    l_ret.append("' title='");
    l_ret.append(getRequestData().getMessageBundle().getString("XM_LABEL_AVAILABLE_VALUES"));
    l_ret.append("' class=\"xy_titlelabel\">\n");
    l_ret.append(l_newchoices);
    l_ret.append("\t</SELECT>");
    l_ret.append(inputHelperHook());  //Add helper LOV HTML
    l_ret.append("\n</TD>\n");

    return l_ret.toString();
  }

}
