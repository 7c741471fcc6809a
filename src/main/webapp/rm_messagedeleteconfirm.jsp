<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.RequestData, com.bridelin.webui.mail.WUIMail, com.bridelin.webui.recordManagement.WUIEmailRecords, javax.mail.Message" %><%
	// After filing: the outcome, and whether to delete the message ("emailMessage") from the server.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	String l_error = (String) request.getAttribute("errormsg");
	String l_message = (String) request.getAttribute("message");
	String l_status = (String) request.getAttribute("msgStatus");
	Message l_msg = (Message) request.getAttribute(WUIEmailRecords.EMAIL_MESSAGE);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_DELETE_CONFIRM")) %></title></head>
<body>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<% if (l_message != null) { %><p><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_message)) %></p><% } %>
<% if (l_status != null) { %><p><%= l_status %></p><% } %>
<p><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_DELETE_CONFIRM")) %> <%= WUIMail.getSubjectDisplay(l_msg, l_msgBun) %></p>
<p><a href="<%= ServletUtil.makeHtmlSafe(WUIEmailRecords.getDeleteRecordPath(l_msg, l_rd.getSecurityToken())) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("YES")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(WUIEmailRecords.CANCEL)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("NO")) %></a></p>
</body></html>
