// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.util;

import com.bridelin.storageServer.api.Parameters;

/** Run-time switches of the server: settings keys "runtime.&lt;name&gt;". */
public class RuntimeProperties
{
    private static final RuntimeProperties m_instance = new RuntimeProperties();

    private RuntimeProperties()
    {
    }

    public static RuntimeProperties getInstance()
    {
        return m_instance;
    }

    /** The switch's value; the default when it is not set. */
    public boolean getBooleanValue(String p_name, boolean p_default)
    {
        String l_value = Parameters.getSetting("runtime." + p_name, null);
        return (l_value == null || l_value.length() == 0) ? p_default : Boolean.parseBoolean(l_value);
    }
}
