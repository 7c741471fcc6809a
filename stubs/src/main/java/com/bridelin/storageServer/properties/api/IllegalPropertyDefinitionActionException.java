// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.properties.api;

import com.bridelin.security.api.Context;

/** The change to a property definition is not allowed (protected, in use, bad validator class). */
public class IllegalPropertyDefinitionActionException extends PropertyException
{
	public IllegalPropertyDefinitionActionException(String p_message, Context p_context)
	{
		super(p_message, p_context);
	}
}
