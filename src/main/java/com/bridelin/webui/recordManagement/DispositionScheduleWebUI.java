/*
 * Serves the web pages that show a record's or record folder's disposition schedule, freeze or
 * unfreeze it, and reverse its cutoff. dispatch routes each request by its subaction. A print
 * method checks that the entry is a record or record folder, stores page data as request
 * attributes and hands off to a JSP. A do method makes the change through DispositionManager, then
 * shows the view page on success or shows its form again with an error map. Frozen, cutoff and
 * display state are derived from the states DispositionManager reports for the request's entry,
 * read again on each call. Any exception reaching dispatch rolls back the request context and
 * shows a generic error page.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.recordsManagement.disposition.AlreadyFrozenException;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionManager;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionRule;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionSchedule;
import com.bridelin.storageServer.api.recordsManagement.disposition.NotFrozenException;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.AccededState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.CutoffState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.DestroyedState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FrozenState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FutureAccedeState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FutureDestroyState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.FutureTransferState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.NotFrozenState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingAccedeState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingDestroyState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PendingTransferState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.PreCutoffState;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.State;
import com.bridelin.storageServer.api.recordsManagement.disposition.states.TransferredState;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.Details;
import com.bridelin.webui.JSPManager;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webui.WebuiUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Has only static members, and each method acts on the entry and context carried by the
 * RequestData it is given.
 */
