// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

/** A principal property's namespace and name. */
public class PropertyName
{
    private final String m_namespaceName;
    private final String m_name;

    PropertyName(String p_namespaceName, String p_name)
    {
        m_namespaceName = p_namespaceName;
        m_name = p_name;
    }

    public String getNamespaceName()
    {
        return m_namespaceName;
    }

    public String getName()
    {
        return m_name;
    }
}
