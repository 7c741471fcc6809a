// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.records5015;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyOwner;
import com.bridelin.storageServer.recordsManagement.RecordsManagementUtil;

/**
 * The vital record review and update cycle of a record category or folder: a time period. When
 * it is set, the entry's calculated next review date follows (when its category is vital).
 */
public class VitalRecordCyclePropertyDefinitionValidator extends TimePeriodValidator
{
    public VitalRecordCyclePropertyDefinitionValidator()
    {
        super();
    }

    public void validateValue(PropertyDefinition p_definition, PropertyOwner p_owner, Object p_value, Context p_context)
        throws BridelinException
    {
        super.validateValue(p_definition, p_owner, p_value, p_context);
        if (!(p_owner instanceof FileSystemEntry) || !(p_value instanceof Number))
            return;
        FileSystemEntry l_entry = (FileSystemEntry)p_owner;
        FileSystemDirectory l_category = RecordsManagementUtil.getNearestRecordCategory(l_entry);
        boolean l_vital = l_category != null && Boolean.TRUE.equals(RecordsManager5015.classValue(l_category, "XY_VITAL_RECORD_INDICATOR"));
        RecordsManagementUtil.writeNextReviewDate(l_entry, l_vital ? ((Number)p_value).longValue() : 0, System.currentTimeMillis(), p_context);
    }
}
