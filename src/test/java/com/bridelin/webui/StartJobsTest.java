/*
 * Exercises the web UI's main jobs against one folder of entries that is made once for the class.
 * The jobs are: sign-in and sign-out through /standin/login, the missing-token redirect, ticket
 * sign-in, listings sorted by each column, records-space columns, zip download of checked entries,
 * the missing-path error, the folder chooser's modes, and the find-user searches. Each test builds
 * its own browser helper and reaches later pages by following the frames, links and redirects that
 * earlier pages return.
 */
package com.bridelin.webui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;

/** The jobs of the start: sign in and out, the listing and its sorting, browse, find user, errors. */
public class StartJobsTest
{
	/**
	 * Home of the fixed entries: one subfolder and two files whose names sort in the opposite
	 * order to their sizes.
	 */
	private static final String DIR = "/users/admin/start";

	/**
	 * Runs once for the class, so every test sees the same subfolder and two files.
	 */
	@BeforeClass
	public static void makeEntries() throws Exception
	{
		VirtualServer l_vs = VirtualServer.getDefaultVirtualServer();
		Context l_ctx = AdminUtil.getContextForAdmin("StartJobsTest");
		FileSystem.createDirectory(new CreateDirectoryData(l_vs, "/users/admin", "start", "admin@default"), l_ctx);
		FileSystem.createDirectory(new CreateDirectoryData(l_vs, DIR, "sub", "admin@default"), l_ctx);
		// 3000 bytes against 10: by name a-small comes first, but by size b-big comes first, so
		// the name and size orders can be told apart.
		FileSystem.createFile(new CreateFileData(l_vs, DIR, "b-big.txt", "text/plain", "admin@default",
			new ByteArrayInputStream(new byte[3000])), l_ctx);
		FileSystem.createFile(new CreateFileData(l_vs, DIR, "a-small.txt", "text/plain", "admin@default",
			new ByteArrayInputStream(new byte[10])), l_ctx);
		l_ctx.commitContext();
	}

	@Test
	public void signInAndOut() throws Exception
	{
		WebuiTestServer l_browser = new WebuiTestServer();
		// A wrong password leaves the login form on the page, with its password field.
		assertTrue(l_browser.post("/standin/login", "userid", "admin", "password", "wrong", "next", "/webui").contains("name=\"password\""));
		l_browser.post("/standin/login", "userid", "admin", "password", "admin", "next", "/webui");
		// The right password answers with a redirect to the next target.
		assertEquals(302, l_browser.m_status);
		assertTrue(l_browser.get("/webui").contains("<frame "));
		// a signed-in request without the security token is sent to sign in again, then back to its entry
		l_browser.get("/webui" + DIR + "?action=frameset&subaction=view");
		assertTrue(l_browser.m_location, l_browser.m_location.contains("/standin/login?next="));
		l_browser.post("/standin/login", "userid", "admin", "password", "admin",
			"next", URLDecoder.decode(l_browser.m_location.replaceFirst(".*[?&]next=", ""), "UTF-8"));
		assertTrue(l_browser.get(l_browser.m_location.replaceFirst("^http://[^/]*", "")).contains("a-small.txt"));
		assertTrue(l_browser.get("/webui" + DIR + "?action=frameset&subaction=view&stk=" + l_browser.stk()).contains("a-small.txt"));
		l_browser.get("/standin/login?logout=true");
		// After logout, the same listing URL no longer shows the files.
		assertFalse(l_browser.get("/webui" + DIR + "?action=frameset&subaction=view").contains("a-small.txt"));
	}

	@Test
	public void signedOutBrowserSignsInFromTheErrorPage() throws Exception
	{
		WebuiTestServer l_browser = new WebuiTestServer();
		// The first frame of the signed-out root frameset is followed; its page is the permission
		// error with a sign-in link.
		Matcher l_frame = Pattern.compile("<frame [^>]*src=\"([^\"]*)\"").matcher(l_browser.get("/webui"));
		assertTrue(l_frame.find());
		String l_page = l_browser.get(l_frame.group(1).replace("&amp;", "&"));
		Matcher l_link = Pattern.compile("<a href=\"([^\"]*)\">Sign in</a>").matcher(l_page);
		assertTrue(l_page, l_page.contains("You do not have permission to do this.") && l_link.find());
		// The sign-in page carries the return target in a next field; posting that value when
		// signing in lands on the root listing, which has a sign-out link.
		Matcher l_next = Pattern.compile("name=\"next\" value=\"([^\"]*)\"").matcher(l_browser.get(l_link.group(1).replace("&amp;", "&")));
		assertTrue(l_next.find());
		l_browser.post("/standin/login", "userid", "admin", "password", "admin", "next", l_next.group(1).replace("&amp;", "&"));
		l_page = l_browser.get(l_browser.m_location.replaceFirst("^http://[^/]*", ""));
		assertTrue(l_page, l_page.contains("<h1>/</h1>") && l_page.contains("Sign out"));
		// a signed-in user's permission error names the user and offers no sign-in
		WebuiTestServer l_bob = WebuiTestServer.browser("bob", "bobpw1");
		// The seeded user may not view the administrator's home; the error shows the signed-in
		// user's ID.
		l_page = l_bob.get("/webui/users/admin?action=frameset&subaction=view&stk=" + l_bob.stk());
		assertTrue(l_page, l_page.contains("<p>bob</p>") && !l_page.contains("Sign in"));
	}

