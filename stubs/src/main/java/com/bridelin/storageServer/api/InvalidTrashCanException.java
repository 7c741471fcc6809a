// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

/** The trash can path given for a directory is not usable. */
public class InvalidTrashCanException extends FileSystemEntryException
{
	public InvalidTrashCanException(VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super("invalid trash can", p_virtualServer, p_entryName, p_context);
	}

	public InvalidTrashCanException(String p_message, VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super(p_message, p_virtualServer, p_entryName, p_context);
	}
}
