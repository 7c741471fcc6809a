// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.records5015;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.EntryWriteException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.api.recordsManagement.IllegalRecordsManagementActionException;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.CutoffState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.State;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;
import com.bridelin.storageServer.properties.api.PropertyValues;
import com.bridelin.storageServer.recordsManagement.RecordsManagementUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The records manager (DoD 5015 style): series, record categories, record folders and records
 * (electronic, email, physical) are entries of the store below the records-management root,
 * told apart by their document class (which this class makes, with its records properties, on
 * first use) and, for series, by being made one. Final dispositions (transfer, accession,
 * destruction) export the entry as XML plus content and record the result on its schedule.
 */
public class RecordsManager5015
{
    public static boolean isRecordsManagementEnabled(VirtualServer p_vServer)
    {
        return p_vServer != null && Parameters.isRecordsManagementEnabled();
    }

    /** The full name of the records-management root directory, e.g. "/records". */
    public static String getRMRootDirectory(VirtualServer p_vServer)
    {
        return Parameters.getRecordsManagementRootDirectory();
    }

    public static DocumentClass getRecordCategoryDocumentClass(VirtualServer p_vServer, Context p_context) throws BridelinException
    {
        return documentClass(p_vServer, RECORD_CATEGORY);
    }

    public static DocumentClass getRecordFolderDocumentClass(VirtualServer p_vServer, Context p_context) throws BridelinException
    {
        return documentClass(p_vServer, RECORD_FOLDER);
    }

    public static DocumentClass getRecordDocumentClass(VirtualServer p_vServer, Context p_context) throws BridelinException
    {
        return documentClass(p_vServer, RECORD);
    }

    public static DocumentClass getEmailRecordDocumentClass(VirtualServer p_vServer, Context p_context) throws BridelinException
    {
        return documentClass(p_vServer, EMAIL_RECORD);
    }

    public static DocumentClass getPhysicalRecordDocumentClass(VirtualServer p_vServer, Context p_context) throws BridelinException
    {
        return documentClass(p_vServer, PHYSICAL_RECORD);
    }

    /** The class of the accession metadata the accession wizard asks for. */
    public static DocumentClass getDefaultAccedeDocumentClass(VirtualServer p_vServer, Context p_context) throws BridelinException
    {
        return documentClass(p_vServer, ACCESSION);
    }

    /** True for a directory directly below the records-management root that was made a series. */
    public static boolean isSeries(FileSystemDirectory p_directory)
    {
        if (p_directory == null || !p_directory.exists()
            || !getRMRootDirectory(p_directory.getVirtualServer()).equals(FileSystemUtil.getParentFullName(p_directory.getName())))
            return false;
        synchronized (s_series)
        {
            return s_series.contains(p_directory.getEntryID());
        }
    }

    public static boolean isRecordCategory(FileSystemDirectory p_directory, Context p_context) throws BridelinException
    {
        return RecordsManagementUtil.isRecordCategory(p_directory);
    }

    public static boolean isRecordFolder(FileSystemDirectory p_directory, Context p_context) throws BridelinException
    {
        return RecordsManagementUtil.isRecordFolder(p_directory);
    }

    /** True for a record of any kind: electronic, email or physical. */
    public static boolean isRecord(FileSystemFile p_file, Context p_context) throws BridelinException
    {
        return RecordsManagementUtil.isRecordOfAnyKind(p_file);
    }

    public static boolean isEmailRecord(FileSystemFile p_file, Context p_context) throws BridelinException
    {
        return hasClass(p_file, EMAIL_RECORD);
    }

    public static boolean isPhysicalRecord(FileSystemFile p_file, Context p_context) throws BridelinException
    {
        return hasClass(p_file, PHYSICAL_RECORD);
    }

    /** A record whose mandatory records properties are all set. */
    public static boolean isValidRecord(FileSystemFile p_file, Context p_context) throws BridelinException
    {
        return isRecord(p_file, p_context) && p_file.getDocumentClass().isClassificationValid(p_file);
    }

