// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyInfos;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The file system: per virtual server a tree of entries by full name, kept in memory for the
 * JVM. Seeded on first use of a virtual server with "/", the administrator's home directory and
 * (with records management on) the records root, all owned by the administrator, the settings'
 * users' home directories, each owned by its user, and with the
 * settings' document classes and the folders that take them (none by default). Entries handed
 * out are bound to the context they were found with; changes register their undo in it.
 */
public class FileSystem
{
	/** Guards every node and the trees. */
	static final Object LOCK = new Object();

	/**
	 * Makes a directory.
	 * @throws DuplicateEntryException if the name is taken, NoSuchParentDirectoryException if the
	 *         parent is missing, EntryWriteException if the context's user can't write the parent
	 */
	public static FileSystemDirectory createDirectory(CreateDirectoryData p_data, Context p_context) throws BridelinException
	{
		synchronized (LOCK)
		{
			EntryNode l_parent = checkedParent(p_data.getVirtualServer(), p_data.getParentName(), p_data.getName(), p_context);
			String l_fullName = FileSystemUtil.concat(l_parent.m_name, p_data.getName());
			EntryNode l_existing = node(p_data.getVirtualServer(), l_fullName);
			if (l_existing != null && l_existing.m_kind != EntryNode.NULL_RESOURCE)
				throw new DuplicateEntryException(p_data.getVirtualServer(), l_fullName, p_context);
			EntryNode l_node = newNode(p_data.getVirtualServer(), EntryNode.DIRECTORY, l_fullName,
				ownerOf(p_data.getOwnerPrincipalID(), p_context));
			if (l_existing != null)
				replaceNullResource(l_existing, l_node, p_context);
			insert(l_node, p_context);
			touch(l_parent, p_context);
			return (FileSystemDirectory)FileSystemEntry.wrap(l_node, p_context);
		}
	}

	/**
	 * Makes a file, or with the overwrite flag gives an existing file new content (a new version
	 * when the file is versioned; otherwise the old content goes to the trash's overwritten-files
	 * directory when there is a trash can).
	 * @throws DuplicateEntryException if the name is taken (and overwriting isn't asked or the entry is a directory)
	 */
	public static FileSystemFile createFile(CreateFileData p_data, Context p_context) throws BridelinException
	{
		byte[] l_content = readAll(p_data.getContent(), p_context);
		synchronized (LOCK)
		{
			VirtualServer l_vs = p_data.getVirtualServer();
			EntryNode l_parent = checkedParent(l_vs, p_data.getParentName(), p_data.getName(), p_context);
			String l_fullName = FileSystemUtil.concat(l_parent.m_name, p_data.getName());
			EntryNode l_existing = node(l_vs, l_fullName);
			EntryNode l_node;
			if (l_existing != null && l_existing.m_kind == EntryNode.FILE)
			{
				if (!p_data.getOverwriteFlag())
					throw new DuplicateEntryException(l_vs, l_fullName, p_context);
				FileSystemFile l_file = (FileSystemFile)FileSystemEntry.wrap(l_existing, p_context);
				l_file.checkWriteable(p_context);
				checkQuota(l_parent, l_content.length - (l_existing.m_revisionable ? 0 : l_existing.currentSize()), p_context);
				l_file.writeContent(l_content, p_data.getContentType(), p_context);
				l_node = l_existing;
			}
			else
			{
				if (l_existing != null && l_existing.m_kind == EntryNode.DIRECTORY)
					throw new DuplicateEntryException(l_vs, l_fullName, p_context);
				checkQuota(l_parent, l_content.length, p_context);
				l_node = newNode(l_vs, EntryNode.FILE, l_fullName, ownerOf(p_data.getOwnerPrincipalID(), p_context));
				l_node.m_contentType = p_data.getContentType();
				l_node.m_versions.add(new EntryNode.Version(l_content, l_node.m_ownerID));
				l_node.m_revisionable = "true".equalsIgnoreCase(inheritedText(l_parent, PropertyInfos.DEFAULT_VERSIONING));
				l_node.m_logging = "true".equalsIgnoreCase(inheritedText(l_parent, PropertyInfos.DEFAULT_ACCESS_LOGGING));
				if (l_existing != null)
					replaceNullResource(l_existing, l_node, p_context);
				insert(l_node, p_context);
			}
			touch(l_parent, p_context);
			FileSystemFile l_file = (FileSystemFile)FileSystemEntry.wrap(l_node, p_context);
			if (p_data.getDocumentClass() != null)
				l_file.setDocumentClass(p_data.getDocumentClass());
			if (p_data.getBandwidthUsedFlag())
				addBandwidthUsed(l_node, l_content.length);
			return l_file;
		}
	}

