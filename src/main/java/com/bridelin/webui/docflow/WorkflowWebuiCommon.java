/*
 * Static helpers for the docflow web UI: granting read access on storage entries to a principal,
 * resolving virtual servers, entry URLs, message bundles and display names, and searching,
 * filtering and sorting principals. The read-access helpers work as a chain:
 * addRecursivelyReadAccessForUser checks readability and canAddReadAccess, then calls
 * addReadAccessForUser, which asks needSwapSecurityManager whether to run briefly under the admin
 * security manager. Most methods rethrow BridelinException as WorkflowException. The only shared
 * state is the flag that decides whether user lookups go through the principal cache, read once
 * from runtime properties when the class loads.
 */
package com.bridelin.webui.docflow;

import com.bridelin.common.VirtualServerImpl;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.NetworkAddress;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.comparators.api.PrincipalComparator;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalArray;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.PropertyName;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.storageServer.permissions.api.DirectoryAccessControlEntry;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.util.RuntimeProperties;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.MessageUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.util.UsersUtil;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.security.WorkflowSecurityManager;

import java.util.Arrays;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class WorkflowWebuiCommon {

    /**
     * Property name that selects a search or sort by user id rather than by display name.
     */
    public static final String USER_ID_PREFIX = "userid";

    public static boolean canAddReadAccess(Context p_context, FileSystemEntry p_entry) throws BridelinException {
		// True when the context may set permissions on the entry, or when sharing is not
		// restricted to admins and the context can at least read the entry.
		return (p_context.isEntryPermissionable(p_entry) || ((Parameters.getSharingRequireAdminPermission() == false) && p_context.isEntryReadable(p_entry)));
    }

	public static void addReadAccessForUser(FileSystemEntry p_entry, String p_principalId, Context p_context, boolean p_addReadPermission, boolean p_addReadInheritPermission) throws BridelinException {
		//Temporarily swaps in the admin security manager to get privileged access to a filesystementry from a non-privileged Context
		boolean l_isEntrySecurityManagerChangeNeeded = needSwapSecurityManager(p_entry, p_context);
		// Saved before any swap so the finally block can put it back.
		FileSystemSecurityManager6 l_originalSecurityManager=p_context.getContextFileSystemSecurityManager6();
		try {
			if (l_isEntrySecurityManagerChangeNeeded) {
				// Without this swap a context lacking permission rights on the entry could not
				// obtain or edit its access control entry.
				p_context.setFileSystemSecurityManager6(FileSystemAdminSecurityManager.getInstance());
			}

			// Changes go through this entry's setters; flags that are already set are left
			// untouched.
			AccessControlEntry l_ace=p_entry.getAccessControlEntry(p_principalId);

			if (!l_ace.isReadable() && p_addReadPermission) {
				l_ace.setReadable(true);
			}

			// Only directories carry the child-inherit flag, so the cast below is reached only for
			// FileSystemDirectory entries.
			if ((p_entry instanceof FileSystemDirectory) && p_addReadInheritPermission) {
				DirectoryAccessControlEntry l_dace = (DirectoryAccessControlEntry)l_ace;
				if (!l_dace.isChildInheritReadable()) {
					l_dace.setChildInheritReadable(true);
				}				
			}
			
		} finally {
			// Runs even when an ACE call throws, so the context never keeps the admin security
			// manager after this method returns.
			if (l_isEntrySecurityManagerChangeNeeded) {
				p_context.setFileSystemSecurityManager6(l_originalSecurityManager); 
			}
		}

	} // addReadAccessForUser

	public static void addRecursivelyReadAccessForUser(FileSystemEntry p_entry, String p_principalId, Context p_context) throws BridelinException {
		// If the principal is not found, no access is added to the entry or to its contents, but
		// the directory listing is still fetched.
		Principal l_principal = PrincipalManager.findPrincipalBase(p_principalId);
		if ((p_entry != null) && (l_principal != null)) {
			if (!p_context.isEntryReadable(p_entry, l_principal)) {
				// Passes true for both flags, so directories also get child-inherit read.
				addReadAccessForUser(p_entry, p_principalId, p_context, true, true);
			}
		}

		// Covers the entry itself and the entries returned by getDirectoryContents(true, true);
		// each is checked with canAddReadAccess first and skipped if already readable by the
		// principal.
		if (p_entry instanceof FileSystemDirectory) {
    		FileSystemDirectory l_dirEntry = (FileSystemDirectory)p_entry;
			FileSystemEntry[] l_entries = l_dirEntry.getDirectoryContents(true, true);
			for (int i=0 ; i<l_entries.length; i++) {
				if (canAddReadAccess(p_context, l_entries[i])) {
					if (l_entries[i] != null && l_principal != null) {
						if (!p_context.isEntryReadable(l_entries[i], l_principal)) {
						    addReadAccessForUser(l_entries[i], p_principalId, p_context, true, true);
						}
					}
				}
			}
		}

	} // addRecursivelyReadAccessForUser

	public static boolean needSwapSecurityManager(FileSystemEntry p_fse, Context p_context) throws BridelinException {
		// All three must hold: sharing does not require admin permission, the user cannot set
		// permissions on the entry, and the context user is not the entry's owner. An owner or a
		// permission-capable user never triggers the swap.
		return (!Parameters.getSharingRequireAdminPermission() &&
				  !p_fse.isUserPermissionable() &&
					!p_fse.getEntryOwnerPrincipalID().equals(p_context.getContextUser().getPrincipalID()));
	}

    public static VirtualServer getVirtualServerForViewingFile(UserBase p_user, FileSystemEntry p_entry) throws WorkflowException {
        VirtualServer l_retValue = null;
        try {
	        // Fallback order: the entry's own server, the server named by the user's location, the
	        // user's home directory server, and finally the default server, so a non-null result
	        // is expected even when both arguments are null.
	        if (p_entry != null) {
    	        l_retValue = p_entry.getVirtualServer();
   	    	}

        	if (l_retValue == null && p_user != null) {
				l_retValue = VirtualServer.find(p_user.getLocation());
	            if (l_retValue == null) {
    	            l_retValue = p_user.getHomeDirectoryVirtualServer();
        	    }
        	}

			if (l_retValue == null) {
				l_retValue = VirtualServer.getDefaultVirtualServer();
			}

			return l_retValue;
        } catch (BridelinException l_xe) {
            throw new WorkflowException(l_xe);
        }
    }

    public static String getExecutionUserDisplayName(ExtensibleTaskInstance p_task, Context p_context) throws WorkflowException {
	    String l_id=p_task.getExecutionUser();
        if (l_id == null) {
            return null;
        }
        else {
            try {
                // Returns null both when the id is unknown and when it names a principal that is
                // not a user, such as a group.
                UserBase l_user= findUserCached(l_id);
                if (l_user == null) {
                    return null;
                }
                else {
                    return (l_user.getDisplayName());
                }
            }
            catch (BridelinException e) {
                throw new
                    WorkflowException(e);
            }
        }
    }

    /**
     * The SafePrincipal is returned whether or not the lookup succeeds; callers check it, as
     * createActorValue does with isUserOrGroup.
     */
    public static SafePrincipal findPrincipalSafe(String p_principalId) {
        SafePrincipal l_safe = new SafePrincipal();
        l_safe.findPrincipalSafe(p_principalId);
        return l_safe;
    }

    public static SafePrincipal createSafePrincipalFromActorValue(ActorValue p_actorValue, Context p_context) {
        return new SafePrincipal(p_actorValue, p_context);
    }

    public static MessageBundle getMessageBundleForProgressNotifications(UserBase p_addressee, UserBase p_contextUser) throws WorkflowException {
        try {
	        // The addressee's language wins; the context user's language is used only when there
	        // is no addressee, and then p_contextUser must not be null.
	        if (p_addressee != null) {
    	        return (MessageUtil.getMessageBundle(p_addressee.getLanguageCode()));
        	}
        	else {
            	return MessageUtil.getMessageBundle(p_contextUser.getLanguageCode());
	        }
        } catch (BridelinException l_xe) {
            throw new WorkflowException(l_xe);
        }
    }

	public static String getEntryURL(FileSystemEntry p_fse, Context p_context) throws WorkflowException {
		StringBuffer l_url = new StringBuffer();

		try {
	        // The cast assumes the entry's virtual server is a VirtualServerImpl.
	        VirtualServerImpl l_vs = (VirtualServerImpl) p_fse.getVirtualServer();
    	    if (l_vs == null) {
        	    l_url.append("http://");
				l_url.append(DocflowDispatcher.trans("XM_DUMMY_HOST_FOR_NO_VIRTUAL_SERVER", p_context));
	        }
	        else {
	            NetworkAddress l_address = l_vs.getPrimaryNetworkAddress(p_context);
	    
    	        if (l_address == null) {
					l_url.append("http://");
					l_url.append(DocflowDispatcher.trans("XM_DUMMY_HOST_FOR_NO_NETWORK_ADDRESS", p_context));
				}
	        	else {
		            // The address text is used as-is, so any scheme and separators must come from
		            // NetworkAddress.toString().
		            l_url.append(l_address.toString());
    		    }
	        }

    	    // The entry name is escaped with string2HttpSafe before being appended, so spaces or
    	    // reserved characters in the name do not break the URL.
    	    l_url.append(ServletUtil.string2HttpSafe(p_fse.getName()));

	        return l_url.toString();
		} catch (BridelinException l_xe) {
			throw new WorkflowException(l_xe);
		}
	}

    public static String[] getStringParameterValues(HttpServletRequest p_req, String p_name) {
        return p_req.getParameterValues(p_name);
    }

    public static Principal[] getPrincipalsWithWFAbility(Principal[] p_contactPrincipals, Context p_context) throws WorkflowException {
		// Starts empty so callers get a zero-length array, never null, when no input is given or
		// no principal passes.
		Principal[] l_returnPrincipals = new Principal[0];
		Vector <Principal>l_userPrincipalsVector = new Vector<Principal>(0);
		WorkflowSecurityManager l_man = p_context.getContextWorkflowSecurityManager();
		if (p_contactPrincipals != null && p_contactPrincipals.length  > 0) {
			try {
				for (int i = 0; i < p_contactPrincipals.length; i++) {
					// A single failing permission check aborts the whole filter with
					// WorkflowException rather than skipping that principal.
					if (l_man.canUseWorkflows(p_contactPrincipals[i].getPrincipalID(), p_context)) {
						l_userPrincipalsVector.add(p_contactPrincipals[i]);
					}
				}
			}
			catch (BridelinException l_exc1) {
	            throw new WorkflowException(l_exc1); 
			}
            if (l_userPrincipalsVector.size() > 0) {
                // Keeps the input order of the principals that passed.
                l_returnPrincipals = l_userPrincipalsVector.toArray(new Principal[l_userPrincipalsVector.size()]);
            }
        }
        return l_returnPrincipals;
    }

	public static ActorValue createActorValue(String p_principalId) throws WorkflowException {
		SafePrincipal l_princ = findPrincipalSafe(p_principalId);
    	// Anything that is neither a user nor a group, including an id that was not found, yields
    	// null.
    	if (l_princ.isUserOrGroup()) {
        	return l_princ.getActorValue();
    	}
    	else {
        	return null;
    	}
	}

    public static String getStringParameter(HttpServletRequest p_req, String p_name) {
        // Distinguishes an absent parameter (null) from a present one, which is read through
        // ServletUtil with "" as its default.
        if (p_req.getParameter(p_name) == null) {
            return null;
        }

        return ServletUtil.getStringParameter(p_req, p_name, "");
    }

// Searches principals by display name and/or user id
    public static PrincipalArray searchForAllPrincipals(RequestData p_rd) throws WorkflowException {
       
        PrincipalArray l_principalArray = null;
        try {
			String l_contains = ServletUtil.getStringParameter(p_rd.getReq(), "contains", "");
			String l_scope = ServletUtil.getStringParameter(p_rd.getReq(), "scope", "/");
			String l_vServer = ServletUtil.getStringParameter(p_rd.getReq(), "vserver", "");

            boolean l_searchByDisplayName = false;
            boolean l_searchByUserId = false;

            UsersUtil.SearchField l_searchField = null;

            // Both flags may be set, e.g. search properties displayname and userid give
            // DISPLAY_NAME_AND_USER_ID.
            for (PropertyName l_prop : p_rd.getSearchProperty()) {
                if ("displayname".equals(l_prop.getName())) {
                    l_searchByDisplayName = true;
                } else if (USER_ID_PREFIX.equals(l_prop.getName())) {
                    l_searchByUserId = true;
                }
            }
            if (l_searchByDisplayName && l_searchByUserId) {
            	l_searchField = UsersUtil.SearchField.DISPLAY_NAME_AND_USER_ID;
            }
            else if (l_searchByDisplayName) {
            	l_searchField = UsersUtil.SearchField.DISPLAY_NAME;
            }
            else if (l_searchByUserId) {
            	l_searchField = UsersUtil.SearchField.USER_ID;
            }
            else {
            	// At least one recognised search property is required.
            	throw new WorkflowException("No search field set");
            }

            //# If we are searching in all locations we set location to %
            if(l_vServer.equals("XY_ALL_LOCATIONS")) {
				l_vServer = "%";
			}
			
			// Scope "/" searches users and groups; "/users/" only users; "/groups/" only groups.
			boolean l_searchUsers = "/".equals(l_scope) || "/users/".equals(l_scope);
			boolean l_searchGroups = "/".equals(l_scope) || "/groups/".equals(l_scope);
			
			UsersUtil.SearchScope l_searchScope = null;
			
			if (l_searchUsers && l_searchGroups) {
				l_searchScope = UsersUtil.SearchScope.USERS_AND_GROUPS;		
			}
			else if (l_searchUsers) {
				l_searchScope = UsersUtil.SearchScope.USERS;
			}
			else if (l_searchGroups) {
				l_searchScope = UsersUtil.SearchScope.GROUPS;
			}
			    
			// Results are capped at the configured maximum.
			l_principalArray = new PrincipalArray(UsersUtil.searchForPrincipals(l_contains, l_searchScope, l_searchField, 
					l_vServer, Parameters.getMaxPrincipalSearchResults(), p_rd.getContext()), false);

			// Reaching the cap, e.g. 100 results with a maximum of 100, sets a request flag so the
			// page can say the list may be truncated.
			if(l_principalArray.getPrincipals().length >= Parameters.getMaxPrincipalSearchResults()) {
			    p_rd.getReq().setAttribute("maxPrincipalsReached", "TRUE");
			}
        }
        catch (BridelinException l_ex) {
            throw new WorkflowException(l_ex);
        }
		// Guards against a null result so callers always receive a PrincipalArray.
		if (l_principalArray == null) {
			l_principalArray = new PrincipalArray();
		}

        return l_principalArray;
    }

    public static Principal[] sortPrincipals(PrincipalArray p_principalArray, PropertyName[] p_prop, String p_languageCode) {
		// A null array sorts to an empty result; the array returned by getPrincipals() is sorted
		// in place.
		Principal[] l_principals = (p_principalArray == null) ? new Principal[0]: p_principalArray.getPrincipals();
		String l_searchOn = "";
		String l_sortMode = "DISPLAYNAME";

		//Only the first search property decides the sort mode
		if(p_prop != null && p_prop.length > 0 ) {
			l_searchOn = p_prop[0].getName();
            if (l_searchOn.equals(USER_ID_PREFIX)) {
				// Any first property other than userid, including none, keeps sorting by display
				// name.
				l_sortMode = "ID";
            }
		}

		// Ordering and collation come from PrincipalComparator with the given language code,
		// always in descending mode.
		Arrays.sort(l_principals, new PrincipalComparator(p_languageCode, l_sortMode, "DESCENDING"));

		return l_principals;
	}

    public static PrincipalArray searchForPrincipals(String p_IDCriteria, String p_displayNameCriteria,
	        String p_location, int p_maxResults, Context p_context) throws WorkflowException
	{
		PrincipalArray l_principals = new PrincipalArray();

		// An id criterion containing "$" skips the search and returns the empty array.
		if(!p_IDCriteria.contains("$")) {
			try {
			    l_principals = PrincipalManager.searchForPrincipals(p_IDCriteria, p_displayNameCriteria, p_location, p_maxResults, p_context);
			} catch (BridelinException e) {
			    throw new WorkflowException(e);
            }
		}

		return l_principals;
	}

	/**
	 * Finds a user, using PrincipalManager.findPrincipal() when the principal cache is enabled
	 * and PrincipalManager.findUser() otherwise.
	 *
	 * @param p_userPrincipalID of the user to find
	 * @return UserBase if found, null if not.
	 */
	public static UserBase findUserCached(String p_userPrincipalID)
	throws BridelinException {

		// Null or empty ids return null without any lookup.
		if (StringUtils.isNotEmpty(p_userPrincipalID)) {

			Principal   l_principal = null;

			// The flag is read once at class load, so changing the property needs a restart to
			// take effect.
			if (USE_PRINCIPAL_CACHE) {

				l_principal = PrincipalManager.findPrincipal(p_userPrincipalID);
			}
			else {

				l_principal = PrincipalManager.findUser(p_userPrincipalID);
			}

			// A found principal that is not a UserBase, such as a group, is treated as not found.
			if (l_principal != null && l_principal instanceof UserBase) {

				return (UserBase) l_principal;
			}
		}

		return null;
	}
	
	/**
	 * The ability to disable use of PrincipalManager.findPrincipal, which is where the
	 * actual caching is coming from.
	 *
	 * Uses standard boolean lookup from RuntimeProperties.
	 * true will cause the Principal Cache to be used.
	 * true is the default value if the key is not found
	 *
	 */
	private static final boolean USE_PRINCIPAL_CACHE = RuntimeProperties.getInstance().getBooleanValue("PrincipalManager.usePrincipalCache", true);

	static {
 // Registers this class with ClassVersionCache once, during class initialisation.
 ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/docflow/WorkflowWebuiCommon.java#1 $");
}

}
