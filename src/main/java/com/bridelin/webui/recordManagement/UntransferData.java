/*
 * Drives a multi-page wizard that turns the items listed in an XML import file into
 * records-management record folders and records, keeping the wizard's state between posts in
 * hidden form fields. The request-reading constructor rebuilds one HashMap per page from indexed
 * request parameters, and getHiddenFieldHTML writes the same parameters back so the next post can
 * rebuild them. commitCurrentPage sends the current page through internalCommit to
 * createRecordFolder or createRecord, and both finish in commitClassificationProps. Failures are
 * collected as error keys in a map the caller supplies, and any key causes the request context to
 * be rolled back. A typical post constructs the object, commits the current page, calls nextPage
 * and then emits the hidden fields.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.properties.UnsupportedPropertyException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidEntryNameException;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.InvalidClassificationException;
import com.bridelin.storageServer.api.recordsManagement.IllegalRecordsManagementActionException;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WUIInvalidCalendarDateException;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.classification.PropertyInput;
import com.bridelin.webui.recordManagement.classification.RMDocumentClassInput;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Wizard state: m_fileHashes holds one HashMap per page in page order, and m_currentPage is a
 * 0-based index into it that may reach getNumPages() once every page has been passed.
 */
public class UntransferData
{
  
  
  /**
   * Takes the context from the request first, because initializeFromRequest and the commit helpers
   * read m_context; throws if any submitted document class name cannot be found.
   */
  public UntransferData (RequestData p_rd) throws BridelinException
  {
    this.m_context = p_rd.getContext();
    initializeFromRequest (p_rd);
  }
  
  
   /**
   * Returns the current page's 0-based index
   * @return index of the current page
   */
  public int getCurrentPage()
  {
    return m_currentPage;
  }
  
  
  
  /**
   * Returns the previous page index, or -1 if no previous page 
   * @return previous page, or -1 if no previous page
   */
  public int getPreviousPage()
  {
    // Page 0 reports no previous page.
    if (m_currentPage <= 0)
    {
      return -1;
    }
    
    return m_currentPage - 1;
  }
  
  
  /**
   * Indicates whether the wizard has pages left to process 
   * @return whether the current page index is below the number of pages
   */
  public boolean hasMorePages()
  {
    // With 3 pages this is true for pages 0, 1 and 2 and false for 3, so it turns false once
    // nextPage has moved past the last page.
    return m_currentPage < getNumPages();
  }
  
  /** Advances one page in the wizard  */
  public void nextPage()
  {
    // No upper bound is applied here; callers check hasMorePages before using the new index.
    m_currentPage++;
  }
 

  /**
   * Returns the number of pages in the wizard
   * @return number of pages in the wizard
   */
  public int getNumPages()
  {
    // The page count is the number of stored maps, so each putDocClassInput call adds one page.
    return m_fileHashes.size();
  }
  
  
  /**
   * Returns whether transfer data is valid for the parameter directory
   * @param p_entry the target directory for the transfer action
   * @return whether transfer data is valid for the parameter directory
   */
  public boolean isTransferDataValidForTarget(FileSystemEntry p_entry) throws BridelinException
  {
    // Anything that is not a directory fails at once, before any item is checked.
    if ((p_entry instanceof FileSystemDirectory) == false)
    {
      return false;
    }
    boolean l_isValid = true;
    FileSystemDirectory l_dir = (FileSystemDirectory)p_entry;
    // Set once a non-folder item is seen, which enforces that record folders come before records:
    // [folder, record] into a category passes, while [record, folder] fails at the folder.
    boolean l_fileHandled = false;
    
    // An empty item list never enters the loop and returns true.
    for (Iterator l_iter = m_fileHashes.iterator(); l_iter.hasNext();)
    {
      HashMap l_hash = (HashMap)l_iter.next();
      RMDocumentClassInput l_thisDocClassInput = (RMDocumentClassInput)l_hash.get(DOCUMENT_CLASS_INPUT);
      
      // if the current doc class is record folder
      String l_documentClassName = l_thisDocClassInput.getDocumentClass().getName();
      if ("XY_RECORD_FOLDER".equals(l_documentClassName))
      {
        // the target folder must be a record category, and no record may come before a record folder
        if (RecordsManager5015.isRecordCategory (l_dir, m_context) && l_fileHandled == false)
        {
          // valid
        }
        else
        {
          // invalid
          l_isValid = false;
          break;
        }
      }
      
      // else if this isn't a record folder
      else 
      {
        // Set before the target test, though a failed test ends the loop anyway.
        l_fileHandled = true;
        // the target folder must be a record category or a record folder
        if (RecordsManager5015.isRecordCategory (l_dir, m_context) || RecordsManager5015.isRecordFolder (l_dir, m_context))
        {
          // valid
        }
        else
        {
          // invalid
          l_isValid = false;
          break;
        }
      }
    }
    
    return l_isValid;
  }
  
 
  
