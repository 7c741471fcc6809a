// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.util.api;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

import java.util.Comparator;

/** Orders entries by name, base name, last modification, size or a property's value. */
public class FileSystemEntryComparator implements Comparator<FileSystemEntry>
{
    /** What entries are ordered by. */
    public enum SORT_BY { NAME, BASE_NAME, LAST_MODIFIED, SIZE, OTHER_PROPERTY }

    /** Which way. */
    public enum SORT_ORDER { ASCENDING, DESCENDING }

    private final SORT_BY m_by;
    private final SORT_ORDER m_order;
    private final String m_propertyName;
    private final String m_propertyNamespace;
    private final Context m_context;

    public FileSystemEntryComparator(SORT_BY p_by, SORT_ORDER p_order, Context p_context)
    {
        this(p_by, p_order, null, null, p_context);
    }

    /** Ordering by the property of the name and namespace (with SORT_BY.OTHER_PROPERTY). */
    public FileSystemEntryComparator(SORT_BY p_by, SORT_ORDER p_order, String p_propertyName, String p_propertyNamespace, Context p_context)
    {
        m_by = (p_by == null) ? SORT_BY.NAME : p_by;
        m_order = (p_order == null) ? SORT_ORDER.ASCENDING : p_order;
        m_propertyName = p_propertyName;
        m_propertyNamespace = p_propertyNamespace;
        m_context = p_context;
    }

    public int compare(FileSystemEntry p_left, FileSystemEntry p_right)
    {
        int l_ret;
        if (p_left == null || p_right == null)
            l_ret = (p_left == null ? 0 : 1) - (p_right == null ? 0 : 1);
        else
        {
            switch (m_by)
            {
                case BASE_NAME:
                    l_ret = compareText(FileSystemUtil.getBaseName(p_left.getName()), FileSystemUtil.getBaseName(p_right.getName()));
                    break;
                case LAST_MODIFIED:
                    l_ret = compareValues(p_left.getLastUpdateTimestamp(), p_right.getLastUpdateTimestamp());
                    break;
                case SIZE:
                    l_ret = compareValues(Long.valueOf(p_left.getEntrySize()), Long.valueOf(p_right.getEntrySize()));
                    break;
                case OTHER_PROPERTY:
                    l_ret = compareValues(propertyValue(p_left), propertyValue(p_right));
                    break;
                default:
                    l_ret = 0;
            }
            if (l_ret == 0)
                l_ret = compareText(p_left.getName(), p_right.getName());
        }
        return (m_order == SORT_ORDER.DESCENDING) ? -l_ret : l_ret;
    }

    /** The entry's value of the sort property (null when it has none or none is named). */
    private Object propertyValue(FileSystemEntry p_entry)
    {
        if (m_propertyName == null)
            return null;
        PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(m_propertyNamespace, m_propertyName, m_context);
        return (l_def == null) ? null : p_entry.getStoredPropertyValue(l_def);
    }

    private static int compareText(String p_left, String p_right)
    {
        int l_ret = String.CASE_INSENSITIVE_ORDER.compare(p_left, p_right);
        return (l_ret != 0) ? l_ret : p_left.compareTo(p_right);
    }

    /** Values of the same comparable class by their order, others as text; missing values come last. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compareValues(Object p_left, Object p_right)
    {
        if (p_left == null || p_right == null)
            return (p_left == null ? 1 : 0) - (p_right == null ? 1 : 0);
        if (p_left instanceof Object[])
            p_left = ((Object[]) p_left).length > 0 ? ((Object[]) p_left)[0] : null;
        if (p_right instanceof Object[])
            p_right = ((Object[]) p_right).length > 0 ? ((Object[]) p_right)[0] : null;
        if (p_left == null || p_right == null)
            return (p_left == null ? 1 : 0) - (p_right == null ? 1 : 0);
        if (p_left instanceof Comparable && p_left.getClass() == p_right.getClass())
            return ((Comparable) p_left).compareTo(p_right);
        return compareText(p_left.toString(), p_right.toString());
    }
}
