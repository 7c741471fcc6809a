/*
 * Drives the expired-entries page of classificationAdmin and the expiredEntries report as the
 * administrator, over three files with an expiration date: two in the past and one far in the
 * future. It checks that the report lists only past dates, oldest first. It checks that a details
 * page's Back link returns to the list. It checks that a purge removes only the checked entries
 * that have expired and names the rest.
 */
package com.bridelin.webui;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;

import org.junit.Test;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

/** classificationAdmin (expired entries: list and purge) and report (the expired entries report). */
public class ExpiredEntriesTest
{
	private static final VirtualServer VS = VirtualServer.getDefaultVirtualServer();

	/** A file in the administrator's home that expires (expired) at p_expiration; returns its entry ID. */
	private static String expiring(String p_name, String p_expiration) throws Exception
	{
		Context l_context = AdminUtil.getContextForAdmin("test");
		FileSystemFile l_file = FileSystem.createFile(new CreateFileData(VS, "/users/admin", p_name, "text/plain", "admin@default",
			new ByteArrayInputStream("x".getBytes("UTF-8"))), l_context);
		// The expiration date is a timestamp property named XY_EXPIRATION_DATE in the virtual
		// server's document-class namespace.
		PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(
			ClassificationManager.getDocumentClassPropertyNamespace(VS), "XY_EXPIRATION_DATE", l_context);
		// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss form that the callers pass.
		l_file.addTimestampProperty(l_def, Timestamp.valueOf(p_expiration), true, l_context);
		// Each call uses its own context and commits it, so the file and its expiration are stored
		// before the test's next request.
		l_context.commitContext();
		return l_file.getEntryID();
	}

	@Test
	public void expiredEntriesAreReportedAndPurged() throws Exception
	{
		WebuiTestServer l_admin = WebuiTestServer.browser("admin", "admin");
		String l_manage = "/webui/users/admin?action=classificationAdmin&subaction=manageExpiredEntries&stk=" + l_admin.stk();
		// The page is fetched once before any of this test's files exist, so it must render with
		// whatever entries are already there.
		assertTrue(l_admin.get(l_manage).contains("Expired entries"));
		// A base-36 tag of the nanosecond clock keeps these names apart from files left by earlier
		// runs in the same home; for example, 1000 becomes rs.
		String l_tag = Long.toString(System.nanoTime(), 36);
		String l_older = expiring("older" + l_tag, "2019-03-01 00:00:00");
		String l_newer = expiring("newer" + l_tag, "2020-03-01 00:00:00");
		String l_future = expiring("future" + l_tag, "2999-01-01 00:00:00");

		String l_report = l_admin.get("/webui?action=report&subaction=expiredEntries&stk=" + l_admin.stk());
		assertTrue(l_report, l_report.indexOf("/users/admin/older" + l_tag) > 0);
		// Oldest expiration first: the 2019 entry must come before the 2020 entry in the report.
		assertTrue(l_report, l_report.indexOf("/users/admin/older" + l_tag) < l_report.indexOf("/users/admin/newer" + l_tag));
		assertFalse(l_report, l_report.contains("future" + l_tag));
		// The report carries each listed entry's ID as a form value, the same value the purge form
		// posts as entryID.
		assertTrue(l_report, l_report.contains("value=\"" + l_older + "\""));
		// an entry's details page goes back to the expired entries
		String l_details = l_admin.get(l_report.replaceAll("(?s).*<a href=\"([^\"]*)\">/users/admin/older" + l_tag + "</a>.*", "$1").replace("&amp;", "&"));
		String l_back = l_details.replaceAll("(?s).*<a href=\"([^\"]*)\">Back</a>.*", "$1").replace("&amp;", "&");
		assertTrue(l_back, l_admin.get(l_back).contains("<h1>Expired entries</h1>"));

		String l_page = l_admin.get(l_manage);
		// The page's form action is the purge target; posting to it with no entryID must give the
		// selection error.
		String l_purge = l_page.replaceAll("(?s).*<form [^>]*action=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
		String l_none = l_admin.post(l_purge);
		assertTrue(l_none, l_none.contains("Select at least one entry to purge."));
		// Two IDs are posted, and only the expired one counts as purged; the one expiring in 2999
		// is named as not purgeable.
		String l_done = l_admin.post(l_purge, "entryID", l_older, "entryID", l_future);
		assertTrue(l_done, l_done.contains("1 expired entries were purged."));
		assertTrue(l_done, l_done.contains("These entries could not be purged: future" + l_tag));
		// The purged entry is gone from the store, while both the unchecked expired entry and the
		// unexpired one remain.
		assertNull(FileSystem.findEntryFromEntryID(l_older, false, AdminUtil.getContextForAdmin("test")));
		assertNotNull(FileSystem.findEntryFromEntryID(l_newer, false, AdminUtil.getContextForAdmin("test")));
		assertNotNull(FileSystem.findEntryFromEntryID(l_future, false, AdminUtil.getContextForAdmin("test")));
		// The page returned after the purge no longer lists the purged entry.
		assertFalse(l_done, l_done.contains("/users/admin/older" + l_tag));
	}
}
