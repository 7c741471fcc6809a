package com.bridelin.webui.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.StringProperty;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;

import org.apache.commons.lang.StringUtils;

public class TextAreaInput
	extends NormalTextInput
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/classification/TextAreaInput.java#1 $");
	}

	////////////////////////////////////////////////////////////////////////////
	// Constructor
	////////////////////////////////////////////////////////////////////////////
	
	/**
	* Constructor.
	*
	* @param p_inputFormName The name of this property's input field on the 
	* HTML form.
	* @param p_hiddenFormName The name of this property's hidden field on the 
	* HTML form.
	* @param p_fse The FileSystemEntry whose property we will display.
	* @param p_docClassProp The DocumentClassProperty which this object represents.
	* @param p_rd The RequestData for the user's current request.
	* @param p_multiPartHandler The MultipartContentHandler which is to be 
	* used if the FileSystemEntry we're displaying is being added via an upload.
	*/
	public
	TextAreaInput(String                   p_inputFormName,
				  String                   p_hiddenFormName,
				  FileSystemEntry          p_fse,
				  DocumentClassProperty    p_docClassProp,
				  RequestData	           p_rd,
				  MultipartContentHandler  p_multiPartHandler)
	throws BridelinException
	{
		super(p_inputFormName, p_hiddenFormName,
			  p_fse, p_docClassProp, p_rd, p_multiPartHandler);
	}

	////////////////////////////////////////////////////////////////////////////
	// Instance methods
	////////////////////////////////////////////////////////////////////////////

	/**
	* {@inheritDoc}
	*/
	public void savePropertyValues(String[] p_value)
	throws BridelinException
	{
		Context l_context = this.getRequestData().getContext();
		PropertyDefinition l_propDef = this.getDocumentClassProperty().getDefinition(
			l_context);
		int l_dataType = l_propDef.getDatatype();
		FileSystemEntry l_entry = this.getFileSystemEntry();
		// Only the first element is considered. An array whose first entry is empty counts as "no
		// value", even if later entries are set.
		boolean l_valueSet = ((p_value != null) && (p_value.length > 0) &&
			(StringUtils.isNotEmpty(p_value[0])));

		// This PropertyInput is only valid for string properties (datatype 1)
		if(1 == l_dataType)
		{
			StringProperty l_stringProp =
				(StringProperty) l_entry.getProperty(l_propDef, true, l_context);
			
			// The property is only created when there is text to store, so saving an empty value
			// on an entry without the property does nothing.
			if(l_stringProp == null)
			{
				if(l_valueSet == true)
				{
					l_entry.addStringProperty(
						l_propDef, p_value[0], true, l_context);
				}
			}
			else
			{
				if(l_valueSet == true)
				{
					l_stringProp.setPropertyValue(p_value[0], true, l_context);
				}
				else
				{
					// Clearing the text deletes the property instead of storing an empty string,
					// so a later read falls back to the default values.
					l_entry.deleteProperty(l_stringProp, true, l_context);
				}
			}
		}
		else
		{
			throw new StorageServerException(
				"TextAreaInput:78 Invalid datatype for this PropertyInput",
				this.getRequestData().getContext());
		}
	}

	/**
	* {@inheritDoc}
	*/
	public boolean isMultiValue()
	{
		// This always reports single-value, whatever the definition's datatype. As a result, '|'
		// in the user's text is kept rather than treated as a separator.
		return false;
	}

	/**
	* Returns the valid HTML representation of this property, in case it is
	* a single-value property.
	*
	* @return The valid HTML representation of this property.
	*/
	protected String getSingleValueInput()
	throws BridelinException
	{
		StringBuffer l_ret = new StringBuffer();
		l_ret.append("<TD colspan='3'>\n");
		if(this.isReadOnly() == true)
		{
			l_ret.append(getPrintableValue());
		}
		else
		{
			// NAME and ID are both the form-safe name, because the submit script copies the value
			// by this ID into "hiddenProp_" + name.
			l_ret.append("\t<TEXTAREA rows='2' NAME='");
			l_ret.append(this.getFormSafePropertyName());
			l_ret.append("' ID='");
			l_ret.append(this.getFormSafePropertyName());
			l_ret.append("' style='WIDTH: 300px'>");
			if(this.getValue() != null)
			{
				// A returned array whose first element is null is not guarded against here.
				l_ret.append(ServletUtil.makeHtmlSafe(this.getValue()[0]));
			}
			l_ret.append("</TEXTAREA>");

			// Output any helper text or buttons
			l_ret.append(inputHelperHook());
		}
		l_ret.append("\n</TD>\n");
		return l_ret.toString();
	}
}
