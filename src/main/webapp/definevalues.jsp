<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.WebuiUtil" %><%
	// Define a new value of a property: "newvalue" posted to formTarget with the property ("classProp").
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	String l_prop = (String) request.getAttribute("classProp");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DEFINE_VALUE")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DEFINE_VALUE")) %>: <%= ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_prop, l_msgBun)) %></h1>
<form method="post" action="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("formTarget")) %>">
<input type="hidden" name="classProp" value="<%= ServletUtil.makeHtmlSafe(l_prop) %>">
<p><label for="newvalue"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_NEW_VALUE")) %></label> <input type="text" id="newvalue" name="newvalue"></p>
<p><input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_SAVE")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("cancelTarget")) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_CANCEL")) %></a></p>
</form>
</body></html>
