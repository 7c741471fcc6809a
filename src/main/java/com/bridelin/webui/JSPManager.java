package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.SessionManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.QuirkyUserAgent;
import com.bridelin.webview.WebviewUtil;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* Provides support for accessing the web application's JSP's
* <p>
* This class holds JSP retrieval functions that provide a way to access and use the JSPs
* in the web application
*/
public class JSPManager
{
/**
* Sends a request to the specified JSP
* <p>
* Retrieves and sets attributes in the HttpServletRequest for the specified JSP. Information
* such as the message bundle is gathered for the request. Once
* the necessary processing/checks are made, internalDoJSP is called to process the request. If the
* call is unsuccessful, an error page is printed.
*
* @param       p_JSPName       name of the JSP to send
* @param       p_rd  WebUIs request object
*/
	public static void doJSP(String p_JSPName, RequestData p_rd)
	{
		doJSP(p_JSPName, p_rd, null);
	}

/**
* Sends a request to the specified JSP, including an error message
* <p>
* Retrieves and sets attributes in the HttpServletRequest for the specified JSP. Information
* such as the message bundle is gathered for the request. Once
* the necessary processing/checks are made, internalDoJSP is called to process the request. If the
* call is unsuccessful, an error page is printed.
*
* @param       p_JSPName               name of the JSP to send
* @param       p_rd  WebUIs request object
* @param       p_error           an error message to be displayed in the JSP
*/
	public static void doJSP(String p_JSPName, RequestData p_rd, String p_error)
	{
		doJSP(p_JSPName, p_rd, p_error, null);
	}


/**
* Sends a request to the specified JSP, including an error message and array of error arguments
* <p>
* Retrieves and sets attributes in the HttpServletRequest for the specified JSP. Information
* such as the message bundle is gathered for the request. Once
* the necessary processing/checks are made, internalDoJSP is called to process the request. If the
* call is unsuccessful, an error page is printed.
*
* @param       p_JSPName               name of the JSP to send
* @param       p_rd  WebUIs request object
* @param       p_error           an error message to be displayed in the JSP
* @param       p_errorArgs     array of arguments that will appear in the error message
*/
	public static void doJSP(String p_JSPName, RequestData p_rd, String p_error, String[] p_errorArgs)
	{
		// Set before the try block, so the bundle is present even when the error page is printed
		// after a failure.
		p_rd.getReq().setAttribute("messageBundle", p_rd.getMessageBundle() );
		try
		{
	            	// The unauthenticated principal counts as logged out. The attribute holds the
	            	// string "true" or "false", not a Boolean.
	            	boolean l_isLoggedIn = p_rd.getUser() != null && !p_rd.getUser().getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID);
			p_rd.getReq().setAttribute("isLoggedIn", l_isLoggedIn ? "true" : "false");
			p_rd.getReq().setAttribute("requestData", p_rd);
			// Passes true, so the JSP is included and control comes back here. The error page path
			// without RequestData forwards instead.
			internalDoJSP(p_JSPName, p_rd.getReq(), p_rd.getRes(), p_rd.getServletContext(), p_error, p_errorArgs, p_rd.getUser() != null ? p_rd.getUser().getLanguageCode() : null, true);
		}
		catch (Exception l_e)
		{
			try
			{
				// The context is rolled back on failure. A second exception from the rollback is
				// dropped so the original failure is still reported.
				if (p_rd.getContext() != null)
				{
					p_rd.getContext().rollbackContext();
				}
			}
			catch (Exception l_toss) {}	// Already on failure
			// If error.jsp itself could not be printed, the failure is only logged. Printing
			// another error page would go through error.jsp again.
			if (p_JSPName.indexOf("error.jsp") == -1) 
			{
				WebuiServlet.printErrorPage(p_rd, "Error Printing " + p_JSPName, false);
				WebuiLog.logError("JSPManager:81", "Could not print " + p_JSPName, l_e );
			}
			else
			{
				WebuiLog.logError("JSPManager:81", "Could not print error.jsp while reporting this error: " + p_error +
					"; action=[" + p_rd.getAction() + "], subaction=[" + p_rd.getSubaction() + "], entry=[" + p_rd.getEntryName() + "]", l_e );
			}
		}
	}

