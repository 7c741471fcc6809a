// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

/** DAV:creationdate, when the entry was made (computed). */
public class CreationDateProperty
{
	public static final PropertyDefinition CREATION_DATE = PropertyDefinitionManager.liveDefinition(
		PropertyDefinitionManager.DAV_NAMESPACE, PropertyDefinitionManager.LIVE_CREATION_DATE, PropertyDefinition.DATATYPE_TIMESTAMP);
}
