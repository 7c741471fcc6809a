package com.bridelin.webui;

import com.bridelin.common.ArrayUtil;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.SessionManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.BandwidthExceededException;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.EntryConditionsException;
import com.bridelin.storageServer.api.EntryDeleteException;
import com.bridelin.storageServer.api.EntryLockedException;
import com.bridelin.storageServer.api.EntryPermissionDeniedException;
import com.bridelin.storageServer.api.EntryWriteException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemNullResource;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.InvalidEntryNameException;
import com.bridelin.storageServer.api.LockEntry;
import com.bridelin.storageServer.api.NoSuchParentDirectoryException;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.QuotaExceededException;
import com.bridelin.storageServer.api.RecursiveDeleteException;
import com.bridelin.storageServer.api.StorageServerIOException;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.InvalidClassificationActionException;
import com.bridelin.storageServer.properties.api.InvalidPropertyValueException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.util.api.MultipartContentHandler;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.classification.DocumentClassInput;
import com.bridelin.webui.recordManagement.RecordUtil;
import com.bridelin.webview.contentspace.actions.CreateFolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/***********************************************************************
 * $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/Upload.java#1 $
 **********************************************************************/

/**
 * Upload.java - Centralized class for WEBUI upload operations.
 *
 *
 */



public class Upload
{

	//for identifying upload action
	public static final String ACTION_UPLOAD="upload";

	/** Subaction when uploading a file*/
	public static final String SUBACTION_UPLOAD_BASIC="uploadbasic";

	/**Subaction when adding a new directory*/
	public static final String SUBACTION_PRINT_NEW_FOLDER="directory";

	/**Subaction for starting a basic upload*/
	public static final String SUBACTION_PRINT_UPLOAD_BASIC="print";

	/**Subaction for starting an advanced upload*/
	public static final String SUBACTION_PRINT_UPLOAD_ADVANCED = "printUploadAdvanced";


	/**Subaction to print the choose document class for document classification and upload*/
	public static final String SUBACTION_PRINT_WITH_CLASSIFICATION = "printwithclassification";


	//JSP files used by WEBUI


	/**JSP used for doing a basic upload*/
	public static final String JSP_UPLOAD_BASIC = "upload_basic.jsp";

	/**JSP to be used by the advanced upload*/
	public static final String JSP_UPLOAD_ADVANCED = "upload_advanced.jsp";


	static
	{
			ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/Upload.java#1 $");
	}

	/***********************************************************************
	* Return the appropriate Upload servlet request, based on the upload
	* "mode" (i.e. "uploadBasic" or "uploadAdvanced") saved in the
	* user's preferences.
	* @param   p_user The current user.
	* @param   p_fileName The name of the file.
	* @param   p_goBackTo The place to return to.
	* @param   p_securityToken A token used to prevent CSRF attacks.
	* @param   p_context The current user context
	***********************************************************************/
	public static String getPrintUploadPath(UserBase p_user, String p_fileName, String p_goBackTo, String p_securityToken, Context p_context)
	{
			// we use the basic upload when:
			// 1. the user preference for uploadMode is "uploadBasic"
			// 2. webdav is disabled

		String l_userUploadPref = UserPreferences.getUploadMode(p_user, p_context);
		// Advanced mode is used only when WebDAV is on and the stored preference is not basic;
		// UserPreferences.getUploadMode must not return null or equals throws.
		if (!l_userUploadPref.equals("uploadBasic") && Parameters.isWebdavEnabled())
		{
			return getPrintUploadAdvancedPath(p_fileName, p_goBackTo, p_securityToken);
		}
		String temp = getPrintUploadBasicPath(p_fileName, p_goBackTo, p_securityToken);
		return temp;
	}// END: getPrintUploadPAth()

	/***********************************************************************
	 * Retrieve the upload path for basic uploads.
	 * @param   p_fileName The name of the file.
	 * @param   p_goBackTo The place to return to.
	 * @param   p_securityToken A token used to prevent CSRF attacks.
	 ***********************************************************************/
	public static String getPrintUploadBasicPath(String p_fileName, String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_fileName, ACTION_UPLOAD, SUBACTION_PRINT_UPLOAD_BASIC, p_goBackTo, p_securityToken);
	}

	/***********************************************************************
	 * Retrieve the upload path for advanced uploads.
	 * @param   p_fileName The name of the file.
	 * @param   p_goBackTo The place to return to.
	 * @param   p_securityToken A token used to prevent CSRF attacks.
	 ***********************************************************************/
	public static String getPrintUploadAdvancedPath(String p_fileName, String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_fileName, ACTION_UPLOAD, SUBACTION_PRINT_UPLOAD_ADVANCED, p_goBackTo, p_securityToken);
	}


	/***********************************************************************
	 * Retrieve the New folder path.
	 * @param   p_parentDirName The name of the parent directory.
	 * @param   p_goBackTo The place to return to.
	 * @param   p_securityToken A token used to prevent CSRF attacks.
	 ***********************************************************************/
	public static String getPrintNewFolderPath (String p_parentDirName, String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_parentDirName, ACTION_UPLOAD, SUBACTION_PRINT_NEW_FOLDER, p_goBackTo, p_securityToken);
	}

	/***********************************************************************
	 * Retrieve the file upload path.
	 * @param   p_fileName The name of the file.
	 * @param   p_goBackTo The place to return to.
	 * @param   p_securityToken A token used to prevent CSRF attacks.
	 ***********************************************************************/
	public static String getFileUploadPath(String p_fileName,String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_fileName, ACTION_UPLOAD, SUBACTION_UPLOAD_BASIC, p_goBackTo, p_securityToken);
	}

	/***********************************************************************
	 * Retrieve the file upload path with classification document class choosing.
	 * @param   p_fileName The name of the file.
	 * @param   p_goBackTo The place to return to.
	 * @param   p_securityToken A token used to prevent CSRF attacks.
	 ***********************************************************************/
	public static String getFileUploadWithClassificationFormPath(String p_fileName,String p_goBackTo, String p_securityToken)
	{
		return WebuiUtil.getWebuiPath(p_fileName, ACTION_UPLOAD, SUBACTION_PRINT_WITH_CLASSIFICATION, p_goBackTo, p_securityToken);
	}


	/***********************************************************************
 * Perform the upload of one or more files.
 * @param   p_rd the RequestData for the current request
 * @param 	p_handler the multipart handler holding the uploaded parts
 * @param 	p_portal if the upload is to be performed in a portal servlet.
 * @param 	p_errorMap map from error key to the files it applies to
 * @param 	p_errorArgMap map from error key to its message arguments
 * @exception Exception In case of an error.
 ***********************************************************************/
