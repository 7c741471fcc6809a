// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

/** Thrown when an entry is to be frozen, or disposed of, while its schedule is frozen. */
public class AlreadyFrozenException extends InvalidDispositionActionException
{
    public AlreadyFrozenException(String p_message)
    {
        super(p_message);
    }
}
