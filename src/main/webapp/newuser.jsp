<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.Login, com.bridelin.webui.RequestData" %><%
	// The new user form (Login.printNewUser): posts to action login, subaction createuser; the
	// message of a refused form comes in "errorMessage" (already translated).
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	String l_error = (String) request.getAttribute("errorMessage");
	String l_name = request.getParameter("newusername"), l_fullName = request.getParameter("full_name"), l_email = request.getParameter("email");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("NEW_USER")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("NEW_USER")) %></h1>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_error) %></p><% } %>
<form method="post" action="<%= ServletUtil.makeHtmlSafe(Login.getCreateUserPath(l_rd)) %>">
<p><label><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("USER_NAME")) %> <input type="text" name="newusername" value="<%= ServletUtil.makeHtmlSafe(l_name == null ? "" : l_name) %>"></label></p>
<p><label><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PASSWORD")) %> <input type="password" name="password"></label></p>
<p><label><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PASSWORD_AGAIN")) %> <input type="password" name="password2"></label></p>
<p><label><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("FULL_NAME")) %> <input type="text" name="full_name" value="<%= ServletUtil.makeHtmlSafe(l_fullName == null ? "" : l_fullName) %>"></label></p>
<p><label><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_ADDRESS")) %> <input type="text" name="email" value="<%= ServletUtil.makeHtmlSafe(l_email == null ? "" : l_email) %>"></label></p>
<p><input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("CREATE_USER")) %>"></p>
</form>
</body></html>
