/*
 * Gives records-management entries their own property-editing form on top of the generic
 * document-class form, and its two constructors only pass their arguments to that base class.
 * getRecordCategory walks up parent paths from an entry until it reaches the entry classed as the
 * record category. getEditableDocumentClassProperties narrows the editable properties when the
 * user is editing a record, record folder or record category they may not modify. getPropertyInput
 * picks a specialised input widget for each property from its validator type, and falls back to
 * the base class when none applies.
 */
package com.bridelin.webui.recordManagement.classification;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.api.recordsManagement.records5015.AbilityValuePropertyDefinitionValidator;
import com.bridelin.storageServer.api.recordsManagement.records5015.CreationDatePropertyDefinitionValidator;
import com.bridelin.storageServer.api.recordsManagement.records5015.DisplayValueOnlyPropertyDefinitionValidator;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordPropertyDefinitionValidator;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordRelationshipPropertyDefinitionValidator;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordVersionPropertyDefinitionValidator;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.api.recordsManagement.records5015.TimePeriodValidator;
import com.bridelin.storageServer.api.recordsManagement.records5015.UniqueIDPropertyDefinitionValidator;
import com.bridelin.storageServer.api.recordsManagement.records5015.UserEmailPropertyDefinitionValidator;
import com.bridelin.storageServer.api.recordsManagement.records5015.UserPropertyDefinitionValidator;
import com.bridelin.storageServer.api.recordsManagement.records5015.VersionNumberPropertyDefinitionValidator;
import com.bridelin.storageServer.api.recordsManagement.records5015.VitalRecordCyclePropertyDefinitionValidator;
import com.bridelin.storageServer.api.recordsManagement.records5015.VitalRecordIndicatorPropertyDefinitionValidator;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webui.classification.DocumentClassInput;
import com.bridelin.webui.classification.PropertyInput;

import java.util.ArrayList;

