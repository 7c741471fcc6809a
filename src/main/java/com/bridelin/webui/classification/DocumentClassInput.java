package com.bridelin.webui.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents a set of HTML form input elements and their corresponding
 * hidden data for assigning property values to documents
 * of a specific class. The generated form elements can be used both
 * for creating new property values for a document, or for editing
 * existing values.
 */
public class DocumentClassInput
{
	
// CONSTANTS ============================================================================================


	public static final String      HIDDEN_INPUT_PREFIX = "hiddenProp_";
	
	public static final String	HIDDEN_FORM_NAME		= "docClassHiddenForm";
	public static final String	INPUT_FORM_NAME			= "docClassInputForm";
	
	/**
	 * Name of a page input element expected as a way to make sure that other
	 * components of the hidden form are present. This input field
	 * can only be initialized using this value if it was submitted thanks to
	 * normal usage of a browser displaying the HTML form, as opposed to server-generated
	 * requests such as those coming from saving a form preference. If this Object's
	 * initialization is proceeding from a fake request, the {@link #HIDDEN_FORM_PRESENT}
	 * is considered to not be present, even if a value exists for it in the
	 * RequestData parameter.
	 */
	public static final String 	HIDDEN_FORM_PRESENT		= "docClassHiddenFormPresent";
	
	/**
	 * Built from Boolean.TRUE, so this is the same string the hidden marker field is written with
	 * and compared against.
	 */
	public static final String   TRUE = String.valueOf(Boolean.TRUE);
	public static final String   FALSE = String.valueOf(Boolean.FALSE);
	
	/**
	 * Delimiter string between values of a multi-value
	 * Document Class Property.
	 */
	public static final String	MULTI_INPUT_DELIMITER = "|";
	
	
// STATIC METHODS ===========================================================================================


	/**
	 * 
	 * @param p_rd
	 * @param p_multipartHandler
	 * @return <code>true</code> if the request from p_rd appears to come
	 * from a form that was displayed to the end user, as COMPARED
	 * TO requests that copy the contents of an HTML form without
	 * it actually being sent from the user's browser, such as when the form
	 * settings get saved. Determining this requires that the HTML
	 * form contain a field named {@link #HIDDEN_FORM_PRESENT}
	 * and that it is initialized to the value of {@link #TRUE}.
	 */
	public static boolean isHiddenFormPresent( RequestData p_rd, MultipartContentHandler p_multipartHandler )
	{
		
		// A multipart body is not readable through the plain request parameters, so the marker is
		// taken from the handler whenever one is given; the raw value must equal "true" exactly.
		if ( p_multipartHandler != null )
		{
			String l_param = p_multipartHandler.getRawParameterValue( HIDDEN_FORM_PRESENT );
			return ( l_param != null && TRUE.equals( l_param ) );				
		} else
		{
			// A missing parameter defaults to "false", so a request without the marker field
			// reports the hidden form as absent.
			return TRUE.equals(ServletUtil.getStringParameter(p_rd.getReq(), HIDDEN_FORM_PRESENT, "false" ));
		}

	}

// MEMBERS ==================================================================================================

	private DocumentClass      m_documentClass             = null;
	private FileSystemEntry    m_fileSystemEntry           = null;
	private RequestData         m_rd                   	= null;
	private MultipartContentHandler      m_multipartHandler     = null;
	
	/**
	 * One PropertyInput for each DocumentClassProperty of the DocumentClass.
	 */
	private PropertyInput[]    m_propertyInputs            = null;
	
	/**
	 * The name to be assigned to the editable form input element.
	 */
	private String			   m_inputFormName			   = null;
	
	/**
	 * The name to be assigned to the hidden form.
	 */
	private String			   m_hiddenFormName				= null;

	
// PUBLIC CONSTRUCTORS ======================================================================================

