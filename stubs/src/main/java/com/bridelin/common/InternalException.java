// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common;

import com.bridelin.common.api.BridelinException;

/** A state of the server that should not happen (a programming error). */
public class InternalException extends BridelinException
{
    public InternalException(String p_message)
    {
        super(p_message);
    }

    public InternalException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }
}
