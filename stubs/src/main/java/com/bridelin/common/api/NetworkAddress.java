// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.api;

import com.bridelin.security.api.Context;

/** A protocol (0 http, 1 https), host and port a virtual server answers on. */
public class NetworkAddress
{
    /** Protocol number of http. */
    private static final int HTTP = 0;
    /** Protocol number of https. */
    private static final int HTTPS = 1;

    private final int m_protocol;
    private final String m_host;
    private final int m_port;
    private final boolean m_primary;

    /** Stand-in internal: made by the virtual server from the settings. */
    public NetworkAddress(String p_protocol, String p_host, int p_port, boolean p_primary)
    {
        m_protocol = "https".equalsIgnoreCase(p_protocol) ? HTTPS : HTTP;
        m_host = p_host;
        m_port = p_port;
        m_primary = p_primary;
    }

    /**
     * The virtual server answering on the host and port. The stand-in has one virtual server and
     * every host and port resolves to it.
     */
    public static VirtualServer findVirtualServer(String p_host, int p_port)
    {
        return VirtualServer.getDefaultVirtualServer();
    }

    public int getProtocol()
    {
        return m_protocol;
    }

    public String getHost()
    {
        return m_host;
    }

    public int getPort()
    {
        return m_port;
    }

    /** True for the virtual server's primary address. */
    public boolean isPrimary(Context p_context)
    {
        return m_primary;
    }

    /** "http://host:port" (the port left out when it is the protocol's default). */
    public String toString()
    {
        StringBuilder l_sb = new StringBuilder(m_protocol == HTTPS ? "https://" : "http://");
        l_sb.append(m_host);
        if (!((m_protocol == HTTP && m_port == 80) || (m_protocol == HTTPS && m_port == 443)))
            l_sb.append(':').append(m_port);
        return l_sb.toString();
    }
}
