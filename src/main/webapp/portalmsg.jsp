<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.storageServer.api.Parameters, com.bridelin.webview.actions.LoginAction" %><%
	// The portal's message page (Portal.printPortalMsgPage): the message "errormsg", a success
	// ("successMsg" true, with the status "msgStatus") or an error; a sign-in link when signed out.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	String l_message = (String) request.getAttribute("errormsg");
	boolean l_success = Boolean.TRUE.equals(request.getAttribute("successMsg"));
	String l_status = (String) request.getAttribute("msgStatus");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_success ? "MESSAGE" : "ERROR")) %></title></head>
<body>
<% if (l_message != null) { %><p<%= l_success ? "" : " class=\"error\"" %>><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_message)) %></p><% } %>
<% if (l_status != null) { %><p><%= l_status %></p><% } %>
<% if (!"true".equals(request.getAttribute("isLoggedIn"))) { %><p><a href="<%= ServletUtil.makeHtmlSafe(LoginAction.getReloginPath(Parameters.getWebUIServletPath())) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("LOGIN")) %></a></p><% } %>
</body></html>
