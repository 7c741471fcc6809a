// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.api;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Base of the server's checked exceptions; may wrap the exception that caused it. */
public class BridelinException extends Exception
{
    public BridelinException()
    {
        super();
    }

    public BridelinException(String p_message)
    {
        super(p_message);
    }

    public BridelinException(String p_message, Throwable p_cause)
    {
        super(p_message, p_cause);
    }

    public BridelinException(Throwable p_cause)
    {
        super(p_cause == null ? null : p_cause.getMessage(), p_cause);
    }

    /** True if this exception or any exception it wraps (its cause chain) is an instance of p_class. */
    public boolean isWrappedInstanceOf(Class<?> p_class)
    {
        if (p_class == null)
            return false;
        Throwable l_t = this;
        int l_depth = 0;
        while (l_t != null && l_depth++ < 100)
        {
            if (p_class.isInstance(l_t))
                return true;
            if (l_t.getCause() == l_t)
                break;
            l_t = l_t.getCause();
        }
        return false;
    }

    /** The stack trace (with causes) as printed by printStackTrace. */
    public String getStackTraceAsString()
    {
        StringWriter l_sw = new StringWriter();
        PrintWriter l_pw = new PrintWriter(l_sw);
        printStackTrace(l_pw);
        l_pw.flush();
        return l_sw.toString();
    }
}
