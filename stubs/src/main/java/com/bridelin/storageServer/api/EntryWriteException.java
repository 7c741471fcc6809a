// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

/** The context's user may not change the entry. */
public class EntryWriteException extends EntryPermissionDeniedException
{
	public EntryWriteException(VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super("write permission denied", p_virtualServer, p_entryName, p_context);
	}

	public EntryWriteException(String p_message, VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super(p_message, p_virtualServer, p_entryName, p_context);
	}
}
