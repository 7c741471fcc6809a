// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import java.sql.Timestamp;

/** A comment on an entry. */
public class Comment
{
	Comment(FileSystemEntry p_entry, EntryNode.Note p_note)
	{
		m_entry = p_entry;
		m_note = p_note;
	}

	public long getID()
	{
		return m_note.m_id;
	}

	/** @return who wrote it */
	public String getPrincipalID()
	{
		return m_note.m_principalID;
	}

	public String getText()
	{
		return m_note.m_text;
	}

	public Timestamp getCreationTimestamp()
	{
		return m_note.m_created;
	}

	/** @return the entry commented on */
	public FileSystemEntry getEntry()
	{
		return m_entry;
	}

	private final FileSystemEntry m_entry;
	private final EntryNode.Note m_note;
}
