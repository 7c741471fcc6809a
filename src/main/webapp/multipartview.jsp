<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.RequestData, java.util.List, java.util.Map" %><%
	// A stored message (the request's entry): its header values, body text and parts, each part
	// opened through its "url" (MultipartMessageViewer).
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	String l_error = (String) request.getAttribute("errormsg");
	String[] l_to = (String[]) request.getAttribute("emailTo");
	String[] l_cc = (String[]) request.getAttribute("emailCC");
	String[][] l_headers = { { "SENDER", (String) request.getAttribute("emailFrom") }, { "SENT", (String) request.getAttribute("emailSent") },
		{ "TO", String.join("; ", l_to) }, { "CC", String.join("; ", l_cc) }, { "SUBJECT", (String) request.getAttribute("emailSubject") } };
	String l_body = (String) request.getAttribute("multipartBody");
	List<Map<String, String>> l_parts = (List<Map<String, String>>) request.getAttribute("multipartParts");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_rd.getEntryName()) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_rd.getEntryName()) %></h1>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<table>
<% for (int i = 0; i < l_headers.length; i++) if (!l_headers[i][1].equals("")) { %>
<tr><td><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_headers[i][0])) %>:</td><td><%= ServletUtil.makeHtmlSafe(l_headers[i][1]) %></td></tr>
<% } %>
</table>
<% if (l_body != null) { %><pre><%= ServletUtil.makeHtmlSafe(l_body) %></pre><% } %>
<% if (!l_parts.isEmpty()) { %>
<table>
<tr><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_PART_NAME")) %></th><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_PART_TYPE")) %></th><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_PART_DISPOSITION")) %></th><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_PART_SIZE")) %></th></tr>
<% for (Map<String, String> l_part : l_parts) { String l_name = l_part.get("name").equals("") ? "#" + l_part.get("index") : l_part.get("name"); %>
<tr><td><a href="<%= ServletUtil.makeHtmlSafe(l_part.get("url")) %>"><%= ServletUtil.makeHtmlSafe(l_name) %></a></td>
<td><%= ServletUtil.makeHtmlSafe(l_part.get("contentType")) %></td><td><%= ServletUtil.makeHtmlSafe(l_part.get("disposition")) %></td><td><%= ServletUtil.makeHtmlSafe(l_part.get("size")) %></td></tr>
<% } %>
</table>
<% } %>
<p><a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("cancelTarget")) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_BACK")) %></a></p>
</body></html>