public static HashMap doFileUpload(RequestData p_rd, MultipartContentHandler p_handler, boolean p_portal, HashMap p_errorMap,
									HashMap p_errorArgMap) throws Exception
{
	InputStream l_nextFileStream = null;
	String l_parentName = null;
	// target name of the file we are performing the upload to.  Could be directory name if we are uploading.
	String l_targetEntryName = "";
	HashMap l_uploadedFilesMap = new HashMap();
	FileSystemFile l_file = null;
	FileSystemEntry l_target = null;

	boolean l_bHasSetOverwriteFlag = false;
	DocumentClass l_documentClass = null;

	/**The alternate name for the specified file*/
	String l_alternateFileName = null;

	String[] l_params = p_handler.getParameterNames();
	for (int i=0; i < l_params.length; i++)
	{
		if (l_params[i].equals("targetpath"))
		{
			String l_targetpath = p_handler.getRawParameterValue(l_params[i]);
			l_target = FileSystem.getEntry(p_rd.getVServer(), l_targetpath, false, p_rd.getContext());
			if (l_target != null)
			{
				l_targetEntryName = l_target.getName();
			}
			// Runs before the null check on l_target is acted on, so a missing target path leads
			// here with a null entry; the exception is then built from l_target as well.
			if (!p_rd.getContext().isEntryWriteable(l_target))
			{
				throw new EntryWriteException(l_target.getVirtualServer(), l_targetEntryName, p_rd.getContext());
			}
			// Bandwidth is checked only when the limits setting is 2 or 3; any other value skips
			// the check.
			if (((Parameters.getBandwidthLimitsEnabled() == 2) || (Parameters.getBandwidthLimitsEnabled() == 3)) &&
				!p_rd.getContext().verifyBandwidth(p_rd.getVServer(), l_targetEntryName, p_rd.getContext()))
			{
				throw new BandwidthExceededException("BANDWIDTH_EXCEEDED", p_rd.getContext());
			}
		}
		else if (l_params[i].equals("newfilename"))
		{
			l_alternateFileName = p_handler.getRawParameterValue(l_params[i]);
		}
	}


	l_bHasSetOverwriteFlag = isOverwriteSet(p_handler);

	// Is there a valid document class?
	String l_documentClassName = findDocumentClassName(p_handler);
	// The document class is resolved once for the whole request and applied to every uploaded
	// file.
	l_documentClass = ClassificationManager.findDocumentClass(l_documentClassName, p_rd.getVirtualServer(), p_rd.getContext());



	 // We must iterate because we may be doing a multi-file upload.
	for( ; (l_nextFileStream = p_handler.getNextInputStream()) != null; )
	{
		// The file name the client supplied for this part.
		String l_externalFileName = p_handler.getSuggestedFileName();
		String l_contentType = convertContentType(p_handler.getContentType());
		boolean l_bCheckOverwriteFlag = false;
		String l_fileName = null;

		if (l_target instanceof FileSystemFile)
		{
			// At this point we don't care what the new name of the file is.
			if ( l_externalFileName == null || "".equals(l_externalFileName))
			{
				// Ends the whole loop, not just this part, so any later parts are not processed
				// when a file is the target.
				break;	// multipart content handler returns a stream before it verifies the file name
			}
			// When the target is a file, its own name is reused and the client-supplied name is
			// ignored, so the upload replaces that file in place.
			l_fileName = FileSystemUtil.getBaseName(l_targetEntryName);
			// Overwriting the target file is the purpose of this branch, so no overwrite warning
			// is raised.
			l_bCheckOverwriteFlag = false;
			l_parentName= FileSystemUtil.getParentFullName(l_targetEntryName);
		}
		else if (l_target instanceof FileSystemDirectory)
		{
			// At this point we care about the new name of the file (so much that the file
			// could be renamed early).
			l_fileName = l_externalFileName;
			String l_fullNewName = null;
			if (l_alternateFileName != null && l_alternateFileName.length() > 0)
			{
				l_fileName = l_alternateFileName;
			}
			// getBaseName keeps only the last path segment, so a client name such as
			// "dir/sub/a.txt" becomes "a.txt".
			if (l_fileName != null)
			{
				// the new file is always created directly in the target folder
				l_fileName = FileSystemUtil.getBaseName(l_fileName);
			}
			if (l_externalFileName != null && !l_externalFileName.equals(""))
			{
				String l_checkName = l_fileName.trim();
				if (p_rd.isRecordManagementSpace())
				{
					l_checkName = FileSystemUtil.removeInvalidEntryNameCharacters(l_checkName);
				}
				l_fullNewName = l_targetEntryName + "/" + l_checkName;
				if (WebuiLog.m_bTraceOn) WebuiLog.logTrace("Upload:413", "We believe this file will be named: " + l_fullNewName);
				// The lookup for an existing entry happens before the create, because after
				// createFile with overwrite on it would always find the new file.
				FileSystemEntry l_existingFile = FileSystem.getEntry(p_rd.getVServer(), l_fullNewName, true, p_rd.getContext());
				l_bCheckOverwriteFlag = (l_existingFile != null);
			}
			l_parentName = l_targetEntryName;
		}
		else
		{
			throw new Exception("Upload:288 - can't upload to resource type");
		}

		// l_fileName can only be null here if the target is a directory and neither a client name
		// nor an alternate name was given; trim would then throw.
		l_fileName = l_fileName.trim();
		if (WebuiLog.m_bTraceOn) WebuiLog.logTrace("Upload:420", "At this point, we believe the file name is '" + l_fileName + "'");

		// An empty file name means no file was chosen for this part;
		// read the stream to its end and skip it.
		if (l_fileName.equals(""))
		{
			// The stream must still be read to its end, otherwise the handler cannot reach the
			// next part of the multipart body.
			byte[] l_buff = new byte[200];
			while (l_nextFileStream.read(l_buff, 0, 200) != -1);
		}
		else
		{
			// make sure we have a valid content-type
			if (l_contentType==null
			||  !Parameters.getAllowEditContentType()
			||  l_contentType.equals("application/octet-stream"))
			{
				l_contentType = ServletUtil.getMimeType(p_rd.getServletContext(), FileSystemUtil.getBaseName(l_fileName));
				if (WebuiLog.m_bTraceOn)
					if (l_contentType == null)
						WebuiLog.logTrace("Upload:520", "ServletUtil thinks the content type should be null, so we'll use application/octet-stream");
					else
						WebuiLog.logTrace("Upload:522", "ServletUtil thinks the content type should be " + l_contentType);
				// Falls back to octet-stream so CreateFileData never gets a null content type.
				if (l_contentType == null)
					l_contentType = "application/octet-stream";
			}

			//If in record management space, remove invalid path chars from file name
			String l_originalFileName = l_fileName;

			if (p_rd.isRecordManagementSpace())
			{
				l_fileName = FileSystemUtil.removeInvalidEntryNameCharacters(l_fileName);
			}

			try
			{
				 // Create the upload file.
				 //if creating the file throws an exception we have to drain the stream

				CreateFileData l_createData = new CreateFileData(
						 p_rd.getVServer(),l_parentName,l_fileName,l_contentType,
								 p_rd.getUser().getPrincipalID(),
								 new SessionFreshnerInputStream(l_nextFileStream, SessionManager.getSessionID(p_rd.getReq()))
						 );
				 // Overwrite is always allowed here; whether the user agreed to overwrite is
				 // handled afterwards through l_bCheckOverwriteFlag and the error map, not by
				 // refusing the create.
				 l_createData.setOverwriteFlag(true);

				 // tell the fs to deduct bandwidth usage for this operation
				 l_createData.setBandwidthUsedFlag(true);

				 l_file = FileSystem.createFile(l_createData, p_rd.getContext());

				 //if document class is selected, then process metadata
				boolean l_classificationError = false;

				// If it's a records space this will set the Title property on the file.
				if (p_rd.isRecordManagementSpace()) {
					boolean l_warning = RecordUtil.setTitleProperty(l_originalFileName, true, l_file , p_rd.getContext());
					if (l_warning)
						attachFileToError(p_errorMap, "SUCCESSFUL_UPLOAD_WITH_WARNING", p_errorArgMap, new String[]{l_fileName, l_parentName}, l_externalFileName);
				}


				if (l_documentClass != null)
				{
					FileSystemDirectory l_parent = null;

					//upload directly in target, don't need to retrieve parent entry object
					if (l_parentName.equals(l_target.getName()))
					{
						l_parent = (FileSystemDirectory)l_target;
					}
					else
					{
						l_parent = (FileSystemDirectory)FileSystem.findEntry(p_rd.getVServer(), l_parentName, false, p_rd.getContext());
					}

					// Throws InvalidClassificationActionException when the parent restricts
					// classes and this class is not among them; the catch below turns that into
					// INVALID_CLASSIFICATION for this file.
					verifyDocClassForParent(l_parent, l_documentClass, p_rd.getContext());

					DocumentClassInput l_docClassInput = new DocumentClassInput("", "", l_documentClass, l_file, p_rd, p_handler);

					String[] l_erroredPropNames = l_docClassInput.getMissingMandatoryPropertyNames();
					if (l_erroredPropNames.length > 0)
					{
						attachFileToError(p_errorMap, "MANDATORY_PROPERTY_X_NOT_SET", p_errorArgMap, l_erroredPropNames, l_externalFileName);
						l_classificationError = true;
					}


					// Property values are saved even when mandatory properties are missing; the
					// MANDATORY_PROPERTY_X_NOT_SET entry makes uploadFile roll the whole request
					// back.
					l_docClassInput.savePropertyValues();
					l_file.setDocumentClass(l_documentClass);
				}
				 // The map key is the file object and the value its parent folder name; uploadFile
				 // uses the parent name in the success message.
				 l_uploadedFilesMap.put(l_file, l_parentName);

				 if (WebuiLog.m_bTraceOn) WebuiLog.logTrace("Upload:431", "Successful upload of file " + l_file.getName() + ", content-type " + l_contentType);


				 // A file that already existed was replaced, but the user did not tick overwrite,
				 // so it is reported under a no-overwrite key instead of NO_ERROR; uploadFile
				 // treats any non-NO_ERROR key as a reason to roll back.
				 if (l_bCheckOverwriteFlag && !l_bHasSetOverwriteFlag)
				 {
					 if (l_documentClass == null && !p_rd.isRecordManagementSpace())
					 {
						attachFileToError(p_errorMap, "FILE_UPLOAD_NO_OVERWRITE", l_externalFileName);
					 }
					 else
					 {
						attachFileToError(p_errorMap, "FILE_UPLOAD_CLASSIFICATION_NO_OVERWRITE", l_externalFileName);
					 }
				 }
				 else if (!l_classificationError)
				 {
					attachFileToError(p_errorMap, "NO_ERROR", l_externalFileName);
				 }
			}
			catch(Exception l_e)
			{
				if (WebuiLog.m_bTraceOn) WebuiLog.logTrace("Upload:499", "We seem to have an exception.  The type is " + l_e.getClass() + " and the file is " + l_externalFileName);

				// read the rest of the file stream
				// failure here means p_rd.getReq().getInputStream() was closed

				try
				{
					byte[] l_bytes = new byte[8192];
					// Drains whatever is left of this part so the multipart handler can advance to
					// the next part; any failure here is swallowed so the original exception below
					// is still classified.
					for(int l_testVal = 0; l_testVal != -1; l_testVal=l_nextFileStream.read(l_bytes));
				}
				catch(Exception l_exc)
				{
				}

				// Known exception types during upload:
				if  (l_e instanceof EntryDeleteException )
				{
					attachFileToError(p_errorMap, "UPLOAD_DELETE", l_externalFileName);
				}
				else if  (l_e instanceof RecursiveDeleteException )
				{
					attachFileToError(p_errorMap, "UPLOAD_DELETE", l_externalFileName);
				}
				else if (l_e instanceof EntryLockedException)
				{
					EntryLockedException l_ele = (EntryLockedException)l_e;
					// When uploading to a folder, and the folder is locked
					// then we are doing the operation in the parent
					if (l_ele.getEntryName().equals(l_parentName)) {
						attachFileToError(p_errorMap, "UPLOAD_FOLDER_LOCKED", l_parentName);
					}
					else {
						attachFileToError(p_errorMap, "UPLOAD_FILE_LOCKED", l_externalFileName);
					}
				}
				else if  (l_e instanceof InvalidEntryNameException )
				{
					attachFileToError(p_errorMap, "INVALID_NAME", l_externalFileName);
				}
				else if (l_e instanceof QuotaExceededException)
				{
					attachFileToError(p_errorMap, "NO_ROOM", l_externalFileName);
				}
				else if  (l_e instanceof EntryConditionsException )
				{
					attachFileToError(p_errorMap, "UPLOAD_PERMISSIONS", l_externalFileName);
				}
				else if  (l_e instanceof NoSuchParentDirectoryException )
				{
					attachFileToError(p_errorMap, "PARENT_FOLDER_DOES_NOT_EXIST", l_externalFileName);
				}
				else if (l_e instanceof EntryWriteException)
				{
					attachFileToError(p_errorMap, "UPLOAD_PERMISSIONS", l_externalFileName);
				}
				else if (l_e instanceof EntryPermissionDeniedException)
				{
					attachFileToError(p_errorMap, "UPLOAD_PERMISSIONS", l_externalFileName);
				}
				else if (l_e instanceof DuplicateEntryException) {
					attachFileToError(p_errorMap, "UPLOAD_DIREXISTS", l_externalFileName);
				}
				else if (l_e instanceof NumberFormatException)
				{
					attachFileToError(p_errorMap, "INVALID_PROP_VALUE_FORMAT", l_externalFileName);
				}
				else if (l_e instanceof WUIInvalidCalendarDateException)
				{
					attachFileToError(p_errorMap, "ILLEGAL_DATE_ERROR", l_externalFileName);
				}
				else if (l_e instanceof InvalidClassificationActionException)
				{
					attachFileToError(p_errorMap, "INVALID_CLASSIFICATION", l_externalFileName);
				}
				else if (l_e instanceof VetoEventException)
				{
					if (WebuiLog.m_bTraceOn) WebuiLog.logTrace("Upload:460", "Privilege denied: " + l_e.getMessage());
					attachFileToError(p_errorMap, "EVENT_VETOED", l_externalFileName);
				}
				else if (l_e instanceof InvalidPropertyValueException)
				{
					PropertyDefinition l_propDef = ((InvalidPropertyValueException)l_e).getPropertyDefinition();
					if (l_propDef == null)
					{
						attachFileToError(p_errorMap, "INVALID_PROPERTY_VALUE", l_externalFileName);
					}
					else
					{
						attachFileToError(p_errorMap, "INVALID_PROPERTY_VALUE_FOR_PROPERTY", p_errorArgMap, new String[]{WebuiUtil.translateObjectName(l_propDef.getPropertyName(), p_rd.getMessageBundle())}, l_externalFileName);
					}
				}
				else
				{
					// Any exception type not listed is rethrown, which stops processing of the
					// remaining parts and is handled by the caller.
					throw l_e;
				}
			}
		}
	}

	// If the user checked overwrite, then undo fact that this was shown as an error cause of no overwrite.
	l_bHasSetOverwriteFlag = isOverwriteSet(p_handler);
	if (l_bHasSetOverwriteFlag)
	{
		// Entries reported under FILE_UPLOAD_NO_OVERWRITE are moved to NO_ERROR so uploadFile does
		// not roll back; the classification variant of that key is left untouched.
		Vector l_overwriteErrors = (Vector)p_errorMap.get("FILE_UPLOAD_NO_OVERWRITE");
		if (l_overwriteErrors != null)
		{
			Vector l_noErrors = (Vector)p_errorMap.get("NO_ERROR");
			if (l_noErrors == null)
			{
				p_errorMap.put("NO_ERROR", l_overwriteErrors);
			}
			else
			{
				for (int i=0; i<l_overwriteErrors.size(); i++)
				{
					l_noErrors.addElement(l_overwriteErrors.elementAt(i));
				}
			}
			p_errorMap.remove("FILE_UPLOAD_NO_OVERWRITE");
		}
	}

	return l_uploadedFilesMap;
}


	/***********************************************************************
	 * Return true if the advanced upload applet will work for the
	 * user's current context, or false if it cannot.
	 * @param   p_entry The space to test
	 * @throws   BridelinException
	 ***********************************************************************/
	public static boolean isAdvancedEnabled(FileSystemEntry p_entry) throws BridelinException
	{
		if (Parameters.isWebdavEnabled() && p_entry instanceof FileSystemDirectory)
		{
			return true;
		}
		return false;
	}

	/************************************************************************************
	* Controls which upload subaction should be dispatched.
	* @param   p_rd The current RequestData object
	* @throws Exception In case of error.
	************************************************************************************/
	protected static void dispatchUpload(RequestData p_rd) throws Exception
	{
		// check to make sure we can write to the folder we are uploading a file to
		if (!WebuiServlet.canUserWrite(p_rd, p_rd.getEntryName()))
		{
			throw new EntryWriteException(p_rd.getVirtualServer(), p_rd.getEntryName(), p_rd.getContext());
		}

		try
		{
			if (p_rd.getSubaction().equals(SUBACTION_PRINT_UPLOAD_BASIC)
			||  p_rd.getSubaction().equals(SUBACTION_PRINT_UPLOAD_ADVANCED))
			{
				dispatchUploadFile(p_rd, ServletUtil.getStringParameter(p_rd.getReq(), "portalUploadError", null));
			}
			else if (p_rd.getSubaction().equals(SUBACTION_PRINT_NEW_FOLDER))
			{
				printUploadDir(p_rd, null);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_PRINT_WITH_CLASSIFICATION))
			{
				printUploadFileWithClassification(p_rd, ServletUtil.getStringParameter(p_rd.getReq(), "portalUploadError", null));
			}
			else if (p_rd.getSubaction().equals("createdirectory"))
			{
				createDirectory(p_rd);
			}
			else if (p_rd.getSubaction().equals(SUBACTION_UPLOAD_BASIC))
			{
				uploadFile(p_rd, false);
			}
			else
			{
				throw new Exception("Upload:10 -- invalid subaction for upload");
			}
		}
		catch (Exception l_e)
		{
			// Rollback failures are ignored so that the error page below is still printed.
			try {p_rd.getContext().rollbackContext();} catch (BridelinException l_xe){}

			if (l_e instanceof StorageServerIOException
			||  l_e instanceof IOException)
			{
				WebuiServlet.printErrorPage(p_rd, "UNKNOWN_UPLOAD_ERROR", false);
				WebuiLog.logInfo("Upload:67", "An unexpected exception was caught in Upload", l_e);
			}
			else if (l_e instanceof EntryPermissionDeniedException)
			{
				try
				{
					printUploadFileBasic(p_rd, "UPLOAD_PERMISSIONS_ERROR");
				}
				catch (Exception l_excep)
				{
					WebuiServlet.printErrorPage(p_rd, "UPLOAD_PERMISSIONS_ERROR", true);
				}
				WebuiLog.logInfo("Upload:72", "Entry read exception", l_e);
			}
			else
			{
				WebuiServlet.printErrorPage(p_rd, "UNKNOWN_UPLOAD_ERROR", false);
				WebuiLog.logError("Upload:114", "An unexpected exception was caught in Upload", l_e);
			}
		}
	}

	/***********************************************************************
	 * Create a new directory
	 * @param   p_rd the current RequestData object
	 * @return none
	 ***********************************************************************/
	private static void createDirectory(RequestData p_rd) throws BridelinException, Exception
	{
		String l_newDirName = ServletUtil.getStringParameter (p_rd.getReq(), "NEWDIR1", null);
		if (l_newDirName == null || l_newDirName.equals(""))
		{
			printUploadDir(p_rd, "MUST_SPECIFY_DIRECTORY_NAME");
		}
		else
		{
			l_newDirName = l_newDirName.trim();
			try
			{

				CreateDirectoryData l_createData = new CreateDirectoryData(
					p_rd.getVServer(),
					p_rd.getEntryName(),
					l_newDirName,
					p_rd.getContext().getContextUser().getPrincipalID()
				);

				FileSystem.createDirectory(l_createData, p_rd.getContext());

			}
			catch (VetoEventException l_vee)
			{
				if (WebuiLog.m_bTraceOn) WebuiLog.logTrace("Upload:168", "Privilege denied: " + l_vee.getMessage());
				p_rd.getContext().rollbackContext();
				printUploadDir(p_rd, "EVENT_VETOED");
				return;
			}
			catch (DuplicateEntryException l_dee)
			{
				p_rd.getContext().rollbackContext();
				printUploadDir(p_rd, "DIRECTORY_EXISTS");
				return;
			}
			catch (EntryLockedException l_dee)
			{
				p_rd.getContext().rollbackContext();
				printUploadDir(p_rd, "ENTRY_LOCKED");
				return;
			}
			catch (InvalidEntryNameException l_iene)
			{
				p_rd.getContext().rollbackContext();
				printUploadDir(p_rd, "INVALID_NAME");
				return;
			}

			p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString(
				"DIRECTORY_CREATE",
				new String[] {
					ServletUtil.makeHtmlSafe(l_newDirName),
					ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(p_rd.getEntryName()))
					}));

			WebuiServlet.printView(p_rd, p_rd.getEntryName());
		}
	}


	/***********************************************************************
	 * Upload a file
	 * @param   p_rd the current RequestData object
	 * @param   p_portal to indicate if call from a portal or not
	 * @return none
	 * @throws Exception ?
	 ***********************************************************************/
	private static void uploadFile(RequestData p_rd, boolean p_portal) throws Exception
	{
		boolean l_bAnyFilesFound=false;
		HashMap l_uploadedFiles = new HashMap();
		HashMap l_errorMap = new HashMap();
		HashMap l_errorArgMap = new HashMap();
		// Use multipart content handler to handle the uploads.
		MultipartContentHandler l_handler = new MultipartContentHandler(p_rd.getReq());
		try
		{
			l_uploadedFiles = doFileUpload(p_rd, l_handler, p_portal, l_errorMap, l_errorArgMap );

			// If there were no errors and no files were uploaded, this situation is equivalent to an error.

			if (l_uploadedFiles.size() > 0)
				l_bAnyFilesFound = true;


			String l_documentClassName = findDocumentClassName(l_handler);
			DocumentClass l_documentClass = ClassificationManager.findDocumentClass(l_documentClassName, p_rd.getVirtualServer(), p_rd.getContext());

			String l_error;
			// Any key other than NO_ERROR rolls back the whole request, including files that were
			// uploaded without a problem.
			for (Iterator iter = l_errorMap.keySet().iterator(); iter.hasNext();)
			{
				l_error = (String)iter.next();
				if (!l_error.equals("NO_ERROR"))
				{
					p_rd.getReq().setAttribute("uploadErrors", l_errorMap);
					p_rd.getReq().setAttribute("uploadErrorArgs", l_errorArgMap);
					// Some type of error occurred.  So we need to rollback and repost the page.
					p_rd.getContext().rollbackContext();
					if (p_portal)
					{
						Portal.printPortalMsgPage(p_rd, l_error, false);
					}
					else
					{
						//go back to chooseDocClass page
						if (l_documentClass!=null)
							p_rd.getReq().setAttribute("docClass", l_documentClass.getName());
						printUploadFileBasic(p_rd, "SOME_ERRORS_OCCURRED");
					}

					return;
				}
			}

			// No Error, Successful upload.

			if (!l_bAnyFilesFound)
			{
				// No error occurred but no files were provided, so roll back.
				p_rd.getContext().rollbackContext();
				p_rd.getReq().setAttribute("uploadErrors", l_errorMap);
				if (p_portal)
				{
					Portal.printPortalMsgPage(p_rd, "NO_FILE_SELECTED", false);
				}
				else
				{
					//go back to doc class page.
					if (l_documentClass!=null)
						p_rd.getReq().setAttribute("docClass", l_documentClass.getName());
					printUploadFileBasic(p_rd, "NO_FILE_SELECTED");
				}
			}
			else // everything was successful
			{
				p_rd.getReq().setAttribute("forceRefresh", Boolean.TRUE);

				// Only the first uploaded file is named in the status message.
				FileSystemFile l_file =(FileSystemFile) l_uploadedFiles.keySet().iterator().next();
				String l_newFileName = FileSystemUtil.getBaseName(l_file.getName());
				String l_dirName = (String)l_uploadedFiles.get(l_file);
				if (l_uploadedFiles.size() == 1)
				{

					p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString(
						"SUCCESSFUL_UPLOAD_SINGLE",
						new String[]
						{
							ServletUtil.makeHtmlSafe(l_newFileName),
							ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_dirName))
							}
						));
				}
				else if (l_uploadedFiles.size() > 1)
				{
					p_rd.getReq().setAttribute("msgStatus", p_rd.getMessageBundle().getFormattedString("SUCCESSFUL_UPLOAD_MULTIPLE",
						new String[]
						{
							Integer.toString(l_uploadedFiles.size()),
							ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_dirName))
							}
						));
				}


				if (p_portal)
				{
					Portal.printPortalMsgPage(p_rd, "SUCCESS_FILE_UPLOAD", true);
				}
				else
				{
										//goback to the original page
					FileSystemEntry l_goBackEntry = p_rd.getEntry();
					String l_goBackEntryName = l_goBackEntry.getName();
					String l_goBackTo = p_rd.getGoBackTo();
					//find the appropriate goback path
					if (l_goBackEntry instanceof FileSystemFile && !l_goBackTo.equals("info-"))
					{
						l_goBackEntryName = FileSystemUtil.getParentFullName(l_goBackEntryName);
					}
					WebuiUtil.goBack(p_rd, l_goBackEntryName);
				}
			}
		}
		catch (QuotaExceededException l_uqee)
		{
			p_rd.getContext().rollbackContext();
			if (p_portal)
			{
				Portal.printPortalMsgPage(p_rd, "NO_ROOM", false);
			}
			else
			{
				printUploadFileBasic(p_rd, "NO_ROOM");
			}
		}
		catch (BandwidthExceededException l_ubee)
		{
			p_rd.getContext().rollbackContext();
			// The bandwidth error may come after part of the response was written; then only a log
			// entry is possible.
			if (!p_rd.getRes().isCommitted())
			{
				if (p_portal)
				{
					Portal.printPortalMsgPage(p_rd, "BANDWIDTH_EXCEEDED", false);
				}
				else
				{
					printUploadFileBasic(p_rd, "BANDWIDTH_EXCEEDED");
				}
			}
			else
				WebuiLog.logError("Upload:669", "Could not report bandwidth exceeded to user.");
		}
		catch (EntryWriteException l_ewe)
		{
			p_rd.getContext().rollbackContext();
			if (p_portal)
			{
				Portal.printPortalMsgPage(p_rd, "UPLOAD_PERMISSIONS", false);
			}
			else
			{
				printUploadFileBasic(p_rd, "UPLOAD_PERMISSIONS");
			}
		}
	}

	/***********************************************************************
	 * Private method that controls which upload file subaction should be called
	 * @param   p_rd the current RequestData object
	 * @param   p_error the error message
	 * @return none
	 * @throws Exception ?
	 ***********************************************************************/
	private static void dispatchUploadFile(RequestData p_rd, String p_error) throws Exception
	{
		String l_targetUploadName = p_rd.getEntryName();
		Vector l_actionFiles;
		if ((l_actionFiles=p_rd.getActionFiles()).size()>1)
		{
			WebuiServlet.printView(p_rd, p_rd.getEntryName(), "SELECT_ONLY_ONE_DIRECTORY_UPLOAD"); //"Must only select one directory to upload file");
			return;
		}
		else if (l_actionFiles.size()==1)
		{
			FileSystemEntry l_selectedEntry = FileSystem.getEntry(p_rd.getVServer(),(String)l_actionFiles.elementAt(0), false, p_rd.getContext());
			if (l_selectedEntry!=null)
			{
				l_targetUploadName = l_selectedEntry.getName();
			}
		}

		FileSystemEntry l_targetEntry = FileSystem.getEntry(p_rd.getVServer(), l_targetUploadName, false, p_rd.getContext());
		if (Parameters.isClassificationEnabled())
		{
			// An uploaded file may only replace a null resource when every lock on it belongs to
			// the submitting user; one lock held by anyone else blocks the upload.
			if (l_targetEntry instanceof FileSystemNullResource)
			{
				//check if the locked by submitter,if not, then block them
				String l_principalID = p_rd.getUser().getPrincipalID();
				boolean l_lockedByOtherUser = false;

				LockEntry[] l_locks = l_targetEntry.getLocks();
				for (LockEntry l_lock : l_locks)
				{
					if (!l_principalID.equals(l_lock.getLockOwnerPrincipalID()))
					{
						l_lockedByOtherUser = true;
						break;
					}
				}

				if (l_lockedByOtherUser)
				{
					WebuiServlet.printErrorPage(p_rd, "XM_ERROR_UPLOAD_LOCKED_NULLRESOURCE", false);
				}
				else
				{
					printUploadFileBasic(p_rd, p_error);
				}
			}
			else if (l_targetEntry instanceof FileSystemFile)
			{
				printUploadFileBasic(p_rd, p_error);
			}
			else
			{
				String l_paramDocClassName = ServletUtil.getStringParameter(p_rd.getReq(), "docClass", null);
				if (l_paramDocClassName!=null && !l_paramDocClassName.equals(""))
				{
					//this is coming from choosefileclass page
					p_rd.getReq().setAttribute("docClass", l_paramDocClassName);
					printUploadFileBasic(p_rd, p_error);
				}
				else
				{
					DocumentClass[] l_docClasses = ((FileSystemDirectory)l_targetEntry).getAllowedDocumentClasses();
					if (l_docClasses!=null && l_docClasses.length > 0)
					{
						// Users who cannot classify here can still upload only if the folder has a
						// default class to apply.
						if (!isEntryClassifiable(l_targetEntry, p_rd.getContext()))
						{
							if (((FileSystemDirectory)l_targetEntry).getDefaultAllowedDocumentClass()!=null)
								printUploadFileBasic(p_rd, p_error);
							else
								WebuiServlet.printView(p_rd, p_rd.getEntryName(), "CLASSIFIED_UPLOAD_DENIED");

						}
						else if (p_rd.getSubaction().equals(SUBACTION_PRINT_UPLOAD_ADVANCED))
						{
							//set applet attribute
							p_rd.getReq().setAttribute(WUIClassificationAdmin.SHOW_CLASSIFICATION_IN_UPLOAD_APPLET, "true");
							printUploadFileAdvanced(p_rd, p_error);
						}
						else
						{
							//dir with classification
							if (l_docClasses.length==1)
							{
								//there is only one doc class, so just print out upload page.
								p_rd.getReq().setAttribute("docClass", l_docClasses[0].getName());
								printUploadFileBasic(p_rd, p_error);
							}
							else
							{
								//choose document class first
								printChooseDocClass(p_rd, l_targetEntry, p_error);
							}
						}
					}
					else
					{
						//this is a dir without classification
						//just print out applet without classification
						if (p_rd.getSubaction().equals(SUBACTION_PRINT_UPLOAD_ADVANCED))
						{
							printUploadFileAdvanced(p_rd, p_error);
						}
						else
							printUploadFileBasic(p_rd, p_error);
					}
				}
			}
		}

		//NO CLASSIFICATION
		else
		{
			if (p_rd.getSubaction().equals(SUBACTION_PRINT_UPLOAD_ADVANCED ) && l_targetEntry instanceof FileSystemDirectory)
			{
				printUploadFileAdvanced(p_rd, p_error);
			}
			else
			{
				//other than directory target, just use the basic upload
				printUploadFileBasic(p_rd, p_error);
			}
		}
	}


	/***********************************************************************
	 * Print the choose doc class page before submitting it to upload
	 * @param   p_rd the current RequestData object
	 * @param   p_targetEntry the entry/file
	 * @param   p_error the error message
	 * @return none
	 * @throws Exception description
	 ***********************************************************************/
	private static void printChooseDocClass(RequestData p_rd, FileSystemEntry p_targetEntry, String p_error) throws Exception
	{
		if (p_targetEntry!=null)
		{
			p_rd.getReq().setAttribute("fileSystemEntry", p_targetEntry);
			p_rd.getReq().setAttribute("formTarget", getFileUploadWithClassificationFormPath(
				p_targetEntry.getName(), p_rd.getGoBackTo(),
				p_rd.getSecurityToken()));

			p_rd.getReq().setAttribute("cancelTarget", WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
			JSPManager.doJSP("choosefileclass.jsp", p_rd, p_error);
		}
		else
		{
			WebuiServlet.printErrorPage(p_rd, "UPLOAD_LOCATION_ERROR", false);
		}
	}


	/***********************************************************************
 * Create a basic upload file page
 * @param   p_rd the current RequestData object
 * @param   p_error the error message
 * @throws Exception description
 ***********************************************************************/
private static void printUploadFileBasic(RequestData p_rd, String p_error) throws Exception
{
	Vector l_actionFiles;
	String l_targetUploadName = p_rd.getEntryName();
	// More than one selected entry is rejected; with one selection, that entry becomes the upload
	// target if it exists.
	if ((l_actionFiles=p_rd.getActionFiles()).size()>1)
	{
		WebuiServlet.printView(p_rd, p_rd.getEntryName(), "SELECT_ONLY_ONE_DIRECTORY_UPLOAD"); //"Must only select one directory to upload file");
		return;
	}
	else if (l_actionFiles.size()==1)
	{
		FileSystemEntry l_selectedEntry = FileSystem.getEntry(p_rd.getVServer(),(String)l_actionFiles.elementAt(0), false, p_rd.getContext());
		if (l_selectedEntry!=null)
		{
			l_targetUploadName = l_selectedEntry.getName();
		}
	}
	FileSystemEntry l_targetEntry  = FileSystem.getEntry(p_rd.getVServer(), l_targetUploadName, false, p_rd.getContext());
	if (l_targetEntry != null)
	{
		p_rd.getReq().setAttribute("fileSystemEntry", l_targetEntry);
		p_rd.getReq().setAttribute("formTarget", getFileUploadPath(
			l_targetUploadName,
			p_rd.getGoBackTo(),
			p_rd.getSecurityToken()));

		p_rd.getReq().setAttribute("cancelTarget", WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
		p_rd.getReq().setAttribute("numbertoupload", ServletUtil.getIntParameter(p_rd.getReq(), "numbertoupload", 1));

	        // Showing the basic page stores basic as the user's upload mode, which
	        // getPrintUploadPath later reads.
	        UserPreferences.setUploadMode(p_rd.getUser(), "uploadBasic", p_rd.getContext());
		/* use basic upload */
		JSPManager.doJSP("upload_basic.jsp", p_rd, p_error);
	}
	else
	{
		WebuiServlet.printErrorPage(p_rd, "UPLOAD_LOCATION_ERROR", false);
	}
}


	/***********************************************************************
	 * Create an advanced upload file page
	 * @param   p_rd the current RequestData object
	 * @param   p_error the error message
	 * @throws Exception ?
	 ***********************************************************************/
	private static void printUploadFileAdvanced(RequestData p_rd, String p_error) throws Exception
	{
		String l_targetUploadName = p_rd.getEntryName();
		Vector l_actionFiles;
		if ((l_actionFiles=p_rd.getActionFiles()).size()>1)
		{
			WebuiServlet.printView(p_rd, p_rd.getEntryName(), "SELECT_ONLY_ONE_DIRECTORY_UPLOAD"); //"Must only select one directory to upload file to");
			return;
		}
		else if (l_actionFiles.size()==1)
		{
			FileSystemEntry l_selectedEntry = FileSystem.getEntry(p_rd.getVServer(),(String)l_actionFiles.elementAt(0), false, p_rd.getContext());
			if (l_selectedEntry!=null)
			{
				l_targetUploadName = l_selectedEntry.getName();
			}
		}
		FileSystemEntry l_targetEntry = FileSystem.getEntry(p_rd.getVServer(), l_targetUploadName, false, p_rd.getContext());
		if (l_targetEntry != null)
		{
			if (l_targetEntry instanceof FileSystemFile)
			{
				//just use basic upload, cannot have the applet works on the file
				printUploadFileBasic(p_rd, p_error);
			}
			else
			{
				p_rd.getReq().setAttribute("fileSystemEntry", l_targetEntry);
				p_rd.getReq().setAttribute("formTarget", getFileUploadPath(
					l_targetUploadName,
					p_rd.getGoBackTo(),
					p_rd.getSecurityToken()));

				p_rd.getReq().setAttribute("cancelTarget", WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));
				p_rd.getReq().setAttribute("numbertoupload", ServletUtil.getIntParameter(p_rd.getReq(), "numbertoupload", 1));

				// Showing the advanced page stores advanced as the user's upload mode; the message
				// link lets the user switch back to basic.
				UserPreferences.setUploadMode(p_rd.getUser(), "uploadAdvanced", p_rd.getContext());
				/* print jsp page to prompt the user if they would like to switch upload modes */
				String l_infoMessage = "ADVANCED_UPLOAD_INFO";
                String[] l_messageArgs = {getPrintUploadBasicPath(p_rd.getEntryName(), p_rd.getGoBackTo(), p_rd.getSecurityToken())};
				p_rd.getReq().setAttribute("message", l_infoMessage);
				p_rd.getReq().setAttribute("messageArgs", l_messageArgs);

				JSPManager.doJSP(JSP_UPLOAD_ADVANCED, p_rd, p_error);
			}
		}
		else
		{
			WebuiServlet.printErrorPage(p_rd, "UPLOAD_LOCATION_ERROR", false);
		}
	}

	/***********************************************************************
	 * Print the file upload with classification page.
	 * @param   p_rd the current RequestData object
	 * @param   p_error the error message
	 * @throws Exception ?
	 ***********************************************************************/
	private static void printUploadFileWithClassification(RequestData p_rd, String p_error) throws Exception
	{
		String l_docClassName = ServletUtil.getStringParameter(p_rd.getReq(), "docClass", null);
		if (l_docClassName==null || l_docClassName.equals(""))
		{
			WebuiServlet.printView(p_rd, p_rd.getEntryName(), "NO_DOC_CLASS_SELECTED_FOR_UPLOAD"); //"no document class selected");
			return;
		}

		p_rd.getReq().setAttribute("docClass", l_docClassName);
		p_rd.getReq().setAttribute("goBackTo", WebuiUtil.getWebuiPath(p_rd,ACTION_UPLOAD, SUBACTION_PRINT_UPLOAD_BASIC));
		printUploadFileBasic(p_rd, p_error);
	}

	/***********************************************************************
 * Create the new folder page
 * @param   p_rd the current RequestData object
 * @param   p_error the error message
 * @throws Exception description
 ***********************************************************************/
private static void printUploadDir(RequestData p_rd, String p_error) throws Exception
{
	Vector l_actionFiles;
	if ((l_actionFiles=p_rd.getActionFiles()).size()>1)
	{
		WebuiServlet.printView(p_rd, p_rd.getEntryName(), "SELECT_ONLY_ONE_DIRECTORY_FOLDER"); //"Must only select one directory to create folder under");
		return;
	}
	if (l_actionFiles.size()==1)
	{
		FileSystemEntry l_entry = FileSystem.getEntry(p_rd.getVServer(), (String) l_actionFiles.elementAt(0), false, p_rd.getContext());
		// A single selected entry is only accepted as the new folder's parent when it is a
		// directory.
		if (l_entry instanceof FileSystemDirectory)
		{
			p_rd.setEntryName((String) l_actionFiles.elementAt(0));
		}
		else
		{
			WebuiServlet.printView(p_rd, p_rd.getEntryName(), "SELECT_ONLY_ONE_DIRECTORY_FOLDER"); //"Must only select one directory to create folder under");
			return;
		}
	}

	// folder creation is handled by the CreateFolder action
	p_rd.getRes().sendRedirect(CreateFolder.getPrintCreateFolderPath(p_rd.getEntryName(), p_rd.getSecurityToken())
		+ (p_error == null ? "" : "&error=" + p_error));
}

	private static void attachFileToError(HashMap p_errorMap, String p_error, String p_filePath)
	{
		Upload.attachFileToError(p_errorMap, p_error, null, null, p_filePath);
	}

	/**
	 * Error keys map to a Vector of file names, one element per reported file; argument arrays for
	 * the same key are combined so repeated errors keep all their arguments.
	 */
	private static void attachFileToError(HashMap p_errorMap, String p_error, HashMap p_errorArgMap, String[] p_errorArgs, String p_filePath)
	{
		if (WebuiLog.m_bTraceOn) WebuiLog.logTrace("Upload:714", "Adding an error to the error map. : " + p_error + " associated with file: '" + p_filePath + "'");
		Vector l_files = (Vector)p_errorMap.get(p_error);
		if (l_files == null)
		{
			l_files = new Vector(1);
			p_errorMap.put(p_error, l_files);
		}
		l_files.addElement(p_filePath);
		if (p_errorArgMap != null)
		{
			String[] l_errorArgs = (String[])p_errorArgMap.get(p_error);
			if (l_errorArgs == null)
			{
				// p_errorArgs may be null here, from the three-argument overload, in which case a
				// null value is stored for the key.
				p_errorArgMap.put(p_error, p_errorArgs);
			}
			else
			{
				p_errorArgMap.put(p_error, ArrayUtil.combine(l_errorArgs, p_errorArgs));
			}
		}
	}

	private static boolean isOverwriteSet(MultipartContentHandler p_handler)
	{
		boolean l_isSet = false;
		String[] l_params = p_handler.getParameterNames();
		for (int i=0; i < l_params.length; i++)
		{
			// Any parameter whose raw value is "overwrite-true" turns the flag on, whatever the
			// parameter is named; a null raw value would throw.
			if (p_handler.getRawParameterValue(l_params[i]).equals("overwrite-true"))
			{
				l_isSet = true;
			}
		}

		return l_isSet;
	}

	private static String findDocumentClassName(MultipartContentHandler p_handler)
	{
		String[] l_params = p_handler.getParameterNames();
		String l_documentClassName=null;


		// When docClass appears more than once, the last one wins; null is returned when it is
		// absent.
		for (int i=0; i < l_params.length; i++)
		{
			if (l_params[i].equals("docClass"))
			{
				l_documentClassName = p_handler.getParameterValue(l_params[i]);
				if (WebuiLog.m_bTraceOn) WebuiLog.logTrace("Upload:372", "The documentClass parameter is " + l_documentClassName);
			}
		}
		return l_documentClassName;
	}

	/**
	 * Determines whether an entry is classifyable and whether the current user is authorized
	 * to perform classification functions on this entry.  This method
	 * returns true if classification is enabled and a) the entry is a writeable file and the user
	 * has the "classify files" ability or b) the entry is a writeable directory and the user has the
	 * "classify directories" ability.
	 */
	private static boolean isEntryClassifiable(FileSystemEntry p_fse, Context p_context) throws BridelinException
	{
		if (!Parameters.isClassificationEnabled() || !ClassificationManager.isClassificationEnabled(p_fse.getVirtualServer()))
		{
			return false;
		}
		else if (p_fse instanceof FileSystemFile)
		{
			if (p_context.isEntryWriteable(p_fse, p_context.getContextUser()))
			{
				Ability l_ability = RolesManager.findAbility(ClassificationManager.ABILITY_TO_CLASSIFY_FILES_NAME, p_fse.getVirtualServer(), p_context);
				return p_context.hasAbility(p_context.getContextUser(), l_ability, p_context);
			}
		}
		else if (p_fse instanceof FileSystemDirectory)
		{
			if (p_context.isEntryWriteable(p_fse, p_context.getContextUser()))
			{
				Ability l_ability = RolesManager.findAbility(ClassificationManager.ABILITY_TO_CLASSIFY_DIRECTORIES_NAME, p_fse.getVirtualServer(), p_context);
				return p_context.hasAbility(p_context.getContextUser(), l_ability, p_context);
			}
		}

		return false;
	}

	// We are only verifying that the directory's allowedDocumentClasses contains the same value as the set document class.
	private static void verifyDocClassForParent(FileSystemDirectory p_parent, DocumentClass p_docClass, Context p_context) throws BridelinException, InvalidClassificationActionException
	{
		DocumentClass[] l_parentClasses = p_parent.getAllowedDocumentClasses();
		if (l_parentClasses != null && l_parentClasses.length > 0)
		{
			// Target parent defines classes that are allowed within it.
			// Does allowed classes list contains ours?
			if (p_docClass == null || !Arrays.asList(l_parentClasses).contains(p_docClass))
			{
				throw new InvalidClassificationActionException("Upload:1018 DocumentClass is invalid for Parent set.", p_context);
			}
		}
	}

	/**
	 * Maps non-standard image types some clients send to their standard names, for example
	 * image/pjpeg to image/jpeg; any other value passes through unchanged and null stays null.
	 */
	private static String convertContentType(String p_mimeType) {
		if (p_mimeType == null)
			return null;
		if (p_mimeType.equals("image/pjpeg"))
			return "image/jpeg";
		else if (p_mimeType.equals("image/x-png"))
			return "image/png";
		else if (p_mimeType.equals("image/x-tiff"))
			return "image/tiff";
		else if (p_mimeType.equals("image/x-pict"))
			return "image/pict";
		else
			return p_mimeType;
	}
}
