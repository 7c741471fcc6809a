// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.records5015;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidatorBase;
import com.bridelin.storageServer.properties.api.PropertyOwner;
import java.util.List;

/**
 * An identifier unique among the entries of the records-management space: a value no other entry
 * there has for the property; once an entry has one, it keeps it. Without an administrator's
 * default, the default offered is one more than the highest numeric identifier in use.
 */
public class UniqueIDPropertyDefinitionValidator extends PropertyDefinitionValidatorBase
{
    public UniqueIDPropertyDefinitionValidator()
    {
        super();
    }

    public Object getDefaultValue()
    {
        Object l_default = super.getDefaultValue();
        PropertyDefinition l_definition = getPropertyDefinition();
        if (l_default != null || l_definition == null)
            return l_default;
        long l_highest = 0;
        List l_entries = recordsSpace(VirtualServer.getDefaultVirtualServer());
        for (int i = 0; i < l_entries.size(); i++)
        {
            Object l_value = ((FileSystemEntry)l_entries.get(i)).getStoredPropertyValue(l_definition);
            try
            {
                if (l_value != null)
                    l_highest = Math.max(l_highest, Long.parseLong(l_value.toString().trim()));
            }
            catch (NumberFormatException l_e)
            {
                // identifiers that are not numbers don't count for the suggestion
                continue;
            }
        }
        return String.valueOf(l_highest + 1);
    }

    public void validateValue(PropertyDefinition p_definition, PropertyOwner p_owner, Object p_value, Context p_context)
        throws BridelinException
    {
        super.validateValue(p_definition, p_owner, p_value, p_context);
        String l_id = p_value == null ? "" : p_value.toString().trim();
        if (l_id.length() == 0)
            return;
        Object l_stored = p_owner == null ? null : p_owner.getStoredPropertyValue(p_definition);
        if (l_stored != null && l_stored.toString().trim().length() > 0 && !l_stored.toString().trim().equals(l_id))
            throw new InvalidPropertyValueException(p_definition, "the identifier " + l_stored + " can't be changed", p_context);
        VirtualServer l_vServer = p_owner instanceof FileSystemEntry ? ((FileSystemEntry)p_owner).getVirtualServer()
            : VirtualServer.getDefaultVirtualServer();
        List l_entries = recordsSpace(l_vServer);
        for (int i = 0; i < l_entries.size(); i++)
        {
            FileSystemEntry l_other = (FileSystemEntry)l_entries.get(i);
            Object l_value = l_other.getStoredPropertyValue(p_definition);
            if (!l_other.equals(p_owner) && l_value != null && l_value.toString().trim().equals(l_id))
                throw new InvalidPropertyValueException(p_definition, "the identifier " + l_id + " is used by " + l_other.getName(), p_context);
        }
    }

    /** The entries below the records-management root (as the system). */
    private static List recordsSpace(VirtualServer p_vServer)
    {
        try
        {
            FileSystemEntry l_root = FileSystem.findEntry(p_vServer, RecordsManager5015.getRMRootDirectory(p_vServer), false, null);
            return l_root == null ? new java.util.ArrayList() : FileSystem.listSubtree(l_root, false, null);
        }
        catch (BridelinException l_e)
        {
            return new java.util.ArrayList();
        }
    }
}
