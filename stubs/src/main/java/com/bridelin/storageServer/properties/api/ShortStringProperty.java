// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.properties.api;

/** A short text property (datatype 9). Its value is getValue / setPropertyValue. */
public class ShortStringProperty extends Property
{
	public ShortStringProperty(PropertyOwner p_owner, PropertyDefinition p_definition)
	{
		super(p_owner, p_definition);
	}
}