    /** A record folder whose mandatory records properties are all set. */
    public static boolean isValidRecordFolder(FileSystemDirectory p_directory, Context p_context) throws BridelinException
    {
        return isRecordFolder(p_directory, p_context) && p_directory.getDocumentClass().isClassificationValid(p_directory);
    }

    /** Makes a directory directly below the records-management root a series. */
    public static void makeSeries(FileSystemDirectory p_directory, Context p_context) throws BridelinException
    {
        checkUnmarked(p_directory);
        if (!getRMRootDirectory(p_directory.getVirtualServer()).equals(FileSystemUtil.getParentFullName(p_directory.getName())))
            throw new IllegalRecordsManagementActionException("A series must be directly below " + getRMRootDirectory(p_directory.getVirtualServer()));
        if (p_context != null && !p_context.isEntryWriteable(p_directory))
            throw new EntryWriteException(p_directory.getVirtualServer(), p_directory.getName(), p_context);
        final String l_id = p_directory.getEntryID();
        synchronized (s_series)
        {
            if (!s_series.add(l_id))
                throw new IllegalRecordsManagementActionException(p_directory.getName() + " is a series already");
        }
        ContextImpl.addUndo(p_context, new Runnable() { public void run() { synchronized (s_series) { s_series.remove(l_id); } } });
    }

    /** Makes a directory in a series or record category a record category. */
    public static void makeRecordCategory(FileSystemDirectory p_directory, Context p_context) throws BridelinException
    {
        checkUnmarked(p_directory);
        FileSystemDirectory l_parent = p_directory.getParentDirectory();
        if (!isSeries(l_parent) && !RecordsManagementUtil.isRecordCategory(l_parent))
            throw new IllegalRecordsManagementActionException("A record category must be in a series or a record category");
        classify(p_directory, RECORD_CATEGORY, p_context);
    }

    /** Makes a directory in a record category a record folder, filed now (its disposition schedule starts). */
    public static void makeRecordFolder(FileSystemDirectory p_directory, Context p_context) throws BridelinException
    {
        checkUnmarked(p_directory);
        if (!RecordsManagementUtil.isRecordCategory(p_directory.getParentDirectory()))
            throw new IllegalRecordsManagementActionException("A record folder must be in a record category");
        classify(p_directory, RECORD_FOLDER, p_context);
        DispositionManager.startSchedule(p_directory, p_context);
    }

    /** Makes a file in a record category or (open) record folder an electronic record, filed now. */
    public static void makeRecord(FileSystemFile p_file, Context p_context) throws BridelinException
    {
        fileRecord(p_file, RECORD, p_context);
    }

    public static void makeEmailRecord(FileSystemFile p_file, Context p_context) throws BridelinException
    {
        fileRecord(p_file, EMAIL_RECORD, p_context);
    }

    public static void makePhysicalRecord(FileSystemFile p_file, Context p_context) throws BridelinException
    {
        fileRecord(p_file, PHYSICAL_RECORD, p_context);
    }

    /**
     * Transfers a record or record folder that is pending transfer: writes p_exportFileName (an XML
     * description of the entry and, for a folder, of its records, with their records properties:
     * the format the transfer-in wizard reads) and, with p_exportContent, the records' content into
     * p_exportDirectory. Unless p_exportOnly, the records' content then leaves the store: with
     * p_deleteMetaData the entry goes altogether, else it stays (empty) with its properties so it
     * can be transferred back in.
     *
     * @param p_exportMetaData true: the XML description is written
     */
    public static void transferEntry(FileSystemEntry p_entry, FileSystemDirectory p_exportDirectory, String p_exportFileName,
                                     boolean p_deleteMetaData, boolean p_exportContent, boolean p_exportMetaData, boolean p_exportOnly,
                                     Context p_context) throws BridelinException
    {
        String l_location = DispositionManager.markEntryTransferred(p_entry, p_context);
        if (p_exportMetaData)
            export(p_entry, null, p_exportDirectory, p_exportFileName, "transfer", l_location, p_exportContent, p_context);
        else if (p_exportContent)
            exportContent(p_entry, p_exportDirectory, p_context);
        if (!p_exportOnly)
            removeContent(p_entry, p_deleteMetaData, p_context);
    }

