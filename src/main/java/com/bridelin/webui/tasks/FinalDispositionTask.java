/*
 * Builds the final-disposition tasks for records below the records-management root by running
 * WebDAV DASL searches. Each static finder sends a basicsearch request over the whole subtree
 * below that root, matching one fixed STATE value. It turns each non-null result entry that the
 * given user may read into a task of the matching kind. getAllTasks merges the three lists through
 * a HashSet, which relies on equals and hashCode comparing the entry ID and the kind. A display
 * name is built only on the first request and then cached in the instance.
 */
package com.bridelin.webui.tasks;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.dasl.api.DaslResultSet;
import com.bridelin.webdav.dasl.api.DaslStatement;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

/**
 * Task for final disposition tasks.
 */
public class FinalDispositionTask implements Task
{
  /**
   * Kind codes held in m_type. Each finder tags its results with one of these, and equals and
   * hashCode include the code, so one entry under two kinds gives two distinct tasks.
   */
  public static final int ACCEDE_TASK = 0;
  public static final int DELETE_TASK = 1;
  public static final int TRANSFER_TASK = 2;

  public int getType()
  {
    return m_type;
  }

  /**
   * Gets the display name.
   *
   * @param p_rd rd
   * @return display name
   * @throws BridelinException bridelin exception
   */
  public String getDisplayName(RequestData p_rd) throws BridelinException
  {
    // The name is built once and cached. A later call with a different RequestData, and so
    // possibly a different message bundle, still gets the first result.
    if (m_dispName == null)
    {
      // Starting from an empty string means an unrecognised kind code yields "" rather than null,
      // and the cache still counts as filled.
      m_dispName = "";

      // The accede and transfer names format a bundle message around a location that TaskUi
      // derives from the entry. The delete name is a plain bundle string.
      if (getType() == ACCEDE_TASK)
      {
        m_dispName = p_rd.getMessageBundle().getFormattedString("FINAL_DISPOSITION_ACCESS_TO", TaskUi.getAccedeLocation(getEntry(true, p_rd.getContext()), p_rd));
      }
      else if (getType() == DELETE_TASK)
        m_dispName = p_rd.getMessageBundle().getString("DELETE_REC");
      else if (getType() == TRANSFER_TASK)
        m_dispName = p_rd.getMessageBundle().getFormattedString("FINAL_DISPOSITION_TRANSFER_TO", TaskUi.getTransferLocation(getEntry(true, p_rd.getContext()), p_rd));
    }

    return m_dispName;
  }
  
  /**
   * Returns the FileSystemEntry associated with this task.
   * 
   * @param checkReadable  ignored
   * @param p_context      ignored
   */
  public FileSystemEntry getEntry(boolean checkReadable, Context p_context) throws BridelinException
  {
    // Returns the entry fixed at construction. The finders have already filtered entries with
    // isEntryReadable for the requesting user, and no further check happens here.
    return m_entry;
  }

  //
  // Static Methods
  //

  public static FinalDispositionTask[] getAccedeTasks(VirtualServer p_vServer, UserBase p_user, Context p_context) throws BridelinException
  {
    FinalDispositionTask[] l_tasks = null;

    // objects with a certain STATE
    String l_namespace = "http://www.bridelin.com/namespaces/StorageServer";
    // The search scope is the context's WebDAV URL followed by the HTTP-safe encoding of the
    // records-management root directory path.
    String l_href = WebuiUtil.getWebDavURL(p_vServer, p_context) + ServletUtil.string2HttpSafe(RecordsManager5015.getRMRootDirectory(p_vServer));

    // DASL basicsearch with depth infinity under l_href, keeping entries whose STATE property in
    // namespace X equals the literal. Only getcontentlength is selected, because the entries
    // themselves are read from the result set.
    StringBuilder l_query = new StringBuilder()
    .append("<?xml version=\"1.0\"?>\n")
    .append("  <D:searchrequest xmlns:D=\"DAV:\" xmlns:X=\"").append(l_namespace).append("\">\n")
    .append("    <D:basicsearch>\n")
    .append("      <D:select>\n")
    .append("        <D:prop><D:getcontentlength/></D:prop>\n")
    .append("      </D:select>\n")
    .append("      <D:from>\n")
    .append("        <D:scope>\n")
    .append("          <D:href>").append(l_href).append("</D:href>\n")
    .append("          <D:depth>infinity</D:depth>\n")
    .append("        </D:scope>\n")
    .append("      </D:from>\n")
    .append("      <D:where>\n")
    .append("          <X:some-eq>\n")
    .append("            <D:prop><X:STATE/></D:prop>\n")
    .append("            <D:literal>").append(3).append("</D:literal>\n")
    .append("          </X:some-eq>\n")
    .append("      </D:where>\n")
    .append("    </D:basicsearch>\n")
    .append("  </D:searchrequest>");

    // create statement
    Vector l_taskVect = new Vector();
    DaslStatement l_daslStatement = new DaslStatement(l_query.toString(), p_context, true);

    // execute query
    DaslResultSet l_daslResult = l_daslStatement.executeDaslQuery(true);

    FinalDispositionTask l_aTask = null;
    // A null result set is treated as no matches, so the method returns an empty array instead of
    // failing.
    if (l_daslResult != null)
    {
      while (l_daslResult.nextEntry())
      {
        FileSystemEntry l_entry = l_daslResult.getCurrentEntry();

        // The readability check is made for p_user through p_context. An entry the user cannot
        // read is silently left out.
        if ((l_entry != null) && p_context.isEntryReadable(l_entry, p_user))
        {
          l_aTask = new FinalDispositionTask(l_entry, ACCEDE_TASK);
          l_taskVect.add(l_aTask);
        }
      }
    }

    // The Vector is copied into a typed array sized to the number of matches. With no matches the
    // array has length zero.
    l_tasks = new FinalDispositionTask[l_taskVect.size()];
    l_taskVect.copyInto(l_tasks);

    if (l_tasks == null)
      l_tasks = new FinalDispositionTask[0];

    return l_tasks;
  }

