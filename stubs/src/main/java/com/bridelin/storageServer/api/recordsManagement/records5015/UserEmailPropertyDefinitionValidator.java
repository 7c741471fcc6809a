// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.records5015;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidatorBase;
import com.bridelin.storageServer.properties.api.PropertyOwner;
import java.util.regex.Pattern;

/** E-mail addresses (e.g. of a vital record review contact): each non-empty value must look like name@domain.tld. */
public class UserEmailPropertyDefinitionValidator extends PropertyDefinitionValidatorBase
{
    public UserEmailPropertyDefinitionValidator()
    {
        super();
    }

    public void validateValue(PropertyDefinition p_definition, PropertyOwner p_owner, Object p_value, Context p_context)
        throws BridelinException
    {
        super.validateValue(p_definition, p_owner, p_value, p_context);
        if (p_value == null)
            return;
        Object[] l_values = p_value instanceof Object[] ? (Object[])p_value : new Object[] { p_value };
        for (int i = 0; i < l_values.length; i++)
        {
            String l_address = l_values[i] == null ? "" : l_values[i].toString().trim();
            if (l_address.length() > 0 && !ADDRESS.matcher(l_address).matches())
                throw new InvalidPropertyValueException(p_definition, "'" + l_address + "' is not an e-mail address", p_context);
        }
    }

    private static final Pattern ADDRESS = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");
}
