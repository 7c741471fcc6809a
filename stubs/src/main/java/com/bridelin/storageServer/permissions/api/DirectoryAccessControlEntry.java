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

	public void setChildInheritReadable(boolean p_value) throws BridelinException
	{
		set(READ << INHERIT_SHIFT, p_value);
	}
}
