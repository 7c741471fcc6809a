package com.bridelin.webui.portlet.common;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.URL;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.MessageUtil;
import com.bridelin.webui.WebuiIcon;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.portlet.Config;
import com.bridelin.webui.portlet.PortletRequestData;

import java.net.MalformedURLException;
import java.sql.Timestamp;
import java.util.Enumeration;

import javax.portlet.PortalContext;
import javax.portlet.PortletConfig;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.WindowState;

/**
 * Static helpers shared by the portlet pages for request lookups, URL building, image tags and
 * debug dumps of portlet objects; no instance state.
 */
public class PortletUtil
{
  static
  {
    // Registers this class's version string when the class is first loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/portlet/common/PortletUtil.java#1 $");
  }
  
  public static final String TEXT_HTML = "text/html";
  public static final String IMAGES_DIR = "/static/images";
  
  /**
   *  Retrieves a value from the PortletRequest using the following precedence:
   *  1. parameter
   *  2. property
   *  3. attribute (only if it is a String)
   *  4. default
   */
  public static String getStringParameter(PortletRequest p_req, String p_paramName, String p_default)
  {
    String l_s = null;
    
    // Order matters: a request parameter always wins over a property or attribute of the same
    // name, so callers can override portal-supplied values through the URL or form.
    l_s = getParameter(p_req, p_paramName);
    
    if (l_s == null)
    {
      l_s = getProperty(p_req, p_paramName);
    }
    if (l_s == null)
    {
      // An attribute that exists but is not a String is treated as absent, so lookup falls through
      // to the default rather than failing on a cast.
      l_s = getAttribute(p_req, p_paramName);
    }    
    if (l_s == null)
    {
      // The default may itself be null, in which case callers must handle a null result.
      l_s = p_default;
    }
    
    return l_s;
  }    
  
  
  /**
   *  Retrieve a request parameter value from the PortletRequest.
   */
  public static String getParameter(PortletRequest p_req, String p_paramName)
  {
    return p_req.getParameter(p_paramName);
  }
  
  
  /** 
   *  Retrieve a request property value from the PortletRequest.
   */
  public static String getProperty(PortletRequest p_req, String p_propName)
  {
    return p_req.getProperty(p_propName);
  }
  
  
  /**
   *  Retrieve a request attribute from the PortletRequest.
   *  Returns null if the attribute is missing or is not a String.
   */
  public static String getAttribute(PortletRequest p_req, String p_attrName)
  {
    // Returns null both when the attribute is missing and when it holds some other type; callers
    // cannot tell the two apart.
    Object l_obj = p_req.getAttribute(p_attrName);
    
    if (l_obj instanceof String)
    {
      return (String)l_obj;
    }
    else
    {
      return null;
    }
  }
  
  
  
  
  /**
   * Get a url to the image src, for use in the html <img src=???? ....>
   * @param p_rd
   * @param p_entry
   * @return
   */
  public static String getImageSrcUrl(PortletRequestData p_rd, FileSystemEntry p_entry)
  {
    // Stays empty for entries that are neither directory nor file, or when the MIME type lookup
    // throws, so WebuiIcon receives "" in those cases.
    String l_mimeType="";
    if(p_entry instanceof FileSystemDirectory)
    {
      // Pseudo MIME type used only to pick the folder icon.
      l_mimeType="xythoswebui/folder";
    }
    else if(p_entry instanceof FileSystemFile)
    {
      try
      {
	l_mimeType=((FileSystemFile)p_entry).getFileMimeType();
      }
      catch(BridelinException l_xe) {}
    }

    String l_url = getImageSrcDir(p_rd) + WebuiIcon.getIcon(l_mimeType);
    return l_url;
  }

  /**
   * Get the directory (/static/images) where the images reside.
   * @param p_rd
   * @return
   */
  public static String getImageSrcDir(PortletRequestData p_rd)
  {
      String l_url = null;
      String l_deploymentPath = Config.getPortletDeploymentPath();
      // A configured deployment path takes precedence; null or empty falls back to the portlet
      // request's context path. For example, context "/portal" gives "/portal/static/images/".
      if ((l_deploymentPath == null) || (l_deploymentPath.length() == 0))
      	l_deploymentPath = p_rd.getBridelinPortletContext().getPortletRequest().getContextPath();
      // The trailing slash lets callers append a bare file name directly.
      l_url = l_deploymentPath + IMAGES_DIR + "/";
      return l_url;
  }
  

