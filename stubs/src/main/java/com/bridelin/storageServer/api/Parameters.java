// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.util.EncryptionRoutine;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The server's settings, read once from standin.properties on the classpath (a system property
 * "standin.&lt;key&gt;" overrides a key). The getters the web UI does not call are stand-in internals.
 */
public class Parameters
{
    private static final String FILE = "standin.properties";
    private static Properties m_settings;
    private static EncryptionRoutine m_encryption;

    private static synchronized Properties settings()
    {
        if (m_settings == null)
        {
            Properties l_p = new Properties();
            InputStream l_in = Parameters.class.getClassLoader().getResourceAsStream(FILE);
            if (l_in == null)
                throw new IllegalStateException("Parameters: " + FILE + " is not on the classpath");
            try
            {
                try
                {
                    l_p.load(l_in);
                }
                finally
                {
                    l_in.close();
                }
            }
            catch (java.io.IOException l_e)
            {
                throw new IllegalStateException("Parameters: cannot read " + FILE, l_e);
            }
            m_settings = l_p;
        }
        return m_settings;
    }

    // ------------------------------------------------------------ generic (stand-in internal)

    /** Stand-in internal: the setting of the key (trimmed), or the default when it is missing. */
    public static String getSetting(String p_key, String p_default)
    {
        String l_value = System.getProperty("standin." + p_key);
        if (l_value == null)
            l_value = settings().getProperty(p_key);
        return (l_value == null) ? p_default : l_value.trim();
    }

    /** Stand-in internal: the comma-separated values of the key (none when empty or missing). */
    public static String[] getList(String p_key)
    {
        List<String> l_ret = new ArrayList<String>();
        for (String l_s : getSetting(p_key, "").split(","))
        {
            if (l_s.trim().length() > 0)
                l_ret.add(l_s.trim());
        }
        return l_ret.toArray(new String[l_ret.size()]);
    }

    private static boolean getBoolean(String p_key, boolean p_default)
    {
        String l_value = getSetting(p_key, null);
        return (l_value == null || l_value.length() == 0) ? p_default : Boolean.parseBoolean(l_value);
    }

    private static long getLong(String p_key, long p_default)
    {
        String l_value = getSetting(p_key, null);
        if (l_value == null || l_value.length() == 0)
            return p_default;
        try
        {
            return Long.parseLong(l_value);
        }
        catch (NumberFormatException l_e)
        {
            return p_default;
        }
    }

    private static int getInt(String p_key, int p_default)
    {
        return (int) getLong(p_key, p_default);
    }

    // ------------------------------------------------------------ virtual server and administrator (internal)

    public static String getVirtualServerName() { return getSetting("virtualServer.name", "default"); }
    public static String getVirtualServerProtocol() { return getSetting("virtualServer.protocol", "http"); }
    public static String getVirtualServerHost() { return getSetting("virtualServer.host", "localhost"); }
    public static int getVirtualServerPort() { return getInt("virtualServer.port", 8080); }

    public static String getAdministratorID() { return getSetting("admin.id", "admin"); }
    /** The administrator's principal ID ("admin@default"). */
    public static String getAdministratorPrincipalID() { return getAdministratorID() + "@" + getVirtualServerName(); }
    public static String getAdministratorPassword() { return getSetting("admin.password", "admin"); }
    public static String getAdministratorDisplayName() { return getSetting("admin.displayName", "Administrator"); }
    public static String getAdministratorEmail() { return getSetting("admin.email", ""); }
    public static String getAdministratorHomeDirectory() { return getSetting("admin.homeDirectory", "/users/admin"); }

    /** Parent directory of new users' home directories ("/users"). */
    public static String getNewUserHomeDirectoryParent() { return getSetting("newUser.homeDirectoryParent", "/users"); }
    /** Changes one transaction may make (0 = no limit). */
    public static int getTransactionLimit() { return getInt("transaction.limit", 0); }
    /** URL prefix of the principal URL space. */
    public static String getPrincipalServletOutPrefix() { return getSetting("principal.outPrefix", ""); }
    /** Codes of the languages the server has messages for. */
    public static String[] getInstalledLanguages()
    {
        String[] l_langs = getList("languages");
        return (l_langs.length == 0) ? new String[] { getDefaultLanguage() } : l_langs;
    }
    public static String getMailHost() { return getSetting("mail.host", "localhost"); }
    public static int getMailSmtpPort() { return getInt("mail.smtpPort", 25); }
    public static int getMailImapPort() { return getInt("mail.imapPort", 143); }
    /** Path of the records-management root directory ("/records"). */
    public static String getRecordsManagementRootDirectory() { return getSetting("records.root", "/records"); }

