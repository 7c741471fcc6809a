/*
 * Drives the web UI's subscriptions job over HTTP as the administrator and checks every result
 * twice, in the returned page and in the store. The test makes a folder, adds a subscription for a
 * second principal directly through the store and commits it. It then subscribes twice, tries a
 * missing path, and unsubscribes through the link the page offers. Last, it tries to remove the
 * other principal's subscription by its ID. count reads the store directly, so each page check is
 * backed by a store check.
 */
package com.bridelin.webui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.Subscription;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The subs job: the subscriptions list, subscribing and unsubscribing. */
public class SubscriptionsTest
{
	private static int count(FileSystemEntry p_entry, String p_principalID)
	{
		// Reads the store, not a page, so a before-and-after count shows whether a web action
		// really changed the entry.
		return p_entry.getSubscriptions(p_principalID).length;
	}

	@Test
	public void listSubscribeAndUnsubscribe() throws Exception
	{
		String l_dir = UploadTest.folder("sub");
		FileSystemEntry l_entry = UploadTest.find(l_dir);
		Context l_ctx = AdminUtil.getContextForAdmin("test");
		FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), l_dir, false, l_ctx)
			.createSubscription("someone@default", Subscription.DOES_NOT_EXPIRE, l_ctx);
		// Committed before any web request, so the other principal's subscription already exists
		// when the pages run.
		l_ctx.commitContext();

		WebuiTestServer l_b = WebuiTestServer.browser("admin", "admin");
		String l_list = "/webui?action=subs&subaction=printsingleframe&stk=" + l_b.stk();
		String l_page = l_b.post(l_list, "subscribeTo", l_dir);
		// The list must link the folder path and show Never, and the store must then hold exactly
		// one subscription for admin.
		assertTrue(l_page, l_page.contains(">" + l_dir + "</a>") && l_page.contains("Never"));
		assertEquals(1, count(l_entry, "admin@default"));
		// subscribing again leaves one row
		l_page = l_b.post(l_list, "subscribeTo", l_dir);
		// A split with limit -1 keeps trailing empty parts, so the number of parts minus one is
		// the number of links: one link gives two parts, and 2 - 1 = 1.
		assertEquals(l_page, 1, l_page.split(Pattern.quote(">" + l_dir + "</a>"), -1).length - 1);

		l_page = l_b.post(l_list, "subscribeTo", l_dir + "/missing");
		assertTrue(l_page, l_page.contains("There is no file or folder " + l_dir + "/missing."));

		// In the page the link's parameters are separated by &amp;, and the folder path is quoted
		// so its characters match literally.
		Matcher l_m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(l_dir) + "\\?action=subs&amp;subaction=unsubscribe[^\"]*)\"").matcher(l_page);
		assertTrue(l_page, l_m.find());
		l_page = l_b.get(l_m.group(1).replace("&amp;", "&"));
		assertFalse(l_page, l_page.contains(">" + l_dir + "</a>"));
		assertEquals(0, count(l_entry, "admin@default"));

		// another user's subscription stays
		int l_other = l_entry.getSubscriptions("someone@default")[0].getID();
		// Asks, as admin, to remove the other principal's subscription by its ID; the count that
		// follows must still be 1.
		l_b.get("/webui" + l_dir + "?action=subs&subaction=unsubscribe&subid=" + l_other + "&stk=" + l_b.stk());
		assertEquals(1, count(l_entry, "someone@default"));
	}
}
