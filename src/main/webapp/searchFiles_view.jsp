<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.security.api.SessionManager, com.bridelin.storageServer.api.FileSystemDirectory, com.bridelin.util.api.ServletUtil, com.bridelin.webui.Portal, com.bridelin.webui.WebuiUtil, com.bridelin.webui.portlet.PortletRequestData, com.bridelin.webui.portlet.common.PortletUtil" %><%
	// The file search portlet's view (SearchPortlet.doView): the web UI's search page
	// (Portal.getSearchPath) for the user's home folder, with the user's session.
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
<p><a href="<%= ServletUtil.makeHtmlSafe(Portal.getSearchPath(l_home.getName(), "", l_sessionID, 0, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PORTLET_SEARCH_FILES")) %></a></p>
