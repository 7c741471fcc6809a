// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webview.util;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Finding users and groups for the web views. */
public class UsersUtil
{
    /** What the search text is matched against. */
    public enum SearchField { DISPLAY_NAME, USER_ID, DISPLAY_NAME_AND_USER_ID }

    /** Which principals are searched. */
    public enum SearchScope { USERS, GROUPS, USERS_AND_GROUPS }

    /**
     * The users and/or groups whose display name and/or ID contains the text (case-insensitive),
     * in the location ("%" or empty: all), at most p_max. A null field means both fields, a null
     * scope both users and groups.
     */
    public static Principal[] searchForPrincipals(String p_contains, SearchScope p_scope, SearchField p_field,
                                                  String p_location, int p_max, Context p_context) throws BridelinException
    {
        SearchField l_field = (p_field == null) ? SearchField.DISPLAY_NAME_AND_USER_ID : p_field;
        SearchScope l_scope = (p_scope == null) ? SearchScope.USERS_AND_GROUPS : p_scope;
        Map<String, Principal> l_found = new LinkedHashMap<String, Principal>();
        if (l_field != SearchField.DISPLAY_NAME)
            collect(PrincipalManager.searchForPrincipals(p_contains, null, p_location, 0, p_context).getPrincipals(), l_scope, l_found);
        if (l_field != SearchField.USER_ID)
            collect(PrincipalManager.searchForPrincipals(null, p_contains, p_location, 0, p_context).getPrincipals(), l_scope, l_found);
        List<Principal> l_ret = new ArrayList<Principal>(l_found.values());
        if (p_max > 0 && l_ret.size() > p_max)
            l_ret = l_ret.subList(0, p_max);
        return l_ret.toArray(new Principal[l_ret.size()]);
    }

    private static void collect(Principal[] p_principals, SearchScope p_scope, Map<String, Principal> p_found)
    {
        for (Principal l_p : p_principals)
        {
            boolean l_ok = (l_p instanceof UserBase) ? p_scope != SearchScope.GROUPS
                                                      : (l_p instanceof Group) && p_scope != SearchScope.USERS;
            if (l_ok)
                p_found.put(l_p.getPrincipalID(), l_p);
        }
    }
}
