// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import java.sql.Timestamp;

/** A principal's subscription to the changes of an entry. */
public class Subscription
{
	/** The expiration of a subscription that never ends. */
	public static final Timestamp DOES_NOT_EXPIRE = new Timestamp(Long.MAX_VALUE);

	Subscription(FileSystemEntry p_entry, EntryNode.Sub p_sub)
	{
		m_entry = p_entry;
		m_sub = p_sub;
	}

	/** @return the subscription's ID (unique in the store) */
	public int getID()
	{
		return m_sub.m_id;
	}

	/** @return the subscribed principal */
	public String getPrincipalID()
	{
		return m_sub.m_principalID;
	}

	/** @return when it ends (DOES_NOT_EXPIRE: never) */
	public Timestamp getExpiration()
	{
		return m_sub.m_expiration;
	}

	/** @return the entry subscribed to */
	public FileSystemEntry getEntry()
	{
		return m_entry;
	}

	/** Ends the subscription (in the context the entry was found with). */
	public void delete()
	{
		m_entry.removeSubscription(m_sub);
	}

	static boolean isExpired(EntryNode.Sub p_sub)
	{
		return p_sub.m_expiration != null && p_sub.m_expiration.getTime() < System.currentTimeMillis();
	}

	private final FileSystemEntry m_entry;
	private final EntryNode.Sub m_sub;
}
