// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

/** Deleting a directory tree failed on some entries. */
public class RecursiveDeleteException extends RecursiveException
{
	public RecursiveDeleteException(String p_message, Context p_context)
	{
		super(p_message, p_context);
	}
}
