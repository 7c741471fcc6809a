/*
 * Exercises the web UI's records-from-email pages end to end against an in-process GreenMail.
 * Messages reach admin@localhost either by SMTP or by direct delivery into its mailbox. They are
 * then listed, filed as records in a records category, replied to, forwarded, put back in a mail
 * folder and viewed part by part. One GreenMail server, one mailbox user and one signed-in browser
 * are shared by every test. @BeforeClass creates the series and category once, and @Before empties
 * every mailbox and resets the administrator's mail settings. Pages are driven by scraping forms,
 * links and hidden fields out of the returned HTML; records are checked through the storage and
 * property APIs, and mail through IMAP.
 */
package com.bridelin.webui.recordManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.api.classification.DocumentClass;
import com.bridelin.storageServer.api.classification.properties.DocumentClassProperty;
import com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.ShortStringArrayProperty;
import com.bridelin.webui.WebuiTestServer;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The records-from-email jobs (action rmemail, and the multipart viewer) against an in-process
 * GreenMail on the mail ports of the settings: the administrator's inbox holds the test's messages.
 */
public class EmailRecordsTest
{
	/**
	 * Given both to the GreenMail user and to the administrator's saved mail settings, so the
	 * pages log in to the mailbox with its real credentials.
	 */
	private static final String PASSWORD = "mailpw12";
	/**
	 * Relative to /records: the series EmailRecordsTest made in startMail and its category Mail.
	 */
	private static final String CATEGORY = "EmailRecordsTest/Mail";
	private static final String CATEGORY_PATH = "/records/" + CATEGORY;
	/**
	 * Attachment bytes, compared byte for byte after filing, forwarding and putting back. Their
	 * length, 8, also appears in the parts table of the multipart view.
	 */
	private static final byte[] PDF = { '%', 'P', 'D', 'F', 0, 1, 2, (byte) 200 };

	/**
	 * Static because startMail and stopMail run once for the class; every test shares the server,
	 * the mailbox user and the browser session.
	 */
	private static GreenMail m_greenMail;
	private static GreenMailUser m_admin;
	private static WebuiTestServer m_browser;

	@BeforeClass
	public static void startMail() throws Exception
	{
		m_greenMail = new GreenMail(new ServerSetup[] { new ServerSetup(Parameters.getMailSmtpPort(), "localhost", "smtp"),
			new ServerSetup(Parameters.getMailImapPort(), "localhost", "imap") });
		m_greenMail.start();
		// Login admin with PASSWORD at admin@localhost, the address every send helper writes to.
		m_admin = m_greenMail.setUser("admin@localhost", "admin", PASSWORD);
		Context l_ctx = AdminUtil.getContextForAdmin("EmailRecordsTest");
		FileSystemDirectory l_series = FileSystem.createDirectory(new CreateDirectoryData(vs(), "/records", "EmailRecordsTest", Parameters.getAdministratorPrincipalID()), l_ctx);
		// The first directory becomes a series and Mail inside it a record category. A series is
		// refused as a filing target, as fileAttachmentAndRefusals checks.
		RecordsManager5015.makeSeries(l_series, l_ctx);
		RecordsManager5015.makeRecordCategory(FileSystem.createDirectory(new CreateDirectoryData(vs(), l_series.getName(), "Mail", Parameters.getAdministratorPrincipalID()), l_ctx), l_ctx);
		l_ctx.commitContext();
		// Browser session signed in as admin; its stk() token goes into the GET URLs.
		m_browser = WebuiTestServer.browser("admin", "admin");
	}

	@AfterClass
	public static void stopMail() throws Exception
	{
		// Closes the mail session WUIMail holds for these credentials, with the same blank server
		// as the settings, before GreenMail stops.
		com.bridelin.webui.mail.WUIMail.closeUserSession("admin", PASSWORD, "");
		m_greenMail.stop();
	}

	/** Each test starts with an empty mail store and the administrator's mail settings made. */
	@Before
	public void emptyMailbox() throws Exception
	{
		// Empties every mailbox so each test sees only the messages it sends.
		m_greenMail.purgeEmailFromAllMailboxes();
		// Restores folder INBOX and turns always-delete off, since notSetUpPageThenSettings and
		// deleteMessageFromConfirmPage change them.
		settings("INBOX");
	}

