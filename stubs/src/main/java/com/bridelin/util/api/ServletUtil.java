// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.util.api;

import com.bridelin.common.api.MessageBundle;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/** Request parameters, URL and HTML escaping, and other helpers of the server's servlets. */
public class ServletUtil
{
    private static final SecureRandom m_random = new SecureRandom();
    private static final String[] UNITS = { "bytes", "KB", "MB", "GB" };
    private static final String UNRESERVED = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.~/";

    /** The parameter's value; the default when the request does not have it. */
    public static String getStringParameter(HttpServletRequest p_req, String p_name, String p_default)
    {
        String l_value = p_req.getParameter(p_name);
        return (l_value == null) ? p_default : l_value;
    }

    /**
     * The parameter's value read in the character encoding given (the request's own decoding is
     * undone when it used another one); the default when the request does not have it.
     */
    public static String getStringParameter(HttpServletRequest p_req, String p_name, String p_default, String p_encoding)
    {
        String l_value = p_req.getParameter(p_name);
        if (l_value == null)
            return p_default;
        if (p_encoding == null || p_encoding.length() == 0)
            return l_value;
        try
        {
            Charset l_wanted = Charset.forName(p_encoding);
            String l_reqEnc = p_req.getCharacterEncoding();
            Charset l_used = Charset.forName(l_reqEnc == null ? "ISO-8859-1" : l_reqEnc);
            if (l_wanted.equals(l_used))
                return l_value;
            return new String(l_value.getBytes(l_used), l_wanted);
        }
        catch (RuntimeException l_e)
        {
            return l_value;
        }
    }

    /** The parameter as an int; the default when it is missing or not a number. */
    public static int getIntParameter(HttpServletRequest p_req, String p_name, int p_default)
    {
        String l_value = p_req.getParameter(p_name);
        if (l_value == null)
            return p_default;
        try
        {
            return Integer.parseInt(l_value.trim());
        }
        catch (NumberFormatException l_e)
        {
            return p_default;
        }
    }

    /**
     * Percent-encodes the text (UTF-8) for a URL path or query value; letters, digits, "-_.~"
     * and "/" stay as they are.
     */
    public static String string2HttpSafe(String p_text)
    {
        if (p_text == null)
            return "";
        StringBuilder l_sb = new StringBuilder();
        byte[] l_bytes = p_text.getBytes(Charset.forName("UTF-8"));
        for (byte l_b : l_bytes)
        {
            char l_c = (char) (l_b & 0xff);
            if (l_c < 128 && UNRESERVED.indexOf(l_c) >= 0)
                l_sb.append(l_c);
            else
                l_sb.append('%').append(Character.toUpperCase(Character.forDigit((l_b >> 4) & 0xf, 16)))
                    .append(Character.toUpperCase(Character.forDigit(l_b & 0xf, 16)));
        }
        return l_sb.toString();
    }

    /** Decodes a percent-encoded URL path ("+" stays a plus sign); fails on null. */
    public static String httpURISafe2String(String p_text)
    {
        if (p_text == null)
            throw new IllegalArgumentException("ServletUtil: nothing to decode");
        ByteArrayOutputStream l_out = new ByteArrayOutputStream();
        for (int i = 0; i < p_text.length(); i++)
        {
            char l_c = p_text.charAt(i);
            if (l_c == '%' && i + 2 < p_text.length())
            {
                int l_hi = Character.digit(p_text.charAt(i + 1), 16);
                int l_lo = Character.digit(p_text.charAt(i + 2), 16);
                if (l_hi >= 0 && l_lo >= 0)
                {
                    l_out.write((l_hi << 4) | l_lo);
                    i += 2;
                    continue;
                }
            }
            byte[] l_b = String.valueOf(l_c).getBytes(Charset.forName("UTF-8"));
            l_out.write(l_b, 0, l_b.length);
        }
        return new String(l_out.toByteArray(), Charset.forName("UTF-8"));
    }

    /** Decodes form-encoded text ("+" is a space), in UTF-8. */
    public static String httpFormSafe2String(String p_text, String p_contentType)
    {
        if (p_text == null)
            return null;
        try
        {
            return URLDecoder.decode(p_text, "UTF-8");
        }
        catch (UnsupportedEncodingException l_e)
        {
            return p_text;
        }
        catch (IllegalArgumentException l_e)
        {
            return p_text;
        }
    }

    /** The request URI's path behind the servlet's own segment ("/webui/a/b" gives "/a/b"), decoded; "/" for none. */
    public static String stripServletInPrefixFromURI(String p_uri, String p_servletName)
    {
        String l_path = (p_uri == null) ? "/" : p_uri;
        int l_q = l_path.indexOf('?');
        if (l_q >= 0)
            l_path = l_path.substring(0, l_q);
        if (p_servletName != null && p_servletName.length() > 0)
        {
            String l_seg = "/" + p_servletName;
            int l_at = l_path.indexOf(l_seg);
            while (l_at >= 0)
            {
                int l_end = l_at + l_seg.length();
                if (l_end == l_path.length() || l_path.charAt(l_end) == '/')
                {
                    l_path = l_path.substring(l_end);
                    break;
                }
                l_at = l_path.indexOf(l_seg, l_at + 1);
            }
        }
        l_path = httpURISafe2String(l_path);
        if (l_path.length() == 0)
            return "/";
        return l_path.startsWith("/") ? l_path : "/" + l_path;
    }

