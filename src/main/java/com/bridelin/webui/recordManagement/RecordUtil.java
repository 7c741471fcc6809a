package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.Xml;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.AccededState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.DestroyedState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FrozenState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingAccedeState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingDestroyState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingTransferState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.State;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.TransferredState;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * Utility class for Record related methods
 *
 * @see com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015
 */
public class RecordUtil
{
    // DASL predicates
    public static final String DAV_AND                  = "and";
    /**
     * The DASL names below are local names matched against DOM elements; only "some-eq" lives
     * outside the DAV: namespace.
     */
    public static final String DAV_BASICSEARCH          = "basicsearch";
    public static final String DAV_CONTAINS             = "contains";
    public static final String DAV_EQ                   = "eq";
    public static final String DAV_FROM                 = "from";
    public static final String DAV_GT                   = "gt";
    public static final String DAV_HREF                 = "href";
    public static final String DAV_IS_DEFINED           = "is-defined";
    public static final String DAV_LIKE                 = "like";
    public static final String DAV_LITERAL              = "literal";
    public static final String DAV_LT                   = "lt";
    public static final String DAV_NAMESPACE            = "DAV:";
    public static final String DAV_NOT                  = "not";
    public static final String DAV_OR                   = "or";
    public static final String DAV_PROP                 = "prop";
    public static final String DAV_WHERE                = "where";
    public static final String BRIDELIN_SOMEEQ            = "some-eq";

    // Record display routine
    public static final int DISPLAY_STATE_NORMAL = 0;
    /**
     * Display codes returned by getRecordDisplayState and getRecordFolderDisplayState; NORMAL is
     * also the fallback when a lookup fails.
     */
    public static final int DISPLAY_AWATING_FINAL_DISPOSITION = 1;
    public static final int DISPLAY_STATE_FROZEN = 2;
    public static final int DISPLAY_DISPOSED = 3;

    public static final String TITLE_PROPERTY = "XY_TITLE";
    public static final String TITLE_PROPERTY_RENAME = "XY_TITLE_RENAME";

    /**
     * Cached on first successful lookup together with the namespace it was found in; a server with
     * a different namespace replaces it. A null result is not cached, so the lookup repeats until
     * the definition exists.
     */
    private static PropertyDefinition m_vitalRecordIndicatorPropDef = null;
    private static String m_vitalRecordIndicatorNamespace = null;
    private static PropertyDefinition m_vitalRecordCalcNextReviewDatePropDef = null;

    /**
     * Return an array of the DocumentClass this object uses so that it can make sure the DocumentClass is installed
     */
    public static DocumentClass[] getRMDocumentClasses(VirtualServer p_vsServer, Context p_context) throws BridelinException
    {
        return
        (
            new DocumentClass[]
            {
                RecordsManager5015.getRecordCategoryDocumentClass(p_vsServer, p_context),
                RecordsManager5015.getRecordFolderDocumentClass(p_vsServer, p_context),
                RecordsManager5015.getRecordDocumentClass(p_vsServer, p_context),
                RecordsManager5015.getEmailRecordDocumentClass(p_vsServer, p_context),
                RecordsManager5015.getPhysicalRecordDocumentClass(p_vsServer, p_context)
            }
        );

    }

    /**
     * Return whether or not the file or folder is a vital record.
     */
    public static boolean isVitalRecord(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        boolean l_isVital = false;

        if (p_entry != null)
        {
            // Get the vital records indicator property def
            PropertyDefinition l_vitalRecPropIndicatorPropDef = RecordUtil.getVitalRecordIndicatorPropDef(p_entry.getVirtualServer(), p_context);

            // Get the vital records indicator property
            Property l_vitalRecIndicatorProp = p_entry.getProperty(l_vitalRecPropIndicatorPropDef, false, p_context);

            // A missing property counts as not vital, and so does a value that is null or false.
            l_isVital = (l_vitalRecIndicatorProp != null && Boolean.TRUE.equals(((BooleanProperty)l_vitalRecIndicatorProp).getBooleanValue())) ? true : false;
        }

        return l_isVital;
    }

