/*
 * Creates a file in its own folder, grants a guest principal read on it, and opens the file's
 * details page as the administrator. It checks the name, size, type, name-ID link and one ACL row
 * for each ACE that WUIPermissions.getSortedACEs returns. It then follows the listing's Details
 * link to check that Back leads to the listing. Last, it checks the error pages for a signed-out
 * request and for a missing entry.
 */
package com.bridelin.webui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** The details job: an entry's properties and its permissions as WUIPermissions gives them. */
public class DetailsTest
{
	@Test
	public void detailsShowPropertiesAndPermissions() throws Exception
	{
		VirtualServer l_vs = VirtualServer.getDefaultVirtualServer();
		String l_dir = UploadTest.folder("det");
		Context l_ctx = AdminUtil.getContextForAdmin("test");
		FileSystem.createFile(new CreateFileData(l_vs, l_dir, "d.txt", "text/plain", "admin@default",
			new ByteArrayInputStream("details".getBytes("UTF-8"))), l_ctx);
		FileSystemEntry l_file = FileSystem.findEntry(l_vs, l_dir + "/d.txt", false, l_ctx);
		l_file.getAccessControlEntry("invite@default").setReadable(true);
		// The commit comes before any page is fetched, so the server sees the new file and its
		// read grant.
		l_ctx.commitContext();

		WebuiTestServer l_b = WebuiTestServer.browser("admin", "admin");
		String l_page = l_b.get("/webui" + l_dir + "/d.txt?action=details&subaction=print&stk=" + l_b.stk());
		assertEquals(200, l_b.m_status);
		// The body is the seven ASCII letters of "details" in UTF-8, so the size reads 7 bytes.
		assertTrue(l_page, l_page.contains("<td>d.txt</td>") && l_page.contains("7 bytes") && l_page.contains("text/plain"));
		assertTrue(l_page, l_page.contains("/webui/_xy-" + l_file.getNameID() + "</td>"));
		// the rows of the store's ACL, with the names WUIPermissions gives
		assertTrue(l_page, l_page.contains("<tr><td>Owner: Administrator  (admin)</td>\n<td>X</td><td>X</td><td>X</td><td>X</td></tr>"));
		// The read grant made above shows as the only X in that row, in the read column.
		assertTrue(l_page, l_page.contains("<tr><td>Ticket for Invited guests</td>\n<td>X</td><td></td><td></td><td></td></tr>"));
		assertTrue(l_page, l_page.contains("<li>All users and groups (/)</li>"));
		AccessControlEntry[] l_aces = WUIPermissions.getSortedACEs(l_file, l_ctx);
		// Every ACL row begins with the same opening cell markup, so splitting on it and
		// subtracting one counts the rows; the count must equal the number of ACEs.
		int l_rows = l_page.split("<tr><td>").length - 1;
		assertEquals(l_aces.length, l_rows);

		// the listing's own Details link: Back returns to that listing
		l_page = l_b.get("/webui" + l_dir + "?action=frameset&subaction=view&stk=" + l_b.stk());
		java.util.regex.Matcher l_link = java.util.regex.Pattern.compile("href=\"([^\"]*)\">Details</a>").matcher(l_page);
		assertTrue(l_page, l_link.find());
		// Ampersands in the page's links are HTML-escaped and must be turned back into plain ones
		// before the URL is requested.
		l_page = l_b.get(l_link.group(1).replace("&amp;", "&"));
		assertTrue(l_page, l_page.contains("<p><a href=\"/webui" + l_dir + "?action=frameset&amp;subaction=view"));

		// an entry the user may not read, and one that is not there
		WebuiTestServer l_guest = new WebuiTestServer();
		// A new helper has not signed in and sends no token, so reading the folder's details is
		// refused.
		l_page = l_guest.get("/webui" + l_dir + "?action=details&subaction=print");
		assertTrue(l_page, l_page.contains("You do not have permission to do this."));
		l_page = l_b.get("/webui" + l_dir + "/none.txt?action=details&subaction=print&stk=" + l_b.stk());
		// The missing entry is asked for with a valid token, so the page reports it as not found
		// rather than as a permission error.
		assertTrue(l_page, l_page.contains("The entry was not found."));
	}
}
