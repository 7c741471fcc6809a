// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.security.api.roles.RolesManager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in internal: the few things the file system store needs from the platform core (who the
 * context's user is, permission checks, the undo log, the seeded directories). Public only so
 * that the stand-in's other file-system packages (properties, classification, WebDAV, DASL) can
 * use it; not part of the server's API. A null context stands for the system itself: it may do
 * everything, and its changes are not undone.
 */
public final class StoreSupport
{
	private StoreSupport() {}

	/** The principal ID of the context's user; null for a null (system) context. */
	public static String userOf(Context p_context)
	{
		if (p_context == null)
			return null;
		UserBase l_user = p_context.getContextUser();
		return l_user == null ? null : l_user.getPrincipalID();
	}

	/** Registers the action that undoes a store change made under p_context (none for null). */
	public static void addUndo(Context p_context, Runnable p_undo)
	{
		ContextImpl.addUndo(p_context, p_undo);
	}

	/** True if the context's user may read the entry (always for a null context). */
	public static boolean canRead(Context p_context, FileSystemEntry p_entry) throws BridelinException
	{
		return p_context == null || p_context.isEntryReadable(p_entry);
	}

	/** True if the context's user may change the entry (always for a null context). */
	public static boolean canWrite(Context p_context, FileSystemEntry p_entry) throws BridelinException
	{
		return p_context == null || p_context.isEntryWriteable(p_entry);
	}

	/** True if the context's user may delete the entry (always for a null context). */
	public static boolean canDelete(Context p_context, FileSystemEntry p_entry) throws BridelinException
	{
		return p_context == null || p_context.isEntryDeleteable(p_entry);
	}

	/** True if the context's user may change the entry's permissions (always for a null context). */
	public static boolean canChangePermissions(Context p_context, FileSystemEntry p_entry) throws BridelinException
	{
		return p_context == null || p_context.isEntryPermissionable(p_entry);
	}

	/** True if the context's user has the named ability on the virtual server (always for a null context). */
	public static boolean hasAbility(Context p_context, String p_abilityName, VirtualServer p_virtualServer)
		throws BridelinException
	{
		return p_context == null
			|| p_context.hasAbility(RolesManager.findAbility(p_abilityName, p_virtualServer, p_context), p_context);
	}

	/** The administrator's principal ID (owner of the seeded directories). */
	public static String administratorID()
	{
		return Parameters.getAdministratorPrincipalID();
	}

	/** The administrator's home directory (seeded, with its trash can "&lt;home&gt;/trash"). */
	public static String administratorHome()
	{
		return FileSystemUtil.normalize(Parameters.getAdministratorHomeDirectory());
	}

	/** Directories seeded in a new virtual server's tree besides "/": the administrator's home, the records root. */
	public static List<String> seededDirectories(VirtualServer p_virtualServer)
	{
		List<String> l_result = new ArrayList<String>();
		l_result.add(administratorHome());
		if (Parameters.isRecordsManagementEnabled())
			l_result.add(FileSystemUtil.normalize(Parameters.getRecordsManagementRootDirectory()));
		if (Parameters.getList("documentClasses").length > 0)
		{
			for (String l_folder : Parameters.getList("documentClasses.folders"))
				l_result.add(FileSystemUtil.normalize(l_folder));
		}
		return l_result;
	}

	public static Timestamp now()
	{
		return new Timestamp(System.currentTimeMillis());
	}
}
