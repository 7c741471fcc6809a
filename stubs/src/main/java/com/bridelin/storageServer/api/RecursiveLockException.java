// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

/** Locking a directory tree failed on some entries (locked by others). */
public class RecursiveLockException extends RecursiveException
{
	public RecursiveLockException(String p_message, Context p_context)
	{
		super(p_message, p_context);
	}
}
