package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.properties.DeadPropertyDefinition;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.EntryConditionsException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryWriteException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.PropertyException;
import com.bridelin.storageServer.properties.api.PropertyInfos;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.dasl.api.DaslResultSet;
import com.bridelin.webdav.dasl.api.DaslStatement;

import java.util.Vector;

/**
 * Applies a list of property actions to a root entry. Unless the depth is DEPTH_0, the actions are
 * then applied to the directories and then to the files found below the root by DASL search.
 */
public class DirectorySearch
{
	// Constants identifying the query depths
	public static final int DEPTH_0        = 0;
	public static final int DEPTH_1        = 1;
	public static final int DEPTH_INFINITY = 2;

	// Constants identifying the resource type the query acts on
	public static final int ACTS_ON_FILE   = 0;
	public static final int ACTS_ON_DIR    = 1;

	private String m_root; // Root Directory

	private FileSystemEntry m_rootDirectory; // Root Directory

	// Store the action vectors that will contain the
	// property and the value to set.

	private Vector m_ActionsVector = new Vector();

	private static class ActionEntry
	{
		String m_name;
		String m_value;
		String m_propNameSpace;
		boolean m_delete;
	}


	private Context m_context;
	private int m_depth;
	private boolean m_entryChanged;


	public DirectorySearch(FileSystemEntry p_rootDirectory, int p_depth, Context p_context)
	{
		m_rootDirectory = p_rootDirectory;
		// The root's name is captured here. It is used both as the search scope and to recognise
		// the root among the search results.
		m_root = p_rootDirectory.getName();
		m_context = p_context;
		m_depth = p_depth;
	}

	public void addAction(String p_nameSpace, String p_name,
			String p_value, boolean p_delete)
	{
		ActionEntry l_aEntry = new ActionEntry();
		l_aEntry.m_name = p_name;
		l_aEntry.m_value = p_value;
		l_aEntry.m_propNameSpace = p_nameSpace;
		l_aEntry.m_delete = p_delete;
		// Actions are applied to each entry in the order they were added.
		m_ActionsVector.add(l_aEntry);
	}

	public void traverse()
	throws BridelinException
	{
		//executed on the root directory
		try
		{
			changeProperty(m_rootDirectory);
			if(m_depth != DEPTH_0)
			{
				DaslResultSet l_daslResult = null;
				//executed on the directories below the root directory

				String p_searchStatement = createXMLSearchStatement(m_rootDirectory, ACTS_ON_DIR);

				boolean l_queryStopped = true;
		
				// The query is run again as long as the server reports it stopped early. Each pass
				// only matches entries that still need the change, so entries handled in an
				// earlier pass drop out and the loop ends once a pass finishes or changes no entry.
				while(l_queryStopped)
				{
					DaslStatement l_daslStatement = new DaslStatement(p_searchStatement,m_context);
					l_daslResult = l_daslStatement.executeDaslQuery(true);
	
					while(l_daslResult.nextEntry())
					{
						FileSystemEntry l_entry = l_daslResult.getCurrentEntry();
						// The root already had its actions applied before the search, so it is
						// skipped here to avoid applying them twice.
						if(!m_rootDirectory.getName().equals(l_entry.getName()))
						{
							changeProperty(l_entry);
						}
					}
					l_queryStopped = l_daslResult.wasQueryStopped() && m_entryChanged;
					m_entryChanged = false;
				}			
		
				p_searchStatement = createXMLSearchStatement(m_rootDirectory, ACTS_ON_FILE);
		
				l_queryStopped = true;
		
				while(l_queryStopped)
				{
					DaslStatement l_daslStatement = new DaslStatement(p_searchStatement,m_context);
					l_daslResult = l_daslStatement.executeDaslQuery(true);
	
					while(l_daslResult.nextEntry())
					{
						FileSystemEntry l_entry = l_daslResult.getCurrentEntry();
						if(!m_rootDirectory.getName().equals(l_entry.getName()))
						{
							changeProperty(l_entry);
						}
					}
					l_queryStopped = l_daslResult.wasQueryStopped() && m_entryChanged;
					m_entryChanged = false;
				}			
			}
		}
		catch(PropertyException l_poe)
		{
			// Lock, write and condition failures wrapped in a PropertyException are rethrown
			// unwrapped, so callers see the specific cause. Any other cause leaves the
			// PropertyException as it is.
			BridelinException l_xe = l_poe.getCausingException();
			if((l_xe instanceof EntryLockedException) ||
				(l_xe instanceof EntryWriteException) ||
				(l_xe instanceof EntryConditionsException) ) {
				throw l_xe;
			}
			else
				throw l_poe;
		}
		catch(BridelinException l_xe)
		{
			throw l_xe;
		}
	}

