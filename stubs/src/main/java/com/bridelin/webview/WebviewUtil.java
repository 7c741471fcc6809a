// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webview;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.CustomLog;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.TransactionLimitExceededException;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.api.webApplication.ServletContextConfigData;
import com.bridelin.workflow.api.docflow.InstanceOutOfSyncException;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Helpers of the server's web views. */
public class WebviewUtil
{
    private static final String MODULE = "Webview";

    /** Asks Internet Explorer to use its newest document mode. */
    public static void enableIECompatibilityMode(HttpServletResponse p_res)
    {
        p_res.setHeader("X-UA-Compatible", "IE=edge");
    }

    /**
     * The language for the user: its own language code when it is a signed-in user that has one,
     * else the first of the request's languages the server has, else the default language.
     */
    public static String getLanguageCode(UserBase p_user, HttpServletRequest p_req)
    {
        String l_userLang = null;
        try
        {
            if (p_user != null && !PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID.equals(p_user.getPrincipalID()))
                l_userLang = p_user.getLanguageCode();
        }
        catch (BridelinException l_e)
        {
            log("WebviewUtil:getLanguageCode", l_e);
        }
        if (l_userLang != null && l_userLang.length() > 0)
            return l_userLang;
        if (p_req != null && p_req.getHeader("Accept-Language") != null)
        {
            String[] l_installed = Parameters.getInstalledLanguages();
            Enumeration<Locale> l_locales = p_req.getLocales();
            while (l_locales.hasMoreElements())
            {
                Locale l_locale = l_locales.nextElement();
                for (String l_lang : l_installed)
                {
                    if (l_lang.equalsIgnoreCase(l_locale.toString()) || l_lang.equalsIgnoreCase(l_locale.getLanguage()))
                        return l_lang;
                }
            }
        }
        return Parameters.getDefaultLanguage();
    }

    /**
     * The message key of the error page for an unexpected exception: the keys of an exceeded
     * transaction limit and of an out-of-date workflow task, else the general one.
     */
    public static String getUnexpectedErrorMsgKey(Exception p_e)
    {
        if (p_e instanceof BridelinException && ((BridelinException) p_e).isWrappedInstanceOf(TransactionLimitExceededException.class))
            return "TRANSACTION_LIMIT_EXCEEDED";
        if (p_e instanceof BridelinException && ((BridelinException) p_e).isWrappedInstanceOf(InstanceOutOfSyncException.class))
            return "XM_INSTANCE_OUT_OF_SYNC";
        return "ERROR_UNEXPECTED_ERROR";
    }

    /** Logs the exception as an error of the location. */
    public static void log(String p_location, Exception p_e)
    {
        CustomLog.logError(MODULE, p_location, p_e == null ? "" : String.valueOf(p_e.getMessage()), p_e);
    }

    /** Logs the message as information of the location. */
    public static void log(String p_location, String p_message)
    {
        CustomLog.logInfo(MODULE, p_location, p_message);
    }

    /**
     * The request's parameters without those of signing in (user name, password and location
     * parameters, "password", and the security token "stk"): what a request made again after
     * signing in should carry. Single values stay Strings, several become a String[].
     */
    public static Map<String, Object> filterLoginParameters(HttpServletRequest p_req, Map<String, String[]> p_params)
    {
        ContextConfigData l_config = ServletContextConfigData.getServletContextConfig(p_req);
        String[] l_drop = {
            paramName(l_config, "parameter_user_name", "XY_username"),
            paramName(l_config, "parameter_password", "XY_password"),
            paramName(l_config, "parameter_location", "XY_location"),
            "password", "stk" };
        Map<String, Object> l_ret = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, String[]> l_e : p_params.entrySet())
        {
            boolean l_login = false;
            for (String l_d : l_drop)
                l_login |= l_d.equals(l_e.getKey());
            if (l_login)
                continue;
            String[] l_values = l_e.getValue();
            if (l_values != null && l_values.length == 1)
                l_ret.put(l_e.getKey(), l_values[0]);
            else
                l_ret.put(l_e.getKey(), l_values);
        }
        return l_ret;
    }

    private static String paramName(ContextConfigData p_config, String p_key, String p_default)
    {
        String l_name = p_config.getContextParamValue(p_key);
        return (l_name == null) ? p_default : l_name;
    }

    /**
     * True if the web application serves entry versions by path (the servlet context's init
     * parameter "versionedPathSupported", else the settings' webdav.versionedPathSupported).
     */
    public static boolean isVersionedPathSupported(ServletContext p_context)
    {
        String l_value = (p_context == null) ? null : p_context.getInitParameter("versionedPathSupported");
        if (l_value == null)
            l_value = Parameters.getSetting("webdav.versionedPathSupported", "true");
        return Boolean.parseBoolean(l_value);
    }
}
