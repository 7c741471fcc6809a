/*
 * Reads an XML description of records from a repository file and turns it into an UntransferData
 * whose pages can be shown as document class forms. The constructor copies the file content to a
 * temporary file, parses it with a DOM parser that does not load external entities or DTDs, and
 * walks the tree. Each "file" or "directory" element, matched without regard to case, becomes one
 * page. For that page the named document class is looked up, an RMDocumentClassInput is built, the
 * XML property values are set as its defaults, and the input is stored with its file name,
 * relative path and location. Elements of any other name are only searched for such children.
 * Directory elements must come before every file element; the m_fileHandled flag enforces this.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.recordsManagement.records5015.CreationDatePropertyDefinitionValidator;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.classification.PropertyInput;
import com.bridelin.webui.recordManagement.classification.RMDocumentClassInput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UntransferXMLFile
{
	public UntransferXMLFile(FileSystemFile p_xmlFile, RequestData p_rd)
	throws BridelinException
	{
		m_xmlFile=p_xmlFile;
		m_rd=p_rd;
		// Created before parsing because setupDocumentClassInput appends to it and takes its page
		// count as the next page index.
		m_untransferData=new UntransferData(m_rd.getContext());

		if(WebuiLog.m_bTraceOn)
		{
			WebuiLog.logTrace("UntransferXML:64","Attempting to parse transfer-in data from xml file: "+m_xmlFile.getName());
		}
		if(m_xmlFile!=null)
		{
			m_document=getDocument();
		}

		if(m_xmlFile==null||m_rd==null||m_document==null)
		{
			throw new StorageServerException("Untransfer XML file could not be parsed",p_rd.getContext());
		}

		// Starts at the document's top-level nodes, so file and directory elements at any depth
		// are found, except inside another file or directory element.
		interpret(m_document.getChildNodes());

	}

	public UntransferData getUntransferData() { return m_untransferData;}

	private Document getDocument()
	throws BridelinException
	{
		Document l_document = null;

		DocumentBuilderFactory l_dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder l_parser = null;
		l_dbf.setNamespaceAware(true);
		try
		{
			// external entities and DTDs are not resolved
			l_dbf.setFeature("http://xml.org/sax/features/external-general-entities",false);
			l_dbf.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			l_dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
			l_parser = l_dbf.newDocumentBuilder();
		}
		catch (ParserConfigurationException l_pce)
		{
			throw new StorageServerException("UntransferXML:94 - Got exception initializing xml parser",l_pce,m_rd.getContext());
		}

		InputStream l_in = getInputStream();

		try
		{
			l_document = l_parser.parse(l_in);
		}
		catch(SAXException l_saxe)
		{
			throw new StorageServerException("UntransferXML:104 - Got SAX exception parsing xml",l_saxe,m_rd.getContext());
		}
		catch(IOException l_ioe)
		{
			throw new StorageServerException("UntransferXML:109 - Got IO exception parsing xml",l_ioe,m_rd.getContext());
		}

		return l_document;
	}

	/**
	 * Copies the content into a temporary file and returns an open stream on it, which the parser
	 * reads. Any failure, including an IOException, is rethrown as StorageServerException without
	 * the cause.
	 */
	private InputStream getInputStream()
	throws BridelinException
	{
		if(m_xmlFile == null)
		{
			throw new StorageServerException("UntransferXMLFile:83 - m_xmlFile is null",m_rd.getContext());
		}
		InputStream l_in = null;
		try
		{
			String l_fileName=FileSystemUtil.getBaseName(m_xmlFile.getNameID());
			// File.createTempFile rejects a prefix shorter than three characters with
			// IllegalArgumentException, so a very short base name ends in the exception below.
			File l_file = File.createTempFile(l_fileName,".tmp");
			FileOutputStream l_out = new FileOutputStream(l_file);
			try
			{
				m_xmlFile.getFileContent(l_out);
			}
			finally
			{
				l_out.close();
			}
			l_in = new FileInputStream(l_file);
			// The file is deleted once the stream is open; the stream is returned still open.
			l_file.delete();
		}
		catch(Exception l_e)
		{
			throw new StorageServerException("UntransferXML:99 - File could not be read",m_rd.getContext());
		}
		return l_in;
	}

	private void interpret(NodeList p_nodeList)
	throws BridelinException
	{
		for(int i=0; i<p_nodeList.getLength(); i++)
		{
			Node l_thisNode = p_nodeList.item(i);
			interpretNode(l_thisNode);
		}
	}

	/**
	 * <File> and <DIRECTORY> match too; the content of a matched element is not searched further,
	 * so a directory element nested in another directory is not made into a page.
	 */
	private void interpretNode(Node p_node)
	throws BridelinException
	{
		if("file".equalsIgnoreCase(p_node.getNodeName()))
		{
			handleFile(p_node);
		}
		else if("directory".equalsIgnoreCase(p_node.getNodeName()))
		{
			handleDirectory(p_node);
		}
		else
		{
			NodeList l_children = p_node.getChildNodes();
			if(l_children.getLength()>0)
			{
				interpret(l_children);
			}
		}
	}

	/**
	 * Needs a name attribute, which becomes the page's file name. The relative path and location
	 * are both "".
	 */
	private void handleDirectory(Node p_node)
	throws BridelinException
	{
		String l_docClassName=null;
		HashMap l_docClassProps = new HashMap();
		String l_fileName=null;
		String l_relativePath="";

		NamedNodeMap l_attribs = p_node.getAttributes();
		if(l_attribs!=null)
		{
			Node l_dirNameNode = l_attribs.getNamedItem("name");
			if(l_dirNameNode!=null)
			{
				l_fileName=l_dirNameNode.getNodeValue();
			}
		}

		if(l_fileName==null)
		{
			throw new StorageServerException("UntransferXMLFile:180 -  Directory name is null ",m_rd.getContext());
		}

		NodeList l_children = p_node.getChildNodes();
		for(int i=0; i<l_children.getLength(); i++)
		{
			Node l_thisChild = l_children.item(i);
			String l_nodeName = l_thisChild.getNodeName();
			// If several documentclass children appear, the last name wins, but the properties of
			// all of them go into the same map.
			if("documentclass".equalsIgnoreCase(l_nodeName))
			{
				l_attribs = l_thisChild.getAttributes();
				if(l_attribs!=null)
				{
					Node l_valueNode = l_attribs.getNamedItem("name");
					if(l_valueNode!=null)
					{
						l_docClassName = l_valueNode.getNodeValue();
					}
				}
				if(l_docClassName==null)
				{
					throw new StorageServerException("UntransferXMLFile:197 -  Document class name is null ",m_rd.getContext());
				}

				getDocumentClassProperties(l_thisChild, l_docClassProps);
			}
		}

		// Checked only after the children are read: a directory element after any file element
		// fails the whole parse.
		if(m_fileHandled)
		{
			throw new StorageServerException("UntransferXMLFile:226 - XML import file format is invalid. Directory must come before File nodes.",m_rd.getContext());
		}

		setupDocumentClassInput(l_docClassName,l_docClassProps,l_fileName,l_relativePath,"");

		if(WebuiLog.m_bTraceOn)
		{
			WebuiLog.logTrace("UntransferXMLFile:193","Directory Node successfully processed. Directory name = "+l_fileName);
		}
	}

	/**
	 * Sets the flag before reading, so even a file element that fails here blocks later directory
	 * elements. Child elements that are missing leave their value null, and it is passed on as
	 * null.
	 */
	private void handleFile(Node p_node)
	throws BridelinException
	{
		m_fileHandled=true;
		String l_docClassName=null;
		HashMap l_docClassProps = new HashMap();
		String l_fileName=null;
		String l_relativePath=null;
		String l_location = null;

		NodeList l_children = p_node.getChildNodes();
		for(int i=0; i<l_children.getLength(); i++)
		{
			Node l_thisChild = l_children.item(i);
			String l_nodeName = l_thisChild.getNodeName();
			if("name".equalsIgnoreCase(l_nodeName))
			{
				// Text comes from the first child only. An empty element, or one whose first child
				// is an element with a null node value, throws.
				Node l_fileNameNode=l_thisChild.getChildNodes().item(0);
				if(l_fileNameNode!=null)
				{
					l_fileName = l_fileNameNode.getNodeValue();
				}
				if(l_fileName==null)
				{
					throw new StorageServerException("UntransferXMLFile:231 -  Filename is null ",m_rd.getContext());
				}
			}
			else if("relativepath".equalsIgnoreCase(l_nodeName))
			{
				Node l_relativePathNode = l_thisChild.getChildNodes().item(0);
				if(l_relativePathNode!=null)
				{
					l_relativePath = l_relativePathNode.getNodeValue();
				}
				if(l_relativePath==null)
				{
					throw new StorageServerException("UntransferXMLFile:239 -  Relative path is null ",m_rd.getContext());
				}
			}
			else if("documentclass".equalsIgnoreCase(l_nodeName))
			{
				NamedNodeMap l_attribs = l_thisChild.getAttributes();
				if(l_attribs!=null)
				{
					Node l_valueNode = l_attribs.getNamedItem("name");
					if(l_valueNode!=null)
					{
						l_docClassName = l_valueNode.getNodeValue();
					}
				}
				if(l_docClassName==null)
				{
					throw new StorageServerException("UntransferXMLFile:197 -  Document class name is null ",m_rd.getContext());
				}

				getDocumentClassProperties(l_thisChild, l_docClassProps);
			}
			else if("location".equalsIgnoreCase(l_nodeName))
			{
				Node l_locationNode=l_thisChild.getChildNodes().item(0);
				if(l_locationNode!=null)
				{
					l_location = l_locationNode.getNodeValue();
					l_location=FileSystemUtil.stripTrailingSlash(l_location);
					// No separator is inserted: with entry name /a, location /b gives /a/b, while
					// location b gives /ab.
					l_location=m_rd.getEntry().getName()+l_location;
				}
				if(l_location==null)
				{
					throw new StorageServerException("UntransferXMLFile:303 -  Location of Filename is null ",m_rd.getContext());
				}
			}
		}

		setupDocumentClassInput(l_docClassName,l_docClassProps,l_fileName,l_relativePath,l_location);

		if(WebuiLog.m_bTraceOn)
		{
			WebuiLog.logTrace("UntransferXMLFile:230","File Node successfully processed. New record filename = "+l_fileName+" Path to record content = "+l_relativePath);
		}
	}

	/**
	 * Property elements without a name attribute are skipped, and a repeated name replaces the
	 * earlier values.
	 */
	private void getDocumentClassProperties(Node p_node, HashMap p_props)
	{
		NodeList l_children = p_node.getChildNodes();
		for(int i=0; i<l_children.getLength(); i++)
		{
			Node l_thisChild = l_children.item(i);
			String l_nodeName = l_thisChild.getNodeName();
			if("property".equalsIgnoreCase(l_nodeName))
			{
				String l_propName = null;
				NamedNodeMap l_attribs = l_thisChild.getAttributes();
				Node l_propNameNode = l_attribs.getNamedItem("name");
				if(l_propNameNode != null)
				{
					l_propName = l_propNameNode.getNodeValue();
					p_props.put(l_propName,getPropertyValues(l_thisChild));
				}
			}
		}
	}

	private String[] getPropertyValues(Node p_node)
	{
		Vector l_ret= new Vector();
		NodeList l_children = p_node.getChildNodes();
		for(int i=0; i<l_children.getLength();i++)
		{
			// Each child of a property gives its own text nodes as values. A child with no
			// children, such as a bare text node, adds its own node value unless that value is
			// null or only whitespace.
			NodeList l_grandChildren = l_children.item(i).getChildNodes();
			if(l_grandChildren.getLength()>0)
			{
				for(int j=0; j<l_grandChildren.getLength();j++)
				{
					// Nested values are added as they stand, untrimmed and possibly null.
					l_ret.add(l_grandChildren.item(j).getNodeValue());
				}
			}
			else if(l_children.item(i).getNodeValue()!=null && l_children.item(i).getNodeValue().trim().length()>0)
			{
				l_ret.add(l_children.item(i).getNodeValue());
			}
		}
		// E.g. <property name="x"><value>a</value><value>b</value></property> yields {"a","b"};
		// the whitespace text between the value elements is dropped.
		return (String[])l_ret.toArray(new String[0]);
	}

	private void setupDocumentClassInput(String l_docClassName, HashMap l_docClassProps, String l_fileName, String l_relativePath, String p_location)
	throws BridelinException
	{
		DocumentClass l_docClass = null;
		RMDocumentClassInput l_docClassInput = null;
		// The first file or directory element gets page 0, the next page 1, and so on.
		int l_thisInputPage=m_untransferData.getNumPages();

		// An unknown class name fails the whole parse.
		l_docClass = ClassificationManager.findDocumentClass(l_docClassName,m_rd.getVirtualServer(),m_rd.getContext());
		if(l_docClass==null)
		{
			throw new StorageServerException("UntransferXMLFile:353 - Document class is null",m_rd.getContext());
		}

		l_docClassInput=new RMDocumentClassInput("docClassInputForm","docClassHiddenForm",l_docClass,null,m_rd,null);

		PropertyInput[] l_inputs = l_docClassInput.getPropertyInputs();
		for(int i=0; i<((l_inputs==null)?0:l_inputs.length); i++)
		{
			// Each input is tagged with this page's index, so the page's fields stay apart from
			// those of the other pages.
			l_inputs[i].setFormIndex(l_thisInputPage);
			String l_propName = l_inputs[i].getPropertyName();
			// Null when the XML gave no values for this property; such inputs keep whatever
			// RMDocumentClassInput set. XML properties the class lacks are ignored.
			Object l_propValues = l_docClassProps.get(l_propName);
			PropertyDefinition l_propDef = ((l_inputs[i]).getDocumentClassProperty()).getDefinition(m_rd.getContext());
			PropertyDefinitionValidator2 l_validator = null;
			l_validator = l_propDef.getPropertyDefinitionValidator2();

			//this gets the props we care about
			if(l_propValues!=null && l_propValues instanceof String[] &&(l_validator==null||!(l_validator instanceof CreationDatePropertyDefinitionValidator)))
			{
				// datatypes 5 and 6 hold timestamp values
				if(5 == l_propDef.getDatatype() || 6 == l_propDef.getDatatype())
				{
					String[] l_rawTimeValues = (String[])l_propValues;
					String[] l_parsedTimeValues = new String[l_rawTimeValues.length];
					for(int j=0; j<l_rawTimeValues.length; j++)
					{
						try
						{
							// Timestamp.valueOf accepts only the yyyy-[m]m-[d]d hh:mm:ss[.f...]
							// form, so any other text, not only an empty string, becomes "".
							l_parsedTimeValues[j] = WebuiUtil.getCalendarString(Timestamp.valueOf(l_rawTimeValues[j]),m_rd);
						}
						catch(IllegalArgumentException l_iae)
						{
							//exception is thrown on an empty string
							l_parsedTimeValues[j]="";
						}
					}
					l_inputs[i].setDefaultValues(l_parsedTimeValues);
				}
				else
				{
					l_inputs[i].setDefaultValues((String[])l_propValues);
				}
			}
		}
		// Directory pages pass a location of "", while file pages pass the resolved location or
		// null.
		m_untransferData.putDocClassInput(l_docClassInput,l_fileName,l_relativePath,m_rd,p_location);
		l_docClassInput.debug();
	}

	private FileSystemFile m_xmlFile = null;
	private RequestData m_rd=null;
	private Document m_document=null;
	private final UntransferData m_untransferData;
	/**
	 * Set by the first file element and checked by handleDirectory to enforce that directory
	 * elements come first.
	 */
	private boolean m_fileHandled=false;

	static{ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/UntransferXMLFile.java#1 $");}
}
