package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.webview.BridelinAction;

import javax.servlet.http.HttpServletRequest;

/**
 * RequestDataBridge provides a convenient way to access the content we need from
 * either a RequestData or a BridelinAction.  This consolidates everything
 * into one object so we have one common interface into both.
 *
 * @version    $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/RequestDataBridge.java#1 $
 */
public class RequestDataBridge {
    /**
     * Holds values read once at construction, so later changes to the source RequestData or
     * BridelinAction are not seen.
     */
    private VirtualServer m_vServer;
    private MessageBundle m_msgBun;
    private FileSystemEntry m_entry;
    private HttpServletRequest m_req;
    private Context m_context;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/RequestDataBridge.java#1 $");
    }

    
    /**
     * Initializes RequestDataBridge from RequestData
     *
     * @param p_rd RequestData to bridge
     * @throws BridelinException
     */
    public RequestDataBridge(RequestData p_rd) throws BridelinException {
        m_vServer = p_rd.getVirtualServer();
        m_msgBun = p_rd.getMessageBundle();
        m_entry = p_rd.getEntry();
        m_req = p_rd.getReq();
        m_context = p_rd.getContext();
    }


    /**
     * Initializes RequestDataBridge from BridelinAction
     *
     * @param p_action BridelinAction to bridge
     * @throws BridelinException
     */
    public RequestDataBridge(BridelinAction p_action) throws BridelinException {
        m_vServer = p_action.getVServer();
        m_msgBun = p_action.getMessageBundle();
        m_entry = p_action.getEntry();
        // Request and context come from static BridelinAction accessors rather than from p_action.
        m_req = BridelinAction.getHttpServletRequest();
        m_context = BridelinAction.getContext();
    }


    /**
     * @return Returns the entry.
     */
    public FileSystemEntry getEntry() {
        return m_entry;
    }


    /**
     * @return Returns the msgBun.
     */
    public MessageBundle getMessageBundle() {
        return m_msgBun;
    }


    /**
     * @return Returns the vServer.
     */
    public VirtualServer getVirtualServer() {
        return m_vServer;
    }


    /**
     * @return Returns the req.
     */
    public HttpServletRequest getReq() {
        return m_req;
    }


    /**
     * @return Returns the context.
     */
    public Context getContext() {
        return m_context;
    }
}
