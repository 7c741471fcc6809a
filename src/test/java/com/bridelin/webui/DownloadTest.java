/*
 * Drives the web UI's download action over HTTP as the administrator, checking either the zip it
 * returns or the redirect it gives instead. get opens a new session, signs the request with that
 * session's security token, and stores the status and Location header in fields. Each test reads
 * those fields right after the call. Redirects are not followed, so a 302 can be inspected. unzip
 * turns the archive into a sorted map from entry name to text, so entry names and counts can be
 * asserted directly.
 */
package com.bridelin.webui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.SessionManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.CreateTopLevelDirectoryData;
import com.bridelin.storageServer.api.FileSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

/** The download jobs: files and folders as a zip archive, after the bandwidth check. */
public class DownloadTest
{
	private static final VirtualServer VS = VirtualServer.getDefaultVirtualServer();

	/**
	 * Status and Location of the most recent get; each call overwrites both.
	 */
	private int m_status;
	private String m_location;

	/** GETs the path in a session of the administrator; returns the body's bytes. */
	private byte[] get(String p_path) throws Exception
	{
		// A new session for each request, so no session state carries from one request to the
		// next.
		UserBase l_admin = PrincipalManager.findUser("admin");
		String l_session = SessionManager.createSession(l_admin, null);
		// p_path must already carry a query string, because the token is appended with &stk=. The
		// token is derived from the new session id, and the same id goes in the session cookie.
		HttpURLConnection l_conn = (HttpURLConnection) new URL(WebuiTestServer.base() + p_path
			+ "&stk=" + WebuiUtil.CALC_SECURITY_TOKEN_BE_CAREFUL(l_session)).openConnection();
		// Without this, a 302 would be followed and m_status and m_location would describe the
		// target page instead.
		l_conn.setInstanceFollowRedirects(false);
		l_conn.setRequestProperty("Cookie", "XY_sessionid=" + l_session);
		m_status = l_conn.getResponseCode();
		m_location = l_conn.getHeaderField("Location");
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		InputStream l_in = l_conn.getInputStream();
		byte[] l_buf = new byte[8192];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int l_n; (l_n = l_in.read(l_buf)) > 0; )
			l_out.write(l_buf, 0, l_n);
		return l_out.toByteArray();
	}

	private static Map<String, String> unzip(byte[] p_zip) throws Exception
	{
		// A TreeMap keeps entries sorted by name, so the map's size counts distinct entry names.
		Map<String, String> l_entries = new TreeMap<String, String>();
		ZipInputStream l_zip = new ZipInputStream(new ByteArrayInputStream(p_zip));
		for (ZipEntry l_e; (l_e = l_zip.getNextEntry()) != null; )
		{
			ByteArrayOutputStream l_out = new ByteArrayOutputStream();
			byte[] l_buf = new byte[8192];
			// Reads the current entry up to its end; the next getNextEntry moves on to the
			// following entry.
			for (int l_n; (l_n = l_zip.read(l_buf)) > 0; )
				l_out.write(l_buf, 0, l_n);
			// Every entry is decoded as UTF-8 text, which suits the plain-text files the tests
			// create.
			l_entries.put(l_e.getName(), l_out.toString("UTF-8"));
		}
		return l_entries;
	}

	private static void file(String p_dir, String p_name, String p_text, Context p_ctx) throws Exception
	{
		FileSystem.createFile(new CreateFileData(VS, p_dir, p_name, "text/plain", "admin@default",
			new ByteArrayInputStream(p_text.getBytes("UTF-8"))), p_ctx);
	}

	@Test
	public void filesAndFoldersAsZip() throws Exception
	{
		String l_dir = UploadTest.folder("dl");
		Context l_ctx = AdminUtil.getContextForAdmin("test");
		file(l_dir, "top.txt", "top", l_ctx);
		FileSystem.createDirectory(new CreateDirectoryData(VS, l_dir, "Sub", "admin@default"), l_ctx);
		file(l_dir + "/Sub", "inner.txt", "inner", l_ctx);
		l_ctx.commitContext();

		// Two selections, a file and a folder, both under the working directory.
		byte[] l_zip = get("/webui" + l_dir + "?action=download&numFiles=2&file0=" + l_dir + "/top.txt&file1=" + l_dir
			+ "/Sub&workingdir=" + l_dir);
		assertEquals(200, m_status);
		Map<String, String> l_entries = unzip(l_zip);
		// Exactly two entries: the folder contributes only its file, not an entry of its own.
		assertEquals(2, l_entries.size());
		assertEquals("top", l_entries.get("top.txt"));
		// Names are relative to workingdir, so the folder's file keeps its folder as prefix.
		assertEquals("inner", l_entries.get("Sub/inner.txt"));

		// the root label needs no entry
		l_entries = unzip(get("/webui/root?action=download&numFiles=1&file0=" + l_dir + "/Sub&workingdir=/"));
		// With workingdir / the names are full paths without the leading slash. For a folder path
		// /a/dl, the entry would be a/dl/Sub/inner.txt.
		assertEquals("inner", l_entries.get(l_dir.substring(1) + "/Sub/inner.txt"));

		// a zip request by file id: the suffix is not part of the id, and the entry is opened as by its id
		String l_id = FileSystem.findEntry(VS, l_dir, false, l_ctx).getNameID();
		get("/webui/_xy-" + l_id + ".zip?action=download&subaction=zip&numFiles=1&file0=" + l_dir + "/top.txt&workingdir=" + l_dir);
		// The request by id is answered with a redirect to the frameset of the directory whose id
		// was used, not with archive bytes.
		assertEquals(302, m_status);
		assertTrue(m_location, m_location.contains("/webui" + l_dir + "?action=frameset"));
	}

	@Test
	public void folderOverTheBandwidthQuotaIsRefused() throws Exception
	{
		// A unique top-level name for each run, since the directory is created fresh with its own
		// quota.
		String l_top = "/bw" + System.nanoTime();
		Context l_ctx = AdminUtil.getContextForAdmin("test");
		CreateTopLevelDirectoryData l_data = new CreateTopLevelDirectoryData(VS, l_top, "default", "admin@default");
		// A quota of 5 against a file body of 20 characters, so any download of it goes over the
		// quota.
		l_data.setBandwidthQuota(5);
		FileSystem.createTopLevelDirectory(l_data, l_ctx);
		FileSystem.createDirectory(new CreateDirectoryData(VS, l_top, "Big", "admin@default"), l_ctx);
		file(l_top + "/Big", "big.txt", "more than five bytes", l_ctx);
		l_ctx.commitContext();

		get("/webui" + l_top + "?action=download&numFiles=1&file0=" + l_top + "/Big&workingdir=" + l_top);
		assertEquals(302, m_status);
		// Refusal comes as a redirect whose Location ends with BANDWIDTH_EXCEEDED, here for the
		// folder and below for the single file.
		assertTrue(m_location, m_location.endsWith("externalErrorMessage=BANDWIDTH_EXCEEDED"));
		get("/webui" + l_top + "?action=download&numFiles=1&file0=" + l_top + "/Big/big.txt&workingdir=" + l_top);
		assertTrue(m_location, m_location.endsWith("externalErrorMessage=BANDWIDTH_EXCEEDED"));
	}
}
