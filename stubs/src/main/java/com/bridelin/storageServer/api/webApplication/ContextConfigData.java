// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.webApplication;

import com.bridelin.storageServer.api.Parameters;

/**
 * The configuration of a web application: its context parameters, read from the settings keys
 * "context.&lt;name&gt;" (e.g. context.parameter_user_name).
 */
public class ContextConfigData
{
    private static final ContextConfigData m_default = new ContextConfigData();

    ContextConfigData()
    {
    }

    /** The configuration applying when no web application is known. */
    public static ContextConfigData getDefaultContextConfig()
    {
        return m_default;
    }

    /** The value of the context parameter; null when it is not set. */
    public String getContextParamValue(String p_name)
    {
        String l_value = Parameters.getSetting("context." + p_name, null);
        return (l_value == null || l_value.length() == 0) ? null : l_value;
    }
}
