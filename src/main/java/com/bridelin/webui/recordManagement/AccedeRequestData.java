/*
 * Rebuilds the state of the accede wizard from one servlet request. On the first submission it
 * reads the chosen entry IDs and expands any directory into its contents; on later pages it reads
 * back the hidden fields that getFormInputHTML wrote. State lives in two hashtables keyed
 * "seid<n>" (selected entries) and "aeid<n>" (all entries, directory contents included), plus
 * m_currentRecNumber, which indexes the "aeid" keys. Entry arrays are resolved from the stored IDs
 * on first request and then cached, so the constructor must run before any accessor.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;

import java.util.Enumeration;
import java.util.Hashtable;

/** 
 * <P>This abstraction handles the unwrapping of the submitted information from
 *	finalizing the acccede wizard.</P>
 *
 */
public class AccedeRequestData
  {
	/**
	 * The subaction picks the mode: the first submission builds the lists from "eni" parameters,
	 * and every other submission copies the echoed hidden fields.
	 */
	public AccedeRequestData(RequestData p_rd) throws BridelinException
		{
		// These counters supply the key suffixes and advance only when a new ID is stored, so keys
		// run 0..n-1 with no gaps. Example: A (a folder holding A1 and A2) then B, in that
		// enumeration order, gives seid0=A, seid1=B and aeid0=A, aeid1=A1, aeid2=A2, aeid3=B.
		int l_numSelected = 0;
		int l_numTotal = 0;
		
		if(p_rd.getSubaction().equals("applyaccededocclassonfirstdocument"))
			{
			Enumeration l_enum = p_rd.getReq().getParameterNames();
			while(l_enum.hasMoreElements())
				{
				String l_paramName = (String)l_enum.nextElement();
				if(l_paramName.startsWith("eni")) // entry
					{
					String l_entryID = p_rd.getReq().getParameter(l_paramName);
					// IDs that resolve to no entry are skipped and use up no key number.
					FileSystemEntry l_recEntry = FileSystem.findEntryFromEntryID(l_entryID, false, p_rd.getContext());
					if(l_recEntry != null)
						{
						// containsValue scans the stored values, so an entry named twice, or also
						// found inside a selected folder, is kept only once.
						if(!m_selectedEntriesHash.containsValue(l_recEntry.getEntryID()))
							m_selectedEntriesHash.put("seid"+l_numSelected++, 
								l_recEntry.getEntryID());
						if(!m_allEntriesHash.containsValue(l_recEntry.getEntryID()))
							m_allEntriesHash.put("aeid"+l_numTotal++, 
								l_recEntry.getEntryID());
						// A directory adds its contents to the all-entries list, but only the
						// directory itself counts as selected.
						if(l_recEntry instanceof FileSystemDirectory)
							{
							FileSystemDirectory l_dir = (FileSystemDirectory)l_recEntry;
							FileSystemEntry []l_dirContents = l_dir.getDirectoryContents(true, false);
							// A null listing is treated as an empty folder.
							if(l_dirContents == null)
								l_dirContents = new FileSystemEntry[0];
							for(int i=0; i<l_dirContents.length; i++)
								{
								if(!m_allEntriesHash.containsValue(l_dirContents[i].getEntryID()))
									m_allEntriesHash.put("aeid"+l_numTotal++, 
										l_dirContents[i].getEntryID());
								}	
							}
						}
					}
				}
			// Classification starts at the first record, aeid0.
			m_currentRecNumber = 0;
			}
		else // get from HTML submission
			{
			Enumeration l_enum = p_rd.getReq().getParameterNames();
			while(l_enum.hasMoreElements())
				{
				String l_paramName = (String)l_enum.nextElement();
				String l_paramVal = p_rd.getReq().getParameter(l_paramName);
			
				// Names are stored exactly as received, so the keys that getFormInputHTML emitted
				// return unchanged on the next page.
				if(l_paramName.startsWith("seid")) 
					m_selectedEntriesHash.put(l_paramName, l_paramVal);
				else if(l_paramName.startsWith("aeid"))
					m_allEntriesHash.put(l_paramName, l_paramVal);
				}
			
			// If the field is absent, the record number falls back to 0.
			m_currentRecNumber = ServletUtil.getIntParameter(p_rd.getReq(),
				"currentRecNumber", 0);
			}
		}
	
	//*************************************************************************	
	//*************************************************************************
	//*************************************************************************
	//	ACCESSORS 	
	
	public int getCurrentRecordNumber()
		{ 
		return m_currentRecNumber;
		}
	
	public String[] getSelectedEntryIDs()
		{
		// Looks up seid0 through seid(size-1), so it depends on the contiguous numbering that the
		// constructor assigns.
		String[] l_ids = new String[m_selectedEntriesHash.size()];
		for(int i=0; i<l_ids.length; i++)
			{
			l_ids[i]= (String)m_selectedEntriesHash.get( "seid"+i ); 	
			}
		return l_ids;
		}
	
	public String[] getAllRecordIDs()
		{
		String[] l_ids = new String[m_allEntriesHash.size()];
		for(int i=0; i<l_ids.length; i++)
			{
			String l_key = "aeid"+i;
			l_ids[i]= (String)m_allEntriesHash.get( l_key ); 	
			}
		return l_ids;
		}
	
	public FileSystemEntry[] getSelectedEntries(Context p_context)
		throws BridelinException 
		{
		// The first call resolves the IDs and caches the result; later calls return the cached
		// array and ignore p_context. An ID that no longer resolves leaves a null slot.
		if(m_selectedEntries == null)
			{
			String[] l_ids = getSelectedEntryIDs();
			m_selectedEntries = new FileSystemEntry[l_ids.length];
			for(int i=0; i<l_ids.length; i++) 
				{
				m_selectedEntries[i] = FileSystem.findEntryFromEntryID(l_ids[i], false, p_context);
				}
			}
		return m_selectedEntries;
		}
	
	public FileSystemEntry[] getAllEntries(Context p_context)
		throws BridelinException 
		{
		if(m_allEntries == null) 
			{
			// Resolution follows the aeid index order, so array position i matches record number
			// i.
			String[] l_ids = getAllRecordIDs();
			m_allEntries = new FileSystemEntry[l_ids.length];
			for(int i=0; i<l_ids.length; i++) 
				{
				m_allEntries[i] = FileSystem.findEntryFromEntryID(l_ids[i], false, p_context);
				}
			}
		return m_allEntries;
		}
	
	public String getCurrentRecordId()
		{
		// Hashtable.get returns null once the number passes the last "aeid" key.
		String l_key = "aeid"+m_currentRecNumber;
		return (String)m_allEntriesHash.get( l_key ); 
		}
		
	public FileSystemEntry getCurrentRecord(Context p_context)
		throws BridelinException
		{
		return FileSystem.findEntryFromEntryID(getCurrentRecordId(), false, p_context);
		}
	
	public String getCurrentRecordBaseName(Context p_context)
		throws BridelinException
		{
		return FileSystemUtil.getBaseName(getCurrentRecord(p_context).getName());
		}
	
	public void moveToNextRecord()
		{
		// This has no bound check, so a caller can compare the number with getNumRecords.
		m_currentRecNumber++;
		}
		
	/**
	 * This returns a string of html input fields that must remain in
	 * future pages of the classification wizard.  It includes the entry IDs
	 * of selected folders, the entry IDs of all records within those selected
	 * folders, and the current record number to classify.
	 */
	public String getFormInputHTML()
		{
		StringBuffer l_buf = new StringBuffer();
	
		// Hashtable key order is unspecified, so the fields can come out in any order; each name
		// carries its own index, so order does not matter.
		Enumeration l_enumR = m_allEntriesHash.keys();
		while(l_enumR.hasMoreElements())
			{
			String l_recParam = (String)l_enumR.nextElement();
			String l_recId = (String)m_allEntriesHash.get(l_recParam); 
			l_buf.append("             ");
			l_buf.append("<input type=\"hidden\" ");
			l_buf.append("name=\""+escapeAttribute(l_recParam)+"\" " );
			l_buf.append("value=\""+escapeAttribute(l_recId)+"\" ");
			l_buf.append(">\n");
			}
		
		Enumeration l_enumF = m_selectedEntriesHash.keys();
		while(l_enumF.hasMoreElements())
			{
			String l_folderParam = (String)l_enumF.nextElement();
			String l_folderId = (String)m_selectedEntriesHash.get(l_folderParam); 
			l_buf.append("             ");
			l_buf.append("<input type=\"hidden\" ");
			l_buf.append("name=\""+escapeAttribute(l_folderParam)+"\" " );
			l_buf.append("value=\""+escapeAttribute(l_folderId)+"\" ");
			l_buf.append(">\n");
			}

		l_buf.append("             ");
		l_buf.append("<input type=\"hidden\" ");
		l_buf.append("name=\"currentRecNumber\" " );
		// The record number is an int, so it needs no escaping.
		l_buf.append("value=\""+getCurrentRecordNumber()+"\" ");
		l_buf.append(">\n");
		
	
	return l_buf.toString();
	}

	// escapes a value for use inside a double-quoted HTML attribute
	private static String escapeAttribute(String p_value)
		{
		// A null value is written as the text "null".
		if(p_value == null)
			return String.valueOf(p_value);
		StringBuffer l_buf = new StringBuffer(p_value.length());
		for(int i=0; i<p_value.length(); i++)
			{
			char l_c = p_value.charAt(i);
			// Each character is checked once, so an ampersand produced by a replacement is never
			// escaped again; for example a"b becomes a&quot;b.
			switch(l_c)
				{
				case '&': l_buf.append("&amp;"); break;
				case '"': l_buf.append("&quot;"); break;
				case '\'': l_buf.append("&#39;"); break;
				case '<': l_buf.append("&lt;"); break;
				case '>': l_buf.append("&gt;"); break;
				default: l_buf.append(l_c);
				}
			}
		return l_buf.toString();
		}


	public String getWizardProgressHTML(RequestData p_rd)
		throws BridelinException 
		{
		StringBuffer l_buf = new StringBuffer();
		// The record list comes from the cached entries, so it follows the aeid order.
		FileSystemEntry[] l_entries = getAllEntries(p_rd.getContext());

		for(int i=0; i<l_entries.length; i++) 
			{
			// When there are several records, the current one is bold and labelled from the
			// message bundle; with a single record it is only bold, with no label or line break.
			if(  i == getCurrentRecordNumber() && l_entries.length > 1 )
				{
				l_buf.append("<b>"
					+escapeAttribute(FileSystemUtil.getBaseName(l_entries[i].getName()))
					+"</b>"
					+"&nbsp;&nbsp; ("
					+p_rd.getMessageBundle().getString("CURRENT_ACCEDE_RECORD")
					+")<br>");	
				}
			else if( i == getCurrentRecordNumber() && l_entries.length == 1 )
				{
				l_buf.append("<b>"
					+escapeAttribute(FileSystemUtil.getBaseName(l_entries[i].getName()))
					+"</b>");	
				}
			else 
				{
				l_buf.append(escapeAttribute(FileSystemUtil.getBaseName(l_entries[i].getName()))
					+"<br>");
				}
			}
		return l_buf.toString();
		}


	public int getNumRecords()
		{
		// Builds the whole ID array only to count it, so the count equals the number of "aeid"
		// keys.
		return getAllRecordIDs().length;
		}	
	//*************************************************************************
	//*************************************************************************
	//*************************************************************************
	//	DATA MEMBERS 	
	
	private int m_currentRecNumber = 0;
	private Hashtable m_selectedEntriesHash = new Hashtable();
	private Hashtable m_allEntriesHash = new Hashtable();
	private FileSystemEntry[] m_selectedEntries = null;
	private FileSystemEntry[] m_allEntries = null;
	
	static 
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/AccedeRequestData.java#1 $");
		}
	
	 }
