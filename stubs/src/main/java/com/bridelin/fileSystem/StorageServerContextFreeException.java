// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.fileSystem;

import com.bridelin.storageServer.api.StorageServerException;

/** A storage server failure raised where no context is at hand (e.g. in batched operations). */
public class StorageServerContextFreeException extends StorageServerException
{
	public StorageServerContextFreeException(String p_message)
	{
		super(p_message, (Throwable)null);
	}

	public StorageServerContextFreeException(String p_message, Throwable p_cause)
	{
		super(p_message, p_cause);
	}
}
