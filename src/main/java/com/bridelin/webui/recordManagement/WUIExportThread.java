/*
 * Runs a repository export on a background daemon thread, with a static counter capping how many
 * run at once. getInstance checks and increments the counter under the class lock, and returns
 * null when the cap is reached; the caller starts the returned thread. run builds its own context
 * from the user and properties captured in the constructor, then exports, commits and writes the
 * outcome to the exporter's log. returnThread decrements the counter in the final block, freeing
 * the slot whether the export succeeds or fails.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.MessageBundleFactory;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.TransactionLimitExceededException;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.EntryMissingException;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.migration.DocumentRepositoryExporter;
import com.bridelin.storageServer.api.migration.ExportOptions;
import com.bridelin.util.XSSLog;

import java.util.Properties;

public class WUIExportThread extends Thread
{
	public static synchronized WUIExportThread getInstance(FileSystemDirectory startLocation, String toPath, String xmlFileName, VirtualServer mv, ExportOptions options, String logPath, VirtualServer logVserver, Context context)
	throws BridelinException
    {
		// The cap is 6, so while six exports hold slots a seventh request gets null and no thread
		// is created.
		if(m_count_threads >= getMaxAllowedThreads())
			return null;
		m_count_threads++;
		WUIExportThread mt = new WUIExportThread(startLocation, toPath, xmlFileName, mv, options, logPath, logVserver, context);
		mt.setDaemon(true);
		return mt;
    }

	public void run()
	{
		Context exportThreadContext = null;
		MessageBundle msgBun = null;
		DocumentRepositoryExporter exporter = null;

		try {
		try {

			exportThreadContext = ContextFactory.create(m_user,m_properties);
			msgBun = MessageBundleFactory.getMessageBundle("com.bridelin.storageServer.messages.Common", exportThreadContext.getContextUser().getLanguageCode());

			exporter     = new DocumentRepositoryExporter(m_startLocation, m_options, m_logPath, m_logVserver, exportThreadContext);
			
			// Falls back to the unauthenticated principal ID when the captured user or its
			// principal ID is null.
			String userPrincipalID = null;
			if (m_user != null && m_user.getPrincipalID() != null)
				userPrincipalID = m_user.getPrincipalID();
			else
				userPrincipalID = PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID;
			
			exporter.exportToWFS(m_toPath, m_xmlFileName, m_virtualServer, userPrincipalID);
			exportThreadContext.commitContext();

			if(msgBun != null){
				exporter.writeLogMessage(msgBun.getString("LOG_SUCCESS"));
			}
			// Clearing the context after commit stops the finally block from rolling back work
			// that was already committed.
			exportThreadContext = null;
		} catch(Exception e) {

			// Transaction-limit and missing-entry failures are only written to the export log and
			// are not rethrown, so they never reach the outer exception log.
			if((e instanceof BridelinException) && (((BridelinException)e).isWrappedInstanceOf(TransactionLimitExceededException.class) || ((BridelinException)e).isWrappedInstanceOf(EntryMissingException.class))){
					StringBuffer logMsg = new StringBuffer();
					if(msgBun != null){
						if(((BridelinException)e).isWrappedInstanceOf(TransactionLimitExceededException.class))
							logMsg.append(msgBun.getString("TRANSACTION_LIMIT_EXCEEDED"));
						else
							logMsg.append(msgBun.getString("XM_ERROR_ENTRY_MISSING"));
					}
					// With no message bundle an empty message is written; exporter is still null
					// if context creation or exporter construction failed, and then nothing is
					// logged.
					if( exporter != null ) exporter.writeLogMessage( logMsg.toString() );

			} else {
					StringBuffer logMsg = new StringBuffer();
					if(msgBun != null){
						if(e instanceof BridelinException){
							logMsg.append(msgBun.getFormattedString("LOG_FAILURE", e.toString()));
							logMsg.append("\n" + ((BridelinException)e).getStackTraceAsString() + "\n");
						}
						else if(e != null){
							logMsg.append(msgBun.getFormattedString("LOG_FAILURE", e.toString()));
						}
					}
					if( exporter != null ) exporter.writeLogMessage( logMsg.toString() );
					// Rethrown so the outer catch records it, after the inner finally has rolled
					// back.
					throw e;

			}
		} finally {

			// The context is still set here only when commit was not reached, so the partial
			// export is rolled back.
			if(exportThreadContext!=null)
				exportThreadContext.rollbackContext();
		}

		} catch (Exception e) {

			XSSLog.logException(13,"ExternalStorageCheckThread:60",e.getMessage(),e);

		} finally {
            
			// Runs on every exit from run, releasing the slot taken in getInstance.
			returnThread();
		}
	}

	/**
	 * The guard keeps the counter from dropping below zero.
	 */
	private static synchronized void returnThread(){if(m_count_threads>0)m_count_threads--;}

	private WUIExportThread(FileSystemDirectory startLocation, String toPath, String xmlFileName, VirtualServer mv, ExportOptions options, String logPath, VirtualServer logVserver, Context context){
		m_toPath = toPath;
		m_xmlFileName = xmlFileName;
		m_virtualServer = mv;
		m_logPath = logPath;
		m_logVserver = logVserver;
		// Only the user and properties are kept, not the caller's context, so run can create a
		// fresh context on this thread.
		m_user = context.getContextUser();
		m_properties = context.getProperties();
		m_options = options;
		m_startLocation = startLocation;
	}

	private static int getMaxAllowedThreads(){
		return 6;
	}
	private static int m_count_threads = 0;
	private static final int MAX_THREADS = 6;
	private UserBase m_user;
	private Properties m_properties;
	private String m_toPath;
	private String m_xmlFileName;
	private VirtualServer m_virtualServer;
	private String m_logPath;
	private VirtualServer m_logVserver;
	private ExportOptions m_options;
	private FileSystemDirectory m_startLocation;
	
	static
	{
		com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/WUIExportThread.java#1 $");
	}
}