    /**
     * Accedes a record or record folder that is pending accession, as transferEntry does; the XML
     * also carries the accession properties (of p_accedeClass) given to the records.
     */
    public static void accedeEntry(FileSystemEntry p_entry, DocumentClass p_accedeClass, FileSystemDirectory p_exportDirectory,
                                   String p_exportFileName, boolean p_deleteMetaData, boolean p_exportContent, boolean p_exportOnly,
                                   Context p_context) throws BridelinException
    {
        String l_location = DispositionManager.markEntryAcceded(p_entry, p_context);
        export(p_entry, p_accedeClass, p_exportDirectory, p_exportFileName, "accession", l_location, p_exportContent, p_context);
        if (!p_exportOnly)
            removeContent(p_entry, p_deleteMetaData, p_context);
    }

    /**
     * Destroys a record or record folder that is pending destruction: with p_deleteMetaData the
     * entry is deleted for good, else only its records' content goes (the entry and its
     * properties stay, shown as destroyed).
     */
    public static void destroyEntry(FileSystemEntry p_entry, boolean p_deleteMetaData, Context p_context) throws BridelinException
    {
        DispositionManager.markEntryDestroyed(p_entry, p_context);
        removeContent(p_entry, p_deleteMetaData, p_context);
    }

    // ---- internals shared with the validators ----

    /** The definition of one of the records properties (document-class namespace), or null. */
    static PropertyDefinition classDefinition(VirtualServer p_vServer, String p_name)
    {
        return PropertyDefinitionManager.findPropertyDefinition(ClassificationManager.getDocumentClassPropertyNamespace(p_vServer), p_name, null);
    }

    /** The stored value of one of the entry's records properties, or null. */
    static Object classValue(FileSystemEntry p_entry, String p_name)
    {
        PropertyDefinition l_def = classDefinition(p_entry.getVirtualServer(), p_name);
        return l_def == null ? null : p_entry.getStoredPropertyValue(l_def);
    }

    // ---- private ----

    private static void fileRecord(FileSystemFile p_file, String p_className, Context p_context) throws BridelinException
    {
        if (p_file == null || !p_file.exists())
            throw new IllegalRecordsManagementActionException("No file to make a record");
        FileSystemDirectory l_parent = p_file.getParentDirectory();
        if (!RecordsManagementUtil.isRecordCategory(l_parent) && !RecordsManagementUtil.isRecordFolder(l_parent))
            throw new IllegalRecordsManagementActionException("A record must be in a record category or a record folder");
        if (RecordsManagementUtil.isRecordFolder(l_parent))
        {
            if (Boolean.TRUE.equals(classValue(l_parent, "XY_CLOSED_TO_FUTURE_ADDITIONS")))
                throw new IllegalRecordsManagementActionException(l_parent.getName() + " is closed to future additions");
            State[] l_states = DispositionManager.getStates(l_parent, p_context);
            for (int i = 0; i < l_states.length; i++)
            {
                if (l_states[i] instanceof CutoffState)
                    throw new IllegalRecordsManagementActionException(l_parent.getName() + " is cut off");
            }
        }
        DocumentClass l_old = p_file.getDocumentClass();
        if (l_old != null && !RecordsManagementUtil.isRecordOfAnyKind(p_file) && !l_old.getName().equals(p_className))
            throw new IllegalRecordsManagementActionException(p_file.getName() + " is classified as " + l_old.getName());
        classify(p_file, p_className, p_context);
        PropertyDefinition l_filed = classDefinition(p_file.getVirtualServer(), "XY_DATE_FILED");
        if (l_filed != null && p_file.getStoredPropertyValue(l_filed) == null)
            p_file.setStoredPropertyValue(l_filed, new Timestamp(System.currentTimeMillis()), false, p_context);
        DispositionManager.startSchedule(p_file, p_context);
    }

