// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.api;

import java.util.TimeZone;

/** A time zone known by its code (a java.util.TimeZone ID such as "GMT" or "America/New_York"). */
public class Timezone
{
    private final String m_code;
    private final TimeZone m_timeZone;

    private Timezone(String p_code, TimeZone p_timeZone)
    {
        m_code = p_code;
        m_timeZone = p_timeZone;
    }

    /** The time zone of the code; an unknown or empty code gives GMT. */
    public static Timezone findTimezone(String p_code)
    {
        String l_code = (p_code == null || p_code.trim().length() == 0) ? "GMT" : p_code.trim();
        return new Timezone(l_code, TimeZone.getTimeZone(l_code));
    }

    public TimeZone getJavaTimeZone()
    {
        return (TimeZone) m_timeZone.clone();
    }

    public String toString()
    {
        return m_code;
    }
}
