// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.fileSystem.batchedProcessing;

import java.util.logging.Level;
import java.util.logging.Logger;

/** How a BatchedFileSystemOperator's run ended. */
public class OperationResult
{
	/** The kinds of ending. */
	public enum ResultType
	{
		SUCCESS,
		/** the entry to start from does not exist */
		ENTRY_NOT_FOUND,
		/** an operation threw (see getExceptionThrown) */
		OPERATION_FAILURE,
		/** the tree could not be locked */
		LOCKING_FAILURE,
		/** the locks could not all be taken off again */
		UNLOCKING_FAILURE,
		/** the tree changed while it was being locked */
		CHANGED_TREE_WHILE_LOCKING,
		/** the tree changed while the operations ran */
		CHANGED_TREE_WHILE_OPERATING
	}

	OperationResult(ResultType p_type, String p_operationName, String p_entryName, Exception p_exception)
	{
		m_type = p_type;
		m_operationName = p_operationName;
		m_entryName = p_entryName;
		m_exception = p_exception;
	}

	public boolean isSuccess()
	{
		return m_type == ResultType.SUCCESS;
	}

	public ResultType getResultType()
	{
		return m_type;
	}

	/** @return what an operation threw, or null */
	public Exception getExceptionThrown()
	{
		return m_exception;
	}

	/** Writes a failure to the log, once. */
	public synchronized void logWhenUnsuccessfulAndNotLogged()
	{
		if (isSuccess() || m_logged)
			return;
		m_logged = true;
		Logger.getLogger(BatchedFileSystemOperator.class.getName()).log(Level.WARNING,
			"batched operation " + m_operationName + " on " + m_entryName + " ended with " + m_type, m_exception);
	}

	private final ResultType m_type;
	private final String m_operationName;
	private final String m_entryName;
	private final Exception m_exception;
	private boolean m_logged;
}
