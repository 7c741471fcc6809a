// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.fileSystem.batchedProcessing;

/** One operation for a BatchedFileSystemOperator, with how its work ends and which entries it gets. */
public class BatchedOperationConfig
{
	/**
	 * @param p_commitPolicy whether the operation's changes are kept
	 * @param p_targetEntryType which entries the operation is called for
	 */
	public BatchedOperationConfig(BatchedFileSystemOperation p_operation, BatchedFileSystemOperator.CommitPolicy p_commitPolicy,
	                              BatchedFileSystemOperator.TargetEntryType p_targetEntryType)
	{
		m_operation = p_operation;
		m_commitPolicy = p_commitPolicy;
		m_targetEntryType = p_targetEntryType;
	}

	/** @param p_filter decides which entries the operation sees (null: all) */
	public void setFilter(FindableEntriesFilter p_filter)
	{
		m_filter = p_filter;
	}

	public FindableEntriesFilter getFilter()
	{
		return m_filter;
	}

	public BatchedFileSystemOperation getOperation()
	{
		return m_operation;
	}

	public BatchedFileSystemOperator.CommitPolicy getCommitPolicy()
	{
		return m_commitPolicy;
	}

	public BatchedFileSystemOperator.TargetEntryType getTargetEntryType()
	{
		return m_targetEntryType;
	}

	private final BatchedFileSystemOperation m_operation;
	private final BatchedFileSystemOperator.CommitPolicy m_commitPolicy;
	private final BatchedFileSystemOperator.TargetEntryType m_targetEntryType;
	private FindableEntriesFilter m_filter;
}
