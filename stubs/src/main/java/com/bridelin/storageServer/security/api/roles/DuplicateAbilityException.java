// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.security.api.roles;

import com.bridelin.common.api.BridelinException;

/** An ability of that name exists already. */
public class DuplicateAbilityException extends BridelinException
{
    public DuplicateAbilityException(String p_message)
    {
        super(p_message);
    }
}
