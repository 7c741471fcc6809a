// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.properties.api;

import com.bridelin.security.api.Context;

/** A property definition of that namespace and name exists already. */
public class DuplicatePropertyDefinitionException extends PropertyException
{
	public DuplicatePropertyDefinitionException(String p_message, Context p_context)
	{
		super(p_message, p_context);
	}
}
