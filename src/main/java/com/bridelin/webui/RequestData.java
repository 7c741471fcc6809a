package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.DateFormatCode;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.NetworkAddress;
import com.bridelin.common.api.Timezone;
import com.bridelin.common.api.URL;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.AuthenticationException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.ContextFactory;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.PrincipalManagerBase;
import com.bridelin.security.api.PropertyName;
import com.bridelin.security.api.SessionManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.TicketSessionManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.BridelinCorePrincipalManager;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.api.WebdavLogic;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.util.UiBridge;

import java.net.MalformedURLException;
import java.text.DateFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Encapsulates the data associated with an incoming
 * servlet request
 * 
 */
public class RequestData
{
	/**
	 * Constructor for RequestData object
	 * 
	 * @param p_req                HttpServletRequest object
	 * @param p_res                HttpServletResponse object
	 * @param p_servletContext     ServletContext object
	 * 
	 * @throw ServletException
	 */
	public RequestData(HttpServletRequest p_req, HttpServletResponse p_res, ServletContext p_servletContext) throws ServletException
	{
		m_req = p_req;
		m_res = p_res;
		m_servletContext = p_servletContext;

		// The servlet context is read through its getter, so it is assigned above before this
		// check; a null in any of the three stops construction with a ServletException.
		if (m_req == null || m_res == null || getServletContext() == null) {
			WebuiLog.logError("RequestData:69", "request, response and servletContext must not be null");
			throw new ServletException("RequestData:70");
		}
		
		// Resolved before the context is created, so a request that matches no virtual server gets
		// an error page and a ServletException that, being outside the try below, reaches the
		// caller.
		m_vServer = findVirtualServer();

		BridelinServletContext l_context = null;
		try {
            // create the context
            l_context = createContext();
			if (l_context==null)
				throw new Exception("RequestData:135 Failed to create Context.");
			setContext(l_context);

			// A failed login does not stop construction; the request continues with whatever user
			// the context reports.
			if (getContext().getAuthFailed() && WebuiLog.m_bTraceOn)
				WebuiLog.logTrace("RequestData:79", "Authentication Failed (bad password or userid)");

			// initialize the locale and message bundle
			m_msgBun = MessageUtil.getDefaultMessageBundle(m_req);                 // messagebundle

			// initialize the dateformat
			// we want date and time, in full format
			m_dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, m_msgBun.getLocale());

			// When "action" is absent, the value comes from "a1", which defaults to "frameset";
			// with "subaction" defaulting to "print", a request with neither parameter gets the
			// frameset/print pair that setEntryURL treats as the home page.
			m_action = ServletUtil.getStringParameter(m_req, "action", "NONE");
			if (m_action.equals("NONE"))
				m_action = ServletUtil.getStringParameter(m_req, "a1","frameset");

			m_subaction = ServletUtil.getStringParameter(m_req, "subaction", "print");

			// set user variables
			setUser(getContext().getContextUser());

			if (WebuiLog.m_bTraceOn)
				WebuiLog.logTrace("RequestData:90", "Request values: user = '" + getUser().getPrincipalID());

			// This flag is set only after every earlier step succeeded; any exception caught below
			// leaves it false, so callers must check it before using this object, because the
			// constructor does not rethrow.
			m_constructedCleanly = true;
		}
		catch (Exception l_e) {
			// Rolls back a context that was created before the failure so work begun under it is
			// not kept; any error from the rollback is ignored so the original failure is still
			// logged and the error page still printed.
			if (l_context != null) {
				try {
					l_context.rollbackContext();
				}
				catch (Exception l_e2) {
				}
			}

            // An error page is written only if nothing has reached the client yet; once the
            // response is committed, writing more output to it is not possible.
            if (!m_res.isCommitted())
                JSPManager.printErrorPage(m_req, m_res, getServletContext(), "ERROR_UNEXPECTED_ERROR");

			// make sure we don't throw the ServletException again
			WebuiLog.logError("RequestData:110", "Error initializing user: " + l_e.getMessage());
		}
	}

	/**
	* Set to true at the very end of the constructor, only if everything ran
	* and no exceptions occurred
	*/
	public boolean m_constructedCleanly = false;

	/**
	 * Returns this request's ui bridge object
	 * 
	 * @return UiBridge object for this request
	 */
	public UiBridge getUiBridge() {
		// Created on first use and reused for the rest of this request.
		if (m_uiBridge == null) {
			m_uiBridge = new UiBridge(this);
		}
		return m_uiBridge;
	}
	
	/**
	 * Returns the request's server URL corresponding to its protocol, server name and port
	 * 
	 * @return String serverURL
	 * 
	 * @exception Exception
	 */
	public String getServerURL() throws Exception 
	{
		URL l_url = null;

		try {
			// An empty path yields a URL of only scheme, host and port.
			l_url = new URL(m_req.getScheme(), m_req.getServerName(), m_req.getServerPort(), "");
		}
		catch (MalformedURLException l_mue) {
			throw new Exception("RequestData:189 - Could not create URL");
		}

		return l_url.toString();
	}

	/**
	 * Set the entry's URL
	 *  
	 * @param p_entryURL WebuiURL object
	 * @exception Exception 
	 */
	public void setEntryURL(WebuiURL p_entryURL) throws Exception
	{
		m_entryURL = p_entryURL;

        // A new registration is tested first, so it wins over every URL type below and points the
        // entry at the unregistered user's home directory.
        if (getAction().equals("login") && getSubaction().equals("registeruser")) {
            setEntryName(Login.getUnregisteredUserHomeDirectoryName(getUser()));
			if (WebuiLog.m_bTraceOn)
				WebuiLog.logTrace("RequestData:117", "Setting entry to unregistered user home: '" + getEntryName() + "'");
        }
        else if (m_entryURL.getType() == 2) {
			setEntryName(m_entryURL.getEntry().getName());

			if (WebuiLog.m_bTraceOn)
				WebuiLog.logTrace("RequestData:123", "Found entry from path: '" + getEntryName() + "'");
		}
		else if (m_entryURL.getType() == 4) {
			setEntryName(m_entryURL.getEntry().getName());

			if (WebuiLog.m_bTraceOn)
				WebuiLog.logTrace("RequestData:127", "RequestData entry reset to '" + getEntryName() + "'");
		}
		else if (m_entryURL.getType() == 3) {
			// requests by file id are handled as attachment requests, except during login
			if (!m_action.equals("login")) {
				m_action = "ittach";
			}
			setEntryName(m_entryURL.getEntry().getName());

			if (WebuiLog.m_bTraceOn)
				WebuiLog.logTrace("RequestData:125", "Found entry from fid: '" + getEntryName() + "'");
		}
		else if (m_entryURL.getType() == 1) {
			// This is used only by the home URL, lets check for that case
			if (getAction().equals("frameset") && getSubaction().equals("print")) {
				// get the home directory name
				setEntryName(getUserHomeDirectoryName());

				if (WebuiLog.m_bTraceOn)
					WebuiLog.logTrace("RequestData:141", "Set entry name to home: '" + getEntryName() + "'");
			}
		}
		else if (m_entryURL.getType() == 0) {
			// Only the presence of "bookmark" is tested; any value, including an empty one, makes
			// a type 0 URL fail.
			if (ServletUtil.getStringParameter(m_req, "bookmark", null) != null) {
				// a bookmark parameter on a request without a resolved file is rejected
				// as an invalid bookmark
				throw new Exception("RequestData:158  Invalid bookmark");
			}
			// get the name from the uri 
			m_entryName = m_entryURL.getEntryName();

			if (WebuiLog.m_bTraceOn)
				WebuiLog.logTrace("RequestData:138", "Request with no resource found.  Request URI is " + m_req.getRequestURI());

		}
		else {
			// Every type other than 0 to 4 is rejected; m_entryURL has already been replaced by
			// then.
			throw new Exception("RequestData:145  Invalid Type");
		}
	}

	/**
	 * Set the user
	 * 
	 * @param p_user The user to set
	 * 
	 */
	public void setUser(UserBase p_user) throws Exception
	{
		m_user = p_user;

		// A null user is logged and replaced with the unauthenticated principal, so after this
		// method m_user is never null.
		if (m_user == null) {
			WebuiLog.logError("RequestData:222", "Error: user should be initialized, returning unauthenticated principal.");
			BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
			m_user = l_xyCoreInstance.getUnauthenticatedPrincipal();
		}

		// make sure we have a message bundle
		this.setMessageBundleAndDateFormat();

	}

	/** 
	 * Set session ID
	 * 
	 * @param p_sessionID
	 */
	public void setSessionID(String p_sessionID)
	{
		m_sessionID = p_sessionID;
	}

	/**
	 * Return the virtual server
	 * 
	 * @return VirtualServer object
	 */
	public VirtualServer getVirtualServer()
	{
		return getVServer();
	}

	/**
	 * Return the entry
	 * 
	 * @return FileSystemEntry object
	 * 
	 * @exception BridelinException
	 */
	public FileSystemEntry getEntry() throws BridelinException 
	{
		return com.bridelin.storageServer.api.FileSystem.findEntry(getVirtualServer(),
																 getEntryName(),
																 false,
																 getContext());
	}

	/**
	 * Return the Servlet context
	 * 
	 * @return BridelinServletContext object
	 */
	public BridelinServletContext getContext()
	{
		return m_context;
	}

	/**
	 * Return the message bundle
	 * 
	 * @return MessageBundle object
	 */
	public MessageBundle getMessageBundle()
	{
		return m_msgBun;
	}

	/**
	 * Return the date format for this RequestData
	 * 
	 * @return DateFormat
	 */
	public DateFormat getDateFormat()
	{
		return m_dateFormat;
	}

	/**
	 * Return the action files or create if null
	 * 
	 * @return Vector
	 */
	public Vector getActionFiles()
	{
		if (m_actionFiles == null) {
			m_actionFiles = actionFilesFromQuery(m_req);
		}
		return m_actionFiles;
	}

	/**
	 * Return the "goBackTo" String value
	 * 
	 * @return String
	 */
	public String getGoBackTo()
	{
		// Read once; stripLastGoBackEntry then changes the cached value, not the request
		// parameter.
		if (m_goBackTo == null)
			m_goBackTo = ServletUtil.getStringParameter(m_req, "goBackTo", "");

		return m_goBackTo;
	}

	/**
	 * Remove the last goBackTo entry
	 */
	public void stripLastGoBackEntry()
	{
		// Removes everything up to and including the first '-': "a-b-c" becomes "b-c", and "a-" or
		// "a" with a trailing dash becomes "". A value with no '-' is left unchanged, and nothing
		// happens before getGoBackTo has been called.
		if (m_goBackTo != null) {
			int index = m_goBackTo.indexOf('-');

			if (index >= 0) {
				if (index+1 < m_goBackTo.length())
					m_goBackTo = m_goBackTo.substring(index+1);
				else
					m_goBackTo = "";
			}
		}
	}

	/**
	 * Return the user
	 * 
	 * @return UserBase object
	 */
	public UserBase getUser()
	{
		return m_user;
	}

	/**
	 * Returns the user home directory as a
	 *  FileSystemDirectory object
	 *  
	 * @return FileSystemDirectory object 
	 * 
	 * @exception Exception
	 */
	public FileSystemDirectory getUserHomeDirectory() throws Exception
	{
		// The home directory is computed on first use; a null result is not cached, so each later
		// call looks it up again and may print another error page.
		if (m_userHome == null)
			setUserHomeDirectory();
		
		return m_userHome;
	}

	/**
	 * Returns the user home directory name
	 * 
	 * @return homeDirectory name
	 * @throws Exception
	 */
	public String getUserHomeDirectoryName() throws Exception 
	{
		if (getUserHomeDirectory() == null) {
			return null;
		}
		return getUserHomeDirectory().getName();
	}

	
	/**
	 * Determines whether or not the user has been authenticated
	 * 
	 * @return boolean
	 */
	public boolean isUserAuthenticated()
	{
		// Compares principal IDs, so it relies on m_user being set, which setUser ensures once the
		// constructor ran far enough.
		return (!(m_user.getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID)));
	}


	/**
	 * Sets the user's message bundle and DateFormat attribute based on the LanguageCode
	 * 
	 * @throws Exception
	 */
	public void setMessageBundleAndDateFormat() throws Exception
	{
		if (m_user == null) {
			throw new Exception("RequestData:184 - null user");
		}

		BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
		
		// The language code comes from the context user, not from m_user, so when the two differ
		// the bundle follows the logged-in user while the date format below uses m_user's codes.
		m_languageCode = WebviewUtil.getLanguageCode(this.getContext().getContextUser(), this.getReq());
		m_locale = new Locale(this.getLanguageCode());
		m_msgBun = com.bridelin.webui.MessageUtil.getMessageBundle(this.getLanguageCode());

		// initialize the date format.  
		// This call needs to come after the language code is set
		if (!m_user.equals(l_xyCoreInstance.getUnauthenticatedPrincipal())) {

			// create the data format with the user's timezone
			m_dateFormat = new DateFormatCode(m_user.getDateFormatCode()).getDateFormat(this.getLanguageCode(), m_user.getTimezoneCode());
		}
		else {
			// create the data format with the default timezone
			m_dateFormat = new DateFormatCode(m_user.getDateFormatCode()).getDateFormat(this.getLanguageCode(), Parameters.getDefaultTimezone());
		}

		// if we didn't get a message bundle...create defaults
		if (m_msgBun == null) {
			m_msgBun = MessageUtil.getDefaultMessageBundle(m_req);

			m_dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, m_msgBun.getLocale());

			// set the timezone using the default
			m_dateFormat.setTimeZone(Timezone.findTimezone(Parameters.getDefaultTimezone()).getJavaTimeZone());
		}
	}


	/**
	 * Return the root directory entry
	 * 
	 * @return FileSystemDirectory object
	 *
	 * @exception Exception
	 */
	public FileSystemDirectory getRootDirectory() throws Exception 
	{
		// The root is fetched only when the root view state allows reading; otherwise null is
		// returned and each call checks again.
		if (m_rootDirectory == null && isRootReadable()) {
			m_rootDirectory = (FileSystemDirectory) FileSystem.getEntry(getVServer(), "/", false, getContext());
		}
		
		return m_rootDirectory;
	}

	/**
	 * Determine whether or not the root directory entry is readable
	 * 
	 * @return boolean
	 */
	public boolean isRootReadable()
	{
		// State 0 hides the root from everyone and 1 shows it to everyone; any other value shows
		// it only to authenticated users.
		int l_viewState = Parameters.getRootViewState();

		if (l_viewState == 0)
			return false;

		if (l_viewState == 1)
			return true;

		// else
		return (!(m_user.getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID)));
	}
	
	/**
	 * Determine whether or not the user's home directory entry is readable
	 * 
	 * @return boolean
	 * 
	 * @throws Exception
	 */
	public boolean isHomeDirectoryReadable() throws Exception
	{		
		if (getUserHomeDirectory() == null)
			return false;
		
		return getContext().isEntryReadable(getUserHomeDirectory());
	}

	
	/**
	 * Return the URL to the specified entry
	 * 
	 * @param p_entryName
	 * 
	 * @return String URL
	 * 
	 * @exception Exception
	 */
	public String getFullWebdavURL(String p_entryName) throws Exception 
	{
		String l_urlString = getWebdavURLNoTicket(p_entryName);
		String l_ticketID = null;

		if (Ticket.isUsingTicket( getUser()) ) {
			String l_principal = getUser().getPrincipalID();

			// The ticket is cached per request and fetched again only when the user's principal ID
			// differs from the one on the cached ticket.
			if (m_ticket == null || !m_ticket.getPrincipalID().equals(l_principal)) {
				BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
				m_ticket = l_xyCoreInstance.findTicket(l_principal);
			}

			if( m_ticket != null )
				l_ticketID = m_ticket.getTicketKey();
		}

		// The ticket key is appended only for ticket users that have a ticket; other users get the
		// plain WebDAV URL.
		if ( l_ticketID != null ) {
			l_urlString += ("?ticket=" + l_ticketID);
		}
		return l_urlString;
	}

	/**
	 * Return the WebDAV URL for specified entry
	 * 
	 * @param p_entryName
	 * 
	 * @return String
	 */
	public String getWebdavURLNoTicket(String p_entryName)
	{
		return WebdavLogic.getEntryURL(p_entryName, m_req, WebuiUtil.getWebdavServletOutPrefix());
	}

	/**
	 * Return the RSS search URL
	 * @param p_searchName
	 * @return rssSearchURL
	 * @throws BridelinException
	 */
	public String getRSSSearchURL(String p_searchName) throws BridelinException 
	{
		return WebdavLogic.getSearchRSSURL(p_searchName, getUser(), m_req, m_context);
	}
	
	/**
	 * Return the RSS Entry URL
	 * @param p_entryName
	 * @return rssEntryURL
	 * @throws BridelinException
	 */
	public String getRSSEntryURL(String p_entryName) throws BridelinException
	{
		return WebdavLogic.getEntryRSSURL(p_entryName, m_req, WebuiUtil.getWebdavServletOutPrefix() );
	}	

	
	/**
	 * Determines whether or not the user can read the file
	 * @param p_entryName
	 * @return boolean
	 */
	public boolean canUserRead(String p_entryName)
	{
		try {
			Context l_context = null;
			// The current context is reused only when m_user is the context user; otherwise a
			// separate context is created for m_user so the read check applies to that user.
			if (m_user.equals(getContext().getContextUser()))
				l_context = getContext();
			else
				//this can be completely different user from the one logged in,
				l_context = ContextFactory.create(m_user, null);
			
			FileSystemEntry l_entry = FileSystem.findEntry(this.getVirtualServer(), p_entryName, false, l_context);
			// A missing entry and any BridelinException both count as not readable.
			return (l_entry != null && l_context.isEntryReadable(l_entry));
		}
		catch (BridelinException l_xe) {
			return false;
		}
	}
	
	/**
	 * Determine if user can delete the current entry
	 * 
	 * @return boolean
	 * @throws Exception
	 */
	public boolean canUserDeleteEntry() throws Exception 
	{
		return this.getContext().isEntryDeleteable(this.getEntry());
	}

	/**
	 * Determine if user can delete the file
	 * 
	 * @return boolean
	 */
	public boolean canUserDelete(String p_entryName)
	{
		try {
			FileSystemEntry l_entry = FileSystem.findEntry(getVirtualServer(), p_entryName, false, getContext());
			// A missing entry and any BridelinException both count as not deletable.
			return (l_entry != null && getContext().isEntryDeleteable(l_entry));
			
		}
		catch (BridelinException l_xe) {
			return false;
		}
	}
	
	/**
	 * Return the PropertyName[] object associated with
	 * this request
	 * 
	 * @return PropertyName[] object
	 * @throws BridelinException
	 */
	public PropertyName[] getSearchProperty() throws BridelinException
	{
		if (m_searchProperty == null)
			m_searchProperty = searchPropertyFromQuery(this.m_req, this.m_context);

		return m_searchProperty;
	}

	/**
	 * Returns this object's request
	 * 
	 * @return HttpServletRequest
	 */
	public HttpServletRequest getReq() {
		return m_req;
	}


	/**
	 * Returns this object's entry name
	 * 
	 * @return the entry
	 */
	public String getEntryName() {

		// A null entry name is stored as "", so this never returns null.
		if (m_entryName==null)
			m_entryName = "";
		
		return m_entryName;
	}

	/**
	 * Can the user classify files
	 * 
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canClassifyFiles() throws BridelinException
	{
		return hasAbility(ClassificationManager.ABILITY_TO_CLASSIFY_FILES_NAME);
	}

	/**
	 * Can the user view document classes?
	 * 
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canViewDocumentClasses() throws BridelinException
	{
		return hasAbility(ClassificationManager.ABILITY_TO_VIEW_DOCUMENT_CLASSES_NAME);
	}
	
	/**
	 * Can the user run expired entries report?
	 * 
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canRunExpiredEntriesReports() throws BridelinException{
		return hasAbility(ClassificationManager.ABILITY_TO_RUN_EXPIRED_ENTRIES_REPORT_NAME);
	}
	
	/**
	 * Can the user purge expired entries?
	 * 
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canPurgeExpiredEntries() throws BridelinException{
		return hasAbility(ClassificationManager.ABILITY_TO_PURGE_EXPIRED_ENTRIES_NAME);
	}
	
	/**
	 * Can the user create document classes?
	 * 
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canCreateDocumentClasses() throws BridelinException
	{
		return hasAbility(ClassificationManager.ABILITY_TO_CREATE_DOCUMENT_CLASSES_NAME);
	}

	/**
	 * Can the user modify document classes?
	 * 
	 * @return boolean
	 * @throws BridelinException 
	 */
	public boolean canModifyDocumentClasses() throws BridelinException
	{
		return hasAbility(ClassificationManager.ABILITY_TO_MODIFY_DOCUMENT_CLASSES_NAME);	
	}

	/**
	 * Can the user create retention schedules?
	 * 
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canCreateRetentionSchedules() throws BridelinException
	{
		return hasAbility(ClassificationManager.ABILITY_TO_CREATE_RETENTION_SCHEDULES_NAME);
	}

	/**
	 * Can the user view retention schedules
	 * 
	 * @return boolean
	 * @throws BridelinException 
	 */
	public boolean canViewRetentionSchedules() throws BridelinException
	{
		return hasAbility(ClassificationManager.ABILITY_TO_VIEW_RETENTION_SCHEDULES_NAME);		
	}

	/**
	 * Can the user modify retention schedules
	 * 
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canModifyRetentionSchedules() throws BridelinException
	{
		return hasAbility(ClassificationManager.ABILITY_TO_MODIFY_RETENTION_SCHEDULES_NAME);
	}
	
	/**
	 * Test if the given entry is a record management database entry
	 *
	 * @param p_entry
	 * @return boolean
	 */
	public static boolean isRecordManagementSpace(FileSystemEntry p_entry)
	{
		// True only when the entry's top-level directory is the records-management root of the
		// entry's own virtual server; a null entry gives false.
		return	p_entry != null &&
				FileSystemUtil.getTopLevelDirectory(p_entry.getName()).equals(RecordsManager5015.getRMRootDirectory(p_entry.getVirtualServer()));
	}
	
	/**
	 * Test if we're in the Record Management database
	 * 
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean isRecordManagementSpace() throws BridelinException 
	{
		return isRecordManagementSpace(getEntry());
	}

	/**
	 * Can the user create a file series
	 * 
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canCreateSeries() throws BridelinException
	{		
		return hasAbility("XY_ABILITY_TO_CREATE_SERIES");
	}

	/**
	 * Can the user create a category
	 * 
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canCreateRecordCategory() throws BridelinException
	{		
		return hasAbility("XY_ABILITY_TO_CREATE_RECORD_CATEGORIES");
	}
	
	/**
	 * Can the user modify a category
	 * 
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canModifyRecordCategory() throws BridelinException
	{		
		return hasAbility("XY_ABILITY_TO_MODIFY_RECORD_CATEGORIES");
	}
	
	/**
	 * Can the user create a folder
	 * 
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canCreateRecordFolder() throws BridelinException
	{		
		return hasAbility("XY_ABILITY_TO_CREATE_RECORD_FOLDERS");
	}
	
	/**
	 * Can the user modify a folder
	 * 
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canModifyRecordFolder() throws BridelinException
	{		
		return hasAbility("XY_ABILITY_TO_MODIFY_RECORD_FOLDERS");
	}

	/**
	 * Can the user create a record
	 * 
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canCreateRecord() throws BridelinException
	{		
		return hasAbility("XY_ABILITY_TO_CREATE_RECORDS");
	}
	
	/**
	 * Can the user modify a record
	 * 
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canModifyRecord() throws BridelinException
	{		
		return hasAbility("XY_ABILITY_TO_MODIFY_RECORDS");
	}

	
	/**
	 * Can user edit template
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canModifyRecordTemplate() throws BridelinException{
		return hasAbility("XY_ABILITY_TO_EDIT_RECORD_TEMPLATE_DOCUMENT_CLASS");
	}
	
	/**
	 * Can user edit template
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canModifyRFTemplate() throws BridelinException{
		return hasAbility("XY_ABILITY_TO_EDIT_RECORD_FOLDER_TEMPLATE_DOCUMENT_CLASS");
	}
	
	/**
	 * Can user edit template
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canModifyRCTemplate() throws BridelinException{
		return hasAbility("XY_ABILITY_TO_EDIT_RECORD_CATEGORY_TEMPLATE_DOCUMENT_CLASS");
	}
	
	/**
	 * Can user edit template
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canModifyERTemplate() throws BridelinException{
		return hasAbility("XY_ABILITY_TO_EDIT_EMAIL_RECORD_TEMPLATE_DOCUMENT_CLASS");
	}
	
	/**
	 * Can user edit template
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canModifyPRTemplate() throws BridelinException{
		return hasAbility("XY_ABILITY_TO_EDIT_PHYSICAL_RECORD_TEMPLATE_DOCUMENT_CLASS");
	}
	
	/**
	 * Can user edit template
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canModifyAccedeTemplate() throws BridelinException{
		return hasAbility("XY_ABILITY_TO_EDIT_ACCEDE_TEMPLATE_DOCUMENT_CLASS");
	}
	
	/**
	 * Can the user create dispostion rules
	 * 
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canCreateDispositionRules() throws BridelinException
	{		
		return hasAbility("XY_ABILITY_TO_CREATE_DISPOSITION_RULES");
	}
	
	/**
	 * Can the user modify dispostion rules
	 * 
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canModifyDispositionRules() throws BridelinException
	{		
		return hasAbility("XY_ABILITY_TO_MODIFY_DISPOSITION_RULES");
	}

	/**
	 * Can the user modify the vital review cycle
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canModifyVitalRecordCycle() throws BridelinException
	{
		return hasAbility("XY_ABILITY_TO_EDIT_VITAL_REVIEW_CYCLE");
	}
	
	/**
	 * Can the user modify the supplemental marking list
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canModifySupplementalMarkingList() throws BridelinException
	{
		return hasAbility("XY_ABILITY_TO_EDIT_SUPPLEMENTAL_MARKINGS");
	}
	
	/**
	 * Can the user untransfer records
	 * @return boolean
	 * @throws BridelinException
	 */
	public boolean canUntransfer() throws BridelinException
	{
		return hasAbility("XY_ABILITY_TO_UNTRANSFER_RECORDS");
	}
	
	/**
	 * Returns this request's virtual server
	 * 
	 * @return vServer The virtual server
	 */
	public VirtualServer getVServer() {
		return m_vServer;
	}
	
	/**
	 * Check if the user has access to an ability
	 * 
	 * @param p_abilityName name of the ability
	 * @return true if the user has the ability, false otherwise
	 * @throws BridelinException
	 */
	private boolean hasAbility(String p_abilityName) throws BridelinException 
	{
		// An ability that does not exist on this virtual server is treated as not held.
		Ability l_ability = RolesManager.findAbility(p_abilityName, m_vServer, m_context);
		
		if (l_ability != null)
	    	return (m_context.hasAbility(l_ability, m_context));
			
		return false;
	}

	
	/**
	 * Set the entry name
	 *  
	 * @param p_entryName
	 */
	public void setEntryName(String p_entryName) {
		m_entryName = p_entryName;
	}

