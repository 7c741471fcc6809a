package com.bridelin.webui.portlet.common;

import com.bridelin.common.api.ClassVersionCache;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.Principal;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Simple utility methods for the portlet.
 * @version $Revision: #1 $
 */

public class Util {

	static {
              // Registers this file's revision string with ClassVersionCache when the class is
              // loaded.
              ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/portlet/common/Util.java#1 $");
        }

//-----------------------------------------------------------------------------------
// Public static methods
//-----------------------------------------------------------------------------------

	/**
	 * Returns a String containing the contents of the request.  Uses '\n'
	 * as the line separator.
	 *
	 * @param p_req the HttpServletRequest
	 * @return the String.
	 */
	public static String requestToString(HttpServletRequest p_req) {
		// Always uses "\n", whatever the platform's line separator is.
		return requestToString(p_req, "\n");
	}


    /**
     * Returns a String containing the contents of the request.
	 *
	 * @param p_req the HttpServletRequest
	 * @param p_newLine the characters used to denote a newline.
     * @return the String.
     */
    public static String requestToString(HttpServletRequest p_req, String p_newLine) {
        StringBuffer m_sBuffer = new StringBuffer();

        //-- request-uri info
        m_sBuffer.append("<HttpServletRequest>" + p_newLine);          
        // getRequestURL returns a StringBuffer, so it is turned into a String through
        // objectToString.
        m_sBuffer.append("getRequestURL(): " + 
			objectToString(p_req.getRequestURL()) + p_newLine); 
        m_sBuffer.append("getMethod(): " + 
			p_req.getMethod() + p_newLine); 
        // String concatenation prints any null getter result as the text "null".
        m_sBuffer.append("getPathInfo(): " + 
			p_req.getPathInfo() + p_newLine);          
        m_sBuffer.append("getAuthType(): " + 
			p_req.getAuthType() + p_newLine);          
        m_sBuffer.append("getPathTranslated(): " + 
			p_req.getPathTranslated() + p_newLine);          
        m_sBuffer.append("getContextPath(): " + 
			p_req.getContextPath() + p_newLine);          
        m_sBuffer.append("getQueryString(): " + 
			p_req.getQueryString() + p_newLine);
        m_sBuffer.append("getRequestURI(): " + 
			p_req.getRequestURI() + p_newLine);        
        m_sBuffer.append("getServletPath(): " + 
			p_req.getServletPath() + p_newLine);

        //-- user-session info
        m_sBuffer.append("<User-Session>" + p_newLine);          
        Principal m_prin = p_req.getUserPrincipal();
        String m_prinName = null;
        // With no authenticated user the principal is null, and the name prints as "null" rather
        // than failing.
        if (m_prin != null)             m_prinName = m_prin.getName();        
        m_sBuffer.append("getUserPrincipal().getName(): " + 
			m_prinName + p_newLine);
        m_sBuffer.append("getRemoteUser(): " + 
			p_req.getRemoteUser() + p_newLine);         
        m_sBuffer.append("getRequestedSessionId(): " + 
			p_req.getRequestedSessionId() + p_newLine);
        m_sBuffer.append("isRequestedSessionIdValid(): " + 
			p_req.isRequestedSessionIdValid() + p_newLine);
        m_sBuffer.append("isRequestedSessionIdFromCookie(): " + 
			p_req.isRequestedSessionIdFromCookie() + p_newLine);
        m_sBuffer.append("isRequestedSessionIdFromURL(): " + 
			p_req.isRequestedSessionIdFromURL() + p_newLine);                
        m_sBuffer.append("</User-Session>" + p_newLine);

        //-- headers
        m_sBuffer.append("<Headers>" + p_newLine);          
        String m_headerName = null;
        String m_headerValue = null;        
        Enumeration m_headerNamesEnum = p_req.getHeaderNames();
        while (m_headerNamesEnum.hasMoreElements()) {
            m_headerName = (String) m_headerNamesEnum.nextElement();
            // getHeader returns only the first value of a repeated header.
            m_headerValue = p_req.getHeader(m_headerName);
            m_sBuffer.append(m_headerName + ": " + m_headerValue + p_newLine);
        }        
        m_sBuffer.append("</Headers>" + p_newLine);
        
        m_sBuffer.append("<Parameters>" + p_newLine);          
        String m_paramName = null;
        String m_paramValue = null;
        Enumeration m_enum = p_req.getParameterNames();
        while (m_enum.hasMoreElements()) {
            m_paramName = (String) m_enum.nextElement();
            // getParameter returns only the first value of a parameter that has several, so later
            // values are not shown.
            m_paramValue = p_req.getParameter(m_paramName);
            m_sBuffer.append(m_paramName + ": " + m_paramValue + p_newLine);
        }               
        m_sBuffer.append("</Parameters>" + p_newLine);

        String m_attrName = null;
        Object m_obj2 = null;        
        m_sBuffer.append("<Attributes>" + p_newLine); 
        m_enum = p_req.getAttributeNames();
        while (m_enum.hasMoreElements()) {          
            Object m_obj = m_enum.nextElement();
            // Only String attribute names are listed. Any other name object is skipped silently.
            if (m_obj != null && m_obj instanceof String) {                
                m_attrName = (String) m_obj;
                m_obj2 = p_req.getAttribute(m_attrName);
                m_sBuffer.append(
					m_attrName + ": " + objectToString(m_obj2) + p_newLine);
            }
        }
        m_sBuffer.append("</Attributes>" + p_newLine);
        m_sBuffer.append("</HttpServletRequest>" + p_newLine);
        return m_sBuffer.toString();
    }

