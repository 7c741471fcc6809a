// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;

import java.util.ArrayList;
import java.util.List;

/**
 * Finding principals. The stand-in has one principal directory, the server's own
 * (BridelinCorePrincipalManager).
 *
 * The principal URL space (mapPrincipalURLSpace) is: "/" (all users and groups), "/users/" and
 * "/groups/" (collections), "/users/&lt;id&gt;" and "/groups/&lt;id&gt;"; its URLs are the paths behind the
 * principal servlet out prefix.
 */
public class PrincipalManager
{
    /** The principal ID of the unauthenticated principal (the same String object it returns). */
    public static final String UNAUTHENTICATED_PRINCIPAL_ID = "UNAUTHENTICATED@PUBLIC";

    private static final String USERS = "/users/";
    private static final String GROUPS = "/groups/";

    /** The principal of the ID ("id@location", or a bare id of the default location); null if none. */
    public static Principal findPrincipal(String p_principalID) throws BridelinException
    {
        return BridelinCorePrincipalManager.lookup(p_principalID);
    }

    /** The principal of the ID, read from the directory itself; null if none. */
    public static Principal findPrincipalBase(String p_principalID) throws BridelinException
    {
        return BridelinCorePrincipalManager.lookup(p_principalID);
    }

    /** The user of the ID; null when there is none or the principal is not a user. */
    public static UserBase findUser(String p_principalID) throws BridelinException
    {
        Principal l_p = BridelinCorePrincipalManager.lookup(p_principalID);
        return (l_p instanceof UserBase) ? (UserBase) l_p : null;
    }

    /** The user of the ID in the location (virtual server name); null if none. */
    public static UserBase findUser(String p_id, String p_location) throws BridelinException
    {
        if (p_id == null)
            return null;
        return findUser((p_location == null || p_location.length() == 0 || p_id.indexOf('@') >= 0) ? p_id : p_id + "@" + p_location);
    }

    public static BridelinCorePrincipalManager getBridelinCorePrincipalManagerImpl()
    {
        return BridelinCorePrincipalManager.getInstance();
    }

    /** The principal directory the web application uses (the server's own). */
    public static PrincipalManagerBase getPreferredPrincipalManagerImpl(ContextConfigData p_config)
    {
        return BridelinCorePrincipalManager.getInstance();
    }

    /** The principal directory the user comes from (the server's own). */
    public static PrincipalManagerBase getPrincipalManagerImplFromPrincipalBase(UserBase p_user)
    {
        return BridelinCorePrincipalManager.getInstance();
    }

    /** The locations users may be searched in. */
    public static String[] getSearchableUserLocations(Context p_context) throws WFSSecurityException
    {
        return new String[] { VirtualServer.getDefaultVirtualServer().getName() };
    }

    /** The locations groups may be searched in. */
    public static String[] getSearchableGroupLocations(Context p_context) throws WFSSecurityException
    {
        return new String[] { VirtualServer.getDefaultVirtualServer().getName() };
    }

    /**
     * Users and groups whose ID contains the ID criterion and whose display name contains the
     * display name criterion (case-insensitive; empty, null or "%" criteria match all; "%" inside
     * a criterion matches any text), in the location ("%", empty or null: all), at most p_max.
     */
    public static PrincipalArray searchForPrincipals(String p_idCriteria, String p_displayNameCriteria, String p_location,
                                                     int p_max, Context p_context) throws BridelinException
    {
        List<Principal> l_found = new ArrayList<Principal>();
        for (Principal l_p : BridelinCorePrincipalManager.allPrincipals())
        {
            if (p_max > 0 && l_found.size() >= p_max)
                break;
            if (!isListed(l_p))
                continue;
            if (p_location != null && p_location.length() > 0 && !"%".equals(p_location) && !p_location.equals(l_p.getLocation()))
                continue;
            if (matches(l_p.getID(), p_idCriteria) && matches(l_p.getDisplayName(), p_displayNameCriteria))
                l_found.add(l_p);
        }
        return new PrincipalArray(l_found.toArray(new Principal[l_found.size()]), false);
    }

    /** Stand-in internal: true if the principal is a member of the group, directly or through member groups. */
    public static boolean isMemberOf(Principal p_principal, Group p_group)
    {
        return p_principal != null && p_group != null && p_group.isMember(p_principal.getPrincipalID(), new java.util.HashSet<String>());
    }

