/*
 * Builds the data a pluggable step page needs from one request. The serialized step XML, template
 * XML and workflow instance are looked up in JspDataForwarder under ids passed as request
 * parameters, and RequestData is read from a request attribute. The constructor then parses the
 * step and template with the request context and reads the runtime and read-only flags, and the
 * getters expose the results.
 */
package com.bridelin.webui.docflow;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.webview.workflow.extensibility.def.Step;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.WorkflowInstance;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class used by pluggable JSP pages. It is simple aggregation class 
 * providing simple access to all information needed to render pluggable step JSPs.
 * 
 */
public class PluggableJSPData
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/docflow/PluggableJSPData.java#1 $");
	}

    private boolean m_isRuntime = false;
    private boolean m_isReadOnly = true;
    private CustomStepBase m_instance;
    private RequestData m_reqData;
    private ExtensibleTemplate m_template;
    private WorkflowInstance m_workflowInstance = null;

    public PluggableJSPData(HttpServletRequest p_request)
            throws WorkflowException
    {
        // A missing or unknown id makes the forwarder lookup return null, so each of these three
        // values can be null.
        String l_serializedStepXml = (String) JspDataForwarder.getInstance()
                .getObject(p_request.getParameter("serializedStepXml"));
        String l_serializedTemplateXml = (String) JspDataForwarder.getInstance()
                .getObject(p_request.getParameter("serializedTemplateXml"));
        m_workflowInstance = (WorkflowInstance) JspDataForwarder.getInstance()
                .getObject(p_request.getParameter("workflow_instance"));
        // The caller must set this attribute before the page runs; without it m_reqData is null
        // and the getContext calls below throw NullPointerException.
        m_reqData = (RequestData) p_request.getAttribute(DocflowDispatcher.ATTR_REQUEST_DATA);


        String l_className = p_request.getParameter("customStepClassName");
        Step l_dfstep = new Step(l_className, l_serializedStepXml, false, m_reqData.getContext());
        m_template = new ExtensibleTemplate(l_serializedTemplateXml, false, m_reqData.getContext());
        // The step instance comes from the parsed step XML, and getStepID reads its id from this
        // instance.
        m_instance = l_dfstep.getStepData();

        m_isRuntime = DocflowDispatcher.ATTR_VALUE_TRUE.equals(p_request.getParameter("extIsRuntime"));

        // Only the exact string "true" sets the flag, so a missing parameter gives false and
        // replaces the field default of true.
        m_isReadOnly = DocflowDispatcher.ATTR_VALUE_TRUE.equals(p_request.getParameter("isReadOnly"));
    }

    /**
     * Step- DF engine handled instance
     * @return CustomStepBase
     */
    public CustomStepBase getCustomStepInstance()
    {
        return m_instance;
    }

    public boolean isReadOnly()
    {
        return m_isReadOnly;
    }

    public boolean isRuntime()
    {
        return m_isRuntime;
    }

    public RequestData getRequestData()
    {
        return m_reqData;
    }

    public int getStepID()
    {
        return getCustomStepInstance().getStepID();
    }


    public ExtensibleTemplate getTemplate()
    {
        return m_template;
    }

    /**
     * WorkflowInstance taken from the forwarded data, or null if none was forwarded.
     * @return WorkflowInstance or null
     */
    public WorkflowInstance getWorkflowInstance()
    {
        return m_workflowInstance;
    }
}
