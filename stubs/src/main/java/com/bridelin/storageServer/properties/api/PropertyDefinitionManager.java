// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.CantDeleteWhileInUseException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.StoreSupport;
import com.bridelin.storageServer.api.classification.ClassificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry of property definitions, one per (namespace, name). Holds the live definitions
 * (computed from an entry: DAV:displayname, DAV:getcontentlength, ...) from the start.
 */
public class PropertyDefinitionManager
{
	/** Stand-in internal: the WebDAV namespace. */
	public static final String DAV_NAMESPACE = "DAV:";
	/** Stand-in internal: the storage server's own namespace. */
	public static final String STORAGE_SERVER_NAMESPACE = "http://www.bridelin.com/namespaces/StorageServer";

	// Names of the live properties: the first five in namespace DAV:, the others in the storage server's.
	public static final String LIVE_DISPLAY_NAME = "displayname";
	public static final String LIVE_CONTENT_LENGTH = "getcontentlength";
	public static final String LIVE_CONTENT_TYPE = "getcontenttype";
	public static final String LIVE_CREATION_DATE = "creationdate";
	public static final String LIVE_LAST_MODIFIED = "getlastmodified";
	public static final String LIVE_CREATED_BY = "createdby";
	public static final String LIVE_LAST_MODIFIED_BY = "lastmodifiedby";
	public static final String LIVE_OWNER = "owner";
	public static final String LIVE_DOCUMENT_CLASS = "documentclass";
	/** 1 if a file's reads are access-logged, else 0 */
	public static final String LIVE_ACCESS_LOGGING = "accesslogging";
	/** 1 if a file is versioned, else 0 */
	public static final String LIVE_VERSIONING = "versioning";

	/**
	 * Makes a definition.
	 * @param p_datatype datatype code (PropertyDefinition.DATATYPE_...)
	 * @param p_protected can't be renamed, changed or deleted
	 * The flags p_searchable, p_copied, p_versioned, p_hidden and p_indexed are taken but not kept:
	 * nothing reads them back.
	 * @throws DuplicatePropertyDefinitionException if (namespace, name) is defined already
	 */
	public static PropertyDefinition createPropertyDefinition(String p_namespace, String p_name, int p_datatype,
	                                                          boolean p_searchable, boolean p_copied, boolean p_versioned,
	                                                          boolean p_hidden, boolean p_protected, boolean p_indexed,
	                                                          String p_description, Context p_context)
		throws BridelinException
	{
		if (p_namespace == null || p_name == null || p_name.trim().length() == 0)
			throw new IllegalPropertyDefinitionActionException("a property definition needs a namespace and a name", p_context);
		if (p_datatype < PropertyDefinition.DATATYPE_STRING || p_datatype > PropertyDefinition.DATATYPE_BIG_DECIMAL_ARRAY)
			throw new IllegalPropertyDefinitionActionException("unknown property datatype " + p_datatype, p_context);
		final PropertyDefinition l_definition = new PropertyDefinition(p_namespace, p_name, p_datatype, p_protected,
			p_description, false);
		synchronized (s_definitions)
		{
			final String l_key = key(p_namespace, p_name);
			if (s_definitions.containsKey(l_key))
				throw new DuplicatePropertyDefinitionException("property " + p_namespace + p_name + " is defined already", p_context);
			s_definitions.put(l_key, l_definition);
			StoreSupport.addUndo(p_context, new Runnable()
			{
				public void run()
				{
					synchronized (s_definitions)
					{
						if (s_definitions.get(l_key) == l_definition)
							s_definitions.remove(l_key);
					}
				}
			});
		}
		return l_definition;
	}

	/** @return the definition of (namespace, name), or null */
	public static PropertyDefinition findPropertyDefinition(String p_namespace, String p_name, Context p_context)
	{
		synchronized (s_definitions)
		{
			return s_definitions.get(key(p_namespace, p_name));
		}
	}

	/**
	 * Deletes a definition and every value of it on the entries.
	 * @throws IllegalPropertyDefinitionActionException if it is protected or live
	 * @throws CantDeleteWhileInUseException if a document class uses it
	 */
	public static void deletePropertyDefinition(final PropertyDefinition p_definition, Context p_context) throws BridelinException
	{
		if (p_definition.isLive() || p_definition.isProtected())
			throw new IllegalPropertyDefinitionActionException(p_definition.getPropertyName() + " is protected", p_context);
		if (ClassificationManager.isPropertyDefinitionInUse(p_definition))
			throw new CantDeleteWhileInUseException(p_definition.getPropertyName() + " is used by a document class", null,
				p_definition.getPropertyName(), p_context);
		FileSystem.removePropertyEverywhere(p_definition, p_context);
		synchronized (s_definitions)
		{
			final String l_key = key(p_definition.getPropertyNamespaceName(), p_definition.getPropertyName());
			if (s_definitions.remove(l_key) != null)
			{
				StoreSupport.addUndo(p_context, new Runnable()
				{
					public void run()
					{
						synchronized (s_definitions)
						{
							s_definitions.put(l_key, p_definition);
						}
					}
				});
			}
		}
	}

