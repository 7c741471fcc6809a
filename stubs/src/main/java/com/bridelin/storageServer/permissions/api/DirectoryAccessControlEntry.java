// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.permissions.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;

/**
 * The rights of a principal on a directory, with the rights it hands on to every entry below the
 * directory ("child inherit").
 */
public class DirectoryAccessControlEntry extends AccessControlEntry
{
	public DirectoryAccessControlEntry(FileSystemEntry p_directory, String p_principalID)
	{
		super(p_directory, p_principalID);
	}

	public boolean isChildInheritReadable()
	{
		return has(READ << INHERIT_SHIFT);
	}

	public boolean isChildInheritWriteable()
	{
		return has(WRITE << INHERIT_SHIFT);
	}

	public boolean isChildInheritDeleteable()
	{
		return has(DELETE << INHERIT_SHIFT);
	}

	public boolean isChildInheritPermissionable()
	{
		return has(PERMISSION << INHERIT_SHIFT);
	}

	public void setChildInheritReadable(boolean p_value) throws BridelinException
	{
		set(READ << INHERIT_SHIFT, p_value);
	}

	public void setChildInheritWriteable(boolean p_value) throws BridelinException
	{
		set(WRITE << INHERIT_SHIFT, p_value);
	}

	public void setChildInheritDeleteable(boolean p_value) throws BridelinException
	{
		set(DELETE << INHERIT_SHIFT, p_value);
	}

	public void setChildInheritPermissionable(boolean p_value) throws BridelinException
	{
		set(PERMISSION << INHERIT_SHIFT, p_value);
	}
}
