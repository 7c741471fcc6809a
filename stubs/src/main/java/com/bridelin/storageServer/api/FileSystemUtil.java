// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers on entry names. A full name is a path from the root: "/", "/users", "/users/admin/a.txt";
 * an entry's own (base) name is its last segment.
 */
public class FileSystemUtil
{
	/** Characters no entry name may hold (besides control characters). */
	private static final String INVALID_CHARACTERS = "/\\:*?\"<>|";

	/** Longest entry name (one segment). */
	private static final int MAX_NAME_LENGTH = 255;

	/** @return the last segment of a full name: "/a/b.txt" gives "b.txt", "/" gives "" */
	public static String getBaseName(String p_fullName)
	{
		if (p_fullName == null)
			return null;
		String l_name = stripTrailingSlash(p_fullName);
		int l_slash = l_name.lastIndexOf('/');
		return l_slash < 0 ? l_name : l_name.substring(l_slash + 1);
	}

	/** @return the full name of the parent: "/a/b.txt" gives "/a", "/a" gives "/", "/" gives "" */
	public static String getParentFullName(String p_fullName)
	{
		if (p_fullName == null)
			return null;
		String l_name = normalize(p_fullName);
		int l_slash = l_name.lastIndexOf('/');
		// the root has no parent: its parent's name is empty
		if (l_name.equals("/") || l_name.length() == 0)
			return "";
		return l_slash <= 0 ? "/" : l_name.substring(0, l_slash);
	}

	/** @return the full name of the first-level directory holding the entry: "/records/a/b" gives "/records" */
	public static String getTopLevelDirectory(String p_fullName)
	{
		if (p_fullName == null)
			return null;
		String[] l_segments = parseName(p_fullName);
		return l_segments.length == 0 ? "/" : "/" + l_segments[0];
	}

	/** @return true if p_name can be the own name of an entry (one segment, no invalid characters) */
	public static boolean isValidEntryName(String p_name)
	{
		if (p_name == null || p_name.length() == 0 || p_name.length() > MAX_NAME_LENGTH)
			return false;
		if (p_name.equals(".") || p_name.equals("..") || !p_name.trim().equals(p_name))
			return false;
		for (int i = 0; i < p_name.length(); i++)
		{
			char l_char = p_name.charAt(i);
			if (Character.isISOControl(l_char) || INVALID_CHARACTERS.indexOf(l_char) >= 0)
				return false;
		}
		return true;
	}

	/** @return the segments of a full name: "/a/b/c.txt" gives {"a", "b", "c.txt"}, "/" gives {} */
	public static String[] parseName(String p_fullName)
	{
		List<String> l_segments = new ArrayList<String>();
		if (p_fullName != null)
		{
			for (String l_segment : p_fullName.split("/"))
			{
				if (l_segment.length() > 0)
					l_segments.add(l_segment);
			}
		}
		return l_segments.toArray(new String[l_segments.size()]);
	}

	/** @return p_name without the characters an entry name may not hold (and trimmed) */
	public static String removeInvalidEntryNameCharacters(String p_name)
	{
		if (p_name == null)
			return null;
		StringBuilder l_result = new StringBuilder();
		for (int i = 0; i < p_name.length(); i++)
		{
			char l_char = p_name.charAt(i);
			if (!Character.isISOControl(l_char) && INVALID_CHARACTERS.indexOf(l_char) < 0)
				l_result.append(l_char);
		}
		return l_result.toString().trim();
	}

	/** @return p_name without trailing slashes, except for the root "/" itself */
	public static String stripTrailingSlash(String p_name)
	{
		if (p_name == null)
			return null;
		String l_name = p_name;
		while (l_name.length() > 1 && l_name.endsWith("/"))
			l_name = l_name.substring(0, l_name.length() - 1);
		return l_name;
	}

	/**
	 * Stand-in internal: the canonical form of a full name (leading slash, no doubled or trailing
	 * slashes): "a//b/" gives "/a/b", "" gives "/".
	 */
	public static String normalize(String p_fullName)
	{
		StringBuilder l_result = new StringBuilder();
		for (String l_segment : parseName(p_fullName))
			l_result.append('/').append(l_segment);
		return l_result.length() == 0 ? "/" : l_result.toString();
	}

	/** Stand-in internal: the full name of p_name inside directory p_parent. */
	public static String concat(String p_parent, String p_name)
	{
		String l_parent = normalize(p_parent);
		return l_parent.equals("/") ? "/" + p_name : l_parent + "/" + p_name;
	}

	/** Stand-in internal: true if p_name is p_ancestor or lies below it. */
	public static boolean isSameOrBelow(String p_name, String p_ancestor)
	{
		String l_name = normalize(p_name);
		String l_ancestor = normalize(p_ancestor);
		return l_ancestor.equals("/") || l_name.equals(l_ancestor) || l_name.startsWith(l_ancestor + "/");
	}
}
