// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.api;

import com.bridelin.common.VirtualServerImpl;

/**
 * A virtual server: a named document space answering on network addresses. The stand-in has one,
 * the settings' virtual server ("default"), which every host name resolves to.
 */
public abstract class VirtualServer
{
    /** The server's name. */
    public abstract String getName();

    /** The network addresses the server answers on. */
    public abstract NetworkAddress[] findAllNetworkAddresses() throws BridelinException;

    /** The default virtual server. */
    public static VirtualServer getDefaultVirtualServer()
    {
        return VirtualServerImpl.getDefault();
    }

    /** The virtual server of the name; null when there is none (or the name is null). */
    public static VirtualServer find(String p_name)
    {
        if (p_name == null)
            return null;
        VirtualServer l_default = getDefaultVirtualServer();
        return l_default.getName().equalsIgnoreCase(p_name) ? l_default : null;
    }

    public boolean equals(Object p_obj)
    {
        return (p_obj instanceof VirtualServer) && ((VirtualServer) p_obj).getName().equals(getName());
    }

    public int hashCode()
    {
        return getName().hashCode();
    }

    public String toString()
    {
        return getName();
    }
}
