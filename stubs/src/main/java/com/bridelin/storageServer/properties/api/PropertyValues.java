// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StoreSupport;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in internal: the property values of one owner (entry, principal), by definition. A value
 * is of the definition's datatype: 1/9 String, 3 Long, 5 Timestamp, 7 Boolean, 11 BigDecimal, and
 * 2/10, 4, 6, 8, 12 arrays of those. Changes made under a context register their undo.
 */
public final class PropertyValues
{
	/** @return the value, or null if the property is not set */
	public synchronized Object get(PropertyDefinition p_definition)
	{
		return m_values.get(p_definition);
	}

	/**
	 * Sets the value (null: removes the property), converting it to the definition's datatype.
	 * @param p_validate true: the definition's validator checks the converted value first
	 * @param p_owner the owner, handed to the validator
	 */
	public void set(final PropertyDefinition p_definition, Object p_value, boolean p_validate, PropertyOwner p_owner,
	                Context p_context) throws BridelinException
	{
		final Object l_value = convert(p_definition, p_value, p_context);
		if (p_validate && l_value != null)
			validate(p_definition, p_owner, l_value, p_context);
		synchronized (this)
		{
			final boolean l_had = m_values.containsKey(p_definition);
			final Object l_old = m_values.get(p_definition);
			if (l_value == null)
				m_values.remove(p_definition);
			else
				m_values.put(p_definition, l_value);
			StoreSupport.addUndo(p_context, new Runnable()
			{
				public void run()
				{
					synchronized (PropertyValues.this)
					{
						if (l_had)
							m_values.put(p_definition, l_old);
						else
							m_values.remove(p_definition);
					}
				}
			});
		}
	}

	/** Removes every value of p_definition (when the definition is deleted). */
	public void removeAll(PropertyDefinition p_definition, Context p_context) throws BridelinException
	{
		if (get(p_definition) != null)
			set(p_definition, null, false, null, p_context);
	}

	/** @return a Property of the right class for the definition's datatype, reading its value from p_owner */
	public static Property makeProperty(PropertyOwner p_owner, PropertyDefinition p_definition)
	{
		switch (p_definition.getDatatype())
		{
			case PropertyDefinition.DATATYPE_STRING: return new StringProperty(p_owner, p_definition);
			case PropertyDefinition.DATATYPE_STRING_ARRAY: return new StringArrayProperty(p_owner, p_definition);
			case PropertyDefinition.DATATYPE_LONG: return new LongProperty(p_owner, p_definition);
			case PropertyDefinition.DATATYPE_LONG_ARRAY: return new LongArrayProperty(p_owner, p_definition);
			case PropertyDefinition.DATATYPE_TIMESTAMP: return new TimestampProperty(p_owner, p_definition);
			case PropertyDefinition.DATATYPE_TIMESTAMP_ARRAY: return new TimestampArrayProperty(p_owner, p_definition);
			case PropertyDefinition.DATATYPE_BOOLEAN: return new BooleanProperty(p_owner, p_definition);
			case PropertyDefinition.DATATYPE_BOOLEAN_ARRAY: return new BooleanArrayProperty(p_owner, p_definition);
			case PropertyDefinition.DATATYPE_SHORT_STRING_ARRAY: return new ShortStringArrayProperty(p_owner, p_definition);
			case PropertyDefinition.DATATYPE_BIG_DECIMAL: return new BigDecimalProperty(p_owner, p_definition);
			case PropertyDefinition.DATATYPE_BIG_DECIMAL_ARRAY: return new BigDecimalArrayProperty(p_owner, p_definition);
			default: return new ShortStringProperty(p_owner, p_definition);
		}
	}

	/**
	 * Checks the value with the definition's validator (if any). Mandatory/choice rules of a
	 * validator throw InvalidPropertyValueException.
	 */
	public static void validate(PropertyDefinition p_definition, PropertyOwner p_owner, Object p_value, Context p_context)
		throws BridelinException
	{
		PropertyDefinitionValidator2 l_validator = p_definition.getPropertyDefinitionValidator2();
		if (l_validator != null)
			l_validator.validateValue(p_definition, p_owner, p_value, p_context);
	}

