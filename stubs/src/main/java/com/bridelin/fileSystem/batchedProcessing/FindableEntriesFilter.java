// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.fileSystem.batchedProcessing;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemNullResource;
import com.bridelin.storageServer.api.StoreSupport;

/**
 * Lets a batched operation see only the entries its user can find: existing entries (no lock-null
 * resources) the user may read. A directory left out is left out with everything in it.
 */
public class FindableEntriesFilter
{
	public FindableEntriesFilter()
	{
	}

	/** @return true if the operation should see the entry */
	public boolean accept(FileSystemEntry p_entry, Context p_context) throws BridelinException
	{
		return p_entry.exists() && !(p_entry instanceof FileSystemNullResource) && StoreSupport.canRead(p_context, p_entry);
	}
}
