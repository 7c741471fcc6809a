// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.recordsManagement.RecordsManagementUtil;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.webdav.properties.DispositionRuleProperty;
import com.bridelin.workflow.api.ProcessManager;

/**
 * How the disposition side reaches the store (entries and their properties) and the workflow
 * engine (records tasks). Never called with DispositionManager.LOCK held.
 */
final class StoreLink
{
    /** The entry of an entry ID, looked up as the system; null if it is gone. */
    static FileSystemEntry entry(String p_entryID) throws BridelinException
    {
        FileSystemEntry l_entry = FileSystem.findEntryFromEntryID(p_entryID, null);
        return l_entry != null && l_entry.exists() ? l_entry : null;
    }

    static FileSystemEntry parent(FileSystemEntry p_entry)
    {
        return p_entry == null ? null : p_entry.getParentDirectory();
    }

    static boolean isRecord(FileSystemEntry p_entry)
    {
        return RecordsManagementUtil.isRecordOfAnyKind(p_entry);
    }

    static boolean isRecordFolder(FileSystemEntry p_entry)
    {
        return RecordsManagementUtil.isRecordFolder(p_entry);
    }

    static boolean isRecordCategory(FileSystemEntry p_entry)
    {
        return RecordsManagementUtil.isRecordCategory(p_entry);
    }

    static boolean isInRecordFolder(FileSystemEntry p_entry)
    {
        return isRecordFolder(parent(p_entry));
    }

    static boolean isInRecordsSpace(FileSystemEntry p_entry)
    {
        return RecordsManagementUtil.isInRecordsSpace(p_entry);
    }

    /** True if the record names a superseding record. */
    static boolean isSuperseded(FileSystemEntry p_entry)
    {
        Object l_value = classValue(p_entry, "XY_SUPERSEDING_RECORD");
        if (l_value instanceof Object[])
            return ((Object[])l_value).length > 0;
        return l_value != null && l_value.toString().trim().length() > 0;
    }

    /** True if the folder is closed to future additions. */
    static boolean isClosed(FileSystemEntry p_entry)
    {
        return Boolean.TRUE.equals(classValue(p_entry, "XY_CLOSED_TO_FUTURE_ADDITIONS"));
    }

    /** Writes (or with null removes) the name of the directory's disposition rule, under the context. */
    static void writeRuleName(String p_entryID, String p_ruleName, Context p_context) throws BridelinException
    {
        FileSystemEntry l_entry = FileSystem.findEntryFromEntryID(p_entryID, p_context);
        if (l_entry == null || !l_entry.exists())
            return;
        PropertyDefinition l_def = DispositionRuleProperty.DISPOSITIONRULE_PROPERTY_ID;
        Object l_old = l_entry.getStoredPropertyValue(l_def);
        if (p_ruleName == null ? l_old != null : !p_ruleName.equals(l_old))
            l_entry.setStoredPropertyValue(l_def, p_ruleName, false, p_context);
    }

    /** Writes the state codes of a schedule's entry (as the system). */
    static void writeStateCodes(FileSystemEntry p_entry, long[] p_codes) throws BridelinException
    {
        PropertyDefinition l_def = PropertyDefinitionManager.serverDefinition(PropertyDefinitionManager.STORAGE_SERVER_NAMESPACE,
            "STATE", PropertyDefinition.DATATYPE_LONG_ARRAY);
        Long[] l_values = new Long[p_codes.length];
        for (int i = 0; i < p_codes.length; i++)
            l_values[i] = Long.valueOf(p_codes[i]);
        FileSystemEntry l_entry = FileSystem.findEntryFromEntryID(p_entry.getEntryID(), null);
        if (l_entry != null && l_entry.exists())
            l_entry.setStoredPropertyValue(l_def, l_values.length == 0 ? null : l_values, false, null);
    }

    /**
     * Writes the vital record review date of a record folder or record (as the system): when its
     * category says it is vital and a review cycle applies (its own or its category's), the first
     * date after now that is a whole number of cycles after its creation; otherwise none.
     */
    static void writeNextReviewDate(FileSystemEntry p_entry, long p_now) throws BridelinException
    {
        FileSystemEntry l_entry = FileSystem.findEntryFromEntryID(p_entry.getEntryID(), null);
        if (l_entry == null || !l_entry.exists())
            return;
        FileSystemDirectory l_category = RecordsManagementUtil.getNearestRecordCategory(l_entry);
        Object l_cycle = classValue(l_entry, "XY_VITAL_RECORD_REVIEW_AND_UPDATE_CYCLE_PERIOD");
        if (l_cycle == null && l_category != null)
            l_cycle = classValue(l_category, "XY_VITAL_RECORD_REVIEW_AND_UPDATE_CYCLE_PERIOD");
        boolean l_vital = l_category != null && Boolean.TRUE.equals(classValue(l_category, "XY_VITAL_RECORD_INDICATOR"));
        RecordsManagementUtil.writeNextReviewDate(l_entry, l_vital && l_cycle instanceof Long ? ((Long)l_cycle).longValue() : 0,
            p_now, null);
    }

    /** Offers a due task to the holders of its ability, through the workflow engine (as the system). */
    static void offerTask(String p_taskName, Ability p_ability, FileSystemEntry p_entry) throws BridelinException
    {
        ProcessManager.createRecordsTask(p_taskName, p_entry.getEntryID(), p_ability, p_entry.getVirtualServer(), null);
    }

    /** Closes the open records tasks of the entry under that name. */
    static void completeTasks(String p_entryID, String p_taskName, Context p_context) throws BridelinException
    {
        ProcessManager.completeRecordsTasks(p_entryID, p_taskName, p_context);
    }

    /** The stored value of one of the entry's document-class properties (by name), or null. */
    private static Object classValue(FileSystemEntry p_entry, String p_name)
    {
        if (p_entry == null)
            return null;
        PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(
            ClassificationManager.getDocumentClassPropertyNamespace(p_entry.getVirtualServer()), p_name, null);
        return l_def == null ? null : p_entry.getStoredPropertyValue(l_def);
    }
}
