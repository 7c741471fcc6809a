/*
 * Renders decimal property values in the record management listing as locale-formatted text. Both
 * display overloads cast the value to BigDecimal and pass it to WebviewBigdecimalUtil.localize
 * with a locale. One overload takes the locale from the RequestData it is given. The other takes
 * it from BridelinAction.getCurrentAction(), so it needs a current action on the calling thread.
 * RMColumn.createInstance builds this column for custom property definitions whose datatype is 11
 * or 12.
 */
package com.bridelin.webui.recordManagement.columns;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.recordManagement.accessors.PropertyAccessor;
import com.bridelin.webview.WebviewBigdecimalUtil;
import com.bridelin.webview.BridelinAction;

import java.math.BigDecimal;

/**
 * Only the overloads that receive the value directly are overridden here. Calls that go through
 * RMColumn's four-argument getDisplayValue still format the value with the base toString and HTML
 * escaping, not with localize. A value that is not a BigDecimal makes either overload throw
 * ClassCastException.
 */
public class BigDecimalColumn extends RMColumn 
	{
	/**
	 * Every argument goes straight to RMColumn, which HTML-escapes the heading; the accessor
	 * supplies the value later through getValue.
	 */
	public BigDecimalColumn(String p_propName, PropertyDefinition p_defProperty, PropertyAccessor p_accessProperty, String p_heading)
		{super(p_propName, p_defProperty, p_accessProperty, p_heading);}
																											/**<API Function="public">
																										**<FuncSig><ClassSig ID="8162495586">
																										**<ClassName>BigDecimalColumn</ClassName>
																										**<Extends scope="">com.bridelin.webui.recordManagement.columns.RMColumn</Extends>
																										**</ClassSig>
																										**<MethodSig ID="547384858">
																										**<MethodName>getDisplayValue</MethodName>
																										**<Signature>public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_decimal, RequestData p_requestData)</Signature>
																										**<ReturnType>String</ReturnType>
																										**</MethodSig>
																										**</FuncSig>
																								**<Desc></Desc>
																							**<Name>com.bridelin.webui.recordManagement.columns.BigDecimalColumn.getDisplayValue</Name>
																							**<ID>547384858</ID>
																							**<Link>com.bridelin.webui.recordManagement.columns.BigDecimalColumn.getDisplayValue</Link>
																							**<Keywords>BigDecimalColumn,J2KW-WebUI,Record Management</Keywords>
																							**</API>*/
	public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_decimal, RequestData p_requestData) throws BridelinException
		{return(WebviewBigdecimalUtil.localize((BigDecimal)p_decimal,p_requestData.getLocale()));}
																											/**<API Function="public">
																										**<FuncSig><ClassSig ID="8162495586">
																										**<ClassName>BigDecimalColumn</ClassName>
																										**<Extends scope="">com.bridelin.webui.recordManagement.columns.RMColumn</Extends>
																										**</ClassSig>
																										**<MethodSig ID="352152767">
																										**<MethodName>getDisplayValue</MethodName>
																										**<Signature>public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_decimal)</Signature>
																										**<ReturnType>String</ReturnType>
																										**</MethodSig>
																										**</FuncSig>
																								**<Desc></Desc>
																							**<Name>com.bridelin.webui.recordManagement.columns.BigDecimalColumn.getDisplayValue</Name>
																							**<ID>352152767</ID>
																							**<Link>com.bridelin.webui.recordManagement.columns.BigDecimalColumn.getDisplayValue</Link>
																							**<Keywords>BigDecimalColumn,J2KW-WebUI,Record Management</Keywords>
																							**</API>*/
	public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_decimal) throws Exception
		{return(WebviewBigdecimalUtil.localize((BigDecimal)p_decimal,BridelinAction.getCurrentAction().getLocale()));}

	/**
	 * Registers this class's identifier string with ClassVersionCache once, when the class is
	 * loaded.
	 */
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/columns/BigDecimalColumn.java#1 $");
	}
}
