// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.records5015;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidatorBase;
import com.bridelin.storageServer.properties.api.PropertyOwner;

/**
 * A time period, as the time span input gives it: a whole number of milliseconds (days, 30-day
 * months and 365-day years added up), never negative.
 */
public class TimePeriodValidator extends PropertyDefinitionValidatorBase
{
    public TimePeriodValidator()
    {
        super();
    }

    public void validateValue(PropertyDefinition p_definition, PropertyOwner p_owner, Object p_value, Context p_context)
        throws BridelinException
    {
        super.validateValue(p_definition, p_owner, p_value, p_context);
        Object[] l_values = p_value instanceof Object[] ? (Object[])p_value : new Object[] { p_value };
        for (int i = 0; i < l_values.length; i++)
        {
            if (l_values[i] == null)
                continue;
            long l_millis;
            try
            {
                l_millis = l_values[i] instanceof Number ? ((Number)l_values[i]).longValue() : Long.parseLong(l_values[i].toString().trim());
            }
            catch (NumberFormatException l_e)
            {
                throw new InvalidPropertyValueException(p_definition, "'" + l_values[i] + "' is not a time period", p_context);
            }
            if (l_millis < 0)
                throw new InvalidPropertyValueException(p_definition, "a time period can't be negative", p_context);
        }
    }
}