    /**
     * Get the display of the record folder's calculated next review date
     */
    public static String getVitalRecCalculatedNextReviewDateDisplay(FileSystemEntry p_entry, RequestData p_rd) throws BridelinException
    {
        // Stays empty when the entry is null or has no calculated review date, so callers can
        // print it directly.
        String l_timeString = "";
        if (p_entry != null)
        {

            // Get the vital records calculated next review date property def
            PropertyDefinition l_vitalRecCalcNextReviewDatePropDef = RecordUtil.getVitalRecordCalcNextReviewDatePropDef(p_entry.getVirtualServer(), p_rd.getContext());

            // Get the vital records calculated next review date property
            Property l_vitalRecCalcNextReviewDateProp = p_entry.getProperty(l_vitalRecCalcNextReviewDatePropDef, false, p_rd.getContext());

            if (l_vitalRecCalcNextReviewDateProp != null)
            {
                // The cast assumes the definition found is timestamp-typed; any other property
                // type throws ClassCastException.
                Timestamp l_timestamp = ((TimestampProperty)l_vitalRecCalcNextReviewDateProp).getTimestampValue();
                l_timeString = WebuiUtil.getCalendarString(l_timestamp, p_rd);
            }
        }

        return l_timeString;
    }

    /**
     * This method is for parsing the boolean expressions that occur within the
     * and list of a where clause of an advanced search.  It only parses
     * predicates that contain one literal value.
     */
    public static DASLBooleanOp parseDaslBooleanOp(Element p_elemParse)
    {
        // Is the current element even the right kind?
        if (! (   DAV_NAMESPACE.equals(p_elemParse.getNamespaceURI())
               || (   "http://www.bridelin.com/namespaces/StorageServer".equals(p_elemParse.getNamespaceURI())
                   && BRIDELIN_SOMEEQ.equals(p_elemParse.getLocalName())
              )  )  )
            return null;

        Element l_elemLiteral = null;
        // A "not" wrapper is peeled off once and recorded in m_bNot; the inner element is then
        // parsed like a plain predicate.
        DASLBooleanOp l_opRet = new DASLBooleanOp();
        if (DAV_NOT.equals(p_elemParse.getLocalName()))
        {
            // Check that we only have one child, which should be the predicate.
            Element[] l_elemNotChildren = Xml.getChildElements(p_elemParse);
            // Only a single negated predicate is accepted; "not" over zero or several children
            // yields null.
            if (l_elemNotChildren.length != 1)
                return null;

            l_opRet.m_bNot = true;

            l_elemLiteral = l_elemNotChildren[0];
        }
        else
        {
            l_elemLiteral = p_elemParse;
        }

        // Get the operation.
        l_opRet.m_strOp = l_elemLiteral.getLocalName();
        // Comparison operators need exactly one DAV literal; zero or several make the whole
        // predicate unparseable.
        if (DAV_LT.equals(l_opRet.m_strOp) || DAV_GT.equals(l_opRet.m_strOp) || DAV_LIKE.equals(l_opRet.m_strOp) || DAV_EQ.equals(l_opRet.m_strOp) || BRIDELIN_SOMEEQ.equals(l_opRet.m_strOp))
        {
            // Check that there is a literal element.
            NodeList l_listLiteral = l_elemLiteral.getElementsByTagNameNS(DAV_NAMESPACE, DAV_LITERAL);
            // getElementsByTagNameNS searches all descendants, so a literal nested anywhere under
            // the predicate counts toward this total.
            if (l_listLiteral.getLength()!= 1)
                return null;

            // Get the literal value.
            Node l_nodeValue = l_listLiteral.item(0).getFirstChild();

            // An empty literal element has no child node and is read as the empty string rather
            // than null.
            if (l_nodeValue != null)
                l_opRet.m_strLiteral = l_nodeValue.getNodeValue();
            else
                l_opRet.m_strLiteral = "";
        }
        else if (DAV_IS_DEFINED.equals(l_opRet.m_strOp))
        {
            // is-defined compares nothing, so its literal stays null, unlike the empty string used
            // elsewhere.
            l_opRet.m_strLiteral = null;
        }
        else if (DAV_CONTAINS.equals(l_opRet.m_strOp))
        {
            // For contains, the search text is the first child node of the predicate itself, not a
            // DAV literal element.
            Node l_nodeValue = l_elemLiteral.getFirstChild();

            if (l_nodeValue != null)
                l_opRet.m_strLiteral = l_nodeValue.getNodeValue();
            else
                l_opRet.m_strLiteral = "";
        }
        else
            return null;


        // Check that there is a prop element.
        NodeList l_listLiteral = l_elemLiteral.getElementsByTagNameNS(DAV_NAMESPACE, DAV_PROP);
        // With no prop, or more than one, the op is still returned with empty namespace and
        // property rather than null.
        if (l_listLiteral.getLength() != 1)
        {
            l_opRet.m_strNamespace = "";
            l_opRet.m_strProp = "";
            return l_opRet;
        }

        Element[] l_elemChildren = Xml.getChildElements(l_listLiteral.item(0));
        // Only the first child of prop is used; any further property elements are ignored.
        Element l_elemProp = l_elemChildren.length > 0 ? l_elemChildren[0] : null;
        if (l_elemProp != null)
        {
            l_opRet.m_strNamespace = l_elemProp.getNamespaceURI();
            // The local name is unescaped because property names may have been escaped to form a
            // valid XML element name.
            l_opRet.m_strProp = Xml.unescapeStringForXmlElementName(l_elemProp.getLocalName());
        }
        else
        {
            l_opRet.m_strNamespace = "";
            l_opRet.m_strProp = "";
        }

        return l_opRet;
    }

