package com.bridelin.webui;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.fileSystem.batchedProcessing.BatchedFileSystemOperator;
import com.bridelin.fileSystem.batchedProcessing.BatchedOperationConfig;
import com.bridelin.fileSystem.batchedProcessing.FindableEntriesFilter;
import com.bridelin.fileSystem.batchedProcessing.OperationResult;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.admin.api.BandwidthAdministrator;
import com.bridelin.storageServer.api.BandwidthExceededException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.api.webApplication.ServletContextConfigData;
import com.bridelin.util.XSSLog;
import com.bridelin.util.api.ServletUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Provides support for downloading entries from the Web UI.
 * <p>
 * This class contains functionality for downloading a single entry, or a group of entries, from the virtual
 * file system.
 */
public class Download
{
    /**
     * Main download functionality provider, contains the logic for downloading files from the web application.
     * Stores the files and/or folders that are being requested for download in an archive, then writes out the
     * archive to the response.
     */
    protected static void doDownload( RequestData p_rd ) throws Exception
    {
        // An empty selection never reaches the archive. The view is shown again with a message
        // key, and records-management spaces use their own key.
        if ( p_rd.getActionFiles().size() < 1 )
        {
            // In this case, they clicked "download", with no file selected:
            // print out the view page with an error.

            String l_messageName;

            if 	( p_rd.isRecordManagementSpace() )
            {
                l_messageName = "MUST_CHECK_FILE_RM";
            }
            else
            {
                l_messageName = "MUST_CHECK_FILE";
            }
            WebuiServlet.printView( p_rd, p_rd.getEntryName(), l_messageName );
            return;
        }

        // Establish what 'dir' they were in when they pressed download (determines
        // what the name is for the entries inside the archive).
        Context l_context = p_rd.getContext();

        // The charset the page was rendered with decides how the working directory parameter is
        // decoded. It is "UTF8" when the parameter is absent.
        String l_encoding = ServletUtil.getStringParameter( p_rd.getReq(), "jsp_charset", "UTF8" );

        String l_workingDir = ServletUtil.getStringParameter( p_rd.getReq(), "workingdir", "/", l_encoding );
        WebuiLog.logTrace( "Download:70", "Encoding for directory (and file) name is " + l_encoding );

        // If the working directory names a file, its parent folder is used, so archive names are
        // relative to the folder that holds the file.
        FileSystemEntry l_workingDirEntry = FileSystem.getEntry( p_rd.getVirtualServer(), l_workingDir, false, l_context );

        if ( l_workingDirEntry instanceof FileSystemFile )
            l_workingDir = FileSystemUtil.getParentFullName( l_workingDir );

        Vector<String> l_selectedEntries = p_rd.getActionFiles();

        /**
         * Zip file encoding: Japanese clients other than Safari get "MS932",
         * everyone else gets "UTF-8".
         */
        String archiveEncoding = "UTF-8";        
         
        Locale l_locale = p_rd.getReq().getLocale();
        String l_userAgentHeader = p_rd.getReq().getHeader("User-Agent");
        // A missing User-Agent becomes "", so the Safari test below treats that client as
        // non-Safari.
        String l_userAgent = l_userAgentHeader == null ? "" : l_userAgentHeader.toUpperCase(l_locale);
        String lang = "ja";
        // Only the language part of the locale is compared, so "ja" and "ja_JP" both select MS932.
        // A null locale keeps UTF-8.
        if(l_locale!=null && l_locale.getLanguage().equals((new Locale(lang).getLanguage())) && l_userAgent.indexOf("SAFARI")==-1)
            archiveEncoding = "MS932";

        // The batched operations below run outside of this context, so it must
        // not carry any uncommitted changes at this point.
        if ( ((ContextImpl)l_context).isDirty() )
            throw new InternalException( "Some changes were applied in the transaction before batched operation" );

        // USING ARCHIVE CLASS for collecting all files into one batch
        Properties l_userProperties = l_context.getProperties();

        // Config data of the servlet context this request came in on
        String l_contextPath = p_rd.getReq().getContextPath();
        ServletContextConfigData l_contextConfigData = ServletContextConfigData.getServletContextConfig( l_contextPath );

        // The archive is bound to the response from here on, so every exit path below calls finish
        // on it.
        Archive l_archive = new Archive( p_rd.getRes(), archiveEncoding, TimeZone.getTimeZone( p_rd.getUser().getTimezoneCode() ) );

        // Figure out the servlet part of the URL (hopefully normally "/" on the
        // root context), which is used several times in building output URLs
        String l_JSPPrefix = "/";

        String l_servletPath = p_rd.getReq().getServletPath();
        String l_servletName = Parameters.getWebUIServletName();
        // Example: servlet path "/app/webui" with servlet name "webui" gives the prefix "/app/".
        // Any other servlet path keeps "/".
        if ( l_servletPath != null && l_servletName != null && l_servletPath.endsWith( l_servletName ) )
        {
            l_JSPPrefix = l_servletPath.substring( 0, l_servletPath.length() - l_servletName.length() );
        }
        // Plain files are archived directly with the current context; the remaining
        // entries are handled by batched operations below. Note that we delete entries
        // from the local selected variable
        Vector<String> l_filesAlreadyArchived = new Vector<String>();

        // Only plain files are archived here, with the request's own context. Folders and names
        // that findEntry cannot resolve stay in l_selectedEntries for the batched pass.
        for ( String l_currEntry : l_selectedEntries )
        {
            FileSystemEntry l_entry = FileSystem.findEntry( p_rd.getVirtualServer(), l_currEntry, false, l_context );
            if ( l_entry instanceof FileSystemFile )
            {
                // The quota is checked against the file's parent folder, using the size of this
                // file version.
                FileSystemDirectory l_dirParent = (FileSystemDirectory)FileSystem.findEntry( l_entry.getVirtualServer(), FileSystemUtil.getParentFullName( l_entry.getName() ), false, l_context );
                if ( isBandwidthQuotaExceeded( l_dirParent,((FileSystemFile)l_entry).getSizeOfFileVersion(), l_context ) )
                {
                    // The redirect becomes the response, so a failure while finishing the archive
                    // is ignored.
                    p_rd.getRes().sendRedirect( l_JSPPrefix + "/xythoswfs/error.action?externalErrorMessage=BANDWIDTH_EXCEEDED" );

                    try { l_archive.finish( p_rd.getRes() ); } catch ( Exception l_exc ) {}
                    return;
                }
                l_archive.addFileToArchive((FileSystemFile) l_entry, getFileNameForArchive((FileSystemFile) l_entry, l_workingDir) );
                // Names are collected rather than removed here. Removing from l_selectedEntries
                // inside this for-each would throw ConcurrentModificationException.
                l_filesAlreadyArchived.add( l_currEntry );
            }
        }

        // Now that we've archived all the plain files at this level, we can remove them all
        for( String l_alreadyArchivedEntry : l_filesAlreadyArchived )
            l_selectedEntries.remove( l_alreadyArchivedEntry );

        // The context is not needed anymore, so we can roll it back.
        l_context.rollbackContext();
        // After the rollback the context is cleared, so nothing below can use it. The batched
        // operations get the user and properties captured above instead.
        l_context = null;

        // Process the rest of the selected entries
        for ( String l_currEntry : l_selectedEntries )
        {
            WebuiLog.logTrace( "Download:95", "We think this filename is " + l_currEntry );

            // Each remaining entry gets its own pair of operations, but all of them write into the
            // one archive and use the same working directory.
            BandwidthCheckOperation l_bandwidthCheckOperation = new BandwidthCheckOperation( p_rd.getVirtualServer() );
            ArchiveEntryOperation l_archiveOperation = new ArchiveEntryOperation( l_archive, l_workingDir );

            OperationResult l_archiveResult = null;
            try
            {
                // A BridelinException aborts the whole download with the generic archiving error.
                // Here finish runs before the redirect, unlike the quota path above.
                l_archiveResult = addEntryToArchive( l_bandwidthCheckOperation, l_archiveOperation,
                                                     l_currEntry, p_rd.getUser(),
                                                     l_userProperties, l_contextConfigData, p_rd.getVirtualServer() );
            }
            catch( BridelinException l_ex )
            {
                XSSLog.logException( 19, "Download:161", l_ex );
                try { l_archive.finish( p_rd.getRes() ); } catch ( Exception l_exc ) {}
                p_rd.getRes().sendRedirect( l_JSPPrefix + "/xythoswfs/error.action?externalErrorMessage=XM_ERROR_ARCHIVING_FAILURE" );
                return;
            }

            // Success moves on to the next entry. Any failure ends the loop after one redirect, so
            // at most one error is reported.
            if( l_archiveResult.isSuccess() )
            {
                continue;
            }

            // If it's not a success, we have to relay that error message back to the user, here.
            l_archiveResult.logWhenUnsuccessfulAndNotLogged();
            // Unlocking failures and tree changes get their own message keys. Other failures are
            // split by whether the thrown exception was a bandwidth overrun.
            switch ( l_archiveResult.getResultType() )
            {
                case UNLOCKING_FAILURE:
                    p_rd.getRes().sendRedirect( l_JSPPrefix + "/xythoswfs/error.action?externalErrorMessage=XM_ERROR_BATCHED_UNLOCKING_FAILURE" );
                    break;
                case CHANGED_TREE_WHILE_LOCKING:
                case CHANGED_TREE_WHILE_OPERATING:
                    p_rd.getRes().sendRedirect( l_JSPPrefix + "/xythoswfs/error.action?externalErrorMessage=XM_ERROR_ARCHIVING_CHANGED_TREE" );
                    break;
                default:
                    if ( l_archiveResult.getExceptionThrown() instanceof BandwidthExceededException )
                        p_rd.getRes().sendRedirect( l_JSPPrefix + "/xythoswfs/error.action?externalErrorMessage=BANDWIDTH_EXCEEDED" );
                    else
                        p_rd.getRes().sendRedirect( l_JSPPrefix + "/xythoswfs/error.action?externalErrorMessage=XM_ERROR_ARCHIVING_FAILURE" );
            }
            break;  // Now that we have reported something failed, we can stop this loop.
        }

        // Also reached after a failure has been reported. In that case finish runs after the
        // redirect was sent.
        l_archive.finish( p_rd.getRes() );
    }