	/*	On directories this adds or deletes the dead property. If the property is to be added,
		it would add it if it doesnt exist else just change its value.
		On files only access logging and versioning are switched.
	*/

	private void changeProperty(FileSystemEntry p_entry)
		throws BridelinException
	{
		for(int i=0;i<m_ActionsVector.size();i++)
		{
			ActionEntry l_entry = (ActionEntry)m_ActionsVector.get(i);

			// Don't propagate default-versioning or audit logging properties if file is under RM folder.
			if( (l_entry.m_name.equals(PropertyInfos.DEFAULT_VERSIONING.getPropertyName()) ||
				 l_entry.m_name.equals(PropertyInfos.DEFAULT_ACCESS_LOGGING.getPropertyName())) &&
				RecordsManager5015.isRecordsManagementEnabled(p_entry.getVirtualServer()) &&
			 	p_entry.getName().startsWith(RecordsManager5015.getRMRootDirectory(p_entry.getVirtualServer())) )
			{
				continue;
			}

			m_entryChanged = true;
			if(p_entry instanceof FileSystemDirectory)
			{
				PropertyDefinition l_propertyDef = PropertyDefinitionManager.findPropertyDefinition(
										l_entry.m_propNameSpace,l_entry.m_name,m_context);

				// its the directory
				if(l_entry.m_delete)// delete property
				{
					Property l_prop = p_entry.getProperty(l_propertyDef,true,m_context);
					// Deleting a property that is absent does nothing, so repeating the delete is
					// harmless.
					if(l_prop != null)
						p_entry.deleteProperty(l_prop,true,m_context);
				}
				else
				{
					// A missing definition is created only when adding. A delete keeps whatever
					// findPropertyDefinition returned.
					if(l_propertyDef == null)
					{
						// Property definition not found, create a dead property definition for it.
						l_propertyDef = DeadPropertyDefinition.createPropertyDefinition(l_entry.m_propNameSpace,l_entry.m_name,
																					1,
																					true,
																					true,
																					true,
																					true,
																					false,
																					false,
																					false,
																					null, m_context);
					}

					Property l_prop = p_entry.getProperty(l_propertyDef,true,m_context);
					if(l_prop != null)
					{
						// The value is written only when it differs, which avoids an update on
						// entries that already hold it.
						if(!l_prop.getValue().equals(l_entry.m_value))
							l_prop.setPropertyValue(l_entry.m_value,true,m_context);
					}
					else//Property not found on this resource, create it.
					{
						p_entry.addProperty(l_propertyDef, l_entry.m_value, true, m_context);
					}
				}
			}
			else // Its a file
			{
				// Files only react to the access-logging and versioning actions. Any other action
				// is ignored for files.
				if (l_entry.m_name.equals(PropertyInfos.DEFAULT_ACCESS_LOGGING.getPropertyName()))
				{
					String m_value = l_entry.m_value;
					// Only the exact string "true" switches the flag on. Any other value switches
					// it off.
					if(m_value.equals("true"))
					{
						if(!(((FileSystemFile)p_entry).isLogging()))
							((FileSystemFile)p_entry).setFileLogging(true);
					}
					else
					{
						if((((FileSystemFile)p_entry).isLogging()))
							((FileSystemFile)p_entry).setFileLogging(false);
					}
				}
				else if (l_entry.m_name.equals(PropertyInfos.DEFAULT_VERSIONING.getPropertyName()))
				{
					String m_value = l_entry.m_value;
					if(m_value.equals("true"))
					{
						if (!(((FileSystemFile)p_entry).isRevisionable()))
							((FileSystemFile)p_entry).setFileRevisionable(true);
					}
					else
					{
						if(((FileSystemFile)p_entry).isRevisionable())
							((FileSystemFile)p_entry).setFileRevisionable(false);
					}
				}
			}//file
		}//for
	}


