package com.bridelin.webui.recordManagement.accessors;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.BigDecimalArrayProperty;
import com.bridelin.storageServer.properties.api.BigDecimalProperty;
import com.bridelin.storageServer.properties.api.BooleanArrayProperty;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.LongArrayProperty;
import com.bridelin.storageServer.properties.api.LongProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.storageServer.properties.api.StringArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampArrayProperty;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.webui.recordManagement.columns.RMColumn;

/**
 *  Retrieves a "Generic/Custom" Property Values for a FileSystemEntry.  This Property value
 *  will be retrieved directly from the FileSystemEntry it self
 */
public class PropertyAccessorGeneric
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
	public Object getValue( FileSystemEntry p_fsEntry, RMColumn p_criteriaCol, Context p_context )
	{
		// Any BridelinException becomes a null return, so callers cannot tell a failed lookup from a
		// missing property.
		try
		{
			//Retrieve the property value
			Property l_propValue =
				p_fsEntry.getProperty( p_criteriaCol.getPropertyDefinition(), true, p_context );

			//Return the correct object based on property value type
			if( l_propValue instanceof BooleanArrayProperty )
				return( ((BooleanArrayProperty)l_propValue).getBooleanValues() );

			// Each array type is tested before its single-value type. If the single-value check
			// came first and the array type also matched it, the array would be returned as a
			// single value.
			if( l_propValue instanceof BooleanProperty )
				return( ((BooleanProperty)l_propValue).getBooleanValue() );

			if( l_propValue instanceof LongArrayProperty )
				return( ((LongArrayProperty)l_propValue).getLongValues() );

			if( l_propValue instanceof LongProperty )
				return( ((LongProperty)l_propValue).getLongValue() );

			// The short-string array is tested before the general string array. Both return a
			// String array.
			if( l_propValue instanceof ShortStringArrayProperty )
				return( ((ShortStringArrayProperty)l_propValue).getStringValues() );

			if( l_propValue instanceof StringArrayProperty )
				return( ((StringArrayProperty)l_propValue).getStringValues() );

			if( l_propValue instanceof TimestampArrayProperty )
				return( ((TimestampArrayProperty)l_propValue).getTimestampValues() );

			if( l_propValue instanceof TimestampProperty )
				return( ((TimestampProperty)l_propValue).getTimestampValue() );

			if( l_propValue instanceof BigDecimalProperty )
				return( ((BigDecimalProperty)l_propValue).getBigDecimalValue() );

			if( l_propValue instanceof BigDecimalArrayProperty )
				return( ((BigDecimalArrayProperty)l_propValue).getBigDecimalValues() );

			// A null property falls through every instanceof test, which are false for null. This
			// check has to stay ahead of the getValue() call below.
			if( l_propValue == null )
				return( null );

			//All other returns.
			return( l_propValue.getValue() );
		}
		catch( BridelinException  l_exBridelin )
		{
			// Returns null for both a lookup failure and an absent value.
			return( null );
		}
	}

	//Constructor
   protected PropertyAccessorGeneric()
   {
   }

	// The single instance of the property accessor class
	protected static PropertyAccessorGeneric m_accessInstance = new PropertyAccessorGeneric();

   static
   {
      com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/accessors/PropertyAccessorGeneric.java#1 $");
   }

}
