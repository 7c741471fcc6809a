// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

/** The context's user may not change the entry's permissions. */
public class EntryPermissionException extends EntryPermissionDeniedException
{
	public EntryPermissionException(VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super("permission to change permissions denied", p_virtualServer, p_entryName, p_context);
	}

	public EntryPermissionException(String p_message, VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super(p_message, p_virtualServer, p_entryName, p_context);
	}
}
