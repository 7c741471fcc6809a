// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.directoryService;

import com.bridelin.security.api.Group;

/** A group kept by an external directory service (LDAP); the stand-in has no directory service. */
public class DirectoryServiceGroup extends Group
{
    protected DirectoryServiceGroup(String p_principalID, String p_id, String p_location, String p_displayName)
    {
        super(p_principalID, p_id, p_location, p_displayName);
    }
}
