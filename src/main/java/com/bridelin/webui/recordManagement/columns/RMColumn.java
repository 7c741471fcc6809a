package com.bridelin.webui.recordManagement.columns;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.MessageBundleFactory;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.properties.ContentLengthProperty;
import com.bridelin.webdav.properties.CreatedByProperty;
import com.bridelin.webdav.properties.CreationDateProperty;
import com.bridelin.webdav.properties.DisplayNameProperty;
import com.bridelin.webdav.properties.LastModifiedByProperty;
import com.bridelin.webdav.properties.LastModifiedProperty;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.recordManagement.accessors.PropertyAccessor;
import com.bridelin.webui.recordManagement.accessors.PropertyAccessorCreatedBy;
import com.bridelin.webui.recordManagement.accessors.PropertyAccessorCreationDate;
import com.bridelin.webui.recordManagement.accessors.PropertyAccessorGeneric;
import com.bridelin.webui.recordManagement.accessors.PropertyAccessorLastModifiedBy;
import com.bridelin.webui.recordManagement.accessors.PropertyAccessorLastModifiedDate;
import com.bridelin.webui.recordManagement.accessors.PropertyAccessorName;
import com.bridelin.webui.recordManagement.accessors.PropertyAccessorSize;
import com.bridelin.webview.BridelinAction;
import com.bridelin.webview.filemanager.columns.ColumnManager;
import com.bridelin.webview.filemanager.columns.TableColumn;

import java.lang.reflect.Array;

/**
 * Base column for record management listings; it reads values through a property accessor and
 * shows them as HTML-safe text.
 */