	/**
	 * Returns a string representation of the specified Object, using 
	 * Object.toString(), or returns "null" if the object is null.
	 *
	 * @param p_obj the object to convert to a string
	 * @return a String.
	 */
	public static String objectToString(Object p_obj) {
		if (p_obj == null) return "null";
		return p_obj.toString();
	}


	/**
	 * Returns a string representation of the specified String Array, 
	 * using the format: {[value1] [value2]...}
     *
     * @param p_stringArray the string array
	 * @return a String.
	 */
    public static String stringArrayToString(String[] p_stringArray) {
		StringBuffer m_stringBuffer = new StringBuffer();
        boolean m_arrayHasMore = true;
        int m_counter = 0;

        m_stringBuffer.append("{");
		if (p_stringArray != null) {
            // The loop has no length check and ends only when reading past the last element throws
            // IndexOutOfBoundsException, so an empty array yields "{}". Elements are joined by
            // single spaces without brackets, e.g. {"a", "b"} gives "{a b}", and a null element
            // prints as "null".
            while (m_arrayHasMore) {
                try {
                    String m_element = p_stringArray[m_counter];
                    if (m_counter > 0) 
                        m_stringBuffer.append(" ");
                    m_stringBuffer.append(m_element);
                    
                }
                catch (IndexOutOfBoundsException m_ex) {
                    m_arrayHasMore = false;
                }
                m_counter++;   
            }
		}
		else {
			// A null array gives "{null}", which differs from an empty array's "{}".
			m_stringBuffer.append("null");			
		}
		m_stringBuffer.append("}");

		return m_stringBuffer.toString();
    }

    /**
     * Return the stack trace for an Exception as a String.
     *
     * @return the stack trace for an Exception as a String.
     */
    public static String getStackTraceString(Exception p_ex) {
		String m_stackTrace = "";
		StringWriter m_stringWriter = new StringWriter();
		// The trace, including any "Caused by" sections, is captured in memory rather than written
		// to standard error. p_ex must not be null.
		p_ex.printStackTrace(new PrintWriter(m_stringWriter));
		m_stackTrace = m_stringWriter.getBuffer().toString();
		return m_stackTrace;
    }
    
}
