<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/df_common.jspf" %><%
	// Importing a template from the XML file that the export wrote; "errormsg" says why the
	// last import failed.
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t("XM_LABEL_WF_IMPORT_TEMPLATE", l_ctx) %></title></head>
<body>
<h1><%= t("XM_LABEL_WF_IMPORT_TEMPLATE", l_ctx) %></h1>
<%= messages(request, l_ctx) %>
<form method="post" action="<%= h(TemplateOperations.getImportemplatePath(l_stk)) %>" enctype="multipart/form-data">
<p><%= t("XM_LABEL_WF_TEMPLATE_FILE", l_ctx) %>: <input type="file" name="templateFile"></p>
<p><button type="submit"><%= t("XM_LABEL_WF_IMPORT", l_ctx) %></button> <a href="<%= h(l_home) %>"><%= t("XM_LABEL_WF_CANCEL", l_ctx) %></a></p>
</form>
</body></html>