    /** Refuses an entry that is already a series, category, folder or record, or is outside the records space. */
    private static void checkUnmarked(FileSystemEntry p_entry) throws BridelinException
    {
        if (p_entry == null || !p_entry.exists())
            throw new IllegalRecordsManagementActionException("No entry to mark");
        if (!RecordsManagementUtil.isInRecordsSpace(p_entry))
            throw new IllegalRecordsManagementActionException(p_entry.getName() + " is not in the records-management space");
        if ((p_entry instanceof FileSystemDirectory && isSeries((FileSystemDirectory)p_entry))
            || RecordsManagementUtil.isRecordCategory(p_entry) || RecordsManagementUtil.isRecordFolder(p_entry))
            throw new IllegalRecordsManagementActionException(p_entry.getName() + " is a records-management object already");
    }

    /** Gives the entry the records class (as the entry's own context: its user must be able to change it). */
    private static void classify(FileSystemEntry p_entry, String p_className, Context p_context) throws BridelinException
    {
        DocumentClass l_class = documentClass(p_entry.getVirtualServer(), p_className);
        if (!l_class.equals(p_entry.getDocumentClass()))
        {
            FileSystemEntry l_entry = FileSystem.findEntryFromEntryID(p_entry.getEntryID(), p_context);
            l_entry.setDocumentClass(l_class);
        }
    }

    private static boolean hasClass(FileSystemEntry p_entry, String p_className)
    {
        DocumentClass l_class = p_entry == null ? null : p_entry.getDocumentClass();
        return l_class != null && p_className.equals(l_class.getName());
    }

    /** Writes the XML description (and the content) of an entry being disposed of. */
    private static void export(FileSystemEntry p_entry, DocumentClass p_extraClass, FileSystemDirectory p_exportDirectory,
                               String p_exportFileName, String p_kind, String p_location, boolean p_exportContent,
                               Context p_context) throws BridelinException
    {
        StringBuffer l_xml = new StringBuffer();
        l_xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        l_xml.append("<").append(p_kind).append(" location=\"").append(xml(p_location)).append("\" date=\"")
            .append(new Timestamp(System.currentTimeMillis())).append("\">\n");
        List l_records = new ArrayList();
        String l_location = null;
        if (p_entry instanceof FileSystemDirectory)
        {
            String l_folderName = FileSystemUtil.getBaseName(p_entry.getName());
            l_xml.append("  <directory name=\"").append(xml(l_folderName)).append("\">\n");
            appendClass(l_xml, p_entry, p_entry.getDocumentClass());
            l_xml.append("  </directory>\n");
            FileSystemEntry[] l_contents = ((FileSystemDirectory)p_entry).getDirectoryContents(false, false);
            for (int i = 0; i < l_contents.length; i++)
            {
                if (RecordsManagementUtil.isRecordOfAnyKind(l_contents[i]))
                    l_records.add(l_contents[i]);
            }
            l_location = "/" + l_folderName;
        }
        else
            l_records.add(p_entry);
        for (int i = 0; i < l_records.size(); i++)
        {
            FileSystemFile l_record = (FileSystemFile)l_records.get(i);
            String l_baseName = FileSystemUtil.getBaseName(l_record.getName());
            l_xml.append("  <file>\n");
            l_xml.append("    <name>").append(xml(l_baseName)).append("</name>\n");
            if (p_exportContent)
                l_xml.append("    <relativepath>").append(xml(l_baseName)).append("</relativepath>\n");
            if (l_location != null)
                l_xml.append("    <location>").append(xml(l_location)).append("</location>\n");
            if (p_extraClass != null)
                appendClass(l_xml, l_record, p_extraClass);
            appendClass(l_xml, l_record, l_record.getDocumentClass());
            l_xml.append("  </file>\n");
        }
        l_xml.append("</").append(p_kind).append(">\n");
        if (p_exportContent)
            exportContent(p_entry, p_exportDirectory, p_context);
        try
        {
            writeFile(p_exportDirectory, p_exportFileName, "text/xml", l_xml.toString().getBytes("UTF-8"), p_context);
        }
        catch (UnsupportedEncodingException l_e)
        {
            throw new BridelinException("UTF-8 is not supported", l_e);
        }
    }