	@Test
	public void notSetUpPageThenSettings() throws Exception
	{
		send("Welcome", "carol@example.com", null, false);
		// A blank folder makes the list page show its not-set-up notice and settings form.
		settings("");
		String l_page = m_browser.get("/webui?action=rmemail&subaction=printlist&stk=" + m_browser.stk());
		assertTrue(l_page, l_page.contains("Your mail settings are not set up"));
		// Posts the form carried by the notice page, with the values settings("INBOX") would
		// store.
		l_page = m_browser.post(formAction(l_page), "saveEmailSettings", "true", "emailServer", "", "emailUsername", "admin",
			"emailPassword", PASSWORD, "emailFolder", "INBOX");
		assertTrue(l_page, l_page.contains("Your mail settings were saved."));
		Context l_ctx = AdminUtil.getContextForAdmin("EmailRecordsTest");
		// The saved folder and password are read back for the administrator through
		// WUIEmailRecords.
		assertEquals("INBOX", WUIEmailRecords.getUserRMEmailFolder(admin(), l_ctx));
		assertEquals(PASSWORD, WUIEmailRecords.getUserRMEmailPassword(admin(), l_ctx));
		// The message sent while the settings were blank is listed once they are saved.
		assertTrue(m_browser.get(link(l_page, "Show the messages")).contains(">Welcome</a>"));
	}

	@Test
	public void messageList() throws Exception
	{
		send("First note", "carol@example.com", null, false);
		send("Second note", "dave@example.com", null, true);
		String l_page = list();
		assertTrue(l_page, l_page.contains("Messages in the mail folder INBOX"));
		assertTrue(l_page.contains("carol@example.com") && l_page.contains("dave@example.com"));
		// Messages are listed in the order they were sent.
		assertTrue(l_page.indexOf(">First note</a>") < l_page.indexOf(">Second note</a>"));
	}

	@Test
	public void messageSummary() throws Exception
	{
		send("With attachment", "dave@example.com", "erin@example.com", true);
		send("Plain", "carol@example.com", null, false);
		String l_page = summary("With attachment");
		assertTrue(l_page, l_page.contains("dave@example.com") && l_page.contains("erin@example.com") && l_page.contains("contract.pdf"));
		// With an attachment, filing first asks what to file (printFilingChoice); a plain message
		// goes straight to printEmailRecord.
		assertTrue(link(l_page, "File as a record").contains("subaction=printFilingChoice"));
		// No attachment: straight to the make-record form.
		l_page = summary("Plain");
		assertTrue(l_page, l_page.contains("Body of Plain"));
		assertTrue(link(l_page, "File as a record").contains("subaction=printEmailRecord"));
	}

	@Test
	public void fileMessageAsEmailRecord() throws Exception
	{
		send("Contract signed", "dave@example.com", "erin@example.com", true);
		String l_page = m_browser.get(link(summary("Contract signed"), "File as a record"));
		assertTrue(l_page, l_page.contains("The attachment contract.pdf alone, as a record"));
		// messageFlag 1 files the whole message, giving the make-record form prefilled with its
		// subject and sender.
		l_page = m_browser.post(formAction(l_page), "messageFlag", "1");
		assertTrue(l_page, l_page.contains("value=\"Contract signed\"") && l_page.contains("dave@example.com"));
		l_page = postRecordForm(l_page, CATEGORY, "Contract filed");
		assertTrue(l_page, l_page.contains("The record was created.") && l_page.contains("Delete this message from the mail server?"));

		FileSystemFile l_record = (FileSystemFile) entry(CATEGORY_PATH + "/Contract filed");
		Context l_ctx = AdminUtil.getContextForAdmin("EmailRecordsTest");
		assertTrue(RecordsManager5015.isEmailRecord(l_record, l_ctx));
		assertEquals("Contract signed", property(l_record, "XY_SUBJECT").getValue());
		assertEquals("dave@example.com", property(l_record, "XY_AUTHOR").getValue());
		// XY_ADDRESSEES holds the To address and XY_OTHER_ADDRESSEES the CC, each as a one-element
		// array.
		assertEquals(Arrays.asList("admin@localhost"), Arrays.asList(((ShortStringArrayProperty) property(l_record, "XY_ADDRESSEES")).getStringValues()));
		assertEquals(Arrays.asList("erin@example.com"), Arrays.asList(((ShortStringArrayProperty) property(l_record, "XY_OTHER_ADDRESSEES")).getStringValues()));
		assertNotNull(property(l_record, "XY_PUBLICATION_DATE"));
		// The record's content is the raw MIME message, including the attachment's header.
		assertTrue(content(l_record).contains("Content-Disposition: attachment; filename=contract.pdf"));
	}

