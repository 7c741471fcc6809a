<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.security.api.SessionManager, com.bridelin.storageServer.api.FileSystemDirectory, com.bridelin.util.api.ServletUtil, com.bridelin.webui.Portal, com.bridelin.webui.WebuiUtil, com.bridelin.webui.portlet.PortletRequestData, com.bridelin.webui.portlet.common.PortletUtil" %><%
	// The bookmarks portlet's view (BookmarksPortlet.doView): the user's home folder, opened in the
	// web UI or uploaded into, and the web UI's page that manages bookmarks. The links carry the
	// user's session (the portal's user, signed in by ContextFactory.createPortletContext).
	PortletRequestData l_rd = (PortletRequestData) request.getAttribute(PortletRequestData.REQ_ATTR_NAME);
	MessageBundle l_msgBun = PortletUtil.getUserMessageBundle(l_rd.getUser());
	FileSystemDirectory l_home = l_rd.isUserAuthenticated() ? PortletUtil.getUserHomeDir(l_rd) : null;
	if (l_home == null) {
%><p><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PORTLET_NOT_SIGNED_IN")) %></p><%
		return;
	}
	String l_sessionID = SessionManager.findValidSession(l_rd.getUser(), l_rd.getBridelinPortletContext().getContextConfigData());
	String l_stk = WebuiUtil.CALC_SECURITY_TOKEN_BE_CAREFUL(l_sessionID);
%>
<ul>
<li><a href="<%= ServletUtil.makeHtmlSafe(Portal.getSafeDirectoryPath(l_home.getName(), l_sessionID, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PORTLET_HOME_DIRECTORY")) %></a>
 (<a href="<%= ServletUtil.makeHtmlSafe(PortletUtil.getWebuiUploadURL(l_rd, l_home, l_sessionID)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PORTLET_UPLOAD")) %></a>)</li>
</ul>
<p><a href="<%= ServletUtil.makeHtmlSafe(Portal.getManageBookmarkPath(l_sessionID, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PORTLET_MANAGE_BOOKMARKS")) %></a></p>
