package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.CustomLog;

/**
 * Static helpers that log under the fixed module name "WebUI"; only trace output is gated, info
 * and error messages always pass through.
 */
public class WebuiLog extends CustomLog 
{
	public static String m_name = "WebUI";
	public static boolean m_bTraceOn = false;

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/WebuiLog.java#1 $");
	}

	//Log Trace message
	//If trace is switched off, no trace statements will be displayed.
	public static void logTrace(String p_location, String p_message)
	{
		// Checked on every call, so flipping m_bTraceOn at runtime takes effect immediately for
		// all callers.
		if(m_bTraceOn)
			CustomLog.logTrace(m_name, p_location, p_message);
	}
	//Log Info messages
	public static void logInfo(String p_location, String p_message)
	{
		CustomLog.logInfo(m_name, p_location, p_message);
	}
	//Log Error messages
	public static void logError(String p_location, String p_message)
	{
		CustomLog.logError(m_name, p_location, p_message);
	}
	//Log Info Messages
	public static void logInfo(String p_location, String p_message, Throwable p_exception)
	{
		CustomLog.logInfo(m_name, p_location, p_message, p_exception);
	}
	//Log Error Messages
	public static void logError(String p_location, String p_message, Throwable p_exception)
	{
		CustomLog.logError(m_name, p_location, p_message, p_exception);
	}
}