	/**
	 * Makes a top-level (home) directory with its quotas, and any missing directory above it.
	 * @throws DuplicateEntryException if the entry exists already
	 */
	public static FileSystemDirectory createTopLevelDirectory(CreateTopLevelDirectoryData p_data, Context p_context) throws BridelinException
	{
		synchronized (LOCK)
		{
			VirtualServer l_vs = p_data.getVirtualServer();
			String l_fullName = FileSystemUtil.normalize(p_data.getFullName());
			if (l_fullName.equals("/") || node(l_vs, l_fullName) != null)
				throw new DuplicateEntryException(l_vs, l_fullName, p_context);
			String[] l_segments = FileSystemUtil.parseName(l_fullName);
			String l_path = "/";
			EntryNode l_parent = node(l_vs, "/");
			for (int i = 0; i < l_segments.length; i++)
			{
				if (!FileSystemUtil.isValidEntryName(l_segments[i]))
					throw new InvalidEntryNameException(l_vs, l_fullName, p_context);
				l_path = FileSystemUtil.concat(l_path, l_segments[i]);
				EntryNode l_node = node(l_vs, l_path);
				if (l_node != null)
				{
					if (!l_node.isDirectory())
						throw new NoSuchParentDirectoryException(l_vs, l_path, p_context);
					l_parent = l_node;
					continue;
				}
				FileSystemEntry.wrap(l_parent, p_context).checkWriteable(p_context);
				String l_owner = i == l_segments.length - 1 ? ownerOf(p_data.getOwnerPrincipalID(), p_context)
					: ownerOf(null, p_context);
				l_node = newNode(l_vs, EntryNode.DIRECTORY, l_path, l_owner);
				if (i == l_segments.length - 1)
				{
					l_node.m_documentStore = p_data.getDocumentStore();
					l_node.m_quota = p_data.getQuota();
					l_node.m_bandwidthQuota = p_data.getBandwidthQuota();
				}
				insert(l_node, p_context);
				touch(l_parent, p_context);
				l_parent = l_node;
			}
			return (FileSystemDirectory)FileSystemEntry.wrap(l_parent, p_context);
		}
	}

	/**
	 * Stand-in internal: makes a lock-null resource (WebDAV LOCK of a name where nothing is yet);
	 * the caller locks it at once.
	 * @throws DuplicateEntryException if the name is taken
	 */
	public static FileSystemNullResource createNullResource(VirtualServer p_virtualServer, String p_fullName, Context p_context)
		throws BridelinException
	{
		synchronized (LOCK)
		{
			String l_fullName = FileSystemUtil.normalize(p_fullName);
			String l_name = FileSystemUtil.getBaseName(l_fullName);
			EntryNode l_parent = checkedParent(p_virtualServer, FileSystemUtil.getParentFullName(l_fullName), l_name, p_context);
			if (node(p_virtualServer, l_fullName) != null)
				throw new DuplicateEntryException(p_virtualServer, l_fullName, p_context);
			EntryNode l_node = newNode(p_virtualServer, EntryNode.NULL_RESOURCE, l_fullName, ownerOf(null, p_context));
			insert(l_node, p_context);
			touch(l_parent, p_context);
			return (FileSystemNullResource)FileSystemEntry.wrap(l_node, p_context);
		}
	}

