/*
 * Binds a date property to the web form, using the webui calendar widget for entry and WebuiUtil's
 * calendar-string conversions between Timestamp values and request-specific text. getValue decides
 * where the current strings come from, and the rendering methods and getTypedValue build on it. A
 * single date is edited in one calendar field; several dates are collected in a select list filled
 * from a calendar field through addValue and removeValue buttons. Saving checks the definition's
 * datatype, then adds, replaces or deletes the entry's property depending on whether anything was
 * entered.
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
import com.bridelin.storageServer.properties.api.TimestampArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;

import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;

public class DateInput extends NormalTextInput
{

	static
	{
		ClassVersionCache.addClass ("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/classification/DateInput.java#1 $");
	}

    // constructors

	public DateInput(String p_inputFormName, String p_hiddenFormName, FileSystemEntry p_entry, DocumentClassProperty p_docClassProp, RequestData p_rd, MultipartContentHandler p_multipartHandler) throws BridelinException
	{
	    super(p_inputFormName, p_hiddenFormName, p_entry, p_docClassProp, p_rd, p_multipartHandler);
	}

	/*
	 * Property getting/saving from entry
	 */

	public String[] getValue() throws BridelinException
	{
		// Values submitted with the form take precedence over the stored ones
		if(DocumentClassInput.isHiddenFormPresent(getRequestData(),getMultipartContentHandler()))
			return getUserEnteredValue();
		
		// without an entry only the defaults are available
		if (getFileSystemEntry() == null){
			return getDefaultValues();
		}
	
		// After the two early returns, a missing property or one with a null value falls back to
		// defaults, multi-value inputs convert the property as an array, and a single value is
		// shown only when it is a TimestampProperty; any other type also yields defaults.
		Context l_context = getRequestData().getContext();
		Property l_prop = getFileSystemEntry().getProperty(getDocumentClassProperty().getDefinition(l_context),true,l_context);
		
		if(l_prop==null || l_prop.getValue()==null)
			return getDefaultValues();
		
		if(isMultiValue())
			return getValueFromArrayProperty(l_prop);
		else
		{
			if(l_prop instanceof TimestampProperty)
			{
				Timestamp l_timestamp = ((TimestampProperty) l_prop).getTimestampValue();
				return new String[]{WebuiUtil.getCalendarString(l_timestamp, getRequestData())};
			}
			else
				return getDefaultValues();
		}
	}

	/**
	 * Timestamps are converted in stored order with no sorting; any property that is not a
	 * TimestampArrayProperty gives a single empty string.
	 */
	public String[] getValueFromArrayProperty(Property p_prop) throws BridelinException
	{
		if(p_prop instanceof TimestampArrayProperty)
		{
			Timestamp[] l_values = ((TimestampArrayProperty) p_prop).getTimestampValues();
			
			// Convert to string
			String[] l_ret = new String[l_values.length];
			for(int i=0;i<l_values.length;i++)
			{
				l_ret[i] = WebuiUtil.getCalendarString(l_values[i], getRequestData());
			}
		
			return l_ret;
		}
		else {
			return new String[] {""};
		}
	}

    /**
     * A null value array returns null; otherwise each string is parsed with the request settings
     * and nothing is caught here, so whatever parseCalendarInputString throws reaches the caller.
     */
    public Object[] getTypedValue() throws BridelinException {
        String[] l_stringVals = getValue();
        if (l_stringVals == null) {
            return null;
        }
        Timestamp[] l_tsVals = new Timestamp[l_stringVals.length];
        for (int i=0; i < l_stringVals.length; i++) {
            l_tsVals[i] = WebuiUtil.parseCalendarInputString(l_stringVals[i], getRequestData());
        }
        return l_tsVals;
    }

	
	/**
	 * Renders one cell spanning three columns: printable text when read-only, otherwise a calendar
	 * widget preset to the current date.
	 */
	protected String getSingleValueInput() throws BridelinException
	{
		StringBuffer l_ret = new StringBuffer();
		RequestData l_rd = getRequestData();

		Timestamp l_timestamp = null;
		// If reading or parsing the first value throws, the calendar is simply shown without a
		// preset date instead of the rendering failing.
		try
		{
			l_timestamp = WebuiUtil.parseCalendarInputString(getValue()[0], l_rd);
		}
		catch(Exception l_e)
		{
			l_timestamp = null;
		}
	
		l_ret.append("<TD colspan='3' nowrap>\n");
	
		if(isReadOnly())
		{
			l_ret.append(getPrintableValue());
		}
		else
		{
			l_ret.append(WebuiUtil.getWebuiCalendar(getFormSafePropertyName(), getInputFormName(), getRequestData(),true, false, 300, l_timestamp, null, null, false));
		}
	
		l_ret.append(inputHelperHook());
		
		l_ret.append("</TD>\n");
	
		return l_ret.toString();
	}

	/**
	 * Renders cells for editing several dates: a five-row multi-select with the current values,
	 * add and remove buttons, and a calendar field whose date is pushed into the list.
	 */
	protected String getMultiValueInput() throws BridelinException
	{
		StringBuffer l_ret = new StringBuffer();
	
		String[] l_values = getValue();
	
		l_ret.append("<TD>\n");
	
		if(isReadOnly())
		{
			l_ret.append(getPrintableValue());
		}
		else
		{
			// The list id is "assigned" plus the form-safe property name and the calendar field
			// uses the bare name; the button handlers below look elements up by exactly these ids,
			// so they must change together.
			l_ret.append("<select multiple=\"multiple\" size=\"5\" name='assigned");
			l_ret.append(getFormSafePropertyName());
			l_ret.append("' id='assigned");
			l_ret.append(getFormSafePropertyName());
			l_ret.append("' style=\"width: 300px\">\n");
		
			if(l_values!=null && l_values.length>0)
			{
				for(int i=0;i<l_values.length;i++)
				{
					// Null or blank values are skipped so no empty options appear, and each value
					// passes through ServletUtil.makeHtmlSafe for both option value and label.
					if (l_values[i] != null && l_values[i].trim().length() > 0)
					{
						l_ret.append("<option value=\"");
						l_ret.append(ServletUtil.makeHtmlSafe(l_values[i]));
						l_ret.append("\">");
						l_ret.append(ServletUtil.makeHtmlSafe(l_values[i]));
						l_ret.append("</option>\n");
					}	
				}
			}
			l_ret.append("</select>\n");
			l_ret.append("</TD><TD width=\"20\" align='middle'>\n");
			l_ret.append("<INPUT TYPE='button' VALUE='  &lt;  ' ID='add");
			l_ret.append(getFormSafePropertyName());
			l_ret.append("' LANGUAGE='javascript' ONCLICK=\"return addValue(document.getElementById('");
			l_ret.append("assigned");
			l_ret.append(getFormSafePropertyName());
			l_ret.append("'), document.getElementById('");
	
			l_ret.append(getFormSafePropertyName());
			l_ret.append("'));\">\n");
	
			// removeValue gets the list and its selected index, whereas addValue got the list and
			// the calendar field.
			l_ret.append("<INPUT TYPE='button' VALUE='  &gt;  ' ID='remove");
			l_ret.append(getFormSafePropertyName());
			l_ret.append("' LANGUAGE='javascript' ONCLICK=\"return removeValue(document.getElementById('");
			l_ret.append("assigned");
			l_ret.append(getFormSafePropertyName());
			l_ret.append("'), document.getElementById('");
	
			l_ret.append("assigned");
			l_ret.append(getFormSafePropertyName());
			l_ret.append("').selectedIndex);\">\n");
	
	
			l_ret.append("</td><td width=\"25%\" align=left nowrap>\n");
			// This calendar starts with no preset date; existing dates are shown in the list
			// instead.
			l_ret.append(WebuiUtil.getWebuiCalendar(getFormSafePropertyName(), getInputFormName(), getRequestData(),true,false, 200, null, null, null, false));
		}
	
		l_ret.append(inputHelperHook()+"\n</TD>\n");
	
		return l_ret.toString();
	}

	/*
	 * Property getting/saving from entry
	 */

	protected void saveSimpleProperty(String[] p_value) throws BridelinException
	{
		Context l_context = getRequestData().getContext();
		PropertyDefinition l_propDef = getDocumentClassProperty().getDefinition(l_context);
		int l_dataType = l_propDef.getDatatype();
		FileSystemEntry l_entry = getFileSystemEntry();

		boolean l_valueSet = false;
		// Whether a value is set and the timestamp below are both taken from p_value.
		l_valueSet = (p_value!=null && p_value.length>0 && StringUtils.isNotEmpty(p_value[0]));	
		
		// The date is parsed before the datatype is checked, unlike BigDecimalInput, which parses
		// only inside its datatype branch.
		Timestamp l_timestampValue = l_valueSet ? WebuiUtil.parseCalendarInputString(p_value[0], getRequestData()) : null;
		
		// Only datatype 5 is accepted; with a property present an empty value deletes it, and with
		// none present an empty value changes nothing.
		if(5 == l_dataType)
		{
			TimestampProperty l_tsprop = (TimestampProperty)l_entry.getProperty(l_propDef,true,l_context);

			if( l_tsprop == null )
			{
				if( l_valueSet)
					l_entry.addTimestampProperty(l_propDef, l_timestampValue, true, l_context);
			}
			else
			{
				if(l_valueSet)
					l_tsprop.setTimestampValue(l_timestampValue, true, l_context);
				else
					l_entry.deleteProperty(l_tsprop, true, l_context);
			}
		}
		else
			throw new StorageServerException("DateInput:239 Invalid datatype for this PropertyInput", getRequestData().getContext());
	}

	/**
	 * hasValues decides whether anything was entered, and all strings are parsed before the
	 * entry's property is read, so if parsing throws the stored property is left unchanged.
	 */
	protected void saveArrayProperty(String[] p_values) throws BridelinException
	{
		Context l_context = getRequestData().getContext();
		PropertyDefinition l_propDef = getDocumentClassProperty().getDefinition(l_context);
		int l_dataType = l_propDef.getDatatype();
		FileSystemEntry l_entry = getFileSystemEntry();

		boolean l_valueSet = hasValues(p_values);
		Timestamp[] l_timestampValues = null;
		
		// Only datatype 6 is accepted; other datatypes raise StorageServerException.
		if(6 == l_dataType)
		{
			if( l_valueSet )
			{
				// values are only parsed when they are being set
				l_timestampValues = new Timestamp[p_values.length];
				for(int i=0;i<p_values.length;i++)
				{
					l_timestampValues[i] = WebuiUtil.parseCalendarInputString(p_values[i], getRequestData());
				}
			}

			// An existing array is replaced as a whole by the new values, or deleted when none
			// were entered; a missing one is created only when values exist.
			TimestampArrayProperty l_tsaprop = (TimestampArrayProperty) l_entry.getProperty(l_propDef,true,l_context);

			if( l_tsaprop == null )
			{
				if( l_valueSet )
					l_entry.addTimestampArrayProperty(l_propDef, l_timestampValues, true, l_context);
			}
			else
			{
				if(l_valueSet)
					l_tsaprop.setTimestampValues(l_timestampValues, true, l_context);
				else
					l_entry.deleteProperty(l_tsaprop, true, l_context);
			}
		}
		else
			throw new StorageServerException("DateInput:272 Invalid datatype for this PropertyInput", getRequestData().getContext());
	}

}
