// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.storageServer.api.Parameters;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The server's own principal directory: the in-memory store of users, groups, contact lists and
 * tickets. Seeded on first use from the settings: the unauthenticated principal, the
 * administrator, and the users, groups and tickets the settings list.
 */
public class BridelinCorePrincipalManager extends PrincipalManagerBase
{
    private static final BridelinCorePrincipalManager m_instance = new BridelinCorePrincipalManager();
    private static final Pattern VALID_ID = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]*");
    private static final int MIN_PASSWORD_LENGTH = 6;

    /** principal ID -> principal */
    private static final Map<String, Principal> m_principals = new LinkedHashMap<String, Principal>();
    /** ticket key -> ticket */
    private static final Map<String, Ticket> m_tickets = new LinkedHashMap<String, Ticket>();
    private static UserBase m_unauthenticated;
    private static boolean m_seeded = false;

    private BridelinCorePrincipalManager()
    {
    }

    static BridelinCorePrincipalManager getInstance()
    {
        seed();
        return m_instance;
    }

    // ---------------------------------------------------------------- seeding

    private static synchronized void seed()
    {
        if (m_seeded)
            return;
        m_seeded = true;
        VirtualServer l_vs = VirtualServer.getDefaultVirtualServer();
        String l_loc = l_vs.getName();

        m_unauthenticated = new UserBase(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID, "UNAUTHENTICATED", "PUBLIC",
            "Unauthenticated user", null, null, Parameters.getDefaultLanguage(), Parameters.getDefaultTimezone(), 19,
            emptyToNull(Parameters.getHomeDirForUnauthUsers()), l_vs, true, null);
        m_principals.put(m_unauthenticated.getPrincipalID(), m_unauthenticated);

        String l_adminID = Parameters.getAdministratorID();
        seedUser(l_adminID, Parameters.getAdministratorPassword(), Parameters.getAdministratorDisplayName(),
            Parameters.getAdministratorEmail(), Parameters.getAdministratorHomeDirectory(), l_loc, l_vs);

        for (String l_id : Parameters.getList("users"))
        {
            seedUser(l_id, Parameters.getSetting("user." + l_id + ".password", l_id),
                Parameters.getSetting("user." + l_id + ".displayName", l_id),
                Parameters.getSetting("user." + l_id + ".email", ""),
                Parameters.getSetting("user." + l_id + ".homeDirectory", "/users/" + l_id), l_loc, l_vs);
        }
        for (String l_id : Parameters.getList("groups"))
        {
            Group l_group = new Group(l_id + "@" + l_loc, l_id, l_loc, Parameters.getSetting("group." + l_id + ".displayName", l_id));
            m_principals.put(l_group.getPrincipalID(), l_group);
        }
        for (String l_id : Parameters.getList("groups"))
        {
            Group l_group = (Group) m_principals.get(l_id + "@" + l_loc);
            for (String l_member : Parameters.getList("group." + l_id + ".members"))
                l_group.addMember(l_member.indexOf('@') < 0 ? l_member + "@" + l_loc : l_member);
        }
        for (String l_id : Parameters.getList("tickets"))
        {
            String l_owner = Parameters.getSetting("ticket." + l_id + ".owner", l_adminID);
            Ticket l_ticket = new Ticket(l_id + "@" + l_loc, l_id, l_loc,
                Parameters.getSetting("ticket." + l_id + ".displayName", l_id),
                Parameters.getSetting("ticket." + l_id + ".key", l_id),
                l_owner.indexOf('@') < 0 ? l_owner + "@" + l_loc : l_owner,
                emptyToNull(Parameters.getSetting("ticket." + l_id + ".password", "")),
                Parameters.getDefaultLanguage(), Parameters.getDefaultTimezone(), l_vs);
            m_principals.put(l_ticket.getPrincipalID(), l_ticket);
            m_tickets.put(l_ticket.getTicketKey(), l_ticket);
        }
    }

    private static void seedUser(String p_id, String p_password, String p_displayName, String p_email, String p_home,
                                 String p_location, VirtualServer p_vs)
    {
        UserBase l_user = new UserBase(p_id + "@" + p_location, p_id, p_location, p_displayName, encrypt(p_password),
            p_email, Parameters.getDefaultLanguage(), Parameters.getDefaultTimezone(), 19, p_home, p_vs, true, newToken());
        m_principals.put(l_user.getPrincipalID(), l_user);
    }

    private static String emptyToNull(String p_s)
    {
        return (p_s == null || p_s.trim().length() == 0) ? null : p_s.trim();
    }

    private static String newToken()
    {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static byte[] encrypt(String p_password)
    {
        try
        {
            return Parameters.getEncryptionRoutine().encrypt(p_password.getBytes("UTF-8"));
        }
        catch (Exception l_e)
        {
            throw new IllegalStateException("BridelinCorePrincipalManager: cannot encrypt a password", l_e);
        }
    }

    // ---------------------------------------------------------------- store access (package)

    /** The principal of the ID ("id@location"; a bare "id" means the default location); null if none. */
    static Principal lookup(String p_principalID)
    {
        if (p_principalID == null)
            return null;
        seed();
        synchronized (m_principals)
        {
            Principal l_p = m_principals.get(p_principalID);
            if (l_p == null && p_principalID.indexOf('@') < 0)
                l_p = m_principals.get(p_principalID + "@" + VirtualServer.getDefaultVirtualServer().getName());
            return l_p;
        }
    }

    /** All principals of the store, in creation order. */
    static List<Principal> allPrincipals()
    {
        seed();
        synchronized (m_principals)
        {
            return new ArrayList<Principal>(m_principals.values());
        }
    }

    static Ticket findTicketByKey(String p_key)
    {
        if (p_key == null)
            return null;
        seed();
        synchronized (m_principals)
        {
            return m_tickets.get(p_key);
        }
    }

    /** The user's own contact list, made (and stored) on first use. */
    static ContactList getContactListOf(UserBase p_user)
    {
        String l_id = p_user.getID() + ".contacts";
        String l_pid = l_id + "@" + p_user.getLocation();
        synchronized (m_principals)
        {
            Principal l_p = m_principals.get(l_pid);
            if (!(l_p instanceof ContactList))
            {
                l_p = new ContactList(l_pid, l_id, p_user.getLocation(), p_user.displayName(), p_user.getPrincipalID());
                m_principals.put(l_pid, l_p);
            }
            return (ContactList) l_p;
        }
    }

    /**
     * Stand-in internal: the user of the ID and password, or null when the ID is unknown, the
     * password wrong, or the user not registered. Used by the sign-in page and by request
     * credentials.
     */
    public static UserBase authenticate(String p_id, String p_password, String p_location)
    {
        if (p_id == null || p_password == null)
            return null;
        String l_pid = (p_id.indexOf('@') >= 0 || p_location == null || p_location.length() == 0) ? p_id : p_id + "@" + p_location;
        Principal l_p = lookup(l_pid);
        if (!(l_p instanceof UserBase) || l_p instanceof Ticket || l_p == m_unauthenticated)
            return null;
        UserBase l_user = (UserBase) l_p;
        if (!l_user.isRegistered() || !l_user.checkPassword(encrypt(p_password)))
            return null;
        return l_user;
    }

    // ---------------------------------------------------------------- web UI API

    /** The principal of requests without a signed-in user. */
    public UserBase getUnauthenticatedPrincipal()
    {
        seed();
        return m_unauthenticated;
    }

    /** The ticket whose principal ID this is; null when it is not a ticket. */
    public Ticket findTicket(String p_principalID) throws BridelinException
    {
        Principal l_p = lookup(p_principalID);
        return (l_p instanceof Ticket) ? (Ticket) l_p : null;
    }

    public boolean isCreateUserEnabled()
    {
        return true;
    }

    public PropertyName[] getSearchableProperties()
    {
        return new PropertyName[] { new PropertyName("DAV:", "displayname"), new PropertyName("DAV:", "userid") };
    }

    public boolean validateEmailUnique(String p_email, String p_location) throws BridelinException
    {
        if (p_email == null || p_email.length() == 0)
            return true;
        for (Principal l_p : allPrincipals())
        {
            if (l_p instanceof UserBase && p_email.equalsIgnoreCase(((UserBase) l_p).getEmailAddress())
                && (p_location == null || p_location.equals(l_p.getLocation())))
                return false;
        }
        return true;
    }

    public UserBase createUnregisteredUser(String p_id, String p_location, byte[] p_encryptedPassword,
        String p_displayName, String p_homeDirectoryName, VirtualServer p_homeVirtualServer, int p_dateFormatCode,
        String p_timezoneCode, String p_languageCode, String p_email, Context p_context) throws BridelinException
    {
        if (p_id == null || !VALID_ID.matcher(p_id).matches())
            throw new InvalidIDException("BridelinCorePrincipalManager: invalid user ID '" + p_id + "'");
        String l_location = (p_location == null || p_location.length() == 0) ? VirtualServer.getDefaultVirtualServer().getName() : p_location;
        String l_password;
        try
        {
            l_password = new String(Parameters.getEncryptionRoutine().decrypt(p_encryptedPassword), "UTF-8");
        }
        catch (Exception l_e)
        {
            throw new PasswordException("BridelinCorePrincipalManager: unreadable password", l_e);
        }
        if (l_password.length() < MIN_PASSWORD_LENGTH)
            throw new PasswordException("BridelinCorePrincipalManager: password shorter than " + MIN_PASSWORD_LENGTH);
        final String l_pid = p_id + "@" + l_location;
        UserBase l_user;
        synchronized (m_principals)
        {
            if (lookup(l_pid) != null)
                throw new DuplicatePrincipalException("BridelinCorePrincipalManager: principal exists: " + l_pid);
            l_user = new UserBase(l_pid, p_id, l_location, p_displayName, p_encryptedPassword, p_email,
                p_languageCode, p_timezoneCode, p_dateFormatCode, p_homeDirectoryName, p_homeVirtualServer, false, newToken());
            m_principals.put(l_pid, l_user);
        }
        ContextImpl.addUndo(p_context, new Runnable() {
            public void run()
            {
                synchronized (m_principals)
                {
                    m_principals.remove(l_pid);
                }
            }
        });
        return l_user;
    }

    public boolean registerUser(String p_principalID, String p_token) throws BridelinException
    {
        Principal l_p = lookup(p_principalID);
        if (!(l_p instanceof UserBase) || l_p instanceof Ticket)
            throw new InvalidIDException("BridelinCorePrincipalManager: no user " + p_principalID);
        UserBase l_user = (UserBase) l_p;
        if (p_token == null || !p_token.equals(l_user.getRegisterUserToken()))
            return false;
        l_user.setRegistered(true);
        return true;
    }
}
