// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import java.sql.Timestamp;

/** One lock on an entry (a snapshot taken when the entry's locks were asked for). */
public class LockEntry
{
	LockEntry(FileSystemEntry p_entry, String p_token, String p_ownerID, boolean p_exclusive, Timestamp p_expires)
	{
		m_entry = p_entry;
		m_token = p_token;
		m_ownerID = p_ownerID;
		m_exclusive = p_exclusive;
		m_expires = p_expires;
	}

	/** @return the principal holding the lock */
	public String getLockOwnerPrincipalID()
	{
		return m_ownerID;
	}

	/** @return the lock token ("opaquelocktoken:...") */
	public String getLockToken()
	{
		return m_token;
	}

	/** @return true for an exclusive (write) lock, false for a shared one */
	public boolean isExclusive()
	{
		return m_exclusive;
	}

	/** @return when the lock ends, or null if it has no timeout */
	public Timestamp getExpiration()
	{
		return m_expires;
	}

	/** @return the locked entry */
	public FileSystemEntry getEntry()
	{
		return m_entry;
	}

	private final FileSystemEntry m_entry;
	private final String m_token;
	private final String m_ownerID;
	private final boolean m_exclusive;
	private final Timestamp m_expires;
}
