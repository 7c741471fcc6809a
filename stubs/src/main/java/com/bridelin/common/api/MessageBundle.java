// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.api;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of one bundle in one language. A missing key gives the key itself; arguments are
 * filled in with java.text.MessageFormat.
 */
public class MessageBundle
{
    private final ResourceBundle m_bundle;
    private final Locale m_locale;

    MessageBundle(ResourceBundle p_bundle, Locale p_locale)
    {
        m_bundle = p_bundle;
        m_locale = p_locale;
    }

    public Locale getLocale()
    {
        return m_locale;
    }

    /** The text of the key; the key itself when the bundle has no such key; null for a null key. */
    public String getString(String p_key)
    {
        if (p_key == null)
            return null;
        if (m_bundle == null)
            return p_key;
        try
        {
            return m_bundle.getString(p_key);
        }
        catch (MissingResourceException l_e)
        {
            return p_key;
        }
    }

    /** True if the bundle has a text for the key. */
    public boolean containsKey(String p_key)
    {
        return p_key != null && m_bundle != null && m_bundle.containsKey(p_key);
    }

    /** The text of the key with {0} filled by the argument. */
    public String getFormattedString(String p_key, Object p_arg)
    {
        return getFormattedString(p_key, new Object[] { p_arg });
    }

    /** The text of the key with {0}, {1}, ... filled by the arguments. */
    public String getFormattedString(String p_key, Object[] p_args)
    {
        String l_pattern = getString(p_key);
        if (l_pattern == null)
            return null;
        try
        {
            MessageFormat l_format = new MessageFormat(l_pattern, m_locale);
            return l_format.format(p_args == null ? new Object[0] : p_args);
        }
        catch (IllegalArgumentException l_e)
        {
            return l_pattern;
        }
    }
}
