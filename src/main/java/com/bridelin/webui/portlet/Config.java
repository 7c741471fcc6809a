/*
 * Supplies portlet settings from a PropertyFile named "BridelinPortlet". Each value is read once
 * on first use and kept in a static field for the life of the class, so later edits to the file
 * are not picked up. The shared PropertyFile is itself created lazily by getPropertyFile.
 */
package com.bridelin.webui.portlet;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.portlet.common.PropertyFile;

public class Config
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/portlet/Config.java#1 $");
	}

	
	public static boolean isBridelinUseRemoteServer()
	{
	    if (m_bridelinUseRemoteServer == null)
	    {
	        // An absent flag defaults to true.
	        m_bridelinUseRemoteServer = getPropertyFile().getFlag("bridelinUseRemoteServer", Boolean.TRUE);
	    }       
	    return m_bridelinUseRemoteServer.booleanValue();	    
	}

	public static String getBridelinRemoteServerURL()
	{
	    if (m_bridelinRemoteServerURL == null)
	    {
	        // Falls back to the localhost default shown when the property is unset.
	        m_bridelinRemoteServerURL = getPropertyFile().getProperty("bridelinRemoteServerURL", "http://localhost:8080");
	    }       
	    return m_bridelinRemoteServerURL;	    
	}
	
	public static String getPortletDeploymentPath()
	{
	    if (m_bridelinDeploymentPath == null)
	    {
	        // The empty default makes the portlets' JSP paths root-relative, e.g. "" +
	        // "/dirList_view.jsp" gives "/dirList_view.jsp".
	        m_bridelinDeploymentPath = getPropertyFile().getProperty("bridelinPortletDeploymentPath", "");
	    }
	    return m_bridelinDeploymentPath;
	}	
	
	private static PropertyFile getPropertyFile()
	{
	    if (m_propFile == null)
	    {	        
	        m_propFile = new PropertyFile("BridelinPortlet");
	    }	    
	    return m_propFile;
	}
	
	private static PropertyFile m_propFile = null;
	private static Boolean m_bridelinUseRemoteServer = null;
	private static String m_bridelinRemoteServerURL = null;
    private static String m_bridelinDeploymentPath = null;
}
