// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api.security;

import com.bridelin.security.api.Context;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;

/**
 * The workflow engine's look-ups of the platform's principals and abilities.
 */
class Principals
{
    private Principals()
    {
    }

    /**
     * The principal with the ID (full or bare), or null.
     */
    static Principal find(String p_id)
    {
        if (p_id == null || p_id.length() == 0)
        {
            return null;
        }
        try
        {
            return PrincipalManager.findPrincipal(p_id);
        }
        catch (Exception l_e)
        {
            return null;
        }
    }

    /**
     * True if the ID is of an existing user or group (not the unauthenticated principal).
     */
    static boolean isUserOrGroup(String p_id)
    {
        Principal l_principal = find(p_id);
        return (l_principal instanceof UserBase || l_principal instanceof Group)
            && !PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID.equals(l_principal.getPrincipalID());
    }

    static boolean isAdministrator(String p_id)
    {
        Principal l_principal = find(p_id);
        return l_principal != null && l_principal.getPrincipalID().equals(Parameters.getAdministratorPrincipalID());
    }

    /**
     * True if p_id is p_other, or is a member (directly or through groups) of the group p_other.
     */
    static boolean isOrIsIn(String p_id, String p_other)
    {
        Principal l_principal = find(p_id);
        Principal l_other = find(p_other);
        if (l_principal == null || l_other == null)
        {
            return false;
        }
        if (l_principal.getPrincipalID().equals(l_other.getPrincipalID()))
        {
            return true;
        }
        return l_other instanceof Group && PrincipalManager.isMemberOf(l_principal, (Group)l_other);
    }

    /**
     * True if the user has the ability with the key.
     */
    static boolean hasAbility(String p_userId, String p_abilityKey, Context p_context)
    {
        Principal l_user = find(p_userId);
        if (!(l_user instanceof UserBase))
        {
            return false;
        }
        try
        {
            Ability l_ability = RolesManager.findAbilityByKey(p_abilityKey, p_context);
            return l_ability != null && RolesManager.principalHasAbility((UserBase)l_user, l_ability);
        }
        catch (Exception l_e)
        {
            return false;
        }
    }

    /**
     * True if there is an ability with the key.
     */
    static boolean abilityExists(String p_abilityKey, Context p_context)
    {
        try
        {
            return RolesManager.findAbilityByKey(p_abilityKey, p_context) != null;
        }
        catch (Exception l_e)
        {
            return false;
        }
    }

    /**
     * The principal ID of the context's user, or null.
     */
    static String contextUserId(Context p_context)
    {
        if (p_context == null || p_context.getContextUser() == null)
        {
            return null;
        }
        return p_context.getContextUser().getPrincipalID();
    }
}
