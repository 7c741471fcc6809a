<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil" %><%
	// After creating a user (Login.printNewUserWelcome): "fullName" and the "email" the
	// registration link was sent to.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("NEW_USER")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getFormattedString("NEW_USER_WELCOME", (String) request.getAttribute("fullName"))) %></h1>
<p><%= ServletUtil.makeHtmlSafe(l_msgBun.getFormattedString("NEW_USER_EMAIL_SENT", (String) request.getAttribute("email"))) %></p>
</body></html>
