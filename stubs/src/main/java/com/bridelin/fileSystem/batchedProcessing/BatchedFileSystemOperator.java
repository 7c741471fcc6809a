// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.fileSystem.batchedProcessing;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Runs operations on every entry of a tree (an entry and, for a directory, everything below it),
 * one operation after the other, each in its own context of the given user (the up pass: see
 * walk). The tree may be locked (shared locks) while the operations run; a tree that changes
 * meanwhile fails the run.
 */
public class BatchedFileSystemOperator
{
	/** Whether an operation's changes are kept. */
	public enum CommitPolicy
	{
		/** the operation's changes are always undone (read-only operations) */
		ALWAYS_ROLLBACK,
		/** kept when the operation succeeds, undone when it fails */
		COMMIT_ON_SUCCESS
	}

	/** Which entries an operation is called for (the walk goes through directories anyway). */
	public enum TargetEntryType
	{
		FILES_AND_FOLDERS,
		FILES_ONLY,
		FOLDERS_ONLY
	}

	/** Whether the tree is locked while the operations run. */
	public enum LockingPolicy
	{
		NO_LOCKING,
		/** shared locks on the entries the user may lock; the others stay unlocked */
		LOCK_WITHOUT_FAIL,
		/** shared locks on every entry, or the run fails (LOCKING_FAILURE) */
		LOCK_OR_FAIL
	}

	/**
	 * @param p_operations the operations, run in this order; the run stops at the first that fails
	 * @param p_entryName full name of the tree's top entry
	 * @param p_user the user the operations run for
	 * @param p_userProperties properties of the user's contexts
	 * @param p_contextConfigData the configuration of the web application the run is made for
	 */
	public BatchedFileSystemOperator(List<BatchedOperationConfig> p_operations, String p_entryName, VirtualServer p_virtualServer,
	                                 UserBase p_user, Properties p_userProperties, ContextConfigData p_contextConfigData,
	                                 LockingPolicy p_lockingPolicy)
	{
		m_operations = new ArrayList<BatchedOperationConfig>(p_operations);
		m_entryName = p_entryName;
		m_virtualServer = p_virtualServer;
		m_user = p_user;
		m_userProperties = p_userProperties;
		m_contextConfigData = p_contextConfigData;
		m_lockingPolicy = p_lockingPolicy == null ? LockingPolicy.NO_LOCKING : p_lockingPolicy;
	}

	/** Runs the operations. @return how the run ended (the first failure, or success) */
	public OperationResult doOperation() throws BridelinException
	{
		for (BatchedOperationConfig l_config : m_operations)
		{
			OperationResult l_result = runOne(l_config, l_config != m_operations.get(m_operations.size() - 1));
			if (!l_result.isSuccess())
				return l_result;
		}
		return new OperationResult(OperationResult.ResultType.SUCCESS, names(), m_entryName, null);
	}

	private OperationResult runOne(BatchedOperationConfig p_config, boolean p_up) throws BridelinException
	{
		String l_name = p_config.getOperation().getOperationNameForLogging();
		Context l_context = new ContextImpl(m_user, m_userProperties,
			m_contextConfigData != null ? m_contextConfigData : ContextConfigData.getDefaultContextConfig(),
			null, null, null, null, new FileSystemSecurityManager6());
		boolean l_success = false;
		try
		{
			FileSystemEntry l_root = FileSystem.findEntry(m_virtualServer, m_entryName, false, l_context);
			if (l_root == null)
				return new OperationResult(OperationResult.ResultType.ENTRY_NOT_FOUND, l_name, m_entryName, null);
			Map<String, String> l_before = snapshot(l_root, l_context);

			// lock the tree
			Map<FileSystemEntry, String> l_locks = new LinkedHashMap<FileSystemEntry, String>();
			if (m_lockingPolicy != LockingPolicy.NO_LOCKING)
			{
				for (FileSystemEntry l_entry : FileSystem.listSubtree(l_root, true, l_context))
				{
					try
					{
						l_locks.put(l_entry, l_entry.lock(false, 0, l_context));
					}
					catch (BridelinException l_e)
					{
						if (m_lockingPolicy == LockingPolicy.LOCK_OR_FAIL)
						{
							unlock(l_locks, l_context);
							return new OperationResult(OperationResult.ResultType.LOCKING_FAILURE, l_name, l_entry.getName(), l_e);
						}
					}
				}
				if (!l_before.equals(snapshot(l_root, l_context)))
				{
					unlock(l_locks, l_context);
					return new OperationResult(OperationResult.ResultType.CHANGED_TREE_WHILE_LOCKING, l_name, m_entryName, null);
				}
			}

			// walk it
			try
			{
				walk(l_root, p_config, p_up, l_context);
			}
			catch (Exception l_e)
			{
				unlock(l_locks, l_context);
				return new OperationResult(OperationResult.ResultType.OPERATION_FAILURE, l_name, m_entryName, l_e);
			}
			boolean l_unchanged = l_before.equals(snapshot(l_root, l_context));
			if (!unlock(l_locks, l_context))
				return new OperationResult(OperationResult.ResultType.UNLOCKING_FAILURE, l_name, m_entryName, null);
			if (!l_unchanged && p_config.getCommitPolicy() == CommitPolicy.ALWAYS_ROLLBACK)
				return new OperationResult(OperationResult.ResultType.CHANGED_TREE_WHILE_OPERATING, l_name, m_entryName, null);
			l_success = true;
			return new OperationResult(OperationResult.ResultType.SUCCESS, l_name, m_entryName, null);
		}
		finally
		{
			if (l_success && p_config.getCommitPolicy() == CommitPolicy.COMMIT_ON_SUCCESS)
				l_context.commitContext();
			else
				l_context.rollbackContext();
		}
	}

