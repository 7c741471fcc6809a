/*
 * Binds a yes/no document-class property to a form field offering exactly two choices, stored as a
 * BooleanProperty. A form string equal to DocumentClassInput.TRUE counts as true and every other
 * string as false, both when saving and when producing typed values; display text comes from the
 * request's message bundle keys YES and NO.
 */
package com.bridelin.webui.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.webui.RequestData;

public class BooleanInput extends NormalTextInput
{
	static
	{
		ClassVersionCache.addClass ("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/classification/BooleanInput.java#1 $");
	}

	public BooleanInput(String p_inputFormName, String p_hiddenFormName, FileSystemEntry p_entry, DocumentClassProperty p_docClassProp, RequestData p_rd, MultipartContentHandler p_multipartHandler) throws BridelinException
	{
	    super(p_inputFormName, p_hiddenFormName, p_entry, p_docClassProp, p_rd, p_multipartHandler);
	}

	/**
	 * This input has no array form; it always returns null.
	 */
	public String[] getValueFromArrayProperty(Property p_prop) throws BridelinException
	{
		return null;
	}

	/**
	 * Only p_value[0] is saved, and a value is always written, never deleted: any string other
	 * than TRUE, including an empty one, becomes false.
	 */
	public void savePropertyValues(String[] p_value) throws BridelinException
	{
		Context l_context = getRequestData().getContext();
		PropertyDefinition l_propDef = getDocumentClassProperty().getDefinition(l_context);
		int l_dataType = l_propDef.getDatatype();
		FileSystemEntry l_entry = getFileSystemEntry();
		
		Boolean l_value = DocumentClassInput.TRUE.equals(p_value[0]);
		
		// Only datatype 7 is accepted; otherwise StorageServerException is thrown and the entry is
		// left alone.
		if(7 == l_dataType)
		{
			BooleanProperty l_booleanProp = (BooleanProperty) l_entry.getProperty(l_propDef, true, l_context);
			if( l_booleanProp == null )
			{
				l_entry.addBooleanProperty(l_propDef, l_value, true, l_context);
			}
			else
				l_booleanProp.setBooleanValue(l_value, true, l_context);
		}
		else
			throw new StorageServerException("BooleanInput:138 Invalid datatype for this PropertyInput", getRequestData().getContext());

	}

    public String[] getValueChoices() throws BridelinException
    {
    	return new String[] {DocumentClassInput.FALSE,DocumentClassInput.TRUE};
    }

    /**
     * Falls back to FALSE when the superclass supplies no defaults, so an unset property still
     * shows a definite choice.
     */
    public String[] getDefaultValues() throws BridelinException
    {
    	String[] l_defaults = super.getDefaultValues();
    	
    	if( l_defaults==null )
    		return new String[] {DocumentClassInput.FALSE};
    	else
    		return l_defaults;
    }

    /**
     * Shows the translated label for the first value only; anything but TRUE reads as NO.
     */
    public String getPrintableValue() throws BridelinException
    {
    	return valueChoicesTranslationHook(getValue()[0]);
    }
    
    public boolean isMultiValue()
    {
    	return false;
    }

    /**
     * Each form string becomes true only when it equals TRUE; a null array stays null.
     */
    public Object[] getTypedValue() throws BridelinException {
        String[] l_stringVals = getValue();
        if (l_stringVals == null) {
            return null;
        }
        Boolean[] l_booleanVals = new Boolean[l_stringVals.length];
        for (int i=0; i < l_stringVals.length; i++) {
            l_booleanVals[i] = DocumentClassInput.TRUE.equals(l_stringVals[i]);
        }
        return l_booleanVals;
    }
    
    /*
     * Display translation of values
     */

	protected String valueChoicesTranslationHook(String p_string)
	{
		if(DocumentClassInput.TRUE.equals(p_string))
			return getRequestData().getMessageBundle().getString("YES");
		else
			return getRequestData().getMessageBundle().getString("NO");
	}
}
