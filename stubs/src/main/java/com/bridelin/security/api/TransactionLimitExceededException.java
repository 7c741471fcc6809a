// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

/** A transaction made more changes than the settings' transaction limit allows; it was rolled back. */
public class TransactionLimitExceededException extends com.bridelin.common.api.BridelinException
{
    public TransactionLimitExceededException(String p_message)
    {
        super(p_message);
    }

    public TransactionLimitExceededException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }
}
