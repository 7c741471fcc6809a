// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;

/**
 * What disposition rules and retention phases share: a name unique among their kind in the
 * virtual server, a description, and the virtual server. Kept in DispositionManager's registry;
 * every change registers its undo on the context.
 */
public abstract class DispositionDesignBase
{
    DispositionDesignBase(String p_name, String p_description, VirtualServer p_vServer)
    {
        m_name = p_name;
        m_description = p_description == null ? "" : p_description;
        m_vServer = p_vServer;
    }

    public String getName(Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            checkNotDeleted();
            return m_name;
        }
    }

    public String getDescription(Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            checkNotDeleted();
            return m_description;
        }
    }

    /** Renames; the name must not be blank nor used by another object of the same kind. */
    public void setName(String p_name, Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            checkNotDeleted();
            String l_name = DispositionManager.checkName(p_name);
            if (l_name.equals(m_name))
                return;
            if (DispositionManager.findByName(this.getClass(), l_name, m_vServer) != null)
                throw new InvalidDispositionActionException("The name " + l_name + " is already used");
            final String l_old = m_name;
            m_name = l_name;
            ContextImpl.addUndo(p_context, new Runnable() { public void run() { synchronized (DispositionManager.LOCK) { m_name = l_old; } } });
        }
    }

    public void setDescription(String p_description, Context p_context) throws BridelinException
    {
        synchronized (DispositionManager.LOCK)
        {
            checkNotDeleted();
            final String l_old = m_description;
            m_description = p_description == null ? "" : p_description;
            ContextImpl.addUndo(p_context, new Runnable() { public void run() { synchronized (DispositionManager.LOCK) { m_description = l_old; } } });
        }
    }

    void checkNotDeleted() throws InvalidDispositionActionException
    {
        if (m_deleted)
            throw new InvalidDispositionActionException(m_name + " has been deleted");
    }

    String name()
    {
        return m_name;
    }

    VirtualServer virtualServer()
    {
        return m_vServer;
    }

    boolean m_deleted = false;
    private String m_name;
    private String m_description;
    private final VirtualServer m_vServer;
}
