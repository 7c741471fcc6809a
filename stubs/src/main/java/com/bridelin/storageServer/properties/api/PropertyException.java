// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

/** A property operation failed; may carry the storage failure that caused it (lock, permission). */
public class PropertyException extends StorageServerException
{
	public PropertyException(String p_message, Context p_context)
	{
		super(p_message, p_context);
	}

	/** @param p_causingException the failure behind this one, returned by getCausingException */
	public PropertyException(String p_message, BridelinException p_causingException, Context p_context)
	{
		super(p_message, p_causingException, p_context);
		m_causingException = p_causingException;
	}

	/** @return the failure that caused this one, or null */
	public BridelinException getCausingException()
	{
		return m_causingException;
	}

	private BridelinException m_causingException;
}
