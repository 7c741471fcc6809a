// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.util;

import javax.servlet.http.HttpServletRequest;

/** What a client's request tells about its quirks. */
public class QuirkyUserAgent
{
    private final String m_acceptCharset;

    public QuirkyUserAgent(HttpServletRequest p_req)
    {
        String l_h = p_req.getHeader("Accept-Charset");
        m_acceptCharset = (l_h == null) ? "" : l_h.toLowerCase();
    }

    /**
     * True if pages in the language should be sent in EUC-JP to this client: Japanese, and the
     * client asks for EUC-JP but not UTF-8.
     */
    public boolean mayClientNeedEucJP(String p_languageCode)
    {
        if (p_languageCode == null || !p_languageCode.toLowerCase().startsWith("ja"))
            return false;
        return m_acceptCharset.contains("euc-jp") && !m_acceptCharset.contains("utf-8");
    }
}
