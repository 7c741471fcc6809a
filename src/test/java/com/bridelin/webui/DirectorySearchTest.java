/*
 * Checks that DirectorySearch, built on a root entry with a depth and one property action, sets or
 * deletes the default-versioning property. At DEPTH_0 it changes only the root; at DEPTH_INFINITY
 * it changes every directory below the root as well. Each step runs a fresh search through run and
 * reads the result back through value, which gives null when the property is absent. The file's
 * revisionable state is read from one object across the steps, so it shows the effect of both
 * setting and deleting the directory property.
 */
package com.bridelin.webui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateDirectoryData;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyInfos;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** DirectorySearch (no Java caller): setting and deleting a directory property on a tree, by depth. */
public class DirectorySearchTest
{
	/**
	 * The default virtual server, plus the namespace and name of the default-versioning property.
	 * run hands NS and NAME to addAction, while value reads the property through the same
	 * PropertyInfos constant, so both work on one property.
	 */
	private static final VirtualServer VS = VirtualServer.getDefaultVirtualServer();
	private static final String NS = PropertyInfos.DEFAULT_VERSIONING.getPropertyNamespaceName();
	private static final String NAME = PropertyInfos.DEFAULT_VERSIONING.getPropertyName();

	private static String value(String p_path, Context p_ctx) throws Exception
	{
		Property l_p = FileSystem.findEntry(VS, p_path, false, p_ctx).getProperty(PropertyInfos.DEFAULT_VERSIONING, false, p_ctx);
		// Null means the entry has no such property. The assertions expect that after a delete, or
		// at a depth the search did not reach.
		return l_p == null ? null : l_p.getValue();
	}

	private static void run(String p_root, int p_depth, String p_value, boolean p_delete, Context p_ctx) throws Exception
	{
		DirectorySearch l_search = new DirectorySearch(FileSystem.findEntry(VS, p_root, false, p_ctx), p_depth, p_ctx);
		// p_delete chooses between setting p_value and deleting the property; the delete run below
		// still passes a value.
		l_search.addAction(NS, NAME, p_value, p_delete);
		l_search.traverse();
	}

	@Test
	public void setsAndDeletesByDepth() throws Exception
	{
		String l_root = UploadTest.folder("ds");
		Context l_ctx = AdminUtil.getContextForAdmin("test");
		FileSystem.createDirectory(new CreateDirectoryData(VS, l_root, "A", "admin@default"), l_ctx);
		FileSystem.createDirectory(new CreateDirectoryData(VS, l_root + "/A", "B", "admin@default"), l_ctx);
		FileSystem.createFile(new CreateFileData(VS, l_root + "/A/B", "f.txt", "text/plain", "admin@default",
			new ByteArrayInputStream("x".getBytes("UTF-8"))), l_ctx);

		// DEPTH_0 touches only the root, so A stays without the property.
		run(l_root, DirectorySearch.DEPTH_0, "true", false, l_ctx);
		assertEquals("true", value(l_root, l_ctx));
		assertNull(value(l_root + "/A", l_ctx));

		run(l_root, DirectorySearch.DEPTH_INFINITY, "true", false, l_ctx);
		assertEquals("true", value(l_root + "/A", l_ctx));
		assertEquals("true", value(l_root + "/A/B", l_ctx));
		FileSystemFile l_file = (FileSystemFile) FileSystem.findEntry(VS, l_root + "/A/B/f.txt", false, l_ctx);
		assertTrue(l_file.isRevisionable());

		run(l_root, DirectorySearch.DEPTH_INFINITY, "false", true, l_ctx);
		assertNull(value(l_root, l_ctx));
		assertNull(value(l_root + "/A/B", l_ctx));
		assertFalse(l_file.isRevisionable());
		// Commits the changes made so far; the lookup of the administrator's home below then runs
		// on committed state.
		l_ctx.commitContext();
		// nothing outside the root changed
		FileSystemEntry l_home = FileSystem.findEntry(VS, "/users/admin", false, l_ctx);
		assertNull(l_home.getProperty(PropertyInfos.DEFAULT_VERSIONING, false, l_ctx));

		// a subdirectory that already holds another value takes the new one
		run(l_root + "/A", DirectorySearch.DEPTH_0, "true", false, l_ctx);
		// A was set to true on its own at DEPTH_0. The deep run with false overwrites it rather
		// than skipping an entry that already holds a value.
		run(l_root, DirectorySearch.DEPTH_INFINITY, "false", false, l_ctx);
		assertEquals("false", value(l_root + "/A", l_ctx));
	}
}
