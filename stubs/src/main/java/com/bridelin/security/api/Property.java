// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

/** A property of a principal resource (see URLMap): namespace, name and text value. */
public class Property
{
    private final String m_namespace;
    private final String m_name;
    private final String m_value;

    Property(String p_namespace, String p_name, String p_value)
    {
        m_namespace = p_namespace;
        m_name = p_name;
        m_value = p_value;
    }

    String getNamespace()
    {
        return m_namespace;
    }

    String getName()
    {
        return m_name;
    }

    /** The text value (for DAV:resourcetype "&lt;D:collection/&gt;" on collections, "" otherwise). */
    public String getValue()
    {
        return m_value;
    }
}
