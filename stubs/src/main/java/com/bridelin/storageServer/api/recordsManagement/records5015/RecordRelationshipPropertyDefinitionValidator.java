// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.records5015;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidatorBase;
import com.bridelin.storageServer.properties.api.PropertyOwner;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A relationship between records (e.g. superseded by): the values name records (as
 * RecordPropertyDefinitionValidator checks). With a related property set (namespace and name),
 * each named record gets the entry's name in that property, so the relationship shows from both
 * sides.
 */
public class RecordRelationshipPropertyDefinitionValidator extends PropertyDefinitionValidatorBase
{
    public RecordRelationshipPropertyDefinitionValidator()
    {
        super();
    }

    public synchronized String getRelatedPropertyName()
    {
        return m_relatedName;
    }

    /** Sets (null: clears) the name of the related property. */
    public void setRelatedPropertyName(String p_name, Context p_context) throws BridelinException
    {
        synchronized (this)
        {
            final String l_old = m_relatedName;
            m_relatedName = p_name == null || p_name.trim().length() == 0 ? null : p_name.trim();
            ContextImpl.addUndo(p_context, new Runnable() { public void run() { synchronized (RecordRelationshipPropertyDefinitionValidator.this) { m_relatedName = l_old; } } });
        }
    }

    /** Sets (null: clears) the namespace of the related property. */
    public void setRelatedPropertyNamespaceName(String p_namespace, Context p_context) throws BridelinException
    {
        synchronized (this)
        {
            final String l_old = m_relatedNamespace;
            m_relatedNamespace = p_namespace == null || p_namespace.trim().length() == 0 ? null : p_namespace.trim();
            ContextImpl.addUndo(p_context, new Runnable() { public void run() { synchronized (RecordRelationshipPropertyDefinitionValidator.this) { m_relatedNamespace = l_old; } } });
        }
    }

    public void validateValue(PropertyDefinition p_definition, PropertyOwner p_owner, Object p_value, Context p_context)
        throws BridelinException
    {
        super.validateValue(p_definition, p_owner, p_value, p_context);
        List l_records = RecordPropertyDefinitionValidator.namedRecords(p_definition, p_owner, p_value, p_context);
        PropertyDefinition l_related = relatedDefinition();
        if (l_related == null || !(p_owner instanceof FileSystemEntry))
            return;
        String l_ownerName = ((FileSystemEntry)p_owner).getName();
        for (int i = 0; i < l_records.size(); i++)
            addName((FileSystemEntry)l_records.get(i), l_related, l_ownerName, p_context);
    }

    /** The related property's definition, or null when none is set (or it is not defined). */
    PropertyDefinition relatedDefinition()
    {
        String l_name;
        String l_namespace;
        synchronized (this)
        {
            l_name = m_relatedName;
            l_namespace = m_relatedNamespace;
        }
        if (l_name == null)
            return null;
        if (l_namespace == null && getPropertyDefinition() != null)
            l_namespace = getPropertyDefinition().getPropertyNamespaceName();
        return PropertyDefinitionManager.findPropertyDefinition(l_namespace, l_name, null);
    }

    /** Puts p_name in the record's related property (added to an array, set otherwise). */
    private static void addName(FileSystemEntry p_record, PropertyDefinition p_related, String p_name, Context p_context)
        throws BridelinException
    {
        Object l_stored = p_record.getStoredPropertyValue(p_related);
        Object l_new;
        if (p_related.isMultiValued())
        {
            List l_names = l_stored instanceof Object[] ? new ArrayList(Arrays.asList((Object[])l_stored)) : new ArrayList();
            if (l_names.contains(p_name))
                return;
            l_names.add(p_name);
            l_new = l_names.toArray(new String[l_names.size()]);
        }
        else
        {
            if (p_name.equals(l_stored))
                return;
            l_new = p_name;
        }
        p_record.setStoredPropertyValue(p_related, l_new, false, p_context);
    }

    private String m_relatedName = null;
    private String m_relatedNamespace = null;
}