public class DispositionScheduleWebUI
  {
  static{ClassVersionCache.addClass( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/DispositionScheduleWebUI.java#1 $");}

  /**
   * Action name used in every URL this class builds; the subaction constants below it select the
   * handler in dispatch.
   */
  public final static String ACTION_DISPOSITION_SCHEDULE =  "dispositionSchedule";
  public final static String SUBACTION_VIEW =               "view";
  public final static String SUBACTION_FREEZE =             "freeze";
  public final static String SUBACTION_DO_FREEZE =          "doFreeze";
  public final static String SUBACTION_PENDING_EVENTS =     "pendingEvents";
  /**
   * Requests and built URLs carry the string values "removeCutoff" and "doRemoveCutoff", not the
   * constant names, so changing a value breaks any link built with it.
   */
  public final static String SUBACTION_DO_REVERSE_CUTOFF =  "doRemoveCutoff";
  public final static String SUBACTION_REVERSE_CUTOFF =     "removeCutoff";

  /**
   * From here on the names are request attribute and parameter keys shared with the JSPs, so
   * renaming one means changing the page that reads it as well.
   */
  public final static String CANCEL_TARGET =                "cancelTarget";
  public final static String FORM_TARGET =                  "formTarget";         //target for inner form
  public final static String REVERSE_CUTOFF_TARGET =        "reverseCutoffTarget";
  public final static String UNTRANSFER_TARGET =            "untransferTarget";
  public final static String DR_DATA =                      "drData";
  public final static String ERROR_MAP =                    "errorMap";
  /**
   * Request parameter holding the reason the user typed for a freeze, an unfreeze or a cutoff
   * reversal.
   */
  public final static String COMMENT =                      "comment";
  public final static String DISPOSITION_SCHEDULE =         "dispositionSchedule";
  public final static String DISPOSITION_STATES =           "dispositionStates";
  public final static String IS_FROZEN =                    "isFrozen";
  public final static String IS_CUTOFF =                    "isCutoff";
  public final static String FROZEN_STATES =                "frozenStates";
  public final static String NOT_FROZEN_STATES =            "notFrozenStates";
  public final static String CAN_FREEZE =                   "canFreeze";
  public final static String CAN_UNFREEZE =                 "canUnfreeze";
  public final static String UNTRANSFER_ENABLED =           "untransferEnabled";

  /**
   * Routes on the exact subaction string. An unknown subaction throws, and that exception is
   * handled by the same catch as any other failure below.
   */
  public static void dispatch( RequestData p_rd)
    throws Exception
    {
    try
      {
      if( p_rd.getSubaction().equals( SUBACTION_VIEW))
        {
        printViewSchedule( p_rd);
        }
      else if( p_rd.getSubaction().equals( SUBACTION_FREEZE))
        {
        printFreeze( p_rd);
        }
      else if( p_rd.getSubaction().equals( SUBACTION_DO_FREEZE))
        {
        doFreeze( p_rd);
        }
      else if( p_rd.getSubaction().equals( SUBACTION_REVERSE_CUTOFF))
        {
        printReverseCutoff( p_rd);
        }
      else if( p_rd.getSubaction().equals( SUBACTION_DO_REVERSE_CUTOFF))
        {
        doReverseCutoff( p_rd);
        }
      else
        {
        throw( new Exception( "DispositionRule:49 - invalid subaction for DispositionRule"));
        }
      }

    catch( Exception l_e)
      {
      // Rollback runs before the error page so a failed freeze or reversal leaves no partial
      // change behind. A failure during rollback is only logged, so the original error is still
      // logged and reported.
      try
        {
        p_rd.getContext().rollbackContext();
        }
      catch( BridelinException l_xe)
        {
        WebuiLog.logError( "DispositionRule:53", "An unexpected exception was caught while rolling back context", l_xe);
        }

      WebuiLog.logError( "DispositionRule:57", "An unexpected exception was caught in DispositionRule", l_e);

      // The user always sees this one generic message key whatever failed; the details go only to
      // the log.
      WebuiServlet.printErrorPage( p_rd, "UNKNOWN_DISPOSITION_RULE_ERROR", false);
      }
    }

  /**
   * Builds the link to the view page for a named file, passing the go-back target and security
   * token through unchanged.
   */
  public static String getViewScheduleURL( String p_fileName, String p_goBackTo, String p_securityToken)
    {
    return( WebuiUtil.getWebuiPath( p_fileName, ACTION_DISPOSITION_SCHEDULE, SUBACTION_VIEW, p_goBackTo, p_securityToken));
    }

  /**
   * Builds the link that opens the freeze form directly, in the same way as getViewScheduleURL.
   */
  public static String getFreezeURL( String p_fileName, String p_goBackTo, String p_securityToken)
    {
    return( WebuiUtil.getWebuiPath( p_fileName, ACTION_DISPOSITION_SCHEDULE, SUBACTION_FREEZE, p_goBackTo, p_securityToken));
    }

  /**
   * Returns the assigned rule's name, or the localized "UNASSIGNED" text when there is no schedule
   * or no rule. It returns an empty string when the entry is neither a record nor a record folder.
   */
  public static String getPrintableSchedule( RequestData p_rd)
      throws BridelinException
    {
    String l_ret = "";
    DispositionRule l_rule = null;
    // With no schedule, l_rule stays null, so the check below sets the same "UNASSIGNED" text a
    // second time and the result is unchanged.
    if(isRecord(p_rd.getEntry(),p_rd.getContext()) || isRecordFolder(p_rd.getEntry(), p_rd.getContext()))
      {
      DispositionSchedule l_sched = DispositionManager.getDispositionSchedule( p_rd.getEntry(), p_rd.getContext());
      if( l_sched == null)
        {
        l_ret = p_rd.getMessageBundle().getString( "UNASSIGNED");
        }
      else
        {
        l_rule = l_sched.getDispositionRule( p_rd.getContext());
        }
      if( l_rule == null)
        {
        l_ret = p_rd.getMessageBundle().getString( "UNASSIGNED");
        }
      else
        {
        l_ret = l_rule.getName( p_rd.getContext());
        }
      }
    return( l_ret);
    }

  /**
   * True when at least one FrozenState is among the entry's states; for example, states
   * [PreCutoffState, FrozenState] give a list of one, so the result is true.
   */
  public static boolean isEntryFrozen( RequestData p_rd)
      throws BridelinException
    {
    boolean l_frozen = false;
    ArrayList l_frozenStates = getFrozenStates( p_rd);

    if(l_frozenStates.isEmpty() == false)
      {
      l_frozen = true;
      }

    return( l_frozen);
    }

  /**
   * Same test as isEntryFrozen, applied to CutoffState entries.
   */
  public static boolean isEntryCutoff( RequestData p_rd)
      throws BridelinException
    {
    boolean l_cutoff = false;
    ArrayList l_cutoffStates = getCutoffStates( p_rd);

    if(l_cutoffStates.isEmpty() == false)
      {
      l_cutoff = true;
      }
      
    return( l_cutoff);
    }

  /**
   * Keeps the states that are FrozenState instances, in the order DispositionManager returned
   * them. A null state array gives an empty list, never null, so callers can use isEmpty without a
   * null check.
   */
  public static ArrayList getFrozenStates( RequestData p_rd)
      throws BridelinException
    {
    State l_allStates[] = DispositionManager.getStates( p_rd.getEntry(), p_rd.getContext());
    ArrayList l_frozenStates = new ArrayList();
    if( l_allStates != null)
      {
      for( int i = 0; i < l_allStates.length; i++)
        {
        if( l_allStates[i] instanceof FrozenState)
          {
          l_frozenStates.add( l_allStates[i]);
          }
        }
      }
    return( l_frozenStates);
    }
  
  /**
   * Same filtering as getFrozenStates, keeping CutoffState instances.
   */
  public static ArrayList getCutoffStates( RequestData p_rd)
      throws BridelinException
    {
    State l_allStates[] = DispositionManager.getStates( p_rd.getEntry(), p_rd.getContext());
    ArrayList l_cutoffStates = new ArrayList();
    if( l_allStates != null)
      {
      for( int i = 0; i < l_allStates.length; i++)
        {
        if( l_allStates[i] instanceof CutoffState)
          {
          l_cutoffStates.add( l_allStates[i]);
          }
        }
      }
    return( l_cutoffStates);
    }    
    
  /**
   * Same filtering as getFrozenStates, keeping NotFrozenState instances; the view page receives
   * this list alongside the frozen ones.
   */
  public static ArrayList getNotFrozenStates( RequestData p_rd)
      throws BridelinException
    {
    State l_allStates[] = DispositionManager.getStates( p_rd.getEntry(), p_rd.getContext());
    ArrayList l_notfrozenStates = new ArrayList();
    if( l_allStates != null)
      {
      for( int i = 0; i < l_allStates.length; i++)
        {
        if( l_allStates[i] instanceof NotFrozenState)
          {
          l_notfrozenStates.add( l_allStates[i]);
          }
        }
      }
    return( l_notfrozenStates);
    }

  /**
   * Retrieves all the disposition states on the request's entry and
   * parses them.  Returns a Vector of Strings, each String in the Vector matches one 
   * State. 
   */
  public static Vector getDispositionStatesForDisplay( RequestData p_rd) throws BridelinException
    {
    MessageBundle    l_msgBun  = p_rd.getMessageBundle();
    Context          l_context = p_rd.getContext();
    State[] l_states = DispositionManager.getStates( p_rd.getEntry(), l_context);
    Vector l_ret = null;

    // A null state array skips the loop and leaves l_ret null; it is replaced with an empty Vector
    // further down.
    if( l_states != null)
      {
      l_ret = new Vector( l_states.length);

      //parse each State and add to the return Vector
      for( int i = 0; i < l_states.length; i++)
        {
        // Each branch picks a message key and its arguments. Accede and transfer states pass
        // location then date, and cutoff, destroy and pre-cutoff states pass the date alone. A
        // state of a type not listed here adds nothing.
        if( l_states[i] instanceof AccededState)
          {
          AccededState    l_as      = (AccededState)l_states[i];
          String          l_date    = WebuiUtil.getCalendarString( l_as.getAccedeDateOccurred( l_context), p_rd);
          String          l_loc     = l_as.getAccedeLocation( l_context);
          l_ret.add( l_msgBun.getFormattedString( "DISPOSITION_STATE_ACCEDED", new String[] { l_loc, l_date}));
          }

        else if( l_states[i] instanceof CutoffState)
          {
          CutoffState     l_cs      = (CutoffState)l_states[i];
          String          l_date    = WebuiUtil.getCalendarString( l_cs.getCutoffDateOccurred( l_context), p_rd);
          l_ret.add( l_msgBun.getFormattedString( "DISPOSITION_STATE_CUTOFF", l_date));
          }

        else if( l_states[i] instanceof DestroyedState)
          {
          DestroyedState  l_ds      = (DestroyedState)l_states[i];
          String          l_date    = WebuiUtil.getCalendarString( l_ds.getDestroyedDateOccurred( l_context), p_rd);
          l_ret.add( l_msgBun.getFormattedString( "DISPOSITION_STATE_DESTROYED", l_date));
          }

        else if( l_states[i] instanceof FrozenState)
          {
          FrozenState     l_fs      = (FrozenState)l_states[i];
          // An empty date or comment array gives an empty string, so the message still gets both
          // of its arguments. With dates [t1, t2], only t2 is shown.
          Timestamp[]     l_freezeDates = l_fs.getFreezeDates( l_context);
          String          l_date    = "";
          if( l_freezeDates.length > 0)
            {
            l_date = WebuiUtil.getCalendarString( l_freezeDates[ l_freezeDates.length - 1], p_rd); // most recent freeze
            }
          String[]        l_comments = l_fs.getFreezeComments( l_context);
          String          l_comment = "";
          if( l_comments.length > 0)
            {
            l_comment = l_comments[ l_comments.length - 1]; // most recent freeze comment
            }
          l_ret.add( l_msgBun.getFormattedString( "DISPOSITION_STATE_FROZEN", new String[] { l_date, l_comment}));
          }

        else if( l_states[i] instanceof FutureAccedeState)
          {
          FutureAccedeState     l_fas       = (FutureAccedeState)l_states[i];
          String          l_date    = WebuiUtil.getCalendarString( l_fas.getAccedeDateExpected( l_context), p_rd);
          String          l_loc     = l_fas.getAccedeLocation( l_context);
          l_ret.add( l_msgBun.getFormattedString( "DISPOSITION_STATE_FUTURE_ACCEDE", new String[] { l_loc, l_date}));
          }

        else if( l_states[i] instanceof FutureDestroyState)
          {
          FutureDestroyState     l_fds    = (FutureDestroyState)l_states[i];
          String          l_date    = WebuiUtil.getCalendarString( l_fds.getDestroyDateExpected( l_context), p_rd);
          l_ret.add( l_msgBun.getFormattedString( "DISPOSITION_STATE_FUTURE_DESTROY", l_date));
          }

        else if( l_states[i] instanceof FutureTransferState)
          {
          FutureTransferState     l_fts     = (FutureTransferState)l_states[i];
          String          l_date    = WebuiUtil.getCalendarString( l_fts.getTransferDateExpected( l_context), p_rd);
          String          l_loc     = l_fts.getTransferLocation( l_context);
          l_ret.add( l_msgBun.getFormattedString( "DISPOSITION_STATE_FUTURE_TRANSFER", new String[] { l_loc, l_date}));
          }

        else if( l_states[i] instanceof NotFrozenState)
          {
          NotFrozenState     l_nfs    = (NotFrozenState)l_states[i];
          // Mirrors the frozen branch, using the unfreeze dates and comments.
          Timestamp[]     l_unfreezeDates = l_nfs.getUnfreezeDates( l_context);
          String          l_date          = "";
          if( l_unfreezeDates.length > 0)
            {
            l_date = WebuiUtil.getCalendarString( l_unfreezeDates[ l_unfreezeDates.length - 1], p_rd); // most recent unfreeze
            }
          String[]        l_comments      = l_nfs.getUnfreezeComments( l_context);
          String          l_comment       = "";
          if( l_comments.length > 0)
            {
            l_comment = l_comments[ l_comments.length - 1]; // most recent unfreeze comment
            }
          l_ret.add( l_msgBun.getFormattedString( "DISPOSITION_STATE_UNFROZEN", new String[] { l_date, l_comment}));
          }

        else if( l_states[i] instanceof PendingAccedeState)
          {
          PendingAccedeState     l_pas    = (PendingAccedeState)l_states[i];
          String          l_date    = WebuiUtil.getCalendarString( l_pas.getAccedeDateExpected( l_context), p_rd);
          String          l_loc     = l_pas.getAccedeLocation( l_context);
          l_ret.add( l_msgBun.getFormattedString( "DISPOSITION_STATE_PENDING_ACCEDE", new String[] { l_loc, l_date}));
          }

        else if( l_states[i] instanceof PendingDestroyState)
          {
          PendingDestroyState     l_pds    = (PendingDestroyState)l_states[i];
          String          l_date    = WebuiUtil.getCalendarString( l_pds.getDestroyDateExpected( l_context), p_rd);
          l_ret.add( l_msgBun.getFormattedString( "DISPOSITION_STATE_PENDING_DESTROY", l_date));
          }

        else if( l_states[i] instanceof PendingTransferState)
          {
          PendingTransferState     l_pts     = (PendingTransferState)l_states[i];
          String          l_date    = WebuiUtil.getCalendarString( l_pts.getTransferDateExpected( l_context), p_rd);
          String          l_loc     = l_pts.getTransferLocation( l_context);
          l_ret.add( l_msgBun.getFormattedString( "DISPOSITION_STATE_PENDING_TRANSFER", new String[] { l_loc, l_date}));
          }

        else if( l_states[i] instanceof PreCutoffState)
          {
          PreCutoffState     l_pcs     = (PreCutoffState)l_states[i];
          String          l_date    = WebuiUtil.getCalendarString( l_pcs.getCutoffDateExpected( l_context), p_rd);
          l_ret.add( l_msgBun.getFormattedString( "DISPOSITION_STATE_PRE_CUTOFF", l_date));
          }

        else if( l_states[i] instanceof TransferredState)
          {
          TransferredState     l_ts     = (TransferredState)l_states[i];
          String          l_date    = WebuiUtil.getCalendarString( l_ts.getTransferDateOccurred( l_context), p_rd);
          String          l_loc     = l_ts.getTransferLocation( l_context);
          l_ret.add( l_msgBun.getFormattedString( "DISPOSITION_STATE_TRANSFERRED", new String[] { l_loc, l_date}));
          }
        }
      }

    // Together with the next check, this guarantees the caller never gets null or an empty Vector.
    // When no state matched a branch, the result holds the single "not available" message.
    if( l_ret == null)
      {
      l_ret = new Vector();
      }

    if( l_ret.isEmpty())
      {
      l_ret.add( l_msgBun.getString( "DISPOSITION_STATE_NOT_AVAILABLE"));
      }

    return( l_ret);
    }

  /**
   * Sets every attribute the view JSP reads, then renders it. An entry that is neither a record
   * nor a record folder gets an error page instead.
   */
  private static void printViewSchedule( RequestData p_rd)
    throws Exception
    {
    FileSystemEntry l_entry = p_rd.getEntry();
    if( isRecord(l_entry,p_rd.getContext()) || isRecordFolder(l_entry, p_rd.getContext()))
      {
      DispositionRuleData l_drData = getRuleData( p_rd); 

      // Cancel leaves the schedule pages and returns to the entry's details page.
      p_rd.getReq().setAttribute( CANCEL_TARGET, Details.getPrintDetailsPath( p_rd));
      // The view page's form posts to the freeze form, not to doFreeze, so the user always passes
      // through the form that asks for a reason.
      p_rd.getReq().setAttribute( FORM_TARGET, WebuiUtil.getWebuiPath( p_rd, ACTION_DISPOSITION_SCHEDULE, SUBACTION_FREEZE));
      p_rd.getReq().setAttribute( REVERSE_CUTOFF_TARGET, WebuiUtil.getWebuiPath( p_rd, ACTION_DISPOSITION_SCHEDULE, SUBACTION_REVERSE_CUTOFF));   
      p_rd.getReq().setAttribute( DR_DATA, l_drData);
      // Stored under a literal key rather than a constant, so the JSP must use this exact name.
      p_rd.getReq().setAttribute( "phaseDataContainers", l_drData.getPhaseDataContainers( p_rd));
      // The boolean is autoboxed to a Boolean attribute. Each of these helpers reads the entry's
      // states again from DispositionManager.
      p_rd.getReq().setAttribute( IS_FROZEN, isEntryFrozen( p_rd));
      p_rd.getReq().setAttribute( IS_CUTOFF, isEntryCutoff( p_rd));   
      p_rd.getReq().setAttribute( UNTRANSFER_TARGET, Untransfer.getUntransferExistingRecordURL( p_rd));
      p_rd.getReq().setAttribute( UNTRANSFER_ENABLED,  Untransfer.isUntransferEnabled(p_rd.getEntry(),p_rd) );

      // A null or empty rule ID is taken to mean no rule is assigned. In that case both permission
      // flags are forced off, whatever the user's rights.
      if(l_drData.getRuleID() != null && l_drData.getRuleID().equals("") != true)
        {
        p_rd.getReq().setAttribute( CAN_FREEZE, canFreeze( p_rd));
        p_rd.getReq().setAttribute( CAN_UNFREEZE, canUnFreeze( p_rd));
        }
      else
        {
        //no rule assigned, so force both to false
        p_rd.getReq().setAttribute( CAN_FREEZE, Boolean.FALSE);
        p_rd.getReq().setAttribute( CAN_UNFREEZE, Boolean.FALSE);
        }
      // The raw State lists are passed to the page so it can show freeze and unfreeze details
      // beyond the summary flags.
      p_rd.getReq().setAttribute( FROZEN_STATES, getFrozenStates( p_rd));
      p_rd.getReq().setAttribute( NOT_FROZEN_STATES, getNotFrozenStates( p_rd));
      
      JSPManager.doJSP( "rm_disp_schedule_view.jsp", p_rd);
      }
    else
      {
      WebuiServlet.printErrorPage( p_rd, "DISPOSITION_SCHEDULE_REQUIRES_RECORD", false);
      }
    }

  /**
   * Passes an empty map, so the freeze JSP always receives a non-null error map.
   */
  private static void printFreeze(RequestData p_rd) throws Exception
    {
    printFreeze(p_rd, new HashMap());
    }

  /**
   * p_errMap holds message keys, with null values, that doFreeze collected. The page shows them
   * above the form.
   */
  private static void printFreeze(RequestData p_rd, HashMap p_errMap) throws Exception
    {
    FileSystemEntry l_entry = p_rd.getEntry();
    if( isRecord(l_entry,p_rd.getContext()) || isRecordFolder(l_entry, p_rd.getContext()))
      {
      DispositionRuleData l_drData = getRuleData( p_rd); 

      // Cancel here returns to the schedule view rather than the details page.
      p_rd.getReq().setAttribute( CANCEL_TARGET, WebuiUtil.getWebuiPath( p_rd, ACTION_DISPOSITION_SCHEDULE, SUBACTION_VIEW));
      p_rd.getReq().setAttribute( FORM_TARGET, WebuiUtil.getWebuiPath( p_rd, ACTION_DISPOSITION_SCHEDULE, SUBACTION_DO_FREEZE));
      p_rd.getReq().setAttribute( DR_DATA, l_drData);
      p_rd.getReq().setAttribute( ERROR_MAP, p_errMap);
      p_rd.getReq().setAttribute( IS_FROZEN, isEntryFrozen( p_rd));

      if(l_drData.getRuleID() != null && l_drData.getRuleID().equals("") != true)
        {
        p_rd.getReq().setAttribute( CAN_FREEZE, canFreeze( p_rd));
        p_rd.getReq().setAttribute( CAN_UNFREEZE, canUnFreeze( p_rd));
        }
      else
        {
        //no rule assigned, so force both to false
        p_rd.getReq().setAttribute( CAN_FREEZE, Boolean.FALSE);
        p_rd.getReq().setAttribute( CAN_UNFREEZE, Boolean.FALSE);
        }

      JSPManager.doJSP( "rm_disp_schedule_freeze.jsp", p_rd);
      }
    else
      {
      WebuiServlet.printErrorPage( p_rd, "DISPOSITION_SCHEDULE_REQUIRES_RECORD", false);
      }
    }

  /**
   * Builds a DispositionRuleData from the request, and prepopulates it from the rule only when
   * both a schedule and a rule exist. Otherwise it holds only what the constructor fills in.
   */
  private static DispositionRuleData getRuleData(RequestData p_rd) throws Exception
    {
    FileSystemEntry l_entry = p_rd.getEntry();
    DispositionRule l_rule = null;
    DispositionRuleData l_drData =  null;

    DispositionSchedule l_schedule = DispositionManager.getDispositionSchedule( l_entry, p_rd.getContext());
    if( l_schedule != null)
      {
      l_rule = l_schedule.getDispositionRule( p_rd.getContext());
      }
    l_drData = new DispositionRuleData( p_rd);
    if( l_rule != null)
      {
      l_drData.prepopulateForm( p_rd, l_rule);
      }
    return( l_drData);
    }

  /**
   * A single submit toggles the freeze: an entry that is frozen now is unfrozen, and one that is
   * not frozen is frozen. Each failure becomes a message key in l_errs, which decides which page
   * is shown next.
   */
  private static void doFreeze( RequestData p_rd) throws Exception
    {
    FileSystemEntry l_entry = p_rd.getEntry();
    HashMap l_errs = new HashMap();
    if( isRecord(l_entry,p_rd.getContext()) || isRecordFolder(l_entry, p_rd.getContext()))
      {
      String l_comment = ServletUtil.getStringParameter( p_rd.getReq(), COMMENT, "");
      // A blank or whitespace-only reason, such as "   ", trims to "" and blocks the change before
      // any state is read.
      if( l_comment.trim().equals( ""))
        {
        l_errs.put( "REASON_FOR_DISPOSITION_SCHEDULE_FREEZE_REQUIRED", null);
        }
      else
        {
        try
          {
          // The frozen state is read at submit time, so the direction follows the entry's current
          // state, not the one the form displayed.
          if( isEntryFrozen( p_rd))
            { 
            //need to unfreeze
            if( canUnFreeze( p_rd))
              {
              DispositionManager.unfreeze( p_rd.getEntry(), l_comment, p_rd.getContext()); 
              }
            else
              {
              l_errs.put( "NO_PERMISSION_FOR_UNFREEZE", null);
              }
            }
          else
            { 
            //need to freeze
            if( canFreeze( p_rd))
              { 
              DispositionManager.freeze( p_rd.getEntry(), l_comment, p_rd.getContext()); 
              }
            else
              {
              l_errs.put( "NO_PERMISSION_FOR_FREEZE", null);
              }
            }
          }

        catch( NotFrozenException l_nfe) 
          { 
          l_errs.put( "DISPOSITION_SCHEDULE_NOT_FROZEN", null);
          }

        catch( AlreadyFrozenException l_afe) 
          { 
          l_errs.put( "DISPOSITION_SCHEDULE_ALREADY_FROZEN", null);
          }
        }

      // On success the view page is rendered with freshly read state; otherwise the freeze form is
      // shown again with the collected errors.
      if( l_errs.isEmpty())
        {
        printViewSchedule( p_rd);
        }
      else
        {
        printFreeze( p_rd, l_errs);
        }
      }
    else
      {
      WebuiServlet.printErrorPage( p_rd, "DISPOSITION_SCHEDULE_REQUIRES_RECORD", false);
      }
    }
  
  /**
   * Reverses cutoff on a record or record folder whose parent directory is not a record folder. A
   * reason is required, and after the reversal a comment naming the user and the reason is added
   * to the entry.
   */
  private static void doReverseCutoff( RequestData p_rd) throws Exception
    {
    FileSystemEntry l_entry = p_rd.getEntry();
    HashMap l_errs = new HashMap();
    if( isRecord(l_entry,p_rd.getContext()) || isRecordFolder(l_entry, p_rd.getContext()))
      {
      // The parent is looked up by name on the entry's virtual server and cast to a directory
      // before the record-folder test.
      FileSystemDirectory l_directory = (FileSystemDirectory)FileSystem.findEntry( l_entry.getVirtualServer(), FileSystemUtil.getParentFullName( l_entry.getName()), false, p_rd.getContext());
      if ( isRecordFolder( l_directory, p_rd.getContext() )) {
          // This check renders an error page and returns at once, rather than showing the reversal
          // form again with an error map.
          WebuiServlet.printErrorPage( p_rd, "REVERSE_CUTOFF_REQUIRES_RECORD_NOT_IN_RECORD_FOLDER", false);
          return;
      }
      
      String l_comment = ServletUtil.getStringParameter( p_rd.getReq(), COMMENT, "");
      if( l_comment.trim().equals( ""))
        {
        l_errs.put( "XM_MESSAGE_RM_ERROR_REASON_FOR_REVERSING_CUTOFF_REQUIRED", null);
        }
      else
        {
        try
          {
          // The entry comment is created only after reverseCutoff returns; if that call throws, no
          // comment is written.
          DispositionManager.reverseCutoff( l_entry, true, p_rd.getContext());
          // The comment is stored under the user's principal ID, and its text is formatted from
          // the user's display name and the typed reason.
          l_entry.createComment( p_rd.getContext().getContextUser().getPrincipalID(),
              p_rd.getMessageBundle().getFormattedString( "REVERSE_CUTOFF_COMMENT", 
                  new String[]{ p_rd.getContext().getContextUser().getDisplayName(), l_comment }) );
          }

        catch( NotFrozenException l_nfe) 
          { 
          l_errs.put( "DISPOSITION_SCHEDULE_NOT_FROZEN", null);
          }

        catch( AlreadyFrozenException l_afe) 
          { 
          l_errs.put( "DISPOSITION_SCHEDULE_ALREADY_FROZEN", null);
          }    
        }
      
      if( l_errs.isEmpty())
        {
        printViewSchedule( p_rd);
        }
      else
        {
        // Errors show the reversal form again, using the overload that accepts an error map.
        printReverseCutoff( p_rd, l_errs);
        }
      }
    else
      {
      WebuiServlet.printErrorPage( p_rd, "DISPOSITION_SCHEDULE_REQUIRES_RECORD", false);
      }
    }
  
  private static void printReverseCutoff( RequestData p_rd) throws Exception
    {
    // Passes null as the error map, so on first display the reversal JSP receives a null ERROR_MAP
    // attribute, unlike printFreeze's empty map.
    printReverseCutoff( p_rd, null);
    }

  private static void printReverseCutoff( RequestData p_rd, HashMap p_errMap) throws Exception
    {
    FileSystemEntry l_entry = p_rd.getEntry();
    if( isRecord(l_entry,p_rd.getContext()) || isRecordFolder(l_entry, p_rd.getContext()))
      {
      p_rd.getReq().setAttribute( CANCEL_TARGET, WebuiUtil.getWebuiPath( p_rd, ACTION_DISPOSITION_SCHEDULE, SUBACTION_VIEW));
      p_rd.getReq().setAttribute( FORM_TARGET, WebuiUtil.getWebuiPath( p_rd, ACTION_DISPOSITION_SCHEDULE, SUBACTION_DO_REVERSE_CUTOFF));
      p_rd.getReq().setAttribute( ERROR_MAP, p_errMap);
      
      // The reversal page also receives the rule data, built the same way as for the view and
      // freeze pages.
      DispositionRuleData l_drData = getRuleData( p_rd); 
      p_rd.getReq().setAttribute( DR_DATA, l_drData);

      JSPManager.doJSP( "rm_disp_schedule_reversecutoff.jsp", p_rd);
      }
    else
      {
      WebuiServlet.printErrorPage( p_rd, "DISPOSITION_SCHEDULE_REQUIRES_RECORD", false);
      }
    }
  /**
   * Only files are checked with RecordsManager5015.isRecord. A directory or a null entry fails the
   * instanceof test and returns false without that call.
   */
  private static boolean isRecord( FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
    boolean l_isRecord = false;
    if(p_entry instanceof FileSystemFile)
      {
      FileSystemFile l_file = (FileSystemFile)p_entry;
      l_isRecord = RecordsManager5015.isRecord( l_file, p_context);
      }

    return( l_isRecord);
    }

  /**
   * Only directories are checked with RecordsManager5015.isRecordFolder. Files and null entries
   * return false.
   */
  private static boolean isRecordFolder( FileSystemEntry p_entry, Context p_context) throws BridelinException
    {
    boolean l_isRecordFolder = false;
    if(p_entry instanceof FileSystemDirectory)
      {
      FileSystemDirectory l_dir = (FileSystemDirectory)p_entry;
      l_isRecordFolder = RecordsManager5015.isRecordFolder( l_dir, p_context);
      }

    return( l_isRecordFolder);
    }

  /**
   * True for an unfrozen record when the user may modify records, or for an unfrozen record folder
   * when the user may modify record folders. isEntryFrozen may run twice here, and each run reads
   * the states again.
   */
  private static boolean canFreeze( RequestData p_rd) throws BridelinException
    {
    boolean l_canFreeze = false;
    if( isRecord(p_rd.getEntry(),p_rd.getContext()) && !isEntryFrozen( p_rd) && p_rd.canModifyRecord())
      {
      l_canFreeze = true;
      }

    if( isRecordFolder(p_rd.getEntry(),p_rd.getContext()) && !isEntryFrozen( p_rd) && p_rd.canModifyRecordFolder())
      {
      l_canFreeze = true;
      }
    
    return( l_canFreeze);
    }

  /**
   * Mirror of canFreeze: the entry must be frozen, and the same record or record-folder modify
   * permission applies.
   */
  private static boolean canUnFreeze( RequestData p_rd) throws BridelinException
    {
    boolean l_canUnFreeze = false;
    if( isRecord(p_rd.getEntry(),p_rd.getContext()) && isEntryFrozen( p_rd) && p_rd.canModifyRecord())
      {
      l_canUnFreeze = true;
      }

    if( isRecordFolder(p_rd.getEntry(),p_rd.getContext()) && isEntryFrozen( p_rd) && p_rd.canModifyRecordFolder())
      {
      l_canUnFreeze = true;
      }
    
    return( l_canUnFreeze);
    }
  }
