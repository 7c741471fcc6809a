// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.security.api.roles;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.Parameters;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The abilities of the virtual servers (in memory). Seeded on first use with the settings' list
 * "abilities" (holders: "ability.&lt;NAME&gt;.holders"); the administrator has every ability.
 */
public class RolesManager
{
    /** key ("name@vserver") -> ability */
    private static final Map<String, Ability> m_abilities = new LinkedHashMap<String, Ability>();
    private static boolean m_seeded = false;

    private static synchronized void seed()
    {
        if (m_seeded)
            return;
        m_seeded = true;
        VirtualServer l_vs = VirtualServer.getDefaultVirtualServer();
        for (String l_name : Parameters.getList("abilities"))
        {
            Ability l_ability = new Ability(l_name, "", l_vs);
            for (String l_holder : Parameters.getList("ability." + l_name + ".holders"))
                l_ability.getHolders().add(l_holder.indexOf('@') < 0 ? l_holder + "@" + l_vs.getName() : l_holder);
            m_abilities.put(l_ability.getKey(), l_ability);
        }
    }

    private static String key(String p_name, VirtualServer p_vs)
    {
        VirtualServer l_vs = (p_vs == null) ? VirtualServer.getDefaultVirtualServer() : p_vs;
        return p_name + "@" + l_vs.getName();
    }

    /** The ability of the name on the virtual server; null when there is none. */
    public static Ability findAbility(String p_name, VirtualServer p_vs, Context p_context) throws BridelinException
    {
        if (p_name == null)
            return null;
        seed();
        synchronized (m_abilities)
        {
            return m_abilities.get(key(p_name, p_vs));
        }
    }

    /** The ability of the key (see Ability.getKey); null when there is none. */
    public static Ability findAbilityByKey(String p_key, Context p_context) throws BridelinException
    {
        if (p_key == null)
            return null;
        seed();
        synchronized (m_abilities)
        {
            return m_abilities.get(p_key);
        }
    }

    /** The abilities of the virtual server, in creation order. */
    public static Ability[] getAbilities(VirtualServer p_vs, Context p_context) throws BridelinException
    {
        seed();
        String l_vsName = (p_vs == null ? VirtualServer.getDefaultVirtualServer() : p_vs).getName();
        List<Ability> l_ret = new ArrayList<Ability>();
        synchronized (m_abilities)
        {
            for (Ability l_a : m_abilities.values())
            {
                if (l_a.getVirtualServer().getName().equals(l_vsName))
                    l_ret.add(l_a);
            }
        }
        return l_ret.toArray(new Ability[l_ret.size()]);
    }

    /** Creates an ability (held by nobody but the administrator until granted). */
    public static Ability createAbility(String p_name, String p_description, VirtualServer p_vs, Context p_context) throws BridelinException
    {
        if (p_name == null || p_name.trim().length() == 0)
            throw new BridelinException("RolesManager: an ability needs a name");
        seed();
        final String l_key = key(p_name, p_vs);
        Ability l_ability;
        synchronized (m_abilities)
        {
            if (m_abilities.containsKey(l_key))
                throw new DuplicateAbilityException("RolesManager: ability exists: " + l_key);
            l_ability = new Ability(p_name, p_description == null ? "" : p_description,
                p_vs == null ? VirtualServer.getDefaultVirtualServer() : p_vs);
            m_abilities.put(l_key, l_ability);
        }
        ContextImpl.addUndo(p_context, new Runnable() {
            public void run()
            {
                synchronized (m_abilities)
                {
                    m_abilities.remove(l_key);
                }
            }
        });
        return l_ability;
    }

    /**
     * Stand-in internal: true if the user has the ability: the administrator always; others when
     * they or a group they are in hold it. A null ability is held by nobody but the administrator.
     */
    public static boolean principalHasAbility(UserBase p_user, Ability p_ability) throws BridelinException
    {
        if (p_user == null)
            return false;
        if (p_user.getPrincipalID().equals(Parameters.getAdministratorPrincipalID()))
            return true;
        if (p_ability == null)
            return false;
        List<String> l_holders;
        synchronized (m_abilities)
        {
            l_holders = new ArrayList<String>(p_ability.getHolders());
        }
        if (l_holders.contains(p_user.getPrincipalID()))
            return true;
        for (String l_holder : l_holders)
        {
            Principal l_p = PrincipalManager.findPrincipal(l_holder);
            if (l_p instanceof Group && PrincipalManager.isMemberOf(p_user, (Group) l_p))
                return true;
        }
        return false;
    }
}
