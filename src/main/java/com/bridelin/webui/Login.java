package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.DuplicatePrincipalException;
import com.bridelin.security.api.InvalidIDException;
import com.bridelin.security.api.PasswordException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.PrincipalManagerBase;
import com.bridelin.security.api.SessionManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateTopLevelDirectoryData;
import com.bridelin.storageServer.api.DuplicateEntryException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.VetoEventException;
import com.bridelin.storageServer.api.userTemplates.NewUserTemplate;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.util.api.ServletUtil;

/**
 * Handles new user creation and registration.
 *
 * @version	$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/Login.java#1 $
 */
public class Login
{
    /** Action - "login" */
    public static final String ACTION_LOGIN = "login";
    
    /** Subaction - "newuser" */
    public static final String SUBACTION_NEW_USER = "newuser";

    /** Subaction - "createuser" */
    public static final String SUBACTION_CREATE_USER = "createuser";
    
    /** Subaction - "registeruser" */
    public static final String SUBACTION_REGISTER_USER = "registeruser";


    // Class Version
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/Login.java#1 $");
    }


    /**
     * Builds the link that posts the new-user form back to the createuser subaction, carrying the
     * request's security token.
     */
    public static String getCreateUserPath(RequestData p_rd) throws Exception {
        return WebuiUtil.getWebuiPath(ACTION_LOGIN, SUBACTION_CREATE_USER, p_rd.getSecurityToken());
    }

    
    /**
     * Dispatch to the proper method based on the subaction.
     */
    protected static void dispatch(RequestData p_rd) throws Exception
    {
        // The newuser and createuser subactions are both gated on the same WebUI create-user
        // parameter, so turning it off hides the form and also rejects a direct post. Registration
        // stays open so that pending email links keep working.
        if (p_rd.getSubaction().equals(SUBACTION_NEW_USER)) {
            if (!Parameters.getWebUICreateUserEnabled()) {
                WebuiServlet.printErrorPage(p_rd, "ERROR_INVALID_ACTION", false);
            } else {
                printNewUser(p_rd, null);
            }

        } else if (p_rd.getSubaction().equals(SUBACTION_CREATE_USER)) {
            if (!Parameters.getWebUICreateUserEnabled()) {
                WebuiServlet.printErrorPage(p_rd, "ERROR_INVALID_ACTION", false);
            } else {
                createUser(p_rd);
            }
            
        } else if (p_rd.getSubaction().equals(SUBACTION_REGISTER_USER)) {
            registerUser(p_rd);

        } else {
            WebuiServlet.printErrorPage(p_rd, "ERROR_INVALID_ACTION", false);
        }
    }
    
    
    /**
     * Construct the unregistered user's home directory.
     */
    public static String getUnregisteredUserHomeDirectoryName(UserBase p_user) throws Exception {
        // Null users and the unauthenticated principal both map to the root path, so callers
        // always get a usable path and never "/null".
        if ((p_user == null)||(p_user.getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID))) {
            return("/");

        } else {
            return("/" + p_user.getID());
        }
    }

    
    /**
     * Replace the user's current session with a new one.
     * 
     * @param p_rd The RequestData object.
     * 
     * @throws Exception
     */
    public static void reLogin(RequestData p_rd) throws Exception {
        // Any existing session for this user is deleted before the new one is issued, so the old
        // session ID cannot keep working after the switch.
        String l_sessionID = SessionManager.findValidSession(p_rd.getUser(), p_rd.getContext().getContextConfigData());
        if (l_sessionID != null) {
            SessionManager.deleteSession(l_sessionID, p_rd.getReq());
        }
        SessionManager.removeSessionFromResponse(p_rd.getReq(), p_rd.getRes());
        String l_newSessionID = SessionManager.createSession(p_rd.getUser(),
                                               p_rd.getReq());
        // Drops any cached copy for the new ID so that later lookups in this request read the
        // fresh session.
        p_rd.removeCachedSession(l_newSessionID);
        SessionManager.addSessionToResponse(p_rd.getReq(),p_rd.getRes() , l_newSessionID);
        
    }

    
    /**
     * Prints the New User page. If p_error is not null, prints out an error message.
     *
     * @param p_rd The RequestData object.
     * @param p_error Null if no error, the error message otherwise. 
     *
     * @throws BridelinException
     */
    private static void printNewUser(RequestData p_rd, String p_error) throws BridelinException {
        // The form is marked not cacheable, so the same response is never served again with its
        // error text.
        p_rd.getRes().setHeader("Cache-control", "no-cache, no-store");
        // A null p_error leaves the message unset; the first display of the form always takes
        // this path.
        p_rd.getReq().setAttribute("errorMessage", (p_error == null) ? null : p_rd.getMessageBundle().getString(p_error));
        JSPManager.doJSP("newuser.jsp", p_rd );        
    }

    
    /**
     * Prints the welcome page telling the user that they have created a new user.
     * 
     * @param p_rd The RequestData object.
     * @param p_fullName The newly-created user's full name.
     * @param p_email The newly-created user's email address.
     */
    private static void printNewUserWelcome(RequestData p_rd, String p_fullName, String p_email) {
        p_rd.getReq().setAttribute("fullName", p_fullName);
        p_rd.getReq().setAttribute("email", p_email);
        JSPManager.doJSP("newuserwelcome.jsp", p_rd);
    }    
    
    
    /**
     * Creates a new user. If email verification is enabled, then the
     * new user will be unregistered until the email verification is complete.
     * 
     * @param p_rd The RequestData object.
     * 
     * @throws Exception
     */
    private static void createUser(RequestData p_rd) throws Exception
    {
        String l_newUsername = ServletUtil.getStringParameter(p_rd.getReq(), "newusername", "");
        String l_password = ServletUtil.getStringParameter(p_rd.getReq(), "password", "");
        String l_fullName = ServletUtil.getStringParameter(p_rd.getReq(), "full_name", "");
        String l_email = ServletUtil.getStringParameter(p_rd.getReq(), "email", "").toLowerCase(); 
        l_email = l_email.trim();
        UserBase l_user = null;
        ContextConfigData  l_config = p_rd.getContext().getContextConfigData();
        PrincipalManagerBase l_pmbInstance = PrincipalManager.getPreferredPrincipalManagerImpl(l_config);

        // This repeats the dispatch check and adds the principal manager's own switch, so a call
        // that skips dispatch is still refused.
        boolean l_canCreateUser = ((l_pmbInstance.isCreateUserEnabled())&&(Parameters.getWebUICreateUserEnabled()));
        if (!l_canCreateUser) {
            throw new Exception("Login:134 - user creation is not allowed");
        }

        try {
            // A mismatch is reported back on the form and no user is created; an absent password2
            // counts as the empty string.
            if (!l_password.equals(ServletUtil.getStringParameter(p_rd.getReq(), "password2", ""))) {
                printNewUser(p_rd, "PASSWORDS_DONT_EQUAL");
                return;
            }
            
            // Allowed values run from 0 to 19. When the parameter is absent the default is 19; any
            // value outside the range becomes an exception, which the catch below reports as
            // USER_CREATION_ERROR.
            int l_dateFormat = ServletUtil.getIntParameter(p_rd.getReq(), "dateformat", 19);
            if (l_dateFormat < 0 || l_dateFormat > 19) {
                throw new Exception("Login:148 - Invalid date format");
            }
            
            if (l_newUsername.equals("")) {
                printNewUser(p_rd, "INVALID_USERNAME");
                return;
            }
            
            // The home path is "/" plus the raw username, for example "/alice".
            // createUserHomeDirectory may later move it under a template parent.
            StringBuffer l_topLevelDirectory = new StringBuffer("/").append(l_newUsername);
            VirtualServer l_topLevelDirectoryVirtualServer = p_rd.getVServer(); //our default vserver for now   


            try {
                // The address is lowercased and trimmed first. Any failure here is shown to the
                // user as an invalid address, not as a creation error.
                l_email = WebuiUtil.asciifyEmailAddress(l_email);
            } catch (Exception l_e) {
                printNewUser(p_rd, "INVALID_EMAIL_ADDRESS");
                return;                
            }
            
            //validate that the requested email address is not assigned to any user already
            // (if email verification is not enabled, don't bother)
            if ((Parameters.getEmailVerificationEnabled())&&(!l_pmbInstance.validateEmailUnique(l_email, p_rd.getVServer().getName()))) {
                // Uniqueness is only enforced when email verification is on, so two users may
                // share an address otherwise.
                printNewUser(p_rd, "EMAIL_ADDRESS_ALREADY_USED");
                return;
            }

            // The password is encrypted from its UTF-8 bytes before the user is created; the plain
            // text is never handed to the principal manager.
            byte[] l_encryptedPassword =  Parameters.getEncryptionRoutine().encrypt( l_password.getBytes("UTF8") );
            
            l_user = l_pmbInstance.createUnregisteredUser(l_newUsername, p_rd.getVServer().getName(), l_encryptedPassword,
                        l_fullName, l_topLevelDirectory.toString(), l_topLevelDirectoryVirtualServer,
                        l_dateFormat, ServletUtil.getStringParameter(p_rd.getReq(), "basetimezone", "GMT"),
                        ServletUtil.getStringParameter(p_rd.getReq(), "baselanguage", "en"),
                        l_email, null);

            
            // A veto leaves the user account in place without a home directory; the form is
            // printed and the request ends there.
            try {
                createUserHomeDirectory(p_rd, l_user);

            } catch (VetoEventException l_vee) {
                if (WebuiLog.m_bTraceOn) {
                    WebuiLog.logError("Login:284", "New user created but home directory creation vetoed, user will be unable to log in: " + l_vee.getMessage(), l_vee);
                }
                printNewUser(p_rd, "NEW_USER_HOME_VETOED");
                return;
            }
            
            //Once created, you're now logged in as that user.
            p_rd.setUser(l_user);
            p_rd.setMessageBundleAndDateFormat();


        } catch (Exception l_cue) {
            // Each known failure type maps to its own form message; every other exception is also
            // logged. All paths return, so no verification email is sent and no registration
            // happens.
            if (l_cue instanceof DuplicatePrincipalException) {
                printNewUser(p_rd, "USER_EXISTS");
                
            } else if (l_cue instanceof InvalidIDException) {
                printNewUser(p_rd, "INVALID_USERNAME");
                
            } else if (l_cue instanceof PasswordException) {
                printNewUser(p_rd, "PASSWORD_LESS_THAN_6");

            } else if (l_cue instanceof DuplicateEntryException) {
                printNewUser(p_rd, "USERNAME_EXISTS_AS_DIRECTORY");

            } else {
                printNewUser(p_rd, "USER_CREATION_ERROR");
                WebuiLog.logError("Login:195", "USER_CREATION_ERROR", l_cue);
            }
            return;
        }

        // With verification on, the user stays unregistered until the emailed token comes back
        // through registeruser. With it off, registration happens at once using the user's own
        // token.
        if (Parameters.getEmailVerificationEnabled()) {
            try {
                EmailVerify.sendEmailVerification(p_rd.getContext(), l_email, l_newUsername,
                            l_fullName, l_user.getRegisterUserToken(), p_rd.getMessageBundle());
                WebuiLog.logInfo("Login:221", "New unregistered user created: email=" + l_email + ", username=" + l_newUsername);
                printNewUserWelcome(p_rd, l_fullName, l_email);
    
            } catch (Exception l_e) {
                // A send failure leaves the unregistered user in place; only an error page is
                // shown.
                WebuiServlet.printErrorPage(p_rd, "EMAIL_SEND_FAILURE", false);
                WebuiLog.logError("Login:219", "Failure to send email verification.", l_e);
            }
            
        } else if (l_user != null) {
            registerUser(p_rd, l_user.getPrincipalID(), l_user.getRegisterUserToken());
            
            if (WebuiLog.isInfoLogging()) {
                WebuiLog.logInfo("Login:205", "New User created and registered: username=" + l_newUsername);
            }
        }
    }

    
    /**
     * Registers a new user. This entails setting the user and creating a new session for them,
     * creating their home directory, then printing the Files page.
     *
     * @param p_rd The RequestData object.
     *
     * @throws Exception 
     */
    private static void registerUser(RequestData p_rd) throws Exception
    {
        String l_username = ServletUtil.getStringParameter(p_rd.getReq(), "XY_username", "");
        String l_token = ServletUtil.getStringParameter(p_rd.getReq(), "token", "");
        // The lookup uses the username and the current virtual server; the token is checked later
        // by registerUser.
        UserBase l_newUser = PrincipalManager.findUser(l_username,p_rd.getVServer().getName());
    
        if (l_newUser == null) {
            WebuiServlet.printErrorPage(p_rd, "USER_DOES_NOT_EXIST", false);
            if (WebuiLog.m_bTraceOn) {
                WebuiLog.logTrace("Login:243", "Attempt to register a user that could not be found: username=" + l_username);
            }
            
        } else {
            String l_principalID = l_newUser.getPrincipalID();
            registerUser(p_rd, l_principalID, l_token);
        }
    }


    /**
     * Registers a new user. This entails setting the user and creating a new session for them,
     * creating their home directory, then printing the Files page.
     *
     * @param p_rd The RequestData object.
     * @param p_principalID The new User's Principal ID.
     * @param p_token The email verification token sent to the user's email address.
     *
     * @throws Exception 
     */
    private static void registerUser(RequestData p_rd, String p_principalID, String p_token) throws Exception {
        // Switches the request's context to the admin security manager, so the home directory
        // lookup and the ACL and trash changes below work for a user who is not yet logged in.
        p_rd.getContext().setFileSystemSecurityManager6(FileSystemAdminSecurityManager.getInstance());

        UserBase l_user = PrincipalManager.findUser(p_principalID);
        PrincipalManagerBase l_pmbInstance = PrincipalManager.getPrincipalManagerImplFromPrincipalBase(l_user);
        String l_homedir = l_user.getHomeDirectoryName();
        //Make sure we're registered with the Email Verification Tool or
        //we're already registered
        boolean l_registered = false;
        try
        {
            // Errors are logged and then rethrown, so nothing is committed. A false result (a
            // wrong token) shows an error page, which rolls the context back.
            l_registered = l_pmbInstance.registerUser(p_principalID, p_token);
        }
        catch (BridelinException l_xe)
        {
            WebuiLog.logError("Login:258", "Exception registering user: " + l_xe.getMessage(), l_xe);
            throw l_xe;
        }
        
        if (l_registered) {
            String l_sessionID = SessionManager.createSession(l_user, p_rd.getReq());
            SessionManager.addSessionToResponse(p_rd.getReq(), p_rd.getRes(), l_sessionID);
            p_rd.setSessionID(l_sessionID);
            
            // If the home directory is missing, it is created here, which covers a create step
            // that was vetoed or failed earlier. The second lookup uses the request's virtual
            // server, not the user's home virtual server.
            FileSystemEntry l_dir = FileSystem.findEntry(l_user.getHomeDirectoryVirtualServer(), l_homedir, true, p_rd.getContext() );
            if (l_dir==null)
            {
                createUserHomeDirectory(p_rd, l_user);

                // try to find the directory again...
                l_dir = FileSystem.findEntry(p_rd.getVServer(), l_homedir, true, p_rd.getContext() );
                if (l_dir==null)
                {
                   throw new Exception("Login:355 - FileSystemEntry is null");
                }
            }           
            // Keeps the owner entry from being removed, points the trash at "<home>/trash" and
            // marks the directory as quota-protected. The casts assume the entry is a directory.
            AccessControlEntry l_accessControlEntry = l_dir.getAccessControlEntry("OWNER@PUBLIC");
            l_accessControlEntry.setDeleteable(false);
            ((FileSystemDirectory)l_dir).changeTrashcan(l_homedir + "/trash");
            ((FileSystemDirectory)l_dir).changeQuotaProtectedFlag(true);
        }
        else {
            WebuiServlet.printErrorPage(p_rd, "REGISTER_USER_FAILED", false);
            return;
        }
        // Commits the registration and the directory changes made in the request context in a
        // single step.
        p_rd.getContext().commitContext();

        // Pull up the Files page.
        WebuiServlet.printFilesFrameset(p_rd);
        
        if (WebuiLog.isInfoLogging()) {
            WebuiLog.logInfo("Login:280", "New User registered: " + p_principalID);
        }
}


    /**
     * Create the user's home directory.  
     * 
     * 
     * @param p_rd The RequestData object.
     * @param p_user the User
     * @throws BridelinException
     */
    private static void createUserHomeDirectory(RequestData p_rd, UserBase p_user) throws BridelinException {
        Context l_context = null;
        try {
            // The directory is built in its own admin context. It is committed on success, and
            // setting the context to null afterwards stops the finally block from rolling back
            // committed work.
            l_context = AdminUtil.getContextForAdmin("Create user home " + p_user.getID());
            
            NewUserTemplate l_defaultTemplate = NewUserTemplate.getDefaultTemplate(l_context);
            String l_homeDir = p_user.getHomeDirectoryName();
            VirtualServer l_homeDirVirtualServer = p_user.getHomeDirectoryVirtualServer();
            
            if (l_defaultTemplate != null) {
                //the home directory parent path given in the New User Template is the parent of
                // the home directory. This adds the "/" if needed
                String l_parentPath = l_defaultTemplate.getHomeDirectoryParentPath();
                // Only the last path segment is kept, for example "/alice" becomes "alice". With
                // template parent "users" the full path becomes "/users/alice".
                String l_homeDirPath = FileSystemUtil.getBaseName(l_homeDir);
                if(!l_parentPath.startsWith("/")){
                    l_parentPath = "/" + l_parentPath;
                }
                String l_fullHomePath = l_parentPath + "/" + l_homeDirPath; 


                //Set the selected path as the home directory in the principal database.
                if (!l_homeDir.equals(l_fullHomePath))
                {
                    // The stored home path is updated only when the template moves it, so that the
                    // directory and the principal record agree.
                    p_user.setHomeDirectory(l_fullHomePath, p_rd.getVServer() );
                }
                //apply the specified directory template
                l_defaultTemplate.getHomeDirectoryTemplate().createForNewUser( p_rd.getVServer(), p_user, l_homeDirPath, l_context, l_parentPath );
            } else {
                CreateTopLevelDirectoryData l_createData = new CreateTopLevelDirectoryData(l_homeDirVirtualServer, l_homeDir, Parameters.getNewUserDocumentStore(), p_user.getPrincipalID() );
                l_createData.setBandwidthQuota(Parameters.getNewUserBandwidthQuotaBytes());
                // The quota parameter is in megabytes. The long literals keep the byte count from
                // overflowing int, for example 2048 MB becomes 2147483648 bytes.
                l_createData.setQuota(Parameters.getNewUserDirectoryQuotaMBytes() * 1024L * 1024L);
                
                FileSystem.createTopLevelDirectory( l_createData, l_context );
            }
            l_context.commitContext();
            l_context = null;
            
        } finally {
            if (l_context != null) {
                l_context.rollbackContext();
            }
        }
        
        if (WebuiLog.isInfoLogging()) {
            WebuiLog.logInfo("Login:400", "Home directory created for user " + p_user.getID());
        }
    }
}