	/**
	 * @param p_forUpdate true if the caller means to change the entry (the store has no row locks
	 *        to take, as every change is made under the store's lock)
	 * @return the entry of that full name (a trailing slash is ignored), or null; no permission check
	 */
	public static FileSystemEntry findEntry(VirtualServer p_virtualServer, String p_name, boolean p_forUpdate, Context p_context)
		throws BridelinException
	{
		if (p_name == null)
			return null;
		synchronized (LOCK)
		{
			EntryNode l_node = node(p_virtualServer, p_name);
			return l_node == null ? null : FileSystemEntry.wrap(l_node, p_context);
		}
	}

	/**
	 * Like findEntry, but the context's user must be able to read the entry.
	 * @return the entry, or null if there is none
	 * @throws EntryReadException if the entry exists and the user may not read it
	 */
	public static FileSystemEntry getEntry(VirtualServer p_virtualServer, String p_name, boolean p_forUpdate, Context p_context)
		throws BridelinException
	{
		FileSystemEntry l_entry = findEntry(p_virtualServer, p_name, p_forUpdate, p_context);
		if (l_entry != null && !StoreSupport.canRead(p_context, l_entry))
			throw new EntryReadException(p_virtualServer, l_entry.getName(), p_context);
		return l_entry;
	}

	/** @return the entry of that entry ID (in any virtual server), or null; no permission check */
	public static FileSystemEntry findEntryFromEntryID(String p_entryID, Context p_context) throws BridelinException
	{
		return findEntryFromEntryID(p_entryID, false, p_context);
	}

	/** @return the entry of that entry ID (in any virtual server), or null; no permission check */
	public static FileSystemEntry findEntryFromEntryID(String p_entryID, boolean p_forUpdate, Context p_context)
		throws BridelinException
	{
		if (p_entryID == null)
			return null;
		synchronized (LOCK)
		{
			EntryNode l_node = s_byID.get(p_entryID.trim());
			return l_node == null ? null : FileSystemEntry.wrap(l_node, p_context);
		}
	}

	/**
	 * @param p_nameID the entry's name ID (as in its name-ID URL)
	 * @return the entry, or null if there is none
	 * @throws EntryReadException if the context's user may not read it
	 */
	public static FileSystemEntry getEntryFromID(String p_nameID, Context p_context) throws BridelinException
	{
		FileSystemEntry l_entry = findEntryFromEntryID(p_nameID, false, p_context);
		if (l_entry != null && !StoreSupport.canRead(p_context, l_entry))
			throw new EntryReadException(l_entry.getVirtualServer(), l_entry.getName(), p_context);
		return l_entry;
	}

	/** @return every subscription of the principal, on all entries, expired ones left out */
	public static Subscription[] getSubscriptions(String p_principalID, Context p_context) throws BridelinException
	{
		List<Subscription> l_result = new ArrayList<Subscription>();
		synchronized (LOCK)
		{
			for (Map<String, EntryNode> l_tree : s_trees.values())
			{
				for (EntryNode l_node : l_tree.values())
				{
					for (EntryNode.Sub l_sub : l_node.m_subscriptions)
					{
						if (l_sub.m_principalID.equals(p_principalID) && !Subscription.isExpired(l_sub))
							l_result.add(new Subscription(FileSystemEntry.wrap(l_node, p_context), l_sub));
					}
				}
			}
		}
		return l_result.toArray(new Subscription[l_result.size()]);
	}

	/**
	 * Stand-in internal: true if an entry is classified with the document class, or (p_asDefault)
	 * if a directory has it as its default class for uploads.
	 */
	public static boolean isDocumentClassInUse(com.bridelin.storageServer.api.classification.DocumentClass p_class, boolean p_asDefault)
	{
		synchronized (LOCK)
		{
			for (Map<String, EntryNode> l_tree : s_trees.values())
			{
				for (EntryNode l_node : l_tree.values())
				{
					if (p_class.equals(p_asDefault ? l_node.m_defaultAllowedDocumentClass : l_node.m_documentClass))
						return true;
				}
			}
		}
		return false;
	}

