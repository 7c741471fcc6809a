/*
 * Formats date-valued properties in the record management listing with a date format from the
 * current request. Each of the three display overloads casts the value to java.sql.Timestamp and
 * formats it. The RequestData overload uses that request's format. The other two use
 * BridelinAction.getCurrentAction(), which must be set on the calling thread.
 * RMColumn.createInstance creates this column for CREATION_DATE, LAST_MODIFIED and custom
 * properties whose datatype is 5 or 6.
 */
package com.bridelin.webui.recordManagement.columns;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.recordManagement.accessors.PropertyAccessor;
import com.bridelin.webview.BridelinAction;

import java.sql.Timestamp;

/**
 * Unlike the other column subclasses, this one also overrides the four-argument overload. So every
 * path through RMColumn ends in date formatting, including getDisplayValue(entry) and
 * getDisplayValue(entry, requestData).
 */
public class TimestampColumn extends RMColumn
	{

	/**
	 * Arguments pass unchanged to RMColumn, which escapes the heading and keeps p_strType as the
	 * property name.
	 */
	public TimestampColumn(String p_strType, PropertyDefinition p_defProperty, PropertyAccessor p_propAccess, String p_heading)
		{super(p_strType,p_defProperty,p_propAccess,p_heading);}
																							/**<API Function="public">
																						**<FuncSig><ClassSig ID="238141169">
																						**<ClassName>TimestampColumn</ClassName>
																						**<Extends scope="">com.bridelin.webui.recordManagement.columns.RMColumn</Extends>
																						**</ClassSig>
																						**<MethodSig ID="1008976323">
																						**<MethodName>getDisplayValue</MethodName>
																						**<Signature>public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objValue, RequestData p_requestData)</Signature>
																						**<ReturnType>String</ReturnType>
																						**</MethodSig>
																						**</FuncSig>
																						**<Desc></Desc>
																						**<Name>com.bridelin.webui.recordManagement.columns.TimestampColumn.getDisplayValue</Name>
																						**<ID>1008976323</ID>
																						**<Link>com.bridelin.webui.recordManagement.columns.TimestampColumn.getDisplayValue</Link>
																						**<Keywords>TimestampColumn,J2KW-WebUI,Record Management</Keywords>
																						**</API>*/
	public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objValue, RequestData p_requestData) throws BridelinException
		{
		// A value of any type other than Timestamp throws ClassCastException.
		Timestamp l_timeValue = (Timestamp)p_objValue;
		// Returns null for a missing value, while the other two overloads return an empty string,
		// so callers of this overload must handle null.
		if (l_timeValue==null) {return(null);}
		// The format object comes from the request passed in, so the text follows that request's
		// date settings.
		return(p_requestData.getDateFormat().format(l_timeValue));
		}
																							/**<API Function="public">
																						**<FuncSig><ClassSig ID="238141169">
																						**<ClassName>TimestampColumn</ClassName>
																						**<Extends scope="">com.bridelin.webui.recordManagement.columns.RMColumn</Extends>
																						**</ClassSig>
																						**<MethodSig ID="1282797162">
																						**<MethodName>getDisplayValue</MethodName>
																						**<Signature>public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objValue)</Signature>
																						**<ReturnType>String</ReturnType>
																						**</MethodSig>
																						**</FuncSig>
																						**<Desc></Desc>
																						**<Name>com.bridelin.webui.recordManagement.columns.TimestampColumn.getDisplayValue</Name>
																						**<ID>1282797162</ID>
																						**<Link>com.bridelin.webui.recordManagement.columns.TimestampColumn.getDisplayValue</Link>
																						**<Keywords>TimestampColumn,J2KW-WebUI,Record Management</Keywords>
																						**</API>*/
	public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objValue) throws Exception
		{
		Timestamp l_timeValue = (Timestamp)p_objValue;
		// A missing value gives an empty cell.
		if (l_timeValue==null) {return("");}
		return(BridelinAction.getCurrentAction().getDateFormat().format(l_timeValue));
		}
		
	/**
	 * The message bundle and security token are ignored; the date format comes from the current
	 * action, so one must be set on this thread.
	 */
	public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objValue, MessageBundle p_msgBun, String p_securityToken) throws Exception
		{
		Timestamp l_timeValue = (Timestamp)p_objValue;
		if (l_timeValue==null) {return("");}
		return(BridelinAction.getCurrentAction().getDateFormat().format(l_timeValue));
		}

	/**
	 * Registers this class's identifier string with ClassVersionCache once, at class load.
	 */
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/columns/TimestampColumn.java#1 $");
	}
	}
