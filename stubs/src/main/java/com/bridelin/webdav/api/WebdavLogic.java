// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webdav.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.util.api.ServletUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * URLs of the WebDAV servlet (WebdavServlet, mapped at the WebDAV out prefix): an entry's URL
 * answers GET with the file's content (a directory's with a listing); "?rss=entry" gives an RSS
 * feed of the entry, "?rss=search" one of a search.
 */
public class WebdavLogic
{
	/** Request parameter asking for an RSS feed: "entry" or "search". */
	public static final String RSS_PARAMETER = "rss";
	/** Parameters of a search feed: the text searched for and the principal whose home is searched. */
	public static final String SEARCH_TEXT_PARAMETER = "q";
	public static final String SEARCH_USER_PARAMETER = "user";

	/**
	 * @param p_entryName full name of the entry
	 * @param p_request the request the URL is made for (gives scheme, host, port and context path)
	 * @param p_outPrefix the WebDAV servlet's out prefix, e.g. "/webdav"
	 * @return the absolute URL of the entry, e.g. "http://host:8080/webdav/users/admin/a%20b.txt"
	 */
	public static String getEntryURL(String p_entryName, HttpServletRequest p_request, String p_outPrefix)
	{
		return serverURL(p_request) + prefix(p_request, p_outPrefix) + ServletUtil.string2HttpSafe(p_entryName);
	}

	/** @return the URL of the RSS feed of an entry (a directory's contents, or the file) */
	public static String getEntryRSSURL(String p_entryName, HttpServletRequest p_request, String p_outPrefix)
	{
		return getEntryURL(p_entryName, p_request, p_outPrefix) + "?" + RSS_PARAMETER + "=entry";
	}

	/**
	 * @param p_searchName the text searched for (in entry names)
	 * @param p_user the user whose home directory is searched (the feed shows what its reader may read)
	 * @return the URL of the RSS feed of the search
	 */
	public static String getSearchRSSURL(String p_searchName, UserBase p_user, HttpServletRequest p_request, Context p_context)
		throws BridelinException
	{
		return getEntryURL("/", p_request, com.bridelin.storageServer.api.Parameters.getWebdavServletOutPrefix())
			+ "?" + RSS_PARAMETER + "=search&" + SEARCH_TEXT_PARAMETER + "=" + ServletUtil.string2HttpSafe(p_searchName)
			+ "&" + SEARCH_USER_PARAMETER + "=" + ServletUtil.string2HttpSafe(p_user.getPrincipalID());
	}

	/** "http://host[:port]" of the request (default ports left out). */
	private static String serverURL(HttpServletRequest p_request)
	{
		String l_scheme = p_request.getScheme();
		int l_port = p_request.getServerPort();
		boolean l_defaultPort = ("http".equals(l_scheme) && l_port == 80) || ("https".equals(l_scheme) && l_port == 443) || l_port <= 0;
		return l_scheme + "://" + p_request.getServerName() + (l_defaultPort ? "" : ":" + l_port);
	}

	/** The web application's context path plus the out prefix, without a trailing slash. */
	private static String prefix(HttpServletRequest p_request, String p_outPrefix)
	{
		String l_prefix = (p_request.getContextPath() == null ? "" : p_request.getContextPath()) + (p_outPrefix == null ? "" : p_outPrefix);
		while (l_prefix.endsWith("/"))
			l_prefix = l_prefix.substring(0, l_prefix.length() - 1);
		return l_prefix;
	}
}