    /** The text with &amp; &lt; &gt; &quot; and ' written as HTML entities ("" for null). */
    public static String makeHtmlSafe(String p_text)
    {
        if (p_text == null)
            return "";
        StringBuilder l_sb = new StringBuilder(p_text.length() + 16);
        for (int i = 0; i < p_text.length(); i++)
        {
            char l_c = p_text.charAt(i);
            switch (l_c)
            {
                case '&': l_sb.append("&amp;"); break;
                case '<': l_sb.append("&lt;"); break;
                case '>': l_sb.append("&gt;"); break;
                case '"': l_sb.append("&quot;"); break;
                case '\'': l_sb.append("&#39;"); break;
                default: l_sb.append(l_c);
            }
        }
        return l_sb.toString();
    }

    /** The path without its trailing "/" ("/" stays "/"). */
    public static String stripTrailingSlash(String p_path)
    {
        if (p_path == null)
            return null;
        String l_path = p_path;
        while (l_path.length() > 1 && l_path.endsWith("/"))
            l_path = l_path.substring(0, l_path.length() - 1);
        return l_path;
    }

    /** The current time (a timestamp is the same instant in every zone). */
    public static Timestamp getGMT()
    {
        return new Timestamp(System.currentTimeMillis());
    }

    /** A random non-negative int. */
    public static int getRandom()
    {
        return m_random.nextInt(Integer.MAX_VALUE);
    }

    /**
     * The size as text: bytes below 1 KB, else KB, MB or GB with one decimal (bundle keys
     * SIZE_BYTES_FORMAT, SIZE_KB_FORMAT, SIZE_MB_FORMAT, SIZE_GB_FORMAT, argument {0}; "<n> KB" etc. when the bundle lacks them).
     */
    public static String getPrintableNumberBytes(Long p_bytes, MessageBundle p_msgBun)
    {
        long l_bytes = (p_bytes == null) ? 0L : p_bytes.longValue();
        DecimalFormat l_format = new DecimalFormat("#,##0.#");
        String l_key;
        String l_number;
        int l_unit;
        if (l_bytes < 1024L)
        {
            l_key = "SIZE_BYTES_FORMAT";
            l_unit = 0;
            l_number = String.valueOf(l_bytes);
        }
        else if (l_bytes < 1024L * 1024L)
        {
            l_key = "SIZE_KB_FORMAT";
            l_unit = 1;
            l_number = l_format.format(l_bytes / 1024.0);
        }
        else if (l_bytes < 1024L * 1024L * 1024L)
        {
            l_key = "SIZE_MB_FORMAT";
            l_unit = 2;
            l_number = l_format.format(l_bytes / (1024.0 * 1024.0));
        }
        else
        {
            l_key = "SIZE_GB_FORMAT";
            l_unit = 3;
            l_number = l_format.format(l_bytes / (1024.0 * 1024.0 * 1024.0));
        }
        if (p_msgBun == null || !p_msgBun.containsKey(l_key))
            return l_number + " " + UNITS[l_unit];
        return p_msgBun.getFormattedString(l_key, l_number);
    }

    /** The order of year, month and day in the format's pattern: "MDY", "DMY", "YMD", ... ("MDY" when unknown). */
    public static String getDateOrder(DateFormat p_format)
    {
        if (!(p_format instanceof SimpleDateFormat))
            return "MDY";
        String l_pattern = ((SimpleDateFormat) p_format).toPattern();
        int l_y = l_pattern.indexOf('y');
        int l_m = l_pattern.indexOf('M');
        int l_d = l_pattern.indexOf('d');
        if (l_y < 0 || l_m < 0 || l_d < 0)
            return "MDY";
        char[] l_order = { 'Y', 'M', 'D' };
        int[] l_pos = { l_y, l_m, l_d };
        for (int i = 0; i < 3; i++)
        {
            for (int j = i + 1; j < 3; j++)
            {
                if (l_pos[j] < l_pos[i])
                {
                    int l_t = l_pos[i]; l_pos[i] = l_pos[j]; l_pos[j] = l_t;
                    char l_c = l_order[i]; l_order[i] = l_order[j]; l_order[j] = l_c;
                }
            }
        }
        return new String(l_order);
    }

    /** The MIME type of the file name known to the servlet container; "application/octet-stream" when none. */
    public static String getMimeType(ServletContext p_context, String p_fileName)
    {
        String l_type = (p_context == null || p_fileName == null) ? null : p_context.getMimeType(p_fileName);
        return (l_type == null) ? "application/octet-stream" : l_type;
    }
}
