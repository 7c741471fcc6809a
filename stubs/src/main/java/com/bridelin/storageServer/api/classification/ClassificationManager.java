// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.classification;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.StoreSupport;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The document classes of each virtual server, by name, and the abilities of classification.
 * Classification is in use on a virtual server once it has a document class.
 */
public class ClassificationManager
{
	// Names of the abilities (roles) that classification checks.
	public static final String ABILITY_TO_CLASSIFY_FILES_NAME = "XY_ABILITY_TO_CLASSIFY_FILES";
	public static final String ABILITY_TO_CLASSIFY_DIRECTORIES_NAME = "XY_ABILITY_TO_CLASSIFY_DIRECTORIES";
	public static final String ABILITY_TO_VIEW_DOCUMENT_CLASSES_NAME = "XY_ABILITY_TO_VIEW_DOCUMENT_CLASSES";
	public static final String ABILITY_TO_CREATE_DOCUMENT_CLASSES_NAME = "XY_ABILITY_TO_CREATE_DOCUMENT_CLASSES";
	public static final String ABILITY_TO_MODIFY_DOCUMENT_CLASSES_NAME = "XY_ABILITY_TO_MODIFY_DOCUMENT_CLASSES";
	public static final String ABILITY_TO_VIEW_RETENTION_SCHEDULES_NAME = "XY_ABILITY_TO_VIEW_RETENTION_SCHEDULES";
	public static final String ABILITY_TO_CREATE_RETENTION_SCHEDULES_NAME = "XY_ABILITY_TO_CREATE_RETENTION_SCHEDULES";
	public static final String ABILITY_TO_MODIFY_RETENTION_SCHEDULES_NAME = "XY_ABILITY_TO_MODIFY_RETENTION_SCHEDULES";
	public static final String ABILITY_TO_RUN_EXPIRED_ENTRIES_REPORT_NAME = "XY_ABILITY_TO_RUN_EXPIRED_ENTRIES_REPORT";
	public static final String ABILITY_TO_PURGE_EXPIRED_ENTRIES_NAME = "XY_ABILITY_TO_PURGE_EXPIRED_ENTRIES";

	/** @return the document class of that name in the virtual server, or null */
	public static DocumentClass findDocumentClass(String p_name, VirtualServer p_virtualServer, Context p_context)
	{
		if (p_name == null || p_virtualServer == null)
			return null;
		synchronized (s_classes)
		{
			Map<String, DocumentClass> l_classes = s_classes.get(p_virtualServer.getName());
			return l_classes == null ? null : l_classes.get(p_name);
		}
	}

	/** @return the namespace of the properties of the virtual server's document classes */
	public static String getDocumentClassPropertyNamespace(VirtualServer p_virtualServer)
	{
		try
		{
			return "http://www.bridelin.com/namespaces/classification/" + URLEncoder.encode(p_virtualServer.getName(), "UTF-8") + "/";
		}
		catch (UnsupportedEncodingException l_e)
		{
			throw new IllegalStateException(l_e);
		}
	}

	/** @return true if the virtual server has document classes to classify with */
	public static boolean isClassificationEnabled(VirtualServer p_virtualServer)
	{
		synchronized (s_classes)
		{
			Map<String, DocumentClass> l_classes = s_classes.get(p_virtualServer.getName());
			return l_classes != null && !l_classes.isEmpty();
		}
	}

