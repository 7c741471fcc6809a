// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.migration;

/** What a DocumentRepositoryExporter writes (everything off until switched on). */
public class ExportOptions
{
	public ExportOptions()
	{
	}

	/** @param p_flag true: export roles (which principals hold which abilities) */
	public void setExportRolesFlag(boolean p_flag)
	{
		m_roles = p_flag;
	}

	public boolean getExportRolesFlag()
	{
		return m_roles;
	}

	/** @param p_flag true: export the abilities */
	public void setExportAbilitiesFlag(boolean p_flag)
	{
		m_abilities = p_flag;
	}

	public boolean getExportAbilitiesFlag()
	{
		return m_abilities;
	}

	/** @param p_flag true: export the users and groups */
	public void setExportPrincipalsFlag(boolean p_flag)
	{
		m_principals = p_flag;
	}

	public boolean getExportPrincipalsFlag()
	{
		return m_principals;
	}

	/** @param p_flag true: export the disposition rules */
	public void setExportDispositionSchedulesFlag(boolean p_flag)
	{
		m_dispositionSchedules = p_flag;
	}

	public boolean getExportDispositionSchedulesFlag()
	{
		return m_dispositionSchedules;
	}

	/** @param p_flag true: export the document classes */
	public void setExportDocumentClassesFlag(boolean p_flag)
	{
		m_documentClasses = p_flag;
	}

	public boolean getExportDocumentClassesFlag()
	{
		return m_documentClasses;
	}

	/** @param p_flag true: export the entries' property values */
	public void setExportPropertiesFlag(boolean p_flag)
	{
		m_properties = p_flag;
	}

	public boolean getExportPropertiesFlag()
	{
		return m_properties;
	}

	/** @param p_flag true: overwrite files that exist at the destination */
	public void setExportOverwriteFileFlag(boolean p_flag)
	{
		m_overwriteFile = p_flag;
	}

	public boolean getExportOverwriteFileFlag()
	{
		return m_overwriteFile;
	}

	/** @param p_flag true: export the entries' comments (their action log) */
	public void setExportActionLogFlag(boolean p_flag)
	{
		m_actionLog = p_flag;
	}

	public boolean getExportActionLogFlag()
	{
		return m_actionLog;
	}

	/** @param p_flag true: export the directories */
	public void setExportDirectoriesFlag(boolean p_flag)
	{
		m_directories = p_flag;
	}

	public boolean getExportDirectoriesFlag()
	{
		return m_directories;
	}

	/** @param p_flag true: export the files and their content */
	public void setExportFilesFlag(boolean p_flag)
	{
		m_files = p_flag;
	}

	public boolean getExportFilesFlag()
	{
		return m_files;
	}

	private boolean m_roles;
	private boolean m_abilities;
	private boolean m_principals;
	private boolean m_dispositionSchedules;
	private boolean m_documentClasses;
	private boolean m_properties;
	private boolean m_overwriteFile;
	private boolean m_actionLog;
	private boolean m_directories;
	private boolean m_files;
}