public class RMDocumentClassInput
    extends DocumentClassInput
{
  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/classification/RMDocumentClassInput.java#1 $");
  }

  public RMDocumentClassInput(
      String p_inputFormName,
      String p_hiddenFormName,
      DocumentClass p_docClass,
      FileSystemEntry p_entry,
      RequestData p_rd,
      MultipartContentHandler p_multipartHandler)
      throws BridelinException
  {
    super(p_inputFormName, p_hiddenFormName, p_docClass, p_entry, p_rd, p_multipartHandler);
  }

  public RMDocumentClassInput(
      String p_inputFormName,
      String p_hiddenFormName,
      DocumentClass p_docClass,
      PropertyInput[] p_propertyInputs,
      FileSystemEntry p_entry,
      RequestData p_rd,
      MultipartContentHandler p_multipartHandler)
      throws BridelinException
  {
    super(p_inputFormName, p_hiddenFormName, p_docClass, p_propertyInputs, p_entry, p_rd, p_multipartHandler);
  }

  /**
   * Returns null when records management is off for the entry's virtual server, or when no entry
   * on the path up matches. It throws when records management is on but no record category class
   * exists. For "/a/b/c" it tests c, then "/a/b", then "/a", and stops there because the parent of
   * "/a" is "/", so the root itself is never tested.
   */
  public static FileSystemDirectory getRecordCategory(
      FileSystemEntry p_fsEntry,
      Context p_context)
      throws BridelinException
  {
    if (RecordsManager5015.isRecordsManagementEnabled(p_fsEntry.getVirtualServer()))
    {
      DocumentClass l_docCategory = RecordsManager5015.getRecordCategoryDocumentClass(p_fsEntry.getVirtualServer(), p_context);

      if (null == l_docCategory)
      {
        throw new StorageServerException("RMDocumentClassInput:95 - Attempted to find record category when none exists.", p_context);
      }
        
      FileSystemEntry l_fsEntryCur = p_fsEntry;
      // The loop also ends, returning null, if findEntry yields null for a parent path.
      while (null != l_fsEntryCur)
      {
        if (l_docCategory.equals(l_fsEntryCur.getDocumentClass()))
        {
          // The cast assumes any entry with the category class is a directory; any other entry
          // type would throw ClassCastException here.
          return (FileSystemDirectory)l_fsEntryCur;
        }
        String l_strEntryName = l_fsEntryCur.getName();
        String l_strParentName = FileSystemUtil.getParentFullName(l_strEntryName);
        // Checking the entry's own name as well as its parent's stops the walk at the root when
        // the starting entry is "/" itself.
        if ("/".equals(l_strParentName) || "/".equals(l_strEntryName))
        {
          l_fsEntryCur = null;
        }
        else
        {
          l_fsEntryCur = FileSystem.findEntry(l_fsEntryCur.getVirtualServer(), l_strParentName, false, p_context);
        }
      }
    }

    return null;
  }
  
  /**
   * Starts from every property of the document class. The list is cut down only when all of these
   * hold: the request's entry is non-null and in records-management space, the subaction is one of
   * the six edit or print-edit actions, and the entry is a record, folder or category the user
   * lacks rights to modify. Note that the entry comes from the request data, not from
   * getFileSystemEntry().
   */
  protected DocumentClassProperty[] getEditableDocumentClassProperties()
      throws BridelinException
  {
    RequestData l_rd = getRequestData();
    FileSystemEntry l_entry = l_rd.getEntry();
    DocumentClass l_documentClass = getDocumentClass();

    DocumentClassProperty[] l_classProperties = l_documentClass.getDocumentClassProperties();

    if (l_entry != null && (RequestData.isRecordManagementSpace(l_entry)))
    {
      if ((l_rd.getSubaction().equals("printEditRecordFolder") ||
          l_rd.getSubaction().equals("editRecordFolder") ||
          l_rd.getSubaction().equals("printEditRecord") ||
          l_rd.getSubaction().equals("editRecord") ||
          l_rd.getSubaction().equals("printEditRecordCategory") ||
          l_rd.getSubaction().equals("editRecordCategory"))
          &&
          ((l_entry instanceof FileSystemFile && RecordsManager5015.isRecord((FileSystemFile)l_entry, l_rd.getContext()) && !l_rd.canModifyRecord()) ||
           (l_entry instanceof FileSystemDirectory && RecordsManager5015.isRecordFolder((FileSystemDirectory)l_entry, l_rd.getContext()) && !l_rd.canModifyRecordFolder()) ||
           (l_entry instanceof FileSystemDirectory && RecordsManager5015.isRecordCategory((FileSystemDirectory)l_entry, l_rd.getContext()) && !l_rd.canModifyRecordCategory())
           )
          )
      {
        // Only two properties can survive, each behind its own permission and class-name check. If
        // the user holds neither permission, an empty array is returned and nothing is editable.
        ArrayList l_list = new ArrayList();
        for (int i = 0; i < l_classProperties.length; i++)
        {
          PropertyDefinition l_property = l_classProperties[i].getDefinition(l_rd.getContext());

          // INCLUDE + VITAL RECORD REVIEW AND UPDATE CYCLE PERIOD
          if (l_rd.canModifyVitalRecordCycle() && l_property.getPropertyName().equals("XY_VITAL_RECORD_REVIEW_AND_UPDATE_CYCLE_PERIOD")
              && (l_documentClass.getName().equals("XY_RECORD_CATEGORY") || l_documentClass.getName().equals("XY_RECORD_FOLDER")))
          {
            l_list.add(l_classProperties[i]);
          }
          
          // INCLUDE SUPPLEMENTAL MARKING LIST
          if (l_rd.canModifySupplementalMarkingList() && l_property.getPropertyName().equals("XY_SUPPLEMENTAL_MARKING_LIST")
              && (l_documentClass.getName().equals("XY_RECORD") || l_documentClass.getName().equals("XY_RECORD_FOLDER")))
          {
            l_list.add(l_classProperties[i]);
          }
        }

        // toArray uses the zero-length array only for its element type and returns a new
        // DocumentClassProperty array sized to the list.
        DocumentClassProperty[] l_tempDocClass = new DocumentClassProperty[0];
        l_classProperties = (DocumentClassProperty[])l_list.toArray(l_tempDocClass);
      }
    }

    return l_classProperties;
  }

  /**
   * Checks run top to bottom and the first match decides the widget, so reordering them changes
   * which input a property gets. Anything unmatched goes to the base class.
   */
  protected PropertyInput getPropertyInput(
      DocumentClassProperty p_docClassProp,
      RequestData p_rd)
      throws BridelinException
  {
    int l_dataType = p_docClassProp.getDefinition(getRequestData().getContext()).getDatatype();

    PropertyDefinitionValidator2 l_validator = p_docClassProp.getDefinition(
        getRequestData().getContext()).getPropertyDefinitionValidator2();
    // Each branch passes the same form names, entry, property, request and multipart handler. The
    // vital-record and date inputs also receive the document class.
    if (l_validator instanceof CreationDatePropertyDefinitionValidator)
      return new CreationDatePropertyInput(getInputFormName(),
          getHiddenFormName(),
          getFileSystemEntry(),
          p_docClassProp,
          p_rd,
          getMultipartContentHandler());
    else if (l_validator instanceof UserPropertyDefinitionValidator)
    {
     String l_findWidgetURL = WebuiUtil.getFindUserURL("", p_rd.getSecurityToken());
      return new FindUserPropertyInput(getInputFormName(), getHiddenFormName(), getFileSystemEntry(), p_docClassProp, p_rd, getMultipartContentHandler(),l_findWidgetURL);
    } 
    else if (l_validator instanceof UserEmailPropertyDefinitionValidator)
    {
      String l_findWidgetURL = WebuiUtil.getFindUserURL("", p_rd.getSecurityToken(),"userEmail");
      return new FindUserEmailPropertyInput(getInputFormName(), getHiddenFormName(), getFileSystemEntry(), p_docClassProp, p_rd, getMultipartContentHandler(),l_findWidgetURL);
    }
    else if (l_validator instanceof RecordPropertyDefinitionValidator
        || l_validator instanceof RecordRelationshipPropertyDefinitionValidator)
    {
      // This version check is reached only when the validator is also a record or relationship
      // validator. Those version properties are shown read-only instead of with the record finder.
      if (l_validator instanceof RecordVersionPropertyDefinitionValidator)
      {
        return new ReadOnlyPropertyInput(getInputFormName(),
            getHiddenFormName(),
            getFileSystemEntry(),
            p_docClassProp,
            p_rd,
            getMultipartContentHandler());
      } else {
        return new FindRecordPropertyInput(getInputFormName(),
            getHiddenFormName(),
            getFileSystemEntry(),
            p_docClassProp,
            p_rd,
            getMultipartContentHandler());
      }
    } 
        else if (l_validator instanceof VitalRecordIndicatorPropertyDefinitionValidator)
    {
      return new VitalRecordIndicatorPropertyInput(getInputFormName(),
          getHiddenFormName(),
          getFileSystemEntry(),
          p_docClassProp,
          p_rd,
          getMultipartContentHandler(), getDocumentClass());
    } 
        else if (l_validator instanceof VitalRecordCyclePropertyDefinitionValidator)
    {
      return new VitalRecordCyclePropertyInput(getInputFormName(),
          getHiddenFormName(),
          getFileSystemEntry(),
          p_docClassProp,
          p_rd,
          getMultipartContentHandler(),
          getDocumentClass());
    } 
      else if (l_validator instanceof TimePeriodValidator)
      {
        return new TimespanPropertyInput(getInputFormName(), getHiddenFormName(), getFileSystemEntry(), p_docClassProp, p_rd, getMultipartContentHandler());
      } 
      else if (l_validator instanceof AbilityValuePropertyDefinitionValidator
          && ((9 == l_dataType) || (10 == l_dataType)))
      {
        return new AbilityValueConstrainedNormalTextInput(getInputFormName(), getHiddenFormName(), getFileSystemEntry(), p_docClassProp, p_rd, getMultipartContentHandler());
      } 
      else if (l_validator instanceof DisplayValueOnlyPropertyDefinitionValidator)
      {
        return new ReadOnlyPropertyInput(getInputFormName(), getHiddenFormName(), getFileSystemEntry(), p_docClassProp, p_rd, getMultipartContentHandler());
      }
      else if (l_validator instanceof VersionNumberPropertyDefinitionValidator)
      {
        return new RecordVersionNumberPropertyInput(getInputFormName(), getHiddenFormName(), getFileSystemEntry(), p_docClassProp, p_rd, getMultipartContentHandler());
      }
      else if (l_validator instanceof UniqueIDPropertyDefinitionValidator)
      {
        return new UniqueIDPropertyInput(getInputFormName(), getHiddenFormName(), getFileSystemEntry(), p_docClassProp, p_rd, getMultipartContentHandler());
      }
      else if (5 == l_dataType || 6 == l_dataType)
      {
      return new RMDatePropertyInput(getInputFormName(), getHiddenFormName(), getFileSystemEntry(), p_docClassProp, p_rd, getMultipartContentHandler(), getDocumentClass());
      }
      
      
      
    return super.getPropertyInput(p_docClassProp, p_rd);
  }
}
