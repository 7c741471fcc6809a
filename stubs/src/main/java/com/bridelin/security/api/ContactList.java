// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

/** A user's own list of contacts: a group that has an owner. */
public class ContactList extends Group
{
    private final String m_ownerID;

    ContactList(String p_principalID, String p_id, String p_location, String p_displayName, String p_ownerID)
    {
        super(p_principalID, p_id, p_location, p_displayName);
        m_ownerID = p_ownerID;
    }

    /** The principal ID of the owner (null when it has none). */
    public String getOwnerID()
    {
        return m_ownerID;
    }
}