    /** Copies the content of the record, or of the folder's records, into the export directory. */
    private static void exportContent(FileSystemEntry p_entry, FileSystemDirectory p_exportDirectory, Context p_context) throws BridelinException
    {
        FileSystemEntry[] l_records = p_entry instanceof FileSystemDirectory
            ? ((FileSystemDirectory)p_entry).getDirectoryContents(false, false) : new FileSystemEntry[] { p_entry };
        for (int i = 0; i < l_records.length; i++)
        {
            if (!RecordsManagementUtil.isRecordOfAnyKind(l_records[i]))
                continue;
            FileSystemFile l_record = (FileSystemFile)l_records[i];
            ByteArrayOutputStream l_content = new ByteArrayOutputStream();
            l_record.getFileContent(l_content);
            writeFile(p_exportDirectory, FileSystemUtil.getBaseName(l_record.getName()), l_record.getFileMimeType(), l_content.toByteArray(), p_context);
        }
    }

    /** The document class element: one property element per stored value, values in value elements (no blanks between). */
    private static void appendClass(StringBuffer p_xml, FileSystemEntry p_entry, DocumentClass p_class)
    {
        if (p_class == null)
            return;
        p_xml.append("    <documentclass name=\"").append(xml(p_class.getName())).append("\">");
        DocumentClassProperty[] l_properties = p_class.getDocumentClassProperties();
        for (int i = 0; i < l_properties.length; i++)
        {
            PropertyDefinition l_def = l_properties[i].getDefinition(null);
            Object l_value = p_entry.getStoredPropertyValue(l_def);
            Object[] l_values = l_value == null ? new Object[0] : (l_value instanceof Object[] ? (Object[])l_value : new Object[] { l_value });
            StringBuffer l_texts = new StringBuffer();
            for (int j = 0; j < l_values.length; j++)
            {
                String l_text = PropertyValues.toText(l_values[j]);
                if (l_text != null && l_text.length() > 0)
                    l_texts.append("<value>").append(xml(l_text)).append("</value>");
            }
            if (l_texts.length() > 0)
                p_xml.append("<property name=\"").append(xml(l_def.getPropertyName())).append("\">").append(l_texts).append("</property>");
        }
        p_xml.append("</documentclass>\n");
    }

    /** Removes the content of the record or of the folder's records: deleting the entry, or emptying the records. */
    private static void removeContent(FileSystemEntry p_entry, boolean p_deleteMetaData, Context p_context) throws BridelinException
    {
        FileSystemEntry l_entry = FileSystem.findEntryFromEntryID(p_entry.getEntryID(), p_context);
        if (l_entry == null)
            return;
        if (p_deleteMetaData)
        {
            l_entry.delete(false);
            return;
        }
        FileSystemEntry[] l_records = l_entry instanceof FileSystemDirectory
            ? ((FileSystemDirectory)l_entry).getDirectoryContents(false, false) : new FileSystemEntry[] { l_entry };
        for (int i = 0; i < l_records.length; i++)
        {
            if (RecordsManagementUtil.isRecordOfAnyKind(l_records[i]))
                writeFile(l_records[i].getParentDirectory(), FileSystemUtil.getBaseName(l_records[i].getName()),
                    ((FileSystemFile)l_records[i]).getFileMimeType(), new byte[0], p_context);
        }
    }

    private static void writeFile(FileSystemDirectory p_directory, String p_name, String p_contentType, byte[] p_content,
                                  Context p_context) throws BridelinException
    {
        UserBase l_user = p_context == null ? null : p_context.getContextUser();
        CreateFileData l_data = new CreateFileData(p_directory.getVirtualServer(), p_directory.getName(), p_name,
            p_contentType == null ? "application/octet-stream" : p_contentType, l_user == null ? null : l_user.getPrincipalID(),
            new ByteArrayInputStream(p_content));
        l_data.setOverwriteFlag(true);
        FileSystem.createFile(l_data, p_context);
    }

    private static String xml(String p_text)
    {
        if (p_text == null)
            return "";
        StringBuffer l_ret = new StringBuffer();
        for (int i = 0; i < p_text.length(); i++)
        {
            char l_c = p_text.charAt(i);
            if (l_c == '<')
                l_ret.append("&lt;");
            else if (l_c == '>')
                l_ret.append("&gt;");
            else if (l_c == '&')
                l_ret.append("&amp;");
            else if (l_c == '"')
                l_ret.append("&quot;");
            else
                l_ret.append(l_c);
        }
        return l_ret.toString();
    }

