// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.records5015;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidatorBase;
import com.bridelin.storageServer.properties.api.PropertyOwner;
import com.bridelin.storageServer.recordsManagement.RecordsManagementUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Values that name records: each (non-empty) value is the full name of an existing record, or
 * its name below the records-management root, other than the entry itself.
 */
public class RecordPropertyDefinitionValidator extends PropertyDefinitionValidatorBase
{
    public RecordPropertyDefinitionValidator()
    {
        super();
    }

    public void validateValue(PropertyDefinition p_definition, PropertyOwner p_owner, Object p_value, Context p_context)
        throws BridelinException
    {
        super.validateValue(p_definition, p_owner, p_value, p_context);
        namedRecords(p_definition, p_owner, p_value, p_context);
    }

    /** The records the value names (checked as this validator says); empty values name none. */
    static List namedRecords(PropertyDefinition p_definition, PropertyOwner p_owner, Object p_value, Context p_context)
        throws BridelinException
    {
        List l_records = new ArrayList();
        if (p_value == null)
            return l_records;
        VirtualServer l_vServer = p_owner instanceof FileSystemEntry ? ((FileSystemEntry)p_owner).getVirtualServer()
            : VirtualServer.getDefaultVirtualServer();
        Object[] l_values = p_value instanceof Object[] ? (Object[])p_value : new Object[] { p_value };
        for (int i = 0; i < l_values.length; i++)
        {
            String l_name = l_values[i] == null ? "" : l_values[i].toString().trim();
            if (l_name.length() == 0)
                continue;
            FileSystemEntry l_record = FileSystem.findEntry(l_vServer, l_name, false, null);
            if (l_record == null && !l_name.startsWith("/"))
                l_record = FileSystem.findEntry(l_vServer, FileSystemUtil.concat(RecordsManager5015.getRMRootDirectory(l_vServer), l_name), false, null);
            if (l_record == null || !RecordsManagementUtil.isRecordOfAnyKind(l_record))
                throw new InvalidPropertyValueException(p_definition, "'" + l_name + "' is not a record", p_context);
            if (l_record.equals(p_owner))
                throw new InvalidPropertyValueException(p_definition, "a record can't name itself in " + p_definition.getPropertyName(), p_context);
            l_records.add(l_record);
        }
        return l_records;
    }
}
