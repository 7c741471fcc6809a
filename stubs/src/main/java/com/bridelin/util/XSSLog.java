// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server's coded log (logger "bridelin.xss"): each message carries a number telling its kind;
 * numbers below 50 are errors, the others warnings.
 */
public class XSSLog
{
    private static final Logger m_logger = Logger.getLogger("bridelin.xss");

    /** True when informational messages of this log are written. */
    public static boolean m_bInfo = m_logger.isLoggable(Level.INFO);

    private static Level levelOf(int p_code)
    {
        return (p_code < 50) ? Level.SEVERE : Level.WARNING;
    }

    public static void log(int p_code, String p_location, String p_message)
    {
        m_logger.log(levelOf(p_code), "[" + p_code + "] [" + p_location + "] " + p_message);
    }

    public static void logException(int p_code, String p_location, Exception p_e)
    {
        m_logger.log(levelOf(p_code), "[" + p_code + "] [" + p_location + "] " + (p_e == null ? "" : p_e.getMessage()), p_e);
    }

    public static void logException(int p_code, String p_location, String p_message, Exception p_e)
    {
        m_logger.log(levelOf(p_code), "[" + p_code + "] [" + p_location + "] " + p_message, p_e);
    }
}
