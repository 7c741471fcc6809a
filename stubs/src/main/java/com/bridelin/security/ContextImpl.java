// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.AuthenticationException;
import com.bridelin.security.api.BridelinPortletContext;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.TransactionLimitExceededException;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.admin.api.BandwidthAdministrator;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.workflow.api.security.WorkflowSecurityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * The one implementation of the contexts: the user, its permission checks (through its security
 * manager) and the transaction's undo log.
 */
public class ContextImpl implements BridelinServletContext, BridelinPortletContext
{
    private final UserBase m_user;
    private final Properties m_properties;
    private final ContextConfigData m_config;
    private final HttpServletRequest m_httpRequest;
    private final PortletRequest m_portletRequest;
    private final PortletResponse m_portletResponse;
    private final AuthenticationException m_authException;
    private FileSystemSecurityManager6 m_securityManager;

    /** Undo actions of the open transaction, oldest first. */
    private final List<Runnable> m_undo = new ArrayList<Runnable>();
    private int m_changes = 0;
    private final Map<String, Object> m_transactionalData = new HashMap<String, Object>();

    /** Stand-in internal: made by ContextFactory and AdminUtil only. */
    public ContextImpl(UserBase p_user, Properties p_properties, ContextConfigData p_config,
                       HttpServletRequest p_httpRequest, PortletRequest p_portletRequest, PortletResponse p_portletResponse,
                       AuthenticationException p_authException, FileSystemSecurityManager6 p_securityManager)
    {
        m_user = p_user;
        m_properties = (p_properties == null) ? new Properties() : p_properties;
        m_config = (p_config == null) ? ContextConfigData.getDefaultContextConfig() : p_config;
        m_httpRequest = p_httpRequest;
        m_portletRequest = p_portletRequest;
        m_portletResponse = p_portletResponse;
        m_authException = p_authException;
        m_securityManager = p_securityManager;
    }

    // ------------------------------------------------------------ transaction

    /**
     * Stand-in internal hook: registers the action that undoes a store change made under the
     * context. No-op for a null context (or one that is not a ContextImpl).
     */
    public static void addUndo(Context p_context, Runnable p_undo)
    {
        if (!(p_context instanceof ContextImpl) || p_undo == null)
            return;
        ContextImpl l_ctx = (ContextImpl) p_context;
        synchronized (l_ctx.m_undo)
        {
            l_ctx.m_undo.add(p_undo);
            l_ctx.m_changes++;
        }
    }

    /** True if the transaction has changes that are not committed. */
    public boolean isDirty()
    {
        synchronized (m_undo)
        {
            return !m_undo.isEmpty();
        }
    }

    /**
     * Keeps the changes. A transaction with more changes than the settings' transaction limit is
     * rolled back instead and TransactionLimitExceededException thrown.
     */
    public void commitContext() throws BridelinException
    {
        int l_limit = Parameters.getTransactionLimit();
        boolean l_over;
        synchronized (m_undo)
        {
            l_over = l_limit > 0 && m_changes > l_limit;
            if (!l_over)
            {
                m_undo.clear();
                m_changes = 0;
            }
        }
        if (l_over)
        {
            rollbackContext();
            throw new TransactionLimitExceededException("ContextImpl: the transaction made more than " + l_limit + " changes");
        }
        m_transactionalData.clear();
    }

    /** Undoes the changes since the last commit, newest first. */
    public void rollbackContext() throws BridelinException
    {
        List<Runnable> l_undo;
        synchronized (m_undo)
        {
            l_undo = new ArrayList<Runnable>(m_undo);
            m_undo.clear();
            m_changes = 0;
        }
        RuntimeException l_first = null;
        for (int i = l_undo.size() - 1; i >= 0; i--)
        {
            try
            {
                l_undo.get(i).run();
            }
            catch (RuntimeException l_e)
            {
                if (l_first == null)
                    l_first = l_e;
            }
        }
        m_transactionalData.clear();
        if (l_first != null)
            throw new BridelinException("ContextImpl: an undo action failed", l_first);
    }

    public Map<String, Object> getTransactionalData()
    {
        return m_transactionalData;
    }

    // ------------------------------------------------------------ who and where

    public UserBase getContextUser()
    {
        return m_user;
    }

    public Properties getProperties()
    {
        return m_properties;
    }

