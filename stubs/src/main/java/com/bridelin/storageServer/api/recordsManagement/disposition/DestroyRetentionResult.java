// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

/** The entry is destroyed; this ends its schedule. */
public class DestroyRetentionResult extends RetentionResult
{
}
