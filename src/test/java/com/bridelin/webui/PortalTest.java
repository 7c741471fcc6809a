/*
 * Checks the portal action. The upload subaction returns a frameset whose right frame loads the
 * upload page. The bookmarks subaction prints nothing on a live session. A deleted session ID sent
 * as XY_sessionid makes bookmarks and search print the session-expired message with a sign-in
 * link. An unknown subaction gets the invalid-operation page.
 */
package com.bridelin.webui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.SessionManager;

import org.junit.Test;

/** The portal job: the upload page, and the session-expired message of search and bookmarks. */
public class PortalTest
{
	@Test
	public void uploadPageAndExpiredSession() throws Exception
	{
		WebuiTestServer l_b = WebuiTestServer.browser("admin", "admin");
		String l_page = l_b.get("/webui/users/admin?action=portal&subaction=printfileupload&stk=" + l_b.stk());
		assertEquals(200, l_b.m_status);
		assertTrue(l_page, l_page.contains("<frame name=\"rightframe\" src=\"/webui/users/admin?action=upload&amp;subaction=print"));

		// a live session: the pages print nothing, as the code has them
		assertEquals("", l_b.get("/webui?action=portal&subaction=managebookmarks&stk=" + l_b.stk()));

		// The session is created and deleted at once, so its ID is known to be expired; the null
		// check confirms it no longer maps to a user.
		String l_session = SessionManager.createSession(PrincipalManager.findUser("admin"), null);
		SessionManager.deleteSession(l_session, null);
		assertNull(SessionManager.getUserFromSession(l_session, null));
		WebuiTestServer l_gone = new WebuiTestServer();
		for (String l_sub : new String[] {"managebookmarks", "dosearch"})
		{
			l_page = l_gone.get("/webui?action=portal&subaction=" + l_sub + "&XY_sessionid=" + l_session);
			assertTrue(l_page, l_page.contains("Your session has expired. Sign in again.") && l_page.contains("/standin/login"));
		}
		// Any subaction other than the ones handled gets the invalid-operation message.
		assertTrue(l_gone.get("/webui?action=portal&subaction=other").contains("The requested operation is not valid."));
	}
}