/**
* Used to send an error page back to the client when there is an error and we don't have a RequestData object
* <p>
* Calls internalDoJSP for error.jsp,
* passing the message and error HttpServletRequest information. 
* a full request is handled through doJSP(JSPName,p_rd)
*
* @param       p_req       the HttpServletRequest
* @param       p_res       the HttpServletResponse
* @param       p_servletContext servlet context which handles requests
* @param       p_error         an error message to be displayed in the JSP
* @see        com.bridelin.webui.JSPManager#internalDoJSP
*/
	protected static void printErrorPage(HttpServletRequest p_req, HttpServletResponse p_res, ServletContext p_servletContext, String p_error)
	{
		printErrorPage(p_req, p_res, p_servletContext, p_error, null);
	}

/**
* Used to send an error page back to the client when there is an error and we don't have a RequestData object
* <p>
* Calls internalDoJSP for error.jsp,
* passing the message and error HttpServletRequest information. 
* a full request is handled through doJSP(JSPName,p_rd)
*
* @param       p_req       the HttpServletRequest
* @param       p_res       the HttpServletResponse
* @param       p_servletContext servlet context which handles requests
* @param       p_error         an error message to be displayed in the JSP
* @param       p_errorArgs     array of arguments that will appear in the error message
* @see        com.bridelin.webui.JSPManager#internalDoJSP
*/
	protected static void printErrorPage(HttpServletRequest p_req, HttpServletResponse p_res, ServletContext p_servletContext, String p_error, String[] p_errorArgs)
	{
		// Without RequestData there is no user object, so any failure here can only be logged.
		try
		{
			// in this case, we don't have a RequestData and we don't have a User, 
			// (yet), so just get the default message bundle,
			p_req.setAttribute( "messageBundle", MessageUtil.getDefaultMessageBundle( p_req ));
			// and force use of the user specified language code anyway.		
			internalDoJSP("error.jsp", p_req, p_res, p_servletContext, p_error, p_errorArgs, getUserLanguageCodeFromRequest(p_req), false);
		}
		catch (Exception l_e)
		{
			WebuiLog.logError("JSPManager:103", "A web UI error ocurred that could not be reported to user (" + p_error + ")", l_e );
		}
	}
	
