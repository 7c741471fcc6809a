package com.bridelin.webui.portlet;

import com.bridelin.common.ParameterMaster;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.BridelinPortletContext;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.portlet.common.PortletUtil;
import com.bridelin.webui.portlet.common.Util;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * Wraps each render and action call with preProcess, which creates a per-request context, and
 * postProcess, which ends it.
 */
public abstract class BridelinAbstractPortlet extends GenericPortlet
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/portlet/BridelinAbstractPortlet.java#1 $");
	}
	
	@Override
	public void init(PortletConfig p_config) throws PortletException
	{			
		try
		{
			super.init(p_config);
			
			// Reads the custom log class parameter before the first trace call. Failures here
			// abort init.
			ParameterMaster.CUSTOM_LOG_CLASSES.getArrayValue();
			
			if (WebuiLog.m_bTraceOn)
			{
				WebuiLog.logTrace("BridelinAbstractPortlet.init:48", PortletUtil.portletConfigToString(p_config));
			}
		}
		catch (Exception l_ex)
		{
		    WebuiLog.logError("BridelinAbstractPortlet.init:52", "", l_ex);
		    if (l_ex instanceof PortletException)
		    {
		        throw (PortletException)l_ex;
		    }
		    // The original cause goes only to the log; it is not chained into this exception.
		    throw new PortletException("BridelinAbstractPortlet.init:48");
		}		
	}
	
	@Override
	public void render(RenderRequest p_request, RenderResponse p_response) throws PortletException, IOException
	{		
		try
		{
			// If preProcess throws, postProcess still runs and ends whatever context getContext
			// returns.
			preProcess(p_request, p_response);		
	        super.render(p_request, p_response);		
		}
		finally
		{
			postProcess(p_request, p_response);
		}		
	}	
	
	/**
	 * override this instead of processAction so that we can get BridelinPortletContext created
	 * (from preProcess) before this is called
	 */
	public void doAction(ActionRequest p_request, ActionResponse p_response) throws PortletException, IOException
	{
	}
	
	public void processAction(ActionRequest p_request, ActionResponse p_response) throws PortletException, IOException
	{
		try
		{
			preProcess(p_request, p_response);
			doAction(p_request, p_response);
		}
		finally
		{
			postProcess(p_request, p_response);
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
		    WebuiLog.logError("BridelinAbstractPortlet.destroy:52", "", l_ex);
		}
	}
	
	/**
	 * Sets request data that can be retrieved from multiple places.   
	 * @param p_rd Request data that is cached to make it available somewhere 
	 * other than a doView, doEdit, doNext method call.
	 */
	public void setRequestData(PortletRequestData p_rd)
	{
		// Kept per thread, since portlet instances are shared between concurrent requests.
		m_rd.set(p_rd);
	}
	
	/**
	 * Returns the request data (if it has been set) that pertains to this request
	 */
	public PortletRequestData getRequestData()
	{
		return m_rd.get();
	}
	
	public String getContextPath()
	{
		return m_contextPath;
	}
	
	public BridelinPortletContext getContext()
	{
		BridelinPortletContext l_context = null;		
		
		PortletRequestData l_rd = getRequestData();
		if (l_rd != null)
		{
			l_context = l_rd.getBridelinPortletContext();
		}	
		
		return l_context;		
	}
	
	/**
	 * Called at the beginning of render and processAction methods
	 * @throws PortletException 
	 */
	protected void preProcess(PortletRequest p_request, PortletResponse p_response) throws PortletException
	{						
		try
		{
			// store request data so that it is accessible by convenience method getContext()
			BridelinPortletContext l_context = ContextFactory.createPortletContext(p_request, p_response, null);				
			// Published as a request attribute so JSPs can reach the same context as the portlet
			// code.
			PortletRequestData l_rd = new PortletRequestData(l_context);
			setRequestData(l_rd);		
			p_request.setAttribute(PortletRequestData.REQ_ATTR_NAME, l_rd);		
			
			// Static, so the last request's context path applies to every instance.
			m_contextPath = p_request.getContextPath();						
		}
		catch (Exception l_ex)
		{
		    WebuiLog.logError("BridelinAbstractPortlet.preProcess:201", "", l_ex);		     
		    if (l_ex instanceof PortletException)
		    {
		        throw (PortletException)l_ex;
		    }		    
		    throw new PortletException("BridelinAbstractPortlet.preProcess:177" + Util.getStackTraceString(l_ex));
		}	        				
	}
	
	/**
	 * Called at the end of render and processAction methods (in finally block)
	 */ 		
	protected void postProcess(PortletRequest p_request, PortletResponse p_response) throws PortletException
	{
		Context l_context = getContext();
		try
		{								
			try
			{
				if (l_context != null)
				{
					// Setting null after a successful commit stops the finally block from rolling
					// back; if commit throws, the context is still set and gets rolled back.
					l_context.commitContext();
					l_context = null;
				}					
			}
			finally
			{
				if (l_context != null)
				{
					l_context.rollbackContext();
					l_context = null;				
				}			
			}
		}
		catch (Exception l_ex)
		{
			// Errors during commit or rollback are logged only, so they never hide an exception
			// from render or the action.
			WebuiLog.logError("BridelinAbstractPortlet.postProcess:153", "", l_ex);
		}
		finally
		{
			m_rd.remove();
		}
	}
	
	protected void include(String p_path, RenderRequest p_req, RenderResponse p_res) throws IOException, PortletException
	{	
		// Paths are relative to the portlet application; the dispatcher is assumed non-null.
		PortletRequestDispatcher l_prd = getPortletContext().getRequestDispatcher(p_path);
		l_prd.include(p_req, p_res);
	}
		
	private static String m_contextPath = null;
	private final ThreadLocal<PortletRequestData> m_rd = new ThreadLocal<PortletRequestData>();
}
