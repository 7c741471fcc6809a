// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

/** The entry is in use (locked, or a workflow holds it) and can't be deleted. */
public class CantDeleteWhileInUseException extends FileSystemEntryException
{
	public CantDeleteWhileInUseException(VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super("can't delete while in use", p_virtualServer, p_entryName, p_context);
	}

	public CantDeleteWhileInUseException(String p_message, VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super(p_message, p_virtualServer, p_entryName, p_context);
	}
}
