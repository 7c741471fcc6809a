/*
 * Portlet that renders the file search page in view mode and its help page in help mode, each by
 * including a JSP under the deployment path from Config. It follows the same pattern as the
 * bookmarks portlet. The base class wraps rendering with context setup and commit, and every
 * handler here logs exceptions instead of rethrowing them.
 */
package com.bridelin.webui.portlet;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.WebuiLog;

import java.io.IOException;

import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public class SearchPortlet extends BridelinAbstractPortlet
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/portlet/SearchPortlet.java#1 $");
	}

	@Override
	public void init(PortletConfig p_config) throws PortletException
	{			
		try
		{
			// Failures from the base init, which arrive as PortletException, are only logged, so
			// this init never throws.
			super.init(p_config);			
		}
		catch (Exception l_ex)
		{
			WebuiLog.logError("SearchPortlet.init:52", "", l_ex);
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
			WebuiLog.logError("SearchPortlet.destroy:52", "", l_ex);
		}
	}	
	
	public void doView(RenderRequest p_request, RenderResponse p_response) throws PortletException, IOException
	{
		try
		{
			p_response.setContentType("text/html");			
			// The path is Config's deployment prefix plus the JSP name; with the empty default
			// this gives "/searchFiles_view.jsp".
			include(Config.getPortletDeploymentPath() + "/searchFiles_view.jsp", p_request, p_response);			
		}
		catch (Exception l_ex)
		{
		    WebuiLog.logError("SearchPortlet.doView:52", "", l_ex);
		}
	}
		
	public void doHelp(RenderRequest p_request, RenderResponse p_response) throws PortletException, IOException
	{
		try
		{
			p_response.setContentType("text/html");			
			include(Config.getPortletDeploymentPath() + "/searchFiles_help.jsp", p_request, p_response);			
		}
		catch (Exception l_ex)
		{
		    WebuiLog.logError("SearchPortlet.doHelp:52", "", l_ex);
		}
	}	

}
