package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.StorageServerContextFreeException;
import com.bridelin.fileSystem.batchedProcessing.BatchedFileSystemOperation;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;

/**
 * Adds every file met while traversing down to the given Archive.
 */

public class ArchiveEntryOperation
	extends BatchedFileSystemOperation
	{
	/**
	 *  @exclude exclude from javadoc
	 */
	 public String getOperationNameForLogging()
	   {
	   	// Name used in log messages and in the UP-traversal error below.
	   	return "BigZIP creating archive";
	  }
	/**
	 * @param p_archive The archive the files are added to.
	 * @param p_workingDir The directory whose name is stripped from the file names inside the archive.
	 */
	public ArchiveEntryOperation(Archive p_archive, String p_workingDir)
		{
		m_archive = p_archive; 
		m_workingDir = p_workingDir;
		}

	/**
	 *  @exclude exclude from javadoc
	 */
	public void doOperationOnOneEntry(FileSystemEntry p_entry, TraversingDirection p_direction, Context p_context)
		throws BridelinException
		{
		// Only the downward pass adds files. Directories are skipped, and their files are reached
		// as separate entries.
		if (p_direction == TraversingDirection.TR_DOWN)
			{
			// only files are added to the archive
      if (p_entry instanceof FileSystemFile)
      	{
      	try
      		{
      		m_archive.addFileToArchive( (FileSystemFile)p_entry, getFileNameForArchive( (FileSystemFile)p_entry ) );
      		}
      	catch (java.lang.Exception l_ex)
      		{
      		// Any failure is wrapped in the BridelinException type that this method is declared to
      		// throw.
      		throw new  StorageServerContextFreeException("Unexpected error when executing Archive.addFileToArchive() on entry " + p_entry.getName(), l_ex );
      		}
      	}
			}
		else // traversing up
			{
			// This operation supports only downward traversal, so being driven upward is reported
			// as an error.
			throw new StorageServerContextFreeException("TraversingDirection UP is not supported by operation " + getOperationNameForLogging());
			}		
		}

	private Archive m_archive = null;
	
	private String m_workingDir = null;

	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/ArchiveEntryOperation.java#1 $");
		}
	
	private String getFileNameForArchive( FileSystemFile p_file )
		{
		String l_filename = null;
		
		// Strip the workingDir from the filename:
		int l_prefixStrip = 1;
		// A null or one-character working directory (such as "/") strips just the leading slash.
		// Otherwise the directory plus its trailing slash is stripped: "/docs" (5) strips 6
		// characters, so "/docs/a.txt" becomes "a.txt".
		if ( m_workingDir != null && m_workingDir.length() != 1 )
			l_prefixStrip = m_workingDir.length() + 1;

		// Now strip that many characters off the front of the filename:
		l_filename = p_file.getName().substring( l_prefixStrip );

		WebuiLog.logTrace("ArchiveEntryOperation:65", "Working directory's name is " + m_workingDir +
			". Filename is " + p_file.getName() + ", length " + p_file.getName().length() +
			". We think the truncated filename is " + l_filename );
		return l_filename;
		}
	}
