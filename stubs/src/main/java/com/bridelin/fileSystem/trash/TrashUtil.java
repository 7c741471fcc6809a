// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.fileSystem.trash;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidTrashCanException;

/**
 * Trash cans: a directory may name one (FileSystemDirectory.changeTrashcan), which takes what is
 * deleted in it and below. Overwriting an unversioned file puts the old content in the trash's
 * overwritten-files directory.
 */
public class TrashUtil
{
	/** Stand-in internal: the name of the overwritten-files directory inside each trash can. */
	public static final String OVERWRITTEN_FILES_DIRECTORY = "Overwritten Files";

	/**
	 * @param p_trashcanPath full name of a trash can
	 * @return the own name of the directory in that trash can that keeps overwritten files
	 * @throws InvalidTrashCanException if no directory uses p_trashcanPath as its trash can
	 */
	public static String getOverwrittenFilesDirectoryName(String p_trashcanPath, VirtualServer p_virtualServer, Context p_context)
		throws BridelinException
	{
		if (!isTrashcan(p_virtualServer, p_trashcanPath, p_context))
			throw new InvalidTrashCanException(p_virtualServer, p_trashcanPath, p_context);
		return OVERWRITTEN_FILES_DIRECTORY;
	}

	/**
	 * Stand-in internal: true if p_path is the trash can of its parent directory or of one above
	 * it (the one that applies there).
	 */
	public static boolean isTrashcan(VirtualServer p_virtualServer, String p_path, Context p_context) throws BridelinException
	{
		if (p_path == null)
			return false;
		String l_path = FileSystemUtil.normalize(p_path);
		if (l_path.equals("/"))
			return false;
		FileSystemEntry l_parent = FileSystem.findEntry(p_virtualServer, FileSystemUtil.getParentFullName(l_path), false, p_context);
		return l_parent instanceof FileSystemDirectory && l_path.equals(((FileSystemDirectory)l_parent).getTrashcanPath());
	}
}
