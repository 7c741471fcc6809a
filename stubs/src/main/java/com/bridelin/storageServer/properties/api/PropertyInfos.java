// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.properties.api;

/**
 * Definitions of the storage server's own directory properties. A directory's value ("true" or
 * "false") is the default for the files made below it (nearest directory that has one wins).
 */
public class PropertyInfos
{
	/** Default of access logging ("accesslogging") for new files below a directory. */
	public static final PropertyDefinition DEFAULT_ACCESS_LOGGING = PropertyDefinitionManager.serverDefinition(
		PropertyDefinitionManager.STORAGE_SERVER_NAMESPACE, "default-access-logging", PropertyDefinition.DATATYPE_SHORT_STRING);

	/** Default of versioning ("versioning") for new files below a directory. */
	public static final PropertyDefinition DEFAULT_VERSIONING = PropertyDefinitionManager.serverDefinition(
		PropertyDefinitionManager.STORAGE_SERVER_NAMESPACE, "default-versioning", PropertyDefinition.DATATYPE_SHORT_STRING);
}