	/**
	 * Down on the entry; for a directory its (accepted) contents, then (p_up) up on it. The last
	 * operation of a run is its work and meets each entry once, on the way down (the web UI's
	 * archive refuses the up pass); the ones before it check the whole tree, down and up (the
	 * bandwidth check sums a directory's files on its way up).
	 */
	private void walk(FileSystemEntry p_entry, BatchedOperationConfig p_config, boolean p_up, Context p_context) throws BridelinException
	{
		if (p_config.getFilter() != null && !p_config.getFilter().accept(p_entry, p_context))
			return;
		boolean l_directory = p_entry instanceof FileSystemDirectory;
		boolean l_target = p_config.getTargetEntryType() == TargetEntryType.FILES_AND_FOLDERS
			|| (l_directory ? p_config.getTargetEntryType() == TargetEntryType.FOLDERS_ONLY
			                : p_config.getTargetEntryType() == TargetEntryType.FILES_ONLY && p_entry instanceof FileSystemFile);
		BatchedFileSystemOperation l_operation = p_config.getOperation();
		if (l_target)
			l_operation.doOperationOnOneEntry(p_entry, BatchedFileSystemOperation.TraversingDirection.TR_DOWN, p_context);
		if (!l_directory)
			return;
		for (FileSystemEntry l_child : ((FileSystemDirectory)p_entry).getDirectoryContents(false, true))
			walk(l_child, p_config, p_up, p_context);
		if (l_target && p_up)
			l_operation.doOperationOnOneEntry(p_entry, BatchedFileSystemOperation.TraversingDirection.TR_UP, p_context);
	}

	/** Entry ID to full name of every entry of the tree, to tell whether it changed. */
	private static Map<String, String> snapshot(FileSystemEntry p_root, Context p_context)
	{
		Map<String, String> l_result = new LinkedHashMap<String, String>();
		for (FileSystemEntry l_entry : FileSystem.listSubtree(p_root, true, p_context))
			l_result.put(l_entry.getEntryID(), l_entry.getName() + "@" + l_entry.getLastUpdateTimestamp().getTime());
		return l_result;
	}

	/** @return false if a lock could not be taken off */
	private static boolean unlock(Map<FileSystemEntry, String> p_locks, Context p_context)
	{
		boolean l_all = true;
		for (Map.Entry<FileSystemEntry, String> l_lock : p_locks.entrySet())
		{
			try
			{
				l_all &= l_lock.getKey().unlock(l_lock.getValue(), p_context);
			}
			catch (BridelinException l_e)
			{
				l_all = false;
			}
		}
		p_locks.clear();
		return l_all;
	}

	private String names()
	{
		StringBuilder l_names = new StringBuilder();
		for (BatchedOperationConfig l_config : m_operations)
			l_names.append(l_names.length() > 0 ? ", " : "").append(l_config.getOperation().getOperationNameForLogging());
		return l_names.toString();
	}

	private final List<BatchedOperationConfig> m_operations;
	private final String m_entryName;
	private final VirtualServer m_virtualServer;
	private final UserBase m_user;
	private final Properties m_userProperties;
	private final ContextConfigData m_contextConfigData;
	private final LockingPolicy m_lockingPolicy;
}
