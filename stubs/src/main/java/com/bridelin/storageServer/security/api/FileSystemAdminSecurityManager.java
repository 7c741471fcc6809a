// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.storageServer.api.FileSystemEntry;

/** The security manager of administrative work: every permission is granted. */
public class FileSystemAdminSecurityManager extends FileSystemSecurityManager6
{
    private static final FileSystemAdminSecurityManager m_instance = new FileSystemAdminSecurityManager();

    private FileSystemAdminSecurityManager()
    {
    }

    public static FileSystemAdminSecurityManager getInstance()
    {
        return m_instance;
    }

    public boolean isReadable(FileSystemEntry p_entry, Principal p_principal, Context p_context) throws BridelinException
    {
        return p_entry != null;
    }

    public boolean isWriteable(FileSystemEntry p_entry, Principal p_principal, Context p_context) throws BridelinException
    {
        return p_entry != null;
    }

    public boolean isDeleteable(FileSystemEntry p_entry, Principal p_principal, Context p_context) throws BridelinException
    {
        return p_entry != null;
    }

    public boolean isPermissionable(FileSystemEntry p_entry, Principal p_principal, Context p_context) throws BridelinException
    {
        return p_entry != null;
    }
}