public class RMColumn extends TableColumn
	{
																					/**<API Function="public">
																				**<FuncSig><ClassSig ID="227260284">
																				**<ClassName>RMColumn</ClassName>
																				**<Extends scope="">TableColumn</Extends>
																				**</ClassSig>
																				**<Construct ID="1390207768">
																				**<Signature>RMColumn(String p_propName, PropertyDefinition p_defProperty, PropertyAccessor p_accessProperty, String p_heading)</Signature>
																				**</Construct>
																				**</FuncSig>
																				**<Desc></Desc>
																				**<Name>com.bridelin.webui.recordManagement.columns.RMColumn.RMColumn</Name>
																				**<ID>1390207768</ID>
																				**<Link>com.bridelin.webui.recordManagement.columns.RMColumn.RMColumn</Link>
																				**<Keywords>RMColumn,J2KW-WebUI,Record Management</Keywords>
																				**</API>*/
	public RMColumn(String p_propName, PropertyDefinition p_defProperty, PropertyAccessor p_accessProperty, String p_heading)
		{
		// The heading is made HTML safe before it is stored. The column id and both sort handlers
		// come from the property definition, and the width is 60.
		super(ColumnManager.getColumnId(p_defProperty), ServletUtil.makeHtmlSafe(p_heading), p_defProperty, null, null, ColumnManager.getGridSortHandlerFn(p_defProperty), ColumnManager.getLargeGridSortHandlerFn(p_defProperty), 60);
		m_propName = p_propName;
		m_accessProperty = p_accessProperty;
		}

	//// Factory
	
																					/**<API Function="public">
																				**<FuncSig><ClassSig ID="227260284">
																				**<ClassName>RMColumn</ClassName>
																				**<Extends scope="">TableColumn</Extends>
																				**</ClassSig>
																				**<MethodSig ID="4355942">
																				**<MethodName>createInstance</MethodName>
																				**<Signature>public static RMColumn createInstance(String p_strNamespace, String p_strName, Context p_context)</Signature>
																				**<ReturnType>RMColumn</ReturnType>
																				**</MethodSig>
																				**</FuncSig>
																				**<Desc></Desc>
																				**<Name>com.bridelin.webui.recordManagement.columns.RMColumn.createInstance</Name>
																				**<ID>4355942</ID>
																				**<Link>com.bridelin.webui.recordManagement.columns.RMColumn.createInstance</Link>
																				**<Keywords>RMColumn,J2KW-WebUI,Record Management</Keywords>
																				**</API>*/
	/** @exception BridelinException */
	public static RMColumn createInstance(String p_strNamespace, String p_strName, Context p_context) throws BridelinException
	{
		// Headings are looked up in the common bundle using the language of the context user, so
		// the context must have a user.
		MessageBundle l_msgBun = MessageBundleFactory.getMessageBundle("com.bridelin.webui.Common",p_context.getContextUser().getLanguageCode());
		
		// File name
		if ("FILE".equals(p_strName)) {return(new RMColumn("FILE",DisplayNameProperty.DISPLAY_NAME,PropertyAccessorName.getInstance(),l_msgBun.getString("FILE")));}
		
		// File size
		else if ("FILE_SIZE".equals(p_strName)) {return(new DataSizeColumn("FILE_SIZE",ContentLengthProperty.CONTENT_LENGTH,PropertyAccessorSize.getInstance(),l_msgBun.getString("FILE_SIZE")));}
		
		// Creation date
		else if ("CREATION_DATE".equals(p_strName)) {return(new TimestampColumn("CREATION_DATE",CreationDateProperty.CREATION_DATE,PropertyAccessorCreationDate.getInstance(),l_msgBun.getString("CREATION_DATE")));}
		
		// Modification date
		else if ("LAST_MODIFIED".equals(p_strName)) {return(new TimestampColumn("LAST_MODIFIED",LastModifiedProperty.LAST_MODIFIED,PropertyAccessorLastModifiedDate.getInstance(),l_msgBun.getString("LAST_MODIFIED")));}
		
		// Creator
		else if ("CREATED_BY".equals(p_strName)) {return(new PrincipalColumn("CREATED_BY",CreatedByProperty.CREATED_BY,PropertyAccessorCreatedBy.getInstance(),l_msgBun.getString("CREATED_BY")));}
	
		// Modifier
		else if ("LAST_MODIFIED_BY".equals(p_strName)) {return(new PrincipalColumn("LAST_MODIFIED_BY",LastModifiedByProperty.LAST_MODIFIED_BY,PropertyAccessorLastModifiedBy.getInstance(),l_msgBun.getString("LAST_MODIFIED_BY")));}
		
		// Custom Property
		PropertyDefinition l_defProp = PropertyDefinitionManager.findPropertyDefinition(p_strNamespace,p_strName,p_context);
		// A custom name with no matching property definition gives null; callers must check for
		// it.
		if (l_defProp==null) {return(null);}
		
		// Date datatypes (5, 6)
		if (l_defProp.getDatatype()==5 || l_defProp.getDatatype()==6)
			{return(new TimestampColumn(p_strName,l_defProp,PropertyAccessorGeneric.getInstance(),l_msgBun.getString(p_strName)));}
		
		// Big decimal datatypes (11, 12)
		else if (l_defProp.getDatatype()==11 || l_defProp.getDatatype()==12)
			{return(new BigDecimalColumn(p_strName,l_defProp,PropertyAccessorGeneric.getInstance(),l_msgBun.getString(p_strName)));}
		
		// String property
		return(new RMColumn(p_strName,l_defProp,PropertyAccessorGeneric.getInstance(),l_msgBun.getString(p_strName)));
	
	// end public static RMColumn createInstance(String p_strNamespace, String p_strName, Context p_context) throws BridelinException
	}

	//// Identity
	
	public boolean equals(Object p_obj)
		{
		// Equality rests only on the property definition, which lets containsColumn and
		// Vector.contains treat a rebuilt column as the same one; hashCode uses the same field.
		if (p_obj instanceof RMColumn) {return(getPropertyDefinition().equals(((RMColumn)p_obj).getPropertyDefinition()));}
		return(false);
		}
	
	public int hashCode()
		{return(getPropertyDefinition().hashCode());}
							/**<API Function="public">
						**<FuncSig><ClassSig ID="227260284">
						**<ClassName>RMColumn</ClassName>
						**<Extends scope="">TableColumn</Extends>
						**</ClassSig>
						**<MethodSig ID="415789703">
						**<MethodName>getDisplayValue</MethodName>
						**<Signature>public String getDisplayValue(FileSystemEntry p_entryDisplay)</Signature>
						**<ReturnType>String</ReturnType>
						**</MethodSig>
						**</FuncSig>
						**<Desc></Desc>
						**<Name>com.bridelin.webui.recordManagement.columns.RMColumn.getDisplayValue</Name>
						**<ID>415789703</ID>
						**<Link>com.bridelin.webui.recordManagement.columns.RMColumn.getDisplayValue</Link>
						**<Keywords>RMColumn,J2KW-WebUI,Record Management</Keywords>
						**</API>*/
	public String getDisplayValue(FileSystemEntry p_entryDisplay) throws Exception
		{
		// Uses the current action's context, bundle and token; callers outside a request should
		// use the RequestData overload.
		BridelinAction l_action = BridelinAction.getCurrentAction();
		return(getDisplayValue(p_entryDisplay,getValue(p_entryDisplay,BridelinAction.getContext()),l_action.getMessageBundle(),l_action.getSecurityToken()));
		}
																/**<API Function="public">
															**<FuncSig><ClassSig ID="227260284">
															**<ClassName>RMColumn</ClassName>
															**<Extends scope="">TableColumn</Extends>
															**</ClassSig>
															**<MethodSig ID="1888726535">
															**<MethodName>getDisplayValue</MethodName>
															**<Signature>public String getDisplayValue(FileSystemEntry p_entryDisplay, RequestData p_requestData)</Signature>
															**<ReturnType>String</ReturnType>
															**</MethodSig>
															**</FuncSig>
															**<Desc></Desc>
															**<Name>com.bridelin.webui.recordManagement.columns.RMColumn.getDisplayValue</Name>
															**<ID>1888726535</ID>
															**<Link>com.bridelin.webui.recordManagement.columns.RMColumn.getDisplayValue</Link>
															**<Keywords>RMColumn,J2KW-WebUI,Record Management</Keywords>
															**</API>*/
	public String getDisplayValue(FileSystemEntry p_entryDisplay, RequestData p_requestData) throws Exception
		{return(getDisplayValue(p_entryDisplay,getValue(p_entryDisplay,p_requestData.getContext()),p_requestData.getMessageBundle(),p_requestData.getSecurityToken()));}
																	/**<API Function="public">
																***<FuncSig><ClassSig ID="227260284">
																***<ClassName>RMColumn</ClassName>
																***<Extends scope="">TableColumn</Extends>
																***</ClassSig>
																***<MethodSig ID="57974156">
																***<MethodName>getDisplayValue</MethodName>
																***<Signature>public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objValue, RequestData p_requestData)</Signature>
																***<ReturnType>String</ReturnType>
																***</MethodSig>
																***</FuncSig>
																***<Desc></Desc>
																***<Name>com.bridelin.webui.recordManagement.columns.RMColumn.getDisplayValue</Name>
																***<ID>57974156</ID>
																***<Link>com.bridelin.webui.recordManagement.columns.RMColumn.getDisplayValue</Link>
																***<Keywords>RMColumn,J2KW-WebUI,Record Management</Keywords>
																***</API>*/
	public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objValue, RequestData p_requestData) throws Exception
		{return(getDisplayValue(p_entryDisplay,p_objValue,p_requestData.getMessageBundle(),p_requestData.getSecurityToken()));}
		
																/**<API Function="public">
															**<FuncSig><ClassSig ID="227260284">
															**<ClassName>RMColumn</ClassName>
															**<Extends scope="">TableColumn</Extends>
															**</ClassSig>
															**<MethodSig ID="1660161423">
															**<MethodName>getDisplayValue</MethodName>
															**<Signature>public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objValue)</Signature>
															**<ReturnType>String</ReturnType>
															**</MethodSig>
															**</FuncSig>
															**<Desc></Desc>
															**<Name>com.bridelin.webui.recordManagement.columns.RMColumn.getDisplayValue</Name>
															**<ID>1660161423</ID>
															**<Link>com.bridelin.webui.recordManagement.columns.RMColumn.getDisplayValue</Link>
															**<Keywords>RMColumn,J2KW-WebUI,Record Management</Keywords>
															**</API>*/
	public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objValue) throws Exception
	{
		BridelinAction l_action = BridelinAction.getCurrentAction();
		return(getDisplayValue(p_entryDisplay,p_objValue,l_action.getMessageBundle(),l_action.getSecurityToken()));
	}
	
	/**
	 * Gets the value of this column for the given entry through the column's property accessor.  Return value
	 * may be either a single value or an array of values.
	 * @see RMColumn#getDisplayValue(FileSystemEntry,Object,MessageBundle,String) 
	 * @return Object
	 */
	public Object getValue(FileSystemEntry p_entryDisplay, Context p_context) throws BridelinException
		{return(m_accessProperty.getValue(p_entryDisplay,this,p_context));}

	/**
	 * Builds the HTML-safe display text for a value; arrays with more than one element use the multiple-value display.
	 * @return String 
	 */
																				/**<API Function="public">
																		**<FuncSig><ClassSig ID="227260284">
																		**<ClassName>RMColumn</ClassName>
																		**<Extends scope="">TableColumn</Extends>
																		**</ClassSig>
																		**<MethodSig ID="224882614">
																		**<MethodName>getDisplayValue</MethodName>
																		**<Signature>public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objValue, MessageBundle p_msgBun, String p_securityToken)</Signature>
																		**<ReturnType>String</ReturnType>
																		**</MethodSig>
																		**</FuncSig>
																		**<Desc></Desc>
																		**<Name>com.bridelin.webui.recordManagement.columns.RMColumn.getDisplayValue</Name>
																		**<ID>224882614</ID>
																		**<Link>com.bridelin.webui.recordManagement.columns.RMColumn.getDisplayValue</Link>
																		**<Keywords>RMColumn,J2KW-WebUI,Record Management</Keywords>
																		**</API>*/
	public String getDisplayValue(FileSystemEntry p_entryDisplay, Object p_objValue, MessageBundle p_msgBun, String p_securityToken) throws Exception
	{
		String l_displayVal = null;
		// A single-element array is unwrapped and shown as that one value. A longer array, an
		// empty one included, goes to the multiple-value display.
		if (p_objValue!=null && p_objValue.getClass().isArray())
		{
			if (Array.getLength(p_objValue)==1) {p_objValue = Array.get(p_objValue,0);}
			else {l_displayVal = getMultipleDisplay(p_entryDisplay,getPropertyDefinition(),p_msgBun,p_securityToken);}
		}
		// Single values are escaped for HTML before display.
		if (l_displayVal==null && p_objValue!=null) {l_displayVal = ServletUtil.makeHtmlSafe(p_objValue.toString());}
		// A null value shows as an empty string, never as null.
		if (l_displayVal==null) {l_displayVal = "";}
		return(l_displayVal);
	}

	public String getPropName()
		{return(m_propName);}

	public String getHeader(MessageBundle p_msgBun)
	{
		// With no heading set, the property name is used as the message key.
		if (getHeader()==null) {return(p_msgBun.getString(m_propName));}
		return(getHeader());
	}
	
	public String getSelectorDisplay(MessageBundle p_msgBun)
	{
		// A bundle that returns the key itself is taken to mean there is no RECORD_ entry, so the
		// plain name's message is used instead.
		String l_strMsgID = "RECORD_"+m_propName;
		String l_strValue = p_msgBun.getString(l_strMsgID);
		if (l_strMsgID.equals(l_strValue)) {return(p_msgBun.getString(m_propName));}
		return(l_strValue);
	}

	protected PropertyAccessor getAccessor()
		{return(m_accessProperty);}

	private String m_propName;
	
	private PropertyAccessor m_accessProperty;
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/columns/RMColumn.java#1 $");
	}
	}