	/** Stand-in internal: removes every value of a property definition from all entries. */
	public static void removePropertyEverywhere(PropertyDefinition p_definition, Context p_context) throws BridelinException
	{
		synchronized (LOCK)
		{
			for (Map<String, EntryNode> l_tree : s_trees.values())
			{
				for (EntryNode l_node : l_tree.values())
					FileSystemEntry.valuesOf(l_node).removeAll(p_definition, p_context);
			}
		}
	}

	/**
	 * Stand-in internal: the entries of a subtree (p_root first, then the entries below it in
	 * name order), for searches and batched operations.
	 */
	public static List<FileSystemEntry> listSubtree(FileSystemEntry p_root, boolean p_includeRoot, Context p_context)
	{
		List<FileSystemEntry> l_result = new ArrayList<FileSystemEntry>();
		synchronized (LOCK)
		{
			EntryNode l_root = p_root.node();
			if (!l_root.m_alive)
				return l_result;
			if (p_includeRoot)
				l_result.add(FileSystemEntry.wrap(l_root, p_context));
			for (EntryNode l_node : below(l_root))
				l_result.add(FileSystemEntry.wrap(l_node, p_context));
		}
		return l_result;
	}

	// ---------------------------------------------------------------- store internals

	/** The tree of a virtual server, made and seeded on first use. */
	static TreeMap<String, EntryNode> tree(VirtualServer p_virtualServer)
	{
		VirtualServer l_vs = p_virtualServer != null ? p_virtualServer : VirtualServer.getDefaultVirtualServer();
		String l_key = l_vs.getName();
		TreeMap<String, EntryNode> l_tree = s_trees.get(l_key);
		if (l_tree == null)
		{
			l_tree = new TreeMap<String, EntryNode>();
			s_trees.put(l_key, l_tree);
			seed(l_vs, l_tree);
		}
		return l_tree;
	}

	/** The node of a full name, or null. */
	static EntryNode node(VirtualServer p_virtualServer, String p_name)
	{
		return tree(p_virtualServer).get(FileSystemUtil.normalize(p_name));
	}

	/** The entries directly inside a directory, in name order. */
	static List<EntryNode> children(EntryNode p_directory)
	{
		List<EntryNode> l_result = new ArrayList<EntryNode>();
		int l_depth = FileSystemUtil.parseName(p_directory.m_name).length + 1;
		for (EntryNode l_node : below(p_directory))
		{
			if (FileSystemUtil.parseName(l_node.m_name).length == l_depth)
				l_result.add(l_node);
		}
		return l_result;
	}

	/** Every entry below a directory (not the directory itself), in name order. */
	static List<EntryNode> below(EntryNode p_directory)
	{
		TreeMap<String, EntryNode> l_tree = tree(p_directory.m_virtualServer);
		String l_prefix = p_directory.m_name.equals("/") ? "/" : p_directory.m_name + "/";
		// '0' follows '/': the sub map holds exactly the names starting with the prefix
		SortedMap<String, EntryNode> l_below = l_tree.subMap(l_prefix, l_prefix.substring(0, l_prefix.length() - 1) + "0");
		List<EntryNode> l_result = new ArrayList<EntryNode>();
		for (EntryNode l_node : l_below.values())
		{
			if (l_node != p_directory)
				l_result.add(l_node);
		}
		return l_result;
	}

	/** The parent directory's node, or null for the root. */
	static EntryNode parent(EntryNode p_node)
	{
		return p_node.m_name.equals("/") ? null : node(p_node.m_virtualServer, FileSystemUtil.getParentFullName(p_node.m_name));
	}

	/** Puts a new node in its tree; the undo takes it out again. */
	static void insert(final EntryNode p_node, Context p_context)
	{
		put(p_node);
		StoreSupport.addUndo(p_context, new Runnable()
		{
			public void run()
			{
				synchronized (LOCK)
				{
					take(p_node);
				}
			}
		});
	}

