package com.bridelin.webui.docflow;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.EntryReadException;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.XSSLog;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.JSPManager;
import com.bridelin.webui.MessageUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.widgets.UrlFactory;
import com.bridelin.workflow.api.CannotStartWorkflowNoEngineException;
import com.bridelin.workflow.api.TaskAlreadyCompletedException;
import com.bridelin.workflow.api.docflow.WorkflowInstance;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
*The main dispatcher for workflow. Any action that is a part of workflow goes through here.
*@see com.bridelin.webui.WebuiServlet
*
*/

public class DocflowDispatcher
{


    //<editor-fold desc="Workflow Actions and Subactions constants">
    /*******************************************************************
    Workflow Actions and Subactions
    *******************************************************************/
    /**
    * Main workflow action - use this with WebuiUtil.getWebuiPath for everything to construct proper workflow URL.
    * @see com.bridelin.webui.WebuiUtil#getWebuiPath(String, String, String)
    */
    public static final String ACTION_WORKFLOW            ="workflow";

    /**
    *All of the workflow subactions as defined in this class
    */
    public static final String SUBACTION_CUSTOM_TASK_DETAIL="customtaskdetail";
    public static final String SUBACTION_CUSTOM_SUBFLOW_PAGE="customsubflowpage";

    public static final String SUBACTION_REDIRECT_TO_WEBVIEW="subaction_redirect_to_webview";
    //Collection of workflow parameters, used by extensible JSPs.
    public static final String SUBACTION_COLLECT_WORKFLOW_PARAMETERS="collect_workflow_parameters";
    public static final String SUBACTION_COLLECT_NEXT_STEP="collect_next_step";
    public static final String SUBACTION_COLLECT_PREVIOUS_STEP="collect_previous_step";
    public static final String SUBACTION_COLLECT_LAST_STEP="collect_finish_step";
    public static final String SUBACTION_COLLECT_FINISH="collect_finish";
    public static final String SUBACTION_COLLECT_CANCEL="collect_cancel";


    //Choose template to edit
    public static final String SUBACTION_CHOOSE_TEMPLATE                  ="choosetemplate";
    public static final String SUBACTION_COPY_TEMPLATE                  ="copytemplate";
    public static final String SUBACTION_IMPORT_TEMPLATE                ="import_template";
    public static final String SUBACTION_PRINT_IMPORT_TEMPLATE                ="print_import_template";

    //Template editor
    public static final String SUBACTION_EDIT_TEMPLATE                  ="edittemp_base";
    public static final String SUBACTION_EDIT_TMP_ADD_STEP              ="edittemp_addstep";
    public static final String SUBACTION_EDIT_TMP_TOGGLE_EXPAND         ="edittemp_toggleexpand";
        public static final String SUBACTION_EDIT_TMP_CHOOSE_ACTION         ="edittemp_chooseaction";
    public static final String SUBACTION_EDIT_TMP_DELETE_STEP           ="edittemp_delstep";
    public static final String SUBACTION_EDIT_TMP_MOVE_UP               ="edittemp_moveup";
    public static final String SUBACTION_EDIT_TMP_MOVE_DOWN             ="edittemp_movedown";
    public static final String SUBACTION_EDIT_TMP_SAVE                  ="edittemp_save";
    public static final String SUBACTION_EDIT_TMP_TAKE_OWNERSHIP        ="edittemp_takeowner";
    public static final String SUBACTION_EDIT_TMP_CANCEL                ="edittemp_cancel";
    public static final String SUBACTION_EDIT_TMP_EXPAND_ALL_STEPS      = "edittemp_expandall";
    public static final String SUBACTION_EDIT_TMP_COLLAPSE_ALL_STEPS    = "edittemp_collapseall";


    //System admin options
    public static final String SUBACTION_DO_TRANSACTLOG                  ="do_transactlog";
    //</editor-fold>

    //<editor-fold desc="Workflow Attributes">
    public static final String ATTR_MESSAGE_TYPE_ERROR              ="errormsg";
    public static final String ATTR_MESSAGE_TYPE_INFO               ="message";
    public static final String ATTR_OUTPREFIX                       ="outPrefix";

    public static final String ATTR_MESSAGE            ="message";
    public static final String ATTR_IS_INFO_MESSAGE    ="isinfomessage";
    public static final String ATTR_ERROR_MESSAGE      ="errormsg";
    public static final String ATTR_REQUEST_DATA       ="requestData";