	/** Stand-in internal: every definition of a namespace. */
	public static PropertyDefinition[] getPropertyDefinitions(String p_namespace)
	{
		List<PropertyDefinition> l_result = new ArrayList<PropertyDefinition>();
		synchronized (s_definitions)
		{
			for (PropertyDefinition l_definition : s_definitions.values())
			{
				if (l_definition.getPropertyNamespaceName().equals(p_namespace))
					l_result.add(l_definition);
			}
		}
		return l_result.toArray(new PropertyDefinition[l_result.size()]);
	}

	/** Stand-in internal: the live definition of (namespace, name), made on first use. */
	public static PropertyDefinition liveDefinition(String p_namespace, String p_name, int p_datatype)
	{
		synchronized (s_definitions)
		{
			String l_key = key(p_namespace, p_name);
			PropertyDefinition l_definition = s_definitions.get(l_key);
			if (l_definition == null)
			{
				l_definition = new PropertyDefinition(p_namespace, p_name, p_datatype, true, null, true);
				s_definitions.put(l_key, l_definition);
			}
			return l_definition;
		}
	}

	/** Stand-in internal: a stored definition of the server itself, made (protected) on first use. */
	public static PropertyDefinition serverDefinition(String p_namespace, String p_name, int p_datatype)
	{
		synchronized (s_definitions)
		{
			String l_key = key(p_namespace, p_name);
			PropertyDefinition l_definition = s_definitions.get(l_key);
			if (l_definition == null)
			{
				l_definition = new PropertyDefinition(p_namespace, p_name, p_datatype, true, null, false);
				s_definitions.put(l_key, l_definition);
			}
			return l_definition;
		}
	}

	/** Renames a definition (called by PropertyDefinition.setPropertyName). */
	static void rename(final PropertyDefinition p_definition, final String p_name, Context p_context) throws BridelinException
	{
		if (p_name == null || p_name.trim().length() == 0)
			throw new IllegalPropertyDefinitionActionException("a property definition needs a name", p_context);
		synchronized (s_definitions)
		{
			final String l_oldName = p_definition.getPropertyName();
			final String l_namespace = p_definition.getPropertyNamespaceName();
			if (l_oldName.equals(p_name))
				return;
			if (s_definitions.containsKey(key(l_namespace, p_name)))
				throw new DuplicatePropertyDefinitionException("property " + l_namespace + p_name + " is defined already", p_context);
			s_definitions.remove(key(l_namespace, l_oldName));
			p_definition.setNameInternal(p_name);
			s_definitions.put(key(l_namespace, p_name), p_definition);
			StoreSupport.addUndo(p_context, new Runnable()
			{
				public void run()
				{
					synchronized (s_definitions)
					{
						s_definitions.remove(key(l_namespace, p_name));
						p_definition.setNameInternal(l_oldName);
						s_definitions.put(key(l_namespace, l_oldName), p_definition);
					}
				}
			});
		}
	}

	private static String key(String p_namespace, String p_name)
	{
		return p_namespace + "\n" + p_name;
	}

	private static final Map<String, PropertyDefinition> s_definitions = new HashMap<String, PropertyDefinition>();

	static
	{
		// the live properties exist from the start, so that searches find them by name
		liveDefinition(DAV_NAMESPACE, LIVE_DISPLAY_NAME, PropertyDefinition.DATATYPE_SHORT_STRING);
		liveDefinition(DAV_NAMESPACE, LIVE_CONTENT_LENGTH, PropertyDefinition.DATATYPE_LONG);
		liveDefinition(DAV_NAMESPACE, LIVE_CONTENT_TYPE, PropertyDefinition.DATATYPE_SHORT_STRING);
		liveDefinition(DAV_NAMESPACE, LIVE_CREATION_DATE, PropertyDefinition.DATATYPE_TIMESTAMP);
		liveDefinition(DAV_NAMESPACE, LIVE_LAST_MODIFIED, PropertyDefinition.DATATYPE_TIMESTAMP);
		liveDefinition(STORAGE_SERVER_NAMESPACE, LIVE_CREATED_BY, PropertyDefinition.DATATYPE_SHORT_STRING);
		liveDefinition(STORAGE_SERVER_NAMESPACE, LIVE_LAST_MODIFIED_BY, PropertyDefinition.DATATYPE_SHORT_STRING);
		liveDefinition(STORAGE_SERVER_NAMESPACE, LIVE_OWNER, PropertyDefinition.DATATYPE_SHORT_STRING);
		liveDefinition(STORAGE_SERVER_NAMESPACE, LIVE_DOCUMENT_CLASS, PropertyDefinition.DATATYPE_SHORT_STRING);
		liveDefinition(STORAGE_SERVER_NAMESPACE, LIVE_ACCESS_LOGGING, PropertyDefinition.DATATYPE_LONG);
		liveDefinition(STORAGE_SERVER_NAMESPACE, LIVE_VERSIONING, PropertyDefinition.DATATYPE_LONG);
		// the server's own definitions that the web UI finds but never creates (settings:
		// propertyDefinitions = namespace|name|datatype, ...)
		for (String l_seed : com.bridelin.storageServer.api.Parameters.getList("propertyDefinitions"))
		{
			String[] l_parts = l_seed.split("\\|");
			s_definitions.put(key(l_parts[0], l_parts[1]), new PropertyDefinition(l_parts[0], l_parts[1],
				Integer.parseInt(l_parts[2]), false, null, false));
		}
	}
}
