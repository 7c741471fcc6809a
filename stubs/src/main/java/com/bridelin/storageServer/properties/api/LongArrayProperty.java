// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

/** A property of whole numbers (datatype 4). */
public class LongArrayProperty extends Property
{
	public LongArrayProperty(PropertyOwner p_owner, PropertyDefinition p_definition)
	{
		super(p_owner, p_definition);
	}

	/** @return the value, or null if not set */
	public Long[] getLongValues()
	{
		return (Long[])getRawValue();
	}

	/** @param p_validate true: the definition's validator checks the value */
	public void setLongValues(Long[] p_value, boolean p_validate, Context p_context) throws BridelinException
	{
		setRawValue(p_value, p_validate, p_context);
	}
}
