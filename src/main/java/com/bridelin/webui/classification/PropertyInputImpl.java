package com.bridelin.webui.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.InvalidClassificationException;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;

import java.util.Arrays;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
* Abstract implementation of most of the methods defined by PropertyInput.
* Classes extending this class will implement the methods necessary to read
* values from file system entries, interpret user input from the form, and
* get the HTML necessary to get values from the user. 
*/
public abstract class PropertyInputImpl
implements PropertyInput
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/classification/PropertyInputImpl.java#1 $");
	}

	////////////////////////////////////////////////////////////////////////////
	// Constructor
	////////////////////////////////////////////////////////////////////////////

	/**
	* Constructor which allows for the creation of a PropertyInput without a
	* FileSystemEntry. This case may happen if multiple properties are being
	* edit with no particular file system entry in mind (all at once).
	* 
	* @param p_inputFormName The name of the input field on the add properties page.
	* @param p_hiddenFormName The name of the hidden form field on the add properties page.
	* @param p_entry The file system entry from which to get property values.
	* @param p_docClassProp The document class property this object represents.
	* It cannot be null.
	* @param p_rd The RequestData can be needed for a variety of things.
	* It cannot be null.
	* @param p_multipartHandler The MultipartContentHandler to read parameters from. May be null.
	* @throws BridelinException On Bridelin EDM errors.
	*/
	public 
	PropertyInputImpl(String			p_inputFormName,
					  String			p_hiddenFormName,
					  FileSystemEntry	p_entry,
					  DocumentClassProperty p_docClassProp,	
					  RequestData		p_rd,
					  MultipartContentHandler p_multipartHandler)
	throws BridelinException
	{
		m_inputFormName = p_inputFormName;
		m_hiddenFormName = p_hiddenFormName;
		m_fileSystemEntry = p_entry;
		m_docClassProp = p_docClassProp;
		m_rd = p_rd;
		m_multipartHandler = p_multipartHandler;
		if((m_docClassProp == null) || (m_rd == null))
		{
			throw new InvalidClassificationException(
				"PropertyInputImpl:79 - DocumentClassProperty and RequestData parameters cannot be null",
				null);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	// Instance methods (implementation)
	///////////////////////////////////////////////////////////////////////////

	/**
	* {@inheritDoc}
	*/
	public String getPropertyName()
	throws BridelinException
	{
		return m_docClassProp.getDefinition(getRequestData().getContext()).getPropertyName();
	}

	/**
	* {@inheritDoc}
	*/
	public String getFormSafePropertyName()
	throws BridelinException
	{
		// The definition's hashCode is widened to long so that a negative hash can be folded into
		// the positive range without int overflow. For example, a hash of -5 becomes 2147483647 +
		// 5 = 2147483652, so the name is "prop2147483652". Two different definitions can still map
		// to the same name if their hashes collide or mirror each other across zero.
		long l_positiveHash = m_docClassProp.getDefinition(
			getRequestData().getContext()).hashCode();
		if(l_positiveHash < 0)
		{
			// Math.abs on a long is fine even for Integer.MIN_VALUE, because the value was widened
			// first. That makes -2147483648 become 4294967295, not a negative number.
			l_positiveHash = Integer.MAX_VALUE + Math.abs(l_positiveHash);
		}
		// Every generated HTML id and parameter name ("hiddenProp_", "assigned" and the bare name)
		// is built from this string, so the JavaScript and the request parsing depend on it
		// staying stable for the life of a definition.
		return "prop" + String.valueOf(l_positiveHash);
	}

	/**
	* {@inheritDoc}
	*/
	public String[] getValue()
	throws BridelinException
	{
		// Find out whether we have a form submission to read from
		if(DocumentClassInput.isHiddenFormPresent(m_rd, m_multipartHandler))
		{
			return this.getUserEnteredValue();
		}
		else
		{
			if(m_fileSystemEntry == null)
			{
				return this.getDefaultValues();
			}

			// Get this property from the entry
			Property l_prop = m_fileSystemEntry.getProperty(
				m_docClassProp.getDefinition(
				getRequestData().getContext()), true,
				m_rd.getContext());
			// A property that exists but holds a null value is treated like a missing one and
			// falls back to the defaults.
			if((l_prop == null) || (l_prop.getValue() == null))
			{
				return this.getDefaultValues();
			}
			else
			{
				if(this.isMultiValue() == true)
				{
					return getValueFromArrayProperty(l_prop);
				}
				else
				{
					return new String[] { l_prop.getValue() };
				}
			}
		}
	}

	public String[] getUserEnteredValue()
	throws BridelinException
	{
		// The name must match the hidden field written by getHiddenFieldHTML and filled by
		// getSubmitJavascript. Changing one side without the others loses the user's input.
		String l_paramName = "hiddenProp_" +
			getFormSafePropertyName();

		String l_paramValue = getParamFromMultipartHandlerOrRequest(l_paramName);
		if(l_paramValue == null)
		{
			l_paramValue = "";
		}
		// Multi-value input arrives as "|a|b" from the submit script. Single-value input is taken
		// whole, even if it contains '|'.
		if(this.isMultiValue() == true)
		{
			return parseDelimitedMultiInputValues(l_paramValue);
		}
		else
		{
			return new String[] { l_paramValue };
		}
	}

	/**
	* {@inheritDoc}
	*/
	public String[] getDefaultValues()
	throws BridelinException
	{
		// If for some reason we already have the default value for this
		// property, then return it rather than calculate it again
		if(m_defaultValues != null)
		{
			return m_defaultValues;
		}

		PropertyDefinitionValidator2 l_validator =
			this.getDocumentClassProperty().getDefinition(
			this.getRequestData().getContext()).
			getPropertyDefinitionValidator2();

		// If no validator was found, then we have no default value to return
		if(l_validator == null)
		{
			return null;
		}

		// Return the default value of the validator, if it has one
		if(l_validator.getDefaultValue() != null)
		{
			// Only a single default value is supported, even for multi-value properties.
			return new String[] {
				this.toLocalizedString(l_validator.getDefaultValue(),
					this.getRequestData().getLocale()) };
		}
		else
		{
			return null;
		}
	}

	/**
	* {@inheritDoc}
	*/
	public void setDefaultValues(String[] p_values)
	{
		m_defaultValues = p_values;
	}

	/**
	* Sets the index of this property on the HTML form. This is needed so that
	* the HTML generated with {@link #getInputHTML} has a unique identifier
	* for items that need it (like combo boxes). This index needs to be set 
	* for proper functionality.
	*
	* @param p_index The index to remember for this property.
	*/
	public void setFormIndex(int p_index)
	{
		m_formIndex = p_index;
	}


	/**
	* Returns the index for this property within the form. By "index," we 
	* mean the order in which the properties are presented on the form as it is
	* generated and submitted.
	*
	* @return The form index for this property.
	*/
	public int getFormIndex()
	{
		return m_formIndex;
	}

	/**
	* {@inheritDoc}
	*/
	public String getHiddenFieldHTML()
	throws BridelinException
	{
		StringBuffer l_ret = new StringBuffer();

		l_ret.append("<INPUT TYPE='hidden' NAME='");
		l_ret.append("hiddenProp_");
		l_ret.append(getFormSafePropertyName());
		l_ret.append("' ID='");
		l_ret.append("hiddenProp_");
		l_ret.append(getFormSafePropertyName());
		l_ret.append("' VALUE=\"");

		String[] l_values = getValue();
		// A null or empty value array produces an empty VALUE attribute.
		if((l_values != null) && (l_values.length > 0))
		{
			if(this.isMultiValue() == true)
			{
				for(int l_idx = 0 ; l_idx < l_values.length ; l_idx ++)
				{
					// Each value is prefixed, not separated, by '|'. For example, ["a","b"] gives
					// "|a|b". The leading empty token is dropped by StringTokenizer when the value
					// is parsed back. A value that itself contains '|' is split into several
					// values on the way back.
					l_ret.append("|");
					l_ret.append(ServletUtil.makeHtmlSafe(l_values[l_idx]));
				}
			}
			else
			{
				l_ret.append(ServletUtil.makeHtmlSafe(l_values[0]));
			}
		}

		l_ret.append("\">");

		return l_ret.toString();
	}

	/**
	* {@inheritDoc}
	*/
	public String getSubmitJavascript()
	throws BridelinException
	{
		StringBuffer l_ret = new StringBuffer();

		// Only add the JavaScript if the property is editable
		if(this.isReadOnly() == false)
		{
			if(this.isMultiValue() == true)
			{
				// Do things the multi-value way.  First, declare a "values" variable
				l_ret.append("var values");
				l_ret.append(" = \"\";\n");

				// Find out how many options there are to examine
				l_ret.append("count = document.getElementById('");

				l_ret.append("assigned");
				l_ret.append(this.getFormSafePropertyName());
				l_ret.append("').length;\n");

				// Cycle through all of the options, adding them to the values variable
				l_ret.append("for (i=0;i<count;i++) {\n");
				l_ret.append("values");
				l_ret.append(" = values");
				l_ret.append(" + \"");
				l_ret.append("|");
				l_ret.append("\" + document.getElementById('");
				l_ret.append("assigned");
				l_ret.append(this.getFormSafePropertyName());
				l_ret.append("').options[i].value;\n");
				l_ret.append("}\n");

				// Now assign the value to the hidden form field's value
				l_ret.append("document.getElementById('");
				l_ret.append("hiddenProp_");
				l_ret.append(getFormSafePropertyName());
				l_ret.append("').value = values");
				l_ret.append(";\n");
			}
			else
			{
				// Assign the value in the actual text field to the value of the
				// invisible field on the form so that it can be submitted to the
				// server
				l_ret.append("document.");
				l_ret.append("getElementById('");
				l_ret.append("hiddenProp_");
				l_ret.append(getFormSafePropertyName());
				l_ret.append("').value = ");

				// If the property is read-only, the hidden field's value needs to be
				// populated with the value that we already have
				if(this.isReadOnly() == true)
				{
					l_ret.append("\"");
					if(getValue() != null)
					{
						l_ret.append(ServletUtil.makeHtmlSafe(getValue()[0]));
					}
					l_ret.append("\";\n");
				}
				else
				{
					// The value we are assigning will be a textfield or combo box or some 
					// other thing-with-a-value on the page  
					l_ret.append("document.");
					l_ret.append("getElementById('");
					l_ret.append(this.getFormSafePropertyName());
					l_ret.append("').value;\n");
				}
			}
		}

		return l_ret.toString();
	}

	/**
	* {@inheritDoc}
	*/
	public String[] getValueChoices()
	throws BridelinException
	{
		PropertyDefinitionValidator2 l_validator =
			this.getDocumentClassProperty().getDefinition(this.getRequestData().getContext()).
			getPropertyDefinitionValidator2();

		String[] l_choices = null;
		if(l_validator != null)
		{
			// If there was a validator for this property, then we want to fill the 
			// list of choices to be presented to the user with the ones encoded in 
			// the property definition
			Object[] l_rawchoices = l_validator.getValueChoices();
			if(l_rawchoices != null)
			{
				l_choices = new String[l_rawchoices.length];
				for(int l_index = 0 ; l_index < l_rawchoices.length ; l_index ++)
				{
					l_choices[l_index] = this.toLocalizedString(l_rawchoices[l_index],
						this.getRequestData().getLocale());
				}

				// If the choices were specified in the PropertyDefinitionValidator,
				// then they must be sorted.
				Arrays.sort(l_choices);
			}
		}

		return l_choices;
	}

	/**
	* {@inheritDoc}
	*/
	public abstract Object[] getTypedValue()
	throws BridelinException;

	/**
	* Extracts property value(s) from an array property (any datatype should
	* work) and returns the correct several values as strings. There is no
	* generic way to do this, so implementing classes that use this functionality
	* must perform the conversion themselves.
	*
	* @param p_property The property form which the values should be extracted.
	* @return The string values in the array property
	* @throws BridelinException on Bridelin EDM errors.
	*/
	public abstract String[] getValueFromArrayProperty(Property p_property)
	throws BridelinException;

	/**
	* {@inheritDoc}
	*/
	public abstract String getInputHTML()
	throws BridelinException;

	/**
	* {@inheritDoc}
	*/
	public abstract void savePropertyValues(String[] p_values)
	throws BridelinException;

	/**
	* {@inheritDoc}
	*/
	public String getPrintableValue()
	throws BridelinException
	{
		String[] l_values = this.getValue();
		StringBuffer l_ret = new StringBuffer();
		boolean l_hasValue = false;

		if(l_values != null)
		{
			// A single value that is blank after trimming counts as unassigned. When there are
			// several values, all of them are shown, even blank ones.
			if(l_values.length == 1)
			{
				// A single null element would throw a NullPointerException here.
				// getUserEnteredValue yields {""} when the multipart handler has no such
				// parameter.
				if(l_values[0].trim().length() > 0)
				{
					// The entry has a single value property - it is readonly but has data
					l_ret.append(ServletUtil.makeHtmlSafe(l_values[0]));
					l_hasValue = true;
				}
			}
			else if(l_values.length > 1)
			{
				// The entry has an array type property value
				l_hasValue = true;
				for(int l_idx = 0 ; l_idx < l_values.length ; l_idx ++)
				{
					l_ret.append(ServletUtil.makeHtmlSafe(l_values[l_idx]));
					l_ret.append("<BR>\n");
				}
			}
		}					

		if(l_hasValue == false)
		{
			l_ret.append("<i>");
			l_ret.append(this.getRequestData().getMessageBundle().getString(
				"UNASSIGNED"));
			l_ret.append("</i>");
		}

		return l_ret.toString();
	}

	/**
	* {@inheritDoc}
	*/
	public boolean isReadOnly()
	throws BridelinException
	{
		return false;
	}

	/**
	* {@inheritDoc}
	*/
	public boolean isMultiValue()
	throws BridelinException
	{
		if(m_docClassProp == null)
		{
			return false;
		}
		else
		{
			// Array datatypes
			int l_dataType = m_docClassProp.getDefinition(
				this.getRequestData().getContext()).getDatatype();
			return (l_dataType == 8) ||
				(l_dataType == 4) ||
				(l_dataType == 2) ||
				(l_dataType == 10) ||
				(l_dataType == 12) ||
				(l_dataType == 6);
		}
	}

	/**
	* {@inheritDoc}
	*/
	public boolean isMandatory()
	throws BridelinException
	{
		if(m_docClassProp == null)
		{
			return false;
		}
		else
		{
			return m_docClassProp.isMandatory();
		}
	}

	/**
	* {@inheritDoc}
	*/
	public boolean isValueValid()
	throws BridelinException
	{
		String[] l_values = this.getValue();

		// First, deal with mandatory properties.  Null values are invalid.
		// Empty values are the worst sort of invalid.  If we have non-empty values,
		// then we're all set for mandatory properties.
		if(isMandatory() == true)
		{
			// A mandatory property is valid when at least one element is non-null and non-empty.
			// Whitespace-only values count as valid here, although getPrintableValue shows them as
			// unassigned.
			if(l_values != null)
			{
				for(int l_idx = 0 ; l_idx < l_values.length ; l_idx ++)
				{
					if((l_values[l_idx] != null) && (l_values[l_idx].length() > 0))
					{
						return true;
					}
				}
			}
			return false;
		}

		return true;
	}

	/**
	* {@inheritDoc}
	*/
	public boolean isValueSet()
	throws BridelinException
	{
		return hasValues(this.getValue());
	}

	/**
	* {@inheritDoc}
	*/
	public boolean hasValueChoices()
	throws BridelinException
	{
		boolean l_hasChoices = false;
		String[] l_choices = this.getValueChoices();
		if((l_choices != null) && (l_choices.length > 0))
		{
			// Only the first sorted choice is checked. If that choice is blank, the property is
			// reported as having no choices at all.
			if(l_choices[0].trim().length() > 0)
			{
				l_hasChoices = true;
			}
		}

		return l_hasChoices;
	}

	/**
	* {@inheritDoc}
	*/
	public FileSystemEntry getFileSystemEntry()
	{
		return m_fileSystemEntry;
	}

	/**
	* {@inheritDoc}
	*/
	public void setFileSystemEntry(FileSystemEntry p_entry)
	{
		m_fileSystemEntry = p_entry;
	}

	/**
	* {@inheritDoc}
	*/
	public DocumentClassProperty getDocumentClassProperty()
	{
		return m_docClassProp;
	}

	/**
	* {@inheritDoc}
	*/
	public RequestData getRequestData()
	{
		return m_rd;
	}

	/**
	* Returns the MultipartContentHandler for this PropertyInput. May be null.
	*
	* @return The MultipartContentHandler for this PropertyInput.
	*/
	public MultipartContentHandler getMultipartContentHandler()
	{
		return m_multipartHandler;
	}

	/**
	* {@inheritDoc}
	*/
	public Property getProperty()
	throws BridelinException
	{
		if(m_fileSystemEntry == null)
		{
			return null;
		}
		else
		{
			return m_fileSystemEntry.getProperty(
				m_docClassProp.getDefinition(this.getRequestData().getContext()),
				true, m_rd.getContext());
		}
	}

	/**
	* {@inheritDoc}
	*/
	public String getInputFormName()
	{
		return m_inputFormName;
	}

	/**
	* {@inheritDoc}
	*/
	public String getHiddenFormName()
	{
		return m_hiddenFormName;
	}

	/**
	* {@inheritDoc}
	*/
	public void debug()
	{
		// Building the message calls getValue, which may read the entry, so that work is skipped
		// unless tracing is on.
		if(WebuiLog.m_bTraceOn)
		{
			try
			{
				StringBuffer l_propInfo = new StringBuffer(this.getPropertyName() + " =");
				String[] l_values = this.getValue();
				if((l_values != null) && (l_values.length > 0))
				{
					for(int l_index = 0 ; l_index < l_values.length ; l_index ++)
					{
						l_propInfo.append(" ");
						l_propInfo.append(l_values[l_index]);
					}
				}
				l_propInfo.append(" (Input class: ");
				l_propInfo.append(this.getClass().getName());
				l_propInfo.append(")");

				WebuiLog.logTrace("PropertyInputImpl:302", l_propInfo.toString());
			}
			catch(BridelinException l_xe)
			{
				WebuiLog.logError("PropertyInputImpl:306", "Got exception trying to log trace data: " +
					l_xe.getMessage());
			}
		}
	}

	/**
	* Pulls a parameter from either the MultipartContentHandler or the
	* HttpRequest, whichever is appropriate.
	*/
	protected String getParamFromMultipartHandlerOrRequest(String p_paramName)
	{
		if(m_multipartHandler != null)
		{
			// When a multipart handler is present, the servlet request is not consulted at all.
			// This may return null, whereas the request path defaults to "".
			return m_multipartHandler.getRawParameterValue(p_paramName);
		}
		else
		{
			return ServletUtil.getStringParameter(m_rd.getReq(), p_paramName, "");
		}
	}

	/**
	* Returns a string which represents the object which is passed in, but 
	* translated into a locale-dependent value. The default implementation is
	* to return the result of calling toString on the Object, but it is 
	* expected that implementing classes will override this as appropriate.
	*/
	protected String toLocalizedString(Object p_value, Locale p_locale)
	{
		return String.valueOf(p_value);
	}

	/**
	* Checks an array of values for whether or not they are not null or empty 
	* strings.
	*
	* @param p_values The array of values to check
	* @return True if any of them are not empty or null, false otherwise.
	*/
	protected final static boolean hasValues(String[] p_values)
	{
		if((p_values == null) || (p_values.length == 0))
		{
			return false;
		}

		for(int l_index = 0 ; l_index < p_values.length ; l_index ++)
		{
			if(StringUtils.isNotEmpty(p_values[l_index]))
			{
				return true;
			}
		}

		return false;
	}

	/**
	* Parses and breaks apart a multi-value input from the form, returning the
	* values that the user has selected.
	* <p>
	* If all goes well, then an array will be returned containing the pieces
	* between the '|' delimiters. If the String the user entered can be broken
	* into no pieces, then null is returned. The tokenizer takes care of
	* removing the delimiters, so they will not be included in the returned
	* values.
	*
	* @param p_inputValues The list of values to be split apart, delimited by '|'.
	* @return An array of pieces created by splitting the User input values.
	*/
	private static String[] parseDelimitedMultiInputValues(String p_inputValues)
	{
		String[] l_return = null;

		// Tokenify it
		StringTokenizer l_propTokenizer = new StringTokenizer(p_inputValues,
			"|");

		// Collect the values in a Vector first, since the count is not known yet
		Vector l_returnVector = new Vector(0);
		while(l_propTokenizer.hasMoreTokens())			
		{
			String l_value = l_propTokenizer.nextToken();
			l_returnVector.add(l_value);
		}

		// If we have some values, then create an array and stuff them back in
		if(l_returnVector.size() > 0)
		{
			// Size an array of proper size to stuff the parsed values back into
			l_return = new String[l_returnVector.size()];

			// Stuff the properties from the Vector into a String[]
			l_return = (String[]) l_returnVector.toArray(l_return);
		}

		return l_return;
	}

	////////////////////////////////////////////////////////////////////////////
	// Attributes
	////////////////////////////////////////////////////////////////////////////

	/**
	* The FileSystemEntry from which a PDV should be read.
	*/
	private FileSystemEntry m_fileSystemEntry = null;

	/**
	* The DocumentClassProperty which this object represents.
	*/
	private DocumentClassProperty m_docClassProp;

	/**
	* The RequestData for the user's current request.
	*/
	private RequestData m_rd;

	/**
	* The MultipartContentHandler, which is used instead of the request
	* for reading parameters when it is not null.
	*/
	private MultipartContentHandler m_multipartHandler = null;

	/**
	* The name of the input field as it appears in the HTML form.
	*/
	private String m_inputFormName = null;

	/**
	* The name of the hidden data field as it appears in the HTML form.
	*/
	private String m_hiddenFormName = null;

	/**
	* The default values which this PropertyInput should return if the
	* Property it is wrapping is null. May or may not be filled. In this
	* case "filled" means not null.
	*/
	private String[] m_defaultValues = null;

	/**
	* The index for this property on the HTML form. This is needed so that the
	* HTML generated with {@link #getInputHTML} has a unique identifier for
	* fields that need/use such an identifier.
	*/
	private int m_formIndex = 0;
}