	/**
	 * @return p_value converted to the definition's datatype: strings are parsed, a single value
	 *         becomes a one-element array for array datatypes, lists become arrays; null stays null
	 */
	public static Object convert(PropertyDefinition p_definition, Object p_value, Context p_context) throws BridelinException
	{
		if (p_value == null)
			return null;
		if (!p_definition.isMultiValued())
			return convertSingle(p_definition, p_value instanceof Object[] && ((Object[])p_value).length == 1
				? ((Object[])p_value)[0] : p_value, p_context);
		Object[] l_in;
		if (p_value instanceof Object[])
			l_in = (Object[])p_value;
		else if (p_value instanceof List)
			l_in = ((List<?>)p_value).toArray();
		else
			l_in = new Object[] { p_value };
		List<Object> l_out = new ArrayList<Object>();
		for (Object l_element : l_in)
		{
			if (l_element != null)
				l_out.add(convertSingle(p_definition, l_element, p_context));
		}
		switch (p_definition.getDatatype())
		{
			case PropertyDefinition.DATATYPE_LONG_ARRAY: return l_out.toArray(new Long[l_out.size()]);
			case PropertyDefinition.DATATYPE_TIMESTAMP_ARRAY: return l_out.toArray(new Timestamp[l_out.size()]);
			case PropertyDefinition.DATATYPE_BOOLEAN_ARRAY: return l_out.toArray(new Boolean[l_out.size()]);
			case PropertyDefinition.DATATYPE_BIG_DECIMAL_ARRAY: return l_out.toArray(new BigDecimal[l_out.size()]);
			default: return l_out.toArray(new String[l_out.size()]);
		}
	}

	/** @return one value converted to the element class of the definition's datatype */
	public static Object convertSingle(PropertyDefinition p_definition, Object p_value, Context p_context) throws BridelinException
	{
		if (p_value == null)
			return null;
		try
		{
			switch (PropertyDefinition.singleDatatype(p_definition.getDatatype()))
			{
				case PropertyDefinition.DATATYPE_LONG:
					if (p_value instanceof Number)
						return Long.valueOf(((Number)p_value).longValue());
					return Long.valueOf(p_value.toString().trim());
				case PropertyDefinition.DATATYPE_TIMESTAMP:
					if (p_value instanceof java.util.Date)
						return new Timestamp(((java.util.Date)p_value).getTime());
					if (p_value instanceof Number)
						return new Timestamp(((Number)p_value).longValue());
					String l_text = p_value.toString().trim();
					if (l_text.matches("-?\\d+"))
						return new Timestamp(Long.parseLong(l_text));
					if (l_text.matches("\\d{4}-\\d{2}-\\d{2}"))
						l_text = l_text + " 00:00:00";
					return Timestamp.valueOf(l_text);
				case PropertyDefinition.DATATYPE_BOOLEAN:
					if (p_value instanceof Boolean)
						return p_value;
					String l_bool = p_value.toString().trim();
					if (l_bool.equalsIgnoreCase("true") || l_bool.equals("1") || l_bool.equalsIgnoreCase("yes"))
						return Boolean.TRUE;
					if (l_bool.equalsIgnoreCase("false") || l_bool.equals("0") || l_bool.equalsIgnoreCase("no"))
						return Boolean.FALSE;
					throw new IllegalArgumentException("not a boolean");
				case PropertyDefinition.DATATYPE_BIG_DECIMAL:
					if (p_value instanceof BigDecimal)
						return p_value;
					return new BigDecimal(p_value.toString().trim());
				default:
					if (p_value instanceof Timestamp)
						return p_value.toString();
					return p_value.toString();
			}
		}
		catch (IllegalArgumentException l_e)
		{
			throw new InvalidPropertyValueException(p_definition, "'" + p_value + "' is not a value of datatype "
				+ p_definition.getDatatype() + " (" + p_definition.getPropertyName() + ")", p_context);
		}
	}

	/** @return the string form of a value: arrays give their elements joined with ", " */
	public static String toText(Object p_value)
	{
		if (p_value == null)
			return null;
		if (p_value instanceof Object[])
		{
			StringBuilder l_text = new StringBuilder();
			for (Object l_element : (Object[])p_value)
			{
				if (l_text.length() > 0)
					l_text.append(", ");
				l_text.append(toText(l_element));
			}
			return l_text.toString();
		}
		if (p_value instanceof BigDecimal)
			return ((BigDecimal)p_value).toPlainString();
		return p_value.toString();
	}

	/** @return true if two single values are equal (BigDecimals by value, not scale) */
	public static boolean valuesEqual(Object p_one, Object p_two)
	{
		if (p_one == null || p_two == null)
			return p_one == p_two;
		if (p_one instanceof BigDecimal && p_two instanceof BigDecimal)
			return ((BigDecimal)p_one).compareTo((BigDecimal)p_two) == 0;
		return p_one.equals(p_two);
	}

	private final LinkedHashMap<PropertyDefinition, Object> m_values = new LinkedHashMap<PropertyDefinition, Object>();
}
