// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.webApplication;

import com.bridelin.storageServer.api.Parameters;

/** A web application of the server and the URL prefixes it answers under. */
public class WebApplicationModule
{
    WebApplicationModule()
    {
    }

    /** The URL prefix of the principal URL space (settings key principal.outPrefix). */
    public String getPrincipalServletOutPrefix()
    {
        return Parameters.getPrincipalServletOutPrefix();
    }
}
