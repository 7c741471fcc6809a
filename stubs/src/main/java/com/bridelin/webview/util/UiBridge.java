// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webview.util;

import com.bridelin.webui.RequestData;
import com.bridelin.webview.BridelinAction;

/**
 * Bridges a web UI request to the server's web views: registers a BridelinAction made from the
 * request data, so that code asking BridelinAction.getCurrentAction() sees this request.
 */
public class UiBridge
{
    public UiBridge(RequestData p_rd)
    {
        com.bridelin.storageServer.api.FileSystemEntry l_entry = null;
        try
        {
            l_entry = p_rd.getEntry();
        }
        catch (Exception l_e)
        {
            l_entry = null;
        }
        BridelinAction.setCurrentAction(new BridelinAction(p_rd.getReq(), p_rd.getContext(), p_rd.getVirtualServer(),
            p_rd.getMessageBundle(), l_entry, p_rd.getSecurityToken(), p_rd.getDateFormat()));
    }
}