	@Test
	public void deleteMessageFromConfirmPage() throws Exception
	{
		send("To delete", "carol@example.com", null, false);
		send("To keep", "carol@example.com", null, false);
		String l_page = postRecordForm(m_browser.get(link(summary("To delete"), "File as a record")), CATEGORY, "Deleted later");
		// Yes on the confirm page deletes the message and shows the list again without it.
		l_page = m_browser.get(link(l_page, "Yes"));
		assertTrue(l_page, l_page.contains("The message was deleted.") && !l_page.contains(">To delete</a>") && l_page.contains(">To keep</a>"));
		// IMAP confirms the message is gone from the server, not only from the page.
		assertEquals(Arrays.asList("To keep"), subjects(inbox("admin", PASSWORD, "INBOX")));
		assertNotNull(entry(CATEGORY_PATH + "/Deleted later"));
		// With the setting to delete filed messages, filing deletes it without asking.
		Context l_ctx = AdminUtil.getContextForAdmin("EmailRecordsTest");
		// Committed before filing, so the web request sees the setting.
		WUIEmailRecords.setAlwaysDeleteMessages(true, admin(), l_ctx);
		l_ctx.commitContext();
		l_page = postRecordForm(m_browser.get(link(summary("To keep"), "File as a record")), CATEGORY, "Deleted at once");
		assertTrue(l_page, l_page.contains("The record was created and the message was deleted."));
		// Filing with always-delete on left nothing in the folder.
		assertEquals(0, inbox("admin", PASSWORD, "INBOX").length);
		assertNotNull(entry(CATEGORY_PATH + "/Deleted at once"));
	}

	/** The attachment alone is filed as a plain record with its own bytes; a record name is required. */
	@Test
	public void fileAttachmentAndRefusals() throws Exception
	{
		send("Attached", "dave@example.com", null, true);
		String l_choice = m_browser.get(link(summary("Attached"), "File as a record"));
		// messageFlag 3 files the attachment alone; its form offers the attachment's file name as
		// the record name.
		String l_form = m_browser.post(formAction(l_choice), "messageFlag", "3");
		assertTrue(l_form, l_form.contains("value=\"contract.pdf\""));
		// An empty record name is refused.
		String l_page = postRecordForm(l_form, CATEGORY, "");
		assertTrue(l_page, l_page.contains("Enter a name for the record."));
		// The series is neither a category nor a record folder, so the target is refused and
		// nothing is created there.
		l_page = postRecordForm(l_form, "EmailRecordsTest", "Not in a category");
		assertTrue(l_page, l_page.contains("Select a record category or record folder."));
		assertNull(entry("/records/EmailRecordsTest/Not in a category"));
		l_page = postRecordForm(l_form, CATEGORY, "attachment.pdf");
		assertTrue(l_page, l_page.contains("The record was created.") && l_page.contains(">Attached</a>"));
		FileSystemFile l_record = (FileSystemFile) entry(CATEGORY_PATH + "/attachment.pdf");
		Context l_ctx = AdminUtil.getContextForAdmin("EmailRecordsTest");
		// A plain record, not an email record.
		assertTrue(RecordsManager5015.isRecord(l_record, l_ctx) && !RecordsManager5015.isEmailRecord(l_record, l_ctx));
		ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
		l_record.getFileContent(l_bytes);
		// The record holds exactly the attachment bytes.
		assertTrue(Arrays.equals(PDF, l_bytes.toByteArray()));
	}

