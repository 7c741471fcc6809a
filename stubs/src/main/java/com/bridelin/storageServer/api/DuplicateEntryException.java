// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

/** An entry of that name exists already. */
public class DuplicateEntryException extends FileSystemEntryException
{
	public DuplicateEntryException(VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super("duplicate entry", p_virtualServer, p_entryName, p_context);
	}

	public DuplicateEntryException(String p_message, VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super(p_message, p_virtualServer, p_entryName, p_context);
	}
}
