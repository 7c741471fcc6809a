// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import com.bridelin.storageServer.api.recordsManagement.IllegalRecordsManagementActionException;

/** Thrown when a disposition rule, phase or schedule action is not allowed (name clash, in use, wrong state). */
public class InvalidDispositionActionException extends IllegalRecordsManagementActionException
{
    public InvalidDispositionActionException(String p_message)
    {
        super(p_message);
    }
}
