// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensibility.def;

import com.bridelin.security.api.Context;
import com.bridelin.webui.RequestData;
import com.bridelin.webview.workflow.extensions.DocflowExtensibilityManager;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.def.DefinitionFactory;
import com.bridelin.workflow.api.graph.def.XmlParsingTree;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A step of a template: its kind's data (getStepData()), and whether the submitter may set the
 * step's parameters when starting the workflow ("runtime parameters"), with instructions for it.
 */
public class Step extends StepBase
{
    private CustomStepBase m_data;
    private boolean m_parameters;
    private String m_parameterInstructions = "";

    /**
     * A new step of the kind (an extensibility ID, i.e. the kind's class name), without an ID.
     */
    public Step(String p_kind, Context p_context) throws WorkflowException
    {
        m_data = createData(p_kind, p_context);
    }

    /**
     * A step of the kind read from its XML (a step element as the template XML holds it, or only
     * its data element); an empty XML gives a new step. With p_validate the XML must name the same
     * kind.
     */
    public Step(String p_kind, String p_stepXml, boolean p_validate, Context p_context) throws WorkflowException
    {
        m_data = createData(p_kind, p_context);
        if (p_stepXml != null && p_stepXml.trim().length() > 0)
        {
            XmlParsingTree l_tree = DefinitionFactory.getParsingTree(p_stepXml);
            if ("step".equals(l_tree.getElementName()))
            {
                String l_kind = l_tree.getAttribute("kind");
                if (p_validate && l_kind != null && !l_kind.equals(p_kind))
                {
                    throw new WorkflowException("The step XML is of kind " + l_kind + ", not " + p_kind);
                }
                loadBody(l_tree);
            }
            else if ("data".equals(l_tree.getElementName()))
            {
                m_data.readData(readValues(l_tree));
            }
            else
            {
                throw new WorkflowException("Unknown element <" + l_tree.getElementName() + "> in step XML");
            }
        }
    }

    private Step()
    {
    }

    /**
     * The kind's data of the step.
     */
    public CustomStepBase getStepData()
    {
        return m_data;
    }

    /**
     * The page (path under the web application) on which the step's data are set.
     */
    public String getPluggableJspPath()
    {
        return m_data.getPluggableJspName();
    }

    /**
     * True if the submitter sets the step's parameters when starting.
     */
    public boolean isParametersSet()
    {
        return m_parameters;
    }

    public void setParameters(boolean p_allowed)
    {
        m_parameters = p_allowed && m_data.hasParameters();
    }

    /**
     * What the submitter is told when setting the step's parameters.
     */
    public String getParameterInstructions()
    {
        return m_parameterInstructions;
    }

    public void setParameterInstructions(String p_instructions)
    {
        m_parameterInstructions = p_instructions == null ? "" : p_instructions;
    }

    public boolean isDesignTimeDataComplete()
    {
        return getDesignTimeDataError() == null;
    }

    /**
     * Why the designer's data of the step are not complete, or null.
     */
    public StepBase.ValidationInfo getDesignTimeDataError()
    {
        return withStepId(m_data.getDesignTimeError(m_parameters));
    }

    public boolean isRuntimeDataComplete()
    {
        return getStartTimeDataError() == null;
    }

    /**
     * Why the step's data are not complete for running it, or null.
     */
    public StepBase.ValidationInfo getStartTimeDataError()
    {
        return withStepId(m_data.getRuntimeError());
    }

    /**
     * The step as XML (the element the template XML holds), for passing it to a page.
     */
    public String saveToXml()
    {
        StringBuilder l_xml = new StringBuilder();
        save(l_xml, false);
        return l_xml.toString();
    }

    boolean isParametrizable()
    {
        return m_data.hasParameters();
    }

    String applyParametersFromHTTP(RequestData p_rd) throws WorkflowException
    {
        return m_data.applyParametersFromHTTP(p_rd);
    }

    void addUsersWhoNeedFileReadable(Set<String> p_principalIds)
    {
        m_data.addUsersWhoNeedFileReadable(p_principalIds);
    }