/**
* Prepares the HttpServletRequest and HttpServletResponse for a JSP and includes or forwards to it.
* <p>
* First, the http response is checked to ensure it isn't committed. Next, several request and response parameters
* are set using information calculated from the request. Included among them are the output prefix, 
* the character encoding, the content type, and the error message.
* Once these parameters are set, the method includes or forwards to the JSP specified by p_JSPName.
*
* @param       p_JSPName       name of the JSP to send
* @param       p_req       the HttpServletRequest
* @param       p_res       the HttpServletResponse
* @param       p_servletContext servlet context which handles requests
* @param       p_error         an error message to be displayed in the JSP
* @param       p_errorArgs     array of arguments that will appear in the error message
* @param       p_userLang      user's specified language
* @param       p_useInclude    flag determining whether to include or forward the JSP
* @see        com.bridelin.webui.JSPManager#doJSP
*/
	
	private static void internalDoJSP(String p_JSPName, HttpServletRequest p_req, HttpServletResponse p_res, ServletContext p_servletContext, String p_error, String[] p_errorArgs, String p_userLang, boolean p_useInclude) throws Exception
	{
		// Once the response is committed, neither the content type nor an include or forward can
		// take effect. The method returns with at most an info log.
		if (p_res.isCommitted())
		{
			if ( WebuiLog.isInfoLogging() )
			{
				String l_error = (p_error==null)? "" : ", error = " + p_error;
				WebuiLog.logInfo("JSPManager:76", "Response already committed, can't send " + p_JSPName + l_error );
			}
			return;
                }

		WebviewUtil.enableIECompatibilityMode(p_res);

		//localize the URL
		String l_JSPPrefix = "/";
		String l_servletPath = p_req.getServletPath();
		String l_servletName = Parameters.getWebUIServletName();
		if (l_servletPath != null && l_servletName != null && l_servletPath.endsWith(l_servletName))
		{
			// Same prefix rule as the download redirects: servlet path "/app/webui" with name
			// "webui" gives "/app/".
			l_JSPPrefix = l_servletPath.substring(0, l_servletPath.length() - l_servletName.length());
		}
		p_req.setAttribute( "outPrefix", Parameters.getServletOutPrefix() );
		
		// This is the full locale string, for example "ja_JP". The SJIS check below compares it
		// exactly with "ja", so "ja_JP" does not match.
		String l_locale = p_req.getLocale().toString();
		String l_languageCode = l_locale;

		// set the languageCode to be the user's languageCode if it is not null,
		// else use the locale.
		if( p_userLang != null )
		{
			l_languageCode = p_userLang;
		}

		// if the languageCode STILL has a null or empty value, use the locale.
		if( l_languageCode == null || l_languageCode.equals("") )
		{
			l_languageCode = l_locale;
		}

		// Japanese-specific encoding for the right frame of the directory listing
		String l_encoding = "UTF-8";
		// SJIS applies only to dirlistrightframe.jsp, on MSIE user agents without "NT 5.1", with a
		// locale of exactly "ja".
		if(p_JSPName.equals("dirlistrightframe.jsp") )
		{
			String l_userAgent = p_req.getHeader("User-Agent");
			if (l_userAgent != null)
		    {
		    	 if ((l_userAgent.indexOf("MSIE") != -1) && (l_userAgent.indexOf("NT 5.1") == -1) && (l_locale != null))						
		    	 {
		    		 if(l_locale.equals("ja"))
		    		 {
		    			 l_encoding = "SJIS";
		    		 }
		    	 }
		     }
		 }

		// Some clients need "euc-jp" for japanese language settings.
	    	QuirkyUserAgent l_qua = new QuirkyUserAgent( p_req );
	    	// This check runs after the SJIS choice, so euc-jp wins whenever both apply.
	    	if( l_qua.mayClientNeedEucJP( l_languageCode ) )
	    		l_encoding = "euc-jp";

	    	
	    	//Set the character encoding in the servlet response.
	  	  p_req.setAttribute("jsp_charset",l_encoding);
	  	  // Must be set before the include or forward writes anything. The charset is also exposed
	  	  // to the JSP as "jsp_charset", the same name Download reads as a request parameter.
	  	  p_res.setContentType("text/html; charset=" + l_encoding );



	  	  // Now that we have our content type set up with the needed encoding,
	  	  // set up the error message attribute
	  	    if (p_error != null && !p_error.equals(""))
	        {
	        	// An empty error string is treated like null and sets no attribute.
	        	p_req.setAttribute("errormsg", p_error);
	        }
	  	    if (p_errorArgs != null)
	  	    {
	  	    	p_req.setAttribute("errorArgs", p_errorArgs);
	  	    }
		// ServletContext returns null when no resource can be resolved for the path, which is
		// turned into an exception here.
		RequestDispatcher l_dispatcher = p_servletContext.getRequestDispatcher(l_JSPPrefix + p_JSPName);

		if (l_dispatcher == null)
		{
			throw new Exception("JSPManager:122 -- null RequestDispatcher, JSP Prefix = " + l_JSPPrefix + ", p_JSPName = " + p_JSPName );
		}

		// According to the servlet specification, an include means the same
		// as a forward, but just continues execution back at the main servlet
		// when it finishes.
		if( p_useInclude )
			l_dispatcher.include(p_req, p_res);
		else
			l_dispatcher.forward(p_req, p_res);
                
              // The flag is checked first so the message string is only built when tracing is on.
              if(WebuiLog.m_bTraceOn)
              {
                  WebuiLog.logTrace("JSPManager:126", "Sent JSP response: " + l_JSPPrefix + p_JSPName );
              }
	}

/** 
* Retrieves the specified user's language code
* <p>
* Attempt to find the specified user's language code based on the provided request's current session 
* @param p_req Requested information object containing the user's sessionID retrieval information
* @return     language Code of the user if found, otherwise returns null 
* @see		com.bridelin.security.api.SessionManager#getUserFromSession
* @see		com.bridelin.security.api.UserBase#getLanguageCode
*/
	private static String getUserLanguageCodeFromRequest(HttpServletRequest p_req)
	{
		// Any failure while reading the session yields null, and the caller then falls back to the
		// request locale.
		String l_languageCode = null;
		try
		{
			String l_sessionID = SessionManager.getSessionID(p_req);
			UserBase l_user = SessionManager.getUserFromSession(l_sessionID, p_req);
			if (l_user != null)
			{
				l_languageCode = l_user.getLanguageCode();
			}
                }
		catch (Exception e)
		{
		}
		return l_languageCode;
	}

    static { ClassVersionCache.addClass( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/JSPManager.java#1 $" ); }
}
