// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.permissions.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.util.Collection;

/**
 * The rights one principal (a user, a group, or OWNER@PUBLIC, AUTHENTICATED@PUBLIC, ...) has on
 * an entry. Changes are made at once, in the context the entry was found with; that context's
 * user must be able to change the entry's permissions.
 */
public class AccessControlEntry
{
	/** Right bits. */
	public static final int READ = 1;
	public static final int WRITE = 2;
	public static final int DELETE = 4;
	public static final int PERMISSION = 8;
	/** A directory's right bit shifted by this gives the bit handing the right on to the entries below. */
	public static final int INHERIT_SHIFT = 4;
	public static final int ALL_RIGHTS = READ | WRITE | DELETE | PERMISSION;
	public static final int ALL_RIGHTS_INHERITED = ALL_RIGHTS | (ALL_RIGHTS << INHERIT_SHIFT);

	/** Made by FileSystemEntry.getAccessControlEntry / getPrincipalAccessControlEntries. */
	public AccessControlEntry(FileSystemEntry p_entry, String p_principalID)
	{
		m_entry = p_entry;
		m_principalID = p_principalID;
	}

	public String getPrincipalID()
	{
		return m_principalID;
	}

	/** @return the entry the rights are on */
	public FileSystemEntry getEntry()
	{
		return m_entry;
	}

	public boolean isReadable()
	{
		return has(READ);
	}

	public boolean isWriteable()
	{
		return has(WRITE);
	}

	public boolean isDeleteable()
	{
		return has(DELETE);
	}

	/** @return true if the principal may change the entry's permissions */
	public boolean isPermissionable()
	{
		return has(PERMISSION);
	}

	public void setReadable(boolean p_value) throws BridelinException
	{
		set(READ, p_value);
	}

	public void setWriteable(boolean p_value) throws BridelinException
	{
		set(WRITE, p_value);
	}

	public void setDeleteable(boolean p_value) throws BridelinException
	{
		set(DELETE, p_value);
	}

	/** Removes the principal's entry from the entry's access control list. */
	public void delete() throws BridelinException
	{
		m_entry.setAclRights(m_principalID, -1, m_entry.getContext());
	}

	protected boolean has(int p_bit)
	{
		int l_rights = m_entry.getAclRights(m_principalID);
		return l_rights >= 0 && (l_rights & p_bit) != 0;
	}

	protected void set(int p_bit, boolean p_value) throws BridelinException
	{
		int l_rights = Math.max(0, m_entry.getAclRights(m_principalID));
		m_entry.setAclRights(m_principalID, p_value ? (l_rights | p_bit) : (l_rights & ~p_bit), m_entry.getContext());
	}

	/**
	 * Stand-in internal, for the permission checks: true if one of the principals has the right on
	 * the entry by an ACE of the entry, or by an ACE of a directory above it that hands the right on
	 * (child inherit). The OWNER@PUBLIC ACE of an entry or directory counts for its own owner: the
	 * entry's owner gets the right its OWNER@PUBLIC ACE gives, an owner of a directory above the
	 * rights that directory's OWNER@PUBLIC ACE hands on.
	 * @param p_principalIDs the user's principal ID, its groups' IDs and the pseudo-principals that apply to it
	 * @param p_right READ, WRITE, DELETE or PERMISSION
	 */
	public static boolean isGranted(FileSystemEntry p_entry, String p_userID, Collection<String> p_principalIDs, int p_right)
	{
		int l_bit = p_right;
		for (FileSystemEntry l_entry = p_entry; l_entry != null; l_entry = l_entry.getParentDirectory())
		{
			boolean l_owner = p_userID != null && p_userID.equals(l_entry.getEntryOwnerPrincipalID());
			if (grants(l_entry, p_principalIDs, l_owner, l_bit))
				return true;
			l_bit = p_right << INHERIT_SHIFT;
		}
		return false;
	}

	private static boolean grants(FileSystemEntry p_entry, Collection<String> p_principalIDs, boolean p_owner, int p_bit)
	{
		int l_ownerRights = p_entry.getAclRights(OWNER_PRINCIPAL_ID);
		if (p_owner && l_ownerRights >= 0 && (l_ownerRights & p_bit) != 0)
			return true;
		for (String l_principalID : p_principalIDs)
		{
			int l_rights = p_entry.getAclRights(l_principalID);
			if (l_rights >= 0 && (l_rights & p_bit) != 0)
				return true;
		}
		return false;
	}

	/** The pseudo-principal that stands for the entry's owner. */
	public static final String OWNER_PRINCIPAL_ID = "OWNER@PUBLIC";

	protected final FileSystemEntry m_entry;
	private final String m_principalID;
}
