// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

/**
 * Stand-in internal: what holds property values (a file system entry, a principal). Property
 * objects read and change their value through their owner, which checks permissions and keeps
 * the undo log. A PropertyValues object does the storing.
 */
public interface PropertyOwner
{
	/** @return the current value of the property (see PropertyValues for the value classes), or null if not set */
	Object getStoredPropertyValue(PropertyDefinition p_definition);

	/**
	 * Sets (or, with a null value, removes) the property's value.
	 * @param p_validate true: the value is checked against the definition's validator first
	 */
	void setStoredPropertyValue(PropertyDefinition p_definition, Object p_value, boolean p_validate, Context p_context)
		throws BridelinException;
}
