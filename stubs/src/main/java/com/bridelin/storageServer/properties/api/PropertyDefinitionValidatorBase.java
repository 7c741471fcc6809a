// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StoreSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage server's own validator: an optional list of value choices, one of which may be the
 * default. With choices, every value stored must be one of them. Records-management validators
 * extend it.
 */
public class PropertyDefinitionValidatorBase implements PropertyDefinitionValidator2
{
	public PropertyDefinitionValidatorBase()
	{
	}

	public synchronized Object getDefaultValue()
	{
		return m_defaultValue;
	}

	/** @return the value choices, or null when there are none (the web UI's inputs then take any value) */
	public synchronized Object[] getValueChoices()
	{
		return m_choices.isEmpty() ? null : m_choices.toArray();
	}

	/**
	 * Adds a value choice (does nothing if present already).
	 * @param p_isDefault true: the choice becomes the default value
	 */
	public void addValueChoice(final Object p_choice, boolean p_isDefault, Context p_context) throws BridelinException
	{
		if (p_choice == null)
			throw new InvalidPropertyValueException(m_definition, "a value choice can't be null", p_context);
		final Object l_value = m_definition == null ? p_choice : PropertyValues.convertSingle(m_definition, p_choice, p_context);
		synchronized (this)
		{
			final Object l_oldDefault = m_defaultValue;
			final boolean l_added = !m_choices.contains(l_value);
			if (l_added)
				m_choices.add(l_value);
			if (p_isDefault)
				m_defaultValue = l_value;
			StoreSupport.addUndo(p_context, new Runnable()
			{
				public void run()
				{
					synchronized (PropertyDefinitionValidatorBase.this)
					{
						if (l_added)
							m_choices.remove(l_value);
						m_defaultValue = l_oldDefault;
					}
				}
			});
		}
	}

	/** Removes a value choice; if it was the default, there is no default any more. */
	public void removeValueChoice(Object p_choice, Context p_context) throws BridelinException
	{
		final Object l_value = (m_definition == null || p_choice == null) ? p_choice
			: PropertyValues.convertSingle(m_definition, p_choice, p_context);
		synchronized (this)
		{
			final int l_index = m_choices.indexOf(l_value);
			final Object l_oldDefault = m_defaultValue;
			if (l_index >= 0)
				m_choices.remove(l_index);
			if (l_value != null && l_value.equals(m_defaultValue))
				m_defaultValue = null;
			StoreSupport.addUndo(p_context, new Runnable()
			{
				public void run()
				{
					synchronized (PropertyDefinitionValidatorBase.this)
					{
						if (l_index >= 0)
							m_choices.add(l_index, l_value);
						m_defaultValue = l_oldDefault;
					}
				}
			});
		}
	}

	/** Stand-in internal: remembers the definition this validator serves. */
	public void setPropertyDefinition(PropertyDefinition p_definition)
	{
		m_definition = p_definition;
	}

	/** @return the definition this validator serves (null before it is set on one) */
	public PropertyDefinition getPropertyDefinition()
	{
		return m_definition;
	}

	/** With value choices, each value (each element of an array) must be one of them. */
	public void validateValue(PropertyDefinition p_definition, PropertyOwner p_owner, Object p_value, Context p_context)
		throws BridelinException
	{
		Object[] l_choices = getValueChoices();
		if (p_value == null || l_choices == null)
			return;
		Object[] l_values = p_value instanceof Object[] ? (Object[])p_value : new Object[] { p_value };
		for (Object l_value : l_values)
		{
			boolean l_found = false;
			for (Object l_choice : l_choices)
				l_found |= PropertyValues.valuesEqual(l_choice, l_value);
			if (!l_found)
				throw new InvalidPropertyValueException(p_definition,
					"value '" + l_value + "' is not one of the choices of " + p_definition.getPropertyName(), p_context);
		}
	}

	private final List<Object> m_choices = new ArrayList<Object>();
	private Object m_defaultValue;
	private PropertyDefinition m_definition;
}
