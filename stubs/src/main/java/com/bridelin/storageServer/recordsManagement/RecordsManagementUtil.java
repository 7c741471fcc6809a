// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.recordsManagement;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import java.sql.Timestamp;

/**
 * Records-management tests that need no context (an entry's kind is told by its document class),
 * and the records manager's internal helpers shared by its packages.
 */
public class RecordsManagementUtil
{
    /** True if the entry is a directory classified as a record category. */
    public static boolean isRecordCategory(FileSystemEntry p_entry)
    {
        return p_entry instanceof FileSystemDirectory && hasClass(p_entry, RECORD_CATEGORY);
    }

    /** True if the entry is a directory classified as a record folder. */
    public static boolean isRecordFolder(FileSystemEntry p_entry)
    {
        return p_entry instanceof FileSystemDirectory && hasClass(p_entry, RECORD_FOLDER);
    }

    /**
     * The nearest record category or record folder at or above the named entry (not above the
     * records-management root), or null.
     */
    public static FileSystemDirectory getNearestRecordContainer(String p_name, VirtualServer p_vServer, Context p_context) throws BridelinException
    {
        String l_root = Parameters.getRecordsManagementRootDirectory();
        String l_name = p_name;
        while (l_name != null && FileSystemUtil.isSameOrBelow(l_name, l_root) && !l_name.equals(l_root))
        {
            FileSystemEntry l_entry = FileSystem.findEntry(p_vServer, l_name, false, p_context);
            if (isRecordCategory(l_entry) || isRecordFolder(l_entry))
                return (FileSystemDirectory)l_entry;
            l_name = FileSystemUtil.getParentFullName(l_name);
        }
        return null;
    }

    /**
     * Internal hook for the DASL search: brings the disposition state codes that the records
     * manager keeps on records and record folders up to date with the clock, before a search
     * reads them.
     */
    public static void refreshDispositionStates(VirtualServer p_vServer) throws BridelinException
    {
        DispositionManager.refreshStates(p_vServer);
    }

    /** Internal: true if the entry is a file classified as a record of any kind (electronic, email, physical). */
    public static boolean isRecordOfAnyKind(FileSystemEntry p_entry)
    {
        return p_entry instanceof FileSystemFile
            && (hasClass(p_entry, RECORD) || hasClass(p_entry, EMAIL_RECORD) || hasClass(p_entry, PHYSICAL_RECORD));
    }

    /** Internal: true if the entry is below the records-management root of the virtual server. */
    public static boolean isInRecordsSpace(FileSystemEntry p_entry)
    {
        String l_root = Parameters.getRecordsManagementRootDirectory();
        String l_name = p_entry == null ? null : p_entry.getName();
        return l_name != null && FileSystemUtil.isSameOrBelow(l_name, l_root) && !l_name.equals(l_root);
    }

    /** Internal: the nearest record category at or above the entry (within the records space), or null. */
    public static FileSystemDirectory getNearestRecordCategory(FileSystemEntry p_entry)
    {
        FileSystemEntry l_current = p_entry;
        while (l_current != null && isInRecordsSpace(l_current))
        {
            if (isRecordCategory(l_current))
                return (FileSystemDirectory)l_current;
            l_current = l_current.getParentDirectory();
        }
        return null;
    }

    /**
     * Internal: writes the entry's calculated next review date (a server property read by the web
     * UI): with a review cycle (milliseconds, 0 for none), the first time after p_now that is a
     * whole number of cycles after the entry's creation; without, no date.
     */
    public static void writeNextReviewDate(FileSystemEntry p_entry, long p_cycleMillis, long p_now, Context p_context) throws BridelinException
    {
        PropertyDefinition l_def = PropertyDefinitionManager.serverDefinition(PropertyDefinitionManager.STORAGE_SERVER_NAMESPACE,
            "XY_CALCULATED_NEXT_REVIEW_DATE", PropertyDefinition.DATATYPE_TIMESTAMP);
        Timestamp l_next = null;
        if (p_cycleMillis > 0)
        {
            long l_start = p_entry.getCreationTimestamp().getTime();
            long l_cycles = p_now < l_start ? 1 : (p_now - l_start) / p_cycleMillis + 1;
            l_next = new Timestamp(l_start + l_cycles * p_cycleMillis);
        }
        Object l_old = p_entry.getStoredPropertyValue(l_def);
        if (l_next == null ? l_old != null : !l_next.equals(l_old))
            p_entry.setStoredPropertyValue(l_def, l_next, false, p_context);
    }

    private static boolean hasClass(FileSystemEntry p_entry, String p_className)
    {
        if (p_entry == null)
            return false;
        DocumentClass l_class = p_entry.getDocumentClass();
        return l_class != null && p_className.equals(l_class.getName());
    }

    private static final String RECORD_CATEGORY = "XY_RECORD_CATEGORY";
    private static final String RECORD_FOLDER = "XY_RECORD_FOLDER";
    private static final String RECORD = "XY_RECORD";
    private static final String EMAIL_RECORD = "XY_EMAIL_RECORD";
    private static final String PHYSICAL_RECORD = "XY_PHYSICAL_RECORD";
}
