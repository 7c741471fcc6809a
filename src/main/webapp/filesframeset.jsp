<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.webui.*, com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil" %><%
	// The frameset: the view of the request's entry (the directory listing or a file's details).
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	String l_entryName = (l_rd.getEntryName() == null || l_rd.getEntryName().equals("")) ? "/" : l_rd.getEntryName();
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_entryName) %></title></head>
<frameset rows="*">
<frame name="rightframe" src="<%= ServletUtil.makeHtmlSafe(WebuiServlet.getViewPath(l_entryName, l_rd.getSecurityToken())) %>">
<noframes><a href="<%= ServletUtil.makeHtmlSafe(WebuiServlet.getViewPath(l_entryName, l_rd.getSecurityToken())) %>"><%= ServletUtil.makeHtmlSafe(l_entryName) %></a></noframes>
</frameset>
</html>
