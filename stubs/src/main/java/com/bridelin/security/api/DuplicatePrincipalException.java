// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

/** A principal with the ID exists already. */
public class DuplicatePrincipalException extends com.bridelin.common.api.BridelinException
{
    public DuplicatePrincipalException(String p_message)
    {
        super(p_message);
    }

    public DuplicatePrincipalException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }
}
