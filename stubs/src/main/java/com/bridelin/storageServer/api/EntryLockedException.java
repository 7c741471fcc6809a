// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

/** The entry is locked by another principal. */
public class EntryLockedException extends FileSystemEntryException
{
	public EntryLockedException(VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super("entry locked", p_virtualServer, p_entryName, p_context);
	}

	public EntryLockedException(String p_message, VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super(p_message, p_virtualServer, p_entryName, p_context);
	}
}
