// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

/** A directory can't be moved or copied into itself. */
public class MoveCopyToSubdirectoryException extends FileSystemEntryException
{
	public MoveCopyToSubdirectoryException(VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super("move or copy into own subdirectory", p_virtualServer, p_entryName, p_context);
	}

	public MoveCopyToSubdirectoryException(String p_message, VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super(p_message, p_virtualServer, p_entryName, p_context);
	}
}