  /**
   * Returns all the Delete Tasks available to the specified user
   */
  public static FinalDispositionTask[] getDeleteTasks(VirtualServer p_vServer, UserBase p_user, Context p_context) throws BridelinException
  {
    FinalDispositionTask[] l_tasks = null;

    // objects with a certain STATE
    String l_namespace = "http://www.bridelin.com/namespaces/StorageServer";
    String l_href = WebuiUtil.getWebDavURL(p_vServer, p_context) + ServletUtil.string2HttpSafe(RecordsManager5015.getRMRootDirectory(p_vServer));

    // Same query as getAccedeTasks except for the STATE literal. Results are tagged DELETE_TASK.
    StringBuilder l_query = new StringBuilder()
    .append("<?xml version=\"1.0\"?>\n")
    .append("  <D:searchrequest xmlns:D=\"DAV:\" xmlns:X=\"").append(l_namespace).append("\">\n")
    .append("    <D:basicsearch>\n")
    .append("      <D:select>\n")
    .append("        <D:prop><D:getcontentlength/></D:prop>\n")
    .append("      </D:select>\n")
    .append("      <D:from>\n")
    .append("        <D:scope>\n")
    .append("          <D:href>").append(l_href).append("</D:href>\n")
    .append("          <D:depth>infinity</D:depth>\n")
    .append("        </D:scope>\n")
    .append("      </D:from>\n")
    .append("      <D:where>\n")
    .append("          <X:some-eq>\n")
    .append("            <D:prop><X:STATE/></D:prop>\n")
    .append("            <D:literal>").append(9).append("</D:literal>\n")
    .append("          </X:some-eq>\n")
    .append("      </D:where>\n")
    .append("    </D:basicsearch>\n")
    .append("  </D:searchrequest>");

    // create statement
    Vector l_taskVect = new Vector();
    DaslStatement l_daslStatement = new DaslStatement(l_query.toString(), p_context, true);

    // execute query
    DaslResultSet l_daslResult = l_daslStatement.executeDaslQuery(true);

    FinalDispositionTask l_aTask = null;
    if (l_daslResult != null)
    {
      while (l_daslResult.nextEntry())
      {
        FileSystemEntry l_entry = l_daslResult.getCurrentEntry();

        if ((l_entry != null) && p_context.isEntryReadable(l_entry, p_user))
        {
          l_aTask = new FinalDispositionTask(l_entry, DELETE_TASK);
          l_taskVect.add(l_aTask);
        }
      }
    }

    // The array is freshly allocated, so the result is never null; it is simply empty when nothing
    // matched.
    l_tasks = new FinalDispositionTask[l_taskVect.size()];
    l_taskVect.copyInto(l_tasks);

    return l_tasks;
  }