    /**
     * a helper routine to make it easier to write controls that have hidden fields in them
     * that get postbacked. Takes:
     * @param p_strField the name of the field
     * @param p_strSrc the name of the form the value is copied from
     * @param p_strDest the name of the form the value is copied into
     * @param p_writeOut the opened writer to send the html to
     */
    public static void printPostbackCopy(String p_strField, String p_strSrc, String p_strDest, JspWriter p_writeOut) throws IOException
    {
        // Emits one JavaScript statement, e.g. field "x" from "a" to "b" gives: document.b.x.value
        // = document.a.x.value;
        p_writeOut.print("document.");
        p_writeOut.print(p_strDest);
        p_writeOut.print(".");
        p_writeOut.print(p_strField);
        p_writeOut.print(".value = document.");
        p_writeOut.print(p_strSrc);
        p_writeOut.print(".");
        p_writeOut.print(p_strField);
        p_writeOut.println(".value;");
    }

    /**
     * a helper routine to make it easier to write controls that have hidden fields in them
     * that get postbacked. Takes:
     * @param p_strField the name of the field
     * @param p_strValue the starting value for the field
     * @param p_writeOut the opened writer to send the html to
     */
    public static void printHiddenField(String p_strField, String p_strValue, JspWriter p_writeOut) throws IOException
    {
        p_writeOut.print("<input type=\"hidden\" name=\"");
        p_writeOut.print(p_strField);
        p_writeOut.print("\" value=\"");
        // Only the value is HTML-escaped; the field name is written as given.
        p_writeOut.print(ServletUtil.makeHtmlSafe(p_strValue));
        p_writeOut.println("\"/>");
    }


