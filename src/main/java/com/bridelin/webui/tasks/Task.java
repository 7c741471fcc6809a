package com.bridelin.webui.tasks;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webui.RequestData;

/**
 * <p>Title: Task.java</p>
 * <p>Description: A task with a display name and an associated file system entry.</p>
 */

public interface Task
{
  /**
   * Returns text for display; implementations may cache it on first use.
   */
  public String getDisplayName(RequestData p_rd) throws BridelinException;
  /**
   * May return null when no entry exists, or, for implementations that honour checkReadable, when
   * it is not readable.
   */
  public FileSystemEntry getEntry(boolean checkReadable, Context p_context) throws BridelinException;
}