    public static final String ATTR_CANCEL_TARGET    ="cancelTarget";

    public static final String ATTR_MIN_DURATION  ="min_duration";
    public static final String ATTR_REPEAT        ="repeat";
    public static final String ATTR_HANG_ONLY     ="hang";
    private static final String ATTR_SCREEN_TYPE="screenType";
    //</editor-fold>

    //<editor-fold desc="Workflow Parameters and Values">
    /*******************************************************************
    Workflow Parameters and Values
    *******************************************************************/

    /*-------------------Parameters------------------*/
    public static final String PARAM_DF_TEMPLATEID  ="dfTemplateId";
    public static final String PARAM_SUBACTION ="subaction";
    public static final String PARAM_ACTION ="action";

    //</editor-fold>

    //<editor-fold desc="Extensible screen types">

    /**
     * Enumeration of extensibility screen types.
     */
    public enum ScreenType
    {
        TEMPLATE_DESIGNER, PARAMETER_COLLECTION, PROCESS_DETAIL
    }

    //</editor-fold>

    //<editor-fold desc="JSPs">
    /*******************************************************************
    JSPs
    *******************************************************************/

    public static final String ATTR_VALUE_TRUE   ="true";
    public static final String ATTR_VALUE_FALSE  ="false";

    //Invalid URL
    public static final String JSP_INVALID_URL  ="df_invalid_url.jsp";

    //Open new WebView UI
    public static final String JSP_REDIRECT_TO_WEBVIEW="df_redirecttowebview.jsp";

    //System admin options
    public static final String JSP_TRANS_LOG  ="df_translog.jsp";


    //</editor-fold>

