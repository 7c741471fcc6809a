<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.webview.workflow.extensibility.exe.*" %><%@ include file="/WEB-INF/df_common.jspf" %><%
	// Where the workflow pages end (the WebView's workflow area is not part of the web UI): the
	// message, the user's open tasks, the templates the user administers (edit, copy, export,
	// delete), a new template, the import and the transaction log.
	String l_deleteId = "POST".equals(request.getMethod()) ? request.getParameter("deleteTemplateId") : null;
	if (l_deleteId != null)
	{
		TemplateList.deleteTemplate(l_deleteId, l_ctx);
		request.setAttribute("message", "XM_MESSAGE_WF_TEMPLATE_DELETED");
	}
	String l_exportId = request.getParameter("exportTemplateId");
	String l_export = l_exportId == null ? null : TemplateList.exportTemplate(l_exportId, true, l_ctx);
	ExtensibleTaskInstance[] l_tasks = ExtensibleTaskInstance.getOpenTasks(l_ctx);
	TemplateMetadata[] l_templates = TemplateOperations.sortTemplateMetadata(TemplateList.getMyAdministrableTemplates(l_ctx), false, l_ctx);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t("XM_LABEL_WF_WORKFLOWS", l_ctx) %></title></head>
<body>
<h1><%= t("XM_LABEL_WF_WORKFLOWS", l_ctx) %></h1>
<%= messages(request, l_ctx) %>
<% if (l_export != null) { %>
<h2><%= t("XM_LABEL_WF_EXPORT", l_ctx) %></h2>
<pre id="export"><%= h(l_export) %></pre>
<p><a download="template.xml" href="data:text/xml;charset=utf-8,<%= h(java.net.URLEncoder.encode(l_export, "UTF-8").replace("+", "%20")) %>"><%= t("XM_LABEL_WF_DOWNLOAD", l_ctx) %></a></p>
<% } %>
<h2><%= t("XM_LABEL_WF_MY_TASKS", l_ctx) %></h2>
<% if (l_tasks.length == 0) { %><p><%= t("XM_LABEL_WF_NO_TASKS", l_ctx) %></p><% } else { %>
<table>
<tr><th><%= t("XM_LABEL_WF_WORKFLOW", l_ctx) %></th><th><%= t("XM_LABEL_WF_FILE", l_ctx) %></th><th><%= t("XM_LABEL_WF_STEP", l_ctx) %></th><th><%= t("XM_LABEL_WF_ACTOR", l_ctx) %></th><th><%= t("XM_LABEL_WF_STATUS", l_ctx) %></th><th><%= t("XM_LABEL_WF_DUE_DATE", l_ctx) %></th><th></th></tr>
<% for (ExtensibleTaskInstance l_task : l_tasks) {
	ExtensibleFlowInstance l_flow = l_task.getFlowInstance(); %>
<tr><td><%= t(l_flow.getName(), l_ctx) %> (<%= h(l_flow.getWorkflowInstanceID()) %>)</td>
<td><%= h(l_flow.getWorkflowTargetName(l_ctx)) %></td>
<td><%= l_task.getStepData() == null ? t("XM_LABEL_WF_ERROR_TASK", l_ctx) : t(l_task.getStepData().getStepUserLabel(), l_ctx) %></td>
<td><%= h(WorkflowWebuiCommon.createSafePrincipalFromActorValue(l_task.getActor(), l_ctx).getDisplayName(l_ctx)) %></td>
<td><%= t(TaskDetail.getSpecificTaskStatus(l_flow, l_task), l_ctx) %></td>
<td><%= date(l_rd, l_task.getDueDate()) %></td>
<td><a href="<%= h(TaskDetail.getTaskDetailPath(l_task, l_stk, l_ctx)) %>"><%= t("XM_LABEL_WF_OPEN", l_ctx) %></a></td></tr>
<% } %>
</table>
<% } %>
<h2><%= t("XM_LABEL_WF_TEMPLATES", l_ctx) %></h2>
<table>
<tr><th><%= t("XM_LABEL_WF_NAME", l_ctx) %></th><th><%= t("XM_LABEL_WF_DESCRIPTION", l_ctx) %></th><th><%= t("XM_LABEL_WF_OWNER", l_ctx) %></th><th></th></tr>
<% for (TemplateMetadata l_tmpl : l_templates) {
	String l_id = ServletUtil.string2HttpSafe(l_tmpl.getId()); %>
<tr><td><%= t(l_tmpl.getLabel(), l_ctx) %></td><td><%= t(l_tmpl.getDescription(), l_ctx) %></td>
<td><%= h(TemplateEditor.getPrincipalDisplayName(l_tmpl.getOwner(), l_ctx)) %></td>
<td><a href="<%= h(TemplateEditor.getEditorPathNoSubaction(l_tmpl, l_stk) + "&subaction=" + DocflowDispatcher.SUBACTION_EDIT_TEMPLATE) %>"><%= t("XM_LABEL_WF_EDIT", l_ctx) %></a>
<a href="<%= h(DocflowDispatcher.getActionPath(DocflowDispatcher.SUBACTION_COPY_TEMPLATE, null, l_stk) + "&dfTemplateId=" + l_id) %>"><%= t("XM_LABEL_WF_COPY", l_ctx) %></a>
<a href="<%= h(l_home + "&exportTemplateId=" + l_id) %>"><%= t("XM_LABEL_WF_EXPORT", l_ctx) %></a>
<% if (!l_tmpl.getShippedByBridelin()) { %><form method="post" action="<%= h(l_home) %>"><%= hidden("deleteTemplateId", l_tmpl.getId()) %><button type="submit"><%= t("XM_LABEL_WF_DELETE", l_ctx) %></button></form><% } %></td></tr>
<% } %>
</table>
<p><a href="<%= h(TemplateOperations.getEditDocflowTemplatePath(l_stk, l_ctx)) %>"><%= t("XM_LABEL_WF_NEW_TEMPLATE", l_ctx) %></a>
| <a href="<%= h(TemplateOperations.getPrintImportemplatePath(l_stk)) %>"><%= t("XM_LABEL_WF_IMPORT_TEMPLATE", l_ctx) %></a>
| <a href="<%= h(DocflowDispatcher.getTransactionLogPath(l_stk)) %>"><%= t("XM_LABEL_WF_TRANSACTION_LOG", l_ctx) %></a></p>
</body></html>
