// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

/** Thrown when an entry whose schedule is not frozen is to be unfrozen. */
public class NotFrozenException extends InvalidDispositionActionException
{
    public NotFrozenException(String p_message)
    {
        super(p_message);
    }
}
