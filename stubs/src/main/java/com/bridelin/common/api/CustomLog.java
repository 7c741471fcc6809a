// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.api;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Logging by module name and code location, over java.util.logging (logger "bridelin.<module>"). */
public class CustomLog
{
    private static final String ROOT = "bridelin";

    private static Logger getLogger(String p_module)
    {
        return Logger.getLogger(p_module == null || p_module.length() == 0 ? ROOT : ROOT + "." + p_module);
    }

    private static void log(Level p_level, String p_module, String p_location, String p_message, Throwable p_t)
    {
        Logger l_logger = getLogger(p_module);
        if (!l_logger.isLoggable(p_level))
            return;
        String l_text = "[" + p_location + "] " + p_message;
        if (p_t == null)
            l_logger.log(p_level, l_text);
        else
            l_logger.log(p_level, l_text, p_t);
    }

    /** True when info messages of the server are logged. */
    public static boolean isInfoLogging()
    {
        return Logger.getLogger(ROOT).isLoggable(Level.INFO);
    }

    public static void logTrace(String p_module, String p_location, String p_message)
    {
        log(Level.FINE, p_module, p_location, p_message, null);
    }

    public static void logInfo(String p_module, String p_location, String p_message)
    {
        log(Level.INFO, p_module, p_location, p_message, null);
    }

    public static void logInfo(String p_module, String p_location, String p_message, Throwable p_t)
    {
        log(Level.INFO, p_module, p_location, p_message, p_t);
    }

    public static void logError(String p_module, String p_location, String p_message)
    {
        log(Level.SEVERE, p_module, p_location, p_message, null);
    }

    public static void logError(String p_module, String p_location, String p_message, Throwable p_t)
    {
        log(Level.SEVERE, p_module, p_location, p_message, p_t);
    }
}