    /**
     * It is called to insure that after a record is created or renamed,
     * the record will have the proper title property. The record title
     * property is set based on the record name before the filename
     * character removal process occurs - so if the filename contains
     * bad characters, the title property could be a lot nicer looking
     * then the filename.
     *
     * @return a boolean whether or not the record name needed to have bad characters removed
     * @param p_name is the name of the record
     * @param p_create whether the entry is being created; if false, the rename flag property is also set
     * @param p_entry is the entry object whose name might require bad characters
     *			removed
     * @param p_context is the context
     */
    public static boolean setTitleProperty (String p_name, boolean p_create, FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
		// The title is written only for entries in record management space whose names lose
		// characters when cleaned; otherwise nothing changes and false is returned.
		boolean l_setTitleProp = false;

		//if it's a record of a record folder and the name needed bad chars removed
		if ((RequestData.isRecordManagementSpace(p_entry)) &&
			 (!p_name.equals(FileSystemUtil.removeInvalidEntryNameCharacters(p_name)) ))
		{
		    l_setTitleProp = true;

		    //set the new title property
		    PropertyDefinition titlePropDef = getTitlePropDef(p_context);
		    Property prop = p_entry.getProperty(titlePropDef, false, p_context);

			// Adds the title property on first use and overwrites it on later calls, so a rename
			// replaces the old title.
			if(prop == null) {
				p_entry.addProperty(titlePropDef, p_name, false, p_context);
			}
			else {
				prop.setPropertyValue(p_name, false, p_context);
			}

			//set the invisible property that flags the fact that the record was renamed
			if (!p_create) {
				PropertyDefinition renameFlagPropDef = getTitleRenamePropDef(p_context);
				Property renameFlag = p_entry.getProperty(renameFlagPropDef, false, p_context);
				// The rename flag is set once and never overwritten, so it keeps the name from the
				// first rename.
				if(renameFlag == null) {
					p_entry.addProperty(renameFlagPropDef, p_name, false, p_context);
				}
			}
		}

		return l_setTitleProp;
	}

    /*
     * Will return the display state of a record.
     * If it is inside a record folder, then its state will always be the same as its parent (the record folder)
     * Else, its state will be it own individual state.
     */
    public static int getRecordDisplayState(FileSystemFile p_record, Context p_context)
    {
        int l_state = DISPLAY_STATE_NORMAL;
        try
        {
            // A record inside a folder takes its parent folder's state, so freezing or disposing
            // the folder is shown on every record in it.
            if (isRecordInsideFolder(p_record))
            {
                FileSystemEntry parentRecordFolder = FileSystem.findEntry(p_record.getVirtualServer(), FileSystemUtil.getParentFullName(p_record.getName()), false, p_context);
                l_state = getEntryDisplayState(parentRecordFolder, p_context);
            }
            else
            {
                l_state = getEntryDisplayState((FileSystemEntry)p_record, p_context);
            }
        }
        catch (Exception l_ex)
        {
            // Any failure is logged and the record shows as NORMAL instead of breaking the page.
            WebuiLog.logError("RecordUtil:317", "Exception trying to get display state for record: " + (p_record != null ? p_record.getName() : "null"), l_ex);
        }
        return l_state;
    }

    /**
     * Return the display state of a record folder.
     */
    public static int getRecordFolderDisplayState(FileSystemDirectory p_recordFolder, Context p_context)
    {
        int l_state = DISPLAY_STATE_NORMAL;

        try
        {
            l_state = getEntryDisplayState((FileSystemEntry)p_recordFolder, p_context);
        }
        catch (Exception l_ex)
        {
            WebuiLog.logError("RecordUtil:319", "Exception trying to get display state for record folder: " + (p_recordFolder != null ? p_recordFolder.getName() : "null"), l_ex);
        }
        return l_state;
    }

    public static boolean isRecordInsideFolder(FileSystemFile p_record)
    {
        StringTokenizer l_token = new StringTokenizer(p_record.getName(), "/");
        // More than four "/" separated segments in the full name is read as a record stored inside
        // a record folder. Empty segments are skipped, so "/a/b/c/d/e" has five tokens and returns
        // true.
        if (l_token.countTokens() > 4)
        {
            return true;
        }
        return false;
    }

    /**
     * Return false if the entry is a file that is not a valid record or a
     * folder that is not a valid record folder, otherwise true.
     */
    public static boolean isValidRecordEntry(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        // Check if of type FileSystemFile
        if (p_entry instanceof FileSystemFile)
        {
            // Check if valid record
            if ( ! RecordsManager5015.isValidRecord((FileSystemFile)p_entry, p_context))
                return false;
        }

        // Check if of type FileSystemDirectory
        if (p_entry instanceof FileSystemDirectory)
        {
            // Check if valid record folder
            if ( ! RecordsManager5015.isValidRecordFolder((FileSystemDirectory)p_entry, p_context))
                return false;
        }

        // Entries that are neither file nor directory pass, as do valid ones.
        return true;
    }

