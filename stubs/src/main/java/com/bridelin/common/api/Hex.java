// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.api;

/** Hexadecimal text for byte arrays. */
public class Hex
{
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /** Two lower-case hex digits per byte; null gives null. */
    public static String bytesToHex(byte[] p_bytes)
    {
        if (p_bytes == null)
            return null;
        StringBuilder l_sb = new StringBuilder(p_bytes.length * 2);
        for (byte l_b : p_bytes)
        {
            l_sb.append(DIGITS[(l_b >> 4) & 0x0f]);
            l_sb.append(DIGITS[l_b & 0x0f]);
        }
        return l_sb.toString();
    }
}
