// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

/** The password does not meet the rules (at least 6 characters). */
public class PasswordException extends com.bridelin.common.api.BridelinException
{
    public PasswordException(String p_message)
    {
        super(p_message);
    }

    public PasswordException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }
}
