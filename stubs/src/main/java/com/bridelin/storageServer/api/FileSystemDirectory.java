// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.classification.DocumentClass;

import java.util.ArrayList;
import java.util.List;

/** A directory of the file system. */
public class FileSystemDirectory extends FileSystemEntry
{
	FileSystemDirectory(EntryNode p_node, Context p_context)
	{
		super(p_node, p_context);
	}

	/**
	 * @param p_includeNullResources true: lock-null resources (locked names without content) are listed too
	 * @param p_includeTrashcan true: the trash can directory is listed too when it lies here
	 * @return the entries directly inside the directory, in name order (no permission check)
	 */
	public FileSystemEntry[] getDirectoryContents(boolean p_includeNullResources, boolean p_includeTrashcan)
		throws BridelinException
	{
		return contents(p_includeNullResources, p_includeTrashcan, false);
	}

	/** Like getDirectoryContents, but only the entries the context's user can read. */
	public FileSystemEntry[] getReadableDirectoryContents(boolean p_includeNullResources, boolean p_includeTrashcan)
		throws BridelinException
	{
		return contents(p_includeNullResources, p_includeTrashcan, true);
	}

	private FileSystemEntry[] contents(boolean p_includeNullResources, boolean p_includeTrashcan, boolean p_readableOnly)
		throws BridelinException
	{
		List<FileSystemEntry> l_result = new ArrayList<FileSystemEntry>();
		synchronized (FileSystem.LOCK)
		{
			checkExists(m_context);
			String l_trash = trashcanOf(m_node);
			for (EntryNode l_node : FileSystem.children(m_node))
			{
				if (!p_includeNullResources && l_node.m_kind == EntryNode.NULL_RESOURCE)
					continue;
				if (!p_includeTrashcan && l_node.m_name.equals(l_trash))
					continue;
				FileSystemEntry l_entry = wrap(l_node, m_context);
				if (!p_readableOnly || StoreSupport.canRead(m_context, l_entry))
					l_result.add(l_entry);
			}
		}
		return l_result.toArray(new FileSystemEntry[l_result.size()]);
	}

	/** @return full name of the trash can for entries deleted here (this directory's or the nearest above), or null */
	public String getTrashcanPath()
	{
		synchronized (FileSystem.LOCK)
		{
			return trashcanOf(m_node);
		}
	}

