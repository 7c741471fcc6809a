<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.RequestData, com.bridelin.webui.mail.WUIMail, com.bridelin.webui.recordManagement.WUIEmailRecords, javax.mail.Message" %><%
	// The messages of the user's mail folder ("emailmessages"), each linked to its summary.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	String l_error = (String) request.getAttribute("errormsg");
	String l_message = (String) request.getAttribute("message");
	String l_status = (String) request.getAttribute("msgStatus");
	Message[] l_messages = (Message[]) request.getAttribute("emailmessages");
	String l_folder = WUIEmailRecords.getUserRMEmailFolder(l_rd.getUser(), l_rd.getContext());
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_RECORDS")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getFormattedString("EMAIL_MESSAGES_IN", l_folder)) %></h1>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<% if (l_message != null) { %><p><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_message)) %></p><% } %>
<% if (l_status != null) { %><p><%= l_status %></p><% } %>
<% if (l_messages.length == 0) { %>
<p><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_NO_MESSAGES")) %></p>
<% } else { %>
<table>
<tr><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("SENDER")) %></th><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("SUBJECT")) %></th><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("SENT")) %></th></tr>
<% for (int i = 0; i < l_messages.length; i++) { %>
<tr><td><%= WUIMail.getFromDisplay(l_messages[i]) %></td>
<td><a href="<%= ServletUtil.makeHtmlSafe(WUIEmailRecords.getPrintMessageSummaryPath(l_messages[i], l_rd.getSecurityToken())) %>"><%= WUIMail.getSubjectDisplay(l_messages[i], l_msgBun) %></a></td>
<td><%= ServletUtil.makeHtmlSafe(WUIMail.getSentDisplay(l_messages[i], l_rd.getDateFormat())) %></td></tr>
<% } %>
</table>
<% } %>
</body></html>
