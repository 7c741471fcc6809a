// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.properties.api.PropertyValues;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The stored data of one entry (directory, file or lock-null resource). FileSystemEntry objects
 * are handles on a node, bound to the context they were found with. Guarded by FileSystem.LOCK.
 */
final class EntryNode
{
	static final int DIRECTORY = 1;
	static final int FILE = 2;
	static final int NULL_RESOURCE = 3;

	EntryNode(long p_id, VirtualServer p_virtualServer, int p_kind, String p_name, String p_ownerID)
	{
		m_id = p_id;
		m_virtualServer = p_virtualServer;
		m_kind = p_kind;
		m_name = p_name;
		m_ownerID = p_ownerID;
		m_createdByID = p_ownerID;
		m_lastUpdatedByID = p_ownerID;
		m_created = StoreSupport.now();
		m_lastUpdated = m_created;
	}

	/** One stored version of a file's content. */
	static final class Version
	{
		Version(byte[] p_content, String p_principalID)
		{
			m_content = p_content;
			m_principalID = p_principalID;
			m_created = StoreSupport.now();
		}

		final byte[] m_content;
		final String m_principalID;
		final Timestamp m_created;
	}

	/** One lock on the entry. */
	static final class Lock
	{
		Lock(String p_token, String p_ownerID, boolean p_exclusive, Timestamp p_expires)
		{
			m_token = p_token;
			m_ownerID = p_ownerID;
			m_exclusive = p_exclusive;
			m_expires = p_expires;
		}

		boolean isExpired()
		{
			return m_expires != null && m_expires.getTime() < System.currentTimeMillis();
		}

		final String m_token;
		final String m_ownerID;
		final boolean m_exclusive;
		final Timestamp m_expires;
	}

	/** One subscription (a principal asked to be told of changes to the entry). */
	static final class Sub
	{
		Sub(int p_id, String p_principalID, Timestamp p_expiration)
		{
			m_id = p_id;
			m_principalID = p_principalID;
			m_expiration = p_expiration;
		}

		final int m_id;
		final String m_principalID;
		final Timestamp m_expiration;
	}

	/** One comment. */
	static final class Note
	{
		Note(long p_id, String p_principalID, String p_text)
		{
			m_id = p_id;
			m_principalID = p_principalID;
			m_text = p_text;
			m_created = StoreSupport.now();
		}

		final long m_id;
		final String m_principalID;
		final String m_text;
		final Timestamp m_created;
	}

	boolean isDirectory()
	{
		return m_kind == DIRECTORY;
	}

	boolean isFile()
	{
		return m_kind == FILE;
	}

	/** Size of the current content (0 for directories and null resources). */
	long currentSize()
	{
		return m_versions.isEmpty() ? 0L : m_versions.get(m_versions.size() - 1).m_content.length;
	}

	/** Size of every stored version. */
	long allVersionsSize()
	{
		long l_size = 0;
		for (Version l_version : m_versions)
			l_size += l_version.m_content.length;
		return l_size;
	}

	byte[] currentContent()
	{
		return m_versions.isEmpty() ? new byte[0] : m_versions.get(m_versions.size() - 1).m_content;
	}

	final long m_id;
	final VirtualServer m_virtualServer;
	int m_kind;
	/** Full path, "/" for the root. */
	String m_name;
	String m_ownerID;
	String m_createdByID;
	String m_lastUpdatedByID;
	Timestamp m_created;
	Timestamp m_lastUpdated;
	/** False once removed from the tree (deleted, or created by a rolled-back transaction). */
	boolean m_alive = true;

	/** Stored (dead) property values by definition. */
	final PropertyValues m_values = new PropertyValues();
	/** Access control entries: principal ID to rights (AccessControlEntry's bits). */
	final LinkedHashMap<String, Integer> m_aces = new LinkedHashMap<String, Integer>();
	final List<Lock> m_locks = new ArrayList<Lock>();
	final List<Sub> m_subscriptions = new ArrayList<Sub>();
	final List<Note> m_comments = new ArrayList<Note>();
	DocumentClass m_documentClass;

	// files
	final List<Version> m_versions = new ArrayList<Version>();
	String m_contentType;
	boolean m_logging;
	boolean m_revisionable;

	// directories
	String m_trashcanPath;
	boolean m_quotaProtected;
	long m_quota;
	long m_bandwidthQuota;
	String m_documentStore;
	DocumentClass[] m_allowedDocumentClasses;
	DocumentClass m_defaultAllowedDocumentClass;
	/** Bandwidth used (bytes) in m_bandwidthPeriod, on directories that carry a bandwidth quota. */
	long m_bandwidthUsed;
	String m_bandwidthPeriod;
}