	/**
	 * Initializes the set of property editing interfaces
	 * with no initial data.
	 * @param p_inputFormName The name of the input element that the user will use to enter
	 * values, typically {@link #INPUT_FORM_NAME}
	 * @param p_hiddenFormName The name to give to the hidden form element to which the input
	 * values get copied, usually {@link #HIDDEN_FORM_NAME}.
	 * @param p_docClass
	 * @param p_entry The FileSystemEntry to associate the property values with for
	 * writing purposes.
	 * @param p_rd
	 * @param p_multipartHandler
	 */
	public DocumentClassInput( String p_inputFormName, String p_hiddenFormName, DocumentClass p_docClass, FileSystemEntry p_entry,
			RequestData p_rd, MultipartContentHandler p_multipartHandler ) throws BridelinException
	{
		// Fields must be assigned before property inputs are built, because building them reads
		// the form names, entry, request data and handler.
		setup( p_inputFormName, p_hiddenFormName, p_docClass, p_entry, p_rd, p_multipartHandler );	
		initializePropertyInputs();
	}

	/**
	 * Initializes the set of property editing interfaces
	 * with pre-initialized PropertyInput objects.
	 * @param p_inputFormName The name of the input element that the user will use to enter
	 * values, typically {@link #INPUT_FORM_NAME}
	 * @param p_hiddenFormName The name to give to the hidden form element to which the input
	 * values get copied, usually {@link #HIDDEN_FORM_NAME}.
	 * @param p_propertyInputs Pre-initialized PropertyInput objects.
	 */
	public DocumentClassInput( String p_inputFormName, String p_hiddenFormName, DocumentClass p_docClass,
										PropertyInput[] p_propertyInputs, FileSystemEntry p_entry, RequestData p_rd,
										MultipartContentHandler p_multipartHandler ) throws BridelinException
	{
		setup( p_inputFormName, p_hiddenFormName, p_docClass, p_entry, p_rd, p_multipartHandler );
		// The supplied array is kept as given, and the document class properties are not read. A
		// null array leaves every bulk method on its empty path.
		m_propertyInputs = p_propertyInputs;
	}
	
// PUBLIC METHODS ===========================================================================================
	
	public DocumentClass getDocumentClass()
	{
		return m_documentClass;
	}
	
	public FileSystemEntry getFileSystemEntry()
	{
		return m_fileSystemEntry;
	}
	
	/**
	 * Sets the FileSystemEntry of this DocumentClassInput and of all
	 * its PropertyInputs.
	 * @param p_entry
	 */
	public void setFileSystemEntry(FileSystemEntry p_entry)
	{
		m_fileSystemEntry = p_entry;
		
		// set the fileSystemEntry for all property inputs
		for(int x=0;x < (m_propertyInputs == null ? 0 : m_propertyInputs.length);x++)
		{
			m_propertyInputs[x].setFileSystemEntry( p_entry );
		}
	}
	
	public MultipartContentHandler getMultipartContentHandler()
	{
		return m_multipartHandler;
	}
	
	public RequestData getRequestData()
	{
		return m_rd;
	}
	
	/**
	 * 
	 * @return An array of PropertyInput objects initialized for
	 * storing property values for each DocumentClassProperty
	 * of the DocumentClass.
	 */
	public PropertyInput[] getPropertyInputs()
	{
		return m_propertyInputs;
	}
	
	/**
	 * 
	 * @return A HashMap from property name to the typed value of that property.
	 */
	public HashMap getTypedValues() throws BridelinException
	{	
		// With no property inputs the result is an empty map rather than null.
		if ( m_propertyInputs == null ) 
			return new HashMap();
		
		HashMap l_values = new HashMap(m_propertyInputs.length );
		for ( int i = 0; i < m_propertyInputs.length; i++ )
		{
			// Multi-value properties map to the whole typed array. Single-value properties map to
			// its first element, or to null when no value is set, so every property name is always
			// present as a key.
			if ( m_propertyInputs[i].isMultiValue() )
			{
				l_values.put( m_propertyInputs[i].getPropertyName(),
							 m_propertyInputs[i].getTypedValue() );			
				
			} else
			{
				Object l_val = null;
				if ( m_propertyInputs[i].isValueSet() )
					l_val = m_propertyInputs[i].getTypedValue()[0];
				
				l_values.put( m_propertyInputs[i].getPropertyName(), l_val );
			}
		}
		
		return l_values;
	}

