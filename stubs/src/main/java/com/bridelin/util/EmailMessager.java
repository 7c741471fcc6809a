// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.util;

import com.bridelin.storageServer.api.Parameters;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** Sends the server's emails through the SMTP server of the settings (mail.host, mail.smtpPort). */
public class EmailMessager
{
    /** Sends one message with the body in the content type given ("text/html", "text/plain"). */
    public static void sendSimpleEmail(String p_to, String p_from, String p_subject, String p_contentType, String p_body) throws MessagingException
    {
        Properties l_props = new Properties();
        l_props.put("mail.smtp.host", Parameters.getMailHost());
        l_props.put("mail.smtp.port", String.valueOf(Parameters.getMailSmtpPort()));
        Session l_session = Session.getInstance(l_props);
        MimeMessage l_msg = new MimeMessage(l_session);
        l_msg.setFrom(new InternetAddress(p_from));
        l_msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(p_to));
        l_msg.setSubject(p_subject, "UTF-8");
        l_msg.setSentDate(new Date());
        String l_type = (p_contentType == null || p_contentType.length() == 0) ? "text/plain" : p_contentType;
        l_msg.setContent(p_body, l_type.contains("charset") ? l_type : l_type + "; charset=UTF-8");
        Transport.send(l_msg);
    }
}
