<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/df_common.jspf" %><%
	// Choosing the template of a workflow to start on the request's entry ("templates": the
	// templates the user may use): start one, or copy one into the template editor.
	TemplateMetadata[] l_templates = (TemplateMetadata[]) request.getAttribute(TemplateOperations.ATTR_TEMPLATES);
	String l_entry = l_rd.getEntryName();
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t("XM_LABEL_WF_CHOOSE_TEMPLATE", l_ctx) %></title></head>
<body>
<h1><%= t("XM_LABEL_WF_CHOOSE_TEMPLATE", l_ctx) %></h1>
<p><%= t("XM_LABEL_WF_FILE", l_ctx) %>: <%= h(l_entry) %></p>
<%= messages(request, l_ctx) %>
<% if (l_templates.length == 0) { %><p><%= t("XM_LABEL_WF_NO_TEMPLATES", l_ctx) %></p><% } else { %>
<table>
<tr><th><%= t("XM_LABEL_WF_NAME", l_ctx) %></th><th><%= t("XM_LABEL_WF_DESCRIPTION", l_ctx) %></th><th></th></tr>
<% for (TemplateMetadata l_tmpl : l_templates) { %>
<tr><td><%= t(l_tmpl.getLabel(), l_ctx) %></td><td><%= t(l_tmpl.getDescription(), l_ctx) %></td>
<td><a href="<%= h(TemplateOperations.getStartDocflowTemplatePath(l_tmpl, l_entry, l_stk)) %>"><%= t("XM_LABEL_WF_START", l_ctx) %></a>
<a href="<%= h(DocflowDispatcher.getActionPath(DocflowDispatcher.SUBACTION_COPY_TEMPLATE, null, l_stk) + "&dfTemplateId=" + ServletUtil.string2HttpSafe(l_tmpl.getId())) %>"><%= t("XM_LABEL_WF_COPY", l_ctx) %></a></td></tr>
<% } %>
</table>
<% } %>
<p><a href="<%= h(l_home) %>"><%= t("XM_LABEL_WF_WORKFLOWS", l_ctx) %></a></p>
</body></html>
