<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.security.api.SessionManager, com.bridelin.storageServer.api.FileSystemDirectory, com.bridelin.storageServer.api.FileSystemEntry, com.bridelin.storageServer.api.FileSystemUtil, com.bridelin.util.api.ServletUtil, com.bridelin.webui.portlet.DirListPortlet, com.bridelin.webui.portlet.PortletRequestData, com.bridelin.webui.portlet.common.PortletUtil" %><%
	// The directory list portlet's view (DirListPortlet.doView): the path of CURRENT_WORKING_DIR
	// with a link per readable folder, then its readable entries (folders open in this portlet,
	// files at their WebDAV URL with the user's session).
	PortletRequestData l_rd = (PortletRequestData) request.getAttribute(PortletRequestData.REQ_ATTR_NAME);
	MessageBundle l_msgBun = PortletUtil.getUserMessageBundle(l_rd.getUser());
	FileSystemDirectory l_dir = (FileSystemDirectory) request.getAttribute(DirListPortlet.CURRENT_WORKING_DIR);
	String l_sessionID = SessionManager.findValidSession(l_rd.getUser(), l_rd.getBridelinPortletContext().getContextConfigData());
	FileSystemEntry[] l_entries = l_dir.getReadableDirectoryContents(false, false);
%>
<p><%= DirListPortlet.getDirectoryPathLinks(l_rd, l_dir, l_sessionID) %></p>
<% if (l_entries.length == 0) { %><p><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PORTLET_EMPTY_DIRECTORY")) %></p><% } %>
<table>
<% for (FileSystemEntry l_entry : l_entries) { %>
<tr><td><img src="<%= ServletUtil.makeHtmlSafe(PortletUtil.getImageSrcUrl(l_rd, l_entry)) %>" alt=""></td>
<td><a href="<%= ServletUtil.makeHtmlSafe(DirListPortlet.getDirListURL(l_rd, l_entry, l_sessionID)) %>"><%= ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_entry.getName())) %></a></td></tr>
<% } %>
</table>
