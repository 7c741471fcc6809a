package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.NetworkAddress;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.BridelinServletContext;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.util.EmailMessager;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

/**
 * Provides support for sending registration emails and verifying email address formats
 * <p>
 * This class includes functions for sending the user verification email to a new subscriber and verifying the format
 * of the email address.
 */
public class EmailVerify
{
    /**
     * Uses javax.mail.internet.InternetAddress to validate the email address format.  Returns false
     * when the user supplies an invalid email address.
     */
    public static boolean validateEmailFormat( String p_email )
    {
        boolean l_validFormat = true;
        try { InternetAddress l_ia = new InternetAddress( p_email ); }
        catch ( AddressException l_ae ) { l_validFormat = false; }
        return l_validFormat;
    }


    /**
     * Sends an email to the new user with a link to the registration page, along with an activation token.
     * Failures are logged, not thrown.
     */
    public static void sendEmailVerification(BridelinServletContext p_context, String p_email, String p_username, String p_fullName, String p_token, MessageBundle p_msgBun)
    {
        try
        {
            String l_url = getRegisterURL(p_context, p_username, p_token);
            String l_body = genBody( p_fullName, p_username, l_url, p_msgBun);
            WebuiLog.logTrace("EmailVerify:89", "Sent register URL for user: " + p_username);
            EmailMessager.sendSimpleEmail( p_email, Parameters.getEmailAddress(), p_msgBun.getString("EMAIL_SUBJECT"), "text/html", l_body );
        }
        catch (Exception l_e)
        {
            WebuiLog.logInfo("EmailVerify:106", "Failure to create registration email for new user: " + p_email, l_e);
        }
    }

    /**
     * Generates the body for the registration email.
     *
     * @param p_fullName Full name of the new user
     * @param p_userName username for the new user
     * @param p_url registration URL, generated from getRegisterURL with the username and the activation token
     * @param p_msgBun MessageBundle used for the text of the email
     */
    protected static String genBody(String p_fullName, String p_userName, String p_url, MessageBundle p_msgBun)
    {
        // localize message
        String l_b =
                "<HTML><HEAD><TITLE>\n"
                + p_msgBun.getString("REG_EMAIL_SUBJECT")
                + "\n</TITLE></HEAD><BODY>\n\n"
                + p_msgBun.getFormattedString("REG_EMAIL_SALUTATION_FORMAT", escapeHtml(p_fullName))
                + "\n\n" + p_msgBun.getString("REG_EMAIL_BASIC_MSG")
                +  p_msgBun.getString("REG_EMAIL_YOUR_USERNAME") + ": <strong>" + escapeHtml(p_userName) + "</strong><br>\n\n"
                + p_msgBun.getString("REG_EMAIL_CASE_SENSITIVE_REMINDER")
                + p_msgBun.getString("REG_EMAIL_ACTIVATION_INSTRUCTIONS")
                + "\n\n<p><a href=\"" + escapeHtml(p_url) + "\">"+ escapeHtml(p_url) + "</a>"
                + "\n\n" + p_msgBun.getString("REG_EMAIL_BROWSER_HELP")
                + p_msgBun.getString("REG_EMAIL_SUPPORT_INFO")
                + "</BODY></HTML>";
        return l_b;
    }

    /**
     * Encodes plain text for inclusion in HTML content or attribute values.
     */
    private static String escapeHtml(String p_text)
    {
        if (p_text == null)
            return null;
        StringBuilder l_sb = new StringBuilder(p_text.length());
        for (int i = 0; i < p_text.length(); i++)
        {
            char l_c = p_text.charAt(i);
            switch (l_c)
            {
                case '&': l_sb.append("&amp;"); break;
                case '<': l_sb.append("&lt;"); break;
                case '>': l_sb.append("&gt;"); break;
                case '"': l_sb.append("&quot;"); break;
                case '\'': l_sb.append("&#39;"); break;
                default: l_sb.append(l_c);
            }
        }
        return l_sb.toString();
    }


    /**
     * Generates the registration URL from the address configured for the request's virtual server
     * and the web UI servlet path; the request's Host header does not choose the host.
     * <p>p_context gives access to the request and the context config data.
     *
     * @param p_context servlet context of the current request
     * @param p_username username of the new user
     * @param p_token activation token
     */
    protected static String getRegisterURL(BridelinServletContext p_context, String p_username, String p_token)
    {
        HttpServletRequest l_req = p_context.getHttpServletRequest();
        VirtualServer l_vs = NetworkAddress.findVirtualServer(l_req.getServerName(), l_req.getServerPort());

        // the virtual server's primary network address, e.g. "http://host:8080"
        String l_url = WebuiUtil.getAbsoluteURL(MessageUtil.getDefaultMessageBundle(l_req), "", l_vs);

        // localize URL
        ContextConfigData l_config = p_context.getContextConfigData();
        if( l_config == null )
            l_config = ContextConfigData.getDefaultContextConfig();

        l_url = l_url
                + Parameters.getWebUIServletPath()
                + "?action=login&subaction=registeruser&"
                + WebuiUtil.getUserNameParamName(l_config)
                + "=" + p_username + "&token=" + p_token;

        return l_url;
    }

    static { ClassVersionCache.addClass( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/EmailVerify.java#1 $" ); }
}
