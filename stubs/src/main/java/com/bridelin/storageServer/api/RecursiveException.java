// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

import java.util.Enumeration;
import java.util.Vector;

/** An operation on a directory tree failed on one or more entries; holds each entry's failure. */
public class RecursiveException extends StorageServerException
{
	public RecursiveException(String p_message, Context p_context)
	{
		super(p_message, p_context);
	}

	/** Adds the failure met on one entry. */
	public void addException(Exception p_exception)
	{
		m_exceptions.add(p_exception);
		if (getCause() == null)
			initCause(p_exception);
	}

	/** @return the failures, in the order met */
	public Enumeration elements()
	{
		return m_exceptions.elements();
	}

	/** @return the number of failures held */
	public int size()
	{
		return m_exceptions.size();
	}

	private final Vector<Exception> m_exceptions = new Vector<Exception>();
}
