// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;

/** A failure that concerns one entry of the file system, named by its full path. */
public class FileSystemEntryException extends StorageServerException
{
	public FileSystemEntryException(VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		this(null, p_virtualServer, p_entryName, p_context);
	}

	public FileSystemEntryException(String p_message, VirtualServer p_virtualServer, String p_entryName, Context p_context)
	{
		super(makeMessage(p_message, p_virtualServer, p_entryName), p_context);
		m_virtualServer = p_virtualServer;
		m_entryName = p_entryName;
	}

	/** @return the full name of the entry concerned */
	public String getEntryName()
	{
		return m_entryName;
	}

	/** @return the virtual server of the entry concerned */
	public VirtualServer getVirtualServer()
	{
		return m_virtualServer;
	}

	private static String makeMessage(String p_message, VirtualServer p_virtualServer, String p_entryName)
	{
		return (p_message != null ? p_message + ": " : "")
			+ (p_virtualServer != null ? p_virtualServer.getName() + ":" : "") + p_entryName;
	}

	private final VirtualServer m_virtualServer;
	private final String m_entryName;
}
