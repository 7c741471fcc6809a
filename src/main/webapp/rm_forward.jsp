<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.RequestData, com.bridelin.webui.recordManagement.WUIEmailRecords" %><%
	// Forwarding the email record (the request's entry) through SMTP: the subject and body the handler filled in; the record goes along as attachment.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	String l_error = (String) request.getAttribute("errormsg");
	String[] l_names = { "emailTo", "emailCC", "emailBCC", "emailSubject" };
	String[] l_labels = { "TO", "CC", "EMAIL_BCC", "SUBJECT" };
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_FORWARD")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_FORWARD")) %></h1>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<form method="post" action="<%= ServletUtil.makeHtmlSafe(WUIEmailRecords.getForwardPath(l_rd)) %>">
<table>
<% for (int i = 0; i < l_names.length; i++) { String l_value = (String) request.getAttribute(l_names[i]); %>
<tr><td><label for="<%= l_names[i] %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_labels[i])) %></label></td>
<td><input type="text" id="<%= l_names[i] %>" name="<%= l_names[i] %>" size="60" value="<%= ServletUtil.makeHtmlSafe(l_value == null ? "" : l_value) %>"></td></tr>
<% } %>
</table>
<textarea name="emailBody" rows="20" cols="80">
<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("emailBody")) %></textarea><br>
<input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_SEND")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(WUIEmailRecords.CANCEL)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_CANCEL")) %></a>
</form>
</body></html>
