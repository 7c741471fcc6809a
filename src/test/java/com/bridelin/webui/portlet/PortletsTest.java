package com.bridelin.webui.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.SessionManager;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.webui.WebuiTestServer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The portlets in Apache Pluto's portal (its pages over HTTP, the webapp beside it), signed in to
 * the portal as the store's administrator.
 */
public class PortletsTest
{
	private static final String PAGE = "/pluto/portal/Documents";
	private static WebuiTestServer m_portal;

	/**
	 * basePortal() throws if another test class in this JVM has already started the server.
	 */
	@BeforeClass
	public static void signInToThePortal() throws Exception
	{
		WebuiTestServer.basePortal();
		m_portal = WebuiTestServer.browser(null, null);
		// The protected page is requested first, so the container's form login redirects back to
		// it afterwards.
		m_portal.get(PAGE);
		m_portal.post("/pluto/j_security_check", "j_username", "admin", "j_password", "admin");
		assertTrue(m_portal.m_location, m_portal.m_location.endsWith(PAGE));
	}

	/** A portal page, once the portlets have registered with the portal. */
	private static String page(String p_path) throws Exception
	{
		String l_page = m_portal.get(p_path);
		// Retries up to 20 times, 500 ms apart, while the status is not 200 or the page says "not
		// ready".
		for (int l_i = 0; l_i < 20 && (m_portal.m_status != 200 || l_page.contains("not ready")); l_i++) {
			Thread.sleep(500);
			l_page = m_portal.get(p_path);
		}
		assertEquals(200, m_portal.m_status);
		return l_page;
	}

	/** The first group of the pattern in the page, as the browser reads it (&amp; is &). */
	private static String find(String p_page, String p_regex)
	{
		Matcher l_m = Pattern.compile(p_regex).matcher(p_page);
		assertTrue(p_regex, l_m.find());
		// Only "&amp;" is decoded, which is enough for the URLs these tests read.
		return l_m.group(1).replace("&amp;", "&");
	}

	/** A folder below the administrator's home with the entries given (names ending in / are folders). */
	private static String makeFolder(String p_name, String... p_entries) throws Exception
	{
		// Entries are one level deep. A trailing "/" marks a folder and is removed from its name.
		Context l_ctx = AdminUtil.getContextForAdmin("test");
		VirtualServer l_vs = VirtualServer.getDefaultVirtualServer();
		FileSystem.createDirectory(new CreateDirectoryData(l_vs, "/users/admin", p_name, null), l_ctx);
		String l_folder = "/users/admin/" + p_name;
		for (String l_entry : p_entries) {
			if (l_entry.endsWith("/"))
				FileSystem.createDirectory(new CreateDirectoryData(l_vs, l_folder, l_entry.replace("/", ""), null), l_ctx);
			else
				FileSystem.createFile(new CreateFileData(l_vs, l_folder, l_entry, "text/plain", null,
					new ByteArrayInputStream(("content of " + l_entry).getBytes("UTF-8"))), l_ctx);
		}
		l_ctx.commitContext();
		return l_folder;
	}

	/** The portlets' views on one page, for the portal's user signed in to the store; their help modes. */
	@Test
	public void viewsAndHelpModes() throws Exception
	{
		String l_page = page(PAGE);
		assertTrue(l_page.contains("Bookmarks") && l_page.contains("File search") && l_page.contains("Directory list"));
		assertTrue(l_page.contains(">admin/</a>"));
		assertTrue(l_page.contains(">Manage bookmarks</a>") && l_page.contains(">Search files</a>"));
		// the links carry a session of the store for the portal's user, the same on every request
		String l_sessionID = find(l_page, "XY_sessionid=(\\w+)");
		assertEquals("admin@default", SessionManager.getUserFromSession(l_sessionID, null).getPrincipalID());
		assertEquals(l_sessionID, find(page(PAGE), "XY_sessionid=(\\w+)"));

		String[][] l_helps = { { "BookmarksPortlet", "Your bookmarks" }, { "DirListPortlet", "Lists a folder" },
			{ "SearchPortlet", "Search files opens" } };
		for (String[] l_help : l_helps) {
			// Each portlet's help-mode URL is read from a value attribute ending in _help.
			String l_helpPage = page(find(l_page, "value=\"(/pluto/portal/[^\"]*" + l_help[0] + "[^\"]*_help)\""));
			assertTrue(l_help[0], l_helpPage.contains(l_help[1]));
		}
	}