    void setID(int p_id)
    {
        super.setID(p_id);
        m_data.setStepID(p_id);
    }

    private StepBase.ValidationInfo withStepId(StepBase.ValidationInfo p_info)
    {
        if (p_info != null && p_info.m_stepId < 0)
        {
            p_info.m_stepId = getID();
        }
        return p_info;
    }

    void collect(List<StepBase> p_list)
    {
        p_list.add(this);
    }

    String getElementName()
    {
        return "step";
    }

    void save(StringBuilder p_xml, boolean p_forStorage)
    {
        p_xml.append("<step");
        saveCommonAttributes(p_xml, p_forStorage);
        p_xml.append(" kind='").append(attr(m_data.getExtensibilityId())).append("'");
        if (m_parameters)
        {
            p_xml.append(" params='true'");
        }
        p_xml.append(">");
        if (m_parameterInstructions.length() > 0)
        {
            p_xml.append("<instructions>").append(attr(m_parameterInstructions)).append("</instructions>");
        }
        p_xml.append("<data>");
        List<String[]> l_values = new ArrayList<String[]>();
        m_data.writeData(l_values);
        for (String[] l_value : l_values)
        {
            p_xml.append("<v n='").append(attr(l_value[0])).append("'>").append(attr(l_value[1])).append("</v>");
        }
        p_xml.append("</data></step>");
    }

    /**
     * Reads the step at the cursor (a step element).
     */
    static Step load(XmlParsingTree p_tree, Context p_context) throws WorkflowException
    {
        Step l_step = new Step();
        l_step.m_data = createData(p_tree.getAttribute("kind"), p_context);
        l_step.loadBody(p_tree);
        return l_step;
    }

    private void loadBody(XmlParsingTree p_tree) throws WorkflowException
    {
        loadCommonAttributes(p_tree);
        m_data.setStepID(getID());
        m_parameters = "true".equals(p_tree.getAttribute("params")) && m_data.hasParameters();
        if (p_tree.moveToFirstChild())
        {
            do
            {
                if ("instructions".equals(p_tree.getElementName()))
                {
                    m_parameterInstructions = p_tree.getElementText();
                }
                else if ("data".equals(p_tree.getElementName()))
                {
                    m_data.readData(readValues(p_tree));
                }
            }
            while (p_tree.moveToNextSibling());
            p_tree.moveToParent();
        }
    }

    /**
     * The (name, value) pairs of the data element at the cursor; the cursor is left there.
     */
    private static List<String[]> readValues(XmlParsingTree p_tree) throws WorkflowException
    {
        List<String[]> l_values = new ArrayList<String[]>();
        if (p_tree.moveToFirstChild())
        {
            do
            {
                if ("v".equals(p_tree.getElementName()))
                {
                    String l_name = p_tree.getAttribute("n");
                    l_values.add(new String[] { l_name == null ? "" : l_name, p_tree.getElementText() });
                }
            }
            while (p_tree.moveToNextSibling());
            p_tree.moveToParent();
        }
        return l_values;
    }

    /**
     * New data of the kind: the no-op and parameter collection kinds, or one the extensibility
     * manager offers.
     */
    private static CustomStepBase createData(String p_kind, Context p_context) throws WorkflowException
    {
        if (p_kind == null || p_kind.length() == 0)
        {
            throw new WorkflowException("A step kind is needed");
        }
        if (p_kind.equals(NoopStep.class.getName()))
        {
            return new NoopStep();
        }
        if (p_kind.equals(ParameterCollectionStep.class.getName()))
        {
            return new ParameterCollectionStep();
        }
        for (CustomStepBase l_kind : DocflowExtensibilityManager.getInstance().getDocflowCustomSteps(p_context))
        {
            if (p_kind.equals(l_kind.getExtensibilityId()))
            {
                return l_kind;
            }
        }
        throw new WorkflowException("Unknown step kind " + p_kind);
    }
}
