package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.Subscription;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;
import com.bridelin.util.api.ServletUtil;

import java.sql.Timestamp;

/**
 *<p> The WebUISubscriptions class bridges the WebUI requests and the subscriptions
 * of the file system; the constants are the request parameter and attribute names.
 *<p>
 */
public class WUISubscriptions
  {
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/WUISubscriptions.java#1 $");
    }

  public static final String ACTION_SUBSCRIPTIONS    = "subs";
  public static final String SUBACTION_UNSUBSCRIBE   = "unsubscribe";
  public static final String SUBACTION_PRINT         = "printsingleframe";

  // Constants used as parameters in this JSP
  public static final String SUB_ID = "subid";
  public static final String EVENT_TYPE = "eventType";
  public static final String FREQUENCY = "frequency";
  public static final String CANCEL_TARGET = "cancelTarget";
  public static final String USER_NAME = "userName";
  public static final String USER_SUBS = "userSubs";
  public static final String SUBSCRIBE_TO = "subscribeTo";
  /**
   * Appended after a path built with no query of its own, so it starts with "&" and assumes
   * getWebuiPath already added a "?".
   */
  public static final String PARAM_SUB_ID = "&" + SUB_ID + "=";
  public static final String TYPE = "type";
  public static final String RESOURCE_TYPE = "resourceType";
  public static final String ALL_RESOURCES_TYPE = "allResourcesType";

  // Username
  public static final String USER = "user";

  public static final int UPLOAD_MOVE_DELETE = 0;
  public static final int COPY_DOWNLOAD = 1;
  public static final int COMMENT = 2;

  /**
   * Matches the value the parameter returns when subscriptions should never lapse.
   */
  public static final int DOES_NOT_EXPIRE = -1;

  /**
    * Create a Subscriptions request URL to print subscriptions
    *
    * @param p_secToken the securitytoken of the browser
    */
  static public String getPrintWebuiSubscriptionsPath(String p_secToken)
    {
    return WebuiUtil.getWebuiPath(ACTION_SUBSCRIPTIONS, SUBACTION_PRINT, p_secToken);
    }

  /**
    * Create a Subscriptions request URL to remove a subscription
    *
    * @param p_subID -- the subscription id number
    * @param p_entryName -- the name of the entry being removed
    * @param p_securityToken the securitytoken of the browser
    */
  public static String getDeleteSubscriptionPath(int p_subID, String p_entryName, String p_securityToken)
    {
    String l_unsubscribePath = WebuiUtil.getWebuiPath(p_entryName, ACTION_SUBSCRIPTIONS, SUBACTION_UNSUBSCRIBE, null, p_securityToken) + PARAM_SUB_ID + p_subID;
    return l_unsubscribePath;
    }

  /**
    * Retrieve the notification report offset in hours.
    *
    * @throws BridelinException if it fails trying to get the value of getNotificationReportOffsetSeconds
    */
  public static int getReportOffset() throws BridelinException
    {
    // Integer division drops any partial hour; for example 5400 seconds gives 1.
    return Parameters.getNotificationReportOffsetSeconds() / 3600;
    }



  /**
    * Get the number of subscriptions for the file system entry
    *
    * @param p_entry the subject of the subscriptions
    * @throws BridelinException if one is encountered while getting the subscriptions
    */
  public static int getNumSubscriptions(FileSystemEntry p_entry) throws BridelinException
    {
    Subscription[] subs = p_entry.getSubscriptions();
    // A null array from the entry counts as zero subscriptions.
    return (subs != null) ? subs.length : 0;
    }

  /**
    * Return the expiration date based on the default subscription expiration seconds, counted from the current GMT time
    *
    *@return the expiration date (or Subscription.DOES_NOT_EXPIRE)
    */
  public static Timestamp getSubscriptionExpiration()
    {
    int l_expirationSeconds = Parameters.getSubscriptionsDefaultExpirationSeconds();

    if (l_expirationSeconds == DOES_NOT_EXPIRE)
      return  Subscription.DOES_NOT_EXPIRE;

    Timestamp l_now = ServletUtil.getGMT();
    // The 1000L makes the multiplication long; an int product would overflow for periods past
    // about 24 days.
    return new Timestamp(l_now.getTime() + (l_expirationSeconds * 1000L));
    }


  /**
   * Dispatcher that routes doing methods to print methods as per subaction
   * resulting from parsing theoriginal URL
   *
   * @param p_rd the request data
   */
  protected static void dispatchSubscriptions(RequestData p_rd) throws Exception
    {
    // When subscriptions are turned off, no subaction runs and only the error page is shown.
    if(Parameters.isSubscriptionsEnabled())
      {
      // Unsubscribing
      if(p_rd.getSubaction().equals(SUBACTION_UNSUBSCRIBE))
        {
        doRemoveSubscription(p_rd);
        }
      // Printing user subscriptions
      else if(p_rd.getSubaction().equals(SUBACTION_PRINT))
        {
        printSubscriptions(p_rd);
        }
      else
        throw new Exception("Invalid subaction for subscriptions ("+p_rd.getSubaction()+")");
      }

    else
      JSPManager.doJSP("error.jsp", p_rd, "SUBSCRIPTIONS_NOTIFICATION_ENGINE_DISABLED");
    }

  /**
    * Print the current subscriptions, in a table
    *
    * @param p_rd the request data
    */
  protected static void printSubscriptions(RequestData p_rd) throws Exception
    {
    // Users cannot access subscriptions of other users
    String l_user = p_rd.getReq().getParameter(USER);
    // Someone is trying to set a different user rather than who is logged in.
    boolean l_hasOtherUser = ((l_user != null) && (l_user.length() > 0));

    // Someone is trying to access another user's subscriptions
    if(l_hasOtherUser)
      {
      // A user parameter is never used to pick whose subscriptions are read; it only forces a
      // failure for unauthenticated or failed-auth requests.
      String l_accessingUser = p_rd.getContext().getContextUser().getPrincipalID();

      // No one is logged in to access
      if(p_rd.getContext().getAuthFailed() ||  l_accessingUser.equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID))
        throw new EntryReadException(p_rd.getVirtualServer(), p_rd.getEntryName(),
          p_rd.getContext());
      }

    // Subscriptions always come from the request's own user, whatever user parameter was sent.
    Subscription[] l_allUserSubs = FileSystem.getSubscriptions(p_rd.getUser().getPrincipalID(), p_rd.getContext());

    // Start by requesting to see all resources
    p_rd.getReq().setAttribute(USER_NAME, p_rd.getUser().getDisplayName());
    p_rd.getReq().setAttribute(TYPE, ALL_RESOURCES_TYPE);

    printSubscriptions(p_rd, l_allUserSubs);
    }

  // Remove a subscription for a user
  private static void doRemoveSubscription(RequestData p_rd) throws Exception
    {
    // Removal runs first so the listing that follows no longer shows the deleted subscription.
    removeSubscription(p_rd);
    printSubscriptions(p_rd);
    }

  // Do the actual removal of the subscription
  private static void removeSubscription(RequestData p_rd) throws Exception
    {
    // Get the subscription id that we want to delete
    int l_id = ServletUtil.getIntParameter(p_rd.getReq(), SUB_ID, -1);
    FileSystemEntry l_entry = p_rd.getEntry();

    // Check to see if we are super admin
    boolean l_isSuperUser = p_rd.getContext().getContextFileSystemSecurityManager6() instanceof FileSystemAdminSecurityManager;

    // A super admin may delete any subscription on the entry; others see only their own, so a
    // foreign ID matches nothing and nothing is deleted.
    Subscription[] l_subs = l_isSuperUser ?
      l_entry.getSubscriptions() :
      l_entry.getSubscriptions(p_rd.getUser().getPrincipalID());

    // Try to find the subscription to delete
    for (int i = 0; i < l_subs.length; ++i)
      if (l_subs[i].getID() == l_id)
        l_subs[i].delete();
    }

  // Print a user's current subscriptions.  This will display
  // some additional text for the user to help make more subscriptions
  private static void printSubscriptions(RequestData p_rd, Subscription[] p_allUserSubs) throws Exception
    {
    p_rd.getReq().setAttribute(CANCEL_TARGET, WebuiUtil.getBackPath(p_rd, p_rd.getEntryName()));

    p_rd.getReq().setAttribute(USER_SUBS, p_allUserSubs);

    String l_allowCreate = "true";

    p_rd.getReq().setAttribute("allowcreate", l_allowCreate);
    p_rd.getReq().setAttribute("requestData", p_rd);


    // Sent as the strings "TRUE" or "FALSE" rather than a boolean for the JSP to test.
    p_rd.getReq().setAttribute("isSuperUser", p_rd.getContext().getContextFileSystemSecurityManager6() instanceof FileSystemAdminSecurityManager ? "TRUE" : "FALSE");

    JSPManager.doJSP("subscriptionslisting.jsp", p_rd);
    }


  }
