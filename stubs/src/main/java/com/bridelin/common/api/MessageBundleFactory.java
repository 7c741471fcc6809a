// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.api;

import com.bridelin.storageServer.api.Parameters;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/** Loads message bundles (java.util.ResourceBundle base names) by language, with a cache. */
public class MessageBundleFactory
{
    private static final Map<String, MessageBundle> m_cache = new HashMap<String, MessageBundle>();

    /** The bundle in the given language; an empty or null language gives the default language. */
    public static MessageBundle getMessageBundle(String p_bundleName, String p_languageCode)
    {
        String l_lang = (p_languageCode == null || p_languageCode.trim().length() == 0)
            ? Parameters.getDefaultLanguage() : p_languageCode.trim();
        String l_key = p_bundleName + "|" + l_lang;
        synchronized (m_cache)
        {
            MessageBundle l_bundle = m_cache.get(l_key);
            if (l_bundle == null)
            {
                Locale l_locale = toLocale(l_lang);
                ResourceBundle l_rb = null;
                try
                {
                    l_rb = ResourceBundle.getBundle(p_bundleName, l_locale, MessageBundleFactory.class.getClassLoader(),
                        ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
                }
                catch (MissingResourceException l_e)
                {
                    CustomLog.logError("MessageBundle", "MessageBundleFactory:getMessageBundle", "No bundle " + p_bundleName + " for " + l_lang);
                }
                l_bundle = new MessageBundle(l_rb, l_locale);
                m_cache.put(l_key, l_bundle);
            }
            return l_bundle;
        }
    }

    /** The bundle in the server's default language. */
    public static MessageBundle getDefaultMessageBundle(String p_bundleName)
    {
        return getMessageBundle(p_bundleName, Parameters.getDefaultLanguage());
    }

    /**
     * The bundle in the first of the request's preferred languages (Accept-Language) that the
     * server has; otherwise the default language.
     */
    public static MessageBundle getPreferredMessageBundle(String p_bundleName, HttpServletRequest p_req)
    {
        if (p_req != null && p_req.getHeader("Accept-Language") != null)
        {
            String[] l_installed = Parameters.getInstalledLanguages();
            Enumeration<Locale> l_locales = p_req.getLocales();
            while (l_locales.hasMoreElements())
            {
                Locale l_locale = l_locales.nextElement();
                for (int i = 0; i < l_installed.length; i++)
                {
                    if (l_installed[i].equalsIgnoreCase(l_locale.toString()) || l_installed[i].equalsIgnoreCase(l_locale.getLanguage()))
                        return getMessageBundle(p_bundleName, l_installed[i]);
                }
            }
        }
        return getDefaultMessageBundle(p_bundleName);
    }

    private static Locale toLocale(String p_code)
    {
        String[] l_parts = p_code.split("[_-]");
        if (l_parts.length >= 2)
            return new Locale(l_parts[0], l_parts[1]);
        return new Locale(l_parts[0]);
    }
}
