<%@ page contentType="text/html; charset=UTF-8" import="java.util.Arrays, com.bridelin.webui.*, com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.security.api.*" %><%
	// The principals found, in FindUserComparator's order (by display name); choosing one fills the
	// opener's target field with its principal ID.
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	Principal[] l_found = ((Principal[]) request.getAttribute("foundPrincipals")).clone();
	Arrays.sort(l_found, new FindUserComparator(l_rd));
	String l_targetField = (String) request.getAttribute("targetField");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("FIND_USER")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("FOUND_USERS")) %></h1>
<% if ("TRUE".equals(request.getAttribute("maxPrincipalsReached"))) { %><p><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("MAX_PRINCIPALS_REACHED")) %></p><% } %>
<ul>
<% for (Principal l_p : l_found) { %>
<li class="principal"><a href="#" onclick="if (window.opener &amp;&amp; window.opener.document.getElementsByName('<%= ServletUtil.makeHtmlSafe(l_targetField) %>')[0]) { window.opener.document.getElementsByName('<%= ServletUtil.makeHtmlSafe(l_targetField) %>')[0].value = '<%= ServletUtil.makeHtmlSafe(l_p.getPrincipalID()) %>'; window.close(); } return false;"><%= ServletUtil.makeHtmlSafe(WebuiUtil.getPrincipalDisplayName(l_rd, l_p.getPrincipalID())) %></a> (<%= ServletUtil.makeHtmlSafe(l_p.getPrincipalID()) %>)</li>
<% } %>
</ul>
<p><a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("backTarget")) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("BACK")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("cancelTarget")) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("CANCEL")) %></a></p>
</body></html>
