// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

/** Signing in failed (unknown user, wrong password). */
public class AuthenticationException extends com.bridelin.common.api.BridelinException
{
    public AuthenticationException(String p_message)
    {
        super(p_message);
    }

    public AuthenticationException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }
}