	/**
	 * Stand-in internal: makes a document class. Needs the ability to create document classes
	 * (none for a null context).
	 * @throws InvalidClassificationException if the name is empty or taken
	 */
	public static DocumentClass createDocumentClass(final String p_name, final VirtualServer p_virtualServer,
	                                                DocumentClassProperty[] p_properties, Context p_context)
		throws BridelinException
	{
		checkAbility(ABILITY_TO_CREATE_DOCUMENT_CLASSES_NAME, p_virtualServer, p_context);
		if (p_name == null || p_name.trim().length() == 0)
			throw new InvalidClassificationException("a document class needs a name", p_context);
		final DocumentClass l_class = new DocumentClass(p_name, p_virtualServer, p_properties);
		synchronized (s_classes)
		{
			Map<String, DocumentClass> l_classes = s_classes.get(p_virtualServer.getName());
			if (l_classes == null)
			{
				l_classes = new LinkedHashMap<String, DocumentClass>();
				s_classes.put(p_virtualServer.getName(), l_classes);
			}
			if (l_classes.containsKey(p_name))
				throw new InvalidClassificationException("document class " + p_name + " exists already", p_context);
			l_classes.put(p_name, l_class);
		}
		StoreSupport.addUndo(p_context, new Runnable()
		{
			public void run()
			{
				synchronized (s_classes)
				{
					Map<String, DocumentClass> l_classes = s_classes.get(p_virtualServer.getName());
					if (l_classes != null && l_classes.get(p_name) == l_class)
						l_classes.remove(p_name);
				}
			}
		});
		return l_class;
	}

	/** Stand-in internal: the document classes of a virtual server, in the order they were made. */
	public static DocumentClass[] getDocumentClasses(VirtualServer p_virtualServer, Context p_context)
	{
		synchronized (s_classes)
		{
			Map<String, DocumentClass> l_classes = s_classes.get(p_virtualServer.getName());
			List<DocumentClass> l_result = l_classes == null ? new ArrayList<DocumentClass>()
				: new ArrayList<DocumentClass>(l_classes.values());
			return l_result.toArray(new DocumentClass[l_result.size()]);
		}
	}

	/** Stand-in internal: true if a document class (of any virtual server) lists the definition. */
	public static boolean isPropertyDefinitionInUse(PropertyDefinition p_definition)
	{
		synchronized (s_classes)
		{
			for (Map<String, DocumentClass> l_classes : s_classes.values())
			{
				for (DocumentClass l_class : l_classes.values())
				{
					if (l_class.hasProperty(p_definition))
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Stand-in internal (FileSystem's seeding): makes, as the system, the document classes the
	 * settings name ("documentClasses"; each "documentClass.<name>.properties" = name:datatype[:mandatory],...)
	 * with their property definitions in the document-class namespace, and returns them.
	 */
	public static DocumentClass[] seedDocumentClasses(VirtualServer p_virtualServer) throws BridelinException
	{
		String l_namespace = getDocumentClassPropertyNamespace(p_virtualServer);
		List<DocumentClass> l_result = new ArrayList<DocumentClass>();
		for (String l_name : Parameters.getList("documentClasses"))
		{
			List<DocumentClassProperty> l_properties = new ArrayList<DocumentClassProperty>();
			for (String l_property : Parameters.getList("documentClass." + l_name + ".properties"))
			{
				String[] l_parts = l_property.split(":");
				PropertyDefinition l_definition = PropertyDefinitionManager.findPropertyDefinition(l_namespace, l_parts[0], null);
				if (l_definition == null)
					l_definition = PropertyDefinitionManager.createPropertyDefinition(l_namespace, l_parts[0], Integer.parseInt(l_parts[1]),
						true, true, true, false, false, false, null, null);
				l_properties.add(new DocumentClassProperty(l_definition, l_parts.length > 2 && "mandatory".equals(l_parts[2]), true));
			}
			l_result.add(createDocumentClass(l_name, p_virtualServer, l_properties.toArray(new DocumentClassProperty[l_properties.size()]), null));
		}
		return l_result.toArray(new DocumentClass[l_result.size()]);
	}

	/** True if a directory uses the class as its default class for uploads. */
	static boolean isDefaultClassOfADirectory(DocumentClass p_class)
	{
		return FileSystem.isDocumentClassInUse(p_class, true);
	}

	/** @throws ClassificationPermissionsException if the context's user lacks the ability (never for a null context) */
	static void checkAbility(String p_abilityName, VirtualServer p_virtualServer, Context p_context) throws BridelinException
	{
		if (!StoreSupport.hasAbility(p_context, p_abilityName, p_virtualServer))
			throw new ClassificationPermissionsException("the user lacks the ability " + p_abilityName, p_context);
	}

	private static final Map<String, Map<String, DocumentClass>> s_classes = new LinkedHashMap<String, Map<String, DocumentClass>>();
}
