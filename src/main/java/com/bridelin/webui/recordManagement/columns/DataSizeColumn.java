/*
 * Shows a file's content length as readable byte-count text in the record management listing. Both
 * display overloads cast the value to Long and pass it to ServletUtil.getPrintableNumberBytes with
 * a message bundle. The bundle comes either from the RequestData passed in or from the current
 * BridelinAction. RMColumn.createInstance creates this column for the name FILE_SIZE, pairing it
 * with the content length property and the size accessor.
 */
package com.bridelin.webui.recordManagement.columns;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.recordManagement.accessors.PropertyAccessor;
import com.bridelin.webview.BridelinAction;

/**
 * The four-argument getDisplayValue inherited from RMColumn is not overridden, so calls routed
 * through it show the raw number through toString instead of this formatting. A value that is not
 * a Long throws ClassCastException in either overload.
 */
public class DataSizeColumn extends RMColumn
	{
	/**
	 * All arguments go to RMColumn unchanged. p_strType becomes the property name used for message
	 * lookups. For example, with FILE_SIZE, getSelectorDisplay first tries RECORD_FILE_SIZE and
	 * falls back to FILE_SIZE when the bundle returns the key itself.
	 */
	public DataSizeColumn(String p_strType, PropertyDefinition p_defProp, PropertyAccessor p_accessProperty, String p_heading)
		{super(p_strType, p_defProp, p_accessProperty, p_heading);}
																									/**<API Function="public">
																								**<FuncSig><ClassSig ID="1912300768">
																								**<ClassName>DataSizeColumn</ClassName>
																								**<Extends scope="">RMColumn</Extends>
																								**</ClassSig>
																								**<MethodSig ID="1497306599">
																								**<MethodName>getDisplayValue</MethodName>
																								**<Signature>public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objSize, RequestData p_requestData)</Signature>
																								**<ReturnType>String</ReturnType>
																								**</MethodSig>
																								**</FuncSig>
																								**<Desc></Desc>
																								**<Name>com.bridelin.webui.recordManagement.columns.DataSizeColumn.getDisplayValue</Name>
																								**<ID>1497306599</ID>
																								**<Link>com.bridelin.webui.recordManagement.columns.DataSizeColumn.getDisplayValue</Link>
																								**<Keywords>DataSizeColumn,J2KW-WebUI,Record Management</Keywords>
																								**</API>*/
	public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objSize, RequestData p_requestData) throws BridelinException
		{return(ServletUtil.getPrintableNumberBytes((Long)p_objSize,p_requestData.getMessageBundle()));}
																									/**<API Function="public">
																								**<FuncSig><ClassSig ID="1912300768">
																								**<ClassName>DataSizeColumn</ClassName>
																								**<Extends scope="">RMColumn</Extends>
																								**</ClassSig>
																								**<MethodSig ID="2029853592">
																								**<MethodName>getDisplayValue</MethodName>
																								**<Signature>public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objSize)</Signature>
																								**<ReturnType>String</ReturnType>
																								**</MethodSig>
																								**</FuncSig>
																								**<Desc></Desc>
																								**<Name>com.bridelin.webui.recordManagement.columns.DataSizeColumn.getDisplayValue</Name>
																								**<ID>2029853592</ID>
																								**<Link>com.bridelin.webui.recordManagement.columns.DataSizeColumn.getDisplayValue</Link>
																								**<Keywords>DataSizeColumn,J2KW-WebUI,Record Management</Keywords>
																								**</API>*/
	public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objSize) throws Exception
		{return(ServletUtil.getPrintableNumberBytes((Long)p_objSize,BridelinAction.getCurrentAction().getMessageBundle()));}

	/**
	 * Registers this class's identifier string with ClassVersionCache once, at class load.
	 */
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/columns/DataSizeColumn.java#1 $");
	}
	}
