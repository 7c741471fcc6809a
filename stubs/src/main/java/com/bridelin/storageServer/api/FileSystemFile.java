// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.trash.TrashUtil;
import com.bridelin.security.api.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * A file of the file system: content (with its versions when the file is versioned), content
 * type, and the access-logging and versioning switches.
 */
public class FileSystemFile extends FileSystemEntry
{
	FileSystemFile(EntryNode p_node, Context p_context)
	{
		super(p_node, p_context);
	}

	/** @return the size of the current version of the content */
	public long getSizeOfFileVersion()
	{
		synchronized (FileSystem.LOCK)
		{
			return m_node.currentSize();
		}
	}

	/** @return the number of stored versions (1 for an unversioned file) */
	public int getNumberOfVersions()
	{
		synchronized (FileSystem.LOCK)
		{
			return m_node.m_versions.size();
		}
	}

	/** Writes the whole current content to p_out (flushed, not closed). */
	public void getFileContent(OutputStream p_out) throws BridelinException
	{
		getFileContent(p_out, 0L, Long.MAX_VALUE, true, false, false);
	}

	/**
	 * Writes part of the current content to p_out; the context's user must be able to read the file.
	 * @param p_offset first byte
	 * @param p_length most bytes to write
	 * @param p_logAccess true: the read is written to the access log if the file is access-logged
	 * @param p_countBandwidth true: the bytes count against the bandwidth quota
	 * @param p_close true: p_out is closed afterwards
	 */
	public void getFileContent(OutputStream p_out, long p_offset, long p_length, boolean p_logAccess,
	                           boolean p_countBandwidth, boolean p_close) throws BridelinException
	{
		byte[] l_content;
		boolean l_logging;
		synchronized (FileSystem.LOCK)
		{
			checkExists(m_context);
			if (!StoreSupport.canRead(m_context, this))
				throw new EntryReadException(m_node.m_virtualServer, m_node.m_name, m_context);
			l_content = m_node.currentContent();
			l_logging = m_node.m_logging;
		}
		int l_start = (int)Math.max(0L, Math.min(p_offset, (long)l_content.length));
		int l_count = (int)Math.max(0L, Math.min(p_length, (long)(l_content.length - l_start)));
		try
		{
			p_out.write(l_content, l_start, l_count);
			p_out.flush();
			if (p_close)
				p_out.close();
		}
		catch (IOException l_e)
		{
			throw new StorageServerIOException("writing the content of " + getName() + " failed", l_e, m_context);
		}
		if (p_logAccess && l_logging)
			Logger.getLogger(ACCESS_LOG).info(StoreSupport.userOf(m_context) + " read " + l_count + " bytes of "
				+ getVirtualServer().getName() + ":" + getName());
		if (p_countBandwidth)
		{
			synchronized (FileSystem.LOCK)
			{
				FileSystem.addBandwidthUsed(m_node, l_count);
			}
		}
	}

	/** @return the content type as stored, with any parameters ("text/plain; charset=UTF-8") */
	public String getFileContentType() throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			return m_node.m_contentType;
		}
	}

	/** @return the MIME type without parameters, lower case ("text/plain"); application/octet-stream if unknown */
	public String getFileMimeType() throws BridelinException
	{
		String l_type = getFileContentType();
		if (l_type == null || l_type.trim().length() == 0)
			return "application/octet-stream";
		int l_semicolon = l_type.indexOf(';');
		return (l_semicolon >= 0 ? l_type.substring(0, l_semicolon) : l_type).trim().toLowerCase();
	}

	/** @return true if reads of the file are written to the access log */
	public boolean isLogging()
	{
		synchronized (FileSystem.LOCK)
		{
			return m_node.m_logging;
		}
	}

	/** @return true if new content adds a version instead of replacing the content */
	public boolean isRevisionable()
	{
		synchronized (FileSystem.LOCK)
		{
			return m_node.m_revisionable;
		}
	}

	public void setFileLogging(boolean p_logging) throws BridelinException
	{
		setFlag(true, p_logging);
	}

	/** Switching versioning off keeps only the current version. */
	public void setFileRevisionable(boolean p_revisionable) throws BridelinException
	{
		setFlag(false, p_revisionable);
	}

	private void setFlag(final boolean p_logging, boolean p_value) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			checkWriteable(m_context);
			final boolean l_old = p_logging ? m_node.m_logging : m_node.m_revisionable;
			final List<EntryNode.Version> l_oldVersions = new ArrayList<EntryNode.Version>(m_node.m_versions);
			if (p_logging)
				m_node.m_logging = p_value;
			else
			{
				m_node.m_revisionable = p_value;
				if (!p_value && m_node.m_versions.size() > 1)
				{
					EntryNode.Version l_current = m_node.m_versions.get(m_node.m_versions.size() - 1);
					m_node.m_versions.clear();
					m_node.m_versions.add(l_current);
				}
			}
			StoreSupport.addUndo(m_context, new Runnable()
			{
				public void run()
				{
					synchronized (FileSystem.LOCK)
					{
						if (p_logging)
							m_node.m_logging = l_old;
						else
						{
							m_node.m_revisionable = l_old;
							m_node.m_versions.clear();
							m_node.m_versions.addAll(l_oldVersions);
						}
					}
				}
			});
			FileSystem.touch(m_node, m_context);
		}
	}

	/**
	 * New content for the file (caller holds FileSystem.LOCK and has checked the write). A
	 * versioned file gets a new version; otherwise the old content is kept as a file in the
	 * trash's overwritten-files directory, when a trash can applies.
	 */
	void writeContent(byte[] p_content, String p_contentType, Context p_context)
	{
		final List<EntryNode.Version> l_oldVersions = new ArrayList<EntryNode.Version>(m_node.m_versions);
		final String l_oldType = m_node.m_contentType;
		String l_user = StoreSupport.userOf(p_context);
		EntryNode.Version l_version = new EntryNode.Version(p_content, l_user != null ? l_user : m_node.m_ownerID);
		if (!m_node.m_revisionable)
		{
			String l_trash = FileSystemDirectory.trashcanOf(FileSystem.parent(m_node));
			if (l_trash != null && !m_node.m_versions.isEmpty() && !FileSystemUtil.isSameOrBelow(m_node.m_name, l_trash))
			{
				EntryNode l_dir = FileSystemDirectory.ensureDirectory(m_node.m_virtualServer,
					FileSystemUtil.concat(l_trash, TrashUtil.OVERWRITTEN_FILES_DIRECTORY), m_node, p_context);
				EntryNode l_copy = FileSystem.newNode(m_node.m_virtualServer, EntryNode.FILE,
					FileSystemDirectory.freeName(l_dir, FileSystemUtil.getBaseName(m_node.m_name)), m_node.m_ownerID);
				l_copy.m_contentType = m_node.m_contentType;
				l_copy.m_versions.add(m_node.m_versions.get(m_node.m_versions.size() - 1));
				FileSystem.insert(l_copy, p_context);
			}
			m_node.m_versions.clear();
		}
		m_node.m_versions.add(l_version);
		if (p_contentType != null)
			m_node.m_contentType = p_contentType;
		StoreSupport.addUndo(p_context, new Runnable()
		{
			public void run()
			{
				synchronized (FileSystem.LOCK)
				{
					m_node.m_versions.clear();
					m_node.m_versions.addAll(l_oldVersions);
					m_node.m_contentType = l_oldType;
				}
			}
		});
		FileSystem.touch(m_node, p_context);
	}

	/** Name of the logger that gets the reads of access-logged files. */
	static final String ACCESS_LOG = "com.bridelin.storageServer.accessLog";
}
