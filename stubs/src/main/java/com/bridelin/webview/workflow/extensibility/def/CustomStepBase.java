// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.security.api.Context;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.workflow.extensibility.exe.ExtensibleFlowInstance;
import com.bridelin.workflow.api.WorkflowException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The data and behaviour of one kind of step (no-op, task, approval, parameter collection, ...):
 * what the designer sets, what the submitter may set when starting, and what the step does when
 * a workflow instance reaches it. A Step holds one of these as its step data.
 * <p>
 * The kinds the designer offers come from DocflowExtensibilityManager.getDocflowCustomSteps().
 */
public abstract class CustomStepBase
{
    private int m_stepId = -1;

    /**
     * The kind's ID: its class name (the value Step's constructor takes).
     */
    public String getExtensibilityId()
    {
        return getClass().getName();
    }

    /**
     * The ID of the step holding this data (-1 while it is in no template).
     */
    public int getStepID()
    {
        return m_stepId;
    }

    void setStepID(int p_stepId)
    {
        m_stepId = p_stepId;
    }

    /**
     * The first value of the kind's data with the name (see the kind), or null; for the pages
     * that show a step.
     */
    public String getDataValue(String p_name)
    {
        String[] l_values = getDataValues(p_name);
        return l_values.length == 0 ? null : l_values[0];
    }

    /**
     * All values of the kind's data with the name, in order.
     */
    public String[] getDataValues(String p_name)
    {
        List<String[]> l_all = new ArrayList<String[]>();
        writeData(l_all);
        List<String> l_res = new ArrayList<String>();
        for (String[] l_value : l_all)
        {
            if (l_value[0].equals(p_name))
            {
                l_res.add(l_value[1]);
            }
        }
        return l_res.toArray(new String[l_res.size()]);
    }

    /**
     * Message key of the kind's name, as the designer lists it.
     */
    public abstract String getStepUserLabel();

    /**
     * The designer's handler of this kind, or null when the kind has nothing to set.
     */
    public abstract WorkflowDesignerUIHandler getWorkflowDesignerUIHandler();

    /**
     * True if the kind decides (yes/no) and so can be the condition of an if step.
     */
    public abstract boolean isPredicate();

    /**
     * Starts the step in a workflow instance (engine hook): does what the step does and returns
     * true when it is then done, or creates the tasks it waits for (through
     * ExtensibleFlowInstance.createTask) and returns false. A WorkflowException (its message a
     * message key where possible) puts the instance into the error state.
     */
    public abstract boolean startStep(ExtensibleFlowInstance p_flow, Context p_context) throws WorkflowException;

    /**
     * The path (under the web application) of the page on which the designer sets the step's data.
     */
    protected abstract String getPluggableJspName();

    /**
     * True if the kind has data that the submitter may be allowed to set when starting.
     */
    protected abstract boolean hasParameters();

    /**
     * Adds the kind's data as (name, value) pairs, in order.
     */
    protected abstract void writeData(List<String[]> p_values);

    /**
     * Sets the kind's data from (name, value) pairs as writeData wrote them.
     */
    protected abstract void readData(List<String[]> p_values) throws WorkflowException;

    /**
     * Takes the kind's data from the request's parameters (named with the step ID at the end).
     * Returns the page to go to, an encoded subflow call, or "" to stay.
     */
    protected abstract String applyParametersFromHTTP(RequestData p_rd) throws WorkflowException;

    /**
     * Why the designer's data are not complete, or null. With p_runtimeParameters the submitter
     * sets the parameters later, so they may still be missing.
     */
    protected abstract StepBase.ValidationInfo getDesignTimeError(boolean p_runtimeParameters);

    /**
     * Why the data are not complete for running the step, or null.
     */
    protected abstract StepBase.ValidationInfo getRuntimeError();

    /**
     * Adds the principals (users and groups) that act in the step and so need to read the
     * workflow's file: those of the data values "actor" and "collector" (written "TYPE:id";
     * abilities name no one in particular and are left out).
     */
    protected void addUsersWhoNeedFileReadable(Set<String> p_principalIds)
    {
        List<String> l_actors = new ArrayList<String>();
        l_actors.addAll(Arrays.asList(getDataValues("actor")));
        l_actors.addAll(Arrays.asList(getDataValues("collector")));
        for (String l_actor : l_actors)
        {
            int l_colon = l_actor.indexOf(':');
            String l_type = l_colon < 0 ? "" : l_actor.substring(0, l_colon);
            if ("USER".equals(l_type) || "GROUP".equals(l_type))
            {
                p_principalIds.add(l_actor.substring(l_colon + 1));
            }
        }
    }
}
