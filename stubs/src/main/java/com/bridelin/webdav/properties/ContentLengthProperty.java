// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

/** DAV:getcontentlength, the size of a file's current content (computed). */
public class ContentLengthProperty
{
	public static final PropertyDefinition CONTENT_LENGTH = PropertyDefinitionManager.liveDefinition(
		PropertyDefinitionManager.DAV_NAMESPACE, PropertyDefinitionManager.LIVE_CONTENT_LENGTH, PropertyDefinition.DATATYPE_LONG);
}
