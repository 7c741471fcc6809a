// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.records5015;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyOwner;
import java.util.List;

/**
 * The earlier versions of a record (their names). Naming them makes the record their next
 * version: its record version number becomes one more than the highest of theirs.
 */
public class RecordVersionPropertyDefinitionValidator extends RecordRelationshipPropertyDefinitionValidator
{
    public RecordVersionPropertyDefinitionValidator()
    {
        super();
    }

    public void validateValue(PropertyDefinition p_definition, PropertyOwner p_owner, Object p_value, Context p_context)
        throws BridelinException
    {
        super.validateValue(p_definition, p_owner, p_value, p_context);
        if (!(p_owner instanceof FileSystemEntry))
            return;
        List l_versions = RecordPropertyDefinitionValidator.namedRecords(p_definition, p_owner, p_value, p_context);
        if (l_versions.isEmpty())
            return;
        FileSystemEntry l_record = (FileSystemEntry)p_owner;
        PropertyDefinition l_number = RecordsManager5015.classDefinition(l_record.getVirtualServer(), "XY_RECORD_VERSION_NUMBER");
        if (l_number == null)
            return;
        long l_highest = 1;
        for (int i = 0; i < l_versions.size(); i++)
        {
            Object l_value = ((FileSystemEntry)l_versions.get(i)).getStoredPropertyValue(l_number);
            if (l_value instanceof Number)
                l_highest = Math.max(l_highest, ((Number)l_value).longValue());
        }
        l_record.setStoredPropertyValue(l_number, Long.valueOf(l_highest + 1), false, p_context);
    }
}