    /**
     * Adds an entry to the archive by calling a BatchedFileSystemOperator utility,
     * checking the bandwidth first.
     *
     * Takes the user's properties instead of a context.
     */
    static OperationResult addEntryToArchive( BandwidthCheckOperation p_bandwidthCheckOperation, ArchiveEntryOperation p_archiveOperation,
                 String p_currEntryName, UserBase p_user, Properties p_userProperties, ContextConfigData p_contextConfigData, VirtualServer p_server )
    throws BridelinException
    {
        // Both configs always roll back and target files and folders. The bandwidth check is added
        // to the list before the archiving operation.
        BatchedOperationConfig l_bandwidthCheckConfig = new BatchedOperationConfig( p_bandwidthCheckOperation, BatchedFileSystemOperator.CommitPolicy.ALWAYS_ROLLBACK,
                BatchedFileSystemOperator.TargetEntryType.FILES_AND_FOLDERS);

        BatchedOperationConfig l_archiveEntryConfig = new BatchedOperationConfig( p_archiveOperation, BatchedFileSystemOperator.CommitPolicy.ALWAYS_ROLLBACK,
                BatchedFileSystemOperator.TargetEntryType.FILES_AND_FOLDERS);

        // Both operations only see entries that can be found.
        FindableEntriesFilter l_filter = new FindableEntriesFilter();
        // A single filter instance is shared by both configurations.
        l_bandwidthCheckConfig.setFilter( l_filter );
        l_archiveEntryConfig.setFilter( l_filter );

        List<BatchedOperationConfig> l_operationConfigList = new ArrayList<BatchedOperationConfig>();
        l_operationConfigList.add( l_bandwidthCheckConfig );
        l_operationConfigList.add( l_archiveEntryConfig );

        BatchedFileSystemOperator l_archiveOperator = new BatchedFileSystemOperator( l_operationConfigList,
                                                                            p_currEntryName, p_server, p_user,
                                                                            p_userProperties, p_contextConfigData,
                                                                            BatchedFileSystemOperator.LockingPolicy.LOCK_WITHOUT_FAIL
                                                                            );

        return l_archiveOperator.doOperation();
    }

