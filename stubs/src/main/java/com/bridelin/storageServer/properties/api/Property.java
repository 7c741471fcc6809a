// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

/**
 * A property of an entry (or a principal): its definition and its current value, read from and
 * written to the owner. The subclass matches the definition's datatype.
 */
public abstract class Property
{
	protected Property(PropertyOwner p_owner, PropertyDefinition p_definition)
	{
		m_owner = p_owner;
		m_definition = p_definition;
	}

	public PropertyDefinition getPropertyDefinition()
	{
		return m_definition;
	}

	/** @return the property's name (its definition's name) */
	public String getName()
	{
		return m_definition.getPropertyName();
	}

	/** @return the property's namespace */
	public String getNamespaceName()
	{
		return m_definition.getPropertyNamespaceName();
	}

	/** @return the value as text (array elements joined with ", "), or null if not set */
	public String getValue()
	{
		return PropertyValues.toText(getRawValue());
	}

	/**
	 * Sets the value from text, parsed for the datatype (an array datatype gets one element).
	 * @param p_validate true: the definition's validator checks the value
	 */
	public void setPropertyValue(String p_value, boolean p_validate, Context p_context) throws BridelinException
	{
		setRawValue(p_value, p_validate, p_context);
	}

	/** @return the value in its datatype's class (an array for array datatypes) */
	protected Object getRawValue()
	{
		Object l_value = m_owner.getStoredPropertyValue(m_definition);
		// arrays are copied, so that changing one does not change the store behind the owner's back
		return l_value instanceof Object[] ? ((Object[])l_value).clone() : l_value;
	}

	protected void setRawValue(Object p_value, boolean p_validate, Context p_context) throws BridelinException
	{
		if (p_value == null)
			throw new InvalidPropertyValueException(m_definition, "a property value can't be null", p_context);
		m_owner.setStoredPropertyValue(m_definition, p_value, p_validate, p_context);
	}

	/** Stand-in internal: the entry or principal holding the property. */
	public PropertyOwner getOwner()
	{
		return m_owner;
	}

	public String toString()
	{
		return m_definition + "=" + getValue();
	}

	private final PropertyOwner m_owner;
	private final PropertyDefinition m_definition;
}
