// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

/** The download would exceed the user's bandwidth quota. */
public class BandwidthExceededException extends StorageServerException
{
	public BandwidthExceededException(String p_message, Context p_context)
	{
		super(p_message, p_context);
	}

	public BandwidthExceededException(String p_message, Throwable p_cause, Context p_context)
	{
		super(p_message, p_cause, p_context);
	}
}
