<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/df_common.jspf" %><%
	// A task that can't be shown (not the user's, or already done): the message.
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t("XM_LABEL_WF_WORKFLOWS", l_ctx) %></title></head>
<body>
<h1><%= t("XM_LABEL_WF_WORKFLOWS", l_ctx) %></h1>
<%= messages(request, l_ctx) %>
<p><a href="<%= h(l_home) %>"><%= t("XM_LABEL_WF_WORKFLOWS", l_ctx) %></a></p>
</body></html>
