// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api.security;

import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.UserBase;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The standard workflow security manager: the rights on templates come from the template owner
 * and from each template's access list (principal -> may use, may administer), kept here.
 * <ul>
 * <li>The server's administrator may do everything.</li>
 * <li>A template's owner (or a member of the owning group) may administer it.</li>
 * <li>An access list entry for the principal, or for a group the principal is in, gives the
 * rights it says.</li>
 * <li>Who may administer a template may also use it; a template shipped with the server may be
 * used by everyone who may use workflows, and administered by the administrator only.</li>
 * </ul>
 * Access list changes made under a context register their undo with it. Each context's
 * WorkflowSecurityManager answers by these rules.
 */
public class WorkflowStandardSecurityManager
{
    private static final WorkflowStandardSecurityManager s_instance = new WorkflowStandardSecurityManager();
    private static final Object LOCK = new Object();
    // template ID -> (principal ID -> rights)
    private static final Map<String, Map<String, Rights>> s_acls = new HashMap<String, Map<String, Rights>>();

    private WorkflowStandardSecurityManager()
    {
    }

    public static WorkflowStandardSecurityManager getInstance()
    {
        return s_instance;
    }

    public boolean canUseWorkflows(String p_principalId, Context p_context) throws WorkflowException
    {
        return Principals.isUserOrGroup(p_principalId);
    }

    public String[] getUsableTemplates(String p_principalId, Context p_context) throws WorkflowException
    {
        List<String> l_res = new ArrayList<String>();
        for (String l_id : TemplateManager.getSavedTemplateIDs())
        {
            if (canUseTemplate(l_id, p_principalId, p_context))
            {
                l_res.add(l_id);
            }
        }
        return l_res.toArray(new String[l_res.size()]);
    }

    public String[] getAdministrableTemplates(String p_principalId, Context p_context) throws WorkflowException
    {
        List<String> l_res = new ArrayList<String>();
        for (String l_id : TemplateManager.getSavedTemplateIDs())
        {
            if (canAdminTemplate(l_id, p_principalId, p_context))
            {
                l_res.add(l_id);
            }
        }
        return l_res.toArray(new String[l_res.size()]);
    }

    public boolean canAdminTemplate(String p_templateId, String p_principalId, Context p_context) throws WorkflowException
    {
        WorkflowTemplate l_template = TemplateManager.getTemplateByID(p_templateId, p_context);
        if (l_template == null || p_principalId == null || !Principals.isUserOrGroup(p_principalId))
        {
            return false;
        }
        if (Principals.isAdministrator(p_principalId))
        {
            return true;
        }
        if (l_template.getShippedByBridelin())
        {
            return false;
        }
        if (l_template.getOwner() != null && Principals.isOrIsIn(p_principalId, l_template.getOwner()))
        {
            return true;
        }
        return hasRight(p_templateId, p_principalId, true);
    }

    public boolean canUseTemplate(String p_templateId, String p_principalId, Context p_context) throws WorkflowException
    {
        if (canAdminTemplate(p_templateId, p_principalId, p_context))
        {
            return true;
        }
        WorkflowTemplate l_template = TemplateManager.getTemplateByID(p_templateId, p_context);
        if (l_template == null || !canUseWorkflows(p_principalId, p_context))
        {
            return false;
        }
        return l_template.getShippedByBridelin() || hasRight(p_templateId, p_principalId, false);
    }

    /**
     * Gives or takes the principal's right to use (start) the template. Only who may administer
     * the template may change its rights.
     */
    public void setTemplateUsable(String p_templateId, String p_principalId, boolean p_enabled, Context p_context) throws WorkflowException
    {
        setRight(p_templateId, p_principalId, false, p_enabled, p_context);
    }

    /**
     * Gives or takes the principal's right to administer the template.
     */
    public void setTemplateAdministrable(String p_templateId, String p_principalId, boolean p_enabled, Context p_context) throws WorkflowException
    {
        setRight(p_templateId, p_principalId, true, p_enabled, p_context);
    }

    /**
     * Removes the principal's access list entry of the template (both rights).
     */
    public void removePrincipalFromTemplate(String p_templateId, String p_principalId, Context p_context) throws WorkflowException
    {
        checkCanChange(p_templateId, p_context);
        synchronized (LOCK)
        {
            Map<String, Rights> l_acl = s_acls.get(p_templateId);
            final Rights l_old = l_acl == null ? null : l_acl.get(p_principalId);
            if (l_old == null)
            {
                return;
            }
            l_acl.remove(p_principalId);
            registerUndo(p_templateId, p_principalId, l_old, p_context);
        }
    }

    /**
     * The principals that have an access list entry for the template (in the order they were
     * added); entries whose principal no longer exists are left out.
     */
    public Principal[] getTemplatePrincipals(String p_templateId, Context p_context) throws WorkflowException
    {
        List<String> l_ids;
        synchronized (LOCK)
        {
            Map<String, Rights> l_acl = s_acls.get(p_templateId);
            l_ids = l_acl == null ? new ArrayList<String>() : new ArrayList<String>(l_acl.keySet());
        }
        List<Principal> l_res = new ArrayList<Principal>();
        for (String l_id : l_ids)
        {
            Principal l_principal = Principals.find(l_id);
            if (l_principal != null)
            {
                l_res.add(l_principal);
            }
        }
        return l_res.toArray(new Principal[l_res.size()]);
    }

