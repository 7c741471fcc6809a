// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webview;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.DateFormatCode;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.MessageBundleFactory;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemEntry;

import java.text.DateFormat;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * The action a request of the server's web views is running: its virtual server, message bundle,
 * entry and security token. The web UI's request data registers one (UiBridge); the static
 * accessors answer for the request the current thread is serving.
 */
public class BridelinAction
{
    private static final ThreadLocal<BridelinAction> m_current = new ThreadLocal<BridelinAction>();
    private static final ThreadLocal<Context> m_currentContext = new ThreadLocal<Context>();
    private static final ThreadLocal<HttpServletRequest> m_currentRequest = new ThreadLocal<HttpServletRequest>();

    private final HttpServletRequest m_req;
    private final Context m_context;
    private final VirtualServer m_vServer;
    private final MessageBundle m_msgBun;
    private final FileSystemEntry m_entry;
    private final String m_securityToken;
    private final DateFormat m_dateFormat;

    /** Stand-in internal: the action of a request. */
    public BridelinAction(HttpServletRequest p_req, Context p_context, VirtualServer p_vServer, MessageBundle p_msgBun,
                          FileSystemEntry p_entry, String p_securityToken, DateFormat p_dateFormat)
    {
        m_dateFormat = p_dateFormat;
        m_req = p_req;
        m_context = p_context;
        m_vServer = p_vServer;
        m_msgBun = p_msgBun;
        m_entry = p_entry;
        m_securityToken = p_securityToken;
    }

    /** Stand-in internal: the request (and its context) the current thread now serves. */
    public static void setCurrentRequest(HttpServletRequest p_req, Context p_context)
    {
        m_currentRequest.set(p_req);
        m_currentContext.set(p_context);
        if (m_current.get() != null && m_current.get().m_req != p_req)
            m_current.remove();
    }

    /** Stand-in internal: makes the action the current one of its request's thread. */
    public static void setCurrentAction(BridelinAction p_action)
    {
        m_current.set(p_action);
        m_currentRequest.set(p_action.m_req);
        m_currentContext.set(p_action.m_context);
    }

    /**
     * The action of the request the thread serves: the registered one, else one made from the
     * request's context (default virtual server, the user's language and date format, no entry or token); null
     * outside a request.
     */
    public static BridelinAction getCurrentAction()
    {
        BridelinAction l_action = m_current.get();
        if (l_action != null && l_action.m_req == m_currentRequest.get())
            return l_action;
        Context l_context = m_currentContext.get();
        if (l_context == null)
            return null;
        HttpServletRequest l_req = m_currentRequest.get();
        String l_lang = WebviewUtil.getLanguageCode(l_context.getContextUser(), l_req);
        UserBase l_user = l_context.getContextUser();
        DateFormat l_format = new DateFormatCode(l_user.getDateFormatCode()).getDateFormat(l_lang, l_user.getTimezoneCode());
        return new BridelinAction(l_req, l_context, VirtualServer.getDefaultVirtualServer(),
            MessageBundleFactory.getMessageBundle("com.bridelin.webui.Common", l_lang), null, null, l_format);
    }

    /** The context of the request the thread serves (null outside a request). */
    public static Context getContext()
    {
        return m_currentContext.get();
    }

    /** The request the thread serves (null outside a request). */
    public static HttpServletRequest getHttpServletRequest()
    {
        return m_currentRequest.get();
    }

    public VirtualServer getVServer() throws BridelinException
    {
        return m_vServer;
    }

    public MessageBundle getMessageBundle() throws BridelinException
    {
        return m_msgBun;
    }

    /** The entry the action works on (null when none). */
    public FileSystemEntry getEntry() throws BridelinException
    {
        return m_entry;
    }

    /** The locale of the action's message bundle. */
    public Locale getLocale()
    {
        return m_msgBun.getLocale();
    }

    /** How the action writes dates and times (the user's date format and time zone). */
    public DateFormat getDateFormat()
    {
        return m_dateFormat;
    }

    public String getSecurityToken()
    {
        return m_securityToken;
    }
}
