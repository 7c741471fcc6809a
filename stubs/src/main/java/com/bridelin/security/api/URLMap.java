// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

import java.util.ArrayList;
import java.util.List;

/** A resource of the principal URL space (see PrincipalManager.mapPrincipalURLSpace): its URL and properties. */
public class URLMap
{
    private final String m_url;
    private final List<Property> m_properties = new ArrayList<Property>();

    URLMap(String p_url, boolean p_collection, String p_displayName)
    {
        m_url = p_url;
        m_properties.add(new Property("DAV:", "resourcetype", p_collection ? "<D:collection/>" : ""));
        m_properties.add(new Property("DAV:", "displayname", p_displayName));
    }

    /** The full URL (principal servlet out prefix + path). */
    public String getURL()
    {
        return m_url;
    }

    /** The property of the namespace and name; null when the resource has none. */
    public Property getProperty(String p_namespace, String p_name)
    {
        for (Property l_p : m_properties)
        {
            if (l_p.getNamespace().equals(p_namespace) && l_p.getName().equals(p_name))
                return l_p;
        }
        return null;
    }
}
