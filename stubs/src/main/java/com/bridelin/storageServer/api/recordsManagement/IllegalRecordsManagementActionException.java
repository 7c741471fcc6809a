// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement;

import com.bridelin.common.api.BridelinException;

/** Thrown when a records-management action does not fit the entry it is asked for. */
public class IllegalRecordsManagementActionException extends BridelinException
{
    public IllegalRecordsManagementActionException(String p_message)
    {
        super(p_message);
    }
}
