// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.records5015;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidatorBase;
import com.bridelin.storageServer.properties.api.PropertyOwner;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Value choices that are ability names (e.g. the supplemental markings): a user may only give an
 * entry a choice whose ability he has.
 */
public class AbilityValuePropertyDefinitionValidator extends PropertyDefinitionValidatorBase
{
    public AbilityValuePropertyDefinitionValidator()
    {
        super();
    }

    /** The value choices whose ability the context's user has (all of them for a null context). */
    public Object[] getConstrainedValueChoices(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        Object[] l_choices = getValueChoices();
        if (p_context == null || l_choices == null)
            return l_choices;
        VirtualServer l_vServer = p_entry != null ? p_entry.getVirtualServer() : VirtualServer.getDefaultVirtualServer();
        List l_ret = new ArrayList();
        for (int i = 0; i < l_choices.length; i++)
        {
            if (holds(l_choices[i], l_vServer, p_context))
                l_ret.add(l_choices[i]);
        }
        return l_ret.toArray();
    }

    /** Besides being choices, the values not on the entry yet must be abilities the context's user has. */
    public void validateValue(PropertyDefinition p_definition, PropertyOwner p_owner, Object p_value, Context p_context)
        throws BridelinException
    {
        super.validateValue(p_definition, p_owner, p_value, p_context);
        if (p_value == null || p_context == null)
            return;
        Object l_stored = p_owner == null ? null : p_owner.getStoredPropertyValue(p_definition);
        List l_old = l_stored == null ? new ArrayList()
            : (l_stored instanceof Object[] ? Arrays.asList((Object[])l_stored) : Arrays.asList(new Object[] { l_stored }));
        Object[] l_values = p_value instanceof Object[] ? (Object[])p_value : new Object[] { p_value };
        VirtualServer l_vServer = p_owner instanceof FileSystemEntry ? ((FileSystemEntry)p_owner).getVirtualServer()
            : VirtualServer.getDefaultVirtualServer();
        for (int i = 0; i < l_values.length; i++)
        {
            if (l_values[i] == null || l_values[i].toString().length() == 0 || l_old.contains(l_values[i]))
                continue;
            if (!holds(l_values[i], l_vServer, p_context))
                throw new InvalidPropertyValueException(p_definition, "you don't have the ability " + l_values[i], p_context);
        }
    }

    private static boolean holds(Object p_abilityName, VirtualServer p_vServer, Context p_context) throws BridelinException
    {
        Ability l_ability = RolesManager.findAbility(String.valueOf(p_abilityName), p_vServer, p_context);
        return l_ability != null && p_context.hasAbility(l_ability, p_context);
    }
}
