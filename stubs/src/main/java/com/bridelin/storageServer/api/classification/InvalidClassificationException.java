// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.classification;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

/** A document class or classification request is not valid. */
public class InvalidClassificationException extends StorageServerException
{
	public InvalidClassificationException(String p_message, Context p_context)
	{
		super(p_message, p_context);
	}

	public InvalidClassificationException(String p_message, Throwable p_cause, Context p_context)
	{
		super(p_message, p_cause, p_context);
	}
}
