// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

/** What happens to the entry when a retention phase's steps are done: transfer, accession or destruction. */
public abstract class RetentionResult
{
}
