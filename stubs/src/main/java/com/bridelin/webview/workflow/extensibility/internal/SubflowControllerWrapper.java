// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.internal;

import com.bridelin.security.api.Context;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.docflow.SubflowDispatcher;
import com.bridelin.webui.docflow.TemplateMetadata;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;
import com.bridelin.workflow.api.graph.exe.WorkflowUtils;

import java.lang.reflect.Constructor;
import java.sql.Timestamp;

/**
 * A called subflow with what is needed to return from it: the caller's kind (ReturnTo), the
 * call's ID, and the caller's state (task, template being edited or collected with its
 * metadata and step, or the calling subflow). The whole wrapper travels between the subflow's
 * pages as XML (saveToXml(), parseFromXml()).
 * <p>
 * A page method that wants a subflow returns an encoded call, "...subflow:" + the controller's
 * class name + "#" + the call ID (encodeSubflowCall()).
 */
public class SubflowControllerWrapper
{
    /**
     * Where the subflow returns to.
     */
    public enum ReturnTo
    {
        TASK_DETAIL, SUBFLOW, COLLECTOR, EDITOR
    }

    private static final String CALL_PREFIX = "...subflow:";

    private SubflowController m_controller;
    private String m_callId;
    private ReturnTo m_returnTo;
    private String m_taskIdToReturnTo;
    private ExtensibleTemplate m_template;
    private int m_stepId = -1;
    private TemplateMetadata m_templateData;
    private SubflowControllerWrapper m_controllerToReturnTo;

    /**
     * An empty wrapper, to be filled by parseFromXml().
     */
    public SubflowControllerWrapper()
    {
    }

    public SubflowControllerWrapper(SubflowController p_controller, String p_callId, ReturnTo p_returnTo, String p_taskIdToReturnTo,
        ExtensibleTemplate p_template, int p_stepId, TemplateMetadata p_templateData, SubflowControllerWrapper p_controllerToReturnTo)
    {
        m_controller = p_controller;
        m_callId = p_callId;
        m_returnTo = p_returnTo;
        m_taskIdToReturnTo = p_taskIdToReturnTo;
        m_template = p_template;
        m_stepId = p_stepId;
        m_templateData = p_templateData;
        m_controllerToReturnTo = p_controllerToReturnTo;
    }

    /**
     * True if the page name is an encoded subflow call.
     */
    public static boolean isEncodedSubflowCall(String p_page)
    {
        return p_page != null && p_page.startsWith(CALL_PREFIX) && p_page.indexOf('#') > CALL_PREFIX.length();
    }

    /**
     * The encoded call of the subflow that the controller class runs (engine hook).
     */
    public static String encodeSubflowCall(String p_controllerClassName, String p_callId)
    {
        return CALL_PREFIX + p_controllerClassName + "#" + (p_callId == null ? "" : p_callId);
    }

    /**
     * A new controller of the class the encoded call names.
     */
    public static SubflowController decodeControllerFromEncodedCall(String p_encodedCall) throws WorkflowException
    {
        if (!isEncodedSubflowCall(p_encodedCall))
        {
            throw new WorkflowException("Not an encoded subflow call: " + p_encodedCall);
        }
        return newController(p_encodedCall.substring(CALL_PREFIX.length(), p_encodedCall.indexOf('#')));
    }

    /**
     * The call ID of the encoded call.
     */
    public static String decodeIdFromEncodedCall(String p_encodedCall) throws WorkflowException
    {
        if (!isEncodedSubflowCall(p_encodedCall))
        {
            throw new WorkflowException("Not an encoded subflow call: " + p_encodedCall);
        }
        return p_encodedCall.substring(p_encodedCall.indexOf('#') + 1);
    }

    /**
     * Calls the encoded subflow from the running subflow p_caller: the new one returns to it.
     */
    public static void callSubflowFromSubflow(String p_encodedCall, SubflowControllerWrapper p_caller, RequestData p_rd) throws WorkflowException
    {
        SubflowControllerWrapper l_called = new SubflowControllerWrapper(decodeControllerFromEncodedCall(p_encodedCall),
            decodeIdFromEncodedCall(p_encodedCall), ReturnTo.SUBFLOW, p_caller.m_taskIdToReturnTo, p_caller.m_template,
            p_caller.m_stepId, p_caller.m_templateData, p_caller);
        SubflowDispatcher.redirectToSubflow(p_rd, l_called);
    }