  /**
   * Collects the document class inputs in page order, so array index i matches page i.
   */
  public RMDocumentClassInput[] getDocumentClassInputs()
  {
    Vector l_docClassInputs = new Vector();
    
    for (int i = 0; i < m_fileHashes.size(); ++i)
    {
      l_docClassInputs.add (this.getDocumentClassInput (i));
    }
    
    return (RMDocumentClassInput[])l_docClassInputs.toArray (new RMDocumentClassInput[0]);
  }
  
  
  
  public RMDocumentClassInput getDocumentClassInput (int p_pos)
  {
    // Vector.get throws ArrayIndexOutOfBoundsException for an out-of-range p_pos, so the null
    // branch applies only to a null element.
    HashMap l_hash = (HashMap)m_fileHashes.get (p_pos);
    if (l_hash != null)
    {
      return (RMDocumentClassInput)l_hash.get (DOCUMENT_CLASS_INPUT);
    }
    return null;
  }
  
  
  
  public String getFileName  (int p_pos)
  {
    HashMap l_hash = (HashMap)m_fileHashes.get (p_pos);
    if (l_hash != null)
    {
      return (String)l_hash.get (FILE_NAME);
    }
    return null;
  }
  
  

  
  
  /**
   * Appends a new page whose index equals the getNumPages() value before the call; the four map
   * keys are the ones the getters and getHiddenFieldHTML read back.
   */
  public void putDocClassInput(RMDocumentClassInput p_docClassInput, String p_fileName, String p_relativePath, RequestData p_rd, String p_location) throws BridelinException
  {
    HashMap l_hash = new HashMap();
    l_hash.put (DOCUMENT_CLASS_INPUT, p_docClassInput);
    l_hash.put (FILE_NAME, p_fileName);
    l_hash.put (RELATIVE_PATH, p_relativePath);
    l_hash.put (RECORD_TARGET_DIRECTORY, p_location);
    m_fileHashes.add (l_hash);
  }
  
  
  