	// Builds the DASL search request for the directories or the files below the root.
	private String createXMLSearchStatement(FileSystemEntry p_entry, int p_property)
	{
		StringBuffer l_return = new StringBuffer();
		l_return.append("<?xml version=\"1.0\"?>\n");
		l_return.append("<D:searchrequest xmlns:D=\"DAV:\" ");
		l_return.append("xmlns:F=\"http://www.bridelin.com/namespaces/StorageServer\">\n");
		l_return.append(" <D:basicsearch>\n");
		l_return.append("  <D:select>\n");
		l_return.append("    <D:prop><D:getcontentlength/></D:prop>\n");
		l_return.append("  </D:select>\n");
		l_return.append("  <D:from>\n");
		l_return.append("    <D:scope>\n");
		l_return.append("      <D:href>");
		// Short-cut.  We'll just use local path instead of an HTTP pathname.
		l_return.append("");
		l_return.append("</D:href>\n");
		// The scope depth is infinity whatever m_depth holds. Only DEPTH_0 changes traverse's
		// behaviour.
		l_return.append("      <D:depth>infinity</D:depth>\n");
		l_return.append("    </D:scope>\n");
		l_return.append("  </D:from>\n");
		l_return.append("  <D:where>\n");


		if(p_property == ACTS_ON_FILE)
			l_return.append(customQueryonFiles(p_entry));
		else if(p_property == ACTS_ON_DIR)
			l_return.append(customQueryonDir(p_entry));

		l_return.append("  </D:where>\n");
		l_return.append("</D:basicsearch>\n");

		// Give the vserver (in addition to the directory name, which is now local path)
		l_return.append("<F:vserver>");
		l_return.append(m_rootDirectory.getVirtualServer().getName());
		l_return.append("</F:vserver>\n");

		// Reference the local path, but send it through
		// the http/url path encoding.
		l_return.append("<F:localpath>");
		// The local path goes through HTTP-safe encoding before it is placed in the request.
		l_return.append(ServletUtil.string2HttpSafe(m_root));
		l_return.append("</F:localpath>\n");

		l_return.append("</D:searchrequest>\n");

		return l_return.toString();
	}


