// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensions;

import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.workflow.WorkflowCalendarUtil;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.StepBase;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.webview.workflow.extensibility.def.WorkflowDesignerUIHandler;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.security.WorkflowStandardSecurityManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A step with actors: when it starts, each actor (a user, a group: any one member, or an
 * ability: anyone who has it) gets a task, with the step's instructions and, if set, a due date
 * some days later.
 * <p>
 * Data values: "actor" (one per actor, "TYPE:principalId"), "instructions", "due_days".
 * Designer and collector parameters (step ID appended): "wfActors" (comma separated principal
 * IDs or TYPE:ID values, replaces the actors), "wfAddActor", "wfRemoveActor" (one principal),
 * "wfInstructions", "wfDueDays", "wfPickActors" (present: add actors with the principal picker),
 * "wfOwnPage" (present: the kind's page on a page of its own, the editor's or collector's custom page).
 * The due date falls on the day WorkflowCalendarUtil gives in the submitter's time zone.
 */
abstract class ActorStepBase extends CustomStepBase
{
    private final List<ActorValue> m_actors = new ArrayList<ActorValue>();
    private String m_instructions = "";
    private int m_dueDays;
    private final ActorDesignerHandler m_designerHandler = new ActorDesignerHandler();

    public WorkflowDesignerUIHandler getWorkflowDesignerUIHandler()
    {
        return m_designerHandler;
    }

    public boolean startStep(ExtensibleFlowInstance p_flow, Context p_context) throws WorkflowException
    {
        if (m_actors.isEmpty())
        {
            throw new WorkflowException("XM_ERROR_TMPED_NO_ACTORS");
        }
        for (ActorValue l_actor : m_actors)
        {
            if (!WorkflowStandardSecurityManager.getInstance().actorExists(l_actor, p_context))
            {
                throw new WorkflowException("XM_MESSAGE_WF_ACTOR_NOT_FOUND");
            }
        }
        Timestamp l_due = m_dueDays <= 0 ? null
            : WorkflowCalendarUtil.stringOffsetToTimestamp(null, String.valueOf(m_dueDays), timezone(p_context));
        for (ActorValue l_actor : m_actors)
        {
            p_flow.createTask(this, l_actor, new ActorTaskData(), l_due, p_context);
        }
        return false;
    }

    protected boolean hasParameters()
    {
        return true;
    }

    protected void writeData(List<String[]> p_values)
    {
        for (ActorValue l_actor : m_actors)
        {
            p_values.add(new String[] { "actor", l_actor.getPrincipalType() + ":" + l_actor.getPrincipalID() });
        }
        p_values.add(new String[] { "instructions", m_instructions });
        p_values.add(new String[] { "due_days", String.valueOf(m_dueDays) });
    }

    protected void readData(List<String[]> p_values) throws WorkflowException
    {
        m_actors.clear();
        m_instructions = "";
        m_dueDays = 0;
        for (String[] l_value : p_values)
        {
            if ("actor".equals(l_value[0]))
            {
                ActorValue l_actor = DocflowExtensibilityManager.parseActor(l_value[1]);
                if (l_actor == null)
                {
                    throw new WorkflowException("Invalid actor '" + l_value[1] + "' in step XML");
                }
                addActor(l_actor);
            }
            else if ("instructions".equals(l_value[0]))
            {
                m_instructions = l_value[1];
            }
            else if ("due_days".equals(l_value[0]))
            {
                m_dueDays = parseDays(l_value[1]);
            }
        }
    }

    protected String applyParametersFromHTTP(RequestData p_rd) throws WorkflowException
    {
        int l_id = getStepID();
        WorkflowStandardSecurityManager l_security = WorkflowStandardSecurityManager.getInstance();
        String l_actors = p_rd.getReq().getParameter("wfActors" + l_id);
        if (l_actors != null)
        {
            m_actors.clear();
            for (String l_one : l_actors.split(","))
            {
                addActor(l_security.actorFor(l_one.trim()));
            }
        }
        String l_add = p_rd.getReq().getParameter("wfAddActor" + l_id);
        if (l_add != null)
        {
            addActor(l_security.actorFor(l_add.trim()));
        }
        String l_remove = p_rd.getReq().getParameter("wfRemoveActor" + l_id);
        if (l_remove != null)
        {
            ActorValue l_actor = l_security.actorFor(l_remove.trim());
            m_actors.remove(l_actor != null ? l_actor : DocflowExtensibilityManager.parseActor(l_remove.trim()));
        }
        String l_instructions = p_rd.getReq().getParameter("wfInstructions" + l_id);
        if (l_instructions != null)
        {
            m_instructions = l_instructions;
        }
        String l_due = p_rd.getReq().getParameter("wfDueDays" + l_id);
        if (l_due != null)
        {
            m_dueDays = parseDays(l_due);
        }
        if (p_rd.getReq().getParameter("wfPickActors" + l_id) != null)
        {
            return DocflowExtensibilityManager.getInstance().getPrincipalPickerCall("actors");
        }
        if (p_rd.getReq().getParameter("wfOwnPage" + l_id) != null)
        {
            return getPluggableJspName().substring(getPluggableJspName().lastIndexOf('/') + 1);
        }
        return "";
    }

    protected StepBase.ValidationInfo getDesignTimeError(boolean p_runtimeParameters)
    {
        if (m_dueDays < 0)
        {
            return new StepBase.ValidationInfo("XM_ERROR_TMPED_INVALID_DUE_DAYS", getStepID());
        }
        if (m_actors.isEmpty() && !p_runtimeParameters)
        {
            return new StepBase.ValidationInfo("XM_ERROR_TMPED_NO_ACTORS", getStepID());
        }
        return null;
    }

    protected StepBase.ValidationInfo getRuntimeError()
    {
        if (m_dueDays < 0)
        {
            return new StepBase.ValidationInfo("XM_ERROR_TMPED_INVALID_DUE_DAYS", getStepID());
        }
        if (m_actors.isEmpty())
        {
            return new StepBase.ValidationInfo("XM_ERROR_TMPED_NO_ACTORS", getStepID());
        }
        return null;
    }

    private static String timezone(Context p_context)
    {
        String l_code = null;
        try
        {
            l_code = p_context.getContextUser().getTimezoneCode();
        }
        catch (Exception l_e)
        {
            l_code = null;
        }
        return l_code == null || l_code.length() == 0 ? Parameters.getDefaultTimezone() : l_code;
    }

    private void addActor(ActorValue p_actor)
    {
        if (p_actor != null && !m_actors.contains(p_actor))
        {
            m_actors.add(p_actor);
        }
    }

    /**
     * The days to complete; -1 for a text that is no number of days (the step is then not
     * complete, see getDesignTimeError()), so that a mistyped value is reported, not thrown.
     */
    private static int parseDays(String p_text)
    {
        String l_text = p_text == null ? "" : p_text.trim();
        if (l_text.length() == 0)
        {
            return 0;
        }
        try
        {
            return Math.max(-1, Integer.parseInt(l_text));
        }
        catch (NumberFormatException l_e)
        {
            return -1;
        }
    }

    /**
     * The designer's handler: adds the actors picked in the principal picker.
     */
    private class ActorDesignerHandler extends WorkflowDesignerUIHandler
    {
        public String getParameterCollectionHelpFileName()
        {
            return "workflow_actors.htm";
        }

        public String returnFromSubflow(SubflowController p_controller, String p_callId, CustomStepBase p_stepData, RequestData p_rd)
        {
            String l_picked = p_controller.getValue("picked");
            if (p_stepData instanceof ActorStepBase && "actors".equals(p_callId) && l_picked != null)
            {
                for (String l_id : l_picked.split(","))
                {
                    ((ActorStepBase)p_stepData).addActor(WorkflowStandardSecurityManager.getInstance().actorFor(l_id.trim()));
                }
            }
            return "";
        }
    }
}
