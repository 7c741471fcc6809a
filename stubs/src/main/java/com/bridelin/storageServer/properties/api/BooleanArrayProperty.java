// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.properties.api;

/** A property of yes/no values (datatype 8). */
public class BooleanArrayProperty extends Property
{
	public BooleanArrayProperty(PropertyOwner p_owner, PropertyDefinition p_definition)
	{
		super(p_owner, p_definition);
	}

	/** @return the value, or null if not set */
	public Boolean[] getBooleanValues()
	{
		return (Boolean[])getRawValue();
	}
}
