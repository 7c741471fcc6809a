// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

/** DAV:displayname, the entry's own name (computed). */
public class DisplayNameProperty
{
	public static final PropertyDefinition DISPLAY_NAME = PropertyDefinitionManager.liveDefinition(
		PropertyDefinitionManager.DAV_NAMESPACE, PropertyDefinitionManager.LIVE_DISPLAY_NAME, PropertyDefinition.DATATYPE_SHORT_STRING);
}
