// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common;

import com.bridelin.storageServer.api.Parameters;

/** The server's list-valued settings, by name. */
public class ParameterMaster
{
    /** Classes that receive the server's custom log (settings key log.customLogClasses). */
    public static final ListParameter CUSTOM_LOG_CLASSES = new ListParameter("log.customLogClasses");

    /** A setting whose value is a comma-separated list. */
    public static class ListParameter
    {
        private final String m_key;

        ListParameter(String p_key)
        {
            m_key = p_key;
        }

        /** The setting's values (none when it is empty). */
        public String[] getArrayValue()
        {
            return Parameters.getList(m_key);
        }
    }
}
