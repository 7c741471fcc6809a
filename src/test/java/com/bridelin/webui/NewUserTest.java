/*
 * Walks the self-registration flow of the login action: the new-user form, its rejections, account
 * creation, the activation email and the activation link. GreenMail listens on the SMTP and IMAP
 * ports named in the settings, so the server's outgoing mail lands in its store. It is started
 * once for the class and stopped after. The test reads the activation link out of the received
 * message and requests it from fresh WebuiTestServer instances, once with a wrong token and once
 * with the right one.
 */
package com.bridelin.webui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.Parameters;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The login job: the new user form, the registration email (GreenMail on the settings' ports), registering. */
public class NewUserTest
{
	/**
	 * Shared by the class. getReceivedMessages counts every message since start, so the zero check
	 * and the index 0 below depend on the order of steps in the test.
	 */
	private static GreenMail s_mail;

	/** Starts GreenMail on the mail ports of the settings. */
	@BeforeClass
	public static void startMail() throws Exception
	{
		s_mail = new GreenMail(new ServerSetup[] { new ServerSetup(Parameters.getMailSmtpPort(), "localhost", "smtp"),
			new ServerSetup(Parameters.getMailImapPort(), "localhost", "imap") });
		s_mail.start();
	}

	@AfterClass
	public static void stopMail()
	{
		s_mail.stop();
	}

	private static String create(WebuiTestServer p_b, String p_name, String p_password2, String p_email) throws Exception
	{
		// stk= is sent empty. Every field except the user name, second password and email is
		// fixed, so each call varies only those.
		return p_b.post("/webui?action=login&subaction=createuser&stk=", "newusername", p_name, "password", "secret1",
			"password2", p_password2, "full_name", "New User", "email", p_email);
	}

	@Test
	public void newUserRegistersByEmailedToken() throws Exception
	{
		String l_name = "nu" + System.nanoTime();
		String l_email = l_name + "@example.com";
		WebuiTestServer l_b = new WebuiTestServer();
		String l_page = l_b.get("/webui?action=login&subaction=newuser");
		assertTrue(l_page, l_page.contains("name=\"newusername\"") && l_page.contains("subaction=createuser"));

		// Four invalid submissions with one fault each: mismatched passwords, a space in the name,
		// a non-ASCII character in the email, and a name already taken.
		assertTrue(create(l_b, l_name, "other1", l_email).contains("The passwords do not match."));
		assertTrue(create(l_b, "bad name", "secret1", l_email).contains("Enter a valid user name."));
		assertTrue(create(l_b, l_name, "secret1", "n\u00f6@example.com").contains("Enter a valid email address."));
		assertTrue(create(l_b, "admin", "secret1", l_email).contains("A user with that name already exists."));
		// None of the rejected submissions creates the user or sends mail.
		assertNull(PrincipalManager.findUser(l_name));
		assertEquals(0, s_mail.getReceivedMessages().length);

		l_page = create(l_b, l_name, "secret1", l_email);
		assertTrue(l_page, l_page.contains("Welcome, New User") && l_page.contains(l_email));
		UserBase l_user = PrincipalManager.findUser(l_name);
		// The account exists but stays unregistered until the link is followed, while the home
		// directory is already made.
		assertFalse(l_user.isRegistered());
		assertTrue(UploadTest.find("/users/" + l_name) instanceof FileSystemDirectory);

		// Waits up to 5000 ms for one message, since the mail may arrive after the page is
		// returned.
		assertTrue(s_mail.waitForIncomingEmail(5000, 1));
		MimeMessage l_msg = s_mail.getReceivedMessages()[0];
		assertEquals(l_email, l_msg.getAllRecipients()[0].toString());
		// the sentences are paragraphs of their own
		String l_body = (String) l_msg.getContent();
		assertTrue(l_body, l_body.contains("<p>An account has been created for you.</p>") && l_body.contains("<p>To activate"));
		// the link names the virtual server's configured address, not the request's host
		Matcher l_m = Pattern.compile("href=\"" + Pattern.quote("http://" + Parameters.getVirtualServerHost() + ":"
			+ Parameters.getVirtualServerPort()) + "(/webui\\?[^\"]*)\"").matcher(GreenMailUtil.getBody(l_msg));
		// The link must start with the configured host and port; the captured group is the /webui
		// path and query.
		assertTrue(l_m.find());
		// The href is HTML-escaped, so &amp; separators are turned back into & before the link is
		// requested.
		String l_link = l_m.group(1).replace("&amp;", "&");
		assertTrue(l_link, l_link.endsWith("&token=" + l_user.getRegisterUserToken()));

		// Everything from token= onward is replaced with a wrong value, in a new session.
		l_page = new WebuiTestServer().get(l_link.replaceFirst("token=.*", "token=wrong"));
		assertTrue(l_page, l_page.contains("the activation link is not valid."));
		assertFalse(l_user.isRegistered());
		WebuiTestServer l_new = new WebuiTestServer();
		l_new.get(l_link);
		assertTrue(l_user.isRegistered());
		// Registration also sets the home directory's trashcan path to trash inside it.
		assertEquals("/users/" + l_name + "/trash", ((FileSystemDirectory) UploadTest.find("/users/" + l_name)).getTrashcanPath());
		l_new.get("/webui/users/" + l_name + "?action=frameset&subaction=view");
		assertEquals(200, l_new.m_status);
		// a wrong token signs nobody in, registered or not
		WebuiTestServer l_intruder = new WebuiTestServer();
		l_intruder.get(l_link.replaceFirst("token=.*", "token=wrong"));
		String l_page2 = l_intruder.get("/webui/users/" + l_name + "?action=frameset&subaction=view");
		assertTrue(l_page2, l_page2.contains("You do not have permission to do this."));
	}
}
