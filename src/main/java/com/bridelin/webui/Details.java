/*
 * Routes the details action to its only subaction, print, which renders detailsfile.jsp for the
 * requested entry after checking that the user may read it. The two getPrintDetailsPath overloads
 * build the web UI path for that same action and subaction, either from the current request or
 * from an explicit entry name, return target and security token.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.EntryReadException;

public class Details
	{
	/**
	 * Information on a File
	 */
	public static final String ACTION_DETAILS = "details";

	/**
	 * File print form
	 */
	public static final String SUBACTION_PRINT = "print";

	public static final String	PARAM_STATUS_MSG = "msgStatus";

	public static final String	WEBUINS = "http://www.vendor.example/namespaces/custom/";

	public static final String	CANCEL_TARGET = "cancelTarget";
	public static final String	FORM_TARGET = "formTarget";
	public static final String	BACK_TARGET = "backTarget";

	
	/////////////////////////////////////////////////////////////////////////////
	
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/Details.java#1 $");
		}
	
	public static String getPrintDetailsPath(RequestData p_rd) throws Exception
		{
		return WebuiUtil.getWebuiPath(p_rd, ACTION_DETAILS, SUBACTION_PRINT);
		}

	public static String getPrintDetailsPath(String p_entryName, String p_goBackTo, String p_securityToken) throws Exception
		{
		return WebuiUtil.getWebuiPath(p_entryName, ACTION_DETAILS, SUBACTION_PRINT, p_goBackTo, p_securityToken);
		}
	
	/**
	 * Any subaction other than print throws, and the message names the rejected value; dispatch
	 * passes a null error to printDetails.
	 */
	protected  static void dispatchDetails(RequestData p_rd) throws Exception
		{
		// get subaction
		if(p_rd.getSubaction().equals(SUBACTION_PRINT))
			{
			printDetails(p_rd, null);
			}
		else
			{
			throw new Exception("Details:115 -- invalid subaction for details: " + p_rd.getSubaction());
			}
		}
	
	/**
	 * The read check comes first, so a user without read permission gets EntryReadException and
	 * the page is never rendered.
	 */
	public static void printDetails(RequestData p_rd, String p_err) throws Exception
		{
		// Make sure the user has READ permissions
		if(p_rd.canUserRead(p_rd.getEntryName())==false)
			{
			throw new EntryReadException(p_rd.getVirtualServer(), p_rd.getEntryName(), p_rd.getContext());
			}
		// Set before the JSP runs so the page can reach this request data as a request attribute.
		p_rd.getReq().setAttribute("requestData", p_rd);
		JSPManager.doJSP("detailsfile.jsp", p_rd, p_err);
		}

	public static final String TRUE = "TRUE";
	protected static final String FALSE = "FALSE";
	
	}
