// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;

/** The context of a portlet request (see ContextFactory.createPortletContext). */
public interface BridelinPortletContext extends Context
{
    PortletRequest getPortletRequest();

    PortletResponse getPortletResponse();
}