  /**
   * Returns the HTML that stores this object's information in the wizard's page. 
   * @return the HTML that stores this object's information in the wizard's page.
   */
  public String getHiddenFieldHTML()
  {
    // Writes the page index, page count and XML path so the next post's initializeFromRequest can
    // rebuild this object.
    StringBuffer l_ret = new StringBuffer ("\n<input type='hidden'  name='" + CURRENT_PAGE + "' value='" + Integer.toString (m_currentPage) + "'>");
    l_ret.append ("\n<input type='hidden'  name='" + NUM_PAGES + "' value='" + Integer.toString (this.getNumPages()) + "'>");
    l_ret.append ("\n<input type='hidden'  name='" + XML_FILE_PATH + "' value='" + escapeAttribute (m_xmlFilePath) + "'>");
    // Written empty, so a post only skips its page when the form changes this value to exactly
    // "true".
    l_ret.append ("\n<input type='hidden'  name='" + SKIP_PAGE + "' value=''>");
    
    //the current page's file name is not stored here:
    //it has already been set during this post 
    //(so if we got here via the property setting page, the user could have typed in stuff there!)
    int i = 0;
    // The index i is appended to each field name (for example "fileName2"), matching the FILE_NAME
    // + i names read in initializeFromRequest.
    for (Iterator l_iter = m_fileHashes.iterator(); l_iter.hasNext(); ++i)    
    {
      HashMap l_hash = (HashMap)l_iter.next();
      RMDocumentClassInput l_thisDocClassInput = (RMDocumentClassInput)l_hash.get (DOCUMENT_CLASS_INPUT);
    
      if (i != m_currentPage)
      {
        l_ret.append ("\n<input type='hidden'  name='" + FILE_NAME + Integer.toString(i) +  "'" + " value='" + escapeAttribute ((String)l_hash.get (FILE_NAME)) + "'>");
      }
      l_ret.append ("\n<input type='hidden'  name='" + RELATIVE_PATH + Integer.toString(i) +  "'" + " value='" + escapeAttribute ((String)l_hash.get (RELATIVE_PATH)) + "'>");
      l_ret.append ("\n<input type='hidden'  name='" + DOCUMENT_CLASS_NAME + Integer.toString(i) +  "'" + 
                    " value='" + escapeAttribute (l_thisDocClassInput.getDocumentClass().getName()) + "'>");
      l_ret.append ("\n<input type='hidden'  name='" + RECORD_TARGET_DIRECTORY + Integer.toString(i) +  "'" +
                     " value='" + escapeAttribute ((String)l_hash.get (RECORD_TARGET_DIRECTORY)) + "'>");
    }
    
    return l_ret.toString();
  }
  
  
  /** Escapes a value for use inside a single-quoted HTML attribute; null becomes "null". */
  private static String escapeAttribute (String p_value)
  {
    // Each character is mapped on its own, so existing entities are escaped again: "a'b&c" becomes
    // "a&#39;b&amp;c".
    String l_value = String.valueOf (p_value);
    StringBuffer l_ret = new StringBuffer (l_value.length());
    for (int i = 0; i < l_value.length(); i++)
    {
      char l_char = l_value.charAt (i);
      switch (l_char)
      {
        case '&':  l_ret.append ("&amp;");  break;
        case '<':  l_ret.append ("&lt;");   break;
        case '>':  l_ret.append ("&gt;");   break;
        case '\'': l_ret.append ("&#39;");  break;
        case '"':  l_ret.append ("&quot;"); break;
        default:   l_ret.append (l_char);
      }
    }
    return l_ret.toString();
  }
  
  
  /**
   * Sets the path to xml file for the import operation.
   * @param p_path path to xml file for the import operation.
   */
  public void setXMLFilePath (String p_path)
  {
    m_xmlFilePath = p_path;
  }
  
  
  /**
   * Returns the path to xml file for the import operation.
   * @return the path to xml file for the import operation.
   */
  public String getXMLFilePath()
  {
    return m_xmlFilePath;
  }
  
  
  /**
   * Returns nothing to report when the page is skipped; otherwise returns the names captured in
   * initializeFromRequest, which stay empty when the current page index is out of range.
   */
  public String[] getMissingPropertyNames()
  {
    if (m_skipCurrentPage)
    {
      return new String[0];
    }
    return m_missingProps;
  }
  
  
  public LinkedHashMap getFiles()
  {
    // LinkedHashMap keeps page order, but a repeated file name keeps its first position and takes
    // the later page's class name, so duplicates shrink the result.
    LinkedHashMap l_ret = new LinkedHashMap();
    
    for (Iterator l_iter = m_fileHashes.iterator(); l_iter.hasNext();)
    {
      HashMap l_hash = (HashMap)l_iter.next();
      RMDocumentClassInput l_docClassInput = (RMDocumentClassInput)l_hash.get (DOCUMENT_CLASS_INPUT);
      l_ret.put (l_hash.get (FILE_NAME), l_docClassInput.getDocumentClass().getName());
    }
    
    return l_ret;
  }

  
  /**
   * Commits the submitted info for the current page and rolls back the context on errors.
   * @param p_rd RequestData for the current page
   * @param p_errMap HashMap that receives the error keys
   * @throws BridelinException for processing errors
  */
  public void commitCurrentPage (RequestData p_rd, HashMap p_errMap) throws BridelinException
  {
    // A skipped page commits nothing, adds no error and triggers no rollback.
    if (m_skipCurrentPage)
    {
      return;
    }
    
    this.internalCommit (m_currentPage, p_rd, p_errMap);
    // Any key counts as failure, including keys the caller put into the map before this call.
    if (p_errMap.isEmpty() == false)
    {
      //rollback everything so far
      (p_rd.getContext()).rollbackContext();
    }
  }
  
  
  /**
   * Sets only the context and leaves zero pages, so the caller must add pages with
   * putDocClassInput and set the XML path.
   */
  protected UntransferData (Context p_context)
  {
    this.m_context = p_context;
  }
  
  
  
  
  private void initializeFromRequest (RequestData p_rd) throws BridelinException
  {
    // Missing parameters default to 0 and "", so a first post without hidden fields yields zero
    // pages on page 0.
    int l_numPages = ServletUtil.getIntParameter (p_rd.getReq(), NUM_PAGES, 0);
    m_currentPage = ServletUtil.getIntParameter (p_rd.getReq(), CURRENT_PAGE, 0);
    m_xmlFilePath = ServletUtil.getStringParameter (p_rd.getReq(), XML_FILE_PATH, "");
    // Only the exact string "true" sets the skip flag; an empty or any other value does not.
    m_skipCurrentPage = ServletUtil.getStringParameter (p_rd.getReq(), SKIP_PAGE, "").equals (Boolean.TRUE.toString());

    
    for (int i = 0; i < l_numPages; i++)
    {
      String l_thisFileName = ServletUtil.getStringParameter (p_rd.getReq(), FILE_NAME + i, "");
      String l_thisRelativePathName = ServletUtil.getStringParameter (p_rd.getReq(), RELATIVE_PATH + i, "");
      String l_thisDocClassName = ServletUtil.getStringParameter (p_rd.getReq(), DOCUMENT_CLASS_NAME + i, "");
      
      // Get the target directory of a record
      String l_location = ServletUtil.getStringParameter(p_rd.getReq(), RECORD_TARGET_DIRECTORY + i, "");
       
      DocumentClass l_docClass = null;
      RMDocumentClassInput l_docClassInput = null;

      // Each page's class is looked up by the submitted name, and the first name that cannot be
      // found aborts the whole rebuild.
      l_docClass = ClassificationManager.findDocumentClass (l_thisDocClassName, p_rd.getVirtualServer(), p_rd.getContext());
      if (l_docClass == null)
      {
        throw new StorageServerException ("UntransferData:77 - Document class is null ", p_rd.getContext());
      }

      l_docClassInput = new RMDocumentClassInput ("docClassInputForm", "docClassHiddenForm", l_docClass, null, p_rd, null);
      PropertyInput[] l_inputs = l_docClassInput.getPropertyInputs();
      for (int j = 0; j < l_inputs.length; j++)
      {
        // Each property input is given the page index i, so inputs from different pages carry
        // distinct indexes.
        l_inputs[j].setFormIndex (i);
      }
      
      putDocClassInput (l_docClassInput, l_thisFileName, l_thisRelativePathName, p_rd, l_location);
    }
    
      
    // A negative index is raised to 0, and the missing-property names are then not computed; an
    // index at or past the page count also leaves m_missingProps empty.
    if (this.m_currentPage < 0)
    {
      this.m_currentPage = 0;
    }
    else if (this.m_currentPage < getNumPages())
    {
      //remember the mandatory properties still missing on the current page
      RMDocumentClassInput l_currentDocClassInput = getDocumentClassInput (this.m_currentPage);
      this.m_missingProps = l_currentDocClassInput.getMissingMandatoryPropertyNames();
    }
  }
  
  
  
  
  