	/**
	 * 
	 * @return A user-readable list of the names of the document class
	 * properties whose entries in the form submitted by the user
	 * are invalid. This could be caused by a missing entry,
	 * number format error, or anything else.
	 */
	public String[] getMissingMandatoryPropertyNames() throws BridelinException
	{
		ArrayList l_propsWithError = new ArrayList();
		
		// With no property inputs nothing can be invalid, so an empty array is returned.
		if ( m_propertyInputs == null ) return new String[0];
		
		MessageBundle l_msgBun = m_rd.getMessageBundle();
		
		for ( int i = 0; i < m_propertyInputs.length; i++ )
		{
			// Any invalid value is listed, not only a missing mandatory one. Each property name is
			// looked up in the message bundle so that the list is readable by the user.
			if ( !m_propertyInputs[i].isValueValid() )
			{
				// error in the form element
				l_propsWithError.add( l_msgBun.getString( m_propertyInputs[i].getPropertyName() ) );
			}
		}
		
		return (String[])l_propsWithError.toArray( new String[0] );
	}	
	
	/**
	 * Saves all of the property values to the associated FileSystemEntry.
	 */
	public void savePropertyValues() throws BridelinException
	{
			if ( m_propertyInputs == null ) return;
			
			for ( int i = 0; i < m_propertyInputs.length; i++ )
			{
				// Each input is handed its own current string values, so the stored data follows
				// whatever the form last set on that input.
				m_propertyInputs[i].savePropertyValues( m_propertyInputs[i].getValue() );
			}	
	}
	
	/**
	 * @return the HTML form input components that will be displayed to a person entering
	 * or modifying values for each property according to its defined datatype.
	 */
	public String getInputs() throws BridelinException
	{
		if ( m_propertyInputs == null ) return "";
		
		StringBuffer l_ret = new StringBuffer();
		for ( int i = 0; i < m_propertyInputs.length; i++ )
		{
			l_ret.append( m_propertyInputs[i].getInputHTML() );
			l_ret.append("\n");
		}
		return l_ret.toString();
	}
	
	/**
	 * @return A series of hidden fields continaing the values the
	 * user entered through the form input elements, as well as any other
	 * data necessary for processing the form.
	 */
	public String getHiddenFields() throws BridelinException
	{
		// With no property inputs even the presence marker is left out, so a later check of the
		// hidden form reports it as absent.
		if ( m_propertyInputs == null ) return "";
		
		StringBuffer l_ret = new StringBuffer();
		for ( int i = 0; i < m_propertyInputs.length; i++ )
		{
			l_ret.append( m_propertyInputs[i].getHiddenFieldHTML() );
			l_ret.append("\n");			
		}
		
		// hidden field to identify the hidden form as present
		l_ret.append("<INPUT type='hidden' name='");
		l_ret.append( HIDDEN_FORM_PRESENT );
		l_ret.append("' value='");
		l_ret.append( TRUE );
		l_ret.append("'>\n");
		
		return l_ret.toString();
		
	}
	
	/**
	 * @return A series of Javascript functions that will copy the values
	 * from the form input elements to the hidden form fields 
	 * upon the form being submitted
	 */
	public String getSubmitJavascripts() throws BridelinException
	{
		if ( m_propertyInputs == null ) return "";
		
		StringBuffer l_ret = new StringBuffer();
		for ( int i = 0; i < m_propertyInputs.length; i++ )
		{
			l_ret.append( m_propertyInputs[i].getSubmitJavascript() );
			l_ret.append("\n");			
		}
		return l_ret.toString();
		
	}
	
	public void debug()
	{
		if (WebuiLog.m_bTraceOn)
		{
			WebuiLog.logTrace( "DocumentClassInput:261",
							  "DocumentClass = " + getDocumentClass().getName() + "; " +
							  "FileSystemEntry = " + ( getFileSystemEntry() == null ? "null" : getFileSystemEntry().getName() ) + "; " +
							  "MultipartContentHandler = " + (getMultipartContentHandler() == null ? "null" : getMultipartContentHandler().toString() ) );

			PropertyInput[] l_inputs = getPropertyInputs();
			if ( l_inputs != null && l_inputs.length > 0 )
			{
				WebuiLog.logTrace( "DocumentClassInput:267", "PropertyInput values:" );
				
				for (int i = 0; i < l_inputs.length; i++) 
				{
					l_inputs[i].debug();
				}			
				
			} else
			{
				WebuiLog.logTrace( "DocumentClassInput:273", "No PropertyInputs are set for this DocumentClassInput." );
			}
			
		}
	}

// PROTECTED METHODS ======================================================================================================	
	

