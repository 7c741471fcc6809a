// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common;

/** Array helpers. */
public class ArrayUtil
{
    /** The elements of the first array followed by those of the second (a null array counts as empty). */
    public static String[] combine(String[] p_first, String[] p_second)
    {
        String[] l_a = (p_first == null) ? new String[0] : p_first;
        String[] l_b = (p_second == null) ? new String[0] : p_second;
        String[] l_ret = new String[l_a.length + l_b.length];
        System.arraycopy(l_a, 0, l_ret, 0, l_a.length);
        System.arraycopy(l_b, 0, l_ret, l_a.length, l_b.length);
        return l_ret;
    }
}
