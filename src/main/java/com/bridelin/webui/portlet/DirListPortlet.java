/*
 * Portlet that lists a directory of the user's storage. View mode resolves the current directory
 * and passes it to a JSP as a request attribute, edit mode shows a form for the BaseDirectory
 * preference, and the action phase validates and stores that preference. The current directory
 * comes from the request parameter, then the preference, then the user's home directory. Each
 * candidate is looked up on the user's home virtual server and is accepted only if it is a
 * readable directory. Static helpers build links for rendering: directories become render URLs
 * naming the target, and files become WebDAV URLs.
 */
package com.bridelin.webui.portlet;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.portlet.common.PortletUtil;
import com.bridelin.webui.portlet.common.Util;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletURL;
import javax.portlet.ReadOnlyException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public class DirListPortlet extends BridelinAbstractPortlet 
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/portlet/DirListPortlet.java#1 $");
	}

	
	/**
	 * Request attribute that holds the resolved FileSystemDirectory for the view JSP.
	 */
	public static final String CURRENT_WORKING_DIR = "currentWorkingDir";
	/**
	 * Render parameter carrying the HTTP-safe encoded name of the directory to show; getDirListURL
	 * writes it and getCurrentWorkingDirName reads it.
	 */
	public static final String CURRENT_WORKING_DIR_NAME = "currentWorkingDirName";
	public static final String RENDER_RESPONSE = "RenderResponse";
	/**
	 * Portlet preference key for the configured starting directory; an empty value means the
	 * user's home directory.
	 */
	public static final String PREFS_BASEDIRECTORY = "BaseDirectory";
	
	@Override
	public void init(PortletConfig p_config) throws PortletException
	{			
		try
		{
			super.init(p_config);		
		}
		catch (Exception l_ex)
		{
		    WebuiLog.logError("DirListPortlet.init:52", "", l_ex);
		}		
	}		
	
	@Override
	public void destroy()
	{
		try
		{
			super.destroy();			
		}
		catch (Exception l_ex)
		{
		    WebuiLog.logError("DirListPortlet.destroy:52", "", l_ex);
		}
	}	

	public void doView(RenderRequest p_request, RenderResponse p_response) throws PortletException, IOException
	{
		try
		{
			FileSystemDirectory l_currentWorkingDir = getCurrentWorkingDir(p_request);						

			// Null only when the home-directory fallback also returned null; nothing is rendered
			// then and only an info message is logged.
			if (l_currentWorkingDir != null)
			{	
				p_request.setAttribute(CURRENT_WORKING_DIR, l_currentWorkingDir);				
				p_response.setContentType("text/html");				
				include(Config.getPortletDeploymentPath() + "/dirList_view.jsp", p_request, p_response);				
			}
			else
			{
				WebuiLog.logInfo("DirListPortlet.doView:132", "NO current working dir.");
			}
		}
		catch (Exception l_ex)
		{
		    WebuiLog.logError("DirListPortlet.doView:52", "", l_ex);
		}
	}	
	
	public void doHelp(RenderRequest p_request, RenderResponse p_response) throws PortletException, IOException
	{
		try
		{
			p_response.setContentType("text/html");
			include(Config.getPortletDeploymentPath() + "/dirList_help.jsp", p_request, p_response);			
		}
		catch (Exception l_ex)
		{
		    WebuiLog.logError("DirListPortlet.doHelp:52", "", l_ex);
		}
	}	

	public void doEdit(RenderRequest p_request, RenderResponse p_response) throws PortletException, IOException
	{
		try
		{			
			p_response.setContentType("text/html");						

			// The cancel URL carries no p_save parameter, so doAction stores nothing when it is
			// used.
			PortletURL l_cancelUrl = p_response.createActionURL();			
			p_request.setAttribute("p_cancelUrl", l_cancelUrl.toString());	
			
			PortletURL l_saveUrl = p_response.createActionURL();
			// The p_save parameter is what makes doAction validate and store the submitted
			// BaseDirectory.
			l_saveUrl.setParameter("p_save", "save_true");
			p_request.setAttribute("p_saveUrl", l_saveUrl.toString());
			
			// read in portlet preferences, these are the portlet settings that were stored
			PortletPreferences l_prefs = p_request.getPreferences();			
			// An unset preference shows as an empty field.
			String l_BaseDirectory = l_prefs.getValue(PREFS_BASEDIRECTORY, "");
			p_request.setAttribute("p_BaseDirectory", l_BaseDirectory);

			include(Config.getPortletDeploymentPath() + "/dirList_edit.jsp", p_request, p_response);			
		}
		catch (Exception l_ex)
		{
		    WebuiLog.logError("DirListPortlet.doEdit:132", "", l_ex);
		}
	}
	
	/**
	 * Returns null for a null entry. The directory branch needs the render response from
	 * PortletRequestData, which is null outside a render request, so this helper is meant for
	 * render-time use.
	 */
	public static String getDirListURL(PortletRequestData p_rd, FileSystemEntry p_entry, String p_sessionID) throws Exception
	{
		String l_url = null;
		
		if (p_entry != null)
		{
			// files link straight to their WebDAV URL, directories to a render URL of this portlet
			if (p_entry instanceof FileSystemFile)
			{
				// Files get their WebDAV URL, with PortletUtil's session-ID parameter appended
				// after "?".
				l_url = PortletUtil.getWebdavURLNoTicket(p_entry) + "?" + PortletUtil.getSessionIDURLParam(p_rd, p_sessionID);				
			}
			else
			{
				PortletURL l_renderUrl = p_rd.getRenderResponse().createRenderURL();												
				// The directory is identified by its entry name, encoded to be HTTP-safe;
				// getCurrentWorkingDirName decodes it on the next render.
				l_renderUrl.setParameter(CURRENT_WORKING_DIR_NAME, ServletUtil.string2HttpSafe(p_entry.getName()));
				
				l_url = l_renderUrl.toString();
			}			
		}
		
		return l_url;
	}	
	
	/**
	 * Builds an HTML breadcrumb for the entry's path, turning each readable ancestor into a link.
	 * For example, if parseName splits "/docs/reports" into "docs" and "reports", the output is a
	 * root link or plain "/", then a link or text for "docs/" (looked up as "/docs/"), then one
	 * for "reports/" (looked up as "/docs/reports/"), all separated by spaces.
	 */
	public static String getDirectoryPathLinks(PortletRequestData p_rd, FileSystemEntry p_entry, String p_sessionID) throws Exception
	{
		String l_entryName = p_entry.getName();		
		
		StringBuffer l_out = new StringBuffer();
		Context l_context = null;
				
		try
		{		
			l_context = p_rd.getBridelinPortletContext();			
			
			if (l_entryName.equals("/"))
			{
				l_out.append("/");
			}
			else
			{		
				// take the entryName, and put separators between it.				
				String l_fileNameSoFar = "/";							
				
				// Readability of the root is checked on the user's home virtual server, while the
				// root entry below is looked up on the entry's own virtual server.
				if (PortletUtil.canUserRead("/", p_rd.getUser().getHomeDirectoryVirtualServer(), l_context) == false)
				{
					l_out.append("/");
				}
				else
				{
					FileSystemEntry l_root = FileSystem.findEntry(p_entry.getVirtualServer(), "/", false, l_context);
					if (l_root != null)
					{
						l_out.append("<a href=\"" + getDirListURL(p_rd, l_root, p_sessionID) + "\">/</a> ");
					}
					else
					{
						l_out.append("/");
					}
				}
				
				l_out.append(" ");

				// Each element is appended to the running prefix with a trailing slash, so lookups
				// go "/a/", then "/a/b/", and so on.
				String[] p_entryPathElements = FileSystemUtil.parseName(l_entryName);
				for (int i = 0; i < p_entryPathElements.length; i++)
				{
					l_fileNameSoFar += p_entryPathElements[i] + "/";
				
					FileSystemEntry l_entry = FileSystem.findEntry(p_entry.getVirtualServer(), l_fileNameSoFar, false, l_context);
					// Only entries that exist and are readable become links, and the element text
					// is HTML-escaped in both branches.
					if (l_entry != null && l_context.isEntryReadable(l_entry))
					{
						l_out.append("<a href=\"");
						l_out.append(getDirListURL(p_rd, l_entry, p_sessionID));
						l_out.append("\">"); 
						l_out.append(ServletUtil.makeHtmlSafe(p_entryPathElements[i]) + "/");
						l_out.append("</a>");
					}
					else
					{
						l_out.append(ServletUtil.makeHtmlSafe(p_entryPathElements[i]) + "/");
					}
					
					l_out.append(" ");
				}
			}
		}
		finally
		{			
			// Commits the request's shared context even when building the links fails; the
			// exception still propagates to the caller.
			if (l_context != null)
			{
				l_context.commitContext();
			}
		}

		return l_out.toString();
	}

	
	/**
	 * Runs inside the base class's processAction, after preProcess has set up the request data
	 * that directoryExist uses.
	 */
	@Override
	public void doAction(ActionRequest p_request, ActionResponse p_response) throws PortletException, IOException
	{	
		String l_directoryNotExists = "false";
		
		// Outside edit mode nothing is saved and the flag stays "false".
		if (p_request.getPortletMode().equals(PortletMode.EDIT))
		{
			try
			{
				String l_save = p_request.getParameter("p_save");
				if (l_save != null)
				{
									
					// read in portlet preferences
					PortletPreferences l_prefs = p_request.getPreferences();
						
					// check if the BaseDirectory the user requested is valid. If it is valid then 
					// save in PortletPreferences else flag it as not existing
			         				
					if(directoryExist(l_save, p_request.getParameter("BaseDirectory")))
					{	
						// If the preference is read-only, this throws ReadOnlyException, which is
						// swallowed below; the flag stays "false" and the preference is left
						// unchanged.
						l_prefs.setValue(PREFS_BASEDIRECTORY, p_request.getParameter("BaseDirectory"));           				

						// Without store, the new value is not persisted beyond this request.
						l_prefs.store();
					}
					else
					{
						l_directoryNotExists = "true";
					}					
				}				
			}
			catch (ReadOnlyException l_roe)
			{						
			}
			catch (Exception l_ioe)
			{
			    // Other failures are logged and surface as a PortletException; for exceptions that
			    // are not portlet exceptions, the stack trace is appended to the message.
			    WebuiLog.logError("DirListPortlet.doAction:319", "", l_ioe);
			    if (l_ioe instanceof PortletException)
			    {
			        throw (PortletException)l_ioe;
			    }
			    throw new PortletException("DirListPortlet.doAction:323" + Util.getStackTraceString(l_ioe));			    
			}			
		}		
		
		// The request attribute serves only the rest of this action request.
		p_request.setAttribute("p_directory_not_exist", l_directoryNotExists);	
		// the edit view is rendered in a later request: it reads the render parameter
		p_response.setRenderParameter("p_directory_not_exist", l_directoryNotExists);
	}
	
	/**
	 * Returns true only when p_save is non-null and p_BaseDirectory names a directory on the
	 * user's home virtual server that the context reports readable. A null p_save, a missing or
	 * non-directory entry, or any exception gives false.
	 */
	public boolean directoryExist(String p_save, String p_BaseDirectory) throws PortletException, IOException, BridelinException
	{
		Context l_userCtx = null;
		boolean l_canViewDirectory = false;
		
		try
		{
			if (p_save != null)
			{		
				l_userCtx = getRequestData().getBridelinPortletContext();			
						
     			// Check if the directory that is entered by the user is valid. If exists,
     			// return true else return false.
     			VirtualServer l_vServer = getRequestData().getUser().getHomeDirectoryVirtualServer();
				
				FileSystemEntry l_entry = FileSystem.findEntry(l_vServer, p_BaseDirectory, false, l_userCtx);
				
				if ((l_entry != null) && (l_entry instanceof FileSystemDirectory) && (l_userCtx.isEntryReadable(l_entry)))
				{					
					l_canViewDirectory = true;
				}			
				else
				{	
					l_canViewDirectory = false;
				}
			}			
		}
		catch (Exception l_ioe)
		{
		    // Lookup errors are logged rather than thrown, so a failing check reads as "directory
		    // does not exist".
		    WebuiLog.logError("DirListPortlet.directoryExist:373", "", l_ioe);		    
		}
		finally
		{
			if (l_userCtx != null)
			{
				// The context is committed on every path where it was obtained, including after an
				// exception.
				l_userCtx.commitContext();
			}
		}
		
		return l_canViewDirectory; 
	}
	
	
	/**
	 * Resolution order: request parameter, BaseDirectory preference, home directory. Note that the
	 * request-named directory is also checked with isEntryReadable.
	 */
	protected FileSystemDirectory getCurrentWorkingDir(PortletRequest p_req) throws BridelinException
	{
		FileSystemDirectory l_dir = null;
		String l_dirNameInReq = getCurrentWorkingDirName(p_req);
		Context l_userCtx = null;
		
		try
		{						
			// if there is a NameInRequest, use that to get the dir
			l_userCtx = getRequestData().getBridelinPortletContext();					
			
			FileSystemEntry l_entry = null;	
			
			VirtualServer l_vServer = getRequestData().getUser().getHomeDirectoryVirtualServer();
			
			if (l_dirNameInReq != null)
			{														
	           	// An entry that is missing, unreadable or not a directory is ignored, and the
	           	// preference is tried next.
	           	l_entry = FileSystem.findEntry(l_vServer, l_dirNameInReq, false, l_userCtx);								
        		
				if ((l_entry != null) && (l_entry instanceof FileSystemDirectory) && (l_userCtx.isEntryReadable(l_entry)))
				{
					l_dir = (FileSystemDirectory)l_entry;
				}			
			}
			
			if (l_dir == null)
			{
				// get preferences
				PortletPreferences l_prefs = p_req.getPreferences();		
			
				// get the BaseDirectory preference entry, if it is missing, reset it to its default			
				String l_prefDirName = l_prefs.getValue(PREFS_BASEDIRECTORY, null);
				// A null value means the key is absent; reset restores its default before the
				// value is read again.
				if (l_prefDirName == null)
				{
					// reset to default
					l_prefs.reset(PREFS_BASEDIRECTORY);				
					l_prefDirName = l_prefs.getValue(PREFS_BASEDIRECTORY, null);
				}
				
				// if the BaseDirectory preference entry is still blank (which is considered default) use home dir
				if ((l_prefDirName != null) && (l_prefDirName.equals("") == false))
				{
				
					// get the FileSystemEntry that is pointed to by "l_prefDirName"
					 l_entry = FileSystem.findEntry(l_vServer, l_prefDirName, false, l_userCtx);					
 				
					if ((l_entry != null) && (l_entry instanceof FileSystemDirectory) && (l_userCtx.isEntryReadable(l_entry)))
					{
						l_dir = (FileSystemDirectory)l_entry;
					}			
				}			
			}
		} 
		catch (ReadOnlyException l_roe)
		{
		}
		finally
		{
			// A ReadOnlyException from reset is swallowed above and leaves l_dir null, so the home
			// directory is used; the context is committed before that fallback runs.
			if (l_userCtx != null)
			{
				l_userCtx.commitContext();
			}
		}
				
		if (l_dir == null)
		{	
			// fall back to the user's home directory
			l_dir = PortletUtil.getUserHomeDir(getRequestData());
		}
		return l_dir;		
	}
	
	/**
	 * Returns the decoded value of the currentWorkingDirName parameter, or null if any exception
	 * occurs; getCurrentWorkingDir treats null as no requested directory.
	 */
	protected String getCurrentWorkingDirName(PortletRequest p_req)
	{
		String l_dirName = null;

		try
		{
			l_dirName = ServletUtil.httpURISafe2String(p_req.getParameter(CURRENT_WORKING_DIR_NAME));
		}
		catch (Exception l_ex)
		{
			// safe to ignore
		}

		return l_dirName;
	}	
}
