// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.properties.UnsupportedPropertyException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.InvalidClassificationActionException;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;
import com.bridelin.storageServer.properties.api.IllegalPropertyDefinitionActionException;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.PropertyOwner;
import com.bridelin.storageServer.properties.api.PropertyValues;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the file system: a directory, a file or a lock-null resource. The object is a
 * handle on the stored entry, bound to the context it was found with: changes made through
 * methods without a context parameter are made (permission-checked and undoable) in that one.
 */
public abstract class FileSystemEntry implements PropertyOwner
{
	/** Sizes of an entry's thumbnail image (and icon). */
	public enum ThumbnailSize
	{
		SMALL,
		LARGE
	}

	FileSystemEntry(EntryNode p_node, Context p_context)
	{
		m_node = p_node;
		m_context = p_context;
	}

	/** The handle of the right class for a node. */
	static FileSystemEntry wrap(EntryNode p_node, Context p_context)
	{
		switch (p_node.m_kind)
		{
			case EntryNode.DIRECTORY: return new FileSystemDirectory(p_node, p_context);
			case EntryNode.FILE: return new FileSystemFile(p_node, p_context);
			default: return new FileSystemNullResource(p_node, p_context);
		}
	}

	/** The stored property values of a node. */
	static PropertyValues valuesOf(EntryNode p_node)
	{
		return p_node.m_values;
	}

	// ---------------------------------------------------------------- identity and times

	/** @return the entry's full name, e.g. "/users/admin/a.txt" ("/" for the root) */
	public String getName()
	{
		synchronized (FileSystem.LOCK)
		{
			return m_node.m_name;
		}
	}

	/** @return the entry's name ID: digits only, used in name-ID URLs ("/_xy-&lt;nameID&gt;") */
	public String getNameID()
	{
		return String.valueOf(m_node.m_id);
	}

	/** @return the entry's ID: stays the same across renames and moves */
	public String getEntryID()
	{
		return String.valueOf(m_node.m_id);
	}

	public VirtualServer getVirtualServer()
	{
		return m_node.m_virtualServer;
	}

	public String getEntryOwnerPrincipalID()
	{
		synchronized (FileSystem.LOCK)
		{
			return m_node.m_ownerID;
		}
	}

	public String getCreatedByPrincipalID()
	{
		synchronized (FileSystem.LOCK)
		{
			return m_node.m_createdByID;
		}
	}

	public Timestamp getCreationTimestamp()
	{
		synchronized (FileSystem.LOCK)
		{
			return new Timestamp(m_node.m_created.getTime());
		}
	}

	public Timestamp getLastUpdateTimestamp()
	{
		synchronized (FileSystem.LOCK)
		{
			return new Timestamp(m_node.m_lastUpdated.getTime());
		}
	}

	public String getLastUpdatedByPrincipalID()
	{
		synchronized (FileSystem.LOCK)
		{
			return m_node.m_lastUpdatedByID;
		}
	}

	/** @return size of the current content (a directory: of the files below it) */
	public long getEntrySize()
	{
		synchronized (FileSystem.LOCK)
		{
			if (!m_node.isDirectory())
				return m_node.currentSize();
			long l_size = 0;
			for (EntryNode l_node : FileSystem.below(m_node))
				l_size += l_node.currentSize();
			return l_size;
		}
	}

	/** @return size of all stored content, every version included (a directory: of everything below it) */
	public long getTotalSize()
	{
		synchronized (FileSystem.LOCK)
		{
			return FileSystem.subtreeSize(m_node);
		}
	}

	/** @return true if the entry still exists (it may have been deleted since it was found) */
	public boolean exists()
	{
		synchronized (FileSystem.LOCK)
		{
			return m_node.m_alive;
		}
	}

	/** @return the context this entry was found with */
	public Context getContext()
	{
		return m_context;
	}

	/** @return the directory holding this entry, or null for the root */
	public FileSystemDirectory getParentDirectory()
	{
		synchronized (FileSystem.LOCK)
		{
			EntryNode l_parent = FileSystem.parent(m_node);
			return l_parent == null ? null : (FileSystemDirectory)wrap(l_parent, m_context);
		}
	}

	// ---------------------------------------------------------------- classification

