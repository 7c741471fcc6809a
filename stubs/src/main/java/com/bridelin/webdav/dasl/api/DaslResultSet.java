// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webdav.dasl.api;

import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.ArrayList;
import java.util.List;

/** The entries a DASL search found, walked with nextEntry / getCurrentEntry. */
public class DaslResultSet
{
	DaslResultSet(List<FileSystemEntry> p_entries, boolean p_stopped)
	{
		m_entries = new ArrayList<FileSystemEntry>(p_entries);
		m_stopped = p_stopped;
	}

	/** Moves to the next entry. @return false when there is none */
	public boolean nextEntry()
	{
		if (m_index < m_entries.size())
			m_index++;
		return m_index < m_entries.size();
	}

	/** @return the entry nextEntry moved to, or null before the first or after the last */
	public FileSystemEntry getCurrentEntry()
	{
		return m_index >= 0 && m_index < m_entries.size() ? m_entries.get(m_index) : null;
	}

	/** @return true if the search stopped at its result limit with more entries matching */
	public boolean wasQueryStopped()
	{
		return m_stopped;
	}

	/** @return the number of entries found */
	public int size()
	{
		return m_entries.size();
	}

	private final List<FileSystemEntry> m_entries;
	private final boolean m_stopped;
	private int m_index = -1;
}
