// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.classification;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

/** The classification action is not allowed (e.g. the class isn't allowed in the directory). */
public class InvalidClassificationActionException extends StorageServerException
{
	public InvalidClassificationActionException(String p_message, Context p_context)
	{
		super(p_message, p_context);
	}

	public InvalidClassificationActionException(String p_message, Throwable p_cause, Context p_context)
	{
		super(p_message, p_cause, p_context);
	}
}