    public ContextConfigData getContextConfigData()
    {
        return m_config;
    }

    public HttpServletRequest getHttpServletRequest()
    {
        return m_httpRequest;
    }

    public PortletRequest getPortletRequest()
    {
        return m_portletRequest;
    }

    public PortletResponse getPortletResponse()
    {
        return m_portletResponse;
    }

    public boolean getAuthFailed()
    {
        return m_authException != null;
    }

    public AuthenticationException getAuthenticationException()
    {
        return m_authException;
    }

    // ------------------------------------------------------------ permissions

    public FileSystemSecurityManager6 getContextFileSystemSecurityManager6()
    {
        return m_securityManager;
    }

    public void setFileSystemSecurityManager6(FileSystemSecurityManager6 p_manager)
    {
        m_securityManager = p_manager;
    }

    public WorkflowSecurityManager getContextWorkflowSecurityManager()
    {
        return new WorkflowSecurityManager(this);
    }

    public boolean isEntryReadable(FileSystemEntry p_entry) throws BridelinException
    {
        return m_securityManager.isReadable(p_entry, m_user, this);
    }

    public boolean isEntryReadable(FileSystemEntry p_entry, Principal p_principal) throws BridelinException
    {
        return m_securityManager.isReadable(p_entry, p_principal, this);
    }

    public boolean isEntryWriteable(FileSystemEntry p_entry) throws BridelinException
    {
        return m_securityManager.isWriteable(p_entry, m_user, this);
    }

    public boolean isEntryWriteable(FileSystemEntry p_entry, Principal p_principal) throws BridelinException
    {
        return m_securityManager.isWriteable(p_entry, p_principal, this);
    }

    public boolean isEntryDeleteable(FileSystemEntry p_entry) throws BridelinException
    {
        return m_securityManager.isDeleteable(p_entry, m_user, this);
    }

    public boolean isEntryPermissionable(FileSystemEntry p_entry) throws BridelinException
    {
        return m_securityManager.isPermissionable(p_entry, m_user, this);
    }

    public boolean hasAbility(Ability p_ability, Context p_context) throws BridelinException
    {
        return hasAbility(m_user, p_ability, p_context);
    }

    public boolean hasAbility(UserBase p_user, Ability p_ability, Context p_context) throws BridelinException
    {
        return RolesManager.principalHasAbility(p_user, p_ability);
    }

    // ------------------------------------------------------------ bandwidth

    /** Bytes of the period's bandwidth used under the bandwidth quota that applies to the entry. */
    public long getBandwidthUsedThisPeriod(VirtualServer p_vs, String p_entryName) throws BridelinException
    {
        FileSystemDirectory l_dir = findDirectory(p_vs, p_entryName);
        return (l_dir == null) ? 0L : BandwidthAdministrator.getPeriodBandwidthUsed(l_dir, this);
    }

    /** The bandwidth quota (bytes per period, 0 = none) that applies to the entry. */
    public long getApplicableBandwidthQuota(VirtualServer p_vs, String p_entryName) throws BridelinException
    {
        FileSystemDirectory l_dir = findDirectory(p_vs, p_entryName);
        return (l_dir == null) ? 0L : BandwidthAdministrator.getApplicableBandwidthQuota(l_dir, this);
    }

    public boolean verifyBandwidth(VirtualServer p_vs, String p_entryName, BridelinServletContext p_context) throws BridelinException
    {
        long l_quota = getApplicableBandwidthQuota(p_vs, p_entryName);
        return l_quota <= 0L || getBandwidthUsedThisPeriod(p_vs, p_entryName) < l_quota;
    }

    /** The entry if it is a directory, else the nearest existing directory above the name. */
    private FileSystemDirectory findDirectory(VirtualServer p_vs, String p_entryName) throws BridelinException
    {
        String l_name = p_entryName;
        while (l_name != null && l_name.length() > 0)
        {
            FileSystemEntry l_entry = FileSystem.findEntry(p_vs, l_name, false, this);
            if (l_entry instanceof FileSystemDirectory)
                return (FileSystemDirectory) l_entry;
            if (l_entry != null)
                return l_entry.getParentDirectory();
            if (l_name.equals("/"))
                break;
            l_name = FileSystemUtil.getParentFullName(l_name);
        }
        return null;
    }
}
