// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.properties.api;

import com.bridelin.security.api.Context;

/** A value does not fit a property definition (its datatype or its validator). */
public class InvalidPropertyValueException extends PropertyException
{
	public InvalidPropertyValueException(PropertyDefinition p_definition, String p_message, Context p_context)
	{
		super(p_message, p_context);
		m_definition = p_definition;
	}

	/** @return the definition whose value was refused */
	public PropertyDefinition getPropertyDefinition()
	{
		return m_definition;
	}

	private final PropertyDefinition m_definition;
}
