// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.MessageBundleFactory;

/**
 * A user, group, contact list or ticket of the principal store. Its principal ID is
 * "&lt;id&gt;@&lt;location&gt;" (location: the virtual server name, or PUBLIC for the system principals).
 */
public abstract class Principal
{
    private final String m_principalID;
    private final String m_id;
    private final String m_location;
    private final String m_displayName;

    protected Principal(String p_principalID, String p_id, String p_location, String p_displayName)
    {
        m_principalID = p_principalID;
        m_id = p_id;
        m_location = p_location;
        m_displayName = p_displayName;
    }

    /** The full principal ID ("id@location"). */
    public String getPrincipalID()
    {
        return m_principalID;
    }

    /** The ID within its location ("admin"). */
    public String getID()
    {
        return m_id;
    }

    /** The location (virtual server name) the principal belongs to. */
    public String getLocation()
    {
        return m_location;
    }

    /** The display name; the ID when none was given. */
    public String getDisplayName() throws BridelinException
    {
        return displayName();
    }

    String displayName()
    {
        return (m_displayName == null || m_displayName.length() == 0) ? m_id : m_displayName;
    }


    /**
     * The display name in the language: system principals (location PUBLIC) are translated by the
     * web UI bundle key "PRINCIPAL_&lt;ID&gt;" when it has one; others keep their display name.
     */
    public String getTranslatedDisplayName(String p_languageCode)
    {
        if ("PUBLIC".equals(m_location))
        {
            String l_key = "PRINCIPAL_" + m_id;
            String l_text = MessageBundleFactory.getMessageBundle("com.bridelin.webui.Common", p_languageCode).getString(l_key);
            if (l_text != null && !l_text.equals(l_key))
                return l_text;
        }
        return displayName();
    }

    public boolean equals(Object p_obj)
    {
        return (p_obj instanceof Principal) && ((Principal) p_obj).m_principalID.equals(m_principalID);
    }

    public int hashCode()
    {
        return m_principalID.hashCode();
    }

    public String toString()
    {
        return m_principalID;
    }
}