  private void internalCommit (int p_pos, RequestData p_rd, HashMap p_errMap) throws BridelinException
  {
    // Content paths are resolved against the parent of the XML file's path, as returned by
    // FileSystemUtil.getParentFullName.
    String l_contentDirName = FileSystemUtil.getParentFullName (m_xmlFilePath);
    
    HashMap l_hash = (HashMap)m_fileHashes.get (p_pos);
    if (l_hash != null)
    {
      RMDocumentClassInput l_thisDocClassInput = (RMDocumentClassInput)l_hash.get (DOCUMENT_CLASS_INPUT);
      String l_fileName =  (String)l_hash.get (FILE_NAME);
      
      // Record folders are always created from the request's own entry, and their
      // RECORD_TARGET_DIRECTORY value is not read.
      if ("XY_RECORD_FOLDER".equals (l_thisDocClassInput.getDocumentClass().getName()))
      {
        FileSystemDirectory l_targetDir = (FileSystemDirectory)p_rd.getEntry();
        
        createRecordFolder (l_thisDocClassInput, l_targetDir, l_fileName, p_rd, p_errMap);
      }
      
      else
      {
        // For example, a parent of "/a/b" and a relative path of "docs/x.pdf" give
        // "/a/b/docs/x.pdf".
        String l_pathToContent = l_contentDirName + "/" + (String)l_hash.get (RELATIVE_PATH);
        //lookup content file on the storage server
        FileSystemFile l_contentFile = null;
        try
        {
          // Any lookup failure is wrapped, including a ClassCastException when the path names a
          // directory; a null result is not caught here.
          l_contentFile = (FileSystemFile)FileSystem.findEntry (p_rd.getVirtualServer(), l_pathToContent, false, p_rd.getContext());
        }
        catch (Exception l_e)
        {
          throw new StorageServerException ("UntransferData:264 - Got exception looking up content file while transferring in", l_e, p_rd.getContext());
        }
        
        
        FileSystemDirectory l_targetDir = null;
        
        // Get the directory in which the record will be added 
        String l_destinationDirOfRecord = (String)l_hash.get(RECORD_TARGET_DIRECTORY);
        // A missing or empty target path, or a lookup that returns null, falls back to the
        // request's entry.
        if (l_destinationDirOfRecord != null && l_destinationDirOfRecord.length() > 0)
        {
          l_targetDir = (FileSystemDirectory)FileSystem.getEntry (p_rd.getVirtualServer(), l_destinationDirOfRecord, false, p_rd.getContext());
        }
         
        if (l_targetDir == null)
        {
          l_targetDir = (FileSystemDirectory)p_rd.getEntry();
        }
        
        createRecord (l_thisDocClassInput, l_contentFile, l_targetDir, l_fileName, p_rd, p_errMap);
      }
    }
  }
  
  
  

