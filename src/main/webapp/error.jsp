<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webview.widgets.UrlFactory" %><%
	// The error page: the message of "errormsg" from the bundle, with "errorArgs".
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	String l_error = (String) request.getAttribute("errormsg");
	String[] l_errorArgs = (String[]) request.getAttribute("errorArgs");
	String l_failedEntry = (String) request.getAttribute("failedEntry");
	String l_message = (l_error == null) ? l_msgBun.getString("ERROR_UNEXPECTED_ERROR")
		: (l_errorArgs != null) ? l_msgBun.getFormattedString(l_error, (Object[]) l_errorArgs)
		: (l_failedEntry != null) ? l_msgBun.getFormattedString(l_error, l_failedEntry) : l_msgBun.getString(l_error);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("ERROR")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("ERROR")) %></h1>
<p class="error"><%= ServletUtil.makeHtmlSafe(l_message) %></p>
<% if (l_failedEntry != null) { %><p><%= ServletUtil.makeHtmlSafe(l_failedEntry) %></p><% } %>
<% if ("true".equals(request.getAttribute("permissionError")) && request.getAttribute("userName") != null) { %>
<p><%= ServletUtil.makeHtmlSafe((String) request.getAttribute("userName")) %></p><% } else if ("true".equals(request.getAttribute("permissionError"))) {
	// not signed in: sign in, then go on to the page that was asked for %>
<p><a href="<%= ServletUtil.makeHtmlSafe(UrlFactory.getWebuiRedirctURL(request)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("LOGIN")) %></a></p><% } %>
<p><a href="javascript:history.back()"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("BACK")) %></a></p>
</body></html>