	/** A mandatory property left empty is refused and leaves no record; the same name then works. */
	@Test
	public void mandatoryPropertyLeftEmpty() throws Exception
	{
		send("Mandatory", "carol@example.com", null, false);
		Context l_ctx = AdminUtil.getContextForAdmin("EmailRecordsTest");
		DocumentClass l_class = RecordsManager5015.getEmailRecordDocumentClass(vs(), l_ctx);
		// Kept so the finally block can restore the class.
		DocumentClassProperty[] l_old = l_class.getDocumentClassProperties();
		PropertyDefinition l_org = definition("XY_ORIGINATING_ORGANIZATION");
		List<DocumentClassProperty> l_new = new ArrayList<DocumentClassProperty>();
		for (DocumentClassProperty l_prop : l_old)
			l_new.add(l_prop.getDefinition(l_ctx) == l_org ? new DocumentClassProperty(l_org, true, l_prop.isDeleteable()) : l_prop);
		setProperties(l_class, l_new.toArray(new DocumentClassProperty[0]));
		try {
			String l_form = m_browser.get(link(summary("Mandatory"), "File as a record"));
			String l_page = postRecordForm(l_form, CATEGORY, "Mandatory record");
			assertTrue(l_page, l_page.contains("A mandatory property has no value."));
			assertNull(entry(CATEGORY_PATH + "/Mandatory record"));
			long l_hash = l_org.hashCode();
			// The hidden field for the property is hiddenProp_prop plus the definition's hash
			// code, moved to non-negative. For a hash of -5 this gives Integer.MAX_VALUE + 5 =
			// 2147483652, with no overflow since l_hash is long, so the field is
			// hiddenProp_prop2147483652.
			String l_field = "hiddenProp_prop" + (l_hash < 0 ? Integer.MAX_VALUE + Math.abs(l_hash) : l_hash);
			l_page = postRecordForm(l_form, CATEGORY, "Mandatory record", l_field, "Records office");
			assertTrue(l_page, l_page.contains("The record was created."));
			assertEquals("Records office", property(entry(CATEGORY_PATH + "/Mandatory record"), "XY_ORIGINATING_ORGANIZATION").getValue());
		} finally {
			// Restores the original properties even when an assertion fails, since the
			// email-record document class is shared by every test.
			setProperties(l_class, l_old);
		}
	}

