// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.api;

import java.net.MalformedURLException;

/** A URL made of protocol, host, port and file; its text always names the port. */
public class URL
{
    private final java.net.URL m_url;

    public URL(String p_protocol, String p_host, int p_port, String p_file) throws MalformedURLException
    {
        m_url = new java.net.URL(p_protocol, p_host, p_port, p_file == null ? "" : p_file);
    }

    public String toString()
    {
        return m_url.toString();
    }
}
