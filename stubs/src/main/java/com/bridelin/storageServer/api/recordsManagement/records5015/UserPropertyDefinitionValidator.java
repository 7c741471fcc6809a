// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.records5015;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidatorBase;
import com.bridelin.storageServer.properties.api.PropertyOwner;

/**
 * Users (or groups): each non-empty value must name a principal, by its ID in the entry's
 * virtual server (as the find-user page returns it) or by its full principal ID.
 */
public class UserPropertyDefinitionValidator extends PropertyDefinitionValidatorBase
{
    public UserPropertyDefinitionValidator()
    {
        super();
    }

    public void validateValue(PropertyDefinition p_definition, PropertyOwner p_owner, Object p_value, Context p_context)
        throws BridelinException
    {
        super.validateValue(p_definition, p_owner, p_value, p_context);
        if (p_value == null)
            return;
        VirtualServer l_vServer = p_owner instanceof FileSystemEntry ? ((FileSystemEntry)p_owner).getVirtualServer()
            : VirtualServer.getDefaultVirtualServer();
        Object[] l_values = p_value instanceof Object[] ? (Object[])p_value : new Object[] { p_value };
        for (int i = 0; i < l_values.length; i++)
        {
            String l_id = l_values[i] == null ? "" : l_values[i].toString().trim();
            if (l_id.length() == 0)
                continue;
            if (PrincipalManager.findUser(l_id, l_vServer == null ? null : l_vServer.getName()) == null
                && PrincipalManager.findPrincipal(l_id) == null)
                throw new InvalidPropertyValueException(p_definition, "'" + l_id + "' is not a user", p_context);
        }
    }
}
