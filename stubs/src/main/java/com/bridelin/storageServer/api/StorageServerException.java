// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

/** Base of the storage server's failures (file system, properties, classification). */
public class StorageServerException extends BridelinException
{
	/**
	 * @param p_message what went wrong
	 * @param p_context the context of the failed operation (not kept: the exception may outlive it)
	 */
	public StorageServerException(String p_message, Context p_context)
	{
		super(p_message);
	}

	/** @param p_cause the failure that caused this one (kept as the cause) */
	public StorageServerException(String p_message, Throwable p_cause, Context p_context)
	{
		super(p_message, p_cause);
	}

	/** For failures that happen outside any context. */
	protected StorageServerException(String p_message, Throwable p_cause)
	{
		super(p_message, p_cause);
	}
}
