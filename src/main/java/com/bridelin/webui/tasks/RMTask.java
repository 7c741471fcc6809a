/*
 * Presents workflow Activity objects assigned to a user's principal under "TASK_ROLE" as tasks
 * tied to a file system entry. The entry ID comes from the activity's FILE_SYSTEM_ENTRY operand,
 * or from the root process's operand when the activity has none. That ID is resolved through
 * FileSystem.findEntryFromEntryID. getRmTasks keeps activities whose entry resolves and is
 * readable, and getRmTasksForRecord also requires the ID to match a given entry. The entry and the
 * display name are resolved lazily, while equality and hashing use only the activity ID.
 */
package com.bridelin.webui.tasks;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;
import com.bridelin.workflow.api.ProcessManager;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.engine.Activity;
import com.bridelin.workflow.api.engine.Operand;

import java.util.Vector;

/**
 * <P>Title: RMTask.java</P>
 * <P>Description: Representation of a workflow <code>Activity</code> as a task.</P>
 */
public class RMTask implements Task
{
  public FileSystemEntry getEntry(boolean checkReadable, Context p_context) throws BridelinException
  {
    // Only a successful lookup is cached. A missing or unreadable entry leaves m_entry null, so
    // the next call repeats the lookup. Once an entry is cached, later calls return it without
    // checking readability again.
    if (m_entry == null)
    {
      FileSystemEntry l_entry = getEntryForActivity(getActivity(), p_context);
      // When checkReadable is false, the resolved entry is cached even if the context could not
      // read it.
      if ((l_entry != null) && ((!checkReadable) || (p_context.isEntryReadable(l_entry))))
      {
        m_entry = l_entry;
      }
    }

    return m_entry;
  }

  public Activity getActivity()
  {
    return m_activity;
  }

  public UserBase getUser()
  {
    return m_user;
  }

  /**
   * <P>Gets the display name.</P>
   */
  public String getDisplayName(RequestData p_rd) throws BridelinException
  {
    // The display name is the value of the activity's TASK operand, cached after the first call.
    // It is an empty string when there is no activity or no such operand.
    if (m_dispName == null)
    {
      m_dispName = "";

      Activity l_activity = getActivity();
      Operand l_op = null;
      if (l_activity != null)
        l_op = getActivity().getOperand("TASK");
      if (l_op != null)
        m_dispName = l_op.getValue();
    }

    return m_dispName;
  }

  //
  // Static Methods
  //

  public static RMTask[] getRmTasks(UserBase p_user, Context p_context) throws BridelinException
  {
    // A null result from the search is treated as an empty list of activities.
    Activity[] l_activities = ProcessManager.findTasksForDisplay(p_user.getPrincipalID(), "TASK_ROLE", p_context);

    if (l_activities == null)
      l_activities = new Activity[0];

    RMTask l_aTask = null;
    Vector l_taskVect = new Vector();

    for (int i=0; i<l_activities.length; i++)
    {
      l_aTask = new RMTask(p_user, l_activities[i]);
      // Calling getEntry with a readability check both filters out tasks whose entry cannot be
      // resolved or read and fills each kept task's entry cache.
      if (l_aTask.getEntry(true, p_context) != null)
        l_taskVect.add(l_aTask);
      else
      {
        if (WebuiLog.m_bTraceOn)
          WebuiLog.logTrace("RMTask:116","Unable to find entry for task with activity ID: " + l_activities[i].getId());
      }
    }

    RMTask[] l_tasks = new RMTask[l_taskVect.size()];
    l_taskVect.copyInto(l_tasks);

    return l_tasks;
  }

