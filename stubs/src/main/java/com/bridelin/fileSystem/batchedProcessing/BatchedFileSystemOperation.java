// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.fileSystem.batchedProcessing;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;

/**
 * An operation that a BatchedFileSystemOperator runs on each entry of a tree: on the way down
 * (every entry, a directory before what it holds) and, unless it is the last operation of the
 * run, on the way up (each directory again, after what it holds).
 */
public abstract class BatchedFileSystemOperation
{
	/** Which pass of the walk an entry is met on. */
	public enum TraversingDirection
	{
		/** first visit, a directory before its contents */
		TR_DOWN,
		/** second visit of a directory, after its contents */
		TR_UP
	}

	/** Does the operation's work on one entry; an exception stops the walk and fails the operation. */
	public abstract void doOperationOnOneEntry(FileSystemEntry p_entry, TraversingDirection p_direction, Context p_context)
		throws BridelinException;

	/** @return the operation's name for log messages */
	public abstract String getOperationNameForLogging();
}
