// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;

/** A principal directory: the users it can create and register, and what it can be searched by. */
public abstract class PrincipalManagerBase
{
    /** True if this directory can create users. */
    public abstract boolean isCreateUserEnabled();

    /** The principal properties a principal search may go by. */
    public abstract PropertyName[] getSearchableProperties();

    /** True if no user of the location has the email address. */
    public abstract boolean validateEmailUnique(String p_email, String p_location) throws BridelinException;

    /**
     * Creates a user that is not registered yet (see registerUser).
     *
     * @throws DuplicatePrincipalException the ID is taken
     * @throws InvalidIDException the ID is not a valid user ID
     * @throws PasswordException the password is too short
     */
    public abstract UserBase createUnregisteredUser(String p_id, String p_location, byte[] p_encryptedPassword,
        String p_displayName, String p_homeDirectoryName, VirtualServer p_homeVirtualServer, int p_dateFormatCode,
        String p_timezoneCode, String p_languageCode, String p_email, Context p_context) throws BridelinException;

    /** Registers the user if the token is its registration token; true when the user is registered. */
    public abstract boolean registerUser(String p_principalID, String p_token) throws BridelinException;
}