    // ------------------------------------------------------------ web UI

    public static boolean isReady() { return getBoolean("server.ready", true); }
    public static boolean isWebUIEnabled() { return getBoolean("webui.enabled", true); }
    public static boolean isWebdavEnabled() { return getBoolean("webdav.enabled", true); }
    public static boolean isRecordsManagementEnabled() { return getBoolean("recordsManagement.enabled", true); }
    public static boolean isClassificationEnabled() { return getBoolean("classification.enabled", true); }
    public static boolean isSubscriptionsEnabled() { return getBoolean("subscriptions.enabled", true); }
    /** Stand-in internal (workflow engine, D): false makes starting a workflow fail with CannotStartWorkflowNoEngineException. */
    public static boolean isWorkflowEngineEnabled() { return getBoolean("workflow.engine.enabled", true); }

    /** Prefix of the webapp's own URLs (JSPs, images): "" at context path "/". */
    public static String getServletOutPrefix() { return getSetting("servlet.outPrefix", ""); }
    public static String getWebUIServletPath() { return getSetting("webui.servletPath", "/webui"); }
    public static String getWebUIServletName() { return getSetting("webui.servletName", "webui"); }
    public static String getWebdavServletInPrefix() { return getSetting("webdav.inPrefix", "/webdav"); }
    public static String getWebdavServletOutPrefix() { return getSetting("webdav.outPrefix", "/webdav"); }
    /** True if the servlet container chunks responses of unknown length itself. */
    public static boolean doesServletAutoChunk() { return getBoolean("servlet.autoChunk", true); }

    public static int getSessionIdleTimeoutSeconds() { return getInt("session.idleTimeoutSeconds", 1800); }
    /** Server-unique text mixed into the web UI's security tokens. */
    public static String getLockToken() { return getSetting("security.lockToken", "standin"); }
    public static synchronized EncryptionRoutine getEncryptionRoutine()
    {
        if (m_encryption == null)
            m_encryption = new EncryptionRoutine(getSetting("security.passwordSecret", "standin"));
        return m_encryption;
    }
    /** 0: nobody sees "/", 1: everybody, other: signed-in users. */
    public static int getRootViewState() { return getInt("root.viewState", 2); }
    /** System principals one may share with: 0 none, 1 ALL_PRINCIPALS, 2 AUTHENTICATED, 3 both. */
    public static int getAllowSharingToSystemPrincipals() { return getInt("sharing.allowSystemPrincipals", 3); }
    public static boolean getSharingRequireAdminPermission() { return getBoolean("sharing.requireAdminPermission", false); }
    /** 0: no LDAP directory. */
    public static int getLdapType() { return getInt("ldap.type", 0); }
    public static int getMaxPrincipalSearchResults() { return getInt("principals.maxSearchResults", 100); }
    /** Home directory shown to unauthenticated users ("" for none). */
    public static String getHomeDirForUnauthUsers() { return getSetting("unauthenticated.homeDirectory", ""); }

    public static boolean getWebUICreateUserEnabled() { return getBoolean("webui.createUserEnabled", true); }
    public static boolean getEmailVerificationEnabled() { return getBoolean("email.verificationEnabled", false); }
    public static String getNewUserDocumentStore() { return getSetting("newUser.documentStore", "default"); }
    public static long getNewUserBandwidthQuotaBytes() { return getLong("newUser.bandwidthQuotaBytes", 0L); }
    public static long getNewUserDirectoryQuotaMBytes() { return getLong("newUser.directoryQuotaMBytes", 0L); }

    /** 0 off, 1 downloads, 2 uploads, 3 both. */
    public static int getBandwidthLimitsEnabled() { return getInt("bandwidth.limitsEnabled", 0); }
    public static boolean getAllowEditContentType() { return getBoolean("upload.allowEditContentType", true); }
    /** Seconds a new subscription lasts (-1: it does not expire). */
    public static int getSubscriptionsDefaultExpirationSeconds() { return getInt("subscriptions.defaultExpirationSeconds", -1); }
    public static int getNotificationReportOffsetSeconds() { return getInt("notification.reportOffsetSeconds", 0); }

    public static String getDefaultLanguage() { return getSetting("language.default", "en"); }
    public static String getDefaultTimezone() { return getSetting("timezone.default", "GMT"); }
    /** The address the server's emails come from. */
    public static String getEmailAddress() { return getSetting("mail.fromAddress", "webui@localhost"); }
    /** Mail folders the web UI's email list leaves out. */
    public static String[] getWebuiEmailFolderExcludeList() { return getList("webui.emailFolderExcludeList"); }
}
