<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.webui.*, com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.storageServer.api.*" %><%
	// The folder and file chooser: the parents of the browsed folder, the folder, and its folders
	// (and files, by browse mode), each indented; a folder opens in the chooser, and "choose" fills
	// the opener's form field (formFieldFillTarget, "form.field") with the new target.
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	FileSystemEntry[] l_dirs = (FileSystemEntry[]) request.getAttribute("browseDirs");
	int[] l_indents = (int[]) request.getAttribute("indentCount");
	String l_root = (String) request.getAttribute("rootURL");
	String l_fill = (String) request.getAttribute("formFieldFillTarget");
	String l_newTarget = (String) request.getAttribute("newTarget");
	int l_mode = ServletUtil.getIntParameter(request, WebuiServlet.PARAM_BROWSE_MODE, WebuiServlet.VALUE_BROWSE_SELECT_DIRECTORIES);
	boolean l_returnRoot = WebuiUtil.getBooleanParameter(request, WebuiServlet.PARAM_BROWSE_RETURNROOT, Boolean.FALSE);
	String[] l_fillParts = l_fill.split("\\.", 2);
	String l_fillScript = (l_fillParts.length == 2) ? "window.opener.document.forms['" + l_fillParts[0] + "'].elements['" + l_fillParts[1] + "'].value" : "";
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("BROWSE")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe((String) request.getAttribute("entryName")) %></h1>
<ul>
<% for (int l_i = 0; l_i < l_dirs.length; l_i++) {
	FileSystemEntry l_entry = l_dirs[l_i];
	String l_label = ServletUtil.makeHtmlSafe(l_entry.getName().equals("/") ? "/" : FileSystemUtil.getBaseName(l_entry.getName()));
%><li style="margin-left:<%= l_indents[l_i] %>em" class="<%= (l_entry instanceof FileSystemDirectory) ? "folder" : "file" %>">
<% if (l_entry instanceof FileSystemDirectory) { %><a href="<%= ServletUtil.makeHtmlSafe(WebuiUtil.getBrowseURL(l_entry.getName(), null, l_root, l_returnRoot, l_fill, l_mode, l_rd.getSecurityToken())) %>"><%= l_label %></a>
<% } else { %><%= l_label %> <a href="#" onclick="<%= ServletUtil.makeHtmlSafe(l_fillScript + " = '" + WebuiUtil.escapeQuotes(l_entry.getName()) + "'; window.close(); return false;") %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("CHOOSE")) %></a><% } %>
</li>
<% } %>
</ul>
<% if (l_mode != WebuiServlet.VALUE_BROWSE_SELECT_FILES && l_mode != WebuiServlet.VALUE_BROWSE_SELECT_RECORDS) { %>
<p><a id="choose" href="#" onclick="<%= ServletUtil.makeHtmlSafe(l_fillScript + " = '" + WebuiUtil.escapeQuotes(l_newTarget) + "'; window.close(); return false;") %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getFormattedString("CHOOSE_FOLDER", l_newTarget)) %></a></p>
<% } %>
</body></html>
