// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;

/** What FileSystem.createDirectory needs to make a directory. */
public class CreateDirectoryData
{
	/**
	 * @param p_virtualServer the virtual server of the new directory
	 * @param p_parentName full name of the existing parent directory
	 * @param p_name the new directory's own name (one path segment)
	 * @param p_ownerPrincipalID the principal that will own the directory
	 */
	public CreateDirectoryData(VirtualServer p_virtualServer, String p_parentName, String p_name, String p_ownerPrincipalID)
	{
		m_virtualServer = p_virtualServer;
		m_parentName = p_parentName;
		m_name = p_name;
		m_ownerPrincipalID = p_ownerPrincipalID;
	}

	public VirtualServer getVirtualServer()
	{
		return m_virtualServer;
	}

	public String getParentName()
	{
		return m_parentName;
	}

	public String getName()
	{
		return m_name;
	}

	public String getOwnerPrincipalID()
	{
		return m_ownerPrincipalID;
	}

	private final VirtualServer m_virtualServer;
	private final String m_parentName;
	private final String m_name;
	private final String m_ownerPrincipalID;
}