  /**
   *  Get the WebDAV URL to the entry (File or Folder); same as
   *  getWebdavURL(FileSystemEntry). Does not contain a session-ID.
   *
   *  @param     p_entry           FileSystemEntry (File or Folder) a
   *                               FileSystemEntry object 
   *
   *  @return    Return the URI (Uniform Resource Indicator) as a String value.
   *  @see       com.bridelin.storageServer.api.FileSystemEntry
   *  @method    getFullWebdavURL(FileSystemEntry)
   */
  public static String getFullWebdavURL(FileSystemEntry p_entry) throws Exception
  {
    String l_urlString = null;

    // Delegates unchanged, so both methods always return the same string.
    l_urlString = getWebdavURL(p_entry);

    return l_urlString;
  }  
  
  /**
   *  Get the the WebDAV URL to the fileysystem entry (File or Folder), contains
   *  a context path element; a scheme and server element is only prepended
   *  when a remote WFS server is configured. Does not contain a session-ID.
   *  e.g.
   *    return:   /webdav/aDirectory/myDocument.doc
   *
   *  @param     p_entry           FileSystemEntry (File or Folder) a
   *                               FileSystemEntry object 
   *
   *  @return    Return the URI (Uniform Resource Indicator) as a String value.
   *
   *  @see       com.bridelin.storageServer.api.FileSystemEntry
   *  @method    getWebdavURL(FileSystemEntry)
   */
  public static String getWebdavURL(FileSystemEntry p_entry) throws Exception
  {
    String l_URLPath = null;
    
    // Path of the entry under the WebDAV servlet
    l_URLPath = WebuiUtil.getWebdavServletOutPrefix()+
                ServletUtil.string2HttpSafe(p_entry.getName());

    // Get safe URL takes into consideration RemoteWFSServer parameters
    l_URLPath = getSafeServerURL(l_URLPath);

    return l_URLPath;    
  }
  
  
  /**
   * Decides from the root-view-state system parameter whether the given user may view the root.
   * Values above 2 behave like 2, and zero or negatives mean off.
   */
  public static boolean isRootViewable(UserBase p_user)
  {
    boolean l_return = false;
    
    // Get the value from sys parameters
    int l_paramValue = Parameters.getRootViewState();
   
    // 0 = off, 1 - all users, 2 - authenticated
    if (l_paramValue > 0)
    {
      if (l_paramValue > 1)
      {
        // User may be anonymous, check for null and for unauthenticated
        if (p_user != null && !p_user.getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID))
        {
          l_return = true;
        }
      }
      else
      {
        l_return = true;
      }
    }
    
