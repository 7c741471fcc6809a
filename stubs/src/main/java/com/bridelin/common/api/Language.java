// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.api;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.Parameters;

/** A language the server has messages for, named by its code ("en"). */
public class Language
{
    private final String m_name;

    private Language(String p_name)
    {
        m_name = p_name;
    }

    /** The languages of the settings' list of installed languages. */
    public static Language[] getAllLanguages(Context p_context)
    {
        String[] l_codes = Parameters.getInstalledLanguages();
        Language[] l_ret = new Language[l_codes.length];
        for (int i = 0; i < l_codes.length; i++)
            l_ret[i] = new Language(l_codes[i]);
        return l_ret;
    }

    /** The language code. */
    public String getName()
    {
        return m_name;
    }
}
