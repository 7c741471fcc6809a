// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.migration;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.Comment;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.NoSuchParentDirectoryException;
import com.bridelin.storageServer.api.StoreSupport;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionRule;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyValues;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Exports a directory tree of the store into a directory of the store: an XML description (the
 * format the records-management untransfer reads: directory nodes first, then file nodes with
 * name, relativepath, location and documentclass/property/value) and a copy of each file's
 * content under "content/" next to it. Progress and failures go to a log file.
 */
public class DocumentRepositoryExporter
{
	/** Directory (below the export directory) that takes the copies of the files' content. */
	static final String CONTENT_DIRECTORY = "content";

	/**
	 * @param p_startLocation the directory whose tree is exported
	 * @param p_logPath full name of the log file (made if missing, appended to otherwise)
	 * @param p_logVirtualServer the virtual server of the log file
	 * @param p_context the context the export runs in
	 */
	public DocumentRepositoryExporter(FileSystemDirectory p_startLocation, ExportOptions p_options, String p_logPath,
	                                  VirtualServer p_logVirtualServer, Context p_context)
	{
		m_start = p_startLocation;
		m_options = p_options;
		m_logPath = FileSystemUtil.normalize(p_logPath);
		m_logVirtualServer = p_logVirtualServer;
		m_context = p_context;
	}

	/**
	 * Writes the export into a directory.
	 * @param p_toPath full name of the existing directory the export goes to
	 * @param p_xmlFileName own name of the XML file written there
	 * @param p_virtualServer the virtual server of p_toPath
	 * @param p_ownerPrincipalID owner of the files written
	 */
	public void exportToWFS(String p_toPath, String p_xmlFileName, VirtualServer p_virtualServer, String p_ownerPrincipalID)
		throws BridelinException
	{
		FileSystemEntry l_target = FileSystem.findEntry(p_virtualServer, p_toPath, false, m_context);
		if (!(l_target instanceof FileSystemDirectory))
			throw new NoSuchParentDirectoryException(p_virtualServer, p_toPath, m_context);
		writeLogMessage("export of " + m_start.getName() + " to " + FileSystemUtil.concat(p_toPath, p_xmlFileName) + " started");

		List<FileSystemEntry> l_directories = new ArrayList<FileSystemEntry>();
		List<FileSystemEntry> l_files = new ArrayList<FileSystemEntry>();
		for (FileSystemEntry l_entry : FileSystem.listSubtree(m_start, false, m_context))
		{
			// the export's own output is not exported again
			if (FileSystemUtil.isSameOrBelow(l_entry.getName(), l_target.getName()) && l_entry.getVirtualServer().equals(p_virtualServer))
				continue;
			if (!StoreSupport.canRead(m_context, l_entry))
				continue;
			if (l_entry instanceof FileSystemDirectory)
				l_directories.add(l_entry);
			else if (l_entry instanceof FileSystemFile)
				l_files.add(l_entry);
		}

		StringBuilder l_xml = new StringBuilder();
		l_xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		l_xml.append("<export source=\"").append(escape(m_start.getName())).append("\" vserver=\"")
			.append(escape(m_start.getVirtualServer().getName())).append("\" exportedby=\"").append(escape(p_ownerPrincipalID))
			.append("\" date=\"").append(StoreSupport.now()).append("\">\n");
		if (m_options.getExportDocumentClassesFlag())
			appendDocumentClasses(l_xml);
		if (m_options.getExportPrincipalsFlag() || m_options.getExportRolesFlag())
			appendPrincipals(l_xml);
		if (m_options.getExportAbilitiesFlag())
			appendAbilities(l_xml);
		if (m_options.getExportDispositionSchedulesFlag())
			appendDispositionRules(l_xml);
		if (m_options.getExportDirectoriesFlag())
		{
			for (FileSystemEntry l_directory : l_directories)
			{
				String l_location = FileSystemUtil.getParentFullName(relative(l_directory.getName()));
				l_xml.append("  <directory name=\"").append(escape(FileSystemUtil.getBaseName(l_directory.getName())))
					.append("\" location=\"").append(escape(l_location.equals("/") ? "" : l_location)).append("\">\n");
				appendClassification(l_xml, l_directory);
				appendComments(l_xml, l_directory);
				l_xml.append("  </directory>\n");
			}
		}
		if (m_options.getExportFilesFlag())
		{
			for (FileSystemEntry l_file : l_files)
			{
				String l_relative = relative(l_file.getName());
				String l_contentPath = CONTENT_DIRECTORY + l_relative;
				copyContent((FileSystemFile)l_file, FileSystemUtil.concat(l_target.getName(), l_contentPath), p_virtualServer,
					p_ownerPrincipalID);
				l_xml.append("  <file>\n");
				l_xml.append("    <name>").append(escape(FileSystemUtil.getBaseName(l_file.getName()))).append("</name>\n");
				l_xml.append("    <relativepath>").append(escape(l_contentPath)).append("</relativepath>\n");
				String l_location = FileSystemUtil.getParentFullName(l_relative);
				l_xml.append("    <location>").append(escape(l_location.equals("/") ? "" : l_location)).append("</location>\n");
				appendClassification(l_xml, l_file);
				appendComments(l_xml, l_file);
				l_xml.append("  </file>\n");
			}
		}
		l_xml.append("</export>\n");
		writeFile(l_target.getName(), p_xmlFileName, "text/xml", utf8(l_xml.toString()), p_virtualServer, p_ownerPrincipalID,
			m_options.getExportOverwriteFileFlag(), m_context);
		writeLogMessage("exported " + (m_options.getExportDirectoriesFlag() ? l_directories.size() : 0) + " directories and "
			+ (m_options.getExportFilesFlag() ? l_files.size() : 0) + " files");
	}