  /**
   * Steps run in order: permission check, directory creation, marking as a record folder, then
   * saving properties. Each step after creation runs only while the error map is still empty. The
   * new directory's parent comes from p_rd.getEntryName(), and p_targetDirectory appears only in
   * trace messages.
   */
  private void createRecordFolder (RMDocumentClassInput p_docClassInput, FileSystemDirectory p_targetDirectory, String p_folderName, RequestData p_rd, HashMap p_errMap) throws BridelinException
  {
    if ((p_rd).canCreateRecordFolder() == false)
    {
      p_errMap.put ("RECORD_FOLDER_PERMISSION_ERROR",null);
      return; 
    }

    if (WebuiLog.m_bTraceOn)
    {
      WebuiLog.logTrace ("UntransferData:283", "Attempting to create new record folder: " + p_folderName + " in directory " + p_targetDirectory.getName());
    }
    
    FileSystemDirectory l_newDir = null;
    
    // Only the four exceptions caught below become error keys; any other BridelinException
    // propagates to the caller.
    try
    {
      // Create the new record folder
      CreateDirectoryData l_createData = new CreateDirectoryData (
                                         p_rd.getVServer(), 
                                         p_rd.getEntryName(), 
                                         p_folderName, 
                                         p_rd.getContext().getContextUser().getPrincipalID());
            
      l_newDir = FileSystem.createDirectory(l_createData, p_rd.getContext());     
    }
    catch (VetoEventException l_vee)
    {
      if (WebuiLog.m_bTraceOn)
      {
        WebuiLog.logTrace ("UntransferData:328", "Privilege denied: " + l_vee.getMessage());
      }
      p_errMap.put ("EVENT_VETOED", null);
    }
    catch (DuplicateEntryException l_dee)
    {
	  p_errMap.put ("DIRECTORY_EXISTS", null);
    }  
    catch (EntryLockedException l_dee)
    {
	  p_errMap.put ("ENTRY_LOCKED", null);
    }
    catch (InvalidEntryNameException l_iene)
    {
	  p_errMap.put ("INVALID_NAME", null);
    }
    
    
    //Set the metadata for the record folder
    if (l_newDir != null && p_errMap.isEmpty())
    {
      // Runs only when creation succeeded and no error key is present, including keys that were
      // already in the map before the call.
      try
      {
        RecordsManager5015.makeRecordFolder (l_newDir, m_context);
      }
      catch (IllegalRecordsManagementActionException l_irm)
      {
        if (WebuiLog.m_bTraceOn)
        {
          WebuiLog.logTrace ("UntransferData:347", "Could not make record folder: " + l_irm.getMessage());
        }
        p_errMap.put ( "RECORD_FOLDER_CREATION_ERROR", null);
      }
    }
    
    
    //Set the classification properties for the record folder
    if (l_newDir != null && p_errMap.isEmpty())
    {
      // The input must be bound to the new directory before commitClassificationProps saves values
      // to it.
      p_docClassInput.setFileSystemEntry (l_newDir);
      commitClassificationProps (p_docClassInput, p_errMap, p_rd);
    }
  
    
    if (WebuiLog.m_bTraceOn && l_newDir != null && p_errMap.isEmpty())
    {
      WebuiLog.logTrace ("UntransferData:283", "New record folder created: " + l_newDir.getName());
    }
  }

  
  
  
  
