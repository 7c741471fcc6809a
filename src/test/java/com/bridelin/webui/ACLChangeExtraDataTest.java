/*
 * Checks that ACLChangeExtraData.parseACLChangeEventExtra turns a record into per-permission
 * Booleans and a resolved principal; the record is a principal ID, a colon, the old flags, a bar,
 * then the new flags. The test first makes a real change to a folder's ACE through an
 * administrator context and builds the record from the flags before and after that change. It then
 * checks a record with no old flags and four malformed records.
 */
package com.bridelin.webui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;
import com.bridelin.webui.accessLogging.ACLChangeExtraData;
import com.bridelin.webui.accessLogging.ACLChangeExtraFormatException;

import org.junit.Test;

/** ACLChangeExtraData.parseACLChangeEventExtra (no Java caller): reading the record of an ACL change made on the store. */
public class ACLChangeExtraDataTest
{
	/**
	 * Encodes an ACE as four Y/N letters in the order read, write, delete, permissions; for
	 * example, an ACE that may only read and write gives YYNN.
	 */
	private static String flags(AccessControlEntry p_ace)
	{
		return (p_ace.isReadable() ? "Y" : "N") + (p_ace.isWriteable() ? "Y" : "N") + (p_ace.isDeleteable() ? "Y" : "N")
			+ (p_ace.isPermissionable() ? "Y" : "N");
	}

	@Test
	public void readsTheRecordOfAnAclChange() throws Exception
	{
		String l_dir = UploadTest.folder("acl");
		Context l_ctx = AdminUtil.getContextForAdmin("test");
		FileSystemEntry l_entry = FileSystem.findEntry(VirtualServer.getDefaultVirtualServer(), l_dir, false, l_ctx);
		AccessControlEntry l_ace = l_entry.getAccessControlEntry("invite@default");
		// The flags are read before the setters run, so the record carries the ACE's state from
		// before the change.
		String l_old = flags(l_ace);
		l_ace.setReadable(true);
		l_ace.setWriteable(true);
		l_ctx.commitContext();

		// The asserts expect the old read flag to be false, so the ACE must not have been readable
		// before this change.
		ACLChangeExtraData l_change = ACLChangeExtraData.parseACLChangeEventExtra(l_ace.getPrincipalID() + ":" + l_old + "|" + flags(l_ace));
		assertEquals("invite@default", l_change.getPrincipalID());
		assertEquals(PrincipalManager.findPrincipal("invite@default"), l_change.getPrincipal());
		assertEquals(Boolean.FALSE, l_change.getOldACERead());
		assertEquals(Boolean.TRUE, l_change.getNewACERead());
		assertEquals(Boolean.TRUE, l_change.getNewACEWrite());
		assertEquals(Boolean.FALSE, l_change.getNewACEPermissions());

		// With no bar, the four letters are the new flags only, and every old flag reads as null.
		l_change = ACLChangeExtraData.parseACLChangeEventExtra("admin@default:YYYY");
		assertNull(l_change.getOldACERead());
		assertEquals(Boolean.TRUE, l_change.getNewACEDelete());
		// The principal for admin@default is the one whose own ID is admin, without the suffix.
		assertEquals("admin", l_change.getPrincipal().getID());

		// Each of these records must throw: too few letters, a letter other than Y or N, an empty
		// principal ID, and no colon at all; fail is reached only if parsing returns.
		for (String l_bad : new String[] {"invite@default:YN", "invite@default:YYNQ", ":YYYY", "no-colon"})
		{
			try
			{
				ACLChangeExtraData.parseACLChangeEventExtra(l_bad);
				fail(l_bad);
			}
			catch (ACLChangeExtraFormatException l_expected)
			{
			}
		}
	}
}
