// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.records5015;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidatorBase;
import com.bridelin.storageServer.properties.api.PropertyOwner;
import com.bridelin.storageServer.recordsManagement.RecordsManagementUtil;

/**
 * Whether a record category holds vital records (a boolean). Only a category's value counts (its
 * folders and records show it); setting it on a category updates the category's calculated next
 * review date from its review cycle.
 */
public class VitalRecordIndicatorPropertyDefinitionValidator extends PropertyDefinitionValidatorBase
{
    public VitalRecordIndicatorPropertyDefinitionValidator()
    {
        super();
    }

    public void validateValue(PropertyDefinition p_definition, PropertyOwner p_owner, Object p_value, Context p_context)
        throws BridelinException
    {
        super.validateValue(p_definition, p_owner, p_value, p_context);
        if (p_value != null && !(p_value instanceof Boolean))
            throw new InvalidPropertyValueException(p_definition, "the vital record indicator is true or false", p_context);
        if (!(p_owner instanceof FileSystemEntry))
            return;
        FileSystemEntry l_entry = (FileSystemEntry)p_owner;
        if (!RecordsManagementUtil.isRecordCategory(l_entry))
            return; // on folders and records the value only shows the category's
        Object l_cycle = RecordsManager5015.classValue(l_entry, "XY_VITAL_RECORD_REVIEW_AND_UPDATE_CYCLE_PERIOD");
        long l_millis = Boolean.TRUE.equals(p_value) && l_cycle instanceof Number ? ((Number)l_cycle).longValue() : 0;
        RecordsManagementUtil.writeNextReviewDate(l_entry, l_millis, System.currentTimeMillis(), p_context);
    }
}