    public SubflowController getController()
    {
        return m_controller;
    }

    public String getCallId()
    {
        return m_callId;
    }

    public ReturnTo getReturnTo()
    {
        return m_returnTo;
    }

    public String getTaskIdToReturnTo()
    {
        return m_taskIdToReturnTo;
    }

    public ExtensibleTemplate getTemplate()
    {
        return m_template;
    }

    public int getStepId()
    {
        return m_stepId;
    }

    public TemplateMetadata getTemplateData()
    {
        return m_templateData;
    }

    public SubflowControllerWrapper getControllerToReturnTo()
    {
        return m_controllerToReturnTo;
    }

    /**
     * The wrapper as XML, for the subflow's page to post back (parameter "controllerXml").
     */
    public String saveToXml()
    {
        StringBuilder l_xml = new StringBuilder();
        save(l_xml);
        return l_xml.toString();
    }

    /**
     * saveToXml, escaped for putting it into an HTML attribute or form field.
     */
    public String saveToSafeXml()
    {
        return WorkflowUtils.escapeXml(saveToXml());
    }

    /**
     * Fills this wrapper from XML that saveToXml() wrote (also accepted escaped once more).
     */
    public void parseFromXml(String p_xml, Context p_context) throws WorkflowException
    {
        String l_xml = p_xml == null ? "" : p_xml.trim();
        if (l_xml.startsWith("&lt;"))
        {
            l_xml = WorkflowUtils.unescapeXml(l_xml);
        }
        XmlParsingTree l_tree = DefinitionFactory.getParsingTree(l_xml);
        load(l_tree, p_context);
    }

    private void save(StringBuilder p_xml)
    {
        p_xml.append("<subflow_call controller='").append(esc(m_controller.getClass().getName()))
            .append("' call_id='").append(esc(m_callId))
            .append("' return_to='").append(m_returnTo == null ? "" : m_returnTo.name())
            .append("' step_id='").append(m_stepId).append("'");
        if (m_taskIdToReturnTo != null)
        {
            p_xml.append(" task_id='").append(esc(m_taskIdToReturnTo)).append("'");
        }
        p_xml.append("><values>");
        for (String l_name : m_controller.getValueNames())
        {
            p_xml.append("<v n='").append(esc(l_name)).append("'>").append(esc(m_controller.getValue(l_name))).append("</v>");
        }
        p_xml.append("</values>");
        if (m_template != null)
        {
            p_xml.append("<template>").append(esc(m_template.saveToXml(false))).append("</template>");
        }
        if (m_templateData != null)
        {
            TemplateMetadata l_md = m_templateData;
            p_xml.append("<metadata");
            if (l_md.getId() != null)
            {
                p_xml.append(" id='").append(esc(l_md.getId())).append("'");
            }
            if (l_md.getLastModified() != null)
            {
                p_xml.append(" last_modified='").append(l_md.getLastModified().getTime()).append("'");
            }
            if (l_md.getModifiedBy() != null)
            {
                p_xml.append(" modified_by='").append(esc(l_md.getModifiedBy())).append("'");
            }
            p_xml.append(" owner='").append(esc(l_md.getOwner())).append("' label='").append(esc(l_md.getLabel()))
                .append("' description='").append(esc(l_md.getDescription())).append("' shipped='").append(l_md.getShippedByBridelin())
                .append("' read_only='").append(l_md.isSavingDisabled()).append("'/>");
        }
        if (m_controllerToReturnTo != null)
        {
            p_xml.append("<return_to>");
            m_controllerToReturnTo.save(p_xml);
            p_xml.append("</return_to>");
        }
        p_xml.append("</subflow_call>");
    }

