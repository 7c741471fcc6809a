// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;

import javax.servlet.http.HttpServletRequest;

/** The context of a servlet request (see ContextFactory.create). */
public interface BridelinServletContext extends Context
{
    /** True if the request gave credentials (or a ticket password) that failed. */
    boolean getAuthFailed();

    /** Why signing in failed; null when it did not. */
    AuthenticationException getAuthenticationException();

    HttpServletRequest getHttpServletRequest();

    /**
     * True if the context user's bandwidth quota for the top-level directory of the entry still
     * has room (always true when there is no quota).
     */
    boolean verifyBandwidth(VirtualServer p_vs, String p_entryName, BridelinServletContext p_context) throws BridelinException;
}