	/**
	 * Sets where entries deleted in this directory (and below) go; made on first use.
	 * @param p_trashcanPath full name of a directory at or below this one (null: none of its own)
	 * @throws InvalidTrashCanException if the path lies elsewhere or is a file
	 */
	public void changeTrashcan(String p_trashcanPath) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			checkWriteable(m_context);
			final String l_path = p_trashcanPath == null ? null : FileSystemUtil.normalize(p_trashcanPath);
			if (l_path != null)
			{
				EntryNode l_existing = FileSystem.node(m_node.m_virtualServer, l_path);
				if (l_path.equals(m_node.m_name) || !FileSystemUtil.isSameOrBelow(l_path, m_node.m_name)
					|| (l_existing != null && !l_existing.isDirectory()))
					throw new InvalidTrashCanException(m_node.m_virtualServer, l_path, m_context);
			}
			final String l_old = m_node.m_trashcanPath;
			m_node.m_trashcanPath = l_path;
			StoreSupport.addUndo(m_context, new Runnable()
			{
				public void run()
				{
					synchronized (FileSystem.LOCK)
					{
						m_node.m_trashcanPath = l_old;
					}
				}
			});
		}
	}

	/**
	 * Marks the directory's storage quota as protected: it then binds the administrator too (an
	 * unprotected quota binds everybody else).
	 */
	public void changeQuotaProtectedFlag(boolean p_protected) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			checkWriteable(m_context);
			final boolean l_old = m_node.m_quotaProtected;
			m_node.m_quotaProtected = p_protected;
			StoreSupport.addUndo(m_context, new Runnable()
			{
				public void run()
				{
					synchronized (FileSystem.LOCK)
					{
						m_node.m_quotaProtected = l_old;
					}
				}
			});
		}
	}

	/** @return the document classes entries made here may have (empty: any) */
	public DocumentClass[] getAllowedDocumentClasses()
	{
		synchronized (FileSystem.LOCK)
		{
			return m_node.m_allowedDocumentClasses == null ? new DocumentClass[0] : m_node.m_allowedDocumentClasses.clone();
		}
	}

	/** @return the document class an upload here gets when none is chosen, or null */
	public DocumentClass getDefaultAllowedDocumentClass()
	{
		synchronized (FileSystem.LOCK)
		{
			return m_node.m_defaultAllowedDocumentClass;
		}
	}

	/**
	 * Stand-in internal: sets the document classes allowed here and the default one (which must be
	 * one of them when there are any).
	 */
	public void setAllowedDocumentClasses(DocumentClass[] p_classes, DocumentClass p_default, Context p_context)
		throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			checkWriteable(p_context);
			final DocumentClass[] l_classes = p_classes == null ? null : p_classes.clone();
			if (p_default != null && l_classes != null && l_classes.length > 0
				&& !java.util.Arrays.asList(l_classes).contains(p_default))
				throw new com.bridelin.storageServer.api.classification.InvalidClassificationActionException(
					"the default document class must be one of the allowed ones", p_context);
			final DocumentClass[] l_oldClasses = m_node.m_allowedDocumentClasses;
			final DocumentClass l_oldDefault = m_node.m_defaultAllowedDocumentClass;
			m_node.m_allowedDocumentClasses = l_classes;
			m_node.m_defaultAllowedDocumentClass = p_default;
			StoreSupport.addUndo(p_context, new Runnable()
			{
				public void run()
				{
					synchronized (FileSystem.LOCK)
					{
						m_node.m_allowedDocumentClasses = l_oldClasses;
						m_node.m_defaultAllowedDocumentClass = l_oldDefault;
					}
				}
			});
		}
	}

	/**
	 * Stand-in internal: the bandwidth quota (bytes per period, a calendar month) that applies
	 * here: this directory's or the nearest above that has one (a top-level directory's); 0 for none.
	 */
	public long getBandwidthQuota()
	{
		synchronized (FileSystem.LOCK)
		{
			EntryNode l_holder = FileSystem.bandwidthHolder(m_node);
			return l_holder == null ? 0L : l_holder.m_bandwidthQuota;
		}
	}

	/** Stand-in internal: the bytes uploaded (with the bandwidth-used flag) and downloaded this period under the bandwidth quota that applies here. */
	public long getPeriodBandwidthUsed()
	{
		synchronized (FileSystem.LOCK)
		{
			EntryNode l_holder = FileSystem.bandwidthHolder(m_node);
			return l_holder == null ? 0L : FileSystem.bandwidthUsedThisPeriod(l_holder);
		}
	}

	/** @return the name of the document store keeping this (top-level) directory's content, or null */
	public String getDocumentStore()
	{
		synchronized (FileSystem.LOCK)
		{
			return m_node.m_documentStore;
		}
	}

	/** The trash can that applies to a directory (its own or the nearest above), or null. */
	static String trashcanOf(EntryNode p_directory)
	{
		for (EntryNode l_node = p_directory; l_node != null; l_node = FileSystem.parent(l_node))
		{
			if (l_node.m_trashcanPath != null)
				return l_node.m_trashcanPath;
		}
		return null;
	}

	/** The directory of that full name, made (with missing parents, owned like p_ownerOf) if missing. */
	static EntryNode ensureDirectory(VirtualServer p_virtualServer, String p_path, EntryNode p_ownerOf, Context p_context)
	{
		String l_path = "/";
		EntryNode l_node = FileSystem.node(p_virtualServer, "/");
		for (String l_segment : FileSystemUtil.parseName(p_path))
		{
			l_path = FileSystemUtil.concat(l_path, l_segment);
			EntryNode l_next = FileSystem.node(p_virtualServer, l_path);
			if (l_next == null || !l_next.isDirectory())
			{
				if (l_next != null)
					l_path = freeName(l_node, l_segment);
				l_next = FileSystem.newNode(p_virtualServer, EntryNode.DIRECTORY, l_path, ownerForTrash(p_ownerOf));
				FileSystem.insert(l_next, p_context);
			}
			l_node = l_next;
		}
		return l_node;
	}

	/** Owner of a trash can made on first use: the owner of the directory that named it. */
	private static String ownerForTrash(EntryNode p_entry)
	{
		for (EntryNode l_node = FileSystem.parent(p_entry); l_node != null; l_node = FileSystem.parent(l_node))
		{
			if (l_node.m_trashcanPath != null)
				return l_node.m_ownerID;
		}
		return p_entry.m_ownerID;
	}

	/** A full name in p_directory for p_name that is not taken: "a.txt", then "a (2).txt", ... */
	static String freeName(EntryNode p_directory, String p_name)
	{
		String l_candidate = FileSystemUtil.concat(p_directory.m_name, p_name);
		int l_dot = p_name.lastIndexOf('.');
		String l_stem = l_dot > 0 ? p_name.substring(0, l_dot) : p_name;
		String l_suffix = l_dot > 0 ? p_name.substring(l_dot) : "";
		for (int i = 2; FileSystem.node(p_directory.m_virtualServer, l_candidate) != null; i++)
			l_candidate = FileSystemUtil.concat(p_directory.m_name, l_stem + " (" + i + ")" + l_suffix);
		return l_candidate;
	}
}
