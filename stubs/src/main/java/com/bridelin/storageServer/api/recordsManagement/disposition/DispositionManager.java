// Stand-in for the document-management server's records manager: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.recordsManagement.disposition;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.EntryWriteException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.State;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The records manager's disposition side: the registry of disposition rules and retention phases
 * of each virtual server, their assignment to record categories and folders (also written as the
 * entry's disposition rule property), and the disposition schedules of records and record
 * folders with their computed states. Every change made under a context registers its undo.
 */
public class DispositionManager
{
    /** Guards every registry, rule, phase and schedule of the records manager. */
    static final Object LOCK = new Object();

    public static DispositionRule createDispositionRule(String p_name, String p_description, VirtualServer p_vServer, Context p_context) throws BridelinException
    {
        String l_name = checkName(p_name);
        synchronized (LOCK)
        {
            if (findByName(DispositionRule.class, l_name, p_vServer) != null)
                throw new InvalidDispositionActionException("A disposition rule named " + l_name + " already exists");
            DispositionRule l_rule = new DispositionRule(l_name, p_description, p_vServer);
            register(s_rules, p_vServer, l_rule, p_context);
            return l_rule;
        }
    }

    public static RetentionPhase createRetentionPhase(String p_name, String p_description, VirtualServer p_vServer, Context p_context) throws BridelinException
    {
        String l_name = checkName(p_name);
        synchronized (LOCK)
        {
            if (findByName(RetentionPhase.class, l_name, p_vServer) != null)
                throw new InvalidDispositionActionException("A retention phase named " + l_name + " already exists");
            RetentionPhase l_phase = new RetentionPhase(l_name, p_description, p_vServer);
            register(s_phases, p_vServer, l_phase, p_context);
            return l_phase;
        }
    }

    /** Deletes a rule; the categories and folders it was assigned to are left without a rule. */
    public static void deleteDispositionRule(final DispositionRule p_rule, Context p_context) throws BridelinException
    {
        List l_unassigned = new ArrayList();
        synchronized (LOCK)
        {
            p_rule.checkNotDeleted();
            Iterator l_iter = new ArrayList(s_assignments.entrySet()).iterator();
            while (l_iter.hasNext())
            {
                Map.Entry l_assignment = (Map.Entry)l_iter.next();
                if (l_assignment.getValue() == p_rule)
                {
                    assign((String)l_assignment.getKey(), null, p_context);
                    l_unassigned.add(l_assignment.getKey());
                }
            }
            unregister(s_rules, p_rule, p_context);
        }
        for (int i = 0; i < l_unassigned.size(); i++)
            StoreLink.writeRuleName((String)l_unassigned.get(i), null, p_context);
    }

    /** Deletes a phase that no rule uses; a phase in use gives InvalidDispositionActionException. */
    public static void deleteRetentionPhase(RetentionPhase p_phase, Context p_context) throws BridelinException
    {
        synchronized (LOCK)
        {
            p_phase.checkNotDeleted();
            List l_rules = list(s_rules, p_phase.virtualServer());
            for (int i = 0; i < l_rules.size(); i++)
            {
                DispositionRule l_rule = (DispositionRule)l_rules.get(i);
                if (l_rule.phases().contains(p_phase))
                    throw new InvalidDispositionActionException("Phase " + p_phase.name() + " is used by rule " + l_rule.name());
            }
            unregister(s_phases, p_phase, p_context);
        }
    }

    /** The rule with this name in the virtual server, or null. */
    public static DispositionRule findDispositionRule(String p_name, VirtualServer p_vServer, Context p_context) throws BridelinException
    {
        synchronized (LOCK)
        {
            return p_name == null ? null : (DispositionRule)findByName(DispositionRule.class, p_name.trim(), p_vServer);
        }
    }

    /** The phase with this name in the virtual server, or null. */
    public static RetentionPhase findRetentionPhase(String p_name, VirtualServer p_vServer, Context p_context) throws BridelinException
    {
        synchronized (LOCK)
        {
            return p_name == null ? null : (RetentionPhase)findByName(RetentionPhase.class, p_name.trim(), p_vServer);
        }
    }

    public static DispositionRule[] getAllDispositionRules(VirtualServer p_vServer, Context p_context) throws BridelinException
    {
        synchronized (LOCK)
        {
            List l_rules = list(s_rules, p_vServer);
            return (DispositionRule[])l_rules.toArray(new DispositionRule[l_rules.size()]);
        }
    }

    public static RetentionPhase[] getAllRetentionPhases(VirtualServer p_vServer, Context p_context) throws BridelinException
    {
        synchronized (LOCK)
        {
            List l_phases = list(s_phases, p_vServer);
            return (RetentionPhase[])l_phases.toArray(new RetentionPhase[l_phases.size()]);
        }
    }

    /**
     * The rules whose name and description contain the given texts (ignoring case; empty or null
     * matches all) and, when p_phase is not null, that list that phase.
     */
    public static DispositionRule[] searchForDispositionRules(String p_name, String p_description, VirtualServer p_vServer, RetentionPhase p_phase, Context p_context) throws BridelinException
    {
        synchronized (LOCK)
        {
            List l_ret = new ArrayList();
            List l_rules = list(s_rules, p_vServer);
            for (int i = 0; i < l_rules.size(); i++)
            {
                DispositionRule l_rule = (DispositionRule)l_rules.get(i);
                if (contains(l_rule.getName(p_context), p_name) && contains(l_rule.getDescription(p_context), p_description)
                    && (p_phase == null || l_rule.phases().contains(p_phase)))
                    l_ret.add(l_rule);
            }
            return (DispositionRule[])l_ret.toArray(new DispositionRule[l_ret.size()]);
        }
    }

    /**
     * The rule that governs a record category or folder: the one assigned to it, else the one of
     * its nearest parent category or folder that has one; null if none.
     */
    public static DispositionRule getDispositionRule(FileSystemDirectory p_directory, Context p_context) throws BridelinException
    {
        return ruleFrom(p_directory, p_context);
    }

    /**
     * Assigns a rule to a record category or record folder (replacing any other); the rule's name
     * is written in the directory's disposition rule property.
     */
    public static void setDispositionRule(DispositionRule p_rule, FileSystemDirectory p_directory, Context p_context) throws BridelinException
    {
        if (p_directory == null)
            throw new InvalidDispositionActionException("No category or folder to assign the rule to");
        if (!StoreLink.isRecordCategory(p_directory) && !StoreLink.isRecordFolder(p_directory))
            throw new InvalidDispositionActionException(p_directory.getName() + " is neither a record category nor a record folder");
        if (p_context != null && !p_context.isEntryWriteable(p_directory))
            throw new EntryWriteException(p_directory.getVirtualServer(), p_directory.getName(), p_context);
        synchronized (LOCK)
        {
            if (p_rule != null)
            {
                p_rule.checkNotDeleted();
                if (!sameServer(p_rule.virtualServer(), p_directory.getVirtualServer()))
                    throw new InvalidDispositionActionException("Rule " + p_rule.name() + " belongs to another virtual server");
            }
            assign(p_directory.getEntryID(), p_rule, p_context);
        }
        StoreLink.writeRuleName(p_directory.getEntryID(), p_rule == null ? null : p_rule.getName(p_context), p_context);
        refreshBelow(p_directory, p_context);
    }

    /**
     * The schedule of a record or record folder (a record inside a record folder gets its
     * folder's); null for any other entry.
     */
    public static DispositionSchedule getDispositionSchedule(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        DispositionSchedule l_schedule = scheduleFor(p_entry, p_context);
        if (l_schedule != null)
            refresh(l_schedule, p_context);
        return l_schedule;
    }

    /** The current states of a record's or record folder's schedule; empty for any other entry. */
    public static State[] getStates(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        DispositionSchedule l_schedule = scheduleFor(p_entry, p_context);
        if (l_schedule == null)
            return new State[0];
        List l_states = refresh(l_schedule, p_context).m_states;
        return (State[])l_states.toArray(new State[l_states.size()]);
    }

    /** Freezes the schedule (no final disposition while frozen); AlreadyFrozenException if it is frozen. */
    public static void freeze(FileSystemEntry p_entry, String p_comment, Context p_context) throws BridelinException
    {
        DispositionSchedule l_schedule = scheduleForChange(p_entry, p_context);
        synchronized (LOCK)
        {
            l_schedule.freeze(true, p_comment, p_context);
        }
        refresh(l_schedule, p_context);
    }

    /** Unfreezes the schedule; NotFrozenException if it is not frozen. */
    public static void unfreeze(FileSystemEntry p_entry, String p_comment, Context p_context) throws BridelinException
    {
        DispositionSchedule l_schedule = scheduleForChange(p_entry, p_context);
        synchronized (LOCK)
        {
            l_schedule.freeze(false, p_comment, p_context);
        }
        refresh(l_schedule, p_context);
    }

    /**
     * Reverses the cutoff of a record folder or of a record filed directly in a category: the
     * entry is pre-cutoff again and its cutoff criteria count from now; the tasks offered for it are
     * withdrawn (the refresh offers what is due again). Refused when it is not cut
     * off, when a final disposition was carried out since, for a record inside a record folder,
     * and (AlreadyFrozenException) when p_refuseIfFrozen and the schedule is frozen.
     */
    public static void reverseCutoff(FileSystemEntry p_entry, boolean p_refuseIfFrozen, Context p_context) throws BridelinException
    {
        if (p_entry != null && StoreLink.isRecord(p_entry) && StoreLink.isInRecordFolder(p_entry))
            throw new InvalidDispositionActionException("The cutoff of a record inside a record folder goes with its folder");
        DispositionSchedule l_schedule = scheduleForChange(p_entry, p_context);
        DispositionSchedule.Timeline l_tl = refresh(l_schedule, p_context);
        String l_name = p_entry.getName();
        synchronized (LOCK)
        {
            if (p_refuseIfFrozen && l_schedule.isFrozen())
                throw new AlreadyFrozenException("The disposition schedule is frozen");
            if (l_tl.m_cutoffAt == null)
                throw new InvalidDispositionActionException(l_name + " is not cut off");
            if (l_schedule.disposedAfter(l_tl.m_cutoffAt))
                throw new InvalidDispositionActionException("A final disposition of " + l_name + " was carried out after its cutoff");
            l_schedule.reverseCutoff(p_context);
        }
        completeTasks(l_schedule, null, p_context);
        refresh(l_schedule, p_context);
    }

    /** Records that a transferred record or folder was transferred back in at p_time; its schedule goes on from there. */
    public static void markEntryUnTransferred(FileSystemEntry p_entry, Timestamp p_time, Context p_context) throws BridelinException
    {
        DispositionSchedule l_schedule = scheduleForChange(p_entry, p_context);
        String l_name = p_entry.getName();
        synchronized (LOCK)
        {
            if (!l_schedule.untransfer(p_time, p_context))
                throw new InvalidDispositionActionException(l_name + " is not transferred");
        }
        refresh(l_schedule, p_context);
    }

    // ---- internal hooks of the records manager (RecordsManager5015, RecordsManagementUtil) ----

    /**
     * Internal hook for RecordsManager5015: starts the schedule of an entry just made a record
     * folder, or a record outside a record folder (filed now).
     */
    public static void startSchedule(final FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        if (StoreLink.isRecord(p_entry) && StoreLink.isInRecordFolder(p_entry))
            return; // goes with its folder's schedule
        final String l_id = p_entry.getEntryID();
        boolean l_folder = StoreLink.isRecordFolder(p_entry);
        synchronized (LOCK)
        {
            if (s_schedules.containsKey(l_id))
                return;
            s_schedules.put(l_id, new DispositionSchedule(l_id, p_entry.getVirtualServer(), l_folder, new Timestamp(System.currentTimeMillis())));
            ContextImpl.addUndo(p_context, new Runnable() { public void run() { synchronized (LOCK) { s_schedules.remove(l_id); } } });
        }
        refresh(scheduleFor(p_entry, p_context), p_context);
    }

    /**
     * Internal hook for RecordsManager5015.transferEntry: the entry (or its folder) must be pending
     * transfer and not frozen; records the transfer and returns its location.
     */
    public static String markEntryTransferred(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        return dispose(p_entry, DispositionSchedule.KIND_TRANSFER, p_context);
    }

    /** Internal hook for RecordsManager5015.accedeEntry: as markEntryTransferred, for a pending accession. */
    public static String markEntryAcceded(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        return dispose(p_entry, DispositionSchedule.KIND_ACCEDE, p_context);
    }

    /** Internal hook for RecordsManager5015.destroyEntry: as markEntryTransferred, for a pending destruction. */
    public static void markEntryDestroyed(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        dispose(p_entry, DispositionSchedule.KIND_DESTROY, p_context);
    }

    /**
     * Internal hook (through RecordsManagementUtil.refreshDispositionStates): recomputes every
     * schedule of the virtual server, so the stored state codes follow the clock.
     */
    public static void refreshStates(VirtualServer p_vServer) throws BridelinException
    {
        List l_schedules = new ArrayList();
        synchronized (LOCK)
        {
            Iterator l_iter = s_schedules.values().iterator();
            while (l_iter.hasNext())
            {
                DispositionSchedule l_schedule = (DispositionSchedule)l_iter.next();
                if (p_vServer == null || sameServer(l_schedule.virtualServer(), p_vServer))
                    l_schedules.add(l_schedule);
            }
        }
        for (int i = 0; i < l_schedules.size(); i++)
            refresh((DispositionSchedule)l_schedules.get(i), null);
    }

    // ---- package internals ----

    static String checkName(String p_name) throws InvalidDispositionActionException
    {
        if (p_name == null || p_name.trim().length() == 0)
            throw new InvalidDispositionActionException("A name is required");
        return p_name.trim();
    }

    static boolean sameServer(VirtualServer p_one, VirtualServer p_other)
    {
        return key(p_one).equals(key(p_other));
    }

    /** The rule or phase (by the class asked) with this name in the virtual server, or null (under the lock). */
    static DispositionDesignBase findByName(Class p_class, String p_name, VirtualServer p_vServer)
    {
        List l_list = list(p_class == DispositionRule.class ? s_rules : s_phases, p_vServer);
        for (int i = 0; i < l_list.size(); i++)
        {
            DispositionDesignBase l_item = (DispositionDesignBase)l_list.get(i);
            if (l_item.name().equals(p_name))
                return l_item;
        }
        return null;
    }

    /** Rewrites the disposition rule property of the directories the rule is assigned to (after a rename). */
    static void writeRuleProperties(DispositionRule p_rule, Context p_context) throws BridelinException
    {
        List l_ids = new ArrayList();
        String l_name;
        synchronized (LOCK)
        {
            l_name = p_rule.name();
            Iterator l_iter = s_assignments.entrySet().iterator();
            while (l_iter.hasNext())
            {
                Map.Entry l_assignment = (Map.Entry)l_iter.next();
                if (l_assignment.getValue() == p_rule)
                    l_ids.add(l_assignment.getKey());
            }
        }
        for (int i = 0; i < l_ids.size(); i++)
            StoreLink.writeRuleName((String)l_ids.get(i), l_name, p_context);
    }

    /** The rule governing a schedule's entry now. */
    static DispositionRule governingRule(DispositionSchedule p_schedule, Context p_context) throws BridelinException
    {
        FileSystemEntry l_entry = StoreLink.entry(p_schedule.entryID());
        if (l_entry == null)
            return null;
        return ruleFrom(p_schedule.isFolder() ? l_entry : StoreLink.parent(l_entry), p_context);
    }

    /** Closes the workflow tasks offered for the schedule's entry under that name. */
    static void completeTasks(DispositionSchedule p_schedule, String p_taskName, Context p_context) throws BridelinException
    {
        StoreLink.completeTasks(p_schedule.entryID(), p_taskName, p_context);
    }

    /**
     * Recomputes a schedule's states: reads the entry's supersession and closing, offers the due
     * tasks, and writes the state codes and the vital record review date on the entry when they
     * changed. These derived writes are made as the system (not undone with the request).
     */
    static DispositionSchedule.Timeline refresh(DispositionSchedule p_schedule, Context p_context) throws BridelinException
    {
        FileSystemEntry l_entry = StoreLink.entry(p_schedule.entryID());
        long l_now = System.currentTimeMillis();
        DispositionRule l_rule = l_entry == null ? null : governingRule(p_schedule, p_context);
        DispositionSchedule.Timeline l_tl;
        List l_toOffer = new ArrayList();
        String l_codes;
        boolean l_write;
        boolean l_superseded = l_entry != null && StoreLink.isSuperseded(l_entry);
        boolean l_closed = l_entry != null && StoreLink.isClosed(l_entry);
        synchronized (LOCK)
        {
            if (l_entry != null)
                p_schedule.observe(l_superseded, l_closed, l_now);
            l_tl = p_schedule.compute(l_rule, l_now);
            for (int i = 0; i < l_tl.m_due.size(); i++)
            {
                ScheduleFacts.DueTask l_task = (ScheduleFacts.DueTask)l_tl.m_due.get(i);
                if (p_schedule.offeredTasks().add(l_task.m_key))
                    l_toOffer.add(l_task);
            }
            l_codes = l_tl.m_codes.toString();
            l_write = l_entry != null && !l_codes.equals(p_schedule.writtenCodes());
            if (l_write)
                p_schedule.setWrittenCodes(l_codes);
        }
        if (l_entry == null)
            return l_tl;
        for (int i = 0; i < l_toOffer.size(); i++)
        {
            ScheduleFacts.DueTask l_task = (ScheduleFacts.DueTask)l_toOffer.get(i);
            StoreLink.offerTask(l_task.m_name, l_task.m_ability, l_entry);
        }
        if (l_write)
        {
            long[] l_values = new long[l_tl.m_codes.size()];
            for (int i = 0; i < l_values.length; i++)
                l_values[i] = ((Long)l_tl.m_codes.get(i)).longValue();
            StoreLink.writeStateCodes(l_entry, l_values);
        }
        StoreLink.writeNextReviewDate(l_entry, l_now);
        return l_tl;
    }

    // ---- private ----

    private static String dispose(FileSystemEntry p_entry, int p_kind, Context p_context) throws BridelinException
    {
        if (p_entry != null && StoreLink.isRecord(p_entry) && StoreLink.isInRecordFolder(p_entry))
            throw new InvalidDispositionActionException("A record inside a record folder is disposed of with its folder");
        DispositionSchedule l_schedule = scheduleForChange(p_entry, p_context);
        DispositionSchedule.Timeline l_tl = refresh(l_schedule, p_context);
        String l_location;
        String l_name = p_entry.getName();
        synchronized (LOCK)
        {
            if (l_schedule.isFrozen())
                throw new AlreadyFrozenException("The disposition schedule of " + l_name + " is frozen");
            if (l_tl.m_pendingKind != p_kind)
                throw new InvalidDispositionActionException(l_name + " is not pending " + (p_kind == DispositionSchedule.KIND_TRANSFER ? "transfer" : (p_kind == DispositionSchedule.KIND_ACCEDE ? "accession" : "destruction")));
            l_location = l_tl.m_pendingLocation;
            l_schedule.addDisposition(l_tl.m_pendingPhase, p_kind, l_location, p_context);
        }
        refresh(l_schedule, p_context);
        return l_location;
    }

    /** The schedule of an entry, made on first use for records and folders that have none yet; null for other entries. */
    private static DispositionSchedule scheduleFor(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        if (p_entry == null)
            return null;
        FileSystemEntry l_unit = p_entry;
        if (StoreLink.isRecord(p_entry))
        {
            if (StoreLink.isInRecordFolder(p_entry))
                l_unit = StoreLink.parent(p_entry);
        }
        else if (!StoreLink.isRecordFolder(p_entry))
            return null;
        if (l_unit == null)
            return null;
        boolean l_folder = StoreLink.isRecordFolder(l_unit);
        synchronized (LOCK)
        {
            DispositionSchedule l_schedule = (DispositionSchedule)s_schedules.get(l_unit.getEntryID());
            if (l_schedule == null)
            {
                // an entry that became a record or folder without the records manager: filed when first seen
                l_schedule = new DispositionSchedule(l_unit.getEntryID(), l_unit.getVirtualServer(), l_folder, new Timestamp(System.currentTimeMillis()));
                s_schedules.put(l_unit.getEntryID(), l_schedule);
            }
            return l_schedule;
        }
    }

    /** As scheduleFor, for an action: the entry must be a record or folder the user may change. */
    private static DispositionSchedule scheduleForChange(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        DispositionSchedule l_schedule = scheduleFor(p_entry, p_context);
        if (l_schedule == null)
            throw new InvalidDispositionActionException((p_entry == null ? "null" : p_entry.getName()) + " is neither a record nor a record folder");
        if (p_context != null && !p_context.isEntryWriteable(p_entry))
            throw new EntryWriteException(p_entry.getVirtualServer(), p_entry.getName(), p_context);
        return l_schedule;
    }

    /** The rule assigned to p_entry or its nearest ancestor (up to the records root), or null. */
    private static DispositionRule ruleFrom(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        FileSystemEntry l_current = p_entry;
        while (l_current != null && StoreLink.isInRecordsSpace(l_current))
        {
            synchronized (LOCK)
            {
                DispositionRule l_rule = (DispositionRule)s_assignments.get(l_current.getEntryID());
                if (l_rule != null && !l_rule.m_deleted)
                    return l_rule;
            }
            l_current = StoreLink.parent(l_current);
        }
        return null;
    }

    /** Sets (or with null removes) the rule of a directory in the registry (under the lock; the caller writes the property). */
    private static void assign(final String p_entryID, DispositionRule p_rule, Context p_context) throws BridelinException
    {
        final DispositionRule l_old = (DispositionRule)s_assignments.get(p_entryID);
        if (p_rule == null)
            s_assignments.remove(p_entryID);
        else
            s_assignments.put(p_entryID, p_rule);
        ContextImpl.addUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    if (l_old == null)
                        s_assignments.remove(p_entryID);
                    else
                        s_assignments.put(p_entryID, l_old);
                }
            }
        });
    }

    /** Refreshes the schedules of a category's or folder's records and folders after its rule changed. */
    private static void refreshBelow(FileSystemDirectory p_directory, Context p_context) throws BridelinException
    {
        List l_schedules = new ArrayList();
        synchronized (LOCK)
        {
            l_schedules.addAll(s_schedules.values());
        }
        for (int i = 0; i < l_schedules.size(); i++)
        {
            DispositionSchedule l_schedule = (DispositionSchedule)l_schedules.get(i);
            FileSystemEntry l_entry = StoreLink.entry(l_schedule.entryID());
            if (l_entry != null && (l_entry.getName() + "/").startsWith(p_directory.getName() + "/"))
                refresh(l_schedule, p_context);
        }
    }

    private static void register(final Map p_registry, final VirtualServer p_vServer, final DispositionDesignBase p_item, Context p_context)
    {
        list(p_registry, p_vServer).add(p_item);
        ContextImpl.addUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    list(p_registry, p_vServer).remove(p_item);
                    p_item.m_deleted = true;
                }
            }
        });
    }

    private static void unregister(final Map p_registry, final DispositionDesignBase p_item, Context p_context)
    {
        final List l_list = list(p_registry, p_item.virtualServer());
        final int l_index = l_list.indexOf(p_item);
        l_list.remove(p_item);
        p_item.m_deleted = true;
        ContextImpl.addUndo(p_context, new Runnable()
        {
            public void run()
            {
                synchronized (LOCK)
                {
                    p_item.m_deleted = false;
                    if (!l_list.contains(p_item))
                        l_list.add(Math.max(0, Math.min(l_index, l_list.size())), p_item);
                }
            }
        });
    }

    private static List list(Map p_registry, VirtualServer p_vServer)
    {
        String l_key = key(p_vServer);
        List l_list = (List)p_registry.get(l_key);
        if (l_list == null)
        {
            l_list = new ArrayList();
            p_registry.put(l_key, l_list);
        }
        return l_list;
    }

    private static String key(VirtualServer p_vServer)
    {
        return p_vServer == null ? "" : p_vServer.getName();
    }

    private static boolean contains(String p_text, String p_part)
    {
        return p_part == null || p_part.length() == 0 || (p_text != null && p_text.toLowerCase().indexOf(p_part.toLowerCase()) >= 0);
    }

    private static final Map s_rules = new HashMap();
    private static final Map s_phases = new HashMap();
    private static final Map s_assignments = new HashMap();
    private static final Map s_schedules = new HashMap();
}
