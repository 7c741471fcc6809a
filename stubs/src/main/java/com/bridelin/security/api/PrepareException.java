// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;

/** Preparing a transaction's commit failed; holds the exceptions of each failed part. */
public class PrepareException extends BridelinException
{
    private final Exception[] m_elements;

    public PrepareException(String p_message, Exception[] p_elements)
    {
        super(p_message, (p_elements != null && p_elements.length > 0) ? p_elements[0] : null);
        m_elements = (p_elements == null) ? new Exception[0] : p_elements.clone();
    }

    /** The exceptions of the failed parts. */
    public Exception[] elements()
    {
        return m_elements.clone();
    }
}
