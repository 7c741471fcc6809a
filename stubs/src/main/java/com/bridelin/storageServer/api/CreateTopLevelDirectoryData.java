// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;

/**
 * What FileSystem.createTopLevelDirectory needs: a directory that holds a user's (or a group's)
 * documents, with its own storage and bandwidth quotas. Missing parent directories are made.
 */
public class CreateTopLevelDirectoryData
{
	/**
	 * @param p_virtualServer the virtual server of the directory
	 * @param p_fullName the directory's full name, e.g. "/users/alice"
	 * @param p_documentStore the name of the document store that keeps its content
	 * @param p_ownerPrincipalID the principal that will own the directory
	 */
	public CreateTopLevelDirectoryData(VirtualServer p_virtualServer, String p_fullName, String p_documentStore, String p_ownerPrincipalID)
	{
		m_virtualServer = p_virtualServer;
		m_fullName = p_fullName;
		m_documentStore = p_documentStore;
		m_ownerPrincipalID = p_ownerPrincipalID;
	}

	/** @param p_bytes bandwidth the directory's content may use per period; 0 or less: no limit */
	public void setBandwidthQuota(long p_bytes)
	{
		m_bandwidthQuota = p_bytes;
	}

	/** @param p_bytes storage the directory's content may take; 0 or less: no limit */
	public void setQuota(long p_bytes)
	{
		m_quota = p_bytes;
	}

	public long getBandwidthQuota()
	{
		return m_bandwidthQuota;
	}

	public long getQuota()
	{
		return m_quota;
	}

	public VirtualServer getVirtualServer()
	{
		return m_virtualServer;
	}

	public String getFullName()
	{
		return m_fullName;
	}

	public String getDocumentStore()
	{
		return m_documentStore;
	}

	public String getOwnerPrincipalID()
	{
		return m_ownerPrincipalID;
	}

	private final VirtualServer m_virtualServer;
	private final String m_fullName;
	private final String m_documentStore;
	private final String m_ownerPrincipalID;
	private long m_bandwidthQuota;
	private long m_quota;
}