	/**
	 * 
	 * @param p_docClassProp A DocumentClassProperty for which to instantiate a PropertyInput.
	 * @return A PropertyInput object for the datatype of the given property,
	 * initialized for editing that property. The PropertyInput will display
	 * in the method appropriate for the datatype.
	 */
	protected PropertyInput getPropertyInput( DocumentClassProperty p_docClassProp, RequestData p_rd )
		throws BridelinException
	{		
		// The datatype code picks the input class. Each pair holds a single-value code and an
		// array code, for example 3 and 4 for Long.
		int l_dataType = p_docClassProp.getDefinition( m_rd.getContext() ).getDatatype();
		
		if ( 
			11 == l_dataType ||
			12 == l_dataType )
		{
			return new BigDecimalInput( m_inputFormName, m_hiddenFormName, m_fileSystemEntry, p_docClassProp, p_rd, m_multipartHandler );
			
		} else if (
			3 == l_dataType ||
			4 == l_dataType )
		{
			return new LongIntegerInput( m_inputFormName, m_hiddenFormName, m_fileSystemEntry, p_docClassProp, p_rd, m_multipartHandler );
						
		} else if (
			9 == l_dataType ||
			10 == l_dataType )
		{
			return new NormalTextInput( m_inputFormName, m_hiddenFormName, m_fileSystemEntry, p_docClassProp, p_rd, m_multipartHandler );
			
		} else if (
			7 == l_dataType ||
			8 == l_dataType )
		{
			return new BooleanInput( m_inputFormName, m_hiddenFormName, m_fileSystemEntry, p_docClassProp, p_rd, m_multipartHandler );
			
		} else if (
			1 == l_dataType )
		{
			// Only code 1 maps to a text area; no array code shares it.
			return new TextAreaInput( m_inputFormName, m_hiddenFormName, m_fileSystemEntry, p_docClassProp, p_rd, m_multipartHandler );
			
		} else if (
			5 == l_dataType ||
			6 == l_dataType )
		{
			return new DateInput( m_inputFormName, m_hiddenFormName, m_fileSystemEntry, p_docClassProp, p_rd, m_multipartHandler );			
			
		} else
		{
			
			// Any datatype code not listed above fails the whole construction, because
			// initializePropertyInputs passes this exception on.
			throw new StorageServerException( "DocumentClassInput:224 - Could not determine appropriate PropertyInput for property", m_rd.getContext() );
		}
	}
	
	/**
	 * @return The name to use for the editable form forms.
	 */
	protected String getInputFormName()
	{
		return m_inputFormName;
	}
	
	/**
	 * @return The name to use for the hidden form.
	 */
	protected String getHiddenFormName()
	{
		return m_hiddenFormName;
	}
	
	/**
	 * 
	 * @return The DocumentClassProperties of the document class
	 * associated with this DocumentClassInput.
	 */
	protected DocumentClassProperty[] getEditableDocumentClassProperties()
		throws BridelinException
	{
		
		return m_documentClass.getDocumentClassProperties();
	}	
	
// PRIVATE METHODS ==========================================================================================================	
	
	/**
	 * Invoked only if PropertyInputs were not passed in
	 */
	private void initializePropertyInputs() throws BridelinException
	{
		
		DocumentClassProperty[] l_docClassProps = getEditableDocumentClassProperties();

		// A null property list leaves m_propertyInputs null, so the accessors return empty
		// results. An empty list gives a zero-length array instead.
		if ( l_docClassProps == null ) return;
		
		
		m_propertyInputs = new PropertyInput[ l_docClassProps.length ];
		
		for ( int i = 0; i < l_docClassProps.length; i++ )
		{
			// The array keeps the order of the document class properties, so the generated HTML
			// and JavaScript follow that order too.
			m_propertyInputs[i] = getPropertyInput( l_docClassProps[i], m_rd );
		}
	}
	
	private void setup( String p_inputFormName, String p_hiddenFormName, DocumentClass p_docClass,
					   FileSystemEntry p_entry, RequestData p_rd, MultipartContentHandler p_multipartHandler )
	{
		m_inputFormName = p_inputFormName;
		m_hiddenFormName = p_hiddenFormName;
		m_documentClass = p_docClass;
		m_fileSystemEntry = p_entry;
		m_rd = p_rd;
		m_multipartHandler = p_multipartHandler;
	}
		
	static{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/classification/DocumentClassInput.java#1 $");
	}
}
