<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.workflow.api.docflow.WorkflowManager" %><%@ include file="/WEB-INF/df_common.jspf" %><%
	// The workflow engine's transaction log: entries that took at least "min_duration"
	// milliseconds, only the unfinished ones with "hang"; "repeat" reloads the page every 10 s.
	long l_minDuration = ((Long) request.getAttribute(DocflowDispatcher.ATTR_MIN_DURATION)).longValue();
	boolean l_repeat = ((Boolean) request.getAttribute(DocflowDispatcher.ATTR_REPEAT)).booleanValue();
	boolean l_hang = ((Boolean) request.getAttribute(DocflowDispatcher.ATTR_HANG_ONLY)).booleanValue();
	String l_path = DocflowDispatcher.getTransactionLogPath(l_stk);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t("XM_LABEL_WF_TRANSACTION_LOG", l_ctx) %></title>
<% if (l_repeat) { %><meta http-equiv="refresh" content="10; url=<%= h(l_path + "&min_duration=" + l_minDuration + "&repeat=T" + (l_hang ? "&hang=T" : "")) %>"><% } %></head>
<body>
<h1><%= t("XM_LABEL_WF_TRANSACTION_LOG", l_ctx) %></h1>
<form method="post" action="<%= h(l_path) %>">
<p><%= t("XM_LABEL_WF_MIN_DURATION", l_ctx) %>: <input name="min_duration" value="<%= l_minDuration %>">
<label><input type="checkbox" name="hang" value="T"<%= l_hang ? " checked" : "" %>> <%= t("XM_LABEL_WF_HANGING_ONLY", l_ctx) %></label>
<label><input type="checkbox" name="repeat" value="T"<%= l_repeat ? " checked" : "" %>> <%= t("XM_LABEL_WF_REPEAT", l_ctx) %></label>
<button type="submit"><%= t("XM_LABEL_WF_SHOW", l_ctx) %></button></p>
</form>
<table>
<tr><th>ID</th><th><%= t("XM_LABEL_WF_DESCRIPTION", l_ctx) %></th><th><%= t("XM_LABEL_WF_WORKFLOW", l_ctx) %></th><th><%= t("XM_LABEL_WF_USER", l_ctx) %></th><th><%= t("XM_LABEL_WF_START_TIME", l_ctx) %></th><th><%= t("XM_LABEL_WF_END_TIME", l_ctx) %></th><th><%= t("XM_LABEL_WF_DURATION", l_ctx) %></th><th><%= t("XM_LABEL_WF_RESULT", l_ctx) %></th></tr>
<% for (WorkflowManager.TransactionLogEntry l_entry : WorkflowManager.getTransactionLog(l_minDuration, l_hang)) { %>
<tr><td><%= l_entry.getID() %></td><td><%= h(l_entry.getDescription()) %></td><td><%= h(l_entry.getInstanceID()) %></td><td><%= h(l_entry.getPrincipalID()) %></td>
<td><%= date(l_rd, l_entry.getStartTime()) %></td><td><%= l_entry.isHanging() ? t("XM_LABEL_WF_HANGING", l_ctx) : date(l_rd, l_entry.getEndTime()) %></td>
<td><%= l_entry.getDurationMillis() %></td><td><%= h(l_entry.getResult()) %></td></tr>
<% } %>
</table>
<p><a href="<%= h(l_home) %>"><%= t("XM_LABEL_WF_WORKFLOWS", l_ctx) %></a></p>
</body></html>
