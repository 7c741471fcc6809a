// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

import java.math.BigDecimal;

/** A decimal number property (datatype 11). */
public class BigDecimalProperty extends Property
{
	public BigDecimalProperty(PropertyOwner p_owner, PropertyDefinition p_definition)
	{
		super(p_owner, p_definition);
	}

	/** @return the value, or null if not set */
	public BigDecimal getBigDecimalValue()
	{
		return (BigDecimal)getRawValue();
	}

	/** @param p_validate true: the definition's validator checks the value */
	public void setBigDecimalValue(BigDecimal p_value, boolean p_validate, Context p_context) throws BridelinException
	{
		setRawValue(p_value, p_validate, p_context);
	}
}