	/*	If the vector contains more than 1 element, the conditions
		collected so far are wrapped in a D:or.
	*/
	private String customQueryonFiles(FileSystemEntry p_entry)
	{
		StringBuffer l_fileQuery = new StringBuffer();
		for(int i=0;i<m_ActionsVector.size();i++)
		{
			ActionEntry l_entry = (ActionEntry)m_ActionsVector.get(i);
			if (l_entry.m_name.equals(PropertyInfos.DEFAULT_ACCESS_LOGGING.getPropertyName()) ||
				l_entry.m_name.equals(PropertyInfos.DEFAULT_VERSIONING.getPropertyName()))
			{
					String l_fileprop = "";
					if (l_entry.m_name.equals(PropertyInfos.DEFAULT_ACCESS_LOGGING.getPropertyName()))
						l_fileprop = "accesslogging";
					else if (l_entry.m_name.equals(PropertyInfos.DEFAULT_VERSIONING.getPropertyName()))
						l_fileprop = "versioning";
					l_fileQuery.append("      <D:and>\n");
					l_fileQuery.append("        <D:eq>\n");
					l_fileQuery.append("          <D:prop><F:"+l_fileprop+"/> </D:prop>\n");
					// With the value "true" the literal is 0, which matches files whose flag is
					// still off. After the change those files no longer match on the next pass.
					l_fileQuery.append("          <D:literal>");
					// the value in Prop DB is exactly opposite to the value for comparison in query.
					if(l_entry.m_value.equals("true"))
						l_fileQuery.append("0");
					else
						l_fileQuery.append("1");
					l_fileQuery.append("</D:literal>\n");
					l_fileQuery.append("        </D:eq>\n");
					l_fileQuery.append("      </D:and>\n");
			}
			// Each later action wraps everything built so far in a new D:or. With actions A, B and
			// C the result is or(or(A, B), C). With no actions the where clause stays empty.
			if(i!=0)
			{ // the properties are in or way
				StringBuffer l_dummy = new StringBuffer();
				l_dummy.append("    <D:or>\n");
				l_dummy.append(l_fileQuery);
				l_fileQuery = new StringBuffer();
				l_fileQuery.append(l_dummy);
				l_fileQuery.append("    </D:or>\n");
			}
		}
		return l_fileQuery.toString();
	}

	private String customQueryonDir(FileSystemEntry p_entry)
	{
		StringBuffer l_dirQuery = new StringBuffer();
		for(int i=0;i<m_ActionsVector.size();i++)
		{

			ActionEntry l_entry = (ActionEntry)m_ActionsVector.get(i);
			String l_dirprop = "";
			if (l_entry.m_name.equals(PropertyInfos.DEFAULT_ACCESS_LOGGING.getPropertyName()))
				l_dirprop = "default-access-logging";
			else if (l_entry.m_name.equals(PropertyInfos.DEFAULT_VERSIONING.getPropertyName()))
				l_dirprop = "default-versioning";
			// A delete selects directories that still define the property. An add selects
			// directories that lack it or hold another value, so a pass leaves none to match.
			if(l_entry.m_delete)
			{
				// if the prop is set to be Deleted.
				l_dirQuery.append("      <D:and>\n");
				l_dirQuery.append("        <D:is-defined>\n");
				l_dirQuery.append("          <D:prop><F:"+l_dirprop+"/> </D:prop>\n");
				l_dirQuery.append("        </D:is-defined>\n");
				l_dirQuery.append("      <D:is-collection/>\n");
				l_dirQuery.append("      </D:and>\n");
			}
			else
			{
				// if the directory does not contain the prop, or holds another value
				l_dirQuery.append("      <D:and>\n");
				l_dirQuery.append("        <D:or><D:not><D:is-defined>\n");
				l_dirQuery.append("          <D:prop><F:"+l_dirprop+"/> </D:prop>\n");
				l_dirQuery.append("        </D:is-defined></D:not>\n");
				l_dirQuery.append("        <D:not><D:eq>\n");
				l_dirQuery.append("          <D:prop><F:"+l_dirprop+"/> </D:prop>\n");
				l_dirQuery.append("          <D:literal>"+l_entry.m_value+"</D:literal>\n");
				l_dirQuery.append("        </D:eq></D:not></D:or>\n");
				l_dirQuery.append("      <D:is-collection/>\n");
				l_dirQuery.append("      </D:and>\n");
			}

			if(i!=0)
			{ // the properties are in or way
				StringBuffer l_dummy = new StringBuffer();
				l_dummy.append("    <D:or>\n");
				l_dummy.append(l_dirQuery);
				l_dirQuery = new StringBuffer();
				l_dirQuery.append(l_dummy);
				l_dirQuery.append("    </D:or>\n");
			}
		}
		return l_dirQuery.toString();
	}

	static
	{
		// Registers this class's id string with ClassVersionCache when the class loads.
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/DirectorySearch.java#1 $");
	}


}
