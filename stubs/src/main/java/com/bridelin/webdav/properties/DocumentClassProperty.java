// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webdav.properties;

import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

/** The name of the entry's document class (computed; none if unclassified). */
public class DocumentClassProperty
{
	public static final PropertyDefinition DOCUMENTCLASS_PROPERTY_ID = PropertyDefinitionManager.liveDefinition(
		PropertyDefinitionManager.STORAGE_SERVER_NAMESPACE, PropertyDefinitionManager.LIVE_DOCUMENT_CLASS, PropertyDefinition.DATATYPE_SHORT_STRING);
}
