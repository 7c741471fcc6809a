<%@ page contentType="text/html; charset=UTF-8" import="java.util.Set" %><%@ include file="/WEB-INF/df_collect.jspf" %><%
	// The collector's last page: who gets read access to the file, saving the parameters as a new
	// template, progress notifications; finish (start the workflow), previous, cancel.
	Set<String> l_grant = (Set<String>) request.getAttribute(Collector.ATTR_GRANT_ACCESS_FOR_PARTICIPANTS);
	Object l_newName = request.getAttribute(Collector.ATTR_COLLECT_SAVE_AS_TEMPLATE);
	Object l_notify = request.getAttribute(Collector.ATTR_SEND_NOTIFICATIONS_TO);
	String[] l_notifyKeys = { "XM_LABEL_WF_NOTIFY_AS_TEMPLATE", "XM_LABEL_WF_NOTIFY_NOBODY", "XM_LABEL_WF_NOTIFY_OWNER", "XM_LABEL_WF_NOTIFY_SUBMITTER" };
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t("XM_LABEL_WF_START_WORKFLOW", l_ctx) %></title></head>
<body>
<h1><%= t("XM_LABEL_WF_START_WORKFLOW", l_ctx) %>: <%= t(l_meta.getLabel(), l_ctx) %></h1>
<p><%= t("XM_LABEL_WF_FILE", l_ctx) %>: <%= h(l_entry) %></p>
<p><%= h(DocflowDispatcher.trans("XM_LABEL_WF_PAGE_OF", new Object[] { l_current + 1, l_count }, l_ctx)) %></p>
<%= messages(request, l_ctx) %>
<form method="post" action="<%= h(collectorUrl(l_entry, l_meta, l_taskId, DocflowDispatcher.SUBACTION_COLLECT_FINISH, l_stk)) %>">
<%= l_fields %>
<% if (l_grant != null && !l_grant.isEmpty()) { %>
<p><%= t(Boolean.TRUE.equals(request.getAttribute(Collector.ATTR_CAN_CONTINUE)) ? "XM_LABEL_WF_READ_ACCESS_GIVEN" : "XM_LABEL_WF_READ_ACCESS_MISSING", l_ctx) %></p>
<ul><% for (String l_id : l_grant) { %><li><%= h(TemplateEditor.getPrincipalDisplayName(l_id, l_ctx)) %></li><% } %></ul>
<% } %>
<% if (Collector.displaySaveAsNewTemplateOptions(l_meta, l_ctx)) { %>
<p><label><input type="checkbox" name="<%= Collector.PARAM_COLLECT_SAVE_AS_TEMPLATE %>" value="1"<%= l_newName != null && !"".equals(l_newName) ? " checked" : "" %>> <%= t("XM_LABEL_WF_SAVE_AS_TEMPLATE", l_ctx) %></label>
<input name="<%= Collector.PARAM_COLLECT_NEW_TEMPLATE_NAME %>" value="<%= h(l_newName) %>"></p>
<% } %>
<% if (Collector.displayNotificationComboBox(l_meta)) { %>
<p><%= t("XM_LABEL_WF_NOTIFICATIONS", l_ctx) %>: <select name="<%= TemplateEditor.PARAM_SEND_NOTIFICATIONS_TO %>">
<% for (int i = 0; i < l_notifyKeys.length; i++) { %><option value="<%= i - 1 %>"<%= Integer.valueOf(i - 1).equals(l_notify) ? " selected" : "" %>><%= t(l_notifyKeys[i], l_ctx) %></option><% } %></select></p>
<% } %>
<p><button type="submit"><%= t("XM_LABEL_WF_FINISH", l_ctx) %></button>
<% if (l_current > 0) { %><%= button(collectorUrl(l_entry, l_meta, l_taskId, DocflowDispatcher.SUBACTION_COLLECT_PREVIOUS_STEP, l_stk), t("XM_LABEL_WF_PREVIOUS", l_ctx)) %><% } %>
<%= button(collectorUrl(l_entry, l_meta, l_taskId, DocflowDispatcher.SUBACTION_COLLECT_CANCEL, l_stk), t("XM_LABEL_WF_CANCEL", l_ctx)) %></p>
</form>
</body></html>
