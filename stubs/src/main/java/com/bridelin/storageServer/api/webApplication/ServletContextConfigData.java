// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.webApplication;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/** The configuration of the web application at a servlet context path. */
public class ServletContextConfigData extends ContextConfigData
{
    private static final Map<String, ServletContextConfigData> m_byPath = new HashMap<String, ServletContextConfigData>();

    private final String m_contextPath;

    private ServletContextConfigData(String p_contextPath)
    {
        m_contextPath = p_contextPath;
    }

    /** The configuration of the web application the request came in on. */
    public static ServletContextConfigData getServletContextConfig(HttpServletRequest p_req)
    {
        return getServletContextConfig(p_req == null ? "" : p_req.getContextPath());
    }

    /** The configuration of the web application at the context path ("" for the root). */
    public static ServletContextConfigData getServletContextConfig(String p_contextPath)
    {
        String l_path = (p_contextPath == null || p_contextPath.equals("/")) ? "" : p_contextPath;
        synchronized (m_byPath)
        {
            ServletContextConfigData l_config = m_byPath.get(l_path);
            if (l_config == null)
            {
                l_config = new ServletContextConfigData(l_path);
                m_byPath.put(l_path, l_config);
            }
            return l_config;
        }
    }

    public String toString()
    {
        return "ServletContextConfigData[" + m_contextPath + "]";
    }
}
