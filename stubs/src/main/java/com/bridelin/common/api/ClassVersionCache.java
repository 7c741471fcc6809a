// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.api;

import java.util.ArrayList;
import java.util.List;

/** Collects the version strings that classes register in their static initializers. */
public class ClassVersionCache
{
    private static final List<String> m_versions = new ArrayList<String>();

    public static void addClass(String p_version)
    {
        synchronized (m_versions)
        {
            if (p_version != null && !m_versions.contains(p_version))
                m_versions.add(p_version);
        }
    }
}
