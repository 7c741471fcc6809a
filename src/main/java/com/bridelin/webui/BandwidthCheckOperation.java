package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.batchedProcessing.BatchedFileSystemOperation;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.BandwidthExceededException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;

import java.util.HashMap;

/**
 * Sums up file sizes per directory while traversing and checks them against the bandwidth quota.
 */

public class BandwidthCheckOperation
	extends BatchedFileSystemOperation
	{
	public BandwidthCheckOperation(VirtualServer p_virtualServer)
		{
		m_virtualServer = p_virtualServer;
		}

	/**
	 *  @exclude exclude from javadoc
	 */
	 public String getOperationNameForLogging()
	   {
	   	return "BigZIP check bandwidth";
	  }

	/**
	 *  @exclude exclude from javadoc
	 */
	public void doOperationOnOneEntry(FileSystemEntry p_entry, TraversingDirection p_direction, Context p_context)
		throws BridelinException
		{
		if (p_direction == TraversingDirection.TR_DOWN)
			{
      // if file, add into quota
      if (p_entry instanceof FileSystemFile)
      	{
      	// A file's size is added to the running total of its parent directory, which is expected
      	// to be in the map already from the downward visit.
      	increaseQuota(getParentNameFor(p_entry.getName()), ((FileSystemFile)p_entry).getSizeOfFileVersion());
      	}
      else
				{
				// a newly encountered directory, create the quota-keeping structure
				m_directories.put(p_entry.getName(), 0L);
				}
			}
		else // traversing up
			{
			// On the upward visit all children have been counted, so this total covers the whole
			// subtree.
			long l_currentDirSize = m_directories.get(p_entry.getName()).longValue();
			if (isBandwidthExceeded(p_entry.getName(), l_currentDirSize, p_context))
				{
				// The whole operation stops at the first directory whose subtree exceeds the
				// quota.
				throw new BandwidthExceededException("BANDWIDTH_EXCEEDED", p_context);
				}
			// The last tracked directory has no tracked parent, so its total is not passed upward.
			if (m_directories.size() > 1)
				{
				increaseQuota(getParentNameFor(p_entry.getName()), l_currentDirSize);
				}
			// Finished directories are dropped, so the map only holds the path currently open.
			m_directories.remove(p_entry.getName());
			}
		}

	/**
	 * @return number of stored directories
	 */
	int getStoredDirectoriesCount()
		{
		return m_directories.size();
		}
	
	/**
	 * @return true if bandwidth exceeded, false otherwise
	 * 
	 */
	private boolean isBandwidthExceeded(String p_dirName, Long p_quotaNeeded, Context p_context)
		throws BridelinException
		{
		// The check only runs when the bandwidth-limits setting is 1 or 3. Any other value
		// disables it.
		if (Parameters.getBandwidthLimitsEnabled() != 1 &&
		    Parameters.getBandwidthLimitsEnabled() != 3)
			{
			// system-level bandwidth check is disabled
			return false;
			}
		
		// get bandwidth used up by user till now
		long l_bandwidthUsed = ((ContextImpl) p_context).getBandwidthUsedThisPeriod(m_virtualServer, p_dirName);
		
		// get the bandwidth quota that applies to the current user
		long l_bandwidthQuota = ((ContextImpl) p_context).getApplicableBandwidthQuota(m_virtualServer, p_dirName);
		
		// A quota of zero or less means no limit.
		if (l_bandwidthQuota <= 0L)
			{
			// no quota set
			return false;
			}
		
		// For example, with 900 used, 200 needed and a quota of 1000, the total of 1100 exceeds
		// the quota.
		if ((l_bandwidthUsed + p_quotaNeeded) > l_bandwidthQuota)
			{
			// too much of the permitted bandwidth has been used
			return true;
			}
		
		return false;
		}
	
	private String getParentNameFor(String p_dirName)
		{
		if ("/".equals(p_dirName))
			{
			// The root's parent maps to the empty-string key.
			return "";
			}
		
		return FileSystemUtil.getParentFullName(p_dirName);
		}
	
	private void increaseQuota(String p_directoryName, long p_addToQuota)
		{
		// The directory must already be in the map. A missing key unboxes null when the sizes are
		// added.
		Long l_quota = m_directories.get(p_directoryName);
		m_directories.remove(p_directoryName);
		l_quota += p_addToQuota;
		m_directories.put(p_directoryName, l_quota);
		}

	/**
	 * Virtual server.
	 */
	private VirtualServer m_virtualServer = null;

	private HashMap<String, Long> m_directories = new HashMap<String, Long>();

	
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/BandwidthCheckOperation.java#1 $");
		}
	
}
