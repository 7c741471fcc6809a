// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

/** A security (principal or permission) operation failed. */
public class WFSSecurityException extends com.bridelin.common.api.BridelinException
{
    public WFSSecurityException(String p_message)
    {
        super(p_message);
    }

    public WFSSecurityException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }
}
