package com.bridelin.webui.recordManagement.accessors;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webui.recordManagement.columns.RMColumn;

/**
 *  Retrieves the "Creation Date" property value from the FileSystemEntry
 */
public class PropertyAccessorCreationDate
	implements PropertyAccessor
{
   /**
    * Returns the single shared instance. The class holds no per-call state, so callers can share
    * it.
    */
   public static PropertyAccessor getInstance()
   {
		return( m_accessInstance );
	}

	/**
	 *  Retrieve the Property value from the FileSystemEntry
	 *
	 *  @param p_fsEntry The FileSystemEntry to retrieve the property
	 *  @param p_criteriaCol The criteria colunm containing the property to retrieve
	 *  @param p_context The context to use to do the action
	 *  @return The value of the property on the FileSystemEntry as represented by the provided RMColumn
	 */
	public Object getValue( FileSystemEntry p_fsEntry, RMColumn p_criteriaCol, Context p_context ) throws BridelinException
	{
			// The criteria column and the context are not used. The value returned is the creation
			// timestamp stored on the entry.
			return( p_fsEntry.getCreationTimestamp() );
	}

	//Constructor
   protected PropertyAccessorCreationDate()
   {
   }

	// The single instance of the property accessor class
	protected static PropertyAccessorCreationDate m_accessInstance = new PropertyAccessorCreationDate();

   static
   {
      com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/accessors/PropertyAccessorCreationDate.java#1 $");
   }

}
