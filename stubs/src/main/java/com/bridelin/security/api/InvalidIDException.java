// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

/** The ID is not a valid principal ID (or names no principal). */
public class InvalidIDException extends com.bridelin.common.api.BridelinException
{
    public InvalidIDException(String p_message)
    {
        super(p_message);
    }

    public InvalidIDException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }
}