  /**
   * Checks permission, rejects folders that are cut off or closed, copies the content into RM
   * space, marks the copy with the record type matching its class name, then saves properties;
   * each later step requires an empty error map.
   */
  private void createRecord (RMDocumentClassInput p_docClassInput, FileSystemFile p_newContent, 
                             FileSystemDirectory p_targetDirectory, String p_recordFileName, RequestData p_rd, HashMap p_errMap) throws BridelinException
  {
    if ((p_rd).canCreateRecord() == false)
    {
      p_errMap.put ("RECORD_PERMISSION_ERROR", null);
      return; 
    }
    
    if (WebuiLog.m_bTraceOn)
    {
      WebuiLog.logTrace ("UntransferData:390", "Attempting to save content from " + p_newContent.getName() + " to " + p_recordFileName + " in directory " + p_targetDirectory.getName());
    }
    
    // Cutoff is checked before closed, and both checks apply only when the target is a record
    // folder; record-category targets skip them.
    if (RecordsManager5015.isRecordFolder (p_targetDirectory, m_context))
    {
      if (RMUpload.isFolderCutoff (p_targetDirectory, p_rd.getContext()))
      {
        p_errMap.put ("RECORD_CREATE_DISABLED_FOLDER_CUTTOFF", null);
        return;
      }
      else if (RMUpload.isFolderClosed (p_targetDirectory, p_rd.getContext()))
      {
        p_errMap.put ("RECORD_CREATE_DISABLED_FOLDER_CLOSED", null);
        return;
      }
    }
    
    
    //Create the new record in the records management space/target directory
    FileSystemFile l_newRecord = RMUpload.copyFileToRMSpace (p_newContent, p_recordFileName, p_targetDirectory.getName(), false, p_rd, p_errMap);
    
    
    // Set the meta data for the record
    if (l_newRecord != null && p_errMap.isEmpty())
    {
      try
      {
        String l_documentClassName = p_docClassInput.getDocumentClass().getName();
        // A class name other than these three gets no records-management marking and goes straight
        // to the property save.
        if ("XY_RECORD".equals (l_documentClassName))
        {
          RecordsManager5015.makeRecord (l_newRecord, m_context);
        }
        else if ("XY_PHYSICAL_RECORD".equals (l_documentClassName))
        {
          RecordsManager5015.makePhysicalRecord (l_newRecord, m_context);
        }
        else if ("XY_EMAIL_RECORD".equals (l_documentClassName))
        {
          RecordsManager5015.makeEmailRecord (l_newRecord, m_context);
        }
      }
      catch (IllegalRecordsManagementActionException l_irmae)
      {
        if (WebuiLog.m_bTraceOn)
        {
          WebuiLog.logTrace ("UntransferData:446", "Could not make record: " + l_irmae.getMessage());
        }
        p_errMap.put ("RECORD_CREATION_ERROR", null);
      }
    }
    
    
    //Set the classification properties for the record
    if (l_newRecord != null && p_errMap.isEmpty())
    {
      p_docClassInput.setFileSystemEntry (l_newRecord);
      commitClassificationProps (p_docClassInput, p_errMap, p_rd);
    }
    
    
    // Unlike the folder case, this trace is written even when marking or the property save added
    // error keys.
    if (l_newRecord != null && WebuiLog.m_bTraceOn)
    {
      WebuiLog.logTrace ("UntransferData:415", "New record created: " + l_newRecord.getName());
    }
  }
  
  
  
  
  /**
   * Rejects the save up front when mandatory properties are missing; otherwise saves and turns any
   * exception into an error key, so failures reach the caller through the map rather than by
   * throwing.
   */
  private void commitClassificationProps (RMDocumentClassInput p_docClassInput, HashMap p_errMap, RequestData p_rd) throws BridelinException
  {
    if (p_docClassInput.getMissingMandatoryPropertyNames().length > 0)
    {
      p_errMap.put ("MANDATORY_PROPERTY_NOT_SET", null);
    } 
    else 
    {
      MessageBundle l_msgBun = p_rd.getMessageBundle();
      try 
      {
        p_docClassInput.savePropertyValues();
      } 
      catch (Exception l_ex) 
      {
        if (WebuiLog.m_bTraceOn)
        {
          WebuiLog.logTrace ("UntransferData:510", "Got exception saving classification properties : " + l_ex.toString());
        }
        // Each exception type maps to its own error key. Any exception not listed gets a generic
        // error key, so the caller rolls back.
        if (l_ex instanceof InvalidClassificationException) 
        {
          p_errMap.put("MANDATORY_PROPERTY_NOT_SET", null);
        } 
        else if (l_ex instanceof UnsupportedPropertyException) 
        {
          UnsupportedPropertyException l_upe = (UnsupportedPropertyException)l_ex;
          // The unsupported property's name is looked up in the message bundle and passed as the
          // message argument.
          p_errMap.put("INVALID_CLASSIFICATION_PROPERTY", new String[] { l_msgBun.getString(l_upe.getUnsupportedProperty().getPropertyName()) });

        } 
        else if (l_ex instanceof WUIInvalidCalendarDateException) 
        {
          p_errMap.put("ILLEGAL_DATE_ERROR", null);
        } 
        else if (l_ex instanceof java.lang.NumberFormatException) 
        {
          p_errMap.put("INVALID_PROP_VALUE_FORMAT", null);
        } 
        else if (l_ex instanceof InvalidPropertyValueException) 
        {
          InvalidPropertyValueException l_ipve = (InvalidPropertyValueException)l_ex;
          PropertyDefinition l_propDef = l_ipve.getPropertyDefinition();
          if (l_propDef == null) 
          {
            p_errMap.put("INVALID_PROPERTY_VALUE", null);
          } 
          else 
          {
            String l_columnLabel;
            // Uses the bundle's label when the bundle has the property name as a key, and the raw
            // property name otherwise.
            if (l_msgBun.containsKey (l_propDef.getPropertyName()))
            {
              l_columnLabel = l_msgBun.getString(l_propDef.getPropertyName());
            }
            else
            {
              l_columnLabel = l_propDef.getPropertyName();
            }
            p_errMap.put("INVALID_PROPERTY_VALUE_FOR_PROPERTY", 
                         new String[] {l_columnLabel});
          }
        }
        else
        {
          p_errMap.put("INVALID_PROPERTY_VALUE", null);
        }
      }
    }
  }
  
  
  

