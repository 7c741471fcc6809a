// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api.docflow;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.security.WorkflowStandardSecurityManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The template store: templates by ID, and which directory has which template assigned (a file
 * put into such a directory is meant to start that template's workflow).
 * <p>
 * Every template handed out is a detached copy. A template made by createNewTemplate is a draft:
 * it can be found by its ID (its ID is reserved) but is listed nowhere until it is saved.
 * Changes made under a context register their undo with it.
 */
public class TemplateManager
{
    private static final Object LOCK = new Object();
    // ID -> stored template (never handed out; callers get copies)
    private static final Map<String, WorkflowTemplate> s_templates = new LinkedHashMap<String, WorkflowTemplate>();
    // directory entry ID -> assignment
    private static final Map<String, Assignment> s_assignments = new LinkedHashMap<String, Assignment>();
    private static long s_nextId = 1000;
    private static boolean s_seeded = false;

    private TemplateManager()
    {
    }

    /**
     * Creates a new template owned by the context's user and reserves its ID. It stays a draft
     * (found by ID, listed nowhere) until saved.
     */
    public static WorkflowTemplate createNewTemplate(Context p_context) throws WorkflowException
    {
        String l_userId = userId(p_context);
        if (l_userId == null || !WorkflowStandardSecurityManager.getInstance().canUseWorkflows(l_userId, p_context))
        {
            throw new WorkflowException("The user may not create workflow templates");
        }
        final WorkflowTemplate l_template;
        synchronized (LOCK)
        {
            seed();
            l_template = new WorkflowTemplate("T" + (s_nextId++), l_userId, p_context);
            s_templates.put(l_template.getID(), l_template);
        }
        ContextImpl.addUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    s_templates.remove(l_template.getID());
                }
            }
        });
        return l_template.copy(p_context);
    }

    /**
     * The template (saved or draft) with the ID, or null.
     */
    public static WorkflowTemplate getTemplateByID(String p_id, Context p_context) throws WorkflowException
    {
        synchronized (LOCK)
        {
            seed();
            WorkflowTemplate l_template = p_id == null ? null : s_templates.get(p_id);
            return l_template == null ? null : l_template.copy(p_context);
        }
    }

    /**
     * The templates with the IDs, position for position; null where there is none.
     */
    public static WorkflowTemplate[] getTemplatesByIDs(String[] p_ids, Context p_context) throws WorkflowException
    {
        if (p_ids == null)
        {
            return new WorkflowTemplate[0];
        }
        WorkflowTemplate[] l_res = new WorkflowTemplate[p_ids.length];
        for (int i = 0; i < p_ids.length; i++)
        {
            l_res[i] = getTemplateByID(p_ids[i], p_context);
        }
        return l_res;
    }

    /**
     * The saved template with exactly this label, or null. Labels are unique among saved templates
     * (the editor and the import check it), so there is at most one.
     */
    public static WorkflowTemplate getTemplatesByLabel(String p_label, Context p_context) throws WorkflowException
    {
        synchronized (LOCK)
        {
            seed();
            for (WorkflowTemplate l_template : s_templates.values())
            {
                if (l_template.isSaved() && l_template.getLabel().equals(p_label))
                {
                    return l_template.copy(p_context);
                }
            }
            return null;
        }
    }

    /**
     * Deletes the template and its directory assignments. Only who may administer the template
     * may delete it; a shipped template can't be deleted.
     */
    public static void deleteTemplate(WorkflowTemplate p_template, Context p_context) throws WorkflowException
    {
        checkCanAdmin(p_template.getID(), p_context);
        final WorkflowTemplate l_old;
        final Map<String, Assignment> l_oldAssignments = new LinkedHashMap<String, Assignment>();
        synchronized (LOCK)
        {
            l_old = s_templates.get(p_template.getID());
            if (l_old == null)
            {
                return;
            }
            if (l_old.getShippedByBridelin())
            {
                throw new WorkflowException("A template shipped with the server can't be deleted");
            }
            s_templates.remove(l_old.getID());
            for (Map.Entry<String, Assignment> l_entry : new ArrayList<Map.Entry<String, Assignment>>(s_assignments.entrySet()))
            {
                if (l_entry.getValue().m_templateId.equals(l_old.getID()))
                {
                    l_oldAssignments.put(l_entry.getKey(), l_entry.getValue());
                    s_assignments.remove(l_entry.getKey());
                }
            }
        }
        ContextImpl.addUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    s_templates.put(l_old.getID(), l_old);
                    s_assignments.putAll(l_oldAssignments);
                }
            }
        });
    }

    /**
     * Assigns the template to the directory (replacing any template assigned before). Needs the
     * right to set permissions on the directory and to use the template.
     */
    public static void assignTemplateToDirectory(WorkflowTemplate p_template, FileSystemDirectory p_directory, Context p_context) throws WorkflowException
    {
        String l_userId = userId(p_context);
        try
        {
            if (l_userId == null || !p_context.isEntryPermissionable(p_directory)
                || !WorkflowStandardSecurityManager.getInstance().canUseTemplate(p_template.getID(), l_userId, p_context))
            {
                throw new WorkflowException("The user may not assign the template to " + p_directory.getName());
            }
            Assignment l_new = new Assignment(p_template.getID(), p_directory.getEntryID(), p_directory.getName(),
                p_directory.getVirtualServer() == null ? null : p_directory.getVirtualServer().getName());
            putAssignment(l_new.m_entryId, l_new, p_context);
        }
        catch (WorkflowException l_e)
        {
            throw l_e;
        }
        catch (BridelinException l_e)
        {
            throw new WorkflowException(l_e);
        }
    }

    /**
     * Removes the template assignment of the directory, if any.
     */
    public static void removeTemplateFromDirectory(FileSystemDirectory p_directory, Context p_context) throws WorkflowException
    {
        try
        {
            if (!p_context.isEntryPermissionable(p_directory))
            {
                throw new WorkflowException("The user may not change the template of " + p_directory.getName());
            }
            putAssignment(p_directory.getEntryID(), null, p_context);
        }
        catch (WorkflowException l_e)
        {
            throw l_e;
        }
        catch (BridelinException l_e)
        {
            throw new WorkflowException(l_e);
        }
    }

    /**
     * The template assigned to the directory, or null.
     */
    public static WorkflowTemplate getTemplateAssignedToDirectory(FileSystemDirectory p_directory, Context p_context) throws WorkflowException
    {
        String l_templateId;
        synchronized (LOCK)
        {
            Assignment l_assignment = s_assignments.get(p_directory.getEntryID());
            l_templateId = l_assignment == null ? null : l_assignment.m_templateId;
        }
        return l_templateId == null ? null : getTemplateByID(l_templateId, p_context);
    }

    /**
     * The paths of the directories of the virtual server that have the template assigned, in the
     * order they were assigned.
     */
    public static String[] getTemplateAssignments(WorkflowTemplate p_template, VirtualServer p_virtualServer, Context p_context) throws WorkflowException
    {
        List<String> l_paths = new ArrayList<String>();
        String l_vsName = p_virtualServer == null ? null : p_virtualServer.getName();
        synchronized (LOCK)
        {
            for (Assignment l_assignment : s_assignments.values())
            {
                if (p_template != null && l_assignment.m_templateId.equals(p_template.getID())
                    && (l_vsName == null || l_assignment.m_virtualServer == null || l_vsName.equals(l_assignment.m_virtualServer)))
                {
                    l_paths.add(l_assignment.m_path);
                }
            }
        }
        return l_paths.toArray(new String[l_paths.size()]);
    }

    /**
     * The IDs of all saved templates (the security manager lists from them). Internal hook.
     */
    public static String[] getSavedTemplateIDs()
    {
        synchronized (LOCK)
        {
            seed();
            List<String> l_ids = new ArrayList<String>();
            for (WorkflowTemplate l_template : s_templates.values())
            {
                if (l_template.isSaved())
                {
                    l_ids.add(l_template.getID());
                }
            }
            return l_ids.toArray(new String[l_ids.size()]);
        }
    }

    /**
     * Saves a template copy: see WorkflowTemplate.save().
     */
    static void store(WorkflowTemplate p_template, Context p_context) throws WorkflowException
    {
        if (p_template.isSavingDisabled())
        {
            throw new WorkflowException("Saving of this copy of template " + p_template.getID() + " is disabled");
        }
        String l_userId = userId(p_context);
        if (l_userId == null)
        {
            throw new WorkflowException("No user to save the template");
        }
        final WorkflowTemplate l_old;
        synchronized (LOCK)
        {
            l_old = s_templates.get(p_template.getID());
        }
        if (l_old == null)
        {
            throw new WorkflowException("Template " + p_template.getID() + " does not exist");
        }
        if (l_old.getShippedByBridelin())
        {
            throw new WorkflowException("A template shipped with the server can't be changed");
        }
        if (l_old.isSaved())
        {
            checkCanAdmin(l_old.getID(), p_context);
        }
        else if (!l_userId.equals(l_old.getOwner())
            && !WorkflowStandardSecurityManager.getInstance().canAdminTemplate(l_old.getID(), l_userId, p_context))
        {
            throw new WorkflowException("Only the user who created template " + l_old.getID() + " may save it");
        }
        WorkflowTemplate l_new = p_template.copy(p_context);
        l_new.setModified(new Timestamp(System.currentTimeMillis()), l_userId);
        l_new.setSaved(true);
        if (l_new.getOwner() == null || l_new.getOwner().length() == 0)
        {
            l_new.setOwner(l_userId);
        }
        synchronized (LOCK)
        {
            s_templates.put(l_new.getID(), l_new);
        }
        p_template.setModified(l_new.getLastModified(), l_userId);
        ContextImpl.addUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    s_templates.put(l_old.getID(), l_old);
                }
            }
        });
    }

    private static void putAssignment(final String p_entryId, Assignment p_new, Context p_context)
    {
        final Assignment l_old;
        synchronized (LOCK)
        {
            l_old = p_new == null ? s_assignments.remove(p_entryId) : s_assignments.put(p_entryId, p_new);
        }
        ContextImpl.addUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    if (l_old == null)
                    {
                        s_assignments.remove(p_entryId);
                    }
                    else
                    {
                        s_assignments.put(p_entryId, l_old);
                    }
                }
            }
        });
    }

    private static void checkCanAdmin(String p_templateId, Context p_context) throws WorkflowException
    {
        String l_userId = userId(p_context);
        if (l_userId == null || !WorkflowStandardSecurityManager.getInstance().canAdminTemplate(p_templateId, l_userId, p_context))
        {
            throw new WorkflowException("The user may not administer template " + p_templateId);
        }
    }

    private static String userId(Context p_context)
    {
        try
        {
            if (p_context == null || p_context.getContextUser() == null)
            {
                return null;
            }
            return p_context.getContextUser().getPrincipalID();
        }
        catch (Exception l_e)
        {
            return null;
        }
    }

    /**
     * Puts the templates shipped with the server into the store, once.
     */
    private static void seed()
    {
        if (s_seeded)
        {
            return;
        }
        s_seeded = true;
        WorkflowTemplate l_approval = new WorkflowTemplate("T" + (s_nextId++), ShippedTemplates.getShippedTemplateOwner(), null);
        l_approval.setLabel("XM_LABEL_WF_SHIPPED_APPROVAL");
        l_approval.setDescription("XM_LABEL_WF_SHIPPED_APPROVAL_DESC");
        l_approval.setTemplateExtension(ShippedTemplates.APPROVAL_XML);
        l_approval.setShippedByBridelin(true);
        l_approval.setSaved(true);
        s_templates.put(l_approval.getID(), l_approval);
    }

    /**
     * A directory's template assignment.
     */
    private static class Assignment
    {
        final String m_templateId;
        final String m_entryId;
        final String m_path;
        final String m_virtualServer;

        Assignment(String p_templateId, String p_entryId, String p_path, String p_virtualServer)
        {
            m_templateId = p_templateId;
            m_entryId = p_entryId;
            m_path = p_path;
            m_virtualServer = p_virtualServer;
        }
    }
}
