// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

/** The name of the disposition rule of a records category or folder, stored on the entry by records management. */
public class DispositionRuleProperty
{
	public static final PropertyDefinition DISPOSITIONRULE_PROPERTY_ID = PropertyDefinitionManager.serverDefinition(
		PropertyDefinitionManager.STORAGE_SERVER_NAMESPACE, "dispositionrule", PropertyDefinition.DATATYPE_SHORT_STRING);
}
