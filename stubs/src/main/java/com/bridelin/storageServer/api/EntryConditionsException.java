// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

/** A condition on the entry (its kind or state) is not met. */
public class EntryConditionsException extends FileSystemEntryException
{
	public EntryConditionsException(VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super("entry conditions not met", p_virtualServer, p_entryName, p_context);
	}

	public EntryConditionsException(String p_message, VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super(p_message, p_virtualServer, p_entryName, p_context);
	}
}