  /**
   * One HashMap per page, keyed by DOCUMENT_CLASS_INPUT, FILE_NAME, RELATIVE_PATH and
   * RECORD_TARGET_DIRECTORY.
   */
  private Vector m_fileHashes = new Vector();
  private int m_currentPage = 0;
  /**
   * Stays null until it is set or read from the request; the request-reading constructor defaults
   * it to "".
   */
  private String m_xmlFilePath = null;
  private boolean m_skipCurrentPage = false;
  /**
   * Mandatory property names still unset on the current page, captured once in
   * initializeFromRequest.
   */
  private String[] m_missingProps = new String[0];
  /**
   * Passed to the RecordsManager5015 calls, while the other storage calls use p_rd.getContext().
   */
  private final Context m_context;
  
  /**
   * These constants are the request parameter names shared by initializeFromRequest and
   * getHiddenFieldHTML; indexed fields add the page number as a suffix.
   */
  public static final String CURRENT_PAGE = "currentUntransferWizardPage";
  private static final String NUM_PAGES = "numUntransferWizardPages";
  public static final String SKIP_PAGE = "transferInSkipPage";
  
  private static final String DOCUMENT_CLASS_INPUT = "docClassInput";
  public static final String FILE_NAME = "fileName";
  private static final String DOCUMENT_CLASS_NAME = "docClassName";
  private static final String RELATIVE_PATH = "relativePath";
  private static final String XML_FILE_PATH = "xmlFilePath";
  private static final String RECORD_TARGET_DIRECTORY = "transferTargetDirectory";
  
  static { ClassVersionCache.addClass ("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/UntransferData.java#1 $"); }
}
