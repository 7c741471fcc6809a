/*
 * Splits a millisecond time span into three text fields, one each for days, months and years. The
 * stored value is held in a hidden field. parseYearMonthDay turns the stored value into an array
 * through WebuiUtil.getTimeInterval, with index 0 for years, 1 for months and 2 for days. Both
 * getPrintableValue and getSingleValueInput render from that array. getSubmitJavascript adds the
 * three fields back into milliseconds in the browser and writes the total to "hiddenProp_" plus
 * the form-safe name. So the element ids built here and in the script must stay in step.
 */
package com.bridelin.webui.recordManagement.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.classification.LongIntegerInput;

/**
 *  Input for a time span property, entered and shown as days, months and years
 *  and stored as a number of milliseconds.
 */
public class TimespanPropertyInput
    extends LongIntegerInput
{
  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/classification/TimespanPropertyInput.java#1 $");
  }
  
  /**
   * These prefixes name the field ids in getSingleValueInput and are also looked up by
   * getSubmitJavascript. Changing one without the other makes the script fail to find its fields.
   */
  private static final String DAYS_PROP_INPUT_PREFIX = "daysprop";
  private static final String MONTHS_PROP_INPUT_PREFIX = "monthsprop";
  private static final String YEARS_PROP_INPUT_PREFIX = "yearsprop";
  
  /**
   * Constructor.
   */
  public TimespanPropertyInput(String p_inputFormName,
			String p_hiddenFormName, FileSystemEntry p_entry,
			DocumentClassProperty p_docClassProp,
			RequestData p_rd,
			MultipartContentHandler p_multipartHandler) throws BridelinException
	{
		super(p_inputFormName, p_hiddenFormName, p_entry, p_docClassProp, p_rd, p_multipartHandler);
	}
  
   /**
    * Single-valued only, so getValue()[0] is the whole value everywhere in this class.
    */
   public boolean isMultiValue(){ return false; }
 /**
  * A day is 86,400,000 ms, a month is counted as 30 days and a year as 365 days. For example, 1
  * year, 2 months and 3 days gives 31,536,000,000 + 5,184,000,000 + 259,200,000 = 36,979,200,000.
  * JavaScript's * turns each field's text into a number, and an empty field counts as 0.
  */
 public String getSubmitJavascript() throws BridelinException
  {
    StringBuffer l_ret = new StringBuffer();
    
    l_ret.append("document.getElementById('").append("hiddenProp_").append(getFormSafePropertyName()).append("').value = ");
    // When read-only, the stored millisecond value is copied back unchanged as a quoted string, so
    // it is not recomputed from the fields.
    if (isReadOnly())
    {
      l_ret.append("\"");
      if(getValue() != null)
        l_ret.append(getValue()[0]);
      l_ret.append("\";\n");
    } else {
      l_ret.append("1000*60*60*24*").append("document.getElementById('").append(DAYS_PROP_INPUT_PREFIX).append(getFormSafePropertyName()).append("').value + ");
      l_ret.append("1000*60*60*24*30").append("*document.getElementById('").append(MONTHS_PROP_INPUT_PREFIX).append(getFormSafePropertyName()).append("').value + ");
      l_ret.append("1000*60*60*24*365").append("*document.getElementById('").append(YEARS_PROP_INPUT_PREFIX).append(getFormSafePropertyName()).append("').value;\n");
    }
    return l_ret.toString();
  }

  /**
   * The parts appear in the order days, months, years, the reverse of the array's index order. An
   * unset value shows the translated UNASSIGNED text in italics instead.
   */
  public String getPrintableValue() throws BridelinException
  { 
    StringBuffer l_ret = new StringBuffer();
    
    int[] l_intervals = parseYearMonthDay();
    
    if(!isValueSet())
    {
      l_ret.append("<i>");
      l_ret.append(getRequestData().getMessageBundle().getString("UNASSIGNED"));
      l_ret.append("</i>");
    } else {
      l_ret.append(l_intervals[2]);
      l_ret.append("&nbsp;");
      l_ret.append(WebuiUtil.translate("DAYS",getRequestData()));
      l_ret.append("&nbsp;");
      
      l_ret.append(l_intervals[1]);
      l_ret.append("&nbsp;");
      l_ret.append(WebuiUtil.translate("MONTHS",getRequestData()));
      l_ret.append("&nbsp;");
      
      l_ret.append(l_intervals[0]);
      l_ret.append("&nbsp;");
      l_ret.append(WebuiUtil.translate("YEARS",getRequestData()));
    }
    return l_ret.toString();
  }
 
  protected String getSingleValueInput() throws BridelinException
  {
    StringBuffer l_ret = new StringBuffer();
    
    int[] l_iIntervals = parseYearMonthDay();

    l_ret.append("<TD colspan='3'>\n");
      
    // A read-only property shows only the formatted text, so no fields exist for
    // getSubmitJavascript's editable branch to read.
    if (isReadOnly())
    {
      l_ret.append(getPrintableValue());
    } else {
      l_ret.append("<input type=\"text\" size=6 name='").append(DAYS_PROP_INPUT_PREFIX).append(getFormSafePropertyName()).append("' id='").append(DAYS_PROP_INPUT_PREFIX).append(getFormSafePropertyName()).append("' value=\"").append(l_iIntervals[2]).append("\">")
      ;
      l_ret.append("<label for=\"").append(DAYS_PROP_INPUT_PREFIX).append(getFormSafePropertyName()).append("\">")
      .append(WebuiUtil.translate("DAYS",getRequestData()))
      .append("</label>");
      
      l_ret.append("<input type=\"text\" size=6 name='").append(MONTHS_PROP_INPUT_PREFIX).append(getFormSafePropertyName()).append("' id='").append(MONTHS_PROP_INPUT_PREFIX).append(getFormSafePropertyName()).append("' value=\"").append(l_iIntervals[1]).append("\">");
      l_ret.append("<label for=\"").append(MONTHS_PROP_INPUT_PREFIX).append(getFormSafePropertyName()).append("\">")
      .append(WebuiUtil.translate("MONTHS",getRequestData()))
      .append("</label>");

      l_ret.append("<input type=\"text\" size=6 name='").append(YEARS_PROP_INPUT_PREFIX).append(getFormSafePropertyName()).append("' id='").append(YEARS_PROP_INPUT_PREFIX).append(getFormSafePropertyName()).append("' value=\"").append(l_iIntervals[0]).append("\">");
      l_ret.append("<label for=\"").append(YEARS_PROP_INPUT_PREFIX).append(getFormSafePropertyName()).append("\">")
      .append(WebuiUtil.translate("YEARS",getRequestData()))
      .append("</label>");
    }
    l_ret.append("\n</TD>\n");
    return l_ret.toString();
  }
  
  /**
   * A missing, null or non-numeric value is caught and treated as 0 ms. So bad stored data shows
   * zero days, months and years instead of failing.
   */
  private int[] parseYearMonthDay()
  {
    long l_longValue = 0;
    try
    {
      l_longValue = new Long(getValue()[0]).longValue();
    } catch (Exception l_e){}
    
    int[] l_iIntervals = WebuiUtil.getTimeInterval(l_longValue);
    return l_iIntervals;
  }
}