    /**
    *The main dispatching method.
    */
    public static void dispatch(RequestData p_rd) throws Exception
    {
        try{
            // Unauthenticated users may not enter this part of the system
            if (p_rd.getUser().getPrincipalID().equals(PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID))
            {
                String l_URL=UrlFactory.getWebuiRedirctURL(p_rd.getReq());
                p_rd.getRes().sendRedirect(l_URL);
                return;
            }

            // Subactions are matched by exact, case-sensitive string equality. Several subactions
            // share one handler, which then branches on the subaction itself. Any value not listed
            // here falls through to the invalid-URL page.
            if(p_rd.getSubaction().equals(SUBACTION_CHOOSE_TEMPLATE))
            {
                TemplateOperations.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_COPY_TEMPLATE))
            {
                TemplateOperations.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_PRINT_IMPORT_TEMPLATE))
            {
                TemplateOperations.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_IMPORT_TEMPLATE))
            {
                TemplateOperations.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_EDIT_TEMPLATE))
            {
                TemplateEditor.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_EDIT_TMP_ADD_STEP))
            {
                    TemplateEditor.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_EDIT_TMP_TOGGLE_EXPAND))
            {
                    TemplateEditor.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_EDIT_TMP_CHOOSE_ACTION))
            {
                    TemplateEditor.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_EDIT_TMP_DELETE_STEP))
            {
                    TemplateEditor.dispatch(p_rd);
            }
            else

            if(p_rd.getSubaction().equals(SUBACTION_EDIT_TMP_MOVE_UP))
            {
                    TemplateEditor.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_EDIT_TMP_MOVE_DOWN))
            {
                    TemplateEditor.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_EDIT_TMP_SAVE))
            {
                    TemplateEditor.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_EDIT_TMP_TAKE_OWNERSHIP))
            {
                    TemplateEditor.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_EDIT_TMP_CANCEL))
            {
                    TemplateEditor.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_EDIT_TMP_EXPAND_ALL_STEPS))
            {
                    TemplateEditor.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_EDIT_TMP_COLLAPSE_ALL_STEPS))
            {
                    TemplateEditor.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_COLLECT_WORKFLOW_PARAMETERS))
            {
                Collector.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_COLLECT_NEXT_STEP))
            {
                Collector.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_COLLECT_PREVIOUS_STEP))
            {
                Collector.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_COLLECT_LAST_STEP))
            {
                Collector.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_COLLECT_FINISH))
            {
                Collector.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_COLLECT_CANCEL))
            {
                Collector.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_CUSTOM_TASK_DETAIL))
            {
                TaskDetail.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_CUSTOM_SUBFLOW_PAGE))
            {
                SubflowDispatcher.dispatch(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_DO_TRANSACTLOG))
            {
            printTransactionLog(p_rd);
            }
            else
            if(p_rd.getSubaction().equals(SUBACTION_REDIRECT_TO_WEBVIEW))
            {
                doRedirectToWebView(p_rd);
            }
            else
            {
                // The fallback for unknown subactions shows a translated message on the
                // invalid-URL JSP instead of throwing.
                String l_message= trans("XM_MESSAGE_WF_INCORRECT_URL", p_rd.getContext());
                p_rd.getReq().setAttribute(ATTR_MESSAGE, l_message);
                    JSPManager.doJSP(JSP_INVALID_URL, p_rd);
            }
        }
        catch(CannotStartWorkflowNoEngineException l_e)
        {
            WebuiLog.logError("DocflowDispatcher:199","Error in workflows, workflow can not be start.",l_e);
            WebuiServlet.printErrorPage(p_rd, "XM_MESSAGE_WF_CANNOT_START_WF_NO_ENGINE",false);
        }
        catch(Exception l_e)
        {
            // EntryReadException is rethrown unchanged, so the caller handles it rather than this
            // method rendering a generic error page.
            if (l_e instanceof EntryReadException)
            {
                throw l_e;
            }
            else
            if (l_e instanceof TaskAlreadyCompletedException)
            {
                WebuiLog.logError("DocflowDispatcher:61","Error in workflows, the task has already been completed.",l_e);
                WebuiServlet.printErrorPage(p_rd, "XM_ERROR_WF_TASK_ALREADY_COMPLETED",false);
            }
            else
            {
                // Every other exception is logged and turned into an error page, so it does not
                // propagate out of dispatch.
                WebuiLog.logError("DocflowDispatcher:61","Error in workflows, caught exception.",l_e);
                WebuiServlet.printErrorPage(p_rd, WebviewUtil.getUnexpectedErrorMsgKey(l_e), false);
            }
        }
    }

    /**
     * Transaction log path
     * @param p_securityToken securityToken for the current session.
     */
    public static String getTransactionLogPath(String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(ACTION_WORKFLOW, SUBACTION_DO_TRANSACTLOG, p_securityToken);
    }

    /**
    * Returns the correct output path for outbound links.
    * @return Path string suitable for outbound links from XWC main module
    * @param p_subaction one of the constants from this class defined by SUBACTION_* prefix
    * @param p_params additional parameters suffixed at the end of the path. If null, nothing is appended
    * @param p_securityToken securityToken for the current session.
    */
    public static String getActionPath(String p_subaction, String p_params, String p_securityToken)
    {
        // When p_params is null only the base path is returned. Otherwise the escaped parameters
        // are joined to it with "&".
        return WebuiUtil.getWebuiPath(ACTION_WORKFLOW, p_subaction, p_securityToken)+(p_params==null ? "" : "&"+ServletUtil.string2HttpSafe(p_params));
    }

    /**
     * Get the translation for a message key from the given message bundle, without checking the key format.
     * @param p_msgBun message bundle to translate with
     * @param p_msgKey the key
     * @param p_args parameters to be substituted, or null
     * @return String Translated message
     */
    public static String customTrans(MessageBundle p_msgBun, String p_msgKey, Object[] p_args)
    {
        // Keys go to the bundle without the XM_/XY_ format check, so any key string is looked up
        // directly.
        return internalTrans(p_msgBun, p_msgKey, p_args, false);
    }

    /**
     * Translates a message key into a string according to the context.
     * @param p_key the key
     * @param p_args parameters to be substituted
     * @param p_context context to resolve user locale from. If <code>null</code>, system locale is taken.
     * @return String Translated message
     */
    public static String trans(String p_key, Object[] p_args, Context p_context)
    {
        // A null context resolves to the system default language through the UserBase overload.
        if(p_context==null)
        {
            return trans(p_key, p_args, (UserBase)null);
        }
        return trans(p_key, p_args, p_context.getContextUser());
    }

    /**
     * Translates a message key into a string according to the context.
     * @param p_key the key
     * @param p_context context to resolve user locale from. If <code>null</code>, system locale is taken.
     * @return String Translated message
     */
    public static String trans(String p_key, Context p_context)
    {
        return trans(p_key, null, p_context);
    }

    /**
     * Translates a message key into a string according to the user locale.
     * @param p_key the key
     * @param p_user user to resolve locale from. If <code>null</code>, system locale is taken.
     * @return String Translated message
     */
    public static String trans(String p_key, UserBase p_user)
    {
        return trans(p_key, null, p_user);
    }

    /**
     * Translates a message key into a string according to the user locale.
     * @param p_key the key
     * @param p_args parameters to be substituted
     * @param p_user user to resolve locale from. If <code>null</code>, system locale is taken.
     * @return String Translated message
     */
    public static String trans(String p_key, Object[] p_args, UserBase p_user)
    {
        try
        {
            // A null key is treated as "". Since "" does not start with XM_ or XY_, it is returned
            // as "".
            if(p_key==null)
            {
                p_key="";
            }
            MessageBundle l_messageBun = null;
            if (p_user != null)
            {
                l_messageBun = MessageUtil.getUserMessageBundle(p_user);
            }
            else
            {
                l_messageBun = MessageUtil.getMessageBundle(Parameters.getDefaultLanguage());
            }
            // When no bundle can be found, the key itself is returned so the page still shows
            // something.
            if (l_messageBun == null)
            {
                return p_key;
            }

            return internalTrans(l_messageBun, p_key, p_args, true);
        }
        catch(BridelinException e)
        {
            // Translation failures are logged and the raw key is returned; this method never
            // throws BridelinException.
            XSSLog.logException(53,"DocfklowDispatcher:592",e);
            return p_key;
        }
    }

    /**
     * Escapes a string to be used inside JavaScript, e.g. in variable assignment, with escaping quotation marks.
     *
     * @param p_value string to escape.
     * @return Escaped string.
     */
    public static String javascriptString(String p_value)
    {
        // JSONObject.quote returns the value wrapped in double quotes with quotes, backslashes and
        // control characters escaped. The caller must not add its own quotes.
        return JSONObject.quote(p_value);
    }

    /**
     * Translates the enumerated values of the instance status: running, completed, aborted or error
     * @param p_status the status
     * @param p_context context for extracting user's language.
     * @return localized string of the status
     */
    public static String translateFlowStatus(WorkflowInstance.FlowStatus p_status, Context p_context)
    {
        //Translate to common names
        if(p_status.equals(WorkflowInstance.FlowStatus.DF_RUNNING))
        {
            return trans("XM_OBJECT_WF_STATUS_RUNNING", p_context);
        }
        if(p_status.equals(WorkflowInstance.FlowStatus.DF_COMPLETED))
        {
            return trans("XM_OBJECT_WF_STATUS_COMPLETED", p_context);
        }
        if(p_status.equals(WorkflowInstance.FlowStatus.DF_ABORTED))
        {
            return trans("XM_OBJECT_WF_STATUS_STOPPED", p_context);
        }
        if(p_status.equals(WorkflowInstance.FlowStatus.DF_ERROR))
        {
            return trans("XM_OBJECT_WF_STATUS_ERROR", p_context);
        }
        return trans("XM_OBJECT_WF_STATUS_UNKNOWN", p_context);

    }

    /**
     * Set extensible screen type to request.
     * @param p_rd the RequestData
     * @param p_screenType the extensible screen type
     */
    public static void setExtensibleScreenType(RequestData p_rd, ScreenType p_screenType)
    {
        // The enum value is stored as a request attribute, so it lives only for the current
        // request.
        p_rd.getReq().setAttribute(ATTR_SCREEN_TYPE,p_screenType);
    }

    /**
     * Get extensible screen type from request.
     * @param p_rd the RequestData
     * @return extensible screen type
     */
    public static ScreenType getExtensibleScreenType(RequestData p_rd)
    {
        // Returns null when setExtensibleScreenType was not called for this request.
        return (ScreenType)p_rd.getReq().getAttribute(ATTR_SCREEN_TYPE);
    }

    /**
     * Redirecting to new WebView UI for workflow
     * @param p_securityToken securityToken for the current session.
     */
    public static String getRedirectToNewUIPath(String p_securityToken)
    {
        return WebuiUtil.getWebuiPath(ACTION_WORKFLOW, SUBACTION_REDIRECT_TO_WEBVIEW, p_securityToken);
    }

    /**
     * Redirecting to new WebView UI. Redirecting is done through JSP
     * @param p_rd the RequestData
     */
    public static void doRedirectToWebView(RequestData p_rd)
    {
        JSPManager.doJSP(JSP_REDIRECT_TO_WEBVIEW, p_rd);
    }

    /**
     *
     * @param p_msgBun message bundle to translate with
     * @param p_msgKey the key
     * @param p_args parameters to be substituted, or null
     * @param p_checkKeyFormat if true, only XM_ and XY_ keys are translated; other keys are returned as they are.
     */
    private static String internalTrans(MessageBundle p_msgBun, String p_msgKey, Object[] p_args, boolean p_checkKeyFormat)
    {
        // A null key yields an empty string, not an exception.
        if(p_msgKey == null)
        {
            return "";
        }

        if (!p_checkKeyFormat)
        {
            // With no arguments the plain string is fetched; otherwise the arguments are
            // substituted into the formatted string.
            return p_args == null ? p_msgBun.getString(p_msgKey) : p_msgBun.getFormattedString(p_msgKey, p_args);
        }

        // The pattern is compiled lazily without locking. Concurrent first calls can at worst
        // compile it more than once, and each result is equivalent.
        if(m_messagePattern==null)
        {
            m_messagePattern = Pattern.compile("[_A-Z0-9]*");
        }
        // Only the part after the three-character prefix is checked. For example, "XM_WF_STATUS_1"
        // checks "WF_STATUS_1", which matches and is translated, while "XM_wf" is returned as it
        // is. The pattern also matches an empty suffix, so "XM_" alone is looked up.
        if (p_msgKey.startsWith("XM_"))
        {
            if (m_messagePattern.matcher(p_msgKey.substring(3)).matches())
            {
                return p_args == null ? p_msgBun.getString(p_msgKey) : p_msgBun.getFormattedString(p_msgKey, p_args);
            }
        }
        else
        if (p_msgKey.startsWith("XY_"))
        {
            // XY_ keys are translated as object names through WebuiUtil rather than by a plain
            // bundle lookup.
            if (m_messagePattern.matcher(p_msgKey.substring(3)).matches())
            {
                return WebuiUtil.translateObjectName(p_msgKey, p_msgBun);
            }
        }

        // Keys with any other prefix, or with characters outside A-Z, 0-9 and underscore, come
        // back untranslated.
        return p_msgKey;
    }
    private static Pattern m_messagePattern = null;

