// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

/** The principal ID of who made the entry (computed). */
public class CreatedByProperty
{
	public static final PropertyDefinition CREATED_BY = PropertyDefinitionManager.liveDefinition(
		PropertyDefinitionManager.STORAGE_SERVER_NAMESPACE, PropertyDefinitionManager.LIVE_CREATED_BY, PropertyDefinition.DATATYPE_SHORT_STRING);
}
