// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

/** The parent directory of a new entry does not exist. */
public class NoSuchParentDirectoryException extends FileSystemEntryException
{
	public NoSuchParentDirectoryException(VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super("no such parent directory", p_virtualServer, p_entryName, p_context);
	}

	public NoSuchParentDirectoryException(String p_message, VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super(p_message, p_virtualServer, p_entryName, p_context);
	}
}
