// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A group of principals (members by principal ID). */
public class Group extends Principal
{
    private final Set<String> m_members = new LinkedHashSet<String>();

    protected Group(String p_principalID, String p_id, String p_location, String p_displayName)
    {
        super(p_principalID, p_id, p_location, p_displayName);
    }

    /** Adds a member (the store seeds groups from the settings). */
    void addMember(String p_principalID)
    {
        synchronized (m_members)
        {
            m_members.add(p_principalID);
        }
    }

    /** The direct members (principals that no longer exist are left out). */
    public Principal[] getMembers()
    {
        List<Principal> l_members = new ArrayList<Principal>();
        synchronized (m_members)
        {
            for (String l_m : m_members)
            {
                Principal l_p = BridelinCorePrincipalManager.lookup(l_m);
                if (l_p != null)
                    l_members.add(l_p);
            }
        }
        return l_members.toArray(new Principal[l_members.size()]);
    }

    /** True if the principal is a member, directly or through a member group. */
    boolean isMember(String p_principalID, Set<String> p_seen)
    {
        List<String> l_members;
        synchronized (m_members)
        {
            l_members = new ArrayList<String>(m_members);
        }
        if (l_members.contains(p_principalID))
            return true;
        for (String l_m : l_members)
        {
            if (p_seen.add(l_m))
            {
                Principal l_p = BridelinCorePrincipalManager.lookup(l_m);
                if (l_p instanceof Group && ((Group) l_p).isMember(p_principalID, p_seen))
                    return true;
            }
        }
        return false;
    }
}