  public static RMTask[] getRmTasksForRecord(UserBase p_user, FileSystemEntry p_entry, Context p_context) throws BridelinException
  {
    Activity[] l_activities = null;

    l_activities = ProcessManager.findTasksForDisplay(p_user.getPrincipalID(), "TASK_ROLE", p_context);

    if (l_activities == null)
      l_activities = new Activity[0];

    Vector l_taskVect = new Vector();
    for (int i=0; i<l_activities.length; i++)
    {
      RMTask l_aTask = new RMTask(p_user, l_activities[i]);
      // The entry ID is compared as a string first. The && short-circuits, so the file system
      // lookup in getEntry only runs for activities that point at p_entry, which must be non-null.
      String l_entryIdForActivity = getFileSystemEntryID(l_activities[i], p_context);
      if (l_entryIdForActivity != null)
      {
        if (p_entry.getEntryID().equals(l_entryIdForActivity) && (l_aTask.getEntry(true, p_context) != null))
          l_taskVect.add(l_aTask);
      }
      else
      {
        if (WebuiLog.m_bTraceOn)
          WebuiLog.logTrace("RMTask:153", "Unable to find entry ID for task with activity ID: " + l_activities[i].getId());
      }
    }

    RMTask[] l_tasks = new RMTask[l_taskVect.size()];
    l_taskVect.copyInto(l_tasks);
    return l_tasks;
  }

  /**
   * <P>Determines if the given object is an instance of <code>RMTask</code>
   * and has the same activity as this task.</P>
   */
  public boolean equals(Object p_o)
  {
    boolean l_equal = false;
    if (p_o instanceof RMTask)
    {
      RMTask p_theOtherTask = (RMTask) p_o;
      try
      {
        // Tasks are equal when their activity IDs match. A WorkflowException while reading an ID
        // is logged, and the tasks count as unequal.
        if (p_theOtherTask.getActivity().getId().equals(this.getActivity().getId()))
          l_equal = true;
      }
      catch(WorkflowException p_ex)
      {
        WebuiLog.logError("RMTask:163","Exception in equals", p_ex );
      }
    }
    return l_equal;
  }

  /**
   * <P>Computes a hash code for this object based on the activity ID.</P>
   */
  public int hashCode()
  {
    // The hash is the activity ID's hash, matching equals. It falls back to 0 when reading the ID
    // throws, and the error is logged.
    int l_hash = 0;
    try
    {
      l_hash = getActivity().getId().hashCode();
    }
    catch(WorkflowException p_ex)
    {
      WebuiLog.logError("RMTask:176","Exception in hashCode", p_ex );
    }
    return l_hash;
  }

  //
  // Protected & Private Methods
  //

  /**
   * <P>Can not be externally instantiated; must use a public static method.</P>
   */
  protected RMTask(UserBase p_user, Activity p_activity) throws BridelinException
  {
    // No lookup happens here. The entry is resolved only when getEntry is first called.
    m_activity = p_activity;
    m_user = p_user;
  }

  private FileSystemEntry getEntryForActivity(Activity p_activity, Context p_context) throws BridelinException
  {
    FileSystemEntry l_entry = null;
    // Yields null when neither the activity nor its root process carries an entry ID, and then no
    // file system lookup is made.
    String l_entryId = getFileSystemEntryID(p_activity, p_context);
    if (l_entryId != null)
    {
      l_entry = FileSystem.findEntryFromEntryID(l_entryId, p_context);
    }
    return l_entry;
  }

  private static String getFileSystemEntryID(Activity p_activity, Context p_context) throws WorkflowException
  {
    String l_entryId = null;

    // The activity's own operand takes precedence. The root process is consulted only when the
    // activity lacks FILE_SYSTEM_ENTRY.
    Operand l_op1 = p_activity.getOperand("FILE_SYSTEM_ENTRY");
    if (l_op1 != null)
    {
      l_entryId = l_op1.getValue();
    }
    else
    {
      Operand l_op2 = p_activity.getRootProcessForDisplay().getOperand("FILE_SYSTEM_ENTRY");
      if (l_op2 != null)
        l_entryId = l_op2.getValue();
    }

    return l_entryId;
  }

  /**
   * Lazily filled by getEntry. It stays null until a lookup succeeds.
   */
  private FileSystemEntry m_entry = null;
  private Activity m_activity = null;
  private UserBase m_user = null;
  private String m_dispName = null;

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/tasks/RMTask.java#1 $");
  }
}
