// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.security.api.roles;

import com.bridelin.common.api.VirtualServer;

import java.util.LinkedHashSet;
import java.util.Set;

/** A named right of a virtual server (e.g. XY_ABILITY_TO_CREATE_RECORDS) and the principals that hold it. */
public class Ability
{
    private final String m_name;
    private final String m_description;
    private final VirtualServer m_virtualServer;
    private final Set<String> m_holders = new LinkedHashSet<String>();

    Ability(String p_name, String p_description, VirtualServer p_virtualServer)
    {
        m_name = p_name;
        m_description = p_description;
        m_virtualServer = p_virtualServer;
    }

    /** The ability's name (also its message key). */
    public String getName()
    {
        return m_name;
    }

    /** Stand-in internal: the ability's key, "&lt;name&gt;@&lt;virtual server&gt;" (see RolesManager.findAbilityByKey). */
    public String getKey()
    {
        return m_name + "@" + m_virtualServer.getName();
    }

    String getDescription()
    {
        return m_description;
    }

    VirtualServer getVirtualServer()
    {
        return m_virtualServer;
    }

    /** The principal IDs (users or groups) holding the ability. */
    Set<String> getHolders()
    {
        return m_holders;
    }

    public String toString()
    {
        return getKey();
    }
}