	@Test
	public void seededUserSignsInToTheirOwnHome() throws Exception
	{
		// bob is seeded by the settings (pom.xml)
		WebuiTestServer l_browser = WebuiTestServer.browser("bob", "bobpw1");
		// The seeded user's home exists, is empty and is owned by that user's principal.
		String l_page = l_browser.get("/webui/users/bob?action=frameset&subaction=view&stk=" + l_browser.stk());
		assertTrue(l_page, l_page.contains("<h1>/users/bob</h1>") && l_page.contains("This folder is empty."));
		assertEquals("bob@default", FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), "/users/bob", false,
			AdminUtil.getContextForAdmin("StartJobsTest")).getEntryOwnerPrincipalID());
	}

	@Test
	public void ticketPasswordScreen() throws Exception
	{
		WebuiTestServer l_browser = new WebuiTestServer();
		// The key alone asks for a password; a bad password is refused, an unknown key gives an
		// error, and the right password opens the frameset.
		assertTrue(l_browser.get("/webui/?ticket=invite-key").contains("name=\"password\""));
		assertTrue(l_browser.get("/webui/?ticket=invite-key&password=bad").contains("The password is not correct."));
		assertTrue(l_browser.get("/webui/?ticket=no-such-key").contains("class=\"error\""));
		assertTrue(l_browser.get("/webui/?ticket=invite-key&password=invite").contains("<frame "));
		// then the key alone, in the ticket's session
		assertTrue(l_browser.get("/webui/?ticket=invite-key").contains("<frame "));
	}

	@Test
	public void ticketUserOpensASharedFile() throws Exception
	{
		String l_dir = UploadTest.folder("tkt");
		VirtualServer l_vs = VirtualServer.getDefaultVirtualServer();
		Context l_ctx = AdminUtil.getContextForAdmin("StartJobsTest");
		FileSystem.createFile(new CreateFileData(l_vs, l_dir, "shared.txt", "text/plain", "admin@default",
			new ByteArrayInputStream("shared".getBytes("UTF-8"))), l_ctx);
		// Read is granted to the guest principal before the ticket opens the file.
		FileSystem.findEntry(l_vs, l_dir + "/shared.txt", false, l_ctx).getAccessControlEntry("invite@default").setReadable(true);
		l_ctx.commitContext();
		WebuiTestServer l_browser = new WebuiTestServer();
		String l_page = l_browser.get("/webui" + l_dir + "/shared.txt?action=details&subaction=print&ticket=invite-key&password=invite");
		// The Open link is absolute; only its /webdav path is kept, for the helper to request.
		Matcher l_open = Pattern.compile("href=\"http://[^/\"]*(/webdav[^\"]*)\">Open</a>").matcher(l_page);
		assertTrue(l_page, l_open.find());
		assertEquals("shared", l_browser.get(l_open.group(1)));
		// the key without its password gets the sign-in page
		WebuiTestServer l_keyOnly = new WebuiTestServer();
		// Both the body and the redirect target are checked, since the refusal comes as a redirect
		// to sign in.
		assertFalse(l_keyOnly.get(l_open.group(1)).contains("shared"));
		assertTrue(l_keyOnly.m_location, l_keyOnly.m_location.contains("/standin/login"));
	}

	@Test
	public void listingSortedByEachColumn() throws Exception
	{
		WebuiTestServer l_browser = WebuiTestServer.browser("admin", "admin");
		String l_view = "/webui" + DIR + "?action=frameset&subaction=view&stk=" + l_browser.stk();
		String l_page = l_browser.get(l_view);
		// Text files get the text icon, and the default order matches name ascending: a-small,
		// b-big, sub.
		assertTrue(l_page.contains("fileicons/text.gif"));
		assertOrder(l_page, "a-small.txt", "b-big.txt", "sub");
		// N=D reverses the name order, so the folder comes first.
		assertOrder(l_browser.get(l_view + "&N=D"), "sub", "b-big.txt", "a-small.txt");
		// S=D puts the 3000-byte file before the 10-byte one.
		assertOrder(l_browser.get(l_view + "&S=D"), "b-big.txt", "a-small.txt");
		// the choice is kept as the user's preference
		assertOrder(l_browser.get(l_view), "b-big.txt", "a-small.txt");
		// S=A turns the stored preference back to size ascending.
		assertOrder(l_browser.get(l_view + "&S=A"), "a-small.txt", "b-big.txt");
		// Putting name ascending back as the stored preference leaves the default order for the
		// other tests.
		l_browser.get(l_view + "&N=A");
	}

	@Test
	public void recordsColumnsInARecordsSpace() throws Exception
	{
		WebuiTestServer l_browser = WebuiTestServer.browser("admin", "admin");
		String l_view = "/webui/records?action=frameset&subaction=view&stk=" + l_browser.stk();
		// The column settings are posted to the records space; after the post its listing shows a
		// Modified by heading.
		l_browser.post(l_view, "setColumns", "Y", "rmColumn", "LAST_MODIFIED_BY");
		assertTrue(l_browser.get(l_view).contains("<th>Modified by</th>"));
		// An ordinary folder's listing has no rmColumn control, so the column settings belong to
		// the records space.
		assertFalse(l_browser.get("/webui" + DIR + "?action=frameset&subaction=view&stk=" + l_browser.stk()).contains("rmColumn"));
	}

	@Test
	public void downloadTheCheckedEntries() throws Exception
	{
		WebuiTestServer l_browser = WebuiTestServer.browser("admin", "admin");
		// Each entry's checkbox carries the entry's full path as its value.
		assertTrue(l_browser.get("/webui" + DIR + "?action=frameset&subaction=view&stk=" + l_browser.stk())
			.contains("value=\"" + DIR + "/a-small.txt\""));
		// numFiles gives three slots but only file1 is filled; the reply is a zip, whose bytes
		// begin with PK.
		String l_zip = l_browser.post("/webui" + DIR, "action", "download", "stk", l_browser.stk(), "workingdir", DIR,
			"numFiles", "3", "file1", DIR + "/a-small.txt");
		assertTrue(l_zip.startsWith("PK") && l_zip.contains("a-small.txt"));
		// With no fileN fields at all, the download gives the selection error instead of a zip.
		assertTrue(l_browser.post("/webui" + DIR, "action", "download", "stk", l_browser.stk(), "workingdir", DIR,
			"numFiles", "3").contains("Select at least one file."));
	}

	@Test
	public void errorPageForAMissingPath() throws Exception
	{
		WebuiTestServer l_browser = WebuiTestServer.browser("admin", "admin");
		String l_page = l_browser.get("/webui/no/such/dir?action=frameset&subaction=view&stk=" + l_browser.stk());
		// The error page names the missing path.
		assertTrue(l_page.contains("class=\"error\"") && l_page.contains("/no/such/dir"));
	}

	@Test
	public void browseEachMode() throws Exception
	{
		WebuiTestServer l_browser = WebuiTestServer.browser("admin", "admin");
		String l_base = "/webui" + DIR + "?action=browse&subaction=print&stk=" + l_browser.stk();
		// The default mode lists folders only and offers to choose the current folder.
		String l_folders = l_browser.get(l_base);
		assertTrue(l_folders.contains(">sub</a>") && !l_folders.contains("a-small.txt"));
		assertTrue(l_folders.contains("Choose /users/admin/start"));
		// browseMode=2 lists files and drops the link that chooses the folder.
		String l_files = l_browser.get(l_base + "&browseMode=2");
		assertTrue(l_files.contains("a-small.txt") && !l_files.contains("Choose /users/admin/start"));
		// relative to the root that the chooser may not leave
		assertTrue(l_browser.get(l_base + "&rootURL=/users/admin").contains("Choose start"));
	}

	@Test
	public void findUserBySearchAndByContact() throws Exception
	{
		WebuiTestServer l_browser = WebuiTestServer.browser("admin", "admin");
		String l_path = "/webui/?action=findUser&subaction=";
		// The print subaction shows the search form with its contains field.
		assertTrue(l_browser.get(l_path + "print&stk=" + l_browser.stk()).contains("name=\"contains\""));
		// The search matches part of the display name in the DAV: namespace, scoped to /, and
		// lists each match with its principal ID in brackets.
		assertTrue(l_browser.post(l_path + "dofindprincipalbysearch", "stk", l_browser.stk(), "property", "0",
			"propname0", "displayname", "propns0", "DAV:", "contains", "administ", "scope", "/").contains("(admin@default)"));
		assertTrue(l_browser.post(l_path + "dofindprincipalbysearch", "stk", l_browser.stk(), "property", "0",
			"propname0", "displayname", "propns0", "DAV:", "contains", "nobody-like-this", "scope", "/").contains("No matches were found."));
		// The contact lookup takes a principal ID; with no contact field, it gives an error.
		assertTrue(l_browser.post(l_path + "dofindprincipalbycontact", "stk", l_browser.stk(), "contact", "admin@default").contains("(admin@default)"));
		assertTrue(l_browser.post(l_path + "dofindprincipalbycontact", "stk", l_browser.stk()).contains("class=\"error\""));
	}

	/**
	 * Checks that each name's link appears after the one before it; a missing name gives -1, which
	 * is never greater than the last position, so it fails, as does a name placed earlier.
	 */
	private static void assertOrder(String p_page, String... p_names)
	{
		int l_last = -1;
		for (String l_name : p_names) {
			int l_at = p_page.indexOf(">" + l_name + "</a>");
			assertTrue(l_name + " after the one before it", l_at > l_last);
			l_last = l_at;
		}
	}
}
