/*
 * Opens a file and a folder through their name-ID links under /webui/_xy-, first as the signed-in
 * administrator and then from a signed-out browser that sends a ticket key and password. A file's
 * link answers with a 302 to its /webdav path. A folder's link leads to its listing frameset. The
 * ticket gets the file only after its principal has been granted read.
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

import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The ittach job: an entry opened from an emailed link (its name-ID URL), with and without a ticket. */
public class IttachTest
{
	@Test
	public void emailedLinkOpensTheEntry() throws Exception
	{
		VirtualServer l_vs = VirtualServer.getDefaultVirtualServer();
		String l_dir = UploadTest.folder("itt");
		Context l_ctx = AdminUtil.getContextForAdmin("test");
		FileSystem.createFile(new CreateFileData(l_vs, l_dir, "mail.txt", "text/plain", "admin@default",
			new ByteArrayInputStream("attached".getBytes("UTF-8"))), l_ctx);
		FileSystemEntry l_file = FileSystem.findEntry(l_vs, l_dir + "/mail.txt", false, l_ctx);
		l_ctx.commitContext();
		String l_link = "/webui/_xy-" + l_file.getNameID();

		WebuiTestServer l_b = WebuiTestServer.browser("admin", "admin");
		l_b.get(l_link);
		assertEquals(302, l_b.m_status);
		// The redirect points at the file's /webdav path, and fetching that path returns the
		// file's bytes.
		assertTrue(l_b.m_location, l_b.m_location.endsWith("/webdav" + l_dir + "/mail.txt"));
		// The scheme and host are cut off so the helper can request the location as a plain path.
		assertEquals("attached", l_b.get(l_b.m_location.replaceFirst("^http://[^/]*", "")));
		// With the security token, the folder's link redirects to the folder's frameset view.
		l_b.get("/webui/_xy-" + UploadTest.find(l_dir).getNameID() + "?stk=" + l_b.stk());
		assertTrue(l_b.m_location, l_b.m_location.contains("/webui" + l_dir + "?action=frameset"));
		// a folder's emailed link (no token) opens its listing for the signed-in user
		l_b.get("/webui/_xy-" + UploadTest.find(l_dir).getNameID());
		// The frameset names the page of its right frame; that page's heading must be the folder
		// path.
		Matcher l_frame = Pattern.compile("<frame name=\"rightframe\" src=\"([^\"]*)\"")
			.matcher(l_b.get(l_b.m_location.replaceFirst("^http://[^/]*", "")));
		assertTrue(l_b.m_location, l_frame.find());
		assertTrue(l_b.get(l_frame.group(1).replace("&amp;", "&")).contains("<h1>" + l_dir + "</h1>"));

		// with the ticket: only once the ticket may read the file
		WebuiTestServer l_guest = new WebuiTestServer();
		// Before the grant, the ticket's principal cannot read the file, and the page reports that
		// the user or folder does not exist.
		String l_page = l_guest.get(l_link + "?ticket=invite-key&password=invite");
		assertTrue(l_page, l_page.contains("The user or folder does not exist."));
		l_ctx = AdminUtil.getContextForAdmin("test");
		// Granting read to the guest principal is what lets the same ticket request through
		// afterwards.
		FileSystem.findEntry(l_vs, l_dir + "/mail.txt", false, l_ctx).getAccessControlEntry("invite@default").setReadable(true);
		l_ctx.commitContext();
		l_guest.get(l_link + "?ticket=invite-key&password=invite");
		assertEquals(302, l_guest.m_status);
		assertEquals("attached", l_guest.get(l_guest.m_location.replaceFirst("^http://[^/]*", "")));
	}
}
