<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.security.api.Ticket" %><%
	// The ticket password screen: a ticket that has a password asks for it, then the request goes on.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	Ticket l_ticket = (Ticket) request.getAttribute("ticket");
	String l_message = (String) request.getAttribute("errorMessage");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("JOIN_GROUP")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getFormattedString("JOIN_GROUP_NAMED", l_ticket.getDisplayName())) %></h1>
<% if (l_message != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_message) %></p><% } %>
<form method="post" action="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("formTarget")) %>">
<p><label><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PASSWORD")) %> <input type="password" name="password"></label>
<input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("OK")) %>"></p>
</form>
</body></html>