	/** Takes a node and everything below it out of the tree; the undo puts them back. */
	static void removeSubtree(EntryNode p_node, Context p_context)
	{
		final List<EntryNode> l_removed = new ArrayList<EntryNode>();
		if (p_node.isDirectory())
			l_removed.addAll(below(p_node));
		l_removed.add(0, p_node);
		for (EntryNode l_node : l_removed)
			take(l_node);
		StoreSupport.addUndo(p_context, new Runnable()
		{
			public void run()
			{
				synchronized (LOCK)
				{
					for (EntryNode l_node : l_removed)
						put(l_node);
				}
			}
		});
	}

	/** Gives a node and everything below it a new full name; the undo gives the old ones back. */
	static void moveSubtree(EntryNode p_node, String p_newName, Context p_context)
	{
		final String l_oldName = p_node.m_name;
		final String l_newName = FileSystemUtil.normalize(p_newName);
		final List<EntryNode> l_moved = new ArrayList<EntryNode>();
		if (p_node.isDirectory())
			l_moved.addAll(below(p_node));
		l_moved.add(0, p_node);
		rename(l_moved, l_oldName, l_newName);
		StoreSupport.addUndo(p_context, new Runnable()
		{
			public void run()
			{
				synchronized (LOCK)
				{
					rename(l_moved, l_newName, l_oldName);
				}
			}
		});
	}

	/** Marks an entry changed now by the context's user; the undo restores the old marks. */
	static void touch(final EntryNode p_node, Context p_context)
	{
		final String l_oldBy = p_node.m_lastUpdatedByID;
		final java.sql.Timestamp l_oldAt = p_node.m_lastUpdated;
		String l_user = StoreSupport.userOf(p_context);
		if (l_user != null)
			p_node.m_lastUpdatedByID = l_user;
		p_node.m_lastUpdated = StoreSupport.now();
		StoreSupport.addUndo(p_context, new Runnable()
		{
			public void run()
			{
				synchronized (LOCK)
				{
					p_node.m_lastUpdatedByID = l_oldBy;
					p_node.m_lastUpdated = l_oldAt;
				}
			}
		});
	}

	/** A new node with the next entry ID. */
	static EntryNode newNode(VirtualServer p_virtualServer, int p_kind, String p_fullName, String p_ownerID)
	{
		EntryNode l_node = new EntryNode(s_nextID++, p_virtualServer != null ? p_virtualServer : VirtualServer.getDefaultVirtualServer(),
			p_kind, FileSystemUtil.normalize(p_fullName), p_ownerID);
		// the owner may do everything; directories hand that on to what is made inside them
		l_node.m_aces.put(OWNER_PRINCIPAL_ID, Integer.valueOf(p_kind == EntryNode.DIRECTORY
			? com.bridelin.storageServer.permissions.api.AccessControlEntry.ALL_RIGHTS_INHERITED
			: com.bridelin.storageServer.permissions.api.AccessControlEntry.ALL_RIGHTS));
		return l_node;
	}

	/**
	 * The nearest directory (p_directory or above) that has a storage quota; null if none.
	 */
	static EntryNode quotaHolder(EntryNode p_directory)
	{
		for (EntryNode l_node = p_directory; l_node != null; l_node = parent(l_node))
		{
			if (l_node.m_quota > 0)
				return l_node;
		}
		return null;
	}

	/** The nearest directory (p_node or above) that has a bandwidth quota; null if none. */
	static EntryNode bandwidthHolder(EntryNode p_node)
	{
		for (EntryNode l_node = p_node; l_node != null; l_node = parent(l_node))
		{
			if (l_node.m_bandwidthQuota > 0)
				return l_node;
		}
		return null;
	}

	/**
	 * Adds bytes to the bandwidth used in this period under the entry's bandwidth quota. Not undone
	 * with the transaction: the bytes went over the wire either way.
	 */
	static void addBandwidthUsed(EntryNode p_node, long p_bytes)
	{
		EntryNode l_holder = bandwidthHolder(p_node);
		if (l_holder == null || p_bytes <= 0)
			return;
		l_holder.m_bandwidthUsed = bandwidthUsedThisPeriod(l_holder) + p_bytes;
		l_holder.m_bandwidthPeriod = currentPeriod();
	}

