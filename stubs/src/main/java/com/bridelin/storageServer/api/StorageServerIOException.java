// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

/** Reading or writing content failed (for example the client went away). */
public class StorageServerIOException extends StorageServerException
{
	public StorageServerIOException(String p_message, Context p_context)
	{
		super(p_message, p_context);
	}

	public StorageServerIOException(String p_message, Throwable p_cause, Context p_context)
	{
		super(p_message, p_cause, p_context);
	}
}