	/** The directory list opens a folder (path link, then folder link): its entries, files at WebDAV. */
	@Test
	public void directoryListShowsAFolder() throws Exception
	{
		// nanoTime makes the name unique among runs against the same store. The name contains a
		// space, which the links must carry.
		String l_name = "Q3 reports " + System.nanoTime();
		String l_folder = makeFolder(l_name, "a.txt", "b.txt", "old/");
		String l_home = page(find(page(PAGE), "href=\"([^\"]*)\">admin/</a>"));
		String l_list = page(find(l_home, "href=\"([^\"]*)\">" + l_name + "</a>"));
		assertTrue(l_list.contains(">" + l_name + "/</a>"));
		assertTrue(l_list.contains(">old</a>") && l_list.contains(">b.txt</a>"));
		String l_fileURL = find(l_list, "href=\"([^\"]*)\">a.txt</a>");
		assertTrue(l_fileURL, l_fileURL.startsWith("/webdav/users/admin/Q3"));
		// the file's link signs in with its session: a browser without cookies gets the stored content
		WebuiTestServer l_other = WebuiTestServer.browser(null, null);
		// The link alone signs in, so a browser without cookies still gets the content.
		assertEquals("content of a.txt", l_other.get(l_fileURL));
		assertNotNull(FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), l_folder + "/a.txt", false,
			AdminUtil.getContextForAdmin("test")));
	}

	/** Edit mode sets the base folder; one that doesn't exist is refused; empty is the home folder. */
	@Test
	public void editModeSetsTheBaseDirectory() throws Exception
	{
		String l_name = "base" + System.nanoTime();
		makeFolder(l_name, "one.txt", "two.txt");
		String l_page = page(PAGE);
		String l_view = find(l_page, "value=\"(/pluto/portal/[^\"]*DirListPortlet[^\"]*_view)\"");
		String l_edit = page(find(l_page, "value=\"(/pluto/portal/[^\"]*DirListPortlet[^\"]*_edit)\""));
		String l_save = find(l_edit, "<form method=\"post\" action=\"([^\"]*)\"");

		assertTrue(save(l_save, "/users/admin/" + l_name).contains("value=\"/users/admin/" + l_name + "\""));
		String l_list = page(l_view);
		assertTrue(l_list.contains(">one.txt</a>") && l_list.contains(">two.txt</a>"));

		// A base folder that does not exist is refused, and the previous one stays in the form and
		// in the list.
		String l_refused = save(l_save, "/users/admin/" + l_name + "-missing");
		assertTrue(l_refused.contains("does not exist"));
		assertTrue(l_refused.contains("value=\"/users/admin/" + l_name + "\""));
		assertTrue(page(l_view).contains(">one.txt</a>"));

		// An empty base folder lists the home folder, which now contains the created folder.
		assertFalse(save(l_save, "").contains("does not exist"));
		assertTrue(page(l_view).contains(">" + l_name + "</a>"));
	}

	/** Posts the edit form, then shows the page the portal sends the browser to. */
	private static String save(String p_action, String p_baseDirectory) throws Exception
	{
		m_portal.post(p_action, "BaseDirectory", p_baseDirectory);
		// The edit post answers with a 302. The part of the Location from "/pluto/" on is used as
		// the path to fetch.
		assertEquals(302, m_portal.m_status);
		return page(m_portal.m_location.substring(m_portal.m_location.indexOf("/pluto/")));
	}

	/** Home folder: its frameset's listing, in a browser of the portal only, and in one with an older web UI session. */
	@Test
	public void homeFolderLinkShowsTheListing() throws Exception
	{
		String l_link = find(page(PAGE), "href=\"(/webui/users/admin\\?x=y[^\"]*)\"");
		WebuiTestServer l_signedIn = WebuiTestServer.browser("admin", "admin");
		l_signedIn.get("/webui");
		// The same link is tried once from a browser with no cookies, then from one that already
		// holds a web UI session.
		for (WebuiTestServer l_browser : new WebuiTestServer[] { WebuiTestServer.browser(null, null), l_signedIn }) {
			String l_frame = find(l_browser.get(l_link), "<frame name=\"rightframe\" src=\"([^\"]*)\"");
			assertTrue(l_frame, l_browser.get(l_frame).contains("<h1>/users/admin</h1>"));
		}
	}

	/** The bookmarks and search links lead to the web UI's pages, signed in by their session. */
	@Test
	public void linksLeadToTheWebUI() throws Exception
	{
		String l_page = page(PAGE);
		List<String> l_links = new ArrayList<String>();
		Matcher l_m = Pattern.compile("href=\"(/webui[^\"]*)\"").matcher(l_page);
		while (l_m.find())
			l_links.add(l_m.group(1).replace("&amp;", "&"));
		String l_all = l_links.toString();
		assertTrue(l_all, l_all.contains("subaction=managebookmarks") && l_all.contains("subaction=dosearch")
			&& l_all.contains("/webui/users/admin?action=portal&subaction=printfileupload"));
		// Each link is opened by a browser with no cookies. It must answer 200 with no redirect to
		// a login page.
		for (String l_link : l_links) {
			WebuiTestServer l_other = WebuiTestServer.browser(null, null);
			l_other.get(l_link);
			assertEquals(l_link, 200, l_other.m_status);
			assertNull(l_link, l_other.m_location);
		}
	}
}