    /**
     * The records document class of the virtual server. On first use all the records classes are
     * made (as the system) with their properties, so that each can be found by name from then on.
     */
    private static DocumentClass documentClass(VirtualServer p_vServer, String p_name) throws BridelinException
    {
        synchronized (s_classLock)
        {
            String[] l_names = { RECORD_CATEGORY, RECORD_FOLDER, RECORD, EMAIL_RECORD, PHYSICAL_RECORD, ACCESSION };
            for (int l_n = 0; l_n < l_names.length; l_n++)
            {
                if (ClassificationManager.findDocumentClass(l_names[l_n], p_vServer, null) != null)
                    continue;
                String[][] l_spec = classSpec(l_names[l_n]);
                DocumentClassProperty[] l_properties = new DocumentClassProperty[l_spec.length];
                for (int i = 0; i < l_spec.length; i++)
                    l_properties[i] = new DocumentClassProperty(definition(p_vServer, l_spec[i]), false, false);
                DocumentClass l_class = ClassificationManager.createDocumentClass(l_names[l_n], p_vServer, l_properties, null);
                l_class.setProtected(true, null);
            }
            return ClassificationManager.findDocumentClass(p_name, p_vServer, null);
        }
    }

    /** The definition of a records property (name, datatype, validator class), made (protected) if missing. */
    private static PropertyDefinition definition(VirtualServer p_vServer, String[] p_spec) throws BridelinException
    {
        String l_namespace = ClassificationManager.getDocumentClassPropertyNamespace(p_vServer);
        PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(l_namespace, p_spec[0], null);
        if (l_def != null)
            return l_def;
        l_def = PropertyDefinitionManager.createPropertyDefinition(l_namespace, p_spec[0], Integer.parseInt(p_spec[1]),
            true, true, false, false, true, false, p_spec.length > 3 ? p_spec[3] : null, null);
        if (p_spec[2] != null)
        {
            try
            {
                l_def.setValidator((PropertyDefinitionValidator2)Class.forName(p_spec[2]).newInstance(), null);
            }
            catch (Exception l_e)
            {
                throw new BridelinException("Can't make the validator " + p_spec[2], l_e);
            }
        }
        if (p_spec.length > 4)
        {
            // the relationship's other side
            RecordRelationshipPropertyDefinitionValidator l_relationship = (RecordRelationshipPropertyDefinitionValidator)l_def.getPropertyDefinitionValidator2();
            definition(p_vServer, new String[] { p_spec[4], "10", DisplayValueOnlyPropertyDefinitionValidator.class.getName(),
                "The records that this record supersedes" });
            l_relationship.setRelatedPropertyNamespaceName(l_namespace, null);
            l_relationship.setRelatedPropertyName(p_spec[4], null);
        }
        return l_def;
    }

