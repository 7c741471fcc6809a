/*
 * Binds a document-class property holding decimal numbers to a web form field, converting between
 * stored BigDecimal values and strings localized for the request's locale. Display goes through
 * bigDecimalToString and toLocalizedString, and values read from an array property come back
 * sorted; getTypedValue parses the current form strings back into BigDecimal. saveSimpleProperty
 * and saveArrayProperty each check the property definition's datatype, then add, update or delete
 * the entry's property depending on whether any value was entered.
 */
package com.bridelin.webui.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.BigDecimalArrayProperty;
import com.bridelin.storageServer.properties.api.BigDecimalProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.WebviewBigdecimalUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;

public class BigDecimalInput extends NormalTextInput
{
  static
  {
    // Registers this class's identifier string with ClassVersionCache once, when the class is
    // loaded.
    ClassVersionCache.addClass ("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/classification/BigDecimalInput.java#1 $");
  }

  public BigDecimalInput(String p_inputFormName, String p_hiddenFormName, FileSystemEntry p_entry, DocumentClassProperty p_docClassProp, RequestData p_rd, MultipartContentHandler p_multipartHandler) throws BridelinException
  {
    super(p_inputFormName, p_hiddenFormName, p_entry, p_docClassProp, p_rd, p_multipartHandler);
  }

  /**
   * Only a BigDecimalArrayProperty yields real values; any other property type gives a single
   * empty string, not null or an empty array.
   */
  public String[] getValueFromArrayProperty(Property p_prop) throws BridelinException
  {
    if (p_prop instanceof BigDecimalArrayProperty) {
      BigDecimal[] l_values = ((BigDecimalArrayProperty) p_prop).getBigDecimalValues();
      String[] l_ret = new String[l_values.length];
      for (int i=0; i<l_values.length; i++) {
        l_ret[i] = bigDecimalToString(l_values[i]);
      }
      // Stored order is discarded: the localized strings are sorted with the comparator
      // WebviewBigdecimalUtil supplies for the request locale, and the sorted copy is returned.
      Arrays.sort(l_ret,WebviewBigdecimalUtil.getBigDecimalComparator(getRequestData().getLocale()));
      return l_ret;
    } else {
      return new String[]{""};
    }
  }


  /**
   * A null value array passes through as null; otherwise the first string that fails to parse
   * aborts the whole conversion with a StorageServerException.
   */
  public Object[] getTypedValue() throws BridelinException {
    String[] l_stringVals = getValue();
    if (l_stringVals == null) {
      return null;
    }
    BigDecimal[] l_bdVals = new BigDecimal[l_stringVals.length];
    for (int i=0; i < l_stringVals.length; i++) {
      try {
        l_bdVals[i] = WebviewBigdecimalUtil.fromLocalizedString(l_stringVals[i], getRequestData().getLocale());
      } catch (ParseException e) {
          throw new StorageServerException("BigDecimalInput:86 Error parsing BigDecimal value.", getRequestData().getContext());
      }
    }
    return l_bdVals;
  }

    /**
     * p_value must be a BigDecimal; any other type fails with ClassCastException at the cast.
     */
    protected String toLocalizedString(Object p_value, Locale p_locale)
    {
      return WebviewBigdecimalUtil.localize((BigDecimal) p_value, p_locale);
    }

  /**
   * Stores at most one number: only p_value[0] is read and later elements are ignored.
   */
  protected void saveSimpleProperty(String[] p_value) throws BridelinException
  {
    Context l_context = getRequestData().getContext();
    PropertyDefinition l_propDef = getDocumentClassProperty().getDefinition(l_context);
    int l_dataType = l_propDef.getDatatype();
    FileSystemEntry l_entry = getFileSystemEntry();

    // For example, both null and {""} count as not entered, which leads to deletion below.
    boolean l_valueSet = (p_value != null && p_value.length > 0 && StringUtils.isNotEmpty(p_value[0]));

    // Only datatype 11 is accepted; any other definition ends in the StorageServerException below
    // without the entry being touched.
    if (11 == l_dataType) {
        BigDecimalProperty l_bdprop = (BigDecimalProperty) l_entry.getProperty(l_propDef,true,l_context);
        BigDecimal l_parsed = null;
        if (l_valueSet) {
            try {
                l_parsed = WebviewBigdecimalUtil.fromLocalizedString(p_value[0],getRequestData().getLocale());
            } catch (ParseException l_pe) {
                // Parse failures are reported as an unchecked NumberFormatException rather than a
                // BridelinException.
                throw new NumberFormatException("BigDecimalInput:123 Value "+p_value[0]+" is not a big decimal number.");
            }
            if (l_bdprop == null) {
                l_entry.addBigDecimalProperty(l_propDef,l_parsed,true,l_context);
            } else {
                l_bdprop.setBigDecimalValue(l_parsed,true,l_context);
            }
        } else {
            // With no value entered an existing property is deleted; if none exists nothing
            // happens.
            if (l_bdprop != null) {
                l_entry.deleteProperty(l_bdprop,true,l_context);
            }
        }
    } else {
        throw new StorageServerException("BigDecimalInput:96 Invalid datatype for this PropertyInput", getRequestData().getContext());
    }
  }

  protected void saveArrayProperty(String[] p_values) throws BridelinException
  {
    Context l_context = getRequestData().getContext();
    PropertyDefinition l_propDef = getDocumentClassProperty().getDefinition(l_context);
    int l_dataType = l_propDef.getDatatype();
    FileSystemEntry l_entry = getFileSystemEntry();

    boolean l_valueSet = hasValues(p_values);

    BigDecimal[] l_bdValues = null;

    if (12 == l_dataType) {
        if (l_valueSet) {
            // All strings are parsed before the entry's property is read, so one unparsable
            // element raises NumberFormatException and leaves the stored property as it was.
            l_bdValues = new BigDecimal[p_values.length];
            for (int i=0; i < p_values.length; i++) {
                try {
                    l_bdValues[i] = WebviewBigdecimalUtil.fromLocalizedString(p_values[i],getRequestData().getLocale());
                } catch (ParseException l_pe) {
                    throw new NumberFormatException("BigDecimalInput:163 Value "+p_values[i]+" is not a big decimal number.");
                }
            }
        }
        // Four outcomes: no property with values adds one, no property without values does
        // nothing, and an existing property is either replaced wholesale with the new array or
        // deleted when nothing was entered.
        BigDecimalArrayProperty l_bdprop = (BigDecimalArrayProperty) l_entry.getProperty(l_propDef,true,l_context);
        if (l_bdprop == null) {
            if (l_valueSet) {
                l_entry.addBigDecimalArrayProperty(l_propDef,l_bdValues,true,l_context);
            }
        } else {
            if (l_valueSet) {
                l_bdprop.setBigDecimalValues(l_bdValues,true,l_context);
            } else {
                l_entry.deleteProperty(l_bdprop,true,l_context);
            }
        }
    } else {
        throw new StorageServerException("BigDecimalInput:132 Invalid datatype for this PropertyInput", getRequestData().getContext());
    }
  }

  /**
   * Passes the request locale to toLocalizedString, so an override of that method changes display
   * here too.
   */
  protected String bigDecimalToString(BigDecimal p_value) throws BridelinException
  {
    return toLocalizedString(p_value,getRequestData().getLocale());
  }
  
}