	/** @return the entry's document class, or null if not classified */
	public DocumentClass getDocumentClass()
	{
		synchronized (FileSystem.LOCK)
		{
			return m_node.m_documentClass;
		}
	}

	/**
	 * Classifies the entry (null: unclassified).
	 * @throws InvalidClassificationActionException if the parent directory allows other classes only
	 */
	public void setDocumentClass(DocumentClass p_documentClass) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			checkWriteable(m_context);
			EntryNode l_parent = FileSystem.parent(m_node);
			if (p_documentClass != null && l_parent != null && l_parent.m_allowedDocumentClasses != null
				&& l_parent.m_allowedDocumentClasses.length > 0
				&& !java.util.Arrays.asList(l_parent.m_allowedDocumentClasses).contains(p_documentClass))
				throw new InvalidClassificationActionException("document class " + p_documentClass.getName()
					+ " is not allowed in " + l_parent.m_name, m_context);
			final DocumentClass l_old = m_node.m_documentClass;
			m_node.m_documentClass = p_documentClass;
			StoreSupport.addUndo(m_context, new Runnable()
			{
				public void run()
				{
					synchronized (FileSystem.LOCK)
					{
						m_node.m_documentClass = l_old;
					}
				}
			});
			FileSystem.touch(m_node, m_context);
		}
	}

	// ---------------------------------------------------------------- properties

	/**
	 * @param p_forUpdate true if the caller means to change the property (no effect: see FileSystem.findEntry)
	 * @return the property, or null if the entry has no value for it
	 */
	public Property getProperty(PropertyDefinition p_definition, boolean p_forUpdate, Context p_context) throws BridelinException
	{
		if (p_definition == null)
			return null;
		return getStoredPropertyValue(p_definition) == null ? null : PropertyValues.makeProperty(this, p_definition);
	}

	/**
	 * Sets a property from text, parsed for the definition's datatype (replacing any value it has).
	 * @param p_validate true: the definition's validator checks the value
	 */
	public Property addProperty(PropertyDefinition p_definition, String p_value, boolean p_validate, Context p_context)
		throws BridelinException
	{
		return add(p_definition, p_value, p_validate, p_context);
	}

	public Property addStringProperty(PropertyDefinition p_definition, String p_value, boolean p_validate, Context p_context)
		throws BridelinException
	{
		return addTyped(p_definition, p_value, p_validate, p_context);
	}

	public Property addShortStringProperty(PropertyDefinition p_definition, String p_value, boolean p_validate, Context p_context)
		throws BridelinException
	{
		return addTyped(p_definition, p_value, p_validate, p_context);
	}

	public Property addShortStringArrayProperty(PropertyDefinition p_definition, String[] p_values, boolean p_validate,
	                                            Context p_context) throws BridelinException
	{
		return addTyped(p_definition, p_values, p_validate, p_context);
	}

	public Property addLongProperty(PropertyDefinition p_definition, Long p_value, boolean p_validate, Context p_context)
		throws BridelinException
	{
		return addTyped(p_definition, p_value, p_validate, p_context);
	}

	public Property addLongArrayProperty(PropertyDefinition p_definition, Long[] p_values, boolean p_validate, Context p_context)
		throws BridelinException
	{
		return addTyped(p_definition, p_values, p_validate, p_context);
	}

	public Property addTimestampProperty(PropertyDefinition p_definition, Timestamp p_value, boolean p_validate, Context p_context)
		throws BridelinException
	{
		return addTyped(p_definition, p_value, p_validate, p_context);
	}

	public Property addTimestampArrayProperty(PropertyDefinition p_definition, Timestamp[] p_values, boolean p_validate,
	                                          Context p_context) throws BridelinException
	{
		return addTyped(p_definition, p_values, p_validate, p_context);
	}

	public Property addBooleanProperty(PropertyDefinition p_definition, Boolean p_value, boolean p_validate, Context p_context)
		throws BridelinException
	{
		return addTyped(p_definition, p_value, p_validate, p_context);
	}

	public Property addBigDecimalProperty(PropertyDefinition p_definition, BigDecimal p_value, boolean p_validate,
	                                      Context p_context) throws BridelinException
	{
		return addTyped(p_definition, p_value, p_validate, p_context);
	}

	public Property addBigDecimalArrayProperty(PropertyDefinition p_definition, BigDecimal[] p_values, boolean p_validate,
	                                           Context p_context) throws BridelinException
	{
		return addTyped(p_definition, p_values, p_validate, p_context);
	}

	/**
	 * Removes a property from the entry.
	 * @param p_validate true: a property the entry's document class makes mandatory can't be removed
	 *        (the web UI's property inputs pass true when a field is left empty)
	 */
	public void deleteProperty(Property p_property, boolean p_validate, Context p_context) throws BridelinException
	{
		PropertyDefinition l_definition = p_property.getPropertyDefinition();
		if (l_definition.isLive() || (p_validate && isMandatoryClassProperty(l_definition)))
			throw new IllegalPropertyDefinitionActionException(l_definition.getPropertyName() + " can't be removed", p_context);
		setStoredPropertyValue(l_definition, null, false, p_context);
	}

	/** Stand-in internal (PropertyOwner): the stored value, or the computed one of a live property. */
	public Object getStoredPropertyValue(PropertyDefinition p_definition)
	{
		synchronized (FileSystem.LOCK)
		{
			if (p_definition.isLive())
				return liveValue(p_definition);
			return valuesOf(m_node).get(p_definition);
		}
	}

	/**
	 * Stand-in internal (PropertyOwner): sets or (null) removes a stored value; the context's user
	 * must be able to write the entry.
	 */
	public void setStoredPropertyValue(PropertyDefinition p_definition, Object p_value, boolean p_validate, Context p_context)
		throws BridelinException
	{
		if (p_definition.isLive())
			throw new IllegalPropertyDefinitionActionException(p_definition.getPropertyName() + " is computed by the server",
				p_context);
		synchronized (FileSystem.LOCK)
		{
			checkWriteable(p_context);
			valuesOf(m_node).set(p_definition, p_value, p_validate, this, p_context);
			FileSystem.touch(m_node, p_context);
		}
	}

	/**
	 * Like add, for a value of a given class.
	 * @throws UnsupportedPropertyException if the definition's datatype is not of the value's class
	 */
	private Property addTyped(PropertyDefinition p_definition, Object p_value, boolean p_validate, Context p_context)
		throws BridelinException
	{
		Class<?> l_class = p_value == null ? null
			: (p_value instanceof Object[] ? p_value.getClass().getComponentType() : p_value.getClass());
		if (l_class != null && !elementClass(p_definition.getDatatype()).isAssignableFrom(l_class))
			throw new UnsupportedPropertyException("property " + p_definition.getPropertyName() + " (datatype "
				+ p_definition.getDatatype() + ") can't hold a " + l_class.getSimpleName(), p_definition);
		return add(p_definition, p_value, p_validate, p_context);
	}

	/** The class of the values (array elements) of a datatype. */
	private static Class<?> elementClass(int p_datatype)
	{
		switch (PropertyDefinition.singleDatatype(p_datatype))
		{
			case PropertyDefinition.DATATYPE_LONG: return Long.class;
			case PropertyDefinition.DATATYPE_TIMESTAMP: return Timestamp.class;
			case PropertyDefinition.DATATYPE_BOOLEAN: return Boolean.class;
			case PropertyDefinition.DATATYPE_BIG_DECIMAL: return BigDecimal.class;
			default: return String.class;
		}
	}

	private Property add(PropertyDefinition p_definition, Object p_value, boolean p_validate, Context p_context)
		throws BridelinException
	{
		setStoredPropertyValue(p_definition, p_value, p_validate, p_context);
		return PropertyValues.makeProperty(this, p_definition);
	}

	/** @return true if the entry's document class lists the definition as mandatory */
	private boolean isMandatoryClassProperty(PropertyDefinition p_definition)
	{
		DocumentClass l_class = getDocumentClass();
		if (l_class != null)
		{
			for (DocumentClassProperty l_property : l_class.getDocumentClassProperties())
			{
				if (l_property.getDefinition(null) == p_definition)
					return l_property.isMandatory();
			}
		}
		return false;
	}

	/** The value of a live property (computed from the entry); null if it has none. */
	private Object liveValue(PropertyDefinition p_definition)
	{
		String l_ns = p_definition.getPropertyNamespaceName();
		String l_name = p_definition.getPropertyName();
		if (PropertyDefinitionManager.DAV_NAMESPACE.equals(l_ns))
		{
			if (l_name.equals(PropertyDefinitionManager.LIVE_DISPLAY_NAME))
				return m_node.m_name.equals("/") ? "/" : FileSystemUtil.getBaseName(m_node.m_name);
			if (l_name.equals(PropertyDefinitionManager.LIVE_CONTENT_LENGTH))
				return m_node.isDirectory() ? null : Long.valueOf(m_node.currentSize());
			if (l_name.equals(PropertyDefinitionManager.LIVE_CONTENT_TYPE))
				return m_node.m_contentType;
			if (l_name.equals(PropertyDefinitionManager.LIVE_CREATION_DATE))
				return new Timestamp(m_node.m_created.getTime());
			if (l_name.equals(PropertyDefinitionManager.LIVE_LAST_MODIFIED))
				return new Timestamp(m_node.m_lastUpdated.getTime());
			return null;
		}
		if (l_name.equals(PropertyDefinitionManager.LIVE_CREATED_BY))
			return m_node.m_createdByID;
		if (l_name.equals(PropertyDefinitionManager.LIVE_LAST_MODIFIED_BY))
			return m_node.m_lastUpdatedByID;
		if (l_name.equals(PropertyDefinitionManager.LIVE_OWNER))
			return m_node.m_ownerID;
		if (l_name.equals(PropertyDefinitionManager.LIVE_DOCUMENT_CLASS))
			return m_node.m_documentClass == null ? null : m_node.m_documentClass.getName();
		if (l_name.equals(PropertyDefinitionManager.LIVE_ACCESS_LOGGING))
			return m_node.isFile() ? Long.valueOf(m_node.m_logging ? 1 : 0) : null;
		if (l_name.equals(PropertyDefinitionManager.LIVE_VERSIONING))
			return m_node.isFile() ? Long.valueOf(m_node.m_revisionable ? 1 : 0) : null;
		return null;
	}

	// ---------------------------------------------------------------- permissions

	/**
	 * @return the access control entry of a principal (user, group, or OWNER@PUBLIC,
	 *         AUTHENTICATED@PUBLIC, ...); if the entry has none for it yet, one with no rights is
	 *         added (when the context's user may change permissions; else it is only handed out)
	 */
	public AccessControlEntry getAccessControlEntry(String p_principalID) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			checkExists(m_context);
			if (!m_node.m_aces.containsKey(p_principalID) && StoreSupport.canChangePermissions(m_context, this))
				setAclRights(p_principalID, 0, m_context);
			return newAce(p_principalID);
		}
	}

	/** @return the access control entries of the entry (for directories DirectoryAccessControlEntry objects) */
	public AccessControlEntry[] getPrincipalAccessControlEntries()
	{
		synchronized (FileSystem.LOCK)
		{
			List<AccessControlEntry> l_result = new ArrayList<AccessControlEntry>();
			for (String l_principalID : m_node.m_aces.keySet())
				l_result.add(newAce(l_principalID));
			return l_result.toArray(new AccessControlEntry[l_result.size()]);
		}
	}

	/** @return true if the context's user may change the entry's permissions */
	public boolean isUserPermissionable() throws BridelinException
	{
		return StoreSupport.canChangePermissions(m_context, this);
	}

	/** Stand-in internal: the rights (AccessControlEntry bits) of a principal's ACE; -1 if it has none. */
	public int getAclRights(String p_principalID)
	{
		synchronized (FileSystem.LOCK)
		{
			Integer l_rights = m_node.m_aces.get(p_principalID);
			return l_rights == null ? -1 : l_rights.intValue();
		}
	}

	/**
	 * Stand-in internal: sets the rights of a principal's ACE (-1 removes it); the context's user
	 * must be able to change the entry's permissions.
	 */
	public void setAclRights(final String p_principalID, int p_rights, Context p_context) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			checkExists(p_context);
			if (!StoreSupport.canChangePermissions(p_context, this))
				throw new EntryPermissionException(m_node.m_virtualServer, m_node.m_name, p_context);
			final Integer l_old = m_node.m_aces.get(p_principalID);
			if (p_rights < 0)
				m_node.m_aces.remove(p_principalID);
			else
				m_node.m_aces.put(p_principalID, Integer.valueOf(p_rights));
			StoreSupport.addUndo(p_context, new Runnable()
			{
				public void run()
				{
					synchronized (FileSystem.LOCK)
					{
						if (l_old == null)
							m_node.m_aces.remove(p_principalID);
						else
							m_node.m_aces.put(p_principalID, l_old);
					}
				}
			});
		}
	}

	private AccessControlEntry newAce(String p_principalID)
	{
		return m_node.isDirectory() ? new DirectoryAccessControlEntry(this, p_principalID)
			: new AccessControlEntry(this, p_principalID);
	}

	// ---------------------------------------------------------------- locks

	/** @return the entry's locks (expired ones left out) */
	public LockEntry[] getLocks()
	{
		synchronized (FileSystem.LOCK)
		{
			List<LockEntry> l_result = new ArrayList<LockEntry>();
			for (EntryNode.Lock l_lock : m_node.m_locks)
			{
				if (!l_lock.isExpired())
					l_result.add(new LockEntry(this, l_lock.m_token, l_lock.m_ownerID, l_lock.m_exclusive, l_lock.m_expires));
			}
			return l_result.toArray(new LockEntry[l_result.size()]);
		}
	}

	/**
	 * Stand-in internal: locks the entry for the context's user (WebDAV LOCK).
	 * @param p_timeoutSeconds 0 or less: no timeout
	 * @return the lock token
	 * @throws EntryLockedException if another principal holds an exclusive lock (or any lock, for an exclusive one)
	 */
	public String lock(boolean p_exclusive, long p_timeoutSeconds, Context p_context) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			checkExists(p_context);
			if (!StoreSupport.canWrite(p_context, this))
				throw new EntryWriteException(m_node.m_virtualServer, m_node.m_name, p_context);
			String l_user = StoreSupport.userOf(p_context);
			for (EntryNode.Lock l_lock : m_node.m_locks)
			{
				if (!l_lock.isExpired() && (l_lock.m_exclusive || p_exclusive) && !l_lock.m_ownerID.equals(l_user))
					throw new EntryLockedException(m_node.m_virtualServer, m_node.m_name, p_context);
			}
			final EntryNode.Lock l_lock = new EntryNode.Lock("opaquelocktoken:" + java.util.UUID.randomUUID(),
				l_user == null ? StoreSupport.administratorID() : l_user, p_exclusive,
				p_timeoutSeconds > 0 ? new Timestamp(System.currentTimeMillis() + p_timeoutSeconds * 1000L) : null);
			m_node.m_locks.add(l_lock);
			StoreSupport.addUndo(p_context, new Runnable()
			{
				public void run()
				{
					synchronized (FileSystem.LOCK)
					{
						m_node.m_locks.remove(l_lock);
					}
				}
			});
			return l_lock.m_token;
		}
	}

	/**
	 * Stand-in internal: removes a lock (WebDAV UNLOCK); its owner (or one who may change the
	 * entry's permissions) may. A lock-null resource goes away with its last lock.
	 * @return false if the entry has no lock of that token
	 */
	public boolean unlock(String p_token, Context p_context) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			for (final EntryNode.Lock l_lock : m_node.m_locks)
			{
				if (!l_lock.m_token.equals(p_token))
					continue;
				if (!l_lock.m_ownerID.equals(StoreSupport.userOf(p_context)) && !StoreSupport.canChangePermissions(p_context, this))
					throw new EntryLockedException(m_node.m_virtualServer, m_node.m_name, p_context);
				m_node.m_locks.remove(l_lock);
				StoreSupport.addUndo(p_context, new Runnable()
				{
					public void run()
					{
						synchronized (FileSystem.LOCK)
						{
							m_node.m_locks.add(l_lock);
						}
					}
				});
				if (m_node.m_kind == EntryNode.NULL_RESOURCE && m_node.m_locks.isEmpty())
					FileSystem.removeSubtree(m_node, p_context);
				return true;
			}
			return false;
		}
	}

	// ---------------------------------------------------------------- subscriptions and comments

	/** @return every subscription on the entry (expired ones left out) */
	public Subscription[] getSubscriptions()
	{
		return getSubscriptions(null);
	}

	/** @return the principal's subscriptions on the entry (expired ones left out) */
	public Subscription[] getSubscriptions(String p_principalID)
	{
		synchronized (FileSystem.LOCK)
		{
			List<Subscription> l_result = new ArrayList<Subscription>();
			for (EntryNode.Sub l_sub : m_node.m_subscriptions)
			{
				if ((p_principalID == null || l_sub.m_principalID.equals(p_principalID)) && !Subscription.isExpired(l_sub))
					l_result.add(new Subscription(this, l_sub));
			}
			return l_result.toArray(new Subscription[l_result.size()]);
		}
	}

	/**
	 * Stand-in internal: subscribes a principal to changes of the entry; the context's user must
	 * be able to read it. A principal already subscribed keeps its one subscription.
	 * @param p_expiration when it ends (Subscription.DOES_NOT_EXPIRE: never)
	 */
	public Subscription createSubscription(String p_principalID, Timestamp p_expiration, Context p_context) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			checkExists(p_context);
			if (!StoreSupport.canRead(p_context, this))
				throw new EntryReadException(m_node.m_virtualServer, m_node.m_name, p_context);
			Subscription[] l_existing = getSubscriptions(p_principalID);
			if (l_existing.length > 0)
				return l_existing[0];
			final EntryNode.Sub l_sub = new EntryNode.Sub(s_nextSubscriptionID++, p_principalID, p_expiration);
			m_node.m_subscriptions.add(l_sub);
			StoreSupport.addUndo(p_context, new Runnable()
			{
				public void run()
				{
					synchronized (FileSystem.LOCK)
					{
						m_node.m_subscriptions.remove(l_sub);
					}
				}
			});
			return new Subscription(this, l_sub);
		}
	}

	/** Removes a subscription (called by Subscription.delete). */
	void removeSubscription(final EntryNode.Sub p_sub)
	{
		synchronized (FileSystem.LOCK)
		{
			final int l_index = m_node.m_subscriptions.indexOf(p_sub);
			if (l_index < 0)
				return;
			m_node.m_subscriptions.remove(l_index);
			StoreSupport.addUndo(m_context, new Runnable()
			{
				public void run()
				{
					synchronized (FileSystem.LOCK)
					{
						m_node.m_subscriptions.add(Math.min(l_index, m_node.m_subscriptions.size()), p_sub);
					}
				}
			});
		}
	}

	/**
	 * Adds a comment by a principal.
	 * @return the comment, or null if the context's user may not change the entry (or it is gone)
	 */
	public Comment createComment(String p_principalID, String p_text)
	{
		synchronized (FileSystem.LOCK)
		{
			try
			{
				if (!m_node.m_alive || !StoreSupport.canWrite(m_context, this) || isLockedForOthers(m_context))
					return null;
			}
			catch (BridelinException l_e)
			{
				return null;
			}
			final EntryNode.Note l_note = new EntryNode.Note(s_nextCommentID++, p_principalID, p_text);
			m_node.m_comments.add(l_note);
			StoreSupport.addUndo(m_context, new Runnable()
			{
				public void run()
				{
					synchronized (FileSystem.LOCK)
					{
						m_node.m_comments.remove(l_note);
					}
				}
			});
			return new Comment(this, l_note);
		}
	}

	/** @return the entry's comments, oldest first */
	public Comment[] getComments()
	{
		synchronized (FileSystem.LOCK)
		{
			Comment[] l_result = new Comment[m_node.m_comments.size()];
			for (int i = 0; i < l_result.length; i++)
				l_result[i] = new Comment(this, m_node.m_comments.get(i));
			return l_result;
		}
	}

	// ---------------------------------------------------------------- delete

	/**
	 * Deletes the entry (a directory with everything below it). The context's user must be able
	 * to delete each entry, and no one else may hold a lock on any.
	 * @param p_useTrashcan true: the entry goes to the trash can that applies (if any, and it is
	 *        not in the trash already); false: it is removed for good
	 */
	public void delete(boolean p_useTrashcan) throws BridelinException
	{
		synchronized (FileSystem.LOCK)
		{
			checkExists(m_context);
			if (m_node.m_name.equals("/"))
				throw new EntryDeleteException(m_node.m_virtualServer, m_node.m_name, m_context);
			List<EntryNode> l_all = new ArrayList<EntryNode>();
			l_all.add(m_node);
			if (m_node.isDirectory())
				l_all.addAll(FileSystem.below(m_node));
			RecursiveDeleteException l_failures = new RecursiveDeleteException("can't delete " + m_node.m_name, m_context);
			for (EntryNode l_node : l_all)
			{
				FileSystemEntry l_entry = wrap(l_node, m_context);
				if (!StoreSupport.canDelete(m_context, l_entry))
					l_failures.addException(new EntryDeleteException(l_node.m_virtualServer, l_node.m_name, m_context));
				else if (l_entry.isLockedForOthers(m_context))
					l_failures.addException(new EntryLockedException(l_node.m_virtualServer, l_node.m_name, m_context));
			}
			if (l_failures.size() == 1 && l_all.size() == 1)
				throw (BridelinException)l_failures.elements().nextElement();
			if (l_failures.size() > 0)
				throw l_failures;
			EntryNode l_parent = FileSystem.parent(m_node);
			String l_trash = p_useTrashcan ? FileSystemDirectory.trashcanOf(l_parent) : null;
			if (l_trash != null && !FileSystemUtil.isSameOrBelow(m_node.m_name, l_trash)
				&& !FileSystemUtil.isSameOrBelow(l_trash, m_node.m_name))
			{
				EntryNode l_trashNode = FileSystemDirectory.ensureDirectory(m_node.m_virtualServer, l_trash, m_node, m_context);
				String l_target = FileSystemDirectory.freeName(l_trashNode, FileSystemUtil.getBaseName(m_node.m_name));
				FileSystem.moveSubtree(m_node, l_target, m_context);
				FileSystem.touch(l_trashNode, m_context);
			}
			else
				FileSystem.removeSubtree(m_node, m_context);
			if (l_parent != null)
				FileSystem.touch(l_parent, m_context);
		}
	}

	// ---------------------------------------------------------------- checks

	/** @throws EntryMissingException if the entry was deleted since it was found */
	void checkExists(Context p_context) throws BridelinException
	{
		if (!m_node.m_alive)
			throw new EntryMissingException(m_node.m_virtualServer, m_node.m_name, p_context);
	}

	/**
	 * @throws EntryMissingException if the entry is gone, EntryWriteException if the context's user
	 *         can't write it, EntryLockedException if another principal has locked it
	 */
	void checkWriteable(Context p_context) throws BridelinException
	{
		checkExists(p_context);
		if (!StoreSupport.canWrite(p_context, this))
			throw new EntryWriteException(m_node.m_virtualServer, m_node.m_name, p_context);
		if (isLockedForOthers(p_context))
			throw new EntryLockedException(m_node.m_virtualServer, m_node.m_name, p_context);
	}

	/** @return true if a principal other than the context's user holds an exclusive lock (never for a null context) */
	boolean isLockedForOthers(Context p_context)
	{
		String l_user = StoreSupport.userOf(p_context);
		if (p_context == null)
			return false;
		for (EntryNode.Lock l_lock : m_node.m_locks)
		{
			if (!l_lock.isExpired() && l_lock.m_exclusive && !l_lock.m_ownerID.equals(l_user))
				return true;
		}
		return false;
	}

	EntryNode node()
	{
		return m_node;
	}

	/** Two entry objects are equal when they stand for the same entry. */
	public boolean equals(Object p_other)
	{
		return p_other instanceof FileSystemEntry && ((FileSystemEntry)p_other).m_node == m_node;
	}

	public int hashCode()
	{
		return (int)m_node.m_id;
	}

	public String toString()
	{
		return getVirtualServer().getName() + ":" + getName();
	}

	private static int s_nextSubscriptionID = 1;
	private static long s_nextCommentID = 1;

	final EntryNode m_node;
	final Context m_context;
}
