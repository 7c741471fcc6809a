<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.RequestData, com.bridelin.webui.WebuiServlet, com.bridelin.webui.WUIExport" %><%
	// Records export: the source (below the records root), the folder and XML file the export writes,
	// the log folder and file, and what to include. Once started, the page shows "msgStatus".
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	String l_error = (String) request.getAttribute("errormsg");
	String l_status = (String) request.getAttribute("msgStatus");
	String l_formTarget = (String) request.getAttribute(WUIExport.FORM_TARGET);
	String[] l_options = { "includeDirectory", "includeFile", "includeMetadata", "includeDocclass", "includeDisposition",
		"includeAbility", "includeRoles", "includeUserGroup", "includeLog", "overwrite" };
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPORT_RM_TITLE")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPORT_RM_TITLE")) %></h1>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<% if (l_status != null) { %><p class="message"><%= ServletUtil.makeHtmlSafe(l_status) %></p>
<p><a href="<%= ServletUtil.makeHtmlSafe(WebuiServlet.getViewPath(l_rd.getUser().getHomeDirectoryName(), l_rd.getSecurityToken())) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPORT_DONE")) %></a></p><% } %>
<% if (l_formTarget != null) { %>
<form name="exportform" method="post" action="<%= ServletUtil.makeHtmlSafe(l_formTarget) %>">
<input type="hidden" name="action" value="<%= WUIExport.ACTION_EXPORT %>">
<input type="hidden" name="subaction" value="<%= WUIExport.SUBACTION_FINISH_RM_EXPORT %>">
<input type="hidden" name="stk" value="<%= ServletUtil.makeHtmlSafe(l_rd.getSecurityToken()) %>">
<input type="hidden" name="onlyRM" value="true">
<input type="hidden" name="showBack" value="<%= request.getAttribute("showBack") %>">
<table>
<tr><td><label for="sourcepath"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPORT_SOURCE_RM")) %></label></td><td><input type="text" id="sourcepath" name="sourcepath" value="<%= ServletUtil.makeHtmlSafe(ServletUtil.getStringParameter(request, "sourcepath", "")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("browseRMSource")) %>" target="_blank"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("BROWSE_FOLDERS")) %></a></td></tr>
<tr><td><label for="destinationpath"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPORT_DESTINATION")) %></label></td><td><input type="text" id="destinationpath" name="destinationpath" value="<%= ServletUtil.makeHtmlSafe(ServletUtil.getStringParameter(request, "destinationpath", "")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("browseDestination")) %>" target="_blank"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("BROWSE_FOLDERS")) %></a></td></tr>
<tr><td><label for="targetpath"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPORT_XML_FILE")) %></label></td><td><input type="text" id="targetpath" name="targetpath" value="<%= ServletUtil.makeHtmlSafe(ServletUtil.getStringParameter(request, "targetpath", "export.xml")) %>"></td></tr>
<tr><td><label for="logDir"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPORT_LOG_FOLDER")) %></label></td><td><input type="text" id="logDir" name="logDir" value="<%= ServletUtil.makeHtmlSafe(ServletUtil.getStringParameter(request, "logDir", "")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("logDestination")) %>" target="_blank"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("BROWSE_FOLDERS")) %></a></td></tr>
<tr><td><label for="logpath"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPORT_LOG_FILE")) %></label></td><td><input type="text" id="logpath" name="logpath" value="<%= ServletUtil.makeHtmlSafe(ServletUtil.getStringParameter(request, "logpath", "export.log")) %>"></td></tr>
<% boolean l_posted = request.getParameter("targetpath") != null;
for (int i = 0; i < l_options.length; i++) { boolean l_on = l_posted ? "on".equals(request.getParameter(l_options[i])) : i < 3; %>
<tr><td><label for="<%= l_options[i] %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPORT_" + l_options[i].toUpperCase())) %></label></td><td><input type="checkbox" id="<%= l_options[i] %>" name="<%= l_options[i] %>"<%= l_on ? " checked" : "" %>></td></tr>
<% } %>
</table>
<p><input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPORT_START")) %>">
<% if (!Boolean.FALSE.equals(request.getAttribute("showBack"))) { %><a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(WUIExport.CANCEL_TARGET)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_CANCEL")) %></a><% } %></p>
</form>
<% } %>
</body></html>
