// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.security.api.Context;

/**
 * A lock-null resource: a name locked (WebDAV LOCK) before anything was made there. It has locks
 * but no content; making a file or directory of that name replaces it and keeps the locks.
 */
public class FileSystemNullResource extends FileSystemEntry
{
	FileSystemNullResource(EntryNode p_node, Context p_context)
	{
		super(p_node, p_context);
	}
}
