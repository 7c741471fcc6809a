<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.webview.workflow.extensibility.internal.SubflowControllerWrapper" %><%@ include file="/WEB-INF/df_common.jspf" %><%
	// A page of a subflow (the principal picker, ...): the subflow's page ("inputSubflowPlugPage",
	// under docflowext/) in a form that carries the subflow's controller as XML.
	String l_page = (String) request.getAttribute(SubflowDispatcher.ATTR_PLUGGABLE_JSP);
	SubflowControllerWrapper l_wrapper = (SubflowControllerWrapper) request.getAttribute(SubflowDispatcher.ATTR_CONTROLLER);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t("XM_LABEL_WF_WORKFLOWS", l_ctx) %></title></head>
<body>
<%= messages(request, l_ctx) %>
<form method="post" action="<%= h(SubflowDispatcher.getSubflowPageSubmitUrl(l_rd.getEntryName(), l_stk)) %>">
<%= hidden(SubflowDispatcher.PARAM_PROCESS_DATA, "1") %><%= hidden(SubflowDispatcher.PARAM_CONTROLLER_XML, l_wrapper.saveToXml()) %><%= hidden(SubflowDispatcher.PARAM_PLUGGABLE_JSP, l_page) %>
<% pageContext.include(SubflowDispatcher.getPluggableJspPath(l_page), false); %>
</form>
</body></html>