/**
 * Returns the given request attribute, or the default value if the attribute was not found.
 */
public String getAttribute(String p_name, String p_defaultValue)
{
	final String p_value;
	
	// The cast assumes the attribute, when present, is a String.
	p_value = (String)getReq().getAttribute(p_name);
	if (p_value==null)
		return(p_defaultValue);
	return(p_value);
}
	
	/**
	 * Returns the response
	 * 
	 * @return HttpServletResponse
	 */
	public HttpServletResponse getRes() {
		return m_res;
	}
	
	/**
	 * Return the session ID
	 * 
	 * @return String session ID
	 */
	public String getSessionID() {
		// The ID is looked up once and cached; an empty string is stored first, so if the lookups
		// below throw, later calls return "" without retrying.
		if (m_sessionID == null) {
			m_sessionID = "";

			try {
                // First, get the session id from the request unless a session was added
                // to this request already.
				Boolean l_sessionAdded = (Boolean) getReq().getAttribute("sessionAdded"); 
                // When an earlier step has marked a session as added to this request, the
                // request's own session ID is not used and the user lookup below decides.
                if (l_sessionAdded!=null && l_sessionAdded) {
                	//NOP
                } else {
				    WebuiLog.logTrace("RequestData:699","Using getSessionID()");
				    m_sessionID = SessionManager.getSessionID(getReq());
                }
                
                // An empty value or "-1" is treated the same as no session and falls through to
                // searching for a valid session for the context user.
                if (m_sessionID == null || "".equals(m_sessionID) || "-1".equals(m_sessionID)) {
                    // Next, try to find a valid session for this user
                    WebuiLog.logTrace("RequestData:704", "Using findValidSession()");
                    m_sessionID = SessionManager.findValidSession(getContext().getContextUser(), getContext().getContextConfigData());
                }
			}
			catch (BridelinException l_e) {
				WebuiLog.logError("RequestData:147", "getting session ID got an exception", l_e);   
			}
		}

		return m_sessionID;
	}

	/**
	 * @return the security token
	 */
	public String getSecurityToken() {
		return m_securityToken;
	}

	/**
	 * DO NOT CALL UNLESS YOU ABSOLUTELY KNOW THAT THE SESSION BELONGS TO
	 * THIS USER.
	 * 
	 * 
	 */
	public void SET_SECURITY_TOKEN_BE_CAREFUL() {
		// The token is derived from whatever getSessionID returns, so this must run only after the
		// session ID is known to belong to the current user; an unresolved ID gives a token based
		// on "".
		m_securityToken = WebuiUtil.CALC_SECURITY_TOKEN_BE_CAREFUL(this.getSessionID());
	}
	
	public void setStkForUnAuthenticatedUser() {
		m_securityToken = "";
	}

	public Principal findPrincipal(String p_strPrincipal) throws BridelinException {
		// The request's user is returned directly when the ID matches, avoiding a principal
		// lookup.
		if (p_strPrincipal.equals(this.getUser().getPrincipalID()))
			return (this.getUser());
		
		return (PrincipalManager.findPrincipal(p_strPrincipal));
	}

	/**
	 * Flush out the existing sessionID and token.
	 * @param p_newSessionID
	 */
	public void removeCachedSession(String p_newSessionID) {
		// The cached token was derived from the old session ID, so it is cleared here; it stays
		// null until SET_SECURITY_TOKEN_BE_CAREFUL is called again.
		m_sessionID = p_newSessionID;
		m_securityToken = null;
	}

	/**
	 * @return true if this is a ticket request
	 */
	public boolean isTicketRequest() {
		
		return TicketSessionManager.requestHasTicket(m_req);
	}

	/**
	 * @return true if this is a ticket user
	 */
	public boolean isUserTicket() {

		return Ticket.isUsingTicket( this.getUser());
	}

	
	/**
	 * Returns the preferred language code for this request.
	 * @return the language code
	 */
	public String getLanguageCode() {
		return m_languageCode;
	}

	/**
	 * Sets the context
	 * 
	 * @param p_context
	 */

	public void setContext(BridelinServletContext p_context) {
		this.m_context = p_context;
	}
	/**
	 * Returns the locale for this request.
	 * @return the locale
	 */
	public Locale getLocale() {
		return m_locale;
	}
	/**
	 * Returns the sub-action
	 * @return m_subaction the sub-action
	 */
	public String getSubaction() {
		return m_subaction;
	}
	
	protected String getAction() {
		return m_action;
	}
	
	protected  ServletContext getServletContext() {
		return m_servletContext;
	}

	protected  boolean getAuthFailed() {
		return getContext().getAuthFailed();
	}

	protected  AuthenticationException getAuthException() {
		return getContext().getAuthenticationException();
	}
	
	/////////////////////////////////////////////////////
	//////////PRIVATE METHODS////////////////////////////
	/////////////////////////////////////////////////////
	
	/**
	 * Find the virtualServer for this request
	 * Throw an exception and display an error page if none is found
	 * 
	 * @return VirtualServer object
	 * 
	 * @throw ServletException
	 */
	private VirtualServer findVirtualServer() throws ServletException
	{
		// The virtual server is chosen by host name and port only; the scheme appears only in the
		// error message.
		VirtualServer l_vServer = NetworkAddress.findVirtualServer(m_req.getServerName(), m_req.getServerPort());

		if (l_vServer == null) {
			JSPManager.printErrorPage(m_req, m_res, getServletContext(), "No virtual server found");

			throw new ServletException("RequestData:183: no virtual server found for protocol " + m_req.getScheme() +
					" on server '" + m_req.getServerName() + "' and port " + m_req.getServerPort());
		}
		
		return l_vServer;
	}

	/**
	 * Create the servlet context, passing the request's remote address
	 * 
     * @return BridelinServletContext
     * 
     * @throw ServletException
	 */

	private BridelinServletContext createContext() throws ServletException 
    {
        BridelinServletContext l_context = null;

		// pass the client's IP address to the context explicitly
		Properties l_prop = new Properties();	
		// The client address is passed in the properties so that the context can record it.
		l_prop.put("Bridelin.Logger.IPAddress", m_req.getRemoteAddr());
				
		try {
			l_context = ContextFactory.create(m_req, m_res, l_prop);
		}
		catch (BridelinException l_xe) {
            JSPManager.printErrorPage(m_req, m_res, getServletContext(), "ERROR_UNEXPECTED_ERROR");
			WebuiLog.logError("RequestData:450", "Exception creating context", l_xe);
			throw new ServletException("RequestData:794 - Exception creating context: The WFS may be misconfigured.  Please see your administrator.  The exception has been written to the log.", l_xe);
		}
		catch (Exception l_e) {
            JSPManager.printErrorPage(m_req, m_res, getServletContext(), "ERROR_UNEXPECTED_ERROR");
			WebuiLog.logError("RequestData:450", "Exception creating context", l_e);
			throw new ServletException("RequestData:391 - exception creating context", l_e);
		}

		// A null context gets the same error page and exception as a failed creation, so callers
		// never receive null.
		if (l_context == null) {
            JSPManager.printErrorPage(m_req, m_res, getServletContext(), "ERROR_UNEXPECTED_ERROR");
			WebuiLog.logError("RequestData:455", "Context factory returned null context");
			throw new ServletException("RequestData:395 -- no context created");
		}
		
        return l_context;
	}

	/**
	 * Set the user's home directory
	 * 
	 * @throws BridelinException
	 */

	private void setUserHomeDirectory() throws BridelinException {

		BridelinCorePrincipalManager l_xyCoreInstance = PrincipalManager.getBridelinCorePrincipalManagerImpl();
		
        // Registration is checked first so a new user never gets a home directory.
        if (getAction().equals("login") && getSubaction().equals("registeruser")) {
            // if this is a new registration, there is -no- home directory
            m_userHome = null;
        }
        else if (m_user.equals(l_xyCoreInstance.getUnauthenticatedPrincipal()) || Ticket.isUsingTicket(m_user)) {
			m_userHome = getUnauthenticatedUserHomeDirectory();
		}
		else {
			m_userHome = m_user.getHomeDirectory(getContext());

			if (m_userHome == null) {
				// Only a registered user without a home directory gets an error page; an
				// unregistered one is logged at info level and gets null.
				if (m_user.isRegistered()) {
					// something is wrong
					WebuiLog.logError("RequestData:828", "Registered user has no home directory: " + m_user.getPrincipalID());
                    JSPManager.printErrorPage(m_req, m_res, getServletContext(), "ERROR_NO_HOME_DIRECTORY");
				}			
				else if ( WebuiLog.isInfoLogging() ) {
					WebuiLog.logInfo("RequestData:837", "Could not find home directory for user " + m_user.getPrincipalID());
				}
			}
			else if (!m_userHome.getVirtualServer().equals(getVServer())) {
				if (WebuiLog.m_bTraceOn)
					WebuiLog.logTrace("RequestData:592", "User's home director virtual server is " + m_userHome.getVirtualServer().getName() + 
																				" but user request was made to " + getVServer().getName());
				// home directory is not on this server, look for default home directory for unauthenticated users
				m_userHome = getUnauthenticatedUserHomeDirectory();

				if (m_userHome == null) {
					WebuiLog.logError("RequestData:846", "User's home directory is not on this server, " + 
										"and a home directory for unauthenticated users has not been configured." +
                                        "If Cross Server Login in Enabled, Servers should be configured with a default");

                    JSPManager.printErrorPage(m_req, m_res, getServletContext(), "ERROR_UNAUTHENTICATED_HOME_NOT_CONFIGURED");
				}
			}
		}
	}

	/**
	 * Get the home directory for unauthenticated users
	 * 
	 * @return FileSystemDirectory
	 * 
	 * @throws BridelinException
	 */	
	private FileSystemDirectory getUnauthenticatedUserHomeDirectory() throws BridelinException {
		FileSystemDirectory l_unauthHome = null;
		String l_unauthHomeName = Parameters.getHomeDirForUnauthUsers();

		if (l_unauthHomeName != null && l_unauthHomeName.length()>0) {
			FileSystemEntry l_entry = FileSystem.findEntry(getVServer(), l_unauthHomeName, false, getContext());

			// A configured name that resolves to a file, or to nothing, gives null and is logged
			// as invalid.
			if (l_entry instanceof FileSystemDirectory)
				l_unauthHome = (FileSystemDirectory)l_entry;

			if (l_unauthHome == null) {
				WebuiLog.logError("RequestData:1403", "Invalid home directory for unauthenticated users: '" + l_unauthHomeName + "'");
			}
		}

		return l_unauthHome;
	}

	/**
	 * Extract the action files from the query
	 * 
	 * @param p_req
	 * 
	 * @return Vector of action files
	 */
	private static Vector actionFilesFromQuery(HttpServletRequest p_req) {
		// The loop reads "file0" through "file<numFiles-1>"; empty or missing names are skipped,
		// so the vector can be shorter than numFiles, which is what the trace reports. A missing
		// or negative count gives an empty vector.
		int l_numFiles = ServletUtil.getIntParameter(p_req, "numFiles", 0);

		Vector l_actionFiles = new Vector();

		// character set used to decode the file name parameters
		String l_encoding = ServletUtil.getStringParameter(p_req, "jsp_charset", "UTF8");

		for (int i = 0; i < l_numFiles; i++) {
			String l_fileName = ServletUtil.getStringParameter(p_req, "file" + i, "", l_encoding);

			if (!l_fileName.equals(""))
				l_actionFiles.add(l_fileName);
		}

		if (WebuiLog.m_bTraceOn)
			WebuiLog.logTrace("RequestData:388", "Found " + l_numFiles + " action files.");

		return l_actionFiles;
	}

	/**
	 * Extracts the search property from the query
	 * 
	 * @param p_req
	 * @param p_context
	 * 
	 * @return PropertyName[] object
	 * 
	 * @throws BridelinException
	 */
	private static PropertyName[] searchPropertyFromQuery(HttpServletRequest p_req,
															Context p_context) throws BridelinException
	{	
		// "property" picks an index; with property=2 the name and namespace come from "propname2"
		// and "propns2". Both must match a searchable property exactly.
		int l_propIndex = ServletUtil.getIntParameter(p_req, "property", -1);

		if ( l_propIndex > -1 ) {
			String l_name = ServletUtil.getStringParameter(p_req, "propname"+l_propIndex, "");	
			String l_ns = ServletUtil.getStringParameter(p_req, "propns"+l_propIndex, "");

			ContextConfigData l_config = p_context.getContextConfigData();
			PrincipalManagerBase l_instance = PrincipalManager.getPreferredPrincipalManagerImpl(l_config);
			PropertyName[] l_allprops = l_instance.getSearchableProperties();

			for (int i = 0; i < l_allprops.length; i++) {
				if (l_allprops[i].getName().equals(l_name) && l_allprops[i].getNamespaceName().equals(l_ns))
					return (new PropertyName[] { l_allprops[i] });
			}
		}

		// No index, or no match, gives an empty array rather than null, so callers can loop over
		// the result without a null check.
		return new PropertyName[0];
	}


	private Vector m_actionFiles = null;
	private String m_goBackTo = null;
	private WebuiURL m_entryURL = null;
	private PropertyName[] m_searchProperty = null;
	private HttpServletRequest m_req;
	private HttpServletResponse m_res;
	private BridelinServletContext m_context; // servlet context
    private ServletContext m_servletContext;

	private UserBase m_user;  //user
	private String m_action;
	private String m_subaction;     	
	private String m_entryName;	

	private VirtualServer m_vServer;
	private FileSystemDirectory m_userHome; // the user's home directory

	// the resource bundle - contains all the text for this person
	private MessageBundle m_msgBun;  // resource bundle

	// helps format dates correctly
	private DateFormat m_dateFormat;

	// language code - locale based
	private String m_languageCode;

	// the locale for this request
	private Locale m_locale;

	// security token derived from the session ID
	private String m_securityToken = null;

	// store the current session id
	private String m_sessionID = null;	

	// cached ticket for the user
	private Ticket m_ticket;

	// the root directory
	private FileSystemDirectory m_rootDirectory = null;

	// The ui bridge for this request
	private UiBridge m_uiBridge = null;

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/RequestData.java#1 $");
	}
}