    private static PropertyDefinition getTitlePropDef(Context p_context) throws BridelinException
    {
        PropertyDefinition titlePropDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/custom/", RecordUtil.TITLE_PROPERTY, p_context);
		// Created on demand so the first titled record in a system also defines the property.
		if(titlePropDef == null) {
			titlePropDef = PropertyDefinitionManager.createPropertyDefinition("http://www.bridelin.com/namespaces/custom/", RecordUtil.TITLE_PROPERTY, 1, false, false, false, true, true, false, null, p_context);
		}
		return titlePropDef;
    }

    private static PropertyDefinition getTitleRenamePropDef(Context p_context) throws BridelinException
    {
        PropertyDefinition titleRenamePropDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/custom/", RecordUtil.TITLE_PROPERTY_RENAME, p_context);
		if(titleRenamePropDef == null) {
			titleRenamePropDef = PropertyDefinitionManager.createPropertyDefinition("http://www.bridelin.com/namespaces/custom/", RecordUtil.TITLE_PROPERTY_RENAME, 1, false, false, false, true, true, false, null, p_context);
		}
		return titleRenamePropDef;
    }

    /**
     * Get the disposition state of the given entry.
     */
    private static int getEntryDisplayState(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
        int l_dispSate = DISPLAY_STATE_NORMAL;
        if (p_entry != null)
        {
            State[] l_states = DispositionManager.getStates(p_entry, p_context);
            for (int i = 0; i < l_states.length; i++)
            {
                // Pending states do not stop the scan, so a later frozen or disposed state still
                // takes priority; a disposed or frozen state ends it at once, so the first one
                // found wins.
                if (l_states[i] instanceof PendingAccedeState || l_states[i] instanceof PendingDestroyState || l_states[i] instanceof PendingTransferState)
                {
                    l_dispSate = DISPLAY_AWATING_FINAL_DISPOSITION;
                }
                else if (l_states[i] instanceof AccededState || l_states[i] instanceof DestroyedState || l_states[i] instanceof TransferredState)
                {
                    l_dispSate = DISPLAY_DISPOSED;
                    break;
                }
                else if (l_states[i] instanceof FrozenState)
                {
                    l_dispSate = DISPLAY_STATE_FROZEN;
                    break;
                }
            }
        }
        return l_dispSate;
    }

    /**
     * Get the vital records indicator property definition
     */
    private static synchronized PropertyDefinition getVitalRecordIndicatorPropDef(VirtualServer p_vServer, Context p_context) throws BridelinException
    {
        // Lazy synchronized initialisation; the lookup repeats when the namespace differs from the
        // cached one.
        String l_namespace = ClassificationManager.getDocumentClassPropertyNamespace(p_vServer);
        if (m_vitalRecordIndicatorPropDef == null || !StringUtils.equals(l_namespace, m_vitalRecordIndicatorNamespace))
        {
            m_vitalRecordIndicatorPropDef = PropertyDefinitionManager.findPropertyDefinition
                                            (
                                              l_namespace,
                                              "XY_VITAL_RECORD_INDICATOR",
                                              p_context
                                            );
            m_vitalRecordIndicatorNamespace = l_namespace;
        }

        return m_vitalRecordIndicatorPropDef;
    }

    /**
     * Get the vital records calculated next review date property definition
     */
    private static PropertyDefinition getVitalRecordCalcNextReviewDatePropDef(VirtualServer p_vServer, Context p_context) throws BridelinException
    {
        if (m_vitalRecordCalcNextReviewDatePropDef == null)
        {
            m_vitalRecordCalcNextReviewDatePropDef = PropertyDefinitionManager.findPropertyDefinition
                                                       (
                                                         "http://www.bridelin.com/namespaces/StorageServer",
                                                         "XY_CALCULATED_NEXT_REVIEW_DATE",
                                                         p_context
                                                       );
        }

        return m_vitalRecordCalcNextReviewDatePropDef;
    }

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/RecordUtil.java#1 $");
    }

}
