// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StoreSupport;

/**
 * The definition of a property: namespace, name, datatype and flags, and optionally a validator.
 * Definitions are made and found through PropertyDefinitionManager; there is one object per
 * (namespace, name), and property values are kept by that object.
 */
public class PropertyDefinition
{
	// Datatype codes (the web UI uses the numbers). Each single-value code n has its array code n+1.
	/** long text (StringProperty) */
	public static final int DATATYPE_STRING = 1;
	public static final int DATATYPE_STRING_ARRAY = 2;
	public static final int DATATYPE_LONG = 3;
	public static final int DATATYPE_LONG_ARRAY = 4;
	public static final int DATATYPE_TIMESTAMP = 5;
	public static final int DATATYPE_TIMESTAMP_ARRAY = 6;
	public static final int DATATYPE_BOOLEAN = 7;
	public static final int DATATYPE_BOOLEAN_ARRAY = 8;
	/** short text (ShortStringProperty) */
	public static final int DATATYPE_SHORT_STRING = 9;
	public static final int DATATYPE_SHORT_STRING_ARRAY = 10;
	public static final int DATATYPE_BIG_DECIMAL = 11;
	public static final int DATATYPE_BIG_DECIMAL_ARRAY = 12;

	/**
	 * Made by PropertyDefinitionManager only.
	 * @param p_live true for the properties the server computes from an entry (DAV:displayname, ...)
	 */
	PropertyDefinition(String p_namespace, String p_name, int p_datatype, boolean p_protected,
	                   String p_description, boolean p_live)
	{
		m_namespace = p_namespace;
		m_name = p_name;
		m_datatype = p_datatype;
		m_protected = p_protected;
		m_description = p_description;
		m_live = p_live;
	}

	/** @return the datatype code (see the DATATYPE_ constants) */
	public int getDatatype()
	{
		return m_datatype;
	}

	public synchronized String getPropertyName()
	{
		return m_name;
	}

	public String getPropertyNamespaceName()
	{
		return m_namespace;
	}

	/** Same as getPropertyNamespaceName. */
	public String getNamespaceName()
	{
		return m_namespace;
	}

	public synchronized String getDescription()
	{
		return m_description;
	}

	/** @return true if the definition can't be renamed, changed or deleted */
	public synchronized boolean isProtected()
	{
		return m_protected;
	}

	/** @return true for an array datatype */
	public boolean isMultiValued()
	{
		return m_datatype % 2 == 0;
	}

	/** @return true for a property the server computes from the entry (it can't be set) */
	public boolean isLive()
	{
		return m_live;
	}

	public synchronized PropertyDefinitionValidator2 getPropertyDefinitionValidator2()
	{
		return m_validator;
	}

	public void setDescription(final String p_description, Context p_context) throws BridelinException
	{
		checkChangeable(p_context);
		synchronized (this)
		{
			final String l_old = m_description;
			m_description = p_description;
			StoreSupport.addUndo(p_context, new Runnable()
			{
				public void run()
				{
					synchronized (PropertyDefinition.this)
					{
						m_description = l_old;
					}
				}
			});
		}
	}

	public void setIsProtected(boolean p_protected, Context p_context) throws BridelinException
	{
		synchronized (this)
		{
			final boolean l_old = m_protected;
			m_protected = p_protected;
			StoreSupport.addUndo(p_context, new Runnable()
			{
				public void run()
				{
					synchronized (PropertyDefinition.this)
					{
						m_protected = l_old;
					}
				}
			});
		}
	}

	/**
	 * Renames the definition (its namespace stays); the properties of every entry follow it.
	 * @throws DuplicatePropertyDefinitionException if the namespace has a definition of that name
	 */
	public void setPropertyName(String p_name, Context p_context) throws BridelinException
	{
		checkChangeable(p_context);
		PropertyDefinitionManager.rename(this, p_name, p_context);
	}

	/**
	 * Sets the validator: a new object of the named class (a PropertyDefinitionValidator2 with a
	 * public no-argument constructor); null or "" removes the validator.
	 * @throws IllegalPropertyDefinitionActionException if the class can't be used
	 */
	public void setPropertyDefinitionValidator2(String p_className, Context p_context) throws BridelinException
	{
		checkChangeable(p_context);
		PropertyDefinitionValidator2 l_validator = null;
		if (p_className != null && p_className.trim().length() > 0)
		{
			try
			{
				Class<?> l_class = Class.forName(p_className.trim());
				if (!PropertyDefinitionValidator2.class.isAssignableFrom(l_class))
					throw new IllegalPropertyDefinitionActionException(p_className + " is not a property validator", p_context);
				l_validator = (PropertyDefinitionValidator2)l_class.newInstance();
			}
			catch (ClassNotFoundException l_e)
			{
				throw new IllegalPropertyDefinitionActionException("no validator class " + p_className, p_context);
			}
			catch (InstantiationException l_e)
			{
				throw new IllegalPropertyDefinitionActionException("can't make validator " + p_className, p_context);
			}
			catch (IllegalAccessException l_e)
			{
				throw new IllegalPropertyDefinitionActionException("can't make validator " + p_className, p_context);
			}
			l_validator.setPropertyDefinition(this);
		}
		setValidator(l_validator, p_context);
	}

	/** Stand-in internal: sets a validator object (for definitions made by the stand-in itself). */
	public void setValidator(PropertyDefinitionValidator2 p_validator, Context p_context)
	{
		if (p_validator != null)
			p_validator.setPropertyDefinition(this);
		synchronized (this)
		{
			final PropertyDefinitionValidator2 l_old = m_validator;
			m_validator = p_validator;
			StoreSupport.addUndo(p_context, new Runnable()
			{
				public void run()
				{
					synchronized (PropertyDefinition.this)
					{
						m_validator = l_old;
					}
				}
			});
		}
	}

	/** Stand-in internal: the single-value datatype of a datatype (4 gives 3, 3 gives 3). */
	public static int singleDatatype(int p_datatype)
	{
		return p_datatype % 2 == 0 ? p_datatype - 1 : p_datatype;
	}

	/** Live and protected definitions can't be changed. */
	private void checkChangeable(Context p_context) throws BridelinException
	{
		if (m_live)
			throw new IllegalPropertyDefinitionActionException(m_name + " is computed by the server", p_context);
		if (isProtected())
			throw new IllegalPropertyDefinitionActionException(m_name + " is protected", p_context);
	}

	/** Called by PropertyDefinitionManager under its lock. */
	synchronized void setNameInternal(String p_name)
	{
		m_name = p_name;
	}

	public String toString()
	{
		return getPropertyNamespaceName() + getPropertyName();
	}

	private final String m_namespace;
	private String m_name;
	private final int m_datatype;
	private boolean m_protected;
	private final boolean m_live;
	private String m_description;
	private PropertyDefinitionValidator2 m_validator;
}