    /**
     * Determines what name the Archive refers to a contained file by,
     * relative to the working directory.
     */
    private static String getFileNameForArchive(FileSystemFile p_file, String p_workingDir)
    {
        int l_prefixStrip;
        // Assumes the file's full name starts with the working directory plus "/". Example:
        // "/docs" and "/docs/a/b.txt" strip 6 characters, giving "a/b.txt". For the root "/" or
        // null, only the leading slash is dropped, so "/b.txt" becomes "b.txt".
        if ( p_workingDir != null && p_workingDir.length() != 1 )
        {
            l_prefixStrip = p_workingDir.length() + 1;
        }
        else
        {
            l_prefixStrip = 1;
        }
        String l_filename = p_file.getName().substring( l_prefixStrip );

        WebuiLog.logTrace( "Download:150", "Working directory's name is " + p_workingDir +
                ". Filename is " + p_file.getName() +
                    ". We think the truncated filename is " + l_filename );

        return l_filename;
    }


    /**
     * Returns true only when the limits setting is 1 or 3, the size is non-zero, a positive quota
     * applies, and used plus needed exceeds it. Example: with quota 1000 and 900 used, 100 more
     * passes and 101 more is exceeded. A quota of 0 or less never counts as exceeded.
     */
    private static boolean isBandwidthQuotaExceeded( FileSystemDirectory l_dirParent, long l_quotaNeeded, Context p_context ) throws BridelinException
    {
        long l_bandwidthUsed = 0;
        long l_bandwidthQuota = 0;

        if ( (Parameters.getBandwidthLimitsEnabled()==1 || Parameters.getBandwidthLimitsEnabled()==3) && l_quotaNeeded!=0 )
        {
            l_bandwidthUsed  = BandwidthAdministrator.getPeriodBandwidthUsed( l_dirParent, p_context );
            l_bandwidthQuota = BandwidthAdministrator.getApplicableBandwidthQuota( l_dirParent, p_context );

            if ((l_bandwidthQuota > 0) && ((l_bandwidthUsed+l_quotaNeeded) > l_bandwidthQuota ))
                return true;
        }
        return false;
    }

    static { ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/Download.java#1 $"); };
}
