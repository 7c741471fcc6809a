/*
 * Converts form text for a document class property into Long values and back, building on the text
 * input handling it extends. Stored values are read as strings through getValueFromArrayProperty,
 * form strings become Longs in getTypedValue, and the overridden save methods add, change or
 * delete the entry's property according to whether a value was submitted.
 */
package com.bridelin.webui.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.LongArrayProperty;
import com.bridelin.storageServer.properties.api.LongProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.webui.RequestData;

import org.apache.commons.lang.StringUtils;

/**
 * Text input whose values are stored as Long properties.
 */
public class LongIntegerInput extends NormalTextInput
{

	public LongIntegerInput( String p_inputFormName, String p_hiddenFormName, FileSystemEntry p_entry, DocumentClassProperty p_docClassProp,
			RequestData p_rd, MultipartContentHandler p_multipartHandler ) throws BridelinException
	{
		super( p_inputFormName, p_hiddenFormName, p_entry, p_docClassProp, p_rd, p_multipartHandler );
	}

	/**
	 * Turns a stored Long array into one string per element, so {7, 42} becomes {"7", "42"}; any
	 * other property type yields a single empty string.
	 */
	@Override
	public String[] getValueFromArrayProperty( Property p_prop ) throws BridelinException
	{
		if ( p_prop instanceof LongArrayProperty )
		{
			Long[] l_values = ((LongArrayProperty)p_prop).getLongValues();
			String[] l_ret = new String[l_values.length];
			for ( int i = 0; i < l_values.length; i++ )
			{
				l_ret[i] = l_values[i].toString();
			}
			return l_ret;
		} else
		{
			return new String[] { "" };
		}
	}
	
	@Override
	public Object[] getTypedValue() throws BridelinException
	{	
		String[] l_stringVals = getValue();
		
		if ( l_stringVals == null ) return null;
		
		Long[] l_longVals = new Long[l_stringVals.length];
		
		for ( int i = 0; i < l_stringVals.length; i++ )
		{
			// Parsing goes through new Long(String), so text that is empty or not an integer
			// throws NumberFormatException; for example {"12", "-5"} gives Long 12 and Long -5.
			l_longVals[i] = new Long( l_stringVals[i] );
		}
		
		return l_longVals;
	}	


	@Override
	protected void saveSimpleProperty( String[] p_value ) throws BridelinException
	{
		Context l_context = getRequestData().getContext();
		
		PropertyDefinition l_propDef = getDocumentClassProperty().getDefinition(l_context);
		
		int l_dataType = l_propDef.getDatatype();
		
		FileSystemEntry l_entry = getFileSystemEntry();
		
		// Only the first submitted string counts for a single-value property; {""} or an empty
		// array count as no value.
		boolean l_valueSet = ( p_value != null && p_value.length > 0 && StringUtils.isNotEmpty(p_value[0]));		
			   
		// Datatype 3 is the only one this method accepts; any other datatype reaches the exception
		// below.
		if ( 3 == l_dataType )
		{
			LongProperty l_longprop =
				(LongProperty)l_entry.getProperty( l_propDef, true, l_context);
			
			// With no stored property and no value, nothing is written, so an empty field never
			// creates an empty property.
			if ( l_longprop == null ) 
			{
				// no existing value:	
				if ( l_valueSet )	l_entry.addLongProperty(l_propDef, new Long( p_value[0] ), true, l_context);
				
			} else
			{
				
				// modify existing value:
				if ( l_valueSet ) l_longprop.setLongValue( new Long( p_value[0] ), true, l_context);
				else l_entry.deleteProperty( l_longprop, true, l_context );
			}
			
		} else
		{
			throw new StorageServerException( "LongIntegerInput:92 Invalid datatype for this PropertyInput", getRequestData().getContext() );
		}		
	}


	/**
	 * Will remove an array property value if p_values
	 * has no values.
	 */	
	@Override
	protected void saveArrayProperty( String[] p_values ) throws BridelinException
	{
		Context l_context = getRequestData().getContext();
		
		PropertyDefinition l_propDef = getDocumentClassProperty().getDefinition(l_context);
		
		int l_dataType = l_propDef.getDatatype();
		
		FileSystemEntry l_entry = getFileSystemEntry();
		
		// The same rule as the single-value case applies: when no values are set, an existing
		// array property is deleted rather than overwritten.
		boolean l_valueSet = hasValues( p_values );
		
		Long[] l_longValues = null;
		
		
		// Datatype 4 is the only one accepted here, the array counterpart of datatype 3 in
		// saveSimpleProperty.
		if ( 4 == l_dataType )
		{
			if ( l_valueSet )
			{
				// parse the Long values:				
				l_longValues = new Long[p_values.length];
				// Every submitted string is parsed before the entry is touched, so a bad number
				// throws before anything is added or changed.
				for ( int i = 0; i < p_values.length; i++ )
				{
					l_longValues[i] = new Long( p_values[i] );
				}
			}			
			
			LongArrayProperty l_longprop =
				(LongArrayProperty)l_entry.getProperty( l_propDef, true, l_context);
			
			if ( l_longprop == null ) 
			{
				// no existing value:	
				if ( l_valueSet )	l_entry.addLongArrayProperty(l_propDef, l_longValues, true, l_context);
				
			} else
			{
				// modify existing value:
				if ( l_valueSet ) l_longprop.setLongValues( l_longValues, true, l_context);
				else l_entry.deleteProperty( l_longprop, true, l_context );
			}			
			
		} else
		{
			throw new StorageServerException( "LongIntegerInput:128 Invalid datatype for this PropertyInput", getRequestData().getContext() );
		}		
	}
	
	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/classification/LongIntegerInput.java#1 $");
	}
}
