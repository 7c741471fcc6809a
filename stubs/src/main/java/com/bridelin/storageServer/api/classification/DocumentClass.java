// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.classification;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StoreSupport;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.PropertyDefinition;

/**
 * A document class of a virtual server: a name and the properties its entries have. Made and
 * found through ClassificationManager; one object per (virtual server, name).
 */
public class DocumentClass
{
	DocumentClass(String p_name, VirtualServer p_virtualServer, DocumentClassProperty[] p_properties)
	{
		m_name = p_name;
		m_virtualServer = p_virtualServer;
		m_properties = p_properties == null ? new DocumentClassProperty[0] : p_properties.clone();
	}

	public String getName()
	{
		return m_name;
	}

	public VirtualServer getVirtualServer()
	{
		return m_virtualServer;
	}

	/** @return the class's properties, in their order */
	public synchronized DocumentClassProperty[] getDocumentClassProperties()
	{
		return m_properties.clone();
	}

	/** @return true if the class can't be changed or deleted */
	public synchronized boolean isProtected()
	{
		return m_protected;
	}

	/** Needs the ability to modify document classes. */
	public void setProtected(boolean p_protected, Context p_context) throws BridelinException
	{
		ClassificationManager.checkAbility(ClassificationManager.ABILITY_TO_MODIFY_DOCUMENT_CLASSES_NAME, m_virtualServer, p_context);
		synchronized (this)
		{
			final boolean l_old = m_protected;
			m_protected = p_protected;
			StoreSupport.addUndo(p_context, new Runnable()
			{
				public void run()
				{
					synchronized (DocumentClass.this)
					{
						m_protected = l_old;
					}
				}
			});
		}
	}

	/**
	 * Replaces the class's properties. Needs the ability to modify document classes.
	 * @throws InvalidClassificationActionException if the class is protected, or it is the default
	 *         class of a directory and a mandatory property has no default value to give uploads
	 */
	public void setDocumentClassProperties(DocumentClassProperty[] p_properties, Context p_context) throws BridelinException
	{
		ClassificationManager.checkAbility(ClassificationManager.ABILITY_TO_MODIFY_DOCUMENT_CLASSES_NAME, m_virtualServer, p_context);
		final DocumentClassProperty[] l_new = p_properties == null ? new DocumentClassProperty[0] : p_properties.clone();
		if (isProtected())
			throw new InvalidClassificationActionException("document class " + m_name + " is protected", p_context);
		if (ClassificationManager.isDefaultClassOfADirectory(this))
		{
			for (DocumentClassProperty l_property : l_new)
			{
				PropertyDefinition l_definition = l_property.getDefinition(p_context);
				if (l_property.isMandatory() && (l_definition.getPropertyDefinitionValidator2() == null
					|| l_definition.getPropertyDefinitionValidator2().getDefaultValue() == null))
					throw new InvalidClassificationActionException("document class " + m_name
						+ " is a directory's default class; mandatory property " + l_definition.getPropertyName()
						+ " needs a default value", p_context);
			}
		}
		synchronized (this)
		{
			final DocumentClassProperty[] l_old = m_properties;
			m_properties = l_new;
			StoreSupport.addUndo(p_context, new Runnable()
			{
				public void run()
				{
					synchronized (DocumentClass.this)
					{
						m_properties = l_old;
					}
				}
			});
		}
	}

	/** @return true if the entry has a value for each mandatory property of the class */
	public boolean isClassificationValid(FileSystemEntry p_entry)
	{
		for (DocumentClassProperty l_property : getDocumentClassProperties())
		{
			if (l_property.isMandatory() && p_entry.getStoredPropertyValue(l_property.getDefinition(null)) == null)
				return false;
		}
		return true;
	}

	/** Stand-in internal: true if the class lists the definition. */
	public boolean hasProperty(PropertyDefinition p_definition)
	{
		for (DocumentClassProperty l_property : getDocumentClassProperties())
		{
			if (l_property.getDefinition(null) == p_definition)
				return true;
		}
		return false;
	}

	/** Two are equal when they are the same class (virtual server and name). */
	public boolean equals(Object p_other)
	{
		return p_other instanceof DocumentClass && ((DocumentClass)p_other).m_name.equals(m_name)
			&& ((DocumentClass)p_other).m_virtualServer.getName().equals(m_virtualServer.getName());
	}

	public int hashCode()
	{
		return m_name.hashCode();
	}

	public String toString()
	{
		return m_name;
	}

	private final String m_name;
	private final VirtualServer m_virtualServer;
	private DocumentClassProperty[] m_properties;
	private boolean m_protected;
}
