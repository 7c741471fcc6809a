// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.records5015;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidatorBase;
import com.bridelin.storageServer.properties.api.PropertyOwner;
import java.sql.Timestamp;

/**
 * A creation date the system assigns: whatever value is saved (the input saves a placeholder,
 * time 0), the entry keeps the date it already has, or gets the time it was created. The value
 * being stored is set in place (the store keeps the object it validated).
 */
public class CreationDatePropertyDefinitionValidator extends PropertyDefinitionValidatorBase
{
    public CreationDatePropertyDefinitionValidator()
    {
        super();
    }

    public void validateValue(PropertyDefinition p_definition, PropertyOwner p_owner, Object p_value, Context p_context)
        throws BridelinException
    {
        super.validateValue(p_definition, p_owner, p_value, p_context);
        if (p_value == null)
            return;
        if (!(p_value instanceof Timestamp))
            throw new InvalidPropertyValueException(p_definition, "a creation date is a date", p_context);
        Timestamp l_value = (Timestamp)p_value;
        Object l_stored = p_owner == null ? null : p_owner.getStoredPropertyValue(p_definition);
        if (l_stored instanceof Timestamp)
            l_value.setTime(((Timestamp)l_stored).getTime());
        else if (p_owner instanceof FileSystemEntry)
            l_value.setTime(((FileSystemEntry)p_owner).getCreationTimestamp().getTime());
        else if (l_value.getTime() == 0)
            l_value.setTime(System.currentTimeMillis());
    }
}
