/*
 * Holds a user's chosen list of record management columns and keeps it in a per-user string
 * property as a small XML document. The constructor reads that property and turns each entry into
 * an RMColumn through RMColumn.createInstance. toXML writes the same structure back,
 * storeUserPreference saves it, and deleteXMLUserProperty removes it. The property definition is
 * looked up once and cached in a static field shared by all instances. parseConfiguration and
 * toXML must stay in step: a DAV: select root holding DAV: prop elements, each with exactly one
 * child that names the property.
 */
package com.bridelin.webui.recordManagement.columns;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.Xml;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.StringProperty;
import com.bridelin.util.XmlParserFactory;
import com.bridelin.webui.recordManagement.NamespaceMap;
import com.bridelin.webview.WebviewUtil;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ColumnListing
{

	/**
	 * The user and context are stored before parsing, so deleteXMLUserProperty still works when
	 * the stored XML cannot be read. Any parse failure is logged rather than thrown. The listing
	 * then keeps whatever columns were added before the failure, or the empty default list if none
	 * were.
	 */
	public ColumnListing(UserBase p_user, Context p_context) throws BridelinException
	{
		try
		{
			m_user = p_user;
			m_context = p_context;
			parseConfiguration(p_user,p_context);
		}
		catch(Exception ex)
		{
			WebviewUtil.log("ColumnListing:55 Error loading columns",ex);
		}
	}

	//// Column Configuration

	public int columnCount()
		{return(m_columnsVec.size());}
	
	/**
	 * Matches through RMColumn.equals, which compares property definitions, so a different
	 * instance for the same property counts as present.
	 */
	public boolean containsColumn(RMColumn p_defColumn)
		{return(m_columnsVec.contains(p_defColumn));}

	/**
	 * Stops at the first column whose property definition equals the argument; an empty list gives
	 * false.
	 */
	public boolean containsColumn(PropertyDefinition p_defProp)
	{
		Enumeration l_enumColumns = m_columnsVec.elements();
		while (l_enumColumns.hasMoreElements())
		{
			RMColumn l_colCur = (RMColumn)l_enumColumns.nextElement();
			if (l_colCur.getPropertyDefinition().equals(p_defProp)) {return(true);}
		}
		return(false);
	}
	
	/**
	 * An index outside 0 to columnCount()-1 throws, as Vector.get does.
	 */
	public RMColumn getColumn(int p_iIndex)
		{return(m_columnsVec.get(p_iIndex));}

	/**
	 * Returns a new array, so changing it does not change the listing.
	 */
	public RMColumn[] getColumns()
		{return(m_columnsVec.toArray(new RMColumn[0]));}
	
	/**
	 * Keeps the caller's vector itself rather than a copy, so the caller's later changes show up
	 * here and in toXML.
	 */
	public void setColumns(Vector<RMColumn> p_columns)
		{m_columnsVec = p_columns;}
 
	//// Set Configuration
	
	public void storeUserPreference(UserBase p_user, Context p_context) throws Exception
	{
		// Saves to the user and context passed here, not the ones kept from the constructor.
		ColumnListing.setProperty(p_user,toXML(),p_context);
	}

	public void deleteXMLUserProperty() throws BridelinException
	{
		// Uses the user and context kept from the constructor; when no property is stored, nothing
		// is deleted or logged.
		Property l_prop = m_user.getProperty(getPropDef(m_context),false,m_context);
		if (l_prop!=null)
		{
			m_user.deleteProperty(l_prop,false,m_context);
			WebviewUtil.log("CulumnListing:93","Deleted XML RM col pref user property for user: "+m_user.getID());
		}
	}
	
	//// XML Configuration
	
	//// XML Structure
	/*
	
	<select>
	
		<prop><[namespace name] /></prop>
	
		...repeated for each prop...
	
	</select>
	
	*/
	
	/** @exception BridelinException */
	protected void parseConfiguration(UserBase p_user, Context p_context) throws Exception
	{
		// A missing or empty property leaves the default empty list in place.
		String l_strValue = ColumnListing.getProperty(p_user,p_context);
		if (l_strValue==null || "".equals(l_strValue)) {return;}
		DocumentBuilder l_parser = null;
		try
		{l_parser = XmlParserFactory.getDOMParser();}
		catch(ParserConfigurationException l_pce)
		{throw(new StorageServerException("ColumnListing:66",l_pce,p_context));}
		// Encodes the stored string as UTF-8 and parses those bytes.
		ByteArrayInputStream l_strInput = new ByteArrayInputStream(l_strValue.getBytes("UTF8"));
		Document l_docConfig = l_parser.parse(l_strInput);
		Element l_elemSelect = l_docConfig.getDocumentElement();
		// The root must be select in the DAV: namespace, or the method throws. The earlier column
		// list is untouched at this point because it has not been replaced yet.
		if (!"DAV:".equals(l_elemSelect.getNamespaceURI()) || !"select".equals(l_elemSelect.getLocalName()))
			{throw(new StorageServerException("ColumnListing:76",p_context));}
		Element[] l_listChildren = Xml.getChildElements(l_elemSelect);
		// The list is replaced before the loop, so an exception inside the loop leaves only the
		// columns added so far.
		m_columnsVec = new Vector<RMColumn>(l_listChildren.length);
		for (int l_iCurChild = 0; l_iCurChild<l_listChildren.length; l_iCurChild++)
		{
			// Children that are not DAV: prop elements are skipped without error.
			if (!"DAV:".equals(l_listChildren[l_iCurChild].getNamespaceURI()) || !"prop".equals(l_listChildren[l_iCurChild].getLocalName())) {continue;}
			Element[] l_listProperties = Xml.getChildElements(l_listChildren[l_iCurChild]);
			// A prop with zero or several children does not name a single property and is skipped.
			if (l_listProperties.length!=1) {continue;}
			// Unescaping the element name undoes the escaping applied in toXML. A custom property
			// that cannot be found makes createInstance return null, and that entry is dropped.
			RMColumn l_columnInst = RMColumn.createInstance(l_listProperties[0].getNamespaceURI(),Xml.unescapeStringForXmlElementName(l_listProperties[0].getLocalName()),p_context);
			if (l_columnInst!=null) {m_columnsVec.add(l_columnInst);}
		}
	// end protected void parseConfiguration(UserBase p_user, Context p_context)
	}
	
	/** @exception BridelinException */
	protected String toXML() throws BridelinException
	{
		// DAV: is pinned to prefix D because the literal D:prop and D:select tags below rely on
		// it; other namespaces get whatever prefix the map gives.
		NamespaceMap l_mapNamespaces = new NamespaceMap();
		l_mapNamespaces.setNamespaceID("DAV:","D");

		StringBuffer l_buildXML = new StringBuffer();
		Enumeration l_enumColumns = m_columnsVec.elements();
		while (l_enumColumns.hasMoreElements())
		{
			RMColumn l_colCur = (RMColumn)l_enumColumns.nextElement();
			PropertyDefinition l_propDef = l_colCur.getPropertyDefinition();
			// Example: a DAV: property whose escaped name is size adds <D:prop><D:size/></D:prop>.
			l_buildXML.append("<D:prop><");
			l_buildXML.append(l_mapNamespaces.getNamespaceID(l_propDef.getPropertyNamespaceName())).append(":");
			l_buildXML.append(Xml.escapeStringForXmlElementName(l_propDef.getPropertyName())).append("/></D:prop>");
		}

		// The root is built after the body, so getMapping is called only once every column's
		// namespace has gone through getNamespaceID.
		StringBuffer l_buildSelect = new StringBuffer();
		l_buildSelect.append("<D:select ");
		l_buildSelect.append(l_mapNamespaces.getMapping());
		l_buildSelect.append(">");
		l_buildSelect.append(l_buildXML);
		l_buildSelect.append("</D:select>");
		
		return(l_buildSelect.toString());
	
	// end protected String toXML() throws BridelinException
	}
	
	//// User Property Storage
	
	/** @exception BridelinException */
	private static String getProperty(UserBase p_user, Context p_context) throws BridelinException
	{
		// Returns null when the user has no such property, and parseConfiguration treats that like
		// an empty value.
		Property l_prop = p_user.getProperty(getPropDef(p_context),false,p_context);
		String l_return = null;
		if (l_prop!=null) {l_return = l_prop.getValue();}
		return(l_return);
	}

	/** @exception BridelinException */
	private static void setProperty(UserBase p_user, String p_value, Context p_context) throws BridelinException
	{
		// Updates the value in place when the property exists and adds a new string property
		// otherwise.
		PropertyDefinition l_propDef = getPropDef(p_context);
		StringProperty l_prop = (StringProperty)p_user.getProperty(l_propDef,false,p_context);
		if (l_prop==null) {p_user.addStringProperty(l_propDef,p_value,false,p_context);}
		else {l_prop.setPropertyValue(p_value,false,p_context);}
	}
	
	/** @exception BridelinException */
	private static PropertyDefinition getPropDef(Context p_context) throws BridelinException
	{
		// The result is cached in a static field shared by all listings. A null result is not
		// cached, so the lookup runs again on the next call.
		if (PROPERTY_COLUMN_LISTING_PROPERTY_DEFINITION==null)
			{PROPERTY_COLUMN_LISTING_PROPERTY_DEFINITION = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/custom/",PROPERTY_COLUMN_LISTING,p_context);}
		return(PROPERTY_COLUMN_LISTING_PROPERTY_DEFINITION);
	}

	/**
	 * Name of the custom user property that holds the column XML.
	 */
	public static final String PROPERTY_COLUMN_LISTING = "UserSelectedColumns";
	/** @see ColumnListing#getPropDef(Context) */
	private static PropertyDefinition PROPERTY_COLUMN_LISTING_PROPERTY_DEFINITION = null;
	
	/**
	 * Starts empty, so a listing with no stored preference reports columnCount() as 0.
	 */
	private Vector<RMColumn> m_columnsVec = new Vector<RMColumn>();
	private UserBase m_user = null;
	private Context m_context = null;
	
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/columns/ColumnListing.java#1 $");
	}

}
