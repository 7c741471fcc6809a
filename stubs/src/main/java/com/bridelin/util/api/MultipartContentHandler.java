// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.util.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads a multipart/form-data request: its form fields (text parts) and, one after the other, its
 * uploaded files. The whole body is read when the handler is made.
 */
public class MultipartContentHandler
{
    private static final Charset ISO = Charset.forName("ISO-8859-1");

    private static final class Part
    {
        String m_name;
        String m_fileName;
        String m_contentType;
        byte[] m_data;
    }

    private final Map<String, String> m_fields = new LinkedHashMap<String, String>();
    private final List<Part> m_files = new ArrayList<Part>();
    private final Charset m_charset;
    private int m_next = 0;
    private Part m_current = null;

    public MultipartContentHandler(HttpServletRequest p_req) throws IOException
    {
        String l_enc = p_req.getCharacterEncoding();
        m_charset = Charset.forName(l_enc == null ? "UTF-8" : l_enc);
        String l_type = p_req.getContentType();
        if (!isMultipart(l_type))
            return;
        String l_boundary = boundaryOf(l_type);
        if (l_boundary == null)
            throw new IOException("MultipartContentHandler: no boundary in " + l_type);
        parse(readAll(p_req.getInputStream()), ("--" + l_boundary).getBytes(ISO));
    }

    /** True if the content type is multipart/form-data. */
    private static boolean isMultipart(String p_contentType)
    {
        return p_contentType != null && p_contentType.toLowerCase().startsWith("multipart/form-data");
    }

    private static String boundaryOf(String p_contentType)
    {
        for (String l_param : p_contentType.split(";"))
        {
            String l_p = l_param.trim();
            if (l_p.toLowerCase().startsWith("boundary="))
            {
                String l_b = l_p.substring(9).trim();
                if (l_b.startsWith("\"") && l_b.endsWith("\"") && l_b.length() >= 2)
                    l_b = l_b.substring(1, l_b.length() - 1);
                return l_b;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream p_in) throws IOException
    {
        ByteArrayOutputStream l_out = new ByteArrayOutputStream();
        byte[] l_buf = new byte[8192];
        int l_n;
        while ((l_n = p_in.read(l_buf)) > 0)
            l_out.write(l_buf, 0, l_n);
        return l_out.toByteArray();
    }

    private static int indexOf(byte[] p_data, byte[] p_pattern, int p_from)
    {
        outer:
        for (int i = p_from; i <= p_data.length - p_pattern.length; i++)
        {
            for (int j = 0; j < p_pattern.length; j++)
            {
                if (p_data[i + j] != p_pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    private void parse(byte[] p_body, byte[] p_delimiter)
    {
        int l_pos = indexOf(p_body, p_delimiter, 0);
        while (l_pos >= 0)
        {
            int l_start = l_pos + p_delimiter.length;
            if (l_start + 1 < p_body.length && p_body[l_start] == '-' && p_body[l_start + 1] == '-')
                break; // closing delimiter
            if (l_start + 1 < p_body.length && p_body[l_start] == '\r' && p_body[l_start + 1] == '\n')
                l_start += 2;
            int l_headersEnd = indexOf(p_body, "\r\n\r\n".getBytes(ISO), l_start);
            if (l_headersEnd < 0)
                break;
            int l_next = indexOf(p_body, p_delimiter, l_headersEnd + 4);
            if (l_next < 0)
                break;
            int l_dataEnd = l_next;
            if (l_dataEnd >= 2 && p_body[l_dataEnd - 2] == '\r' && p_body[l_dataEnd - 1] == '\n')
                l_dataEnd -= 2;
            Part l_part = new Part();
            String l_headers = new String(p_body, l_start, l_headersEnd - l_start, m_charset);
            for (String l_line : l_headers.split("\r\n"))
            {
                String l_lower = l_line.toLowerCase();
                if (l_lower.startsWith("content-disposition:"))
                {
                    l_part.m_name = headerParam(l_line, "name");
                    l_part.m_fileName = headerParam(l_line, "filename");
                }
                else if (l_lower.startsWith("content-type:"))
                {
                    l_part.m_contentType = l_line.substring("content-type:".length()).trim();
                }
            }
            int l_dataStart = l_headersEnd + 4;
            l_part.m_data = new byte[Math.max(0, l_dataEnd - l_dataStart)];
            System.arraycopy(p_body, l_dataStart, l_part.m_data, 0, l_part.m_data.length);
            if (l_part.m_name != null)
            {
                if (l_part.m_fileName == null)
                {
                    if (!m_fields.containsKey(l_part.m_name))
                        m_fields.put(l_part.m_name, new String(l_part.m_data, m_charset));
                }
                else
                {
                    // a file field left empty comes too (file name ""), as the callers expect
                    m_files.add(l_part);
                }
            }
            l_pos = l_next;
        }
    }

    private static String headerParam(String p_header, String p_name)
    {
        for (String l_param : p_header.split(";"))
        {
            String l_p = l_param.trim();
            int l_eq = l_p.indexOf('=');
            if (l_eq > 0 && l_p.substring(0, l_eq).trim().equalsIgnoreCase(p_name))
            {
                String l_v = l_p.substring(l_eq + 1).trim();
                if (l_v.startsWith("\"") && l_v.endsWith("\"") && l_v.length() >= 2)
                    l_v = l_v.substring(1, l_v.length() - 1);
                return l_v;
            }
        }
        return null;
    }

    /** The names of the form fields, in request order. */
    public String[] getParameterNames()
    {
        return m_fields.keySet().toArray(new String[m_fields.size()]);
    }

    /** The field's text exactly as sent; null when the request has no such field. */
    public String getRawParameterValue(String p_name)
    {
        return m_fields.get(p_name);
    }

    /** The field's text without surrounding white space; null when the request has no such field. */
    public String getParameterValue(String p_name)
    {
        String l_value = m_fields.get(p_name);
        return (l_value == null) ? null : l_value.trim();
    }

    /**
     * The content of the next file field (empty, with file name "", for a field that named no
     * file); null when there are no more.
     */
    public InputStream getNextInputStream() throws IOException
    {
        if (m_next >= m_files.size())
        {
            m_current = null;
            return null;
        }
        m_current = m_files.get(m_next++);
        return new ByteArrayInputStream(m_current.m_data);
    }

    /** The file name the client gave for the current file (without any directory part). */
    public String getSuggestedFileName()
    {
        if (m_current == null)
            return null;
        String l_name = m_current.m_fileName;
        int l_slash = Math.max(l_name.lastIndexOf('/'), l_name.lastIndexOf('\\'));
        return (l_slash >= 0) ? l_name.substring(l_slash + 1) : l_name;
    }

    /** The content type the client gave for the current file ("application/octet-stream" when none). */
    public String getContentType()
    {
        if (m_current == null)
            return null;
        return (m_current.m_contentType == null || m_current.m_contentType.length() == 0) ? "application/octet-stream" : m_current.m_contentType;
    }
}