	/** Bandwidth used by the holder in the current period (a calendar month, UTC). */
	static long bandwidthUsedThisPeriod(EntryNode p_holder)
	{
		return currentPeriod().equals(p_holder.m_bandwidthPeriod) ? p_holder.m_bandwidthUsed : 0L;
	}

	/** Size of every version of the files in a subtree. */
	static long subtreeSize(EntryNode p_node)
	{
		long l_size = p_node.allVersionsSize();
		if (p_node.isDirectory())
		{
			for (EntryNode l_node : below(p_node))
				l_size += l_node.allVersionsSize();
		}
		return l_size;
	}

	/** The text value of a directory property, from p_directory or the nearest directory above that has one. */
	static String inheritedText(EntryNode p_directory, PropertyDefinition p_definition)
	{
		for (EntryNode l_node = p_directory; l_node != null; l_node = parent(l_node))
		{
			Object l_value = FileSystemEntry.valuesOf(l_node).get(p_definition);
			if (l_value != null)
				return l_value.toString();
		}
		return null;
	}

	/** Principal ID of the ACE that stands for an entry's owner. */
	static final String OWNER_PRINCIPAL_ID = com.bridelin.storageServer.permissions.api.AccessControlEntry.OWNER_PRINCIPAL_ID;

	private static void put(EntryNode p_node)
	{
		p_node.m_alive = true;
		tree(p_node.m_virtualServer).put(p_node.m_name, p_node);
		s_byID.put(String.valueOf(p_node.m_id), p_node);
	}

	private static void take(EntryNode p_node)
	{
		p_node.m_alive = false;
		TreeMap<String, EntryNode> l_tree = tree(p_node.m_virtualServer);
		if (l_tree.get(p_node.m_name) == p_node)
			l_tree.remove(p_node.m_name);
		s_byID.remove(String.valueOf(p_node.m_id));
	}

	private static void rename(List<EntryNode> p_nodes, String p_oldPrefix, String p_newPrefix)
	{
		for (EntryNode l_node : p_nodes)
			take(l_node);
		for (EntryNode l_node : p_nodes)
		{
			l_node.m_name = p_newPrefix + l_node.m_name.substring(p_oldPrefix.length());
			put(l_node);
		}
	}

	/** The existing, writeable parent directory for a new entry of name p_name. */
	private static EntryNode checkedParent(VirtualServer p_virtualServer, String p_parentName, String p_name, Context p_context)
		throws BridelinException
	{
		String l_fullName = FileSystemUtil.concat(p_parentName == null ? "/" : p_parentName, p_name == null ? "" : p_name);
		if (!FileSystemUtil.isValidEntryName(p_name))
			throw new InvalidEntryNameException(p_virtualServer, l_fullName, p_context);
		EntryNode l_parent = node(p_virtualServer, p_parentName == null ? "/" : p_parentName);
		if (l_parent == null || !l_parent.isDirectory())
			throw new NoSuchParentDirectoryException(p_virtualServer, l_fullName, p_context);
		FileSystemEntry.wrap(l_parent, p_context).checkWriteable(p_context);
		return l_parent;
	}

	/**
	 * A new entry takes the place of a lock-null resource: it keeps its locks.
	 * @throws EntryLockedException if another principal holds an exclusive lock on it
	 */
	private static void replaceNullResource(EntryNode p_nullResource, EntryNode p_node, Context p_context) throws BridelinException
	{
		if (FileSystemEntry.wrap(p_nullResource, p_context).isLockedForOthers(p_context))
			throw new EntryLockedException(p_nullResource.m_virtualServer, p_nullResource.m_name, p_context);
		p_node.m_locks.addAll(p_nullResource.m_locks);
		removeSubtree(p_nullResource, p_context);
	}