    private void load(XmlParsingTree p_tree, Context p_context) throws WorkflowException
    {
        if (!"subflow_call".equals(p_tree.getElementName()))
        {
            throw new WorkflowException("Invalid subflow controller XML: <" + p_tree.getElementName() + ">");
        }
        m_controller = newController(p_tree.getAttribute("controller"));
        m_callId = p_tree.getAttribute("call_id");
        String l_returnTo = p_tree.getAttribute("return_to");
        try
        {
            m_returnTo = l_returnTo == null || l_returnTo.length() == 0 ? null : ReturnTo.valueOf(l_returnTo);
            m_stepId = Integer.parseInt(p_tree.getAttribute("step_id"));
        }
        catch (RuntimeException l_e)
        {
            throw new WorkflowException("Invalid subflow controller XML", l_e);
        }
        m_taskIdToReturnTo = p_tree.getAttribute("task_id");
        m_template = null;
        m_templateData = null;
        m_controllerToReturnTo = null;
        if (p_tree.moveToFirstChild())
        {
            do
            {
                String l_name = p_tree.getElementName();
                if ("values".equals(l_name))
                {
                    if (p_tree.moveToFirstChild())
                    {
                        do
                        {
                            m_controller.setValue(p_tree.getAttribute("n"), p_tree.getElementText());
                        }
                        while (p_tree.moveToNextSibling());
                        p_tree.moveToParent();
                    }
                }
                else if ("template".equals(l_name))
                {
                    m_template = new ExtensibleTemplate(p_tree.getElementText(), false, p_context);
                }
                else if ("metadata".equals(l_name))
                {
                    m_templateData = loadMetadata(p_tree);
                }
                else if ("return_to".equals(l_name) && p_tree.moveToFirstChild())
                {
                    m_controllerToReturnTo = new SubflowControllerWrapper();
                    m_controllerToReturnTo.load(p_tree, p_context);
                    p_tree.moveToParent();
                }
            }
            while (p_tree.moveToNextSibling());
            p_tree.moveToParent();
        }
    }

    /**
     * Rebuilds the template metadata as it was, read-only state included.
     */
    private static TemplateMetadata loadMetadata(XmlParsingTree p_tree) throws WorkflowException
    {
        String l_id = p_tree.getAttribute("id");
        String l_lastModified = p_tree.getAttribute("last_modified");
        Timestamp l_when = l_lastModified == null ? null : new Timestamp(Long.parseLong(l_lastModified));
        String l_by = p_tree.getAttribute("modified_by");
        String l_owner = p_tree.getAttribute("owner");
        String l_label = p_tree.getAttribute("label");
        String l_description = p_tree.getAttribute("description");
        boolean l_shipped = "true".equals(p_tree.getAttribute("shipped"));
        TemplateMetadata l_md;
        if (l_id != null && !"true".equals(p_tree.getAttribute("read_only")))
        {
            // the XML form keeps the ID without making the metadata read-only
            l_md = new TemplateMetadata("<template_metadata id='" + esc(l_id) + "' owner_id='" + esc(l_owner) + "' label='" + esc(l_label)
                + "' description='" + esc(l_description) + "' last_modified='" + (l_when == null ? 0 : l_when.getTime())
                + "' modified_by='" + esc(l_by) + "' shipped_by_bridelin='" + l_shipped + "'/>");
        }
        else
        {
            l_md = new TemplateMetadata(l_owner, l_label, l_description, l_shipped);
            if (l_id != null)
            {
                l_md.setId(l_id);
            }
        }
        l_md.setModified(l_when, l_by);
        return l_md;
    }

    private static SubflowController newController(String p_className) throws WorkflowException
    {
        try
        {
            Class<?> l_class = Class.forName(p_className);
            if (!SubflowController.class.isAssignableFrom(l_class))
            {
                throw new WorkflowException(p_className + " is not a subflow controller");
            }
            Constructor<?> l_constructor = l_class.getDeclaredConstructor();
            l_constructor.setAccessible(true);
            return (SubflowController)l_constructor.newInstance();
        }
        catch (WorkflowException l_e)
        {
            throw l_e;
        }
        catch (Exception l_e)
        {
            throw new WorkflowException("Can't make subflow controller " + p_className, l_e);
        }
    }

    private static String esc(String p_text)
    {
        return WorkflowUtils.escapeXml(p_text);
    }
}
