// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensions;

import com.bridelin.security.api.Context;
import com.bridelin.webview.workflow.extensibility.def.CustomStepBase;
import com.bridelin.webview.workflow.extensibility.def.NoopStep;
import com.bridelin.webview.workflow.extensibility.internal.SubflowControllerWrapper;
import com.bridelin.workflow.api.graph.data.ActorValue;
import com.bridelin.workflow.api.graph.data.ValueFactory;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The step kinds the template designer offers: no-op, task (each actor has a task to do) and
 * approval (each actor approves or rejects; a deciding step, for the conditions of an if step).
 */
public class DocflowExtensibilityManager
{
    private static final DocflowExtensibilityManager s_instance = new DocflowExtensibilityManager();

    private DocflowExtensibilityManager()
    {
    }

    public static DocflowExtensibilityManager getInstance()
    {
        return s_instance;
    }

    /**
     * New (empty) data of each kind the designer offers, in the order it lists them. The set is
     * the caller's to change.
     */
    public Set<CustomStepBase> getDocflowCustomSteps(Context p_context)
    {
        Set<CustomStepBase> l_kinds = new LinkedHashSet<CustomStepBase>();
        l_kinds.add(new NoopStep());
        l_kinds.add(new TaskStep());
        l_kinds.add(new ApprovalStep());
        return l_kinds;
    }

    /**
     * The encoded call of the principal picker subflow (engine hook). When it returns, its
     * controller's value "picked" holds the picked principal IDs (comma separated), or its value
     * "cancelled" is "true".
     */
    public String getPrincipalPickerCall(String p_callId)
    {
        return SubflowControllerWrapper.encodeSubflowCall(PrincipalPickerController.class.getName(), p_callId);
    }

    /**
     * The actor written as "TYPE:principalId" (TYPE one of USER, GROUP, ABILITY), or null for
     * another text (engine hook).
     */
    public static ActorValue parseActor(String p_text)
    {
        if (p_text == null)
        {
            return null;
        }
        int l_colon = p_text.indexOf(':');
        if (l_colon <= 0 || l_colon == p_text.length() - 1)
        {
            return null;
        }
        String l_type = p_text.substring(0, l_colon);
        if (!"USER".equals(l_type) && !"GROUP".equals(l_type) && !"ABILITY".equals(l_type))
        {
            return null;
        }
        return ValueFactory.createActorValue(p_text.substring(l_colon + 1), l_type);
    }
}
