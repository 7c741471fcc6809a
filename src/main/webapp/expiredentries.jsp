<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.storageServer.api.FileSystemEntry" %><%
	// The expired entries (oldest expiration first), each with its expiration date and a link to its
	// details; users who may purge get a checkbox per entry and the purge button.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	String l_error = (String) request.getAttribute("errormsg");
	String[] l_errorArgs = (String[]) request.getAttribute("errorArgs");
	String l_message = (String) request.getAttribute("message");
	String l_status = (String) request.getAttribute("msgStatus");
	FileSystemEntry[] l_entries = (FileSystemEntry[]) request.getAttribute("expiredEntries");
	String[] l_ids = (String[]) request.getAttribute("entryIDs");
	String[] l_dates = (String[]) request.getAttribute("expirationDates");
	String[] l_details = (String[]) request.getAttribute("detailsPaths");
	boolean l_canPurge = "true".equals(request.getAttribute("canPurge"));
	String l_idParam = (String) request.getAttribute("entryIDParam");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPIRED_ENTRIES_TITLE")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPIRED_ENTRIES_TITLE")) %></h1>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_errorArgs != null ? l_msgBun.getFormattedString(l_error, (Object[]) l_errorArgs) : l_msgBun.getString(l_error)) %></p><% } %>
<% if (l_message != null) { %><p class="message"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_message)) %></p><% } %>
<% if (l_status != null) { %><p class="message"><%= ServletUtil.makeHtmlSafe(l_status) %></p><% } %>
<% if (l_entries == null || l_entries.length == 0) { %><p><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPIRED_ENTRIES_NONE")) %></p><% } else { %>
<form method="post" action="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("purgeTarget")) %>">
<table>
<tr><% if (l_canPurge) { %><th></th><% } %><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPIRED_ENTRIES_ENTRY")) %></th><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("XY_EXPIRATION_DATE")) %></th></tr>
<% for (int i = 0; i < l_entries.length; i++) { %>
<tr><% if (l_canPurge) { %><td><input type="checkbox" name="<%= ServletUtil.makeHtmlSafe(l_idParam) %>" value="<%= ServletUtil.makeHtmlSafe(l_ids[i]) %>"></td><% } %>
<td><a href="<%= ServletUtil.makeHtmlSafe(l_details[i]) %>"><%= ServletUtil.makeHtmlSafe(l_entries[i].getName()) %></a></td>
<td><%= ServletUtil.makeHtmlSafe(l_dates[i]) %></td></tr>
<% } %>
</table>
<% if (l_canPurge) { %><p><input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPIRED_ENTRIES_PURGE")) %>"></p><% } %>
</form>
<% } %>
<p><a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("cancelTarget")) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPIRED_ENTRIES_BACK")) %></a></p>
</body></html>