  /**
   * Returns all the Transfer Tasks available to the specified user
   */
  public static FinalDispositionTask[] getTransferTasks(VirtualServer p_vServer, UserBase p_user, Context p_context) throws BridelinException
  {
    FinalDispositionTask[] l_tasks = null;

    // objects with a certain STATE
    String l_namespace = "http://www.bridelin.com/namespaces/StorageServer";
    String l_href = WebuiUtil.getWebDavURL(p_vServer, p_context) + ServletUtil.string2HttpSafe(RecordsManager5015.getRMRootDirectory(p_vServer));

    // Same query as the other finders except for the STATE literal. Results are tagged
    // TRANSFER_TASK.
    StringBuilder l_query = new StringBuilder()
    .append("<?xml version=\"1.0\"?>\n")
    .append("  <D:searchrequest xmlns:D=\"DAV:\" xmlns:X=\"").append(l_namespace).append("\">\n")
    .append("    <D:basicsearch>\n")
    .append("      <D:select>\n")
    .append("        <D:prop><D:getcontentlength/></D:prop>\n")
    .append("      </D:select>\n")
    .append("      <D:from>\n")
    .append("        <D:scope>\n")
    .append("          <D:href>").append(l_href).append("</D:href>\n")
    .append("          <D:depth>infinity</D:depth>\n")
    .append("        </D:scope>\n")
    .append("      </D:from>\n")
    .append("      <D:where>\n")
    .append("          <X:some-eq>\n")
    .append("            <D:prop><X:STATE/></D:prop>\n")
    .append("            <D:literal>").append(6).append("</D:literal>\n")
    .append("          </X:some-eq>\n")
    .append("      </D:where>\n")
    .append("    </D:basicsearch>\n")
    .append("  </D:searchrequest>");

    // create statement
    Vector l_taskVect = new Vector();
    DaslStatement l_daslStatement = new DaslStatement(l_query.toString(), p_context, true);

    // execute query
    DaslResultSet l_daslResult = l_daslStatement.executeDaslQuery(true);

    FinalDispositionTask l_aTask = null;
    if (l_daslResult != null)
    {
      while (l_daslResult.nextEntry())
      {
        FileSystemEntry l_entry = l_daslResult.getCurrentEntry();

        if ((l_entry != null) && p_context.isEntryReadable(l_entry, p_user))
        {
          l_aTask = new FinalDispositionTask(l_entry, TRANSFER_TASK);
          l_taskVect.add(l_aTask);
        }
      }
    }

    l_tasks = new FinalDispositionTask[l_taskVect.size()];
    l_taskVect.copyInto(l_tasks);

    return l_tasks;
  }

  /**
   * Returns all the final disposition tasks available to the specified user
   */
  public static FinalDispositionTask[] getAllTasks(VirtualServer p_vServer, UserBase p_user, Context p_context) throws BridelinException
  {
    // Runs three separate DASL searches, one per task kind. Any of them may throw BridelinException,
    // which aborts the whole call.
    FinalDispositionTask[] l_accedeTasks =  getAccedeTasks(p_vServer, p_user, p_context);
    FinalDispositionTask[] l_deleteTasks =  getDeleteTasks(p_vServer, p_user, p_context);
    FinalDispositionTask[] l_transferTasks =  getTransferTasks(p_vServer, p_user, p_context);

    // insert into HashSet to drop duplicate tasks
    HashSet l_wholeSet = new HashSet();
    // Only tasks with both the same entry ID and the same kind collapse into one. An entry found
    // by two searches therefore stays in the result twice, once per kind.
    l_wholeSet.addAll(Arrays.asList(l_accedeTasks));
    l_wholeSet.addAll(Arrays.asList(l_deleteTasks));
    l_wholeSet.addAll(Arrays.asList(l_transferTasks));

    // return final dispo tasks
    FinalDispositionTask[] l_allTasks = (FinalDispositionTask[])l_wholeSet.toArray(new FinalDispositionTask[0]);
    // The array follows HashSet iteration order, so the grouping by kind is not preserved.
    return l_allTasks;
  }

  /**
   * Determines if the given object is an instance of <code>FinalDispositionTask</code>
   * and has the same entry ID and task type as this task.
   */
  public boolean equals(Object p_o)
  {
    // Two tasks are equal only when both the entry ID and the kind code match. Any exception
    // thrown while reading the IDs is swallowed, and the result stays false.
    boolean l_equal = false;
    if (p_o instanceof FinalDispositionTask)
    {
      FinalDispositionTask p_theOtherTask = (FinalDispositionTask)p_o;
      try
      {
        if ((p_theOtherTask.m_entry.getEntryID().equals(m_entry.getEntryID())) && (p_theOtherTask.getType() == this.getType() ))
          l_equal = true;
      }
      catch (Exception p_ex) {}
    }
    return l_equal;
  }

  /**
   * Computes a hash code for this object based on the entry ID and task type
   */
  public int hashCode()
  {
    // Combines the entry ID hash and the kind code, so it agrees with equals. Example: with ID
    // hash h and DELETE_TASK, (37*42 + h)*37 + 1 = 57499 + 37h, wrapping silently on int overflow.
    int l_hash = 42;
    l_hash = 37*l_hash + m_entry.getEntryID().hashCode();
    l_hash = 37*l_hash + this.getType();
    return l_hash;
  }

  //
  // Protected & Private Methods
  //

  /**
   * Can not be externally instantiated; must use a public static method.
   */
  protected FinalDispositionTask(FileSystemEntry p_record, int p_type)
  {
    // The entry is stored unchecked, and hashCode dereferences it, so it must be non-null. The
    // finders only pass entries they have already null-checked.
    m_entry = p_record;
    m_type = p_type;
  }


  private int m_type = -1;
  private FileSystemEntry m_entry = null;
  /**
   * Cache for getDisplayName. Null means the name has not been built yet.
   */
  private String m_dispName = null;

  static
  {
    // Registers this class's identifier string with ClassVersionCache when the class is loaded.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/tasks/FinalDispositionTask.java#1 $");
  }
}
