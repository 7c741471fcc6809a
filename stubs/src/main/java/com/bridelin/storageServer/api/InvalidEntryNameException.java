// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

/** The name is not a valid entry name. */
public class InvalidEntryNameException extends FileSystemEntryException
{
	public InvalidEntryNameException(VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super("invalid entry name", p_virtualServer, p_entryName, p_context);
	}

	public InvalidEntryNameException(String p_message, VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super(p_message, p_virtualServer, p_entryName, p_context);
	}
}
