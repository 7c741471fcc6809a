// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webdav.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemNullResource;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.StoreSupport;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webview.actions.LoginAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The stand-in's WebDAV servlet (mapped at the WebDAV out prefix, "/webdav/*"): GET and HEAD
 * answer a file's content, a directory's listing, or an RSS feed ("?rss=entry", "?rss=search");
 * LOCK and UNLOCK lock entries (a LOCK where nothing is makes a lock-null resource). The user is
 * the request's (session cookie or parameter, ticket, or signed-in parameters; else
 * unauthenticated); the entry path is the request's path info.
 */
public class WebdavServlet extends HttpServlet
{
	protected void service(HttpServletRequest p_req, HttpServletResponse p_res) throws ServletException, IOException
	{
		String l_method = p_req.getMethod();
		boolean l_head = "HEAD".equals(l_method);
		if (!l_head && !"GET".equals(l_method) && !"LOCK".equals(l_method) && !"UNLOCK".equals(l_method)
			&& !"OPTIONS".equals(l_method))
		{
			p_res.setHeader("Allow", ALLOWED);
			p_res.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return;
		}
		if ("OPTIONS".equals(l_method))
		{
			p_res.setHeader("Allow", ALLOWED);
			p_res.setHeader("DAV", "1, 2");
			return;
		}
		Context l_context = null;
		try
		{
			l_context = ContextFactory.create(p_req, p_res, null);
			VirtualServer l_vs = VirtualServer.getDefaultVirtualServer();
			String l_path = FileSystemUtil.normalize(p_req.getPathInfo() == null ? "/" : p_req.getPathInfo());
			if ("LOCK".equals(l_method))
				lock(p_req, p_res, l_vs, l_path, l_context);
			else if ("UNLOCK".equals(l_method))
				unlock(p_req, p_res, l_vs, l_path, l_context);
			else
				get(p_req, p_res, l_vs, l_path, l_head, l_context);
			l_context.commitContext();
			l_context = null;
		}
		catch (EntryPermissionDeniedException l_e)
		{
			if (l_context != null && isUnauthenticated(l_context) && !p_res.isCommitted() && ("GET".equals(l_method) || l_head))
				p_res.sendRedirect(LoginAction.getReloginPath(requestURL(p_req)));
			else if (!p_res.isCommitted())
				p_res.sendError(HttpServletResponse.SC_FORBIDDEN, "permission denied: " + l_e.getEntryName());
		}
		catch (EntryLockedException l_e)
		{
			if (!p_res.isCommitted())
				p_res.sendError(SC_LOCKED, "locked: " + l_e.getEntryName());
		}
		catch (EntryMissingException l_e)
		{
			if (!p_res.isCommitted())
				p_res.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
		catch (BridelinException l_e)
		{
			log("WebDAV " + l_method + " " + p_req.getRequestURI() + " failed", l_e);
			if (!p_res.isCommitted())
				p_res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, l_e.getMessage());
		}
		finally
		{
			if (l_context != null)
			{
				try
				{
					l_context.rollbackContext();
				}
				catch (BridelinException l_e)
				{
					log("WebDAV: rollback failed", l_e);
				}
			}
		}
	}

	// ---------------------------------------------------------------- GET / HEAD

	private void get(HttpServletRequest p_req, HttpServletResponse p_res, VirtualServer p_vs, String p_path, boolean p_head,
	                 Context p_context) throws BridelinException, IOException
	{
		String l_rss = p_req.getParameter(WebdavLogic.RSS_PARAMETER);
		if ("search".equals(l_rss))
		{
			searchFeed(p_req, p_res, p_vs, p_head, p_context);
			return;
		}
		FileSystemEntry l_entry = FileSystem.getEntry(p_vs, p_path, false, p_context);
		if (l_entry == null || l_entry instanceof FileSystemNullResource)
		{
			p_res.sendError(HttpServletResponse.SC_NOT_FOUND, p_path);
			return;
		}
		if (l_rss != null)
		{
			List<FileSystemEntry> l_items = new ArrayList<FileSystemEntry>();
			if (l_entry instanceof FileSystemDirectory)
			{
				for (FileSystemEntry l_child : ((FileSystemDirectory)l_entry).getReadableDirectoryContents(false, false))
					l_items.add(l_child);
			}
			else
				l_items.add(l_entry);
			feed(p_req, p_res, l_entry.getName(), l_items, p_head);
			return;
		}
		p_res.setDateHeader("Last-Modified", l_entry.getLastUpdateTimestamp().getTime());
		if (l_entry instanceof FileSystemDirectory)
		{
			listing(p_req, p_res, (FileSystemDirectory)l_entry, p_head);
			return;
		}
		FileSystemFile l_file = (FileSystemFile)l_entry;
		long l_size = l_file.getSizeOfFileVersion();
		if (isBandwidthExceeded(l_file, l_size))
		{
			p_res.sendError(HttpServletResponse.SC_FORBIDDEN, "BANDWIDTH_EXCEEDED");
			return;
		}
		p_res.setContentType(l_file.getFileContentType() == null ? l_file.getFileMimeType() : l_file.getFileContentType());
		p_res.setHeader("Content-Length", String.valueOf(l_size));
		if (!p_head)
			l_file.getFileContent(p_res.getOutputStream(), 0L, l_size, true, true, false);
	}

