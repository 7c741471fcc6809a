// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.webview.workflow.extensions;

import com.bridelin.webui.RequestData;
import com.bridelin.webview.workflow.extensibility.def.SubflowController;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.security.WorkflowStandardSecurityManager;

/**
 * The principal picker subflow: its page ("df_pickprincipal.jsp", under docflowext/) searches
 * principals and posts the picked ones as "pickedPrincipal" values, or "pickerCancel". It
 * returns with the value "picked" (the principal IDs that exist, comma separated) or
 * "cancelled" = "true". A post with neither (a search) shows the page again.
 */
class PrincipalPickerController extends SubflowController
{
    private static final String PAGE = "df_pickprincipal.jsp";
    private static final String FINISH = "...finish";

    PrincipalPickerController()
    {
    }

    public String initialPrintPage(RequestData p_rd)
    {
        return PAGE;
    }

    public String processPage(String p_jsp, RequestData p_rd) throws WorkflowException
    {
        if (p_rd.getReq().getParameter("pickerCancel") != null)
        {
            setValue("cancelled", "true");
            return FINISH;
        }
        String[] l_picked = p_rd.getReq().getParameterValues("pickedPrincipal");
        if (l_picked == null || l_picked.length == 0)
        {
            return PAGE;
        }
        StringBuilder l_ids = new StringBuilder();
        for (String l_id : l_picked)
        {
            if (WorkflowStandardSecurityManager.getInstance().actorFor(l_id.trim()) != null)
            {
                if (l_ids.length() > 0)
                {
                    l_ids.append(',');
                }
                l_ids.append(l_id.trim());
            }
        }
        if (l_ids.length() == 0)
        {
            return PAGE;
        }
        setValue("picked", l_ids.toString());
        return FINISH;
    }

    public String returnFromSubflow(SubflowController p_calledController, String p_callId, RequestData p_rd)
    {
        // the picker calls no subflow of its own: back to its page
        return PAGE;
    }
}
