/*
 * Shows the display name of the user whose ID is stored in a property, such as the creator or last
 * modifier of an entry. Both display overloads cast the value to a String ID, look it up with
 * PrincipalManager.findUser, and return that user's display name, or an empty string when no user
 * is found. Neither overload uses the request data or the current action. RMColumn.createInstance
 * builds this column for the names CREATED_BY and LAST_MODIFIED_BY.
 */
package com.bridelin.webui.recordManagement.columns;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.recordManagement.accessors.PropertyAccessor;

/**
 * The inherited four-argument getDisplayValue is not overridden, so values routed through it
 * appear as the HTML-escaped ID string rather than a display name.
 */
public class PrincipalColumn extends RMColumn
	{
	/**
	 * Passes everything to RMColumn; the accessor chosen by the factory fetches the user ID later.
	 */
	public PrincipalColumn(String p_strType, PropertyDefinition p_defProperty, PropertyAccessor p_accessProp, String p_heading)
		{super(p_strType, p_defProperty, p_accessProp, p_heading);}
																							/**<API Function="public">
																						**<FuncSig><ClassSig ID="730009855">
																						**<ClassName>PrincipalColumn</ClassName>
																						**<Extends scope="">RMColumn</Extends>
																						**</ClassSig>
																						**<MethodSig ID="955235520">
																						**<MethodName>getDisplayValue</MethodName>
																						**<Signature>public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objPrincipal, RequestData p_requestData)</Signature>
																						**<ReturnType>String</ReturnType>
																						**</MethodSig>
																						**</FuncSig>
																						**<Desc></Desc>
																						**<Name>com.bridelin.webui.recordManagement.columns.PrincipalColumn.getDisplayValue</Name>
																						**<ID>955235520</ID>
																						**<Link>com.bridelin.webui.recordManagement.columns.PrincipalColumn.getDisplayValue</Link>
																						**<Keywords>PrincipalColumn,J2KW-WebUI,Record Management</Keywords>
																						**</API>*/
	public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objPrincipal, RequestData p_requestData) throws BridelinException
		{
		// The accessor must supply a String; any other type throws ClassCastException.
		String l_strPrincipalID = (String)p_objPrincipal;
		Principal l_princDisplay = PrincipalManager.findUser(l_strPrincipalID);
		// An ID with no matching user gives a blank cell rather than an exception.
		if (l_princDisplay==null) {return("");}
		return(l_princDisplay.getDisplayName());
		}
																							/**<API Function="public">
																						**<FuncSig><ClassSig ID="730009855">
																						**<ClassName>PrincipalColumn</ClassName>
																						**<Extends scope="">RMColumn</Extends>
																						**</ClassSig>
																						**<MethodSig ID="1427903246">
																						**<MethodName>getDisplayValue</MethodName>
																						**<Signature>public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objPrincipal)</Signature>
																						**<ReturnType>String</ReturnType>
																						**</MethodSig>
																						**</FuncSig>
																						**<Desc></Desc>
																						**<Name>com.bridelin.webui.recordManagement.columns.PrincipalColumn.getDisplayValue</Name>
																						**<ID>1427903246</ID>
																						**<Link>com.bridelin.webui.recordManagement.columns.PrincipalColumn.getDisplayValue</Link>
																						**<Keywords>PrincipalColumn,J2KW-WebUI,Record Management</Keywords>
																						**</API>*/
	public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objPrincipal) throws Exception
		{
		// Repeats the lookup above, so both call paths give the same text for the same ID.
		String l_strPrincipalID = (String)p_objPrincipal;
		Principal l_princDisplay = PrincipalManager.findUser(l_strPrincipalID);
		if (l_princDisplay==null) {return("");}
		return(l_princDisplay.getDisplayName());
		}

	/**
	 * Registers this class's identifier string with ClassVersionCache once, at class load.
	 */
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/columns/PrincipalColumn.java#1 $");
	}
	}