	/** @throws QuotaExceededException if adding p_bytes under p_directory exceeds a storage quota */
	private static void checkQuota(EntryNode p_directory, long p_bytes, Context p_context) throws BridelinException
	{
		EntryNode l_holder = quotaHolder(p_directory);
		if (l_holder == null || p_bytes <= 0 || p_context == null)
			return;
		if (!l_holder.m_quotaProtected && StoreSupport.administratorID().equals(StoreSupport.userOf(p_context)))
			return;
		if (subtreeSize(l_holder) + p_bytes > l_holder.m_quota)
			throw new QuotaExceededException(l_holder.m_virtualServer, l_holder.m_name, p_context);
	}

	/** The owner of a new entry: the one asked for, else the context's user, else the administrator. */
	private static String ownerOf(String p_ownerID, Context p_context)
	{
		if (p_ownerID != null && p_ownerID.length() > 0)
			return p_ownerID;
		String l_user = StoreSupport.userOf(p_context);
		return l_user != null ? l_user : StoreSupport.administratorID();
	}

	private static byte[] readAll(InputStream p_in, Context p_context) throws BridelinException
	{
		if (p_in == null)
			return new byte[0];
		try
		{
			ByteArrayOutputStream l_out = new ByteArrayOutputStream();
			byte[] l_buffer = new byte[8192];
			for (int l_read; (l_read = p_in.read(l_buffer)) > 0; )
				l_out.write(l_buffer, 0, l_read);
			return l_out.toByteArray();
		}
		catch (IOException l_e)
		{
			throw new StorageServerIOException("reading the new file's content failed", l_e, p_context);
		}
	}

	private static String currentPeriod()
	{
		java.util.Calendar l_now = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		return l_now.get(java.util.Calendar.YEAR) + "-" + (l_now.get(java.util.Calendar.MONTH) + 1);
	}

	/**
	 * "/", the administrator's home directory, the records root and the settings' document-class
	 * folders, owned by the administrator; the settings' users' home directories, each owned by its user.
	 */
	private static void seed(VirtualServer p_virtualServer, TreeMap<String, EntryNode> p_tree)
	{
		String l_admin = StoreSupport.administratorID();
		put(newNode(p_virtualServer, EntryNode.DIRECTORY, "/", l_admin));
		for (String l_directory : StoreSupport.seededDirectories(p_virtualServer))
		{
			String l_path = "/";
			for (String l_segment : FileSystemUtil.parseName(l_directory))
			{
				l_path = FileSystemUtil.concat(l_path, l_segment);
				if (!p_tree.containsKey(l_path))
					put(newNode(p_virtualServer, EntryNode.DIRECTORY, l_path, l_admin));
			}
		}
		try
		{
			// the settings' users, each owning the home directory it is given
			for (String l_id : Parameters.getList("users"))
			{
				UserBase l_user = PrincipalManager.findUser(l_id, p_virtualServer.getName());
				createTopLevelDirectory(new CreateTopLevelDirectoryData(p_virtualServer, l_user.getHomeDirectoryName(), null, l_user.getPrincipalID()), null);
			}
			// the settings' document classes, allowed in the settings' folders
			DocumentClass[] l_classes = ClassificationManager.seedDocumentClasses(p_virtualServer);
			if (l_classes.length > 0)
			{
				for (String l_folder : Parameters.getList("documentClasses.folders"))
					p_tree.get(FileSystemUtil.normalize(l_folder)).m_allowedDocumentClasses = l_classes;
			}
		}
		catch (BridelinException l_e)
		{
			throw new IllegalStateException("FileSystem: the settings' users' homes or document classes can't be made", l_e);
		}
		EntryNode l_home = p_tree.get(StoreSupport.administratorHome());
		if (l_home != null && !l_home.m_name.equals("/"))
			l_home.m_trashcanPath = FileSystemUtil.concat(l_home.m_name, "trash");
	}

	private static final Map<String, TreeMap<String, EntryNode>> s_trees = new HashMap<String, TreeMap<String, EntryNode>>();
	private static final Map<String, EntryNode> s_byID = new HashMap<String, EntryNode>();
	private static long s_nextID = 1000;
}
