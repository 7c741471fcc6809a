package com.bridelin.webui.docflow;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.JSPManager;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.webview.workflow.extensibility.def.Step;
import com.bridelin.webview.workflow.extensibility.def.StepBase;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance;
import com.bridelin.webview.workflow.extensibility.internal.DataForParameterCollectorRedirection;
import com.bridelin.webview.workflow.extensibility.internal.SubflowControllerWrapper;
import com.bridelin.webview.workflow.security.WorkflowUISecurityManager;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is used to collect parameters needed to start a workflow instance.
 * The class is stateful; the state is stored in URL of the page.
 * There are some methods that will print different pages; each page can
 * contain settings for only some number of steps in one form and submitting
 * the form redirects the user to same class again but with different method
 * based on which button was presed.
 *
 */
public class Collector
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/docflow/Collector.java#1 $");
    }
    /*==================constants======================================================================================*/
    /**current step, a JSP reqest parameter, an Integer*/
    public static final String ATTR_CURRENT_STEP_NUMBER =           "currentStepNumber";
    /**When redirecting to subflow mark here the context from where it was started*/
    public static final String ATTR_COLLECT_PARAMS_FROM_STEP_ID =  "collectParamsFromStepId";
    /**number of steps, an Integer req attribute*/
    public static final String ATTR_COLLECT_PARAMS_STEPS_COUNT =   "collectParamsStepsCount";
    /**list of users who should be notified when a task is created, a request attr*/
    public static final String ATTR_COLLECT_NOTIFY_PROGRESSES =    "collectNotifyProgresses";
    /**list of users that need read access on the target file*/
    public static final String ATTR_GRANT_ACCESS_FOR_PARTICIPANTS= "grantAccessForParticipantss";
    /**whether the current user can add read access for the participants*/
    public static final String ATTR_CAN_CONTINUE =                 "canContinue";
    /**string request attribute understandable for the TaskDetail screen*/
    public static final String ATTR_COLLECTION_TASK_ID =           "attrCollTaskId";
    /**can be null if user doesn't want to save the template as a new one or if user has no privileges for it*/
    public static final String ATTR_COLLECT_SAVE_AS_TEMPLATE =     "collectSaveAsTemplate";
    /**notification target, a Integer attribute, can be one of "none", "owner" or "starter" flag */
    public static final String ATTR_SEND_NOTIFICATIONS_TO =        "sendNotificationsTo";


    //request parameters
    /**ID of the task to return to when the collector ends (event-driven scenario). JSP request parameter, string*/
    public static final String PARAM_COLLECTION_TASK_ID = "collTaskId";
    /**JSP request parameter, integer, Indicates which step is conigured at the moment*/
    public static final String PARAM_COLLECT_CURRENT_STEP_NUMBER =    "collectCurrentStepNumber";
    /**Check-box value that tells whether a new template should be saved or not*/
    public static final String PARAM_COLLECT_SAVE_AS_TEMPLATE =       "collectSaveAsTemplate";
    /**JSP parameter with a string - with a newly given name*/
    public static final String PARAM_COLLECT_NEW_TEMPLATE_NAME =      "collectNewTemplateName";

    /*==================main dispatch=================================================================================*/

    /**
     * Main entry point of this class
     * @param p_rd RequestData
     * @throws BridelinException in case of any error
     */
    public static void dispatch(RequestData p_rd)
            throws BridelinException
    {
        // The back-button flag defaults to "true" and is passed on to the pages as a request
        // attribute.
        String l_backButton = ServletUtil.getStringParameter(p_rd.getReq(), "backButton", "true");
        p_rd.getReq().setAttribute("backButton", l_backButton);
        DocflowDispatcher.setExtensibleScreenType(p_rd, DocflowDispatcher.ScreenType.PARAMETER_COLLECTION);

        String l_taskId = getTaskIdFromParams(p_rd);

        if (p_rd.getSubaction().equals("collect_workflow_parameters"))
            doCollectParameters(p_rd);
        else if(p_rd.getSubaction().equals("collect_next_step"))
            doNextStep(l_taskId, p_rd);
        else if(p_rd.getSubaction().equals("collect_previous_step"))
            doPreviousStep(l_taskId, p_rd);
        else if(p_rd.getSubaction().equals("collect_finish_step"))
            doLastStep(l_taskId, p_rd);
        else if(p_rd.getSubaction().equals("collect_finish"))
            doStartWorkflow(l_taskId, p_rd);
        else if(p_rd.getSubaction().equals("collect_cancel"))
            doCancelParameterCollector(l_taskId, p_rd);
        else
            throw new WorkflowException("Unknown subaction in Collector.java");

    }
    /**
     * Returns path to the desired sub-action
     * @param p_entryName name for the target of the operation
     * @param p_subaction sub action, can be null or empty string if user wants none
     * @param p_metadata              template metadata (mandatory parameter TemplateEditor.PARAM_TEMPLATE_ID)
     * @param p_securityToken docflow idea of security token
     * @return path to the sub-action
     */
    public static String getCollectorPath(String p_entryName, String p_subaction, TemplateMetadata p_metadata,
                                          String p_securityToken)
    {
        String l_url = null;
        if(p_entryName != null && !p_entryName.equals(""))
            l_url =  WebuiUtil.getWebuiPath(p_entryName, "workflow", p_subaction, null, p_securityToken);
        else
            l_url =  WebuiUtil.getWebuiPath("workflow", p_subaction, p_securityToken);

        // The template ID is appended as an extra query parameter and encoded with
        // string2HttpSafe, so IDs containing reserved characters survive the round trip.
        return l_url + "&" + "dfTemplateId" + "=" + ServletUtil.string2HttpSafe(p_metadata.getId());
    }
    /**
     * Returns path to workflow parameter collector. It will never be used in event-driven wizard (there the URL
     * has MAIN_ACTION_NAME for this collector).
     * @param p_entryName name for the target of the operation
     * @param p_metadata              template metadata (mandatory parameter TemplateEditor.PARAM_TEMPLATE_ID)
     * @param p_securityToken docflow idea of security token
     * @return URL to parameter collector for the target
     */
    public static String getDefaultCollectorPath(String p_entryName, TemplateMetadata p_metadata,
                                                 String p_securityToken)
    {
        return getCollectorPath(p_entryName, "collect_workflow_parameters", p_metadata, p_securityToken);
    }
    /**
     * Returns path to workflow parameter collector
     * @param p_entryName name for the target of the operation
     * @param p_securityToken docflow idea of security token
     * @param p_metadata      template metadata (mandatory parameter TemplateEditor.PARAM_TEMPLATE_ID)
     * @return URL to parameter collector for the target
     */
    public static String getCollectorPathNoSubaction(String p_entryName, TemplateMetadata p_metadata,
                                                     String p_securityToken)
    {
        return getCollectorPath(p_entryName, null, p_metadata, p_securityToken);
    }
    /**
     * Returns calling path for event driven scenario - in this place the template in assumed to be stored
     * in a task instance
     * @param p_parameterCollectionTaskId task manager instance ID
     * @param p_fileEntryName file entry name on which the operation is started
     * @param p_securityToken docflow idea of security token
     * @return URL to parameter collector for event-driven scenario
     * @throws WorkflowException if URL cannot be created
     */
    public static String getCollectorPathForEventDriven(String p_parameterCollectionTaskId, String p_fileEntryName,
                                                        String p_securityToken)
            throws WorkflowException
    {
        // This URL has no template ID. getTemplateMetadata and getExtensibleTemplate therefore
        // need the template as XML in the request.
        return WebuiUtil.getWebuiPath(p_fileEntryName,
                        "workflow",
                        "collect_workflow_parameters",
                        null, p_securityToken) +
                "&" + PARAM_COLLECTION_TASK_ID + "=" + p_parameterCollectionTaskId;
    }
    /**
     * Returns the help file name for the parameter collection page of a step; falls back to the general
     * workflow help when the step's UI handler provides none.
     * @param p_stepData step data
     * @return help file name
     */
    public static String getHelpFileName(CustomStepBase p_stepData)
    {
        WorkflowDesignerUIHandler l_handler = p_stepData.getWorkflowDesignerUIHandler();
        String l_help = null;
        // Help falls back to the general workflow page when the step has no handler or the handler
        // returns null or an empty name.
        if(l_handler != null)
            l_help = l_handler.getParameterCollectionHelpFileName();
        if(l_help == null || l_help.length() == 0)
            l_help = "workflows.htm";
        return l_help;
    }
    /*=================subactions======================================================================================*/
    /**
     * This method is called when user clicks on the button that starts parameter editor
     * @param p_rd RequestData
     * @throws BridelinException in case of an error
     */
    public static void doCollectParameters(RequestData p_rd)
            throws BridelinException
    {
        TemplateMetadata l_template =        getTemplateMetadata(p_rd);
        ExtensibleTemplate l_def  =          getExtensibleTemplate(p_rd);
        String l_taskIdToReturn =            getTaskIdFromParams(p_rd);

        doCollectParametersSwitch(p_rd, l_def, l_template, l_taskIdToReturn);
    }

    /**
     * This is a special case when definition and template data need to be serched locally (to avoid document locking)
     * but later it behaves normally
     * @param p_rd RequestData
     * @param p_templateId template ID to start
     * @throws BridelinException in case of an error
     */
    public static void doCollectParameters(RequestData p_rd, String p_templateId)
        throws BridelinException
    {
        // Template and definition are loaded here by ID instead of from request parameters. No
        // task ID is passed, so this run ends with the standard redirect.
        TemplateMetadata l_template = TemplateList.getTemplate(p_templateId, p_rd.getContext());
        ExtensibleTemplate l_def    = TemplateList.getTemplateDefinition(p_templateId, p_rd.getContext());

        doCollectParametersSwitch(p_rd, l_def, l_template, null);
    }

    /**
     * Continues collecting parameters at the step from which a subflow was started
     */
    public static void returnFromSubflow(SubflowController p_controller, String p_callId,
                                         String p_taskIdToReturn, int p_stepId, ExtensibleTemplate p_template,
                                         TemplateMetadata p_metadata, RequestData p_rd)
            throws WorkflowException
    {
        // Passing -1 as the position makes the step be found by p_stepId. The handler of that step
        // then receives the subflow result.
        doCollectParametersInternal(p_rd, p_template, p_metadata, -1, p_stepId, p_taskIdToReturn,true, p_controller, p_callId);
    }

    public static void doCollectParametersSwitch(RequestData p_rd, ExtensibleTemplate p_def,
                                                  TemplateMetadata p_template, String p_taskIdToReturn)
            throws BridelinException
    {
        int l_currentStep =   getCurrentStep(p_rd);
        // The step ID is used only when the step position is missing.
        int l_oldId = ServletUtil.getIntParameter(p_rd.getReq(), "tmplStepId", -1);

        doCollectParametersInternal(p_rd, p_def, p_template, l_currentStep,l_oldId, p_taskIdToReturn, false, null, null);
    }

    public static void redirectToCollector(RequestData p_rd, String p_taskIdToReturn,
                                            DataForParameterCollectorRedirection p_data)
            throws WorkflowException
    {
        try
        {
            p_rd.setEntryName(p_data.getEntryName());
            doCollectParametersSwitch(p_rd, p_data.getDefinition(), p_data.getTemplate(), p_taskIdToReturn);
        }
        catch(BridelinException l_xe)
        {
            throw new WorkflowException(l_xe);
        }
    }

    public static String notNullStr(Object p_attribute)
    {
        // null becomes an empty string, and any other value must be a String.
        if(p_attribute == null)
            return "";
        return (String) p_attribute;
    }

    public static boolean displaySaveAsNewTemplateOptions(TemplateMetadata p_template, Context p_context)
            throws WorkflowException
    {
        return WorkflowUISecurityManager.displaySaveAsNewTemplateOption(p_template, p_context);
    }

    public static boolean displayNotificationComboBox(TemplateMetadata p_template)
    {
        return WorkflowUISecurityManager.displayNotificationComboBox(p_template);
    }
    /**
     * Resolves the current step (also from a step ID) and prints it; if the template has no parametrized steps,
     * goes directly to the last page or starts the workflow
     */
    private static void doCollectParametersInternal(RequestData p_rd, ExtensibleTemplate p_def,
                                                  TemplateMetadata p_template, int p_currentStepId,
                                                  int p_oldStepId, String p_taskIdToReturn,
                                                  boolean p_returningFromSubflow, SubflowController p_controller, String p_subflowCallId)
         throws WorkflowException
    {
        Step[] l_steps =      p_def.getParametrizedSteps();
        int l_currentStep = p_currentStepId;

        int l_oldId = p_oldStepId;
        // A step ID is used only when no step position came in the request. The ID is mapped to
        // its position among the parametrized steps, and if it is not one of them the position
        // stays negative.
        if(l_currentStep < 0 && l_oldId >= 0)
        {
            StepBase l_foundStep = p_def.findStep(l_oldId);
            //toto je tu potencialne riskantne - co ak je substep ktory nema v ceckliste runtime data
            //ale ma isef child ktory padne do ceckisity?
            for(int i=0; i< l_steps.length; i++)
                if(l_steps[i].getID()==l_foundStep.getID())
                    l_currentStep = i;
        }

        //find out if we are on first step and should use case that pops up dailog for set-general properties
        Step l_oldStep;
        // A negative position means no page is being left. The old step stays null, so no request
        // values are applied, and the first step is shown.
        if(l_currentStep >= 0)
            l_oldStep = l_steps[l_currentStep];
        else
        {
            l_oldStep = null;
            l_currentStep =0;
        }

        if(l_steps.length > 0)
        {
            p_rd.getReq().setAttribute(ATTR_CURRENT_STEP_NUMBER, l_currentStep);
            // The count includes one extra page for the final page. For example, 3 parametrized
            // steps give a count of 4: positions 0 to 2 are step pages and position 3 is the last
            // page.
            p_rd.getReq().setAttribute(ATTR_COLLECT_PARAMS_STEPS_COUNT, l_steps.length + 1);//+1 tells that last page
            printStep(p_rd, p_def, p_template, p_taskIdToReturn, l_oldStep, l_steps[l_currentStep], p_returningFromSubflow, p_controller, p_subflowCallId);
        }
        else
        {
            // With no parametrized steps there is nothing to collect. The workflow starts at once
            // unless some participant cannot read the entry, in which case the last page is shown
            // so read access can be granted first.
            Set<String> l_participants = findPrincipalsWhoNeedAddReadAccess(p_def, p_rd);
            if(l_participants.isEmpty())
                doStartWorkflowWithTemplate(p_rd, p_def, p_template, p_taskIdToReturn);
            else
                doLastStepWithTemplate(p_rd, p_def, p_template, p_taskIdToReturn);
        }

    }

    /**
     * Transisions from current to next step - if current step is complete. If steps are not complete, error is returned
     * and the same step prints out itself again.
     * @param p_taskId task ID
     * @param p_rd RequestData
     */
    private static void doNextStep(String p_taskId, RequestData p_rd)
            throws WorkflowException
    {
        TemplateMetadata l_template =        getTemplateMetadata(p_rd);
        ExtensibleTemplate l_def =           getExtensibleTemplate(p_rd);
        Step[] l_steps =                    l_def.getParametrizedSteps();
        int l_currentStep =                  getCurrentStep(p_rd);
        Step l_oldStep =                    l_steps[l_currentStep];

        StepBase.ValidationInfo l_isStepComplete =    checkRuntimeCompletenessSafely(l_def, l_currentStep, p_rd);

        // A null result means the step validated, so the page moves forward by one. Otherwise the
        // position stays unchanged and the same step is printed again with the error message.
        if(l_isStepComplete==null) //no failure
            l_currentStep ++;
        else if(l_isStepComplete.m_message != null && l_isStepComplete.m_message.length() > 0)
            p_rd.getReq().setAttribute("errormsg", l_isStepComplete.m_message);
        else p_rd.getReq().setAttribute("errormsg", "XM_LABEL_WF_COLLECT_RUNTIME_PARAMS_NOT_COMPLETED");

        p_rd.getReq().setAttribute(ATTR_CURRENT_STEP_NUMBER, l_currentStep);
        p_rd.getReq().setAttribute(ATTR_COLLECT_PARAMS_STEPS_COUNT, l_steps.length + 1);//+1 tells that last page

        printStep(p_rd, l_def, l_template, p_taskId, l_oldStep, l_steps[l_currentStep], false, null, null);
    }
    /**
     * Transisions from current to previous step
     */
    private static void doPreviousStep(String p_taskIdToReturn, RequestData p_rd)
            throws BridelinException
    {
        TemplateMetadata l_template =        getTemplateMetadata(p_rd);
        ExtensibleTemplate l_def =           getExtensibleTemplate(p_rd);
        Step[] l_steps =                    l_def.getParametrizedSteps();
        int l_currentStep =                  getCurrentStep(p_rd);

        Step l_oldStep;
        // Only a page with a positive position within the steps has an ending step whose values
        // are applied.
        if(l_currentStep > 0 && l_currentStep < l_steps.length)
            l_oldStep =                 l_steps[l_currentStep];
        else l_oldStep = null;

        // Moving back happens only from a positive position, and the previous step is printed.
        if(l_currentStep > 0)
        {
            l_currentStep --;
            p_rd.getReq().setAttribute(ATTR_CURRENT_STEP_NUMBER, l_currentStep);
            p_rd.getReq().setAttribute(ATTR_COLLECT_PARAMS_STEPS_COUNT, l_steps.length + 1); //+1 tells that last page

            printStep(p_rd, l_def, l_template, p_taskIdToReturn, l_oldStep, l_steps[l_currentStep], false, null, null);
        }
    }
    /**
     * This method is parametrized also by name that should be stored to a new template
     * @param p_rd RequestData
     * @param p_errorMessage error message to show
     * @param p_newtempalteName name of a template to show if user decided to store one
     * @param p_notifyTo Integer - notification target
     * @throws WorkflowException if a parameter is not correct
     */
    private static void doLastStep(RequestData p_rd,
                                   String p_errorMessage, String p_newtempalteName, int p_notifyTo,
                                   String p_taskIdToReturn)
            throws WorkflowException
    {
        p_rd.getReq().setAttribute("errormsg", p_errorMessage);
        p_rd.getReq().setAttribute(ATTR_COLLECT_SAVE_AS_TEMPLATE,p_newtempalteName);
        p_rd.getReq().setAttribute(ATTR_SEND_NOTIFICATIONS_TO, p_notifyTo);

        doLastStep(p_taskIdToReturn, p_rd);
    }
    private static void doLastStepWithTemplate(RequestData p_rd, ExtensibleTemplate p_definition,
                                               TemplateMetadata p_metadata,
                                               String p_taskIdToReturn)
            throws WorkflowException
    {
        TemplateMetadata l_template = p_metadata;
        ExtensibleTemplate l_def = p_definition;
        Step[] l_steps =        l_def.getParametrizedSteps();
        int l_currentStep =     getCurrentStep(p_rd);
        // On the final-step action, the last parametrized step is validated before the last page
        // is shown. If it is incomplete, control goes to doNextStep, which reads the step number
        // from the request again and reprints that step with the error.
        if(l_currentStep >= 0 && l_steps.length > 0)
        {
            l_currentStep =         l_steps.length-1;
            StepBase.ValidationInfo l_isStepComplete =    checkRuntimeCompletenessSafely(l_def, l_currentStep, p_rd);
            if(l_isStepComplete!= null)
            {
                doNextStep(p_taskIdToReturn, p_rd);
                return;
            }
        }

        Step l_oldStep;
        if(l_currentStep >= 0 && l_currentStep < l_steps.length)
            l_oldStep =                 l_steps[l_currentStep];
        else l_oldStep = null;

        // The last page's position equals the number of parametrized steps, one past the last step
        // index. With 3 steps this is 3, which matches the count of 4 set below.
        l_currentStep = l_steps.length;
        //erroreMsg is possibly set by doLast that takes more params, keep what it is set
        //set all what is needed for Final step
        p_rd.getReq().setAttribute(ATTR_CURRENT_STEP_NUMBER, l_currentStep);
        p_rd.getReq().setAttribute(ATTR_COLLECT_PARAMS_STEPS_COUNT, l_steps.length + 1);//+1 tells that last page

        //decide if adding read access is needed - can be skipped if all participants can read the file (the target
        //that the workflow will operate on)
        //decide if current user can add read access for other users, he should if he wants to
        Set<String> l_grantAccessForUsers = findPrincipalsWhoNeedAddReadAccess(l_def, p_rd);
        p_rd.getReq().setAttribute(ATTR_GRANT_ACCESS_FOR_PARTICIPANTS, l_grantAccessForUsers);

        boolean l_canContinue = true;
        try
        {
            // read access only has to be checked when some participant cannot read the entry.
            // Otherwise the user can always continue.
            if(l_grantAccessForUsers.size()> 0) //some participants cannot read the file, check whether the current
                //user can add read access for them
                l_canContinue = WorkflowWebuiCommon.canAddReadAccess(p_rd.getContext(), p_rd.getEntry());
        }
        catch(WorkflowException e){throw e; }
        catch(BridelinException e){throw new WorkflowException(e);}
        p_rd.getReq().setAttribute(ATTR_CAN_CONTINUE, l_canContinue);

        printLastStep(p_rd, l_def, l_template, p_taskIdToReturn,l_oldStep);

    }

    /**
     * This method must be also used internally because of parameters that are filled by Last step
     * @param p_taskIdToReturn TaskId
     * @param p_rd Request Data
     * @throws WorkflowException            can be thrown when a mandatory request parameter is missing
     */
    private static void doLastStep(String p_taskIdToReturn, RequestData p_rd)
            throws WorkflowException
    {
        TemplateMetadata l_template =   getTemplateMetadata(p_rd);
        ExtensibleTemplate l_def =      getExtensibleTemplate(p_rd);

        doLastStepWithTemplate(p_rd, l_def, l_template, p_taskIdToReturn);
    }
    /**
     * Finds all participants who need do add read access
     */
    private static Set<String> findPrincipalsWhoNeedAddReadAccess(ExtensibleTemplate l_def, RequestData p_rd)
            throws WorkflowException
    {
        Set<String> l_participants = l_def.getUsersWhoNeedFileReadable();
        Set<String> l_grantAccessForParticipants = new HashSet<String>();
        try
        {
            for(String l_participant : l_participants)
            {
                // Participants that resolve to no principal are skipped. Only those who cannot
                // read the entry are returned, by principal ID, and the result is empty when
                // everyone can read it.
                Principal l_principal = WorkflowWebuiCommon.findPrincipalSafe(l_participant).getPrincipal();
                if(l_principal != null && !p_rd.getContext().isEntryReadable(p_rd.getEntry(), l_principal))
                    l_grantAccessForParticipants.add(l_principal.getPrincipalID());
            }
        }
        catch(WorkflowException e){throw e; }
        catch(BridelinException e){throw new WorkflowException(e);}
        return l_grantAccessForParticipants;
    }

    /**
     * Now we start workflow
     */
    private static void doStartWorkflowWithTemplate(RequestData p_rd, ExtensibleTemplate p_definition,
                                                    TemplateMetadata p_metadata, String p_taskIdToReturn)
            throws WorkflowException
    {

        TemplateMetadata    l_template =                p_metadata;
        ExtensibleTemplate  l_def =                     p_definition;
        //save the definition under a new name - if user asked to do so
        String  l_saveAsTemplate = p_rd.getReq().getParameter(PARAM_COLLECT_SAVE_AS_TEMPLATE);
        String  l_newTemplateName="";

        // The checkbox parameter is present only when checked. In that case the definition is also
        // stored as a new template under the given name.
        if (l_saveAsTemplate != null)
        {
            l_newTemplateName = ServletUtil.getStringParameter(p_rd.getReq(), PARAM_COLLECT_NEW_TEMPLATE_NAME, "");

            //check if we do not have this template yet
            if (TemplateList.getTemplatesByLabel(l_newTemplateName, p_rd.getContext()).length > 0)
            {
                int l_notifyTo = ServletUtil.getIntParameter(p_rd.getReq(), "sendNotifsTo", 0);
                doLastStep(p_rd, "XM_MESSAGE_WF_TEMPLATE_EXISTS_ERROR", l_newTemplateName, l_notifyTo,p_taskIdToReturn);
                return;
            }

            //create template
            TemplateMetadata    l_metadata = new TemplateMetadata(p_rd.getUser().getPrincipalID(), l_newTemplateName,
                                                                  l_template.getDescription(), false);
            TemplateList.saveTemplate(l_metadata, l_def, p_rd.getContext());
        }

        //whether to send notifications: how and to whom
        int l_notifyTo = ServletUtil.getIntParameter(p_rd.getReq(), "sendNotifsTo", -1);
        // The settings change only the definition used for this start.
        if(l_notifyTo == 0) l_def.setNotificationsFlag(false);//do not send notifications
        //send progress notifications to the template owner or to the process submitter
        if(l_notifyTo == 1) { l_def.setNotificationsTo(ExtensibleTemplate.OwnerType.TEMPLATE_OWNER); l_def.setNotificationsFlag(true); }
        if(l_notifyTo == 2) { l_def.setNotificationsTo(ExtensibleTemplate.OwnerType.PROCESS_SUBMITTER); l_def.setNotificationsFlag(true); }


        boolean l_isEventDriven = false;
        // Only a task ID that resolves to an existing task instance makes this event-driven. An
        // unknown ID is treated like the standard case.
        if(p_taskIdToReturn != null && p_taskIdToReturn.length() > 0)
        {
          // Returning from subflow for event driven wizard
          ExtensibleTaskInstance p_task = ExtensibleTaskInstance.getTaskInstanceByID(p_taskIdToReturn, p_rd.getContext());
          if(p_task != null) l_isEventDriven = true;
        }

        FileSystemEntry l_fse = null;
        try { l_fse = p_rd.getEntry();
            // Outside the event-driven case, the current user needs either read or write access to
            // the entry. Otherwise the last page is shown again with a permission error.
            if( !l_isEventDriven && !p_rd.getContext().isEntryReadable(l_fse)
                                   && !p_rd.getContext().isEntryWriteable(l_fse))
            {
                doLastStep(p_rd, "XM_MESSAGE_WF_NOT_ENOUGH_PERMISSIONS",l_newTemplateName, l_notifyTo,p_taskIdToReturn);
                return;
            }
        }
        catch(WorkflowException e){throw e; }
        catch(BridelinException e){throw new WorkflowException(e);}


        //start Process and add read access for principals that - possibly - need access
        Set<String> l_principals = findPrincipalsWhoNeedAddReadAccess(l_def,p_rd);
        Context l_context = p_rd.getContext();
        try
        {
            // Read access is granted only if the current user may add it. Otherwise the workflow
            // still starts without granting it. Readability is checked again for each principal,
            // so anyone who can already read the entry is skipped.
            if(WorkflowWebuiCommon.canAddReadAccess(l_context, l_fse)) //add READ for participants who cannot read the file yet
            {
                for(String l_principalId: l_principals)
                {
                    Principal   l_principal = PrincipalManager.findPrincipalBase(l_principalId);
                    if(l_principal != null && !l_context.isEntryReadable(l_fse,l_principal))
                        WorkflowWebuiCommon.addReadAccessForUser(l_fse, l_principalId, l_context,true, false);
                }
            }
        }catch(BridelinException e){throw new WorkflowException(e);}


        // The template is reloaded by its ID from the metadata. It must still exist, otherwise
        // starting fails.
        WorkflowTemplate l_wfTemplate = TemplateManager.getTemplateByID(l_template.getId(), p_rd.getContext());
        if( l_wfTemplate == null)
            throw new WorkflowException("The template for starting the workflow is no more available");

        // disableSaving is called before description, label, modification data and extension are
        // replaced with the collected values.
        l_wfTemplate.disableSaving();
        l_wfTemplate.setDescription(l_template.getDescription());
        l_wfTemplate.setLabel(l_template.getLabel());
        l_wfTemplate.setModified(l_template.getLastModified(), l_template.getModifiedBy());
        l_wfTemplate.setTemplateExtension(l_def.saveToXml(true));
        // The new instance runs on the entry of the current request.
        ExtensibleFlowInstance  l_instance = ExtensibleFlowInstance.createInstance(l_wfTemplate, l_fse.getEntryID(), p_rd.getContext());

        String l_workflowStartedMsg = DocflowDispatcher.trans("XM_MESSAGE_WF_WORKFLOW_STARTED",
                                            new Object[] {DocflowDispatcher.trans(l_instance.getName(),p_rd.getContext())},
                                            p_rd.getContext());
        p_rd.getReq().setAttribute("message", l_workflowStartedMsg);

        endParameterCollector(false, p_taskIdToReturn, l_instance,p_rd);
    }

    private static void doCancelParameterCollector(String p_taskIdToReturn, RequestData p_rd)
        throws BridelinException
    {
        endParameterCollector(true, p_taskIdToReturn, null, p_rd);
    }

    private static void endParameterCollector(boolean p_wasCancelled, String p_taskIdToReturn,
                                                     ExtensibleFlowInstance p_startedInstance, RequestData p_rd)
         throws WorkflowException
     {
        // A null or empty task ID is the standard case and returns to the web view. Otherwise
        // control goes back to the task the collector was started from, with the cancel flag and
        // the started instance; the instance is null on cancel.
        if(p_taskIdToReturn==null || "".equals(p_taskIdToReturn))
            DocflowDispatcher.doRedirectToWebView(p_rd); //standard NON-event driven scenario
        else
            TaskDetail.returnFromCollector(p_wasCancelled, p_startedInstance, p_taskIdToReturn,p_rd);
    }
    /**
     * Now we start workflow
     */
    private static void doStartWorkflow(String p_taskIdToReturn,RequestData p_rd)
            throws BridelinException
    {
        TemplateMetadata    l_template =       getTemplateMetadata(p_rd);
        ExtensibleTemplate  l_def =             getExtensibleTemplate(p_rd);

        doStartWorkflowWithTemplate(p_rd, l_def, l_template, p_taskIdToReturn);
    }

    //======support methods==========================================================================================


    /**
     * Returns template metadata either from XML in mandatory parameter TemplateEditor.PARAM_TEMPLATE_METADATA_XML, or
     * from XML stored in a WorkflowTemplate whose ID is in mandatory parameter TemplateEditor.PARAM_TEMPLATE_ID.
     * Uses validation wrt consistency.
     * @param p_rd RequestData
     * @return template metadata
     * @throws WorkflowException if data seems to be inconsistent (ID and metadata loaded from it)
     */
    private static TemplateMetadata getTemplateMetadata(RequestData p_rd)
        throws WorkflowException
    {
        TemplateMetadata    l_metadata = null;
        //URL parameters are given in following precedence: Xml, then template-id
        String l_metadataXml = WorkflowUtils.unescapeXml(ServletUtil.getStringParameter(p_rd.getReq(), "tmplMetaDataXml", ""));
        // Template XML in the request takes precedence over the template ID.
        if(l_metadataXml.length()> 0)
            l_metadata = new TemplateMetadata(l_metadataXml);
        if(l_metadata==null)
        {
            String l_templateId = p_rd.getReq().getParameter("dfTemplateId");
            String l_taskIdToReturn = p_rd.getReq().getParameter(PARAM_COLLECTION_TASK_ID);

            // Without XML, a template ID is mandatory. A collection task ID must then be empty,
            // because in the event-driven case the template has to come as XML.
            if((l_templateId==null || l_templateId.length()==0))
                throw new WorkflowException("Collector.java(819) UI data handling error: If we do not have template ID then collector was started as event-driven and we need to deliver template meta data in XML through TemplateEditor.PARAM_TEMPLATE_METADATA_XML");
            //check for a case in which both FLOW_ID and TMPL_ID are set - it should not occur.
            if(l_taskIdToReturn!=null && l_taskIdToReturn.length()>0)
                throw new WorkflowException("Collector.java UI internal error:" +
                        "either FLOW_ID or TEMPLATE_ID JSP parameters" +
                        "must be empty so we know from which source" +
                        "the template should be read");

            l_metadata = TemplateList.getTemplate(l_templateId, p_rd.getContext());
            if( l_metadata == null)
                throw new WorkflowException("The template on which the wizard was operating is no more available");
        }
        return l_metadata;
    }
    /**
     * Returns template definition either from XML in mandatory parameter TemplateEditor.PARAM_TEMPLATE_XML, or
     * from XML stored in a WorkflowTemplate file whose ID is in mandatory parameter TemplateEditor.PARAM_TEMPLATE_ID.
     * @param p_rd RequestData
     * @return template definition
     * @throws WorkflowException on parsing error
     */
    private static ExtensibleTemplate getExtensibleTemplate(RequestData p_rd)
        throws WorkflowException
    {
        ExtensibleTemplate l_def = null;

        //URL parameters are given in following precedence: Xml, then template-id
        String l_templateXml = WorkflowUtils.unescapeXml(ServletUtil.getStringParameter(p_rd.getReq(), "tmplXml", ""));
        // As with the metadata, definition XML in the request takes precedence over loading by
        // template ID.
        if(l_templateXml.length()> 0)
            l_def = new ExtensibleTemplate(l_templateXml, false, p_rd.getContext());

        if(l_def == null)
        {
            String l_templateId =   p_rd.getReq().getParameter("dfTemplateId");
            String l_taskIdToReturn =       p_rd.getReq().getParameter(PARAM_COLLECTION_TASK_ID);

            if((l_templateId==null || l_templateId.length()==0))
                throw new WorkflowException("Collector.java(901) UI data handling error: If we do not have template ID then collector was started as event-driven and we need to deliver template data in XML through TemplateEditor.PARAM_TEMPLATE_XML");
            //check for a case in which both FLOW_ID and TMPL_ID are set - it should not occur.
            if(l_taskIdToReturn!=null && l_taskIdToReturn.length()>0)
                throw new WorkflowException("Collector.java UI internal error (tmpl):" +
                        "either FLOW_ID or TEMPLATE_ID JSP parameters" +
                        "must be empty so we know from which source" +
                        "the template should be read");

            l_def = TemplateList.getTemplateDefinition(l_templateId, p_rd.getContext());
            if(l_def == null)
                throw new WorkflowException("The template on which the wizard is operating on is no more available");
        }
        // Every loaded definition starts fully collapsed. expandToId later expands only the path
        // to the step being edited.
        l_def.expandCollapseAll(false);
        return l_def;
    }
    /**
     * Returns current step from the request parameter PARAM_COLLECT_CURRENT_STEP_NUMBER.
     * @param p_rd RequestData
     * @return position of the step on which the work is being done currently (-1 if the parameter is missing)
     */
    private static int getCurrentStep(RequestData p_rd)
    {
        // The value is -1 when the parameter is missing, and callers treat any negative position
        // as "no step yet".
        return ServletUtil.getIntParameter(p_rd.getReq(), PARAM_COLLECT_CURRENT_STEP_NUMBER, -1);
    }

    private static String getTaskIdFromParams(RequestData p_rd)
    {
        // A missing task ID becomes an empty string, never null.
        return ServletUtil.getStringParameter(p_rd.getReq(), PARAM_COLLECTION_TASK_ID, "");
    }
    /**
     * Prints the definition itself, on the top of it then there is JSP file printed that comes from the step itself,
     * and on the bottom of it there are buttons.
     * This routine forwards the request by itself, instead of returning the name.
     * @param p_rd RequestData
     * @param p_definition extensible template, this routine potentially needs to change the definition due to
     * applying paramters to a step - to the step that corresponds to oldStep
     * @param p_template template metadata
     * @param p_endingStep step from which we are reading data
     * @param p_newStep step which the UI moves to
     * @throws WorkflowException in case of any error
     */
    protected static void printStep(RequestData p_rd, ExtensibleTemplate p_definition, TemplateMetadata p_template,
                                       String p_taskIdToReturn, Step p_endingStep, Step p_newStep,
                                       boolean p_returningFromSubflow, SubflowController p_controller, String p_subflowCallId)
         throws WorkflowException
    {
        String l_jsp = printStepCommon(p_rd, p_definition, p_template, p_taskIdToReturn, p_endingStep, p_newStep, p_returningFromSubflow, p_controller, p_subflowCallId);
        redirectToJsp(l_jsp, false, p_rd);
    }

    protected static void redirectToJsp(String p_jsp, boolean p_toLastPage, RequestData p_rd)
    {
        // For an encoded subflow call nothing is forwarded, because printStepCommon has already
        // redirected to the subflow.
        if(!SubflowControllerWrapper.isEncodedSubflowCall(p_jsp))
        {
          if(p_jsp != null && p_jsp.length()>0)
              JSPManager.doJSP(p_jsp, p_rd);
          else
          if(p_toLastPage)
              JSPManager.doJSP("df_collectlaststep.jsp", p_rd);
          else
              JSPManager.doJSP("df_collectparameters.jsp", p_rd);
        }
    }

    protected static void printLastStep(RequestData p_rd, ExtensibleTemplate p_definition, TemplateMetadata p_template,
                                         String p_taskIdToReturn, Step p_endingStep)
       throws WorkflowException
    {
        String l_jsp = printStepCommon(p_rd, p_definition, p_template, p_taskIdToReturn, p_endingStep, null, false, null, null);
        redirectToJsp(l_jsp, true, p_rd);
    }

    protected static String printStepCommon(RequestData p_rd, ExtensibleTemplate p_definition, TemplateMetadata p_template,
                                       String p_taskIdToReturn, Step p_endingStep, Step p_newStep,
                                       boolean p_returningFromSubflow, SubflowController p_controller, String p_subflowCallId)
         throws WorkflowException
    {
        ExtensibleTemplate l_def=p_definition;
        String l_jsp ;

        // When returning from a subflow, the step that started it must be the ending step. That
        // step's UI handler produces the page instead of the request parameters being applied.
        if(p_returningFromSubflow)
            l_jsp  = p_endingStep.getStepData().getWorkflowDesignerUIHandler().returnFromSubflow(p_controller, p_subflowCallId, p_endingStep.getStepData(), p_rd);
        else
        if(p_endingStep != null)
        {
            //this is done to avoid logic differences in UI (in the fact that all steps that should be a supstep of child step
            //are also to be expanded, if we would not do it then first usage would be to forbid to collapse the parent
            //but than there is an opposite problem: leaving a page would expand all steps because of the code in doLast method)
            expandToId(l_def, p_endingStep.getID());
            // This writes the submitted form values into the definition. It returns a custom JSP
            // name, an empty string for the standard page, or an encoded subflow call.
            l_jsp  = l_def.applyParametersFromHTTP(p_rd, TemplateEditor.getStepsPresentInRequest(p_rd));
        }
        else l_jsp = "";


        // An encoded subflow call leaves the collector. The wrapper records the definition, the
        // step ID, the metadata and the task to return to, so that returnFromSubflow can resume at
        // this step.
        if(SubflowControllerWrapper.isEncodedSubflowCall(l_jsp))
        {
            SubflowControllerWrapper l_wrp = new SubflowControllerWrapper(
                SubflowControllerWrapper.decodeControllerFromEncodedCall(l_jsp),
                SubflowControllerWrapper.decodeIdFromEncodedCall(l_jsp),
                SubflowControllerWrapper.ReturnTo.COLLECTOR,
                p_taskIdToReturn,
                l_def,
                p_endingStep.getID(),
                p_template,
                null);
        SubflowDispatcher.redirectToSubflow(p_rd, l_wrp);
        return l_jsp;
        }
        else
        {
            p_rd.getReq().setAttribute(ATTR_COLLECTION_TASK_ID, p_taskIdToReturn);
            p_rd.getReq().setAttribute("template", p_template);
            // The current definition goes to the page as XML. This is how the collector's state is
            // carried from one request to the next.
            p_rd.getReq().setAttribute("templateXmlAttr", l_def.saveToSafeXml(false));
            if(p_newStep!= null) //if this parameter is null, then deriving of new step is up to collector
                p_rd.getReq().setAttribute(ATTR_COLLECT_PARAMS_FROM_STEP_ID, p_newStep);

            // In the event-driven case, a flow instance without a workflow target gets a separate
            // page instead of the step page.
            if(p_taskIdToReturn != null && p_taskIdToReturn.length() > 0 && //if we are not in event-driven, then dont check
                ExtensibleTaskInstance.getTaskInstanceByID(p_taskIdToReturn,p_rd.getContext()).getFlowInstance().getWorkflowTarget()==null)
                return "df_taskdetail_nofile.jsp";

            p_rd.getReq().setAttribute("cancelTarget",
               DocflowDispatcher.getRedirectToNewUIPath(p_rd.getSecurityToken()));

            if(l_jsp != null && l_jsp.length()>0)
            {
                //wrapping the custom JSP inside the standard JSP
                p_rd.getReq().setAttribute("customJSPName", l_jsp);
                // The custom page is wrapped in the standard edit page. The step ID and the form
                // action let the submission come back to this collector for the same step.
                p_rd.getReq().setAttribute("attrStepId", p_endingStep.getID());
                p_rd.getReq().setAttribute("formAction", getDefaultCollectorPath(p_rd.getEntryName(), p_template, p_rd.getSecurityToken()));

                return "df_customeditpage.jsp";
            }
            else return "";
        }
    }
    /**
     * Returns null if everything is fine, error message and message if something is wrong.
     * Makes a copy of a template, asks it whether if the current step is Runtime complete - in other words
     * if it is okay to derive a new step.
     */
    private static StepBase.ValidationInfo checkRuntimeCompletenessSafely(ExtensibleTemplate p_definition, int p_currentStep, RequestData p_rd)
        throws WorkflowException
    {
        //make a copy in order not to modify parameters that would influence a step we are not at (but the next step)
        // we cant apply the step params to real template because the next step we will be deriving is a child
        //so it it is easier to copy - just one step.
        ExtensibleTemplate  l_copyDef = new ExtensibleTemplate(p_definition.saveToXml(false), false, p_rd.getContext());
        // The copy's parametrized steps are assumed to be in the same order as the original's.
        // This lets p_currentStep index both arrays, so it must be a valid position in the
        // original.
        Step[]  l_stepCopy =         l_copyDef.getParametrizedSteps();
        //apply data from URL on the copy
        l_copyDef.applyParametersFromHTTP(p_rd, TemplateEditor.getStepsPresentInRequest(p_rd));
        //and check
        if(!l_stepCopy[p_currentStep].isRuntimeDataComplete() || !l_stepCopy[p_currentStep].isDesignTimeDataComplete() )
        {
            StepBase.ValidationInfo  l_info = l_stepCopy[p_currentStep].getDesignTimeDataError();
            if(l_info ==null) l_info = l_stepCopy[p_currentStep].getStartTimeDataError();
            if(l_info ==null) return new StepBase.ValidationInfo();//error
            return l_info;
        }
        else return null; //OK step validates basicy
    }

    /**
     * Collapses the whole definition and expands the step with the given ID and all its parents
     */
    private static void expandToId(ExtensibleTemplate p_definition, int p_stepId)
        throws WorkflowException
    {
        p_definition.expandCollapseAll(false);
        // The walk goes up through the parents, so the step and all its ancestors are expanded.
        for(StepBase l_step = p_definition.findStep(p_stepId); l_step != null; l_step = l_step.getParent())
            l_step.setExpanded(true);
    }

}
