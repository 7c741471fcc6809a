/*
 * Portlet that renders a bookmarks page in view mode and a bookmarks help page in help mode by
 * including JSPs under the deployment path from Config. Request context setup and commit come from
 * the render wrapper in BridelinAbstractPortlet. Each handler here logs any exception through
 * WebuiLog and returns normally instead of propagating it.
 */
package com.bridelin.webui.portlet;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.WebuiLog;

import java.io.IOException;

import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public class BookmarksPortlet extends BridelinAbstractPortlet
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/portlet/BookmarksPortlet.java#1 $");
	}

	@Override
	public void init(PortletConfig p_config) throws PortletException
	{			
		try
		{
			// The base init rethrows its failures as PortletException, and catching them here
			// means this init never throws.
			super.init(p_config);			
		}
		catch (Exception l_ex)
		{
			WebuiLog.logError("BookmarksPortlet.init:52", "", l_ex);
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
			WebuiLog.logError("BookmarksPortlet.destroy:52", "", l_ex);
		}
	}
	
	
	public void doView(RenderRequest p_request, RenderResponse p_response) throws PortletException, IOException
	{
		try
		{
			p_response.setContentType("text/html");			
			// With the default empty deployment path, this resolves to "/bookmarks_view.jsp".
			include(Config.getPortletDeploymentPath() + "/bookmarks_view.jsp", p_request, p_response);			
		}
		catch (Exception l_ex)
		{
		    WebuiLog.logError("BookmarksPortlet.doView:52", "", l_ex);
		}
	}
			
	public void doHelp(RenderRequest p_request, RenderResponse p_response) throws PortletException, IOException
	{
		try
		{
			p_response.setContentType("text/html");			
			include(Config.getPortletDeploymentPath() + "/bookmarks_help.jsp", p_request, p_response);			
		}
		catch (Exception l_ex)
		{
		    WebuiLog.logError("BookmarksPortlet.doHelp:52", "", l_ex);
		}
	}
	
}