    /**
     * Stand-in internal (permission checks): the principal IDs whose ACEs apply to the principal:
     * its own, those of the groups it is in (directly or through groups), ALL_PRINCIPALS@PUBLIC,
     * and AUTHENTICATED@PUBLIC for signed-in users and groups (not tickets or the unauthenticated
     * principal).
     */
    public static List<String> getApplicablePrincipalIDs(Principal p_principal)
    {
        List<String> l_ret = new ArrayList<String>();
        if (p_principal == null)
            return l_ret;
        l_ret.add(p_principal.getPrincipalID());
        for (Principal l_p : BridelinCorePrincipalManager.allPrincipals())
        {
            if (l_p instanceof Group && !l_p.equals(p_principal) && isMemberOf(p_principal, (Group) l_p))
                l_ret.add(l_p.getPrincipalID());
        }
        l_ret.add("ALL_PRINCIPALS@PUBLIC");
        if (!(p_principal instanceof Ticket) && !UNAUTHENTICATED_PRINCIPAL_ID.equals(p_principal.getPrincipalID()))
            l_ret.add("AUTHENTICATED@PUBLIC");
        return l_ret;
    }

    /** True for the users and groups that searches and listings show. */
    static boolean isListed(Principal p_principal)
    {
        if (p_principal instanceof Ticket || p_principal instanceof ContactList)
            return false;
        if (PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID.equals(p_principal.getPrincipalID()))
            return false;
        return (p_principal instanceof UserBase) || (p_principal instanceof Group);
    }

    /** Case-insensitive "contains", with "%" standing for any text. */
    static boolean matches(String p_value, String p_criterion)
    {
        if (p_criterion == null || p_criterion.length() == 0 || "%".equals(p_criterion))
            return true;
        if (p_value == null)
            return false;
        String l_value = p_value.toLowerCase();
        String[] l_parts = p_criterion.toLowerCase().split("%", -1);
        int l_pos = 0;
        for (String l_part : l_parts)
        {
            if (l_part.length() == 0)
                continue;
            int l_at = l_value.indexOf(l_part, l_pos);
            if (l_at < 0)
                return false;
            l_pos = l_at + l_part.length();
        }
        return true;
    }

    /**
     * The resources of the principal URL space at the path: depth "0" the resource itself, depth
     * "1" the resource then its children. An unknown path gives an empty array.
     */
    public static URLMap[] mapPrincipalURLSpace(String p_url, String p_depth, Context p_context) throws BridelinException
    {
        String l_prefix = Parameters.getPrincipalServletOutPrefix();
        String l_path = (p_url == null || p_url.length() == 0) ? "/" : p_url;
        if (l_prefix.length() > 0 && l_path.startsWith(l_prefix))
            l_path = l_path.substring(l_prefix.length());
        if (!l_path.startsWith("/"))
            l_path = "/" + l_path;
        boolean l_children = "1".equals(p_depth);
        List<URLMap> l_ret = new ArrayList<URLMap>();

        if (l_path.equals("/"))
        {
            l_ret.add(new URLMap(l_prefix + "/", true, "All users and groups"));
            if (l_children)
            {
                l_ret.add(new URLMap(l_prefix + USERS, true, "Users"));
                l_ret.add(new URLMap(l_prefix + GROUPS, true, "Groups"));
            }
        }
        else if (l_path.equals(USERS) || l_path.equals("/users") || l_path.equals(GROUPS) || l_path.equals("/groups"))
        {
            boolean l_users = l_path.startsWith("/users");
            String l_base = l_users ? USERS : GROUPS;
            l_ret.add(new URLMap(l_prefix + l_base, true, l_users ? "Users" : "Groups"));
            if (l_children)
            {
                for (Principal l_p : BridelinCorePrincipalManager.allPrincipals())
                {
                    if (isListed(l_p) && ((l_p instanceof UserBase) == l_users))
                        l_ret.add(new URLMap(l_prefix + l_base + l_p.getID(), false, l_p.getDisplayName()));
                }
            }
        }
        else
        {
            boolean l_users = l_path.startsWith(USERS);
            if (l_users || l_path.startsWith(GROUPS))
            {
                String l_id = l_path.substring((l_users ? USERS : GROUPS).length());
                Principal l_p = BridelinCorePrincipalManager.lookup(l_id);
                if (l_p != null && isListed(l_p) && ((l_p instanceof UserBase) == l_users))
                    l_ret.add(new URLMap(l_prefix + l_path, false, l_p.getDisplayName()));
            }
        }
        return l_ret.toArray(new URLMap[l_ret.size()]);
    }
}
