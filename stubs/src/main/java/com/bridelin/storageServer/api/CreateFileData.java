// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.storageServer.api.classification.DocumentClass;

import java.io.InputStream;

/** What FileSystem.createFile needs to make (or overwrite) a file. */
public class CreateFileData
{
	/**
	 * @param p_virtualServer the virtual server of the file
	 * @param p_parentName full name of the existing parent directory
	 * @param p_name the file's own name (one path segment)
	 * @param p_contentType the content (MIME) type, may carry parameters ("text/plain; charset=UTF-8")
	 * @param p_ownerPrincipalID the principal that will own the file
	 * @param p_content the content, read to its end by createFile
	 */
	public CreateFileData(VirtualServer p_virtualServer, String p_parentName, String p_name, String p_contentType,
	                      String p_ownerPrincipalID, InputStream p_content)
	{
		m_virtualServer = p_virtualServer;
		m_parentName = p_parentName;
		m_name = p_name;
		m_contentType = p_contentType;
		m_ownerPrincipalID = p_ownerPrincipalID;
		m_content = p_content;
	}

	/** @param p_overwrite true: an existing file of that name gets the new content (a new version) */
	public void setOverwriteFlag(boolean p_overwrite)
	{
		m_overwrite = p_overwrite;
	}

	public boolean getOverwriteFlag()
	{
		return m_overwrite;
	}

	/** @param p_bandwidthUsed true: the content's size counts against the bandwidth quota */
	public void setBandwidthUsedFlag(boolean p_bandwidthUsed)
	{
		m_bandwidthUsed = p_bandwidthUsed;
	}

	public boolean getBandwidthUsedFlag()
	{
		return m_bandwidthUsed;
	}

	/** @param p_documentClass the document class the new file gets (null: none) */
	public void setDocumentClass(DocumentClass p_documentClass)
	{
		m_documentClass = p_documentClass;
	}

	public DocumentClass getDocumentClass()
	{
		return m_documentClass;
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

	public String getContentType()
	{
		return m_contentType;
	}

	public String getOwnerPrincipalID()
	{
		return m_ownerPrincipalID;
	}

	public InputStream getContent()
	{
		return m_content;
	}

	private final VirtualServer m_virtualServer;
	private final String m_parentName;
	private final String m_name;
	private final String m_contentType;
	private final String m_ownerPrincipalID;
	private final InputStream m_content;
	private boolean m_overwrite;
	private boolean m_bandwidthUsed;
	private DocumentClass m_documentClass;
}
