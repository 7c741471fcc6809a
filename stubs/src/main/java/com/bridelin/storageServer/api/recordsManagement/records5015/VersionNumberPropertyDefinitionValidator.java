// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.records5015;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidatorBase;
import com.bridelin.storageServer.properties.api.PropertyOwner;

/**
 * A record's version number: a whole number, 0 (not numbered yet, shown as 1) or more, that
 * never goes down. A new version gets its number from RecordVersionPropertyDefinitionValidator.
 */
public class VersionNumberPropertyDefinitionValidator extends PropertyDefinitionValidatorBase
{
    public VersionNumberPropertyDefinitionValidator()
    {
        super();
    }

    public void validateValue(PropertyDefinition p_definition, PropertyOwner p_owner, Object p_value, Context p_context)
        throws BridelinException
    {
        super.validateValue(p_definition, p_owner, p_value, p_context);
        if (p_value == null)
            return;
        if (!(p_value instanceof Number) || ((Number)p_value).longValue() < 0)
            throw new InvalidPropertyValueException(p_definition, "a version number is a whole number, 0 or more", p_context);
        Object l_stored = p_owner == null ? null : p_owner.getStoredPropertyValue(p_definition);
        if (l_stored instanceof Number && ((Number)p_value).longValue() < ((Number)l_stored).longValue())
            throw new InvalidPropertyValueException(p_definition, "a version number can't go down", p_context);
    }
}
