// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.admin;

import com.bridelin.util.api.MultipartContentHandler;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/** A request to the server's administration: tells multipart uploads and reads them. */
public class AdminRequest
{
    private final HttpServletRequest m_req;
    private MultipartContentHandler m_handler;

    public AdminRequest(HttpServletRequest p_req) throws IOException
    {
        if (p_req == null)
            throw new IOException("AdminRequest: no request");
        m_req = p_req;
    }

    /** True if the request is a multipart/form-data upload. */
    public boolean isMultipartRequest()
    {
        String l_type = m_req.getContentType();
        return l_type != null && l_type.toLowerCase().startsWith("multipart/form-data");
    }

    /** The reader of the upload (made on first use; reads the request body). */
    public MultipartContentHandler getMultipartContentHandler() throws IOException
    {
        if (m_handler == null)
            m_handler = new MultipartContentHandler(m_req);
        return m_handler;
    }
}
