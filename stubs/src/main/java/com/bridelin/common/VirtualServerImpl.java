// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.NetworkAddress;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.Parameters;

/** The virtual server of the settings file (name, host, port, protocol). */
public class VirtualServerImpl extends VirtualServer
{
    private static VirtualServerImpl m_default;

    private final String m_name;
    private final NetworkAddress[] m_addresses;

    private VirtualServerImpl(String p_name, NetworkAddress[] p_addresses)
    {
        m_name = p_name;
        m_addresses = p_addresses;
    }

    /** The one virtual server, made from the settings on first use. */
    public static synchronized VirtualServerImpl getDefault()
    {
        if (m_default == null)
        {
            NetworkAddress l_primary = new NetworkAddress(Parameters.getVirtualServerProtocol(),
                Parameters.getVirtualServerHost(), Parameters.getVirtualServerPort(), true);
            m_default = new VirtualServerImpl(Parameters.getVirtualServerName(), new NetworkAddress[] { l_primary });
        }
        return m_default;
    }

    public String getName()
    {
        return m_name;
    }

    public NetworkAddress[] findAllNetworkAddresses() throws BridelinException
    {
        return m_addresses.clone();
    }

    /** The address marked primary; the first one when none is. */
    public NetworkAddress getPrimaryNetworkAddress(Context p_context) throws BridelinException
    {
        for (int i = 0; i < m_addresses.length; i++)
        {
            if (m_addresses[i].isPrimary(p_context))
                return m_addresses[i];
        }
        return m_addresses.length > 0 ? m_addresses[0] : null;
    }
}
