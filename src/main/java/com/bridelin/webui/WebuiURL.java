package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public class WebuiURL 
{

    /**
     * Resolves the entry addressed by the request URI, either by path
     * or by a file-id URL.
     */
	public WebuiURL(RequestData p_rd) throws Exception
	{

		// The access path is the request URI with the WebUI servlet prefix removed; the entry name
		// starts out the same and may be rewritten below.
		m_accessPath = ServletUtil.stripServletInPrefixFromURI(p_rd.getReq ().getRequestURI(),
				Parameters.getWebUIServletName());
		m_entryName = m_accessPath;

		String l_fromClient = 
			ServletUtil.getStringParameter(p_rd.getReq(), "wfc", "no");
		boolean l_stripWebdavPrefixIfThereIsOne = 
			l_fromClient.equals("yes");

		// With wfc=yes the WebDAV servlet prefix is removed from the name, so client-sent WebDAV
		// URLs resolve to the same entry; the access path keeps the prefix.
		if (l_stripWebdavPrefixIfThereIsOne) {
			String l_webdavPrefix = 
				WebuiUtil.getWebdavServletInPrefix();
			if ((l_webdavPrefix != null) && 
					(!l_webdavPrefix.equals("") && 
							(m_entryName.startsWith(l_webdavPrefix)))) {
				m_entryName = m_entryName.substring(l_webdavPrefix.length());
			}
		}

		// zip requests carry a four-character suffix that is part of neither the entry name nor the
		// file id, so it comes off before either is read
		if(p_rd.getSubaction().equals("zip"))
		{
			// Assumes the name is at least four characters long; a shorter name throws
			// StringIndexOutOfBoundsException here.
			m_entryName = m_entryName.substring(0, m_entryName.length() - 4);  
		}

		if ((m_entryName == null) || (m_entryName.equals("")))
		{
			m_type = NONE_ASKED_FOR_TYPE;
		}
		else
		{
			// A name like "/_xy-1234" is looked up by id, not by path, and the entry's own name
			// replaces the URL text.
			if (m_entryName.startsWith(FILE_ID_URL_PREFIX))
			{
				m_entry = FileSystem.getEntryFromID(getFileID(), p_rd.getContext());
				if (m_entry == null)
				{
					WebuiLog.logInfo("WebuiURL:63", "User attempted to access non-existent file-id: " +
							getFileID());
					// A file-id URL that resolves to nothing fails the whole construction instead
					// of yielding NONE_FOUND_TYPE.
					throw (new Exception("WebuiURL:72 can't find entry"));
				}
				m_entryName = m_entry.getName();
				m_type = FILE_ID_TYPE;
			}
		}

		// Path lookup runs only when no file-id entry was found and a name was given; it sets the
		// type to NONE_FOUND_TYPE or PATH_NAME_TYPE.
		if ((m_entry == null) && 
				(m_type != NONE_ASKED_FOR_TYPE))
		{
			m_entry = 
				FileSystem.findEntry(p_rd.getVirtualServer(), m_entryName, false, p_rd.getContext());

			m_type = (m_entry == null) ? NONE_FOUND_TYPE : PATH_NAME_TYPE;
			//an empty name of a found entry refers to the root
			if (m_entry != null) {
				if (m_entryName.equals("")) {
					m_entryName = "/";
				}
			}
		}
	}

	public WebuiURL(RequestDataBridge p_rd, String p_entryName) throws Exception
	{
		m_type = CONSTRUCTED_TYPE;
		m_entryName = p_entryName;
		m_accessPath = p_entryName;

		// Lookups need a leading slash, so "docs/a.txt" becomes "/docs/a.txt"; the access path
		// keeps the caller's form.
		if (!m_entryName.startsWith("/"))
			m_entryName = "/" + m_entryName;
		VirtualServer l_vs = p_rd.getVirtualServer();
		m_entry = 
			FileSystem.findEntry(p_rd.getVirtualServer(), m_entryName, false, p_rd.getContext());
		if (m_entry == null)
			throw (new Exception("WebuiURL: can't find entry " + p_entryName + " in " + l_vs.getName()));
	}

	public FileSystemEntry getEntry()
	{
		return m_entry;
	}

	public String getEntryName()
	{
		return m_entryName;
	}

	public String getAccessPath()
	{
		return m_accessPath;
	}

	public String getNameIDURL(RequestDataBridge p_rd, String p_ticketPrefix, String p_ticket)
	{
		String l_urlPrefix = 
			Parameters.getWebUIServletPath() + FILE_ID_URL_PREFIX + m_entry.getNameID();
		// With ticket "t" and prefix "p" the URL ends "/_xy-<nameID>-p_t"; without a prefix it
		// ends "/_xy-<nameID>-t".
		if (p_ticket != null)
		{
			l_urlPrefix += "-";
			if ((p_ticketPrefix != null) && (!p_ticketPrefix.equals("")))
				l_urlPrefix += (p_ticketPrefix + "_");
			l_urlPrefix += p_ticket;
		}
		String l_url = WebuiUtil.getAbsoluteURL(p_rd.getMessageBundle(),
				l_urlPrefix,
				p_rd.getVirtualServer());
		return l_url;
	}

	/**
	 * Converts given entry into an absolute name-id URL.
	 * @param p_req The http servlet request used to pick the message bundle.
	 * @param p_entry The file system entry whose name-id URL is desired.
	 * @return The absolute URL of the given entry.
	 */
	public static String getNameIDURL(HttpServletRequest p_req, FileSystemEntry p_entry)
	{
		String l_urlPrefix = Parameters.getWebUIServletPath() + FILE_ID_URL_PREFIX +
		p_entry.getNameID();
		return WebuiUtil.getAbsoluteURL(MessageUtil.getDefaultMessageBundle(p_req), l_urlPrefix,
				p_entry.getVirtualServer());
	}


	public int getType()
	{
		return m_type;
	}

	////
	//// PRIVATE METHODS
	////

	private String getFileID()
	{
		// "/_xy-1234-..." splits on '-' into "/_xy", "1234", ...; the second token is the id. If
		// no second token exists, nextToken throws NoSuchElementException.
		StringTokenizer l_strTok = new StringTokenizer(m_entryName, "-");
		l_strTok.nextToken();
		String l_fileID = l_strTok.nextToken();
		return l_fileID;
	}

	////
	//// PRIVATE MEMBERS
	////

	private String m_entryName = null;
	private String m_accessPath = null;
	private FileSystemEntry m_entry = null;
	private int m_type = NONE_FOUND_TYPE;

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/WebuiURL.java#1 $");
	}

	////
	//// STATIC CONSTANTS
	////

	public static final int NONE_FOUND_TYPE = 0;
	public static final int NONE_ASKED_FOR_TYPE = 1;
	public static final int PATH_NAME_TYPE = 2;
	public static final int FILE_ID_TYPE = 3;
	public static final int CONSTRUCTED_TYPE = 4;

	/**
	 * Must not contain characters that clash with the '-' splitting done in getFileID.
	 */
	public static final String FILE_ID_URL_PREFIX = "/_xy-";
}