    /**
     * True if the user is the actor: the user itself, a member of the group, or a holder of the
     * ability. Internal hook of the engine (tasks).
     */
    public boolean isActor(String p_userId, ActorValue p_actor, Context p_context)
    {
        if (p_userId == null || p_actor == null)
        {
            return false;
        }
        if ("ABILITY".equals(p_actor.getPrincipalType()))
        {
            return Principals.hasAbility(p_userId, p_actor.getPrincipalID(), p_context);
        }
        return Principals.isOrIsIn(p_userId, p_actor.getPrincipalID());
    }

    /**
     * The actor for a text: "USER:id", "GROUP:id", "ABILITY:key", or a principal ID (a user or a
     * group). Principal IDs come out in their full form. Null when there is no such principal or
     * ability, or the text is empty. Internal hook of the engine.
     */
    public ActorValue actorFor(String p_text)
    {
        if (p_text == null || p_text.length() == 0)
        {
            return null;
        }
        String l_id = p_text;
        String l_type = null;
        int l_colon = p_text.indexOf(':');
        if (l_colon > 0)
        {
            String l_prefix = p_text.substring(0, l_colon);
            if ("USER".equals(l_prefix) || "GROUP".equals(l_prefix) || "ABILITY".equals(l_prefix))
            {
                l_type = l_prefix;
                l_id = p_text.substring(l_colon + 1);
            }
        }
        if ("ABILITY".equals(l_type))
        {
            return Principals.abilityExists(l_id, null) ? ValueFactory.createActorValue(l_id, "ABILITY") : null;
        }
        Principal l_principal = Principals.find(l_id);
        if (l_principal instanceof UserBase && !"GROUP".equals(l_type) && Principals.isUserOrGroup(l_id))
        {
            return ValueFactory.createActorValue(l_principal.getPrincipalID(), "USER");
        }
        if (l_principal instanceof Group && !"USER".equals(l_type))
        {
            return ValueFactory.createActorValue(l_principal.getPrincipalID(), "GROUP");
        }
        return null;
    }

    /**
     * True if the actor's principal (or ability) exists. Internal hook of the engine.
     */
    public boolean actorExists(ActorValue p_actor, Context p_context)
    {
        if (p_actor == null)
        {
            return false;
        }
        if ("ABILITY".equals(p_actor.getPrincipalType()))
        {
            return Principals.abilityExists(p_actor.getPrincipalID(), p_context);
        }
        return Principals.isUserOrGroup(p_actor.getPrincipalID());
    }

    /**
     * True if the user is the server's administrator. Internal hook of the engine.
     */
    public boolean isAdministrator(String p_userId)
    {
        return Principals.isAdministrator(p_userId);
    }

    private boolean hasRight(String p_templateId, String p_principalId, boolean p_admin)
    {
        Map<String, Rights> l_acl;
        synchronized (LOCK)
        {
            Map<String, Rights> l_stored = s_acls.get(p_templateId);
            if (l_stored == null)
            {
                return false;
            }
            l_acl = new LinkedHashMap<String, Rights>(l_stored);
        }
        for (Map.Entry<String, Rights> l_entry : l_acl.entrySet())
        {
            Rights l_rights = l_entry.getValue();
            if ((p_admin ? l_rights.m_admin : l_rights.m_use) && Principals.isOrIsIn(p_principalId, l_entry.getKey()))
            {
                return true;
            }
        }
        return false;
    }

    private void setRight(String p_templateId, String p_principalId, boolean p_admin, boolean p_enabled, Context p_context) throws WorkflowException
    {
        checkCanChange(p_templateId, p_context);
        if (Principals.find(p_principalId) == null)
        {
            throw new WorkflowException("Principal " + p_principalId + " not found");
        }
        synchronized (LOCK)
        {
            Map<String, Rights> l_acl = s_acls.get(p_templateId);
            if (l_acl == null)
            {
                l_acl = new LinkedHashMap<String, Rights>();
                s_acls.put(p_templateId, l_acl);
            }
            Rights l_old = l_acl.get(p_principalId);
            Rights l_new = l_old == null ? new Rights(false, false) : new Rights(l_old.m_use, l_old.m_admin);
            if (p_admin)
            {
                l_new.m_admin = p_enabled;
            }
            else
            {
                l_new.m_use = p_enabled;
            }
            if (l_new.m_admin || l_new.m_use)
            {
                l_acl.put(p_principalId, l_new);
            }
            else
            {
                l_acl.remove(p_principalId);
            }
            registerUndo(p_templateId, p_principalId, l_old, p_context);
        }
    }

    private void checkCanChange(String p_templateId, Context p_context) throws WorkflowException
    {
        String l_userId = Principals.contextUserId(p_context);
        if (l_userId == null || !canAdminTemplate(p_templateId, l_userId, p_context))
        {
            throw new WorkflowException("The user may not change the rights of template " + p_templateId);
        }
    }

    private static void registerUndo(final String p_templateId, final String p_principalId, final Rights p_old, Context p_context)
    {
        ContextImpl.addUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    Map<String, Rights> l_acl = s_acls.get(p_templateId);
                    if (l_acl == null)
                    {
                        l_acl = new LinkedHashMap<String, Rights>();
                        s_acls.put(p_templateId, l_acl);
                    }
                    if (p_old == null)
                    {
                        l_acl.remove(p_principalId);
                    }
                    else
                    {
                        l_acl.put(p_principalId, p_old);
                    }
                }
            }
        });
    }

    private static class Rights
    {
        boolean m_use;
        boolean m_admin;

        Rights(boolean p_use, boolean p_admin)
        {
            m_use = p_use;
            m_admin = p_admin;
        }
    }
}
