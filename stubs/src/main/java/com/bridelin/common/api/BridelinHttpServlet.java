// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.api;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.bridelin.storageServer.api.Parameters;

/**
 * Base of the server's servlets. service() answers 503 while the server is not ready;
 * serviceWithoutAvailabilityCheck() leaves that check to the subclass.
 */
public class BridelinHttpServlet extends HttpServlet
{
    protected void service(HttpServletRequest p_req, HttpServletResponse p_res) throws ServletException, IOException
    {
        if (!Parameters.isReady())
        {
            p_res.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            return;
        }
        super.service(p_req, p_res);
    }

    /** Dispatches to doGet, doPost, ... without the readiness check. */
    protected void serviceWithoutAvailabilityCheck(HttpServletRequest p_req, HttpServletResponse p_res) throws ServletException, IOException
    {
        super.service(p_req, p_res);
    }
}