    /** The properties of each records class: {name, datatype, validator class or null, description[, related property]}. */
    private static String[][] classSpec(String p_className)
    {
        String l_pkg = RecordsManager5015.class.getPackage().getName() + ".";
        String[] l_created = { "XY_DATE_CREATED", "5", l_pkg + "CreationDatePropertyDefinitionValidator", "Date created (assigned by the system)" };
        String[] l_indicator = { "XY_VITAL_RECORD_INDICATOR", "7", l_pkg + "VitalRecordIndicatorPropertyDefinitionValidator", "Vital record" };
        String[] l_cycle = { "XY_VITAL_RECORD_REVIEW_AND_UPDATE_CYCLE_PERIOD", "3", l_pkg + "VitalRecordCyclePropertyDefinitionValidator", "Vital record review and update cycle" };
        String[] l_markings = { "XY_SUPPLEMENTAL_MARKING_LIST", "10", l_pkg + "AbilityValuePropertyDefinitionValidator", "Supplemental markings" };
        if (RECORD_CATEGORY.equals(p_className))
            return new String[][] {
                { "XY_RECORD_CATEGORY_IDENTIFIER", "9", l_pkg + "UniqueIDPropertyDefinitionValidator", "Record category identifier" },
                { "XY_RECORD_CATEGORY_DESCRIPTION", "1", null, "Record category description" },
                { "XY_DISPOSITION_AUTHORITY", "9", l_pkg + "UserPropertyDefinitionValidator", "Disposition authority" },
                l_indicator, l_cycle,
                { "XY_VITAL_RECORD_REVIEW_CONTACT", "9", l_pkg + "UserEmailPropertyDefinitionValidator", "Vital record review contact" },
                l_created };
        if (RECORD_FOLDER.equals(p_className))
            return new String[][] {
                { "XY_RECORD_FOLDER_IDENTIFIER", "9", l_pkg + "UniqueIDPropertyDefinitionValidator", "Record folder identifier" },
                { "XY_CLOSED_TO_FUTURE_ADDITIONS", "7", null, "Closed to future additions" },
                l_markings, l_indicator, l_cycle, l_created };
        if (ACCESSION.equals(p_className))
            return new String[][] {
                { "XY_ACCESSION_NUMBER", "9", null, "Accession number" },
                { "XY_ACCESSION_AGENCY", "9", null, "Receiving agency" },
                { "XY_ACCESSION_CONTACT", "9", l_pkg + "UserEmailPropertyDefinitionValidator", "Contact e-mail address" },
                { "XY_ACCESSION_DESCRIPTION", "1", null, "Description of the accession" } };
        List l_spec = new ArrayList();
        l_spec.add(new String[] { "XY_UNIQUE_RECORD_ID", "9", l_pkg + "UniqueIDPropertyDefinitionValidator", "Unique record identifier" });
        l_spec.add(new String[] { "XY_SUBJECT", "1", null, "Subject or title" });
        l_spec.add(new String[] { "XY_AUTHOR", "9", null, "Author or originator" });
        l_spec.add(new String[] { "XY_ADDRESSEES", "10", null, "Addressees" });
        l_spec.add(new String[] { "XY_OTHER_ADDRESSEES", "10", null, "Other addressees" });
        l_spec.add(new String[] { "XY_ORIGINATING_ORGANIZATION", "9", null, "Originating organization" });
        l_spec.add(new String[] { "XY_PUBLICATION_DATE", "5", null, "Publication date" });
        l_spec.add(new String[] { "XY_DATE_RECIEVED", "5", null, "Date received" });
        l_spec.add(new String[] { "XY_DATE_FILED", "5", null, "Date filed" });
        l_spec.add(new String[] { "XY_MEDIA_TYPE", "9", null, "Media type" });
        l_spec.add(new String[] { "XY_FORMAT", "9", null, "Format" });
        if (PHYSICAL_RECORD.equals(p_className))
            l_spec.add(new String[] { "XY_PHYSICAL_LOCATION", "9", null, "Location of the physical record" });
        l_spec.add(l_markings);
        l_spec.add(new String[] { "XY_SUPERSEDING_RECORD", "9", l_pkg + "RecordRelationshipPropertyDefinitionValidator", "Superseded by", "XY_SUPERSEDES" });
        l_spec.add(new String[] { "XY_RECORD_VERSION_NUMBER", "3", l_pkg + "VersionNumberPropertyDefinitionValidator", "Record version number" });
        l_spec.add(new String[] { "XY_RECORD_VERSIONS", "10", l_pkg + "RecordVersionPropertyDefinitionValidator", "Earlier versions" });
        l_spec.add(l_indicator);
        l_spec.add(l_cycle);
        return (String[][])l_spec.toArray(new String[l_spec.size()][]);
    }

    private static final String RECORD_CATEGORY = "XY_RECORD_CATEGORY";
    private static final String RECORD_FOLDER = "XY_RECORD_FOLDER";
    private static final String RECORD = "XY_RECORD";
    private static final String EMAIL_RECORD = "XY_EMAIL_RECORD";
    private static final String PHYSICAL_RECORD = "XY_PHYSICAL_RECORD";
    private static final String ACCESSION = "XY_ACCESSION";

    private static final Object s_classLock = new Object();
    private static final Set s_series = new HashSet();
}