//<editor-fold desc="for transaction log">

  private static void printTransactionLog(RequestData p_rd)
  {
    // A missing min_duration defaults to "0". A non-numeric value also becomes 0 through the catch
    // below.
    String l_dur=ServletUtil.getStringParameter(p_rd.getReq(), ATTR_MIN_DURATION, "0");

    Long l_duration;
    try
    {
        l_duration=Long.valueOf(l_dur);
    }
    catch(NumberFormatException e)
    {
        l_duration=0L;
    }
    // Only the exact value "T" turns repeat on. Anything else, including "t" or "true", counts as
    // false.
    String l_repeat=ServletUtil.getStringParameter(p_rd.getReq(), ATTR_REPEAT, "F");
    Boolean l_repeBool= false;
    if(l_repeat.equals("T"))
    {
      l_repeBool=true;
    }
    else
    {
      l_repeBool=false;
    }


    // The same exact "T" rule applies to the hang-only flag.
    String l_hang=ServletUtil.getStringParameter(p_rd.getReq(), ATTR_HANG_ONLY, "F");
    Boolean l_hangBool=false;
    if(l_hang.equals("T"))
    {
      l_hangBool=true;
    }
    else
    {
      l_hangBool=false;
    }

    // The values are stored as Long and Boolean objects, so the JSP reads parsed values rather
    // than raw request strings.
    p_rd.getReq().setAttribute(ATTR_MIN_DURATION,l_duration);
    p_rd.getReq().setAttribute(ATTR_REPEAT,l_repeBool);
    p_rd.getReq().setAttribute(ATTR_HANG_ONLY,l_hangBool);


    JSPManager.doJSP(JSP_TRANS_LOG, p_rd);
  }

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/docflow/DocflowDispatcher.java#1 $");
    }
//</editor-fold>
}
