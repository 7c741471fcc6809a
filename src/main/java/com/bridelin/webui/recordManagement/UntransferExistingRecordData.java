/*
 * Collects the records to be untransferred as a list of pages, one per record, where each page
 * pairs a record path with the path of its new content. The first constructor builds the pages
 * from the children of a record folder or from a single record file, with empty new content paths.
 * The second rebuilds the same pages from request parameters that getHiddenFieldHTML wrote out
 * earlier, so the list survives each form submit while the current page moves forward with
 * nextPage. commit then copies each page's new content over its record through RMUpload and marks
 * the folder or each single record untransferred.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class UntransferExistingRecordData
{
	/**
	 * Form and request parameter names; NEW_CONTENT_PATH and RECORD_PATH get the page index
	 * appended, so page 2 uses "newRecordPathName2" and "recordPathName2".
	 */
	public static final String UNTRANSFER_FORM_NAME = "untransferForm";
	public static final String SKIP_PAGE="skipPage";
	public static final String NEW_CONTENT_PATH="newRecordPathName";
	public static final String CURRENT_PAGE="currentPage";

	/**
	 * Throws StorageServerException unless the entry is a record folder or a file that is a
	 * record, physical record or email record; m_currentPage stays at -1 here.
	 */
	public UntransferExistingRecordData(FileSystemEntry p_entry,Context p_context)
		throws BridelinException
	{
		if(p_entry instanceof FileSystemDirectory)
		{
			FileSystemDirectory l_dir=(FileSystemDirectory)p_entry;

			if(!RecordsManager5015.isRecordFolder(l_dir,p_context))
			{
				throw new StorageServerException("UntransferExistingRecordData:46 - Entry is a directory but is not a record folder.",p_context);
			}

			m_isRecordFolder=true;
			FileSystemEntry[] l_records = l_dir.getDirectoryContents(false,false);
			// A null directory listing gives zero pages instead of an exception.
			for(int i=0; i<((l_records==null)?0:l_records.length); i++)
			{
				HashMap l_hash = new HashMap();
				l_hash.put(RECORD_PATH,l_records[i].getName());
				l_hash.put(NEW_CONTENT_PATH,"");
				m_recordHashes.add(l_hash);
			}
		}
		else if(p_entry instanceof FileSystemFile)
		{
			FileSystemFile l_file=(FileSystemFile)p_entry;

			if(RecordsManager5015.isRecord(l_file,p_context)||RecordsManager5015.isPhysicalRecord(l_file,p_context)||RecordsManager5015.isEmailRecord(l_file,p_context))
			{
				HashMap l_hash = new HashMap();
				l_hash.put(RECORD_PATH,l_file.getName());
				l_hash.put(NEW_CONTENT_PATH,"");
				m_recordHashes.add(l_hash);
			}
			else
			{
				throw new StorageServerException("UntransferExistingRecordData:46 - Entry is a file but is not a record.",p_context);
			}
		}
		else
		{
			throw new StorageServerException("UntransferExistingRecordData:53 - Only record folders and records can be untransferred",p_context);
		}
	}

	/**
	 * Each missing parameter falls back to its default: no numPages means no pages, and a missing
	 * path means "" for that page.
	 */
	public UntransferExistingRecordData(RequestData p_rd)
		throws BridelinException
	{
		int l_numPages = ServletUtil.getIntParameter(p_rd.getReq(),NUM_PAGES,0);
		m_currentPage=ServletUtil.getIntParameter(p_rd.getReq(),CURRENT_PAGE,0);
		if(p_rd.getEntry() instanceof FileSystemDirectory && RecordsManager5015.isRecordFolder((FileSystemDirectory)p_rd.getEntry(),p_rd.getContext()))
		{
			m_isRecordFolder=true;
		}

		for(int i=0; i<l_numPages; i++)
		{
			String l_thisRecordPathName = ServletUtil.getStringParameter(p_rd.getReq(),RECORD_PATH+i,"");
			String l_thisNewContentPathName = ServletUtil.getStringParameter(p_rd.getReq(),NEW_CONTENT_PATH+i,"");

			HashMap l_hash = new HashMap();
			l_hash.put(RECORD_PATH,l_thisRecordPathName);
			l_hash.put(NEW_CONTENT_PATH,l_thisNewContentPathName);
			m_recordHashes.add(l_hash);
		}

		// A negative currentPage from the request is clamped so later page indexes start at 0.
		if(m_currentPage<0)	{ m_currentPage=0; }
	}

	/**
	* Returns a HTML snippit to encode the data via hidden inputs
	*/
	public String getHiddenFieldHTML()
	{
		// For 3 pages with current page 1, this writes recordPathName0 to recordPathName2 but only
		// newRecordPathName0 and newRecordPathName2. The current page's new content path is left
		// to the form's own input, the field getBrowseWidget fills.
		StringBuffer l_ret = new StringBuffer("\n<input type='hidden'  name='"+CURRENT_PAGE+"' value='"+Integer.toString(m_currentPage)+"'>");
		l_ret.append("\n<input type='hidden'  name='"+NUM_PAGES+"' value='"+Integer.toString(getNumPages())+"'>");
		Iterator l_iter = m_recordHashes.iterator();
		for(int i=0; l_iter.hasNext(); i++)
		{
			HashMap l_hash = (HashMap)l_iter.next();
			l_ret.append("\n<input type='hidden' "+" name='"+RECORD_PATH+i+"'"+" value=\""+escapeAttribute((String)l_hash.get(RECORD_PATH))+"\">");
			// getCurrentPage returns 0 when there are no pages, so this check never skips a
			// written page in that case.
			if(i!=getCurrentPage())
			{
				l_ret.append("\n<input type='hidden' "+" name='"+NEW_CONTENT_PATH+i+"'"+" value=\""+escapeAttribute((String)l_hash.get(NEW_CONTENT_PATH))+"\">");
			}

		}
		return l_ret.toString();
	}

	/**
	* Escapes a value for use inside an HTML attribute
	*/
	private static String escapeAttribute(String p_value)
	{
		// A null value passes through unchanged; otherwise "a<b" becomes "a&lt;b" and both quote
		// kinds are escaped, so the value cannot close the attribute.
		if(p_value==null) { return null; }
		StringBuffer l_ret = new StringBuffer(p_value.length());
		for(int i=0; i<p_value.length(); i++)
		{
			char l_char = p_value.charAt(i);
			switch(l_char)
			{
				case '&': l_ret.append("&amp;"); break;
				case '<': l_ret.append("&lt;"); break;
				case '>': l_ret.append("&gt;"); break;
				case '"': l_ret.append("&quot;"); break;
				case '\'': l_ret.append("&#39;"); break;
				default: l_ret.append(l_char);
			}
		}
		return l_ret.toString();
	}

	/**
	* METHOD: getBrowseWidget
	* IN: p_rd
	* OUT: A string with the HTML for the widget
	* DESCRIPTION: Get the HTML for the repository browser to select pathnames
	*/
	public String getBrowseWidget(RequestData p_rd)
	{
		StringBuffer l_ret = new StringBuffer();

		//getBrowseURL with no current directory, verbose, and double url encoding...string parm name is the current display i.e. current name
		String l_findWidgetURL = WebuiUtil.getBrowseURL("/","","/",true,UNTRANSFER_FORM_NAME+"."+NEW_CONTENT_PATH+Integer.toString(getCurrentPage()),2,p_rd.getSecurityToken() );
		l_ret.append("<input type=button value='");
		l_ret.append(p_rd.getMessageBundle().getString("BROWSE_FOLDERS"));
		l_ret.append("' onClick=\"window.open('");
		l_ret.append(l_findWidgetURL);
		l_ret.append("','sm_user','width=560,height=480,top=50,left=50,scrollbars=yes,resizable=yes')\">");
		return l_ret.toString();
	}

	/**
	 * With no pages this reports 0 whatever m_currentPage holds; otherwise it returns the raw
	 * field, which is -1 after the first constructor until nextPage is called.
	 */
	public int getCurrentPage()
	{
		if(getNumPages()==0) { return 0;}
		return m_currentPage;
	}
	public int getPreviousPage()
	{
		// Page 0 reports -1, meaning there is no earlier page to return to.
		if(m_currentPage<=0)
		{ return -1;}

		return m_currentPage-1;
	}

	/**
	 * With 2 pages this is true at pages 0 and 1 and false after the second nextPage; nextPage
	 * itself has no upper bound.
	 */
	public boolean hasMorePages() { return (m_currentPage<getNumPages());}

	public void nextPage() { m_currentPage++; }

	public int getNumPages() { return m_recordHashes.size(); }

	public boolean isRecordFolder() { return m_isRecordFolder; }

	/**
	 * p_pos must lie in 0 to getNumPages()-1, or the Vector lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getRecordPathName(int p_pos)
	{
		HashMap l_hash = (HashMap)m_recordHashes.get(p_pos);
		return (String)l_hash.get(RECORD_PATH);
	}

	public String getNewContentPathName(int p_pos)
	{
		HashMap l_hash = (HashMap)m_recordHashes.get(p_pos);
		return (String)l_hash.get(NEW_CONTENT_PATH);
	}

	/**
	 * A page in range is valid only when its new content path resolves, in the request's virtual
	 * server, to an existing entry that is a file, not a directory.
	 */
	public boolean isPageValid(int p_pos,RequestData p_rd)
	throws BridelinException
	{
		// Out-of-range positions count as valid.
		if(p_pos<0||p_pos>=m_recordHashes.size())
		{
			return true;
		}

		boolean l_isValid=false;

		HashMap l_hash = (HashMap)m_recordHashes.get(p_pos);
		if(l_hash!=null)
		{
			String l_newContentPath = (String)l_hash.get(NEW_CONTENT_PATH);
			if(l_newContentPath!=null)
			{
				FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVirtualServer(),l_newContentPath,false,p_rd.getContext());
				if(l_entry!=null&&(l_entry instanceof FileSystemFile))
				{
					l_isValid=true;
				}
			}
		}

		return l_isValid;
	}

	public void commit(RequestData p_rd,HashMap p_errMap)
	throws BridelinException
	{
		// A folder is marked once, before any content is copied, so its mark does not depend on
		// whether the copies succeed.
		if(isRecordFolder())
		{
			DispositionManager.markEntryUnTransferred(p_rd.getEntry(),new Timestamp(System.currentTimeMillis()),p_rd.getContext());
		}

		Iterator l_iter = m_recordHashes.iterator();
		while(l_iter.hasNext())
		{
			HashMap l_hash = (HashMap)l_iter.next();
			String l_recordPath = (String)l_hash.get(RECORD_PATH);
			String l_newContentPath = (String)l_hash.get(NEW_CONTENT_PATH);
			FileSystemEntry l_newContentEntry = FileSystem.getEntry(p_rd.getVirtualServer(),l_newContentPath,false,p_rd.getContext());
			FileSystemEntry l_recordEntry = FileSystem.getEntry(p_rd.getVirtualServer(),l_recordPath,false,p_rd.getContext());
			// The new content is copied into the record's own directory under the record's base
			// name.
			String l_directoryName = FileSystemUtil.getParentFullName(l_recordEntry.getName());
			String l_fileName=FileSystemUtil.getBaseName(l_recordEntry.getName());

			RMUpload.copyFileToRMSpace(l_newContentEntry,l_fileName,l_directoryName,true,p_rd,p_errMap);
			// A single record is marked only while p_errMap is still empty, so an error from any
			// earlier copy stops the marking.
			if(!isRecordFolder()&&p_errMap.isEmpty())
			{
				DispositionManager.markEntryUnTransferred(l_recordEntry,new Timestamp(System.currentTimeMillis()),p_rd.getContext());
			}
		}
	}

	/**
	 * One HashMap per page in page order, keyed by RECORD_PATH and NEW_CONTENT_PATH.
	 */
	private Vector m_recordHashes = new Vector();
	private int m_currentPage=-1;
	private boolean m_isRecordFolder=false;
	private static final String RECORD_PATH = "recordPathName";
	private static final String NUM_PAGES = "numPages";

	static
	{
		// Registers the class's identifier string with ClassVersionCache when the class loads.
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/UntransferExistingRecordData.java#1 $");
	}
}