	/**
	 * Appends a line (with the time) to the log file. Written outside the export's transaction,
	 * so the log keeps what happened even when the export is undone.
	 */
	public void writeLogMessage(String p_message)
	{
		try
		{
			byte[] l_old = new byte[0];
			FileSystemEntry l_log = FileSystem.findEntry(m_logVirtualServer, m_logPath, false, null);
			if (l_log instanceof FileSystemFile)
			{
				ByteArrayOutputStream l_out = new ByteArrayOutputStream();
				((FileSystemFile)l_log).getFileContent(l_out);
				l_old = l_out.toByteArray();
			}
			byte[] l_line = utf8(StoreSupport.now() + " " + p_message + "\n");
			byte[] l_all = new byte[l_old.length + l_line.length];
			System.arraycopy(l_old, 0, l_all, 0, l_old.length);
			System.arraycopy(l_line, 0, l_all, l_old.length, l_line.length);
			writeFile(FileSystemUtil.getParentFullName(m_logPath), FileSystemUtil.getBaseName(m_logPath), "text/plain; charset=UTF-8",
				l_all, m_logVirtualServer, StoreSupport.userOf(m_context), true, null);
		}
		catch (BridelinException l_e)
		{
			java.util.logging.Logger.getLogger(DocumentRepositoryExporter.class.getName()).log(java.util.logging.Level.WARNING,
				"can't write the export log " + m_logPath + ": " + p_message, l_e);
		}
	}

	private void appendDocumentClasses(StringBuilder p_xml)
	{
		p_xml.append("  <documentclasses>\n");
		for (DocumentClass l_class : ClassificationManager.getDocumentClasses(m_start.getVirtualServer(), m_context))
		{
			p_xml.append("    <documentclassdefinition name=\"").append(escape(l_class.getName())).append("\" protected=\"")
				.append(l_class.isProtected()).append("\">\n");
			for (DocumentClassProperty l_property : l_class.getDocumentClassProperties())
			{
				p_xml.append("      <propertydefinition namespace=\"")
					.append(escape(l_property.getDefinition(m_context).getPropertyNamespaceName())).append("\" name=\"")
					.append(escape(l_property.getDefinition(m_context).getPropertyName())).append("\" datatype=\"")
					.append(l_property.getDefinition(m_context).getDatatype()).append("\" mandatory=\"")
					.append(l_property.isMandatory()).append("\" deleteable=\"").append(l_property.isDeleteable()).append("\"/>\n");
			}
			p_xml.append("    </documentclassdefinition>\n");
		}
		p_xml.append("  </documentclasses>\n");
	}

	/** Users and groups (principals flag), each with the abilities it holds (roles flag). */
	private void appendPrincipals(StringBuilder p_xml) throws BridelinException
	{
		Ability[] l_abilities = RolesManager.getAbilities(m_start.getVirtualServer(), m_context);
		p_xml.append("  <principals>\n");
		for (Principal l_principal : PrincipalManager.searchForPrincipals(null, null, null, 0, m_context).getPrincipals())
		{
			p_xml.append("    <principal id=\"").append(escape(l_principal.getPrincipalID())).append("\"");
			if (m_options.getExportPrincipalsFlag())
				p_xml.append(" type=\"").append(l_principal instanceof Group ? "group" : "user").append("\" displayname=\"")
					.append(escape(l_principal.getDisplayName())).append("\"");
			p_xml.append(">\n");
			if (m_options.getExportRolesFlag() && l_principal instanceof UserBase)
			{
				for (Ability l_ability : l_abilities)
				{
					if (RolesManager.principalHasAbility((UserBase)l_principal, l_ability))
						p_xml.append("      <role ability=\"").append(escape(l_ability.getName())).append("\"/>\n");
				}
			}
			p_xml.append("    </principal>\n");
		}
		p_xml.append("  </principals>\n");
	}

	private void appendAbilities(StringBuilder p_xml) throws BridelinException
	{
		p_xml.append("  <abilities>\n");
		for (Ability l_ability : RolesManager.getAbilities(m_start.getVirtualServer(), m_context))
			p_xml.append("    <ability name=\"").append(escape(l_ability.getName())).append("\"/>\n");
		p_xml.append("  </abilities>\n");
	}