	@Test
	public void replySentThroughSmtp() throws Exception
	{
		String l_record = fileRecord("Question", "Reply filed");
		String l_page = m_browser.get(l_record + "?action=rmemail&subaction=printReply&stk=" + m_browser.stk());
		assertTrue(l_page, l_page.contains("value=\"dave@example.com\"") && l_page.contains("value=\"Re: Question\"")
			&& l_page.contains("&gt;Body of Question"));
		// Purged after filing, so the only received message is the reply.
		m_greenMail.purgeEmailFromAllMailboxes();
		m_browser.post(formAction(l_page), "emailTo", "dave@example.com", "emailCC", "", "emailBCC", "", "emailSubject", "Re: Question",
			"emailBody", "Answer\n>Body of Question");
		MimeMessage[] l_sent = m_greenMail.getReceivedMessages();
		assertEquals(1, l_sent.length);
		assertEquals("Re: Question", l_sent[0].getSubject());
		assertEquals("dave@example.com", l_sent[0].getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("admin@localhost", l_sent[0].getFrom()[0].toString());
		// The reply is multipart, and its first part is the typed body.
		assertTrue(((String) ((Multipart) l_sent[0].getContent()).getBodyPart(0).getContent()).startsWith("Answer"));
		// No recipient: the form again with its message.
		assertTrue(m_browser.post(formAction(l_page), "emailTo", "").contains("Enter at least one recipient."));
	}

	@Test
	public void forwardSentWithAttachments() throws Exception
	{
		String l_record = fileRecord("Forward me", "Forward filed");
		String l_page = m_browser.get(l_record + "?action=rmemail&subaction=printForward&stk=" + m_browser.stk());
		assertTrue(l_page, l_page.contains("value=\"Fw: Forward me\"") && l_page.contains("The original message is attached."));
		m_greenMail.purgeEmailFromAllMailboxes();
		m_browser.post(formAction(l_page), "emailTo", "gina@example.com", "emailSubject", "Fw: Forward me", "emailBody", "See below");
		MimeMessage[] l_sent = m_greenMail.getReceivedMessages();
		assertEquals(1, l_sent.length);
		assertEquals("gina@example.com", l_sent[0].getRecipients(Message.RecipientType.TO)[0].toString());
		Multipart l_parts = (Multipart) l_sent[0].getContent();
		// Three parts, the third being the attachment with its original name and bytes.
		assertEquals(3, l_parts.getCount());
		assertEquals("contract.pdf", l_parts.getBodyPart(2).getFileName());
		assertTrue(Arrays.equals(PDF, bytes(l_parts.getBodyPart(2).getInputStream())));

		// a message that is one binary part is forwarded with its bytes as they are
		send("Binary", new ByteArrayDataSource(PDF, "application/pdf"));
		// The binary message is delivered as one application/pdf part and filed without a filing
		// choice.
		postRecordForm(m_browser.get(link(summary("Binary"), "File as a record")), CATEGORY, "BinaryForwarded");
		l_page = m_browser.get(url("BinaryForwarded") + "?action=rmemail&subaction=printForward&stk=" + m_browser.stk());
		m_greenMail.purgeEmailFromAllMailboxes();
		m_browser.post(formAction(l_page), "emailTo", "gina@example.com", "emailSubject", "Fw: Binary", "emailBody", "See below");
		l_parts = (Multipart) m_greenMail.getReceivedMessages()[0].getContent();
		// The forward's second part carries the original binary bytes.
		assertTrue(Arrays.equals(PDF, bytes(l_parts.getBodyPart(1).getInputStream())));
	}

	@Test
	public void putBackInMailFolder() throws Exception
	{
		String l_record = fileRecord("Put back", "Put back filed");
		Store l_store = store("admin", PASSWORD);
		// Creates the Archive folder over IMAP so the put-back page can offer it.
		l_store.getFolder("Archive").create(Folder.HOLDS_MESSAGES);
		l_store.close();
		String l_page = m_browser.get(l_record + "?action=rmemail&subaction=printPutbackinfolder&stk=" + m_browser.stk());
		// The folder from the settings is preselected.
		assertTrue(l_page, l_page.contains("<option value=\"INBOX\" selected>") && l_page.contains("<option value=\"Archive\">"));
		m_browser.post(formAction(l_page), "folderName", "Archive");
		// The put-back message keeps its subject, sender and attachment.
		Message[] l_back = inbox("admin", PASSWORD, "Archive");
		assertEquals(Arrays.asList("Put back"), subjects(l_back));
		assertEquals("dave@example.com", l_back[0].getFrom()[0].toString());
		Multipart l_parts = (Multipart) l_back[0].getContent();
		assertEquals("contract.pdf", l_parts.getBodyPart(1).getFileName());

		// a message that is one binary part goes back with its bytes as they are
		send("Binary", new ByteArrayDataSource(PDF, "application/pdf"));
		postRecordForm(m_browser.get(link(summary("Binary"), "File as a record")), CATEGORY, "BinaryPutBack");
		l_page = m_browser.get(url("BinaryPutBack") + "?action=rmemail&subaction=printPutbackinfolder&stk=" + m_browser.stk());
		m_browser.post(formAction(l_page), "folderName", "Archive");
		// The binary message is the second one in Archive, after Put back.
		l_parts = (Multipart) inbox("admin", PASSWORD, "Archive")[1].getContent();
		assertTrue(Arrays.equals(PDF, bytes(l_parts.getBodyPart(0).getInputStream())));
	}

	/** A reply quotes the whole body: an alternative body filed alone, blank line and all, and a long HTML body. */
	@Test
	public void replyQuotesTheWholeBody() throws Exception
	{
		// A multipart/alternative with plain and HTML bodies, wrapped as the only part of a mixed
		// multipart.
		MimeMultipart l_alternative = new MimeMultipart("alternative");
		l_alternative.addBodyPart(fill(new MimeBodyPart(), new ByteArrayDataSource("Para one\n\nPara two", "text/plain")));
		l_alternative.addBodyPart(fill(new MimeBodyPart(), new ByteArrayDataSource("<p>Para one</p><p>Para two</p>", "text/html")));
		MimeMultipart l_mixed = new MimeMultipart();
		l_mixed.addBodyPart(fill(new MimeBodyPart(), l_alternative));
		send("Alternative", l_mixed);
		postRecordForm(m_browser.get(link(summary("Alternative"), "File as a record")), CATEGORY, "AlternativeFiled");
		String l_page = m_browser.get(url("AlternativeFiled") + "?action=rmemail&subaction=printReply&stk=" + m_browser.stk());
		// Carriage returns are removed before matching; every quoted line, the blank one included,
		// starts with &gt;.
		assertTrue(l_page, l_page.replace("\r", "").contains("&gt;Para one\n&gt;\n&gt;Para two"));

		StringBuilder l_html = new StringBuilder("<html><body>");
		// Two hundred paragraphs make a long HTML body; the reply must still quote the final
		// paragraph.
		for (int i = 0; i < 200; i++)
			l_html.append("<p>Paragraph ").append(i).append(" of the note.</p>");
		send("Long HTML", new ByteArrayDataSource(l_html.append("<p>The end.</p></body></html>").toString(), "text/html"));
		postRecordForm(m_browser.get(link(summary("Long HTML"), "File as a record")), CATEGORY, "LongHtmlFiled");
		l_page = m_browser.get(url("LongHtmlFiled") + "?action=rmemail&subaction=printReply&stk=" + m_browser.stk());
		assertTrue(l_page, l_page.contains("The end."));
	}

	@Test
	public void multipartViewWithHeaderValues() throws Exception
	{
		String l_record = fileRecord("Viewed", "Viewed filed");
		String l_page = m_browser.get(l_record + "?action=rmemail&subaction=viewmultipart&stk=" + m_browser.stk());
		assertTrue(l_page, l_page.contains("<td>dave@example.com</td>") && l_page.contains("<td>erin@example.com</td>")
			&& l_page.contains("<td>Viewed</td>") && l_page.contains("<pre>Body of Viewed"));
		// The parts table row shows type, disposition and size, which equals PDF.length.
		assertTrue(l_page.contains(">contract.pdf</a>") && l_page.contains("<td>application/pdf</td><td>attachment</td><td>" + PDF.length + "</td>"));
		String l_part = m_browser.get(link(l_page, "contract.pdf"));
		assertEquals(200, m_browser.m_status);
		// The downloaded part's body equals the attachment bytes, with both decoded as UTF-8 for
		// the comparison.
		assertEquals(new String(PDF, "UTF-8"), l_part);
	}

	/** The records listing links the mail list; an email record's details page links the pages of its message. */
	@Test
	public void mailPagesLinkedFromListingAndDetails() throws Exception
	{
		String l_record = fileRecord("Linked", "Linked filed");
		String l_listing = m_browser.get("/webui" + CATEGORY_PATH.replace(" ", "%20") + "?action=frameset&subaction=view&stk=" + m_browser.stk());
		assertTrue(m_browser.get(link(l_listing, "Email records")).contains(">Linked</a>"));
		// The details link is found as the record's path followed by ?action=details, and
		// unescaped before use.
		Matcher l_m = Pattern.compile("href=\"(" + Pattern.quote(l_record) + "\\?action=details[^\"]*)\"").matcher(l_listing);
		assertTrue(l_listing, l_m.find());
		String l_details = m_browser.get(unescape(l_m.group(1)));
		assertTrue(m_browser.get(link(l_details, "Reply")).contains("value=\"Re: Linked\""));
		assertTrue(m_browser.get(link(l_details, "Forward")).contains("value=\"Fw: Linked\""));
		assertTrue(m_browser.get(link(l_details, "Put back in a mail folder")).contains("<option value=\"INBOX\" selected>"));
		assertTrue(m_browser.get(link(l_details, "View the message and its parts")).contains("<pre>Body of Linked"));
	}

	//---------------------------------------------------------------------------------------------

	private static VirtualServer vs()
	{
		return VirtualServer.getDefaultVirtualServer();
	}

	private static UserBase admin() throws Exception
	{
		return PrincipalManager.findUser(Parameters.getAdministratorPrincipalID());
	}

	private static void settings(String p_folder) throws Exception
	{
		Context l_ctx = AdminUtil.getContextForAdmin("EmailRecordsTest");
		// Server blank and username admin; only the folder and, through other calls, always-delete
		// vary.
		WUIEmailRecords.setUserRMEmailServer("", admin(), l_ctx);
		WUIEmailRecords.setUserRMEmailUsername("admin", admin(), l_ctx);
		WUIEmailRecords.setUserRMEmailPassword(PASSWORD, admin(), l_ctx);
		WUIEmailRecords.setUserRMEmailFolder(p_folder, admin(), l_ctx);
		WUIEmailRecords.setAlwaysDeleteMessages(false, admin(), l_ctx);
		l_ctx.commitContext();
	}

	private static void setProperties(DocumentClass p_class, DocumentClassProperty[] p_properties) throws Exception
	{
		Context l_ctx = AdminUtil.getContextForAdmin("EmailRecordsTest");
		// The class is unprotected only for the change and protected again before the commit.
		p_class.setProtected(false, l_ctx);
		p_class.setDocumentClassProperties(p_properties, l_ctx);
		p_class.setProtected(true, l_ctx);
		l_ctx.commitContext();
	}

	/** Sends a message to the administrator through SMTP; with an attachment, a multipart one. */
	private static void send(String p_subject, String p_from, String p_cc, boolean p_attachment) throws Exception
	{
		Properties l_props = new Properties();
		l_props.setProperty("mail.smtp.host", "localhost");
		// SMTP goes to localhost on the port from the settings, where GreenMail listens.
		l_props.setProperty("mail.smtp.port", String.valueOf(Parameters.getMailSmtpPort()));
		MimeMessage l_msg = new MimeMessage(Session.getInstance(l_props));
		l_msg.setFrom(new InternetAddress(p_from));
		l_msg.setRecipient(Message.RecipientType.TO, new InternetAddress("admin@localhost"));
		if (p_cc != null)
			l_msg.setRecipient(Message.RecipientType.CC, new InternetAddress(p_cc));
		l_msg.setSubject(p_subject);
		l_msg.setSentDate(new java.util.Date());
		// With an attachment, the message is a multipart of the text body and the attachment.
		// Without one, it is plain text. Both bodies read Body of plus the subject, which the
		// tests search for.
		if (p_attachment) {
			MimeMultipart l_multipart = new MimeMultipart();
			MimeBodyPart l_text = new MimeBodyPart();
			l_text.setText("Body of " + p_subject);
			l_multipart.addBodyPart(l_text);
			MimeBodyPart l_file = new MimeBodyPart();
			l_file.setDataHandler(new DataHandler(new ByteArrayDataSource(PDF, "application/pdf")));
			l_file.setFileName("contract.pdf");
			l_file.setDisposition(MimeBodyPart.ATTACHMENT);
			l_multipart.addBodyPart(l_file);
			l_msg.setContent(l_multipart);
		} else
			l_msg.setText("Body of " + p_subject);
		Transport.send(l_msg);
	}

	/** Sends the administrator a message whose content is the multipart or the data source. */
	private static void send(String p_subject, Object p_content) throws Exception
	{
		// A null session serves here because the message is handed to the mailbox user, not sent
		// through Transport.
		MimeMessage l_msg = fill(new MimeMessage((Session) null), p_content);
		l_msg.setFrom(new InternetAddress("dave@example.com"));
		l_msg.setRecipient(Message.RecipientType.TO, new InternetAddress("admin@localhost"));
		l_msg.setSubject(p_subject);
		l_msg.setSentDate(new java.util.Date());
		// saveChanges updates the MIME headers to match the content before delivery.
		l_msg.saveChanges();
		// Delivered straight into the admin mailbox, bypassing SMTP.
		m_admin.deliver(l_msg);
	}

	/** Gives the part (message or body part) the multipart or the data source as its content. */
	private static <T extends Part> T fill(T p_part, Object p_content) throws Exception
	{
		// Any content that is not a Multipart must be a DataSource, or the cast fails.
		if (p_content instanceof Multipart)
			p_part.setContent((Multipart) p_content);
		else
			p_part.setDataHandler(new DataHandler((DataSource) p_content));
		return p_part;
	}

	/** The web UI path of the record of that name in the category. */
	private static String url(String p_name)
	{
		// Only spaces are encoded.
		return "/webui" + CATEGORY_PATH.replace(" ", "%20") + "/" + p_name.replace(" ", "%20");
	}

	/** Files a message with its attachment through the pages; returns the record's web UI path. */
	private static String fileRecord(String p_subject, String p_name) throws Exception
	{
		send(p_subject, "dave@example.com", "erin@example.com", true);
		String l_choice = m_browser.get(link(summary(p_subject), "File as a record"));
		// messageFlag 1 files the whole message with its attachment.
		String l_page = postRecordForm(m_browser.post(formAction(l_choice), "messageFlag", "1"), CATEGORY, p_name);
		assertTrue(l_page, l_page.contains("The record was created."));
		return url(p_name);
	}

	private static String list() throws Exception
	{
		return m_browser.get("/webui?action=rmemail&subaction=printlist&stk=" + m_browser.stk());
	}

	private static String summary(String p_subject) throws Exception
	{
		// Follows the list link whose text is the subject; an unlisted subject fails the assertion
		// in link.
		return m_browser.get(link(list(), p_subject));
	}

	/** Posts the make-record form as the browser does after its script: the hidden fields. */
	private static String postRecordForm(String p_page, String p_target, String p_name, String... p_more) throws Exception
	{
		// targetpath and recordName come first, then each hidden input of the page in order.
		List<String> l_values = new ArrayList<String>(Arrays.asList("targetpath", p_target, "recordName", p_name));
		Matcher l_inputs = Pattern.compile("(?i)<input[^>]*type=['\"]hidden['\"][^>]*>").matcher(p_page);
		while (l_inputs.find()) {
			String l_name = attribute(l_inputs.group(), "name");
			// p_more is read as name/value pairs. When a hidden field's name appears in it, the
			// value after it replaces the page's value. Names that match no hidden field are not
			// posted.
			int l_more = Arrays.asList(p_more).indexOf(l_name);
			l_values.add(l_name);
			l_values.add(l_more >= 0 ? p_more[l_more + 1] : attribute(l_inputs.group(), "value"));
		}
		return m_browser.post(formAction(p_page), l_values.toArray(new String[0]));
	}

	private static String attribute(String p_tag, String p_name)
	{
		// The backreference makes the closing quote match the opening one, so value='a"b' yields
		// a"b. A missing attribute yields an empty string.
		Matcher l_m = Pattern.compile("(?i)\\b" + p_name + "=(['\"])(.*?)\\1").matcher(p_tag);
		return l_m.find() ? unescape(l_m.group(2)) : "";
	}

	private static String formAction(String p_page)
	{
		// Takes the first form with an action; a page without one fails, showing the page as the
		// message.
		Matcher l_m = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(p_page);
		assertTrue(p_page, l_m.find());
		return unescape(l_m.group(1));
	}

	/** The target of the link whose text is p_text. */
	private static String link(String p_page, String p_text)
	{
		// Matches only links written exactly as <a href="...">text</a>, with no other attributes.
		Matcher l_m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(p_text) + "</a>").matcher(p_page);
		assertTrue(p_page, l_m.find());
		return unescape(l_m.group(1));
	}

