// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.records5015;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidatorBase;
import com.bridelin.storageServer.properties.api.PropertyOwner;
import com.bridelin.storageServer.properties.api.PropertyValues;

/**
 * A value users only see: the system (a null context) sets it; under a user's context only the
 * value the entry has (or an empty one) may be saved again.
 */
public class DisplayValueOnlyPropertyDefinitionValidator extends PropertyDefinitionValidatorBase
{
    public DisplayValueOnlyPropertyDefinitionValidator()
    {
        super();
    }

    public void validateValue(PropertyDefinition p_definition, PropertyOwner p_owner, Object p_value, Context p_context)
        throws BridelinException
    {
        super.validateValue(p_definition, p_owner, p_value, p_context);
        if (p_context == null || p_value == null)
            return;
        Object l_stored = p_owner == null ? null : p_owner.getStoredPropertyValue(p_definition);
        String l_text = PropertyValues.toText(p_value);
        if (l_text.length() == 0 || (l_stored != null && (l_stored instanceof Object[] && p_value instanceof Object[]
            ? java.util.Arrays.equals((Object[])l_stored, (Object[])p_value) : PropertyValues.valuesEqual(l_stored, p_value))))
            return;
        throw new InvalidPropertyValueException(p_definition, p_definition.getPropertyName() + " is set by the system only", p_context);
    }
}