	private void appendDispositionRules(StringBuilder p_xml) throws BridelinException
	{
		p_xml.append("  <dispositionrules>\n");
		for (DispositionRule l_rule : DispositionManager.getAllDispositionRules(m_start.getVirtualServer(), m_context))
		{
			p_xml.append("    <dispositionrule name=\"").append(escape(l_rule.getName(m_context))).append("\">")
				.append(escape(l_rule.getDescription(m_context))).append("</dispositionrule>\n");
		}
		p_xml.append("  </dispositionrules>\n");
	}

	/** The entry's document class, with its property values when properties are exported. */
	private void appendClassification(StringBuilder p_xml, FileSystemEntry p_entry) throws BridelinException
	{
		DocumentClass l_class = p_entry.getDocumentClass();
		if (l_class == null)
			return;
		p_xml.append("    <documentclass name=\"").append(escape(l_class.getName())).append("\">\n");
		if (m_options.getExportPropertiesFlag())
		{
			for (DocumentClassProperty l_classProperty : l_class.getDocumentClassProperties())
			{
				Property l_property = p_entry.getProperty(l_classProperty.getDefinition(m_context), false, m_context);
				if (l_property == null)
					continue;
				Object l_value = p_entry.getStoredPropertyValue(l_classProperty.getDefinition(m_context));
				p_xml.append("      <property name=\"").append(escape(l_property.getName())).append("\">");
				Object[] l_values = l_value instanceof Object[] ? (Object[])l_value : new Object[] { l_value };
				for (Object l_one : l_values)
					p_xml.append("<value>").append(escape(PropertyValues.toText(l_one))).append("</value>");
				p_xml.append("</property>\n");
			}
		}
		p_xml.append("    </documentclass>\n");
	}

	private void appendComments(StringBuilder p_xml, FileSystemEntry p_entry)
	{
		if (!m_options.getExportActionLogFlag())
			return;
		for (Comment l_comment : p_entry.getComments())
		{
			p_xml.append("    <comment by=\"").append(escape(l_comment.getPrincipalID())).append("\" date=\"")
				.append(l_comment.getCreationTimestamp()).append("\">").append(escape(l_comment.getText())).append("</comment>\n");
		}
	}

	/** Copies a file's current content to p_fullName (directories made as needed). */
	private void copyContent(FileSystemFile p_file, String p_fullName, VirtualServer p_virtualServer, String p_ownerID)
		throws BridelinException
	{
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		p_file.getFileContent(l_out);
		String l_parent = FileSystemUtil.getParentFullName(p_fullName);
		makeDirectories(l_parent, p_virtualServer, p_ownerID);
		writeFile(l_parent, FileSystemUtil.getBaseName(p_fullName), p_file.getFileContentType(), l_out.toByteArray(),
			p_virtualServer, p_ownerID, m_options.getExportOverwriteFileFlag(), m_context);
	}

	private void makeDirectories(String p_fullName, VirtualServer p_virtualServer, String p_ownerID) throws BridelinException
	{
		String l_path = "/";
		for (String l_segment : FileSystemUtil.parseName(p_fullName))
		{
			String l_next = FileSystemUtil.concat(l_path, l_segment);
			if (FileSystem.findEntry(p_virtualServer, l_next, false, m_context) == null)
				FileSystem.createDirectory(new com.bridelin.storageServer.api.CreateDirectoryData(p_virtualServer, l_path, l_segment,
					p_ownerID), m_context);
			l_path = l_next;
		}
	}

	private static void writeFile(String p_parent, String p_name, String p_contentType, byte[] p_content,
	                              VirtualServer p_virtualServer, String p_ownerID, boolean p_overwrite, Context p_context)
		throws BridelinException
	{
		CreateFileData l_data = new CreateFileData(p_virtualServer, p_parent, p_name, p_contentType, p_ownerID,
			new ByteArrayInputStream(p_content));
		l_data.setOverwriteFlag(p_overwrite);
		FileSystem.createFile(l_data, p_context);
	}

	/** The name relative to the start directory, with a leading slash. */
	private String relative(String p_fullName)
	{
		String l_start = m_start.getName();
		return l_start.equals("/") ? p_fullName : p_fullName.substring(l_start.length());
	}

	private static byte[] utf8(String p_text)
	{
		try
		{
			return p_text.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException l_e)
		{
			throw new IllegalStateException(l_e);
		}
	}

	private static String escape(String p_text)
	{
		if (p_text == null)
			return "";
		StringBuilder l_result = new StringBuilder();
		for (char l_char : p_text.toCharArray())
		{
			switch (l_char)
			{
				case '<': l_result.append("&lt;"); break;
				case '>': l_result.append("&gt;"); break;
				case '&': l_result.append("&amp;"); break;
				case '"': l_result.append("&quot;"); break;
				default: l_result.append(l_char);
			}
		}
		return l_result.toString();
	}

	private final FileSystemDirectory m_start;
	private final ExportOptions m_options;
	private final String m_logPath;
	private final VirtualServer m_logVirtualServer;
	private final Context m_context;
}