	/** Downloads count against the bandwidth quota when the settings say so (limits mode 1 or 3). */
	private static boolean isBandwidthExceeded(FileSystemFile p_file, long p_size)
	{
		int l_mode = Parameters.getBandwidthLimitsEnabled();
		if (l_mode != 1 && l_mode != 3)
			return false;
		FileSystemDirectory l_parent = p_file.getParentDirectory();
		long l_quota = l_parent == null ? 0L : l_parent.getBandwidthQuota();
		return l_quota > 0 && l_parent.getPeriodBandwidthUsed() + p_size > l_quota;
	}

	/** A plain HTML listing of the directory's readable contents. */
	private void listing(HttpServletRequest p_req, HttpServletResponse p_res, FileSystemDirectory p_directory, boolean p_head)
		throws BridelinException, IOException
	{
		p_res.setContentType("text/html; charset=UTF-8");
		if (p_head)
			return;
		PrintWriter l_out = p_res.getWriter();
		String l_name = escape(p_directory.getName());
		l_out.println("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + l_name + "</title></head><body>");
		l_out.println("<h1>" + l_name + "</h1>\n<ul>");
		if (!p_directory.getName().equals("/"))
			l_out.println("<li><a href=\"" + escape(localURL(p_req, FileSystemUtil.getParentFullName(p_directory.getName()))) + "\">..</a></li>");
		for (FileSystemEntry l_child : p_directory.getReadableDirectoryContents(false, true))
		{
			String l_base = FileSystemUtil.getBaseName(l_child.getName()) + (l_child instanceof FileSystemDirectory ? "/" : "");
			l_out.println("<li><a href=\"" + escape(localURL(p_req, l_child.getName())) + "\">" + escape(l_base) + "</a></li>");
		}
		l_out.println("</ul></body></html>");
	}

	/** RSS feed of the entries below a user's home directory whose name holds the search text. */
	private void searchFeed(HttpServletRequest p_req, HttpServletResponse p_res, VirtualServer p_vs, boolean p_head, Context p_context)
		throws BridelinException, IOException
	{
		String l_text = p_req.getParameter(WebdavLogic.SEARCH_TEXT_PARAMETER);
		String l_userID = p_req.getParameter(WebdavLogic.SEARCH_USER_PARAMETER);
		UserBase l_user = l_userID == null ? null : PrincipalManager.findUser(l_userID);
		String l_home = l_user == null ? null : l_user.getHomeDirectoryName();
		FileSystemEntry l_root = l_home == null ? null : FileSystem.findEntry(p_vs, l_home, false, p_context);
		List<FileSystemEntry> l_items = new ArrayList<FileSystemEntry>();
		if (l_root != null && l_text != null)
		{
			String l_lower = l_text.toLowerCase(Locale.ENGLISH);
			for (FileSystemEntry l_entry : FileSystem.listSubtree(l_root, false, p_context))
			{
				if (!(l_entry instanceof FileSystemNullResource)
					&& FileSystemUtil.getBaseName(l_entry.getName()).toLowerCase(Locale.ENGLISH).contains(l_lower)
					&& StoreSupport.canRead(p_context, l_entry))
					l_items.add(l_entry);
			}
		}
		feed(p_req, p_res, "search: " + (l_text == null ? "" : l_text), l_items, p_head);
	}

	private void feed(HttpServletRequest p_req, HttpServletResponse p_res, String p_title, List<FileSystemEntry> p_items, boolean p_head)
		throws IOException
	{
		p_res.setContentType("application/rss+xml; charset=UTF-8");
		if (p_head)
			return;
		SimpleDateFormat l_date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
		l_date.setTimeZone(TimeZone.getTimeZone("GMT"));
		PrintWriter l_out = p_res.getWriter();
		l_out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>");
		l_out.println("<title>" + escape(p_title) + "</title><link>" + escape(feedURL(p_req)) + "</link><description>"
			+ escape(p_title) + "</description>");
		for (FileSystemEntry l_item : p_items)
		{
			String l_link = WebdavLogic.getEntryURL(l_item.getName(), p_req, Parameters.getWebdavServletOutPrefix());
			l_out.println("<item><title>" + escape(FileSystemUtil.getBaseName(l_item.getName())) + "</title><link>" + escape(l_link)
				+ "</link><guid>" + escape(l_link) + "</guid><pubDate>" + l_date.format(l_item.getLastUpdateTimestamp())
				+ "</pubDate><author>" + escape(l_item.getLastUpdatedByPrincipalID()) + "</author></item>");
		}
		l_out.println("</channel></rss>");
	}

	// ---------------------------------------------------------------- LOCK / UNLOCK

	private void lock(HttpServletRequest p_req, HttpServletResponse p_res, VirtualServer p_vs, String p_path, Context p_context)
		throws BridelinException, IOException
	{
		StringBuilder l_body = new StringBuilder();
		java.io.BufferedReader l_reader = p_req.getReader();
		for (String l_line; (l_line = l_reader.readLine()) != null; )
			l_body.append(l_line);
		boolean l_exclusive = l_body.indexOf("shared") < 0;
		long l_timeout = 0;
		String l_timeoutHeader = p_req.getHeader("Timeout");
		if (l_timeoutHeader != null && l_timeoutHeader.startsWith("Second-"))
		{
			try
			{
				l_timeout = Long.parseLong(l_timeoutHeader.substring("Second-".length()).split(",")[0].trim());
			}
			catch (NumberFormatException l_e)
			{
				l_timeout = 0;
			}
		}
		FileSystemEntry l_entry = FileSystem.getEntry(p_vs, p_path, true, p_context);
		boolean l_made = false;
		if (l_entry == null)
		{
			l_entry = FileSystem.createNullResource(p_vs, p_path, p_context);
			l_made = true;
		}
		String l_token = l_entry.lock(l_exclusive, l_timeout, p_context);
		p_res.setStatus(l_made ? HttpServletResponse.SC_CREATED : HttpServletResponse.SC_OK);
		p_res.setHeader("Lock-Token", "<" + l_token + ">");
		p_res.setContentType("application/xml; charset=UTF-8");
		PrintWriter l_out = p_res.getWriter();
		l_out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		l_out.println("<D:prop xmlns:D=\"DAV:\"><D:lockdiscovery>");
		for (LockEntry l_lock : l_entry.getLocks())
		{
			l_out.println("<D:activelock><D:locktype><D:write/></D:locktype><D:lockscope>"
				+ (l_lock.isExclusive() ? "<D:exclusive/>" : "<D:shared/>") + "</D:lockscope><D:depth>0</D:depth><D:owner>"
				+ escape(l_lock.getLockOwnerPrincipalID()) + "</D:owner><D:timeout>"
				+ (l_lock.getExpiration() == null ? "Infinite"
				   : "Second-" + Math.max(0L, (l_lock.getExpiration().getTime() - System.currentTimeMillis()) / 1000L))
				+ "</D:timeout><D:locktoken><D:href>" + escape(l_lock.getLockToken()) + "</D:href></D:locktoken></D:activelock>");
		}
		l_out.println("</D:lockdiscovery></D:prop>");
	}

	private void unlock(HttpServletRequest p_req, HttpServletResponse p_res, VirtualServer p_vs, String p_path, Context p_context)
		throws BridelinException, IOException
	{
		String l_token = p_req.getHeader("Lock-Token");
		if (l_token != null)
			l_token = l_token.trim().replaceAll("^<|>$", "");
		FileSystemEntry l_entry = FileSystem.findEntry(p_vs, p_path, true, p_context);
		if (l_entry == null)
			p_res.sendError(HttpServletResponse.SC_NOT_FOUND, p_path);
		else if (l_token == null || !l_entry.unlock(l_token, p_context))
			p_res.sendError(HttpServletResponse.SC_CONFLICT, "no lock of that token");
		else
			p_res.setStatus(HttpServletResponse.SC_NO_CONTENT);
	}

	// ---------------------------------------------------------------- helpers

	private static boolean isUnauthenticated(Context p_context)
	{
		UserBase l_user = p_context.getContextUser();
		return l_user == null || PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID.equals(l_user.getPrincipalID());
	}

	/** The servlet-relative URL of an entry. */
	private static String localURL(HttpServletRequest p_req, String p_fullName)
	{
		return p_req.getContextPath() + p_req.getServletPath() + ServletUtil.string2HttpSafe(p_fullName);
	}

	/** The feed's own URL: the request URL with only the feed's parameters (no credentials). */
	private static String feedURL(HttpServletRequest p_req)
	{
		StringBuilder l_url = new StringBuilder(p_req.getRequestURL());
		char l_separator = '?';
		for (String l_name : new String[] { WebdavLogic.RSS_PARAMETER, WebdavLogic.SEARCH_TEXT_PARAMETER, WebdavLogic.SEARCH_USER_PARAMETER })
		{
			if (p_req.getParameter(l_name) != null)
			{
				l_url.append(l_separator).append(l_name).append('=').append(ServletUtil.string2HttpSafe(p_req.getParameter(l_name)));
				l_separator = '&';
			}
		}
		return l_url.toString();
	}

	private static String requestURL(HttpServletRequest p_req)
	{
		StringBuffer l_url = p_req.getRequestURL();
		if (p_req.getQueryString() != null)
			l_url.append('?').append(p_req.getQueryString());
		return l_url.toString();
	}

	private static String escape(String p_text)
	{
		if (p_text == null)
			return "";
		return p_text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** HTTP 423 Locked (WebDAV). */
	private static final int SC_LOCKED = 423;
	private static final String ALLOWED = "OPTIONS, GET, HEAD, LOCK, UNLOCK";
	private static final long serialVersionUID = 1L;
}