    return l_return;
    
  }
  
  /**
   * Returns the home directory of the context user, or null when request data, context or user is
   * missing.
   */
  public static FileSystemDirectory getUserHomeDir(PortletRequestData p_rd) throws BridelinException
  {
    FileSystemDirectory l_entry = null;
    Context             l_context = null;

    try 
    {
      UserBase l_user = null;
      if(p_rd != null)
      {
        l_context=p_rd.getBridelinPortletContext();   
        if(l_context!=null)
        {
          l_user=l_context.getContextUser();
          if(l_user != null)
          {
            l_entry = l_user.getHomeDirectory(l_context);
          }
        }
      }
    } 
    finally 
    {
      // The context is committed even when the lookup throws, so the transaction is never left
      // open; it is committed, not rolled back, on failure too.
      if (l_context != null)
      {
        l_context.commitContext();
        l_context=null;
      }
    }
    return l_entry;
  }
  
  public static MessageBundle getUserMessageBundle(UserBase p_user) throws BridelinException
  {
    MessageBundle l_msgBundle = null;
    
    // resource-bundle sensitive to user locale
    l_msgBundle = MessageUtil.getUserMessageBundle(p_user);
    
    return l_msgBundle;
  }
  
  /**
   *  Get a string-buffer literal representation of the PortletConfig
   *
   *  @param  p_config             PortletConfig
   *
   *  @method    portletConfigToString(PortletConfig)
   *
   *  @return  StringBuffer asString()
   */
  public static String portletConfigToString(PortletConfig p_config)
  {
    // Debug dump helpers below catch every exception, log it, and return whatever text was built
    // so far, so a partial dump is possible.
    StringBuffer l_sBuffer = new StringBuffer();

    try
    { 
      l_sBuffer.append("<PortletConfig>\n");   
      l_sBuffer.append("Name: "+p_config.getPortletName()+"\n");

      l_sBuffer.append("<params>\n");   
      String l_name  = null;
      String l_value = null;
      Enumeration l_namesEnum = p_config.getInitParameterNames();
      while (l_namesEnum.hasMoreElements()) 
      {
        // The cast fails if an init parameter name is not a String; the catch then ends the dump
        // early.
        l_name  = (String.class).cast(l_namesEnum.nextElement());
        l_value = p_config.getInitParameter(l_name); 
        l_sBuffer.append(l_name+": "+l_value+"\n");
      }
      l_sBuffer.append("</params>\n");   

      l_sBuffer.append("</PortletConfig>\n");   
    } 
    catch (Exception p_ex)
    {
      WebuiLog.logError("PortletUtil.portletConfigToString:49", "", p_ex);
    }

    return l_sBuffer.toString();
  }


  /**
   *  Get a string-buffer literal representation of the PortletRequest
   *
   *  @param  p_req             PortletRequest
   *
   *  @method    portletRequestToString(PortletRequest)
   *
   *  @return  StringBuffer asString()
   */
  public static String portletRequestToString(PortletRequest p_req)
  {
    StringBuffer l_sBuffer = new StringBuffer();
    try
    { 
      l_sBuffer.append("<PortletRequest>\n");
      // A null portlet mode, window state or locale throws here and truncates the dump at this
      // point.
      l_sBuffer.append("getPortletMode(): "+p_req.getPortletMode().toString()+"\n");
      l_sBuffer.append("getWindowState().toString(): "+p_req.getWindowState().toString()+"\n");
      
      l_sBuffer.append("getAuthType(): "+p_req.getAuthType()+"\n");
      l_sBuffer.append("getContextPath(): "+p_req.getContextPath()+"\n");
      
      l_sBuffer.append("getScheme(): "+p_req.getScheme()+"\n");
      l_sBuffer.append("getServerName(): "+p_req.getServerName()+"\n");
      l_sBuffer.append("getServerPort(): "+p_req.getServerPort()+"\n");
      l_sBuffer.append("isSecure(): "+p_req.isSecure()+"\n");

      l_sBuffer.append("getLocale(): "+p_req.getLocale().getDisplayName()+"\n");
      l_sBuffer.append("getResponseContentType(): "+p_req.getResponseContentType()+"\n");

      l_sBuffer.append("<User-Session>\n");
      if (p_req.getUserPrincipal() != null)
      {
        l_sBuffer.append("getUserPrincipal().getName(): "+p_req.getUserPrincipal().getName()+"\n");
      }
      else
      {
        l_sBuffer.append("getUserPrincipal(): NULL \n");
      }
      l_sBuffer.append("getRemoteUser(): "+p_req.getRemoteUser()+"\n");
      l_sBuffer.append("getRequestedSessionId(): "+p_req.getRequestedSessionId()+"\n");
      l_sBuffer.append("isRequestedSessionIdValid(): "+p_req.isRequestedSessionIdValid()+"\n");
      
      l_sBuffer.append("</User-Session>\n");
      
      l_sBuffer.append("<Attributes>\n");   
      String l_attrName  = null;
      String l_attrValue = null;
      Enumeration l_enum = p_req.getAttributeNames();
      while (l_enum.hasMoreElements()) 
      {
        l_attrName  = (String.class).cast(l_enum.nextElement());
        // PORTLET_CONTENT is skipped, keeping the rendered content out of the dump.
        if (!l_attrName.equals("PORTLET_CONTENT"))
        {
          l_attrValue = null;
          // Null values are written as "null" through string concatenation.
          if (p_req.getAttribute(l_attrName) != null)
          {
            l_attrValue = p_req.getAttribute(l_attrName).toString(); 
          }
          l_sBuffer.append(l_attrName+": "+l_attrValue+"\n");        
        }
      }
      l_sBuffer.append("</Attributes>\n");   

      l_sBuffer.append("<Parameters>\n");   
      String l_paramName  = null;
      String l_paramValue = null;
      l_enum = p_req.getParameterNames();
      while (l_enum.hasMoreElements()) 
      {
        l_paramName  = (String.class).cast(l_enum.nextElement());
        l_paramValue = Util.stringArrayToString(p_req.getParameterValues(l_paramName)); 
        l_sBuffer.append(l_paramName+": "+l_paramValue+"\n");        
      }
      l_sBuffer.append("</Parameters>\n");   

      l_sBuffer.append("</PortletRequest>\n");
    } 
    catch (Exception p_ex)
    {
      WebuiLog.logError("PortletUtil.portletRequestToString:49", "", p_ex);
    }  
    
    return  l_sBuffer.toString();      
  }
  

  
  /**
   *  Get a string-buffer literal representation of the PortletSession
   *
   *  @param  p_ses             PortletSession
   *
   *  @method    portletSessionToString(PortletSession)
   *
   *  @return  StringBuffer asString()
   */
  public static String portletSessionToString(PortletSession p_ses)
  {
    StringBuffer l_sBuffer = new StringBuffer();
    try
    { 
      l_sBuffer.append("<PortletSession>\n");
      l_sBuffer.append("getId(): "+p_ses.getId()+"\n");      
      // Session times are epoch milliseconds; Timestamp renders them as readable date-times.
      l_sBuffer.append("getCreationTime(): "+new Timestamp(p_ses.getCreationTime()).toString()+"\n");
      l_sBuffer.append("getLastAccessedTime(): "+new Timestamp(p_ses.getLastAccessedTime()).toString()+"\n");
      l_sBuffer.append("getMaxInactiveInterval(): "+p_ses.getMaxInactiveInterval()+"\n");      
      l_sBuffer.append("isNew(): "+p_ses.isNew()+"\n");

      // Both session scopes are listed separately because the same name can hold different values
      // in each.
      l_sBuffer.append("<Attributes - "+"APPLICATION_SCOPE"+">\n");   
      String l_attrName  = null;
      String l_attrValue = null;
      Enumeration l_enum = p_ses.getAttributeNames(javax.portlet.PortletSession.APPLICATION_SCOPE);      
      while (l_enum.hasMoreElements()) 
      {
        l_attrName  = (String.class).cast(l_enum.nextElement());        
        l_attrValue = null;
        if (p_ses.getAttribute(l_attrName, javax.portlet.PortletSession.APPLICATION_SCOPE) != null)
        {
          l_attrValue = p_ses.getAttribute(l_attrName, javax.portlet.PortletSession.APPLICATION_SCOPE).toString(); 
        }
        l_sBuffer.append(l_attrName+": "+l_attrValue+"\n");        
      }
      l_sBuffer.append("</Attributes - "+"APPLICATION_SCOPE"+">\n");  


      
      l_sBuffer.append("<Attributes - "+"PORTLET_SCOPE"+">\n");   
      l_attrName  = null;
      l_attrValue = null;
      l_enum = p_ses.getAttributeNames(javax.portlet.PortletSession.PORTLET_SCOPE);      
      while (l_enum.hasMoreElements()) 
      {
        l_attrName  = (String.class).cast(l_enum.nextElement());     
        l_attrValue = null;
        if (p_ses.getAttribute(l_attrName, javax.portlet.PortletSession.PORTLET_SCOPE) != null)
        {
          l_attrValue = p_ses.getAttribute(l_attrName, javax.portlet.PortletSession.PORTLET_SCOPE).toString(); 
        }
        l_sBuffer.append(l_attrName+": "+l_attrValue+"\n");        
      }
      l_sBuffer.append("</Attributes - "+"PORTLET_SCOPE"+">\n");          

      l_sBuffer.append("</PortletSession>\n");
    } 
    catch (Exception p_ex)
    {
      WebuiLog.logError("PortletUtil.portletSessionToString:49", "", p_ex);
    }  
    
    return  l_sBuffer.toString();      
  }
  
  
  /**
   *  Get a string-buffer literal representation of the PortalContext
   *
   *  @param  p_context             PortalContext
   *
   *  @method    portalContextToString(PortalContext)
   *
   *  @return  StringBuffer asString()
   */
  public static String portalContextToString(PortalContext p_context)
  {
    StringBuffer l_sBuffer = new StringBuffer();
    try
    { 
      l_sBuffer.append("<PortalContext>\n");
      l_sBuffer.append("getPortalInfo(): "+p_context.getPortalInfo()+"\n");            
      l_sBuffer.append("<Properties>\n");   
      Enumeration l_enum = p_context.getPropertyNames(); 
      String l_name = null;
      String l_value = null;
      while (l_enum.hasMoreElements()) 
      {
        l_name = (String.class).cast(l_enum.nextElement()); 
        // l_value is not reset per property, so a property with a null value prints the previous
        // property's value.
        if (p_context.getProperty(l_name) != null)
        {
          l_value = p_context.getProperty(l_name);
        }
        l_sBuffer.append(l_name+": "+l_value+"\n");        
      }
      l_sBuffer.append("</Properties>\n");

      l_sBuffer.append("<PortletModes>\n");   
      l_enum = p_context.getSupportedPortletModes(); 
      String l_mode = null;
      while (l_enum.hasMoreElements()) 
      {
        // A mode that fails to cast is swallowed and the previous mode string, or "null" on the
        // first element, is printed again.
        try
        {
          l_mode = PortletMode.class.cast(l_enum.nextElement()).toString();
        }
        catch(Exception p_ex) {}
        l_sBuffer.append(l_mode+"\n");        
      }
      l_sBuffer.append("</PortletModes>\n");
      
      l_sBuffer.append("<SupportedWindowStates>\n");   
      l_enum = p_context.getSupportedWindowStates(); 
      String l_windowState = null;
      while (l_enum.hasMoreElements()) 
      {
        try
        {          
          l_windowState = WindowState.class.cast(l_enum.nextElement()).toString();
        }
        catch(Exception p_ex) {}
        l_sBuffer.append(l_windowState+"\n");        
      }
      l_sBuffer.append("</SupportedWindowStates>\n");
 
      l_sBuffer.append("</PortalContext>\n");      
    } 
    catch (Exception p_ex)
    {
      // This logs under the portletSessionToString label even though it dumps the PortalContext.
      WebuiLog.logError("PortletUtil.portletSessionToString:49", "", p_ex);
    }  
    
    return  l_sBuffer.toString();      
  }
  
  /**
   * Prints the image tag so that it has the alt text, and a hover text.
   * @param p_imageFileName   Image File Name
   * @param p_altText                Resource Bundle Key
   * @param p_height                  Image Height
   * @param p_width                    Image Width 
   * @return Full Image Tag 
   */
  public static String printImage(PortletRequestData p_rd,MessageBundle p_msgBundle,String p_imageFileName, String p_altText, int p_height, int p_width) throws Exception
  { 
    // The alt key is translated once and reused for both the ALT attribute and the status-bar
    // text; the text is inserted without HTML or script escaping.
    String l_translatedAltText = p_msgBundle.getString(p_altText);
    return new StringBuilder()
       .append("<IMG SRC='").append(getImageSrcDir(p_rd)).append(p_imageFileName).append("' BORDER=0 HEIGHT=")
       .append(p_height).append(" WIDTH=").append(p_width).append(" ALT=\"")
       .append(l_translatedAltText).append("\" ").append(" onMouseOver='window.status=\"")
       .append(l_translatedAltText).append("\";return true;' ").append(" onMouseOut='window.status=\"\";return true;'>")
       .toString();
  }
  
  /**
   * Prepend the Bridelin Remote WebDAV Server URL if a remote WFS server
   * is configured.
   */
  public static String getSafeServerURL(String p_URI)
  {
    // Remote server URL is prepended as-is, so it must not end with a slash when the path starts
    // with one.
    String l_return = p_URI;
     
    // If the WebDAV server uses a Remote WFS Server
    if (Config.isBridelinUseRemoteServer())
    {
      l_return = Config.getBridelinRemoteServerURL()+l_return;
    }
    
    return l_return;    
  }
  
  /**
   * Return the dynamic upload servlet URL from the current Portlet request URI.
   * 
   * @param p_entry
   * @param p_sessionID
   * @return
   */
  public static String getWebuiUploadURL(PortletRequestData p_rd,
                                         FileSystemEntry p_entry,
                                         String p_sessionID)
  {
    // The session id goes in as an extra query parameter, which assumes getWebuiPath already
    // returned a query string for "&" to extend.
    String l_url = WebuiUtil.getWebuiPath(p_entry.getName(),
                                          "portal",
                                          "printfileupload",
                                          "todo", WebuiUtil.CALC_SECURITY_TOKEN_BE_CAREFUL(p_sessionID))+
                                          
                                          "&"+getSessionIDURLParam(p_rd, p_sessionID);
    
    
    // Applied after the session parameter is attached, so the remote prefix goes before the whole
    // URL.
    l_url = getSafeServerURL(l_url);
    
    return l_url;
  }
  
  /**
   * Return the session ID parameter, "XY_sessionid=<p_sessionID>".
   * 
   * @param p_rd
   * @param p_sessionID
   * @return
   */
  public static String getSessionIDURLParam(PortletRequestData p_rd, String p_sessionID)
  {
    // The session ID is appended without URL encoding; p_rd is ignored.
    return "XY_sessionid"+"="+p_sessionID;
  }
  
  /**
   *  Get the the WebDAV URL to the fileysystem entry (File or Folder), contains
   *  a context path element; a scheme and server element is only prepended
   *  when a remote WFS server is configured. Does not contain a session-ID 
   *  or a TICKET parameter.
   *  e.g.
   *    return:   /webdav/aDirectory/myDocument.doc
   *
   *  @param     p_entry           FileSystemEntry (File or Folder) a
   *                               FileSystemEntry object 
   *
   *  @return    Return the URI (Uniform Resource Indicator) as a String value.
   *
   *  @see       com.bridelin.storageServer.api.FileSystemEntry
   *  @method    getWebdavURLNoTicket(FileSystemEntry)
   */
  public static String getWebdavURLNoTicket(FileSystemEntry p_entry) throws Exception
  {
    // Builds the same string as getWebdavURL.
    String l_URLPath = null;
    
    // Path of the entry under the WebDAV servlet
    l_URLPath = WebuiUtil.getWebdavServletOutPrefix()+
                ServletUtil.string2HttpSafe(p_entry.getName());

    // Get safe URL takes into consideration RemoteWFSServer parameters
    l_URLPath = getSafeServerURL(l_URLPath);

    return l_URLPath;    
  }
  
  /**
   * Determine if a user has read permissions on an entry
   * @param entryName
   * @param entryVServer
   * @param userContext
   * @return
   */
  public static boolean canUserRead(String entryName, VirtualServer entryVServer, Context userContext)
  {
    FileSystemEntry entry = null;

    try
    {
      // The final false argument is passed through to findEntry unchanged.
      entry = FileSystem.findEntry(entryVServer, entryName, false, userContext);
      // A missing entry and any lookup exception both count as not readable.
      return (entry != null && userContext.isEntryReadable(entry));
    }
    catch (BridelinException e)
    {
      return false;
    }    
  }
  
  /**
   * Get the server name (fully qualified URL) for this
   * installation of Bridelin WFS: the remote server URL if one is
   * configured, otherwise built from the portlet request.
   * 
   * @param p_rd
   * @return
   */
  public static String getWFSServerURL(PortletRequestData p_rd)
  {  
    String l_urlString = null;    
    // Use the remote WFS server when one is configured
    if (Config.isBridelinUseRemoteServer())
    {
      l_urlString = Config.getBridelinRemoteServerURL();
    }
    else
    {
      URL l_url = null;
      PortletRequest l_req = p_rd.getBridelinPortletContext().getPortletRequest();
      String l_serverName  = l_req.getServerName();

      int l_port           = l_req.getServerPort();
      String l_scheme      = l_req.getScheme();
      String l_protocol = "http";
      // Port 443 forces https even when the reported scheme is http, covering setups where the
      // portal sees plain http behind TLS termination.
      if ((l_scheme!=null && l_scheme.equalsIgnoreCase("https")) ||  (l_port == 443))
        l_protocol = "https";
      
      try
      { 
        // The port is always written into the URL, including defaults; an empty path leaves no
        // trailing slash.
        l_url = new URL(l_protocol, l_serverName, l_port, "");
      }
      catch (MalformedURLException l_mue)
      {
        WebuiLog.logError("PortletUtil.getWFSServerURL:89", "Cannot determine the URL from the PortletRequest: "+l_protocol+", "+l_serverName+", "+l_port);
        // Returns an empty string rather than null, so callers that build URLs from it get a
        // relative result instead of a NullPointerException.
        return "";
      }
      l_urlString = l_url.toString();
    }
    return l_urlString;
  }
  
  
  
  /**
   *  Get the the WFS Servlet URL to the fileysystem entry (File or Folder), contains
   *  a context path element and a scheme and server element, does not contain a session-ID.
   *
   *  @param     p_entry           FileSystemEntry (File or Folder) a
   *                               FileSystemEntry object 
   *
   *  @return    Return the URI (Uniform Resource Indicator) as a String value.
   *
   *  @see       com.bridelin.storageServer.api.FileSystemEntry
   *  @method    getWebuiBaseURL(PortletRequestData, FileSystemEntry)
   */
  public static String getWebuiBaseURL(PortletRequestData p_rd, FileSystemEntry p_entry)
  { 
    // Joins server URL, web UI servlet path, servlet path and the encoded entry name; any slashes
    // between them must already come from those values.
    String l_url = getWFSServerURL(p_rd)
                   + Parameters.getWebUIServletPath() + WebuiServlet.getServletPath()
                   + ServletUtil.string2HttpSafe(p_entry.getName());

    return l_url;
  }
  
  
}
