package com.bridelin.webui.recordManagement.accessors;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webui.recordManagement.columns.RMColumn;

/**
 *  Base interface to access the Property value on a FileSystemEntry
 */
public interface PropertyAccessor
{

	/**
	 *  Retrieve the Property value from the FileSystemEntry
	 *
	 *  @param p_fsEntry The FileSystemEntry to retrieve the property
	 *  @param p_criteriaCol The criteria colunm containing the property to retrieve
	 *  @param p_context The context to use to do the action
	 *  @return The value of the property on the FileSystemEntry as represented by the provided RMColumn
	 */
	Object getValue( FileSystemEntry p_fsEntry, RMColumn p_criteriaCol, Context p_context ) throws BridelinException;
}