	private static String unescape(String p_html)
	{
		// &amp; is replaced last, so an escaped entity such as &amp;lt; becomes &lt; and not <.
		return p_html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	private static FileSystemEntry entry(String p_path) throws Exception
	{
		return FileSystem.findEntry(vs(), p_path, false, AdminUtil.getContextForAdmin("EmailRecordsTest"));
	}

	private static PropertyDefinition definition(String p_name) throws Exception
	{
		return PropertyDefinitionManager.findPropertyDefinition(ClassificationManager.getDocumentClassPropertyNamespace(vs()), p_name,
			AdminUtil.getContextForAdmin("EmailRecordsTest"));
	}

	private static Property property(FileSystemEntry p_entry, String p_name) throws Exception
	{
		return p_entry.getProperty(definition(p_name), false, AdminUtil.getContextForAdmin("EmailRecordsTest"));
	}

	private static String content(FileSystemFile p_file) throws Exception
	{
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		p_file.getFileContent(l_out);
		// ISO-8859-1 maps each byte to one char, so any raw MIME bytes can be searched as text.
		return l_out.toString("ISO-8859-1");
	}

	private static byte[] bytes(java.io.InputStream p_in) throws Exception
	{
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		// Reads byte by byte until read returns -1.
		for (int l_b; (l_b = p_in.read()) >= 0; )
			l_out.write(l_b);
		return l_out.toByteArray();
	}

	private static Store store(String p_user, String p_password) throws Exception
	{
		Properties l_props = new Properties();
		l_props.setProperty("mail.imap.host", "localhost");
		l_props.setProperty("mail.imap.port", String.valueOf(Parameters.getMailImapPort()));
		// IMAP on localhost at the port from the settings, where GreenMail listens.
		Store l_store = Session.getInstance(l_props).getStore("imap");
		l_store.connect(p_user, p_password);
		return l_store;
	}

	private static Message[] inbox(String p_user, String p_password, String p_folder) throws Exception
	{
		Folder l_folder = store(p_user, p_password).getFolder(p_folder);
		// Opened read-only, so reading the messages writes no flag changes back to the server.
		l_folder.open(Folder.READ_ONLY);
		return l_folder.getMessages();
	}

	private static List<String> subjects(Message[] p_messages) throws Exception
	{
		List<String> l_subjects = new ArrayList<String>();
		for (Message l_msg : p_messages)
			l_subjects.add(l_msg.getSubject());
		return l_subjects;
	}
}
