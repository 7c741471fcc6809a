// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

/** The change would exceed the storage quota of the named directory. */
public class QuotaExceededException extends FileSystemEntryException
{
	public QuotaExceededException(VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super("quota exceeded", p_virtualServer, p_entryName, p_context);
	}

	public QuotaExceededException(String p_message, VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super(p_message, p_virtualServer, p_entryName, p_context);
	}
}
