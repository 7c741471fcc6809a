/*
 * Sorts Task objects for display, either by display name or by associated entry, using the other
 * key to break ties. It reverses the result when descending order is requested. The RequestData
 * given at construction supplies both the message bundle for display names and the context for
 * entry lookups.
 */
package com.bridelin.webui.tasks;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.comparators.AbstractComparator;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;

/**
 * <P>Title: TaskComparator.java</P>
 * <P>Description: Provides a way to sort a list of <code>Task</code> objects.</P>
 *
 */
public class TaskComparator extends AbstractComparator
{
  /**
   * Sort-key codes held in m_sortMethod and tested by compare.
   */
  public static final int SORT_BY_NAME = 0;
  public static final int SORT_BY_ENTRY = 1;
  public static final int SORT_BY_TYPE = 2;
  
  /**
   * Only ORDER_DESCENDING reverses the result. Any other value sorts ascending.
   */
  public static final int ORDER_ASCENDING = 0;
  public static final int ORDER_DESCENDING = 1;

  private int m_sortMethod;
  private int m_sortOrder;

  public TaskComparator(int p_sortMethod, int p_sortOrder, RequestData p_rd)
  {
    super(Task.class);
    m_sortOrder = p_sortOrder;
    m_sortMethod = p_sortMethod;
    m_rd = p_rd;
  }

  /**
   * Any exception, for example from a task whose entry is null, is logged, and the pair then
   * compares as equal (0).
   */
  public int compare(Task p_left, Task p_right)
  {
    int l_return = 0;

    try
    {
      if (m_sortMethod == SORT_BY_NAME)
      {
        // Names are compared in lower case, so "Delete Record" and "delete record" tie and are
        // then ordered by their entries.
        String l_leftDispName = p_left.getDisplayName(m_rd).toLowerCase();
        String l_rightDispName = p_right.getDisplayName(m_rd).toLowerCase();
        l_return = l_leftDispName.compareTo(l_rightDispName);

        // if the compared strings are the same, sort next by entry
        if (l_return == 0)
        {
          FileSystemEntry l_leftEntry = p_left.getEntry(true, m_rd.getContext());
          FileSystemEntry l_rightEntry = p_right.getEntry(true, m_rd.getContext());
          l_return =  compareEntries(l_leftEntry, l_rightEntry);
        }
      }
      else if (m_sortMethod == SORT_BY_ENTRY)
      {
        FileSystemEntry l_leftEntry = p_left.getEntry(true, m_rd.getContext());
        FileSystemEntry l_rightEntry = p_right.getEntry(true, m_rd.getContext());
        l_return =  compareEntries(l_leftEntry, l_rightEntry);

        // if the compared entries are the same, sort next by name
        if (l_return == 0)
        {
          String l_leftDispName = p_left.getDisplayName(m_rd).toLowerCase();
          String l_rightDispName = p_right.getDisplayName(m_rd).toLowerCase();
          l_return = l_leftDispName.compareTo(l_rightDispName);
        }
      }
    }
    catch(Exception l_ex)
    {
      WebuiLog.logError("TaskComparator:988", "Error comparing tasks", l_ex );
    }

    // Descending order negates the result, for example 3 becomes -3. A tie stays 0.
    if (m_sortOrder == ORDER_DESCENDING)
      l_return = -1 * l_return;

    return l_return;
  }

  protected int compareEntries(FileSystemEntry p_left, FileSystemEntry p_right)
  {
    // Directories sort before files whatever their names, so directory "zeta" precedes file
    // "alpha". Entries of the same kind are compared by lowercase name.
    if ((p_left instanceof FileSystemDirectory) && (p_right instanceof FileSystemFile))
      return -1;
    else if ((p_left instanceof FileSystemFile) && (p_right instanceof FileSystemDirectory))
      return 1;

    String l_leftName = p_left.getName().toLowerCase();
    String l_rightName = p_right.getName().toLowerCase();
    return l_leftName.compareTo(l_rightName);
  }


  /**
   * Kept for the whole comparator's life and used by every compare call.
   */
  private RequestData m_rd = null;

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/tasks/TaskComparator.java#1 $");
  }
}
