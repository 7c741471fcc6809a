// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

/** DAV:getlastmodified, when the entry was changed last (computed). */
public class LastModifiedProperty
{
	public static final PropertyDefinition LAST_MODIFIED = PropertyDefinitionManager.liveDefinition(
		PropertyDefinitionManager.DAV_NAMESPACE, PropertyDefinitionManager.LIVE_LAST_MODIFIED, PropertyDefinition.DATATYPE_TIMESTAMP);
}
