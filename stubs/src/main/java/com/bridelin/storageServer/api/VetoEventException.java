// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

/** An event listener (for example records management) refused the change. */
public class VetoEventException extends StorageServerException
{
	public VetoEventException(String p_message, Context p_context)
	{
		super(p_message, p_context);
	}

	public VetoEventException(String p_message, Throwable p_cause, Context p_context)
	{
		super(p_message, p_cause, p_context);
	}
}
