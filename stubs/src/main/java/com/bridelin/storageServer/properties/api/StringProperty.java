// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.properties.api;

/** A long text property (datatype 1). Its value is getValue / setPropertyValue. */
public class StringProperty extends Property
{
	public StringProperty(PropertyOwner p_owner, PropertyDefinition p_definition)
	{
		super(p_owner, p_definition);
	}
}
