// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;

/**
 * Makes a context's permission decisions on entries from their ACLs: the administrator may do
 * everything; "/" may be read as the settings' root view state says; otherwise one needs an ACE granting the right, on the entry or handed on (child-inherit) by
 * a directory above it, for the principal, a group it is in, ALL_PRINCIPALS@PUBLIC,
 * AUTHENTICATED@PUBLIC (signed-in users) or, for the entry's owner, OWNER@PUBLIC.
 */
public class FileSystemSecurityManager6
{
    /** Stand-in internal: the ACL-based manager of ordinary contexts. */
    public FileSystemSecurityManager6()
    {
    }

    /** Stand-in internal: may the principal read the entry. */
    public boolean isReadable(FileSystemEntry p_entry, Principal p_principal, Context p_context) throws BridelinException
    {
        return check(p_entry, p_principal, AccessControlEntry.READ);
    }

    /** Stand-in internal: may the principal change the entry. */
    public boolean isWriteable(FileSystemEntry p_entry, Principal p_principal, Context p_context) throws BridelinException
    {
        return check(p_entry, p_principal, AccessControlEntry.WRITE);
    }

    /** Stand-in internal: may the principal delete the entry. */
    public boolean isDeleteable(FileSystemEntry p_entry, Principal p_principal, Context p_context) throws BridelinException
    {
        return check(p_entry, p_principal, AccessControlEntry.DELETE);
    }

    /** Stand-in internal: may the principal change the entry's permissions. */
    public boolean isPermissionable(FileSystemEntry p_entry, Principal p_principal, Context p_context) throws BridelinException
    {
        return check(p_entry, p_principal, AccessControlEntry.PERMISSION);
    }

    private boolean check(FileSystemEntry p_entry, Principal p_principal, int p_right) throws BridelinException
    {
        if (p_entry == null || p_principal == null)
            return false;
        if (p_principal.getPrincipalID().equals(Parameters.getAdministratorPrincipalID()))
            return true;
        if (p_right == AccessControlEntry.READ && "/".equals(p_entry.getName()))
        {
            // the root view state: 1 everybody may read "/", 2 signed-in users (0: its ACL decides)
            int l_state = Parameters.getRootViewState();
            boolean l_signedIn = !(p_principal instanceof Ticket)
                && !PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID.equals(p_principal.getPrincipalID());
            if (l_state == 1 || (l_state == 2 && l_signedIn))
                return true;
        }
        return AccessControlEntry.isGranted(p_entry, p_principal.getPrincipalID(),
            PrincipalManager.getApplicablePrincipalIDs(p_principal), p_right);
    }
}
