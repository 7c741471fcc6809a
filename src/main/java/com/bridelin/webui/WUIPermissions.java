package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.comparators.api.AccessControlEntryComparator;
import com.bridelin.security.api.ContactList;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Group;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Property;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.URLMap;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.api.webApplication.WebApplicationManager;
import com.bridelin.storageServer.api.webApplication.WebApplicationModule;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;

import java.util.Arrays;
import java.util.Vector;

/**
  * The purpose of this class is to contain all the permissions utility stuff needed for
  * WebUI.
  *
  */
public class WUIPermissions
  {
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/WUIPermissions.java#1 $");
    }

  /**
    * Returns a string version of the principal id of the ACE
    *
    * @see getACEPrincipalDisplayName
    *
    * @param p_entry -- the entry getting referenced
    * @param p_accessControlEntry the ACE we are looking at
    * @param p_context the security context
    */
  public static String getACEPrincipalDisplayName(FileSystemEntry p_entry, AccessControlEntry p_accessControlEntry, Context p_context) throws Exception
    {
    // the principal ID of this ACE
    String l_thisAcePrincipalID = p_accessControlEntry.getPrincipalID();

    // retrieve the information
    return getPrincipalIDDisplayName(p_entry, l_thisAcePrincipalID, p_context);
    }

  /**
    * Returns a string version of the displayname of the principal.  For example, if the principal
    * is a group, need to make sure we return "(group - groupname)"
    */
  public static String getPrincipalIDDisplayName(FileSystemEntry p_entry, String l_principalID, Context p_context) throws Exception
    {
    // The entry's owner stands in for OWNER@PUBLIC and also picks the message bundle language used
    // for the whole name.
    String l_resourceOwnerID = p_entry.getEntryOwnerPrincipalID();

    return getPrincipalIDDisplayName(p_context, l_principalID, l_resourceOwnerID);
    }

  /**
    * Returns a string version of the displayname of the principal.  For example, if the principal
    * is a group, need to make sure we return "(group - groupname)"
    */
  public static String getPrincipalIDDisplayName(RequestData p_rd, String l_principalID) throws Exception
    {
    // the principal id of the file resource on which the ACE is referenced

    String l_resourceOwnerID = p_rd.getUser().getPrincipalID();

    // The logged-in user is passed as the owner here, so OWNER@PUBLIC resolves to the current
    // user, not to any entry's owner.
    return getPrincipalIDDisplayName(p_rd.getContext(), l_principalID, l_resourceOwnerID);
    }

  public static final int MAX_DEPTH = 5;

  /**
    * Get a list of collections for the given scope.
    * The list is progressively built up and returned from each frame in the recursive process.
    * The first element is the display name and the second element is the URL access name.
    * For the top level, the user scope name "All users and groups" is returned with the root scope.
    * @param p_limit the max depth for recursion
    * @param p_url the path to the scope
    * @return an array of pairs of names in each literal (i.e., progressively added) in rows of two per scope: display name, access name
    */
  public static String[][] getScopeList(BridelinServletContext p_context, int p_limit, String p_url) throws BridelinException
    {

    String[][] l_ret = new String[0][0];
    // Each recursive call lowers p_limit by one, so a start of MAX_DEPTH (5) lists at most five
    // levels below the starting scope and a limit of 0 returns an empty array.
    if (p_limit <= 0) return l_ret;

    // the mapping of the scope itself
    URLMap[] l_absurl = PrincipalManager.mapPrincipalURLSpace(p_url, "0", p_context);

    // Depth "0" maps only the scope itself; with no mapping there is nothing to list, so the
    // result is empty rather than an error.
    if (l_absurl == null || l_absurl.length == 0)
      return l_ret;

    // immediate children
    URLMap[] l_premaps = PrincipalManager.mapPrincipalURLSpace(p_url, "1", p_context);

    if (l_premaps == null || l_premaps.length == 0)
      return l_ret;


    // bifurcate into the child scopes of the one in question
    Vector l_vmaps = new Vector();

    for (int i = 0; i < l_premaps.length; i++)
      {
      // The depth "1" listing includes the scope itself, so it is dropped here to keep only true
      // children and avoid recursing into the same URL forever.
      if (l_premaps[i].getURL().equals(l_absurl[0].getURL()) == false)
        l_vmaps.add(l_premaps[i]);
      }

    // this is a file.
    if (l_vmaps.size() == 0)
      return l_ret;

    // got some children
    URLMap[] l_maps = new URLMap[l_vmaps.size()];
    l_vmaps.copyInto(l_maps);

    String[] l_urls = new String[l_maps.length];

    // filter off the prefix
    ContextConfigData l_config = p_context.getContextConfigData();
    WebApplicationModule l_app = WebApplicationManager.getWebApplicationModuleFromContextConfig(l_config);
    String l_prefix = l_app.getPrincipalServletOutPrefix();
    // When there is no prefix, l_urls stays all null; such children still get listed, with an
    // empty last segment as the fallback name and a null access name.
    if (l_prefix != null && l_prefix.length() > 0)
      {
      for (int i = 0; i < l_maps.length; i++)
        {
        String l_url = l_maps[i].getURL();
        int l_index  = l_url.indexOf(l_prefix);

        // if we found it, advance to the next element for the URL access name
        if (l_index  != -1 )
          l_url = l_url.substring(l_index + l_prefix.length());

        // A child whose URL is exactly the prefix becomes "/", which is the root scope.
        if (l_url.length() == 0)
          l_url = "/";

        l_urls[i] = l_url;
        }
      }


    // this _is_ a file!!! we are only looking for dir scopes
    Property l_resourcetype = l_maps[0].getProperty("DAV:", "resourcetype");
    // Only the first child's resourcetype is checked; if it is not a collection, the whole level
    // is treated as files and nothing is returned, not even the root entry.
    if (l_resourcetype != null)
      {
      String rt = l_resourcetype.getValue();
      if (rt != null && rt.indexOf("collection") == -1)
        return l_ret;
      }

    // this is a collection -- recurse till we run out of magic or cycles
    Vector l_entries = new Vector();

    // Generate the page-label name for this collection.
    // For the root collection, it's fixed for the top level.
    // It is sufficient to compare the URL with root
    if (p_url.equals("/"))
      l_entries.add(new String[]{getDisplayName(l_absurl[0], "All users and groups"), "/"});

    // now deal with the descendants
    for (int i = 0; i < l_maps.length; i++)
      {

      String l_lasturlsegment = "";
      // the name could also be adjusted by tacking on all the ancestors as well
      if (l_urls[i] != null && l_urls[i].length() > 0)
        l_lasturlsegment = FileSystemUtil.getBaseName(FileSystemUtil.stripTrailingSlash(l_urls[i]));

      // display name
      String l_name = getDisplayName(l_maps[i], l_lasturlsegment);

      // first level kids
      l_entries.add(new String[]{l_name, l_urls[i]});

      // subsequent level kids
      if (p_url.equals("/"))
        l_name = ".. ";
      else
        l_name = l_name + " - ";
      // Recursion uses the prefix-stripped URL, so each level's mapping runs on the access name,
      // not the full servlet URL.
      String[][] l_kids = getScopeList(p_context, p_limit - 1, l_urls[i]);
      for (int j = 0; j < l_kids.length; j++)
        {
        l_entries.add(new String[]{l_name + l_kids[j][0], l_kids[j][1]});
        }
      }

      // Every row is copied into a fresh two-column array, keeping the order display name, access
      // name in the same order the rows were added.
      l_ret = new String[l_entries.size()][2];

      for (int i = 0; i < l_entries.size(); i++)
        {
        String[] l_src = (String[]) l_entries.elementAt(i);
        l_ret[i][0] = l_src[0];
        l_ret[i][1] = l_src[1];
        }

    return l_ret;
    }

  /**
  * Return all the access control entries sorted by the translated names of the principals.
  * @param p_entry Entry you're interested in.
  * @param p_context Principal's context
  * @return the list of ACEs for the current entry
  * @throws BridelinException underlying calls lead
  */
  public static AccessControlEntry[] getSortedACEs(FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
    // When AUTHENTICATED@PUBLIC is not filtered out, the entry is asked for that ACE before
    // listing, so that principal's entry is in place before the sort.
    boolean l_allUsers = WebuiUtil.filterPrincipal("AUTHENTICATED@PUBLIC");

    if (l_allUsers) {}
    else p_entry.getAccessControlEntry("AUTHENTICATED@PUBLIC");

    // the list of ACEs
    AccessControlEntry[] l_aces = p_entry.getPrincipalAccessControlEntries();

    // sort based on the user's language - don't want to parse the entry names
    Arrays.sort(l_aces, new AccessControlEntryComparator(p_context.getContextUser().getLanguageCode()));
    return l_aces;
    }

  /**
    * Any resource can have a DAV: displayname, so retrieve it
    *
    * @param p_map the map whose displayname we are getting
    * @param p_default alternate default name if no displayname property found
    */
  private static String getDisplayName(URLMap p_map, String p_default)
    {
    Property l_displayname = p_map.getProperty("DAV:", "displayname");

    String l_name = null;
    if (l_displayname != null)
      l_name = l_displayname.getValue();

    // Only a missing displayname falls back to the default; an empty displayname is kept as is.
    if (l_name == null)
      l_name = p_default;
    return l_name;
    }

  /** Returns a string version of the displayname of the principal.  For example, if the principal
    * is a group, need to make sure we return "(group - groupname)"
    *
    * @param p_context the security context
    * @param p_principalID the principal whose displayname we're after
    * @param p_ownerID the id to use if we're really after the OWNER@PUBLIC name; its user also sources the message bundle
    * @returns the properly formatted name of the principal, based on the user's locale
    * @throws Exception the user's language code could not result in a valid message bundle
    */
  private static String getPrincipalIDDisplayName(Context p_context, String p_principalID, String p_ownerID) throws Exception
    {

    // get the user's locale
    MessageBundle l_messageBun = null;

    boolean l_isOwnerEntry = p_principalID.equals("OWNER@PUBLIC");

    // An OWNER@PUBLIC entry is resolved as the real owner, then wrapped in OWNER_FORMAT at the
    // end.
    String l_idToFind = l_isOwnerEntry ? p_ownerID : p_principalID;

    // The bundle follows p_ownerID's user even when it is not the viewer; an unknown user falls
    // back to the default bundle.
    UserBase l_user = WorkflowWebuiCommon.findUserCached(p_ownerID);
    if (l_user != null)
      {
      l_messageBun = MessageUtil.getUserMessageBundle(l_user);
      }
    else
      {
      l_messageBun = MessageUtil.getDefaultMessageBundle();
      }

    if (l_messageBun == null)
      throw new Exception("WUIPermissions:135 -- can't get message bundle");

    // the ACE principal displayname
    String l_displayName = "";

    // if ALL_PRINCIPALS@PUBLIC
    if (l_idToFind.equals("ALL_PRINCIPALS@PUBLIC"))
      {
      l_displayName = l_messageBun.getString("PUBLIC");
      }

    // if AUTHENTICATED@PUBLIC
    else if (l_idToFind.equals("AUTHENTICATED@PUBLIC"))
      {
      l_displayName = l_messageBun.getString("AUTHENTICATED");
      }

    // if there's no user
    else if (l_idToFind.equals("NO_USER@PUBLIC"))
      {
      l_displayName = l_messageBun.getString("USER_NO_USER");
      }

    // not a system-defined principalID
    else
      {
      // the principal (user, group, or ticket) whose displayname we are retrieving
      // NOTE: some principals may be ticket holders who are not yet IN the system, so they may not be retrievable
      Principal l_thisPrincipal = PrincipalManager.findPrincipal(l_idToFind);

      // if we retrieved a ticket
      if (l_thisPrincipal instanceof Ticket)
        {
        // Ticket owner id and displayname
        String l_listOwnerID = ((Ticket) l_thisPrincipal).getOwnerID();

        // some contact lists do not have an owner - is this true of tickets?
        if (l_listOwnerID != null)
          {
          // An owner ID that maps to no user is shown as the raw owner ID.
          UserBase l_listOwner = WorkflowWebuiCommon.findUserCached(l_listOwnerID);
          String l_listOwnerName = l_listOwner != null ? l_listOwner.getID() : l_listOwnerID;

          // if this ticket was created by this user
          if (p_ownerID.equals(l_listOwnerID))
            {
            l_displayName = l_messageBun.getFormattedString("XM_TICKET_FORMAT", l_thisPrincipal.getDisplayName());
            }

          // ticket created by someone else
          else
            {
            Object[] l_args =
              {
              l_listOwnerName, l_thisPrincipal.getDisplayName()
              };
            l_displayName = l_messageBun.getFormattedString("XM_OTHER_OWNEERS_TICKET_FORMAT", l_args);
            }
          }

        // ticket with no owner
        else
          {
          l_displayName = l_messageBun.getFormattedString("XM_TICKET_FORMAT", l_thisPrincipal.getDisplayName());
          }
        }

      // if it's a contact list
      else if (l_thisPrincipal instanceof ContactList)
        {
        // Contact List owner id and displayname
        String l_listOwnerID = ((ContactList) l_thisPrincipal).getOwnerID();

        // some contact lists do not have an owner - is this true of tickets?
        if (l_listOwnerID != null)
          {
          UserBase l_listOwner = WorkflowWebuiCommon.findUserCached(l_listOwnerID);
          String l_listOwnerName = l_listOwner != null ? l_listOwner.getID() : l_listOwnerID;

          // if this user owns the list
          if (p_ownerID.equals(l_listOwnerID))
            {
            l_displayName = l_messageBun.getFormattedString("GROUP_FORMAT", l_thisPrincipal.getDisplayName());
            }

          // contact list owned by someone else
          else
            {
            Object[] l_args =
              {
              l_listOwnerName, l_thisPrincipal.getDisplayName()
              };
            l_displayName = l_messageBun.getFormattedString("OTHER_OWNER_LIST_FORMAT", l_args);
            }
          }

        // contact list with no owner - this isn't probably true
        else
          {
          l_displayName = l_messageBun.getFormattedString("GROUP_FORMAT", l_thisPrincipal.getDisplayName());
          }
        }

      // a group
      else if (l_thisPrincipal instanceof Group)
        {
        l_displayName = l_messageBun.getFormattedString("GROUP_FORMAT", l_thisPrincipal.getDisplayName());
        }

      // can't map it to a principal
      else if (l_thisPrincipal == null)
        {
        // special treatment for owner
        if (l_isOwnerEntry)
          l_displayName = l_idToFind;
        else
          l_displayName = p_principalID;
        }

      // a user
      else
        {
        l_displayName = l_thisPrincipal.getDisplayName();

        // A user with an empty display name shows only the ID; otherwise the ID follows in
        // parentheses, for example "Jane Roe  (jroe)".
        if (l_displayName.equals(""))
          l_displayName = l_thisPrincipal.getID();
        else
          l_displayName += "  (" + l_thisPrincipal.getID() + ")";
        }
      }

    // if this is the owner entry
    if (l_isOwnerEntry)
      {
      l_displayName = l_messageBun.getFormattedString("OWNER_FORMAT", l_displayName);
      }

    // Every branch ends here, so group, ticket and user names alike are escaped for HTML before
    // reaching the page.
    return ServletUtil.makeHtmlSafe(l_displayName);
    }
  }
