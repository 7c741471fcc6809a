/*
 * Holds the BridelinPortletContext for one portlet request and derives from it the current user,
 * whether that user is authenticated, and the request and response typed for rendering.
 * BridelinAbstractPortlet.preProcess creates one per render or action, keeps it per thread, and
 * also stores it as a request attribute under REQ_ATTR_NAME.
 */
package com.bridelin.webui.portlet;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.BridelinPortletContext;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

/**
 * Hold information related to the current portlet http request
 */
public class PortletRequestData
{
    static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/portlet/PortletRequestData.java#1 $");
	}
    
    
    /**
     * Request attribute key under which preProcess stores the instance for other code handling the
     * same request.
     */
    public static String REQ_ATTR_NAME = "portletRequestData";
	
	private BridelinPortletContext m_bridelinPortletContext = null;
	
	public PortletRequestData(BridelinPortletContext p_bridelinPortletContext) throws PortletException
	{		
		m_bridelinPortletContext = p_bridelinPortletContext;
	}

	public BridelinPortletContext getBridelinPortletContext()
	{
		return m_bridelinPortletContext;
	}
	
	public UserBase getUser()
	{
		UserBase l_user = null;
		
		BridelinPortletContext l_context = getBridelinPortletContext();
		// With no context there is no user, and isUserAuthenticated then reports false.
		if ( l_context != null)
		{
			l_user = l_context.getContextUser();
		}		
		
		return l_user;
	}
		
	public boolean isUserAuthenticated()
	{
		boolean l_auth = false;
		UserBase l_user = getUser();
		if (l_user != null)
		{
			// A user counts as authenticated only when its principal ID differs from the
			// unauthenticated principal's ID.
			if (!l_user.getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID))
			{
				l_auth = true;
			}
		}
		return l_auth;
	}
	
	public RenderRequest getRenderRequest()
	{
		// Unlike getUser, this assumes a non-null context.
		PortletRequest l_req = getBridelinPortletContext().getPortletRequest(); 
		// During an action request this returns null, and getRenderResponse behaves the same way.
		if ((l_req != null) && (l_req instanceof RenderRequest))
		{
			return (RenderRequest)l_req;
		}
		return null;
	}
	
	public RenderResponse getRenderResponse()
	{
		PortletResponse l_res = getBridelinPortletContext().getPortletResponse(); 
		if ((l_res != null) && (l_res instanceof RenderResponse))
		{
			return (RenderResponse)l_res;
		}
		return null;
	}
	
}
