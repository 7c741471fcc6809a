// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.classification.properties;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.properties.api.PropertyDefinition;

/**
 * A property a document class asks for: its definition, whether a classified entry must have a
 * value (mandatory) and whether it may be taken off the class (deleteable). Two are equal when
 * they are for the same definition.
 */
public class DocumentClassProperty
{
	public DocumentClassProperty(PropertyDefinition p_definition, boolean p_mandatory, boolean p_deleteable)
	{
		m_definition = p_definition;
		m_mandatory = p_mandatory;
		m_deleteable = p_deleteable;
	}

	/** @return the property's definition */
	public PropertyDefinition getDefinition(Context p_context)
	{
		return m_definition;
	}

	/** @return true if an entry of the class must have a value for it */
	public boolean isMandatory()
	{
		return m_mandatory;
	}

	/** @return true if it may be taken off the document class */
	public boolean isDeleteable()
	{
		return m_deleteable;
	}

	public boolean equals(Object p_other)
	{
		return p_other instanceof DocumentClassProperty && ((DocumentClassProperty)p_other).m_definition == m_definition;
	}

	public int hashCode()
	{
		return System.identityHashCode(m_definition);
	}

	public String toString()
	{
		return String.valueOf(m_definition) + (m_mandatory ? " (mandatory)" : "");
	}

	private final PropertyDefinition m_definition;
	private final boolean m_mandatory;
	private final boolean m_deleteable;
}
