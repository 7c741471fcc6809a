<%@ include file="tasks_common.jspf" %><%
	// The final disposition tasks (accede, delete, transfer), filtered and sorted; one task from its
	// link, or (in a filtered view) the checked records together.
	FinalDispositionTask[] l_tasks = (FinalDispositionTask[]) request.getAttribute(TaskUi.DISP_TASKS);
	String l_view = (String) request.getAttribute(TaskUi.VIEW);
	String l_sort = (String) request.getAttribute(TaskUi.SORT_BY);
	String l_multiTarget = TaskUi.getMultiSelectDispTaskFormTarget(l_view, l_stk);
	String[] l_views = { TaskUi.ALL_TASKS, TaskUi.ACCEDE_TASKS, TaskUi.DELETE_TASKS, TaskUi.TRANSFER_TASKS };
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_FINAL_TASKS") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_FINAL_TASKS") %></h1>
<%= notes(request, l_mb) %>
<p><% for (String l_v : l_views) { %><a href="<%= h(TaskUi.getViewFinalDispTasksPath(l_v, l_sort, l_stk)) %>"><%= l_v.equals(l_view) ? "<b>" : "" %><%= t(l_mb, "DISP_VIEW_" + l_v.toUpperCase()) %><%= l_v.equals(l_view) ? "</b>" : "" %></a> <% } %></p>
<form name="filterByForm" method="post" action="<%= h(l_multiTarget) %>">
<table>
<tr><th></th>
<th><%= t(l_mb, "DISP_TASK") %> <a href="<%= h(TaskUi.getViewFinalDispTasksPath(l_view, "NA", l_stk)) %>">&uarr;</a> <a href="<%= h(TaskUi.getViewFinalDispTasksPath(l_view, "ND", l_stk)) %>">&darr;</a></th>
<th><%= t(l_mb, "DISP_RECORD") %> <a href="<%= h(TaskUi.getViewFinalDispTasksPath(l_view, "EA", l_stk)) %>">&uarr;</a> <a href="<%= h(TaskUi.getViewFinalDispTasksPath(l_view, "ED", l_stk)) %>">&darr;</a></th></tr>
<% for (int l_i = 0; l_i < l_tasks.length; l_i++) { FileSystemEntry l_entry = l_tasks[l_i].getEntry(true, l_rd.getContext()); %>
<tr><td><% if (!"".equals(l_multiTarget)) { %><input type="checkbox" name="eni<%= l_i %>" value="<%= h(l_entry.getEntryID()) %>"><% } %></td>
<td><a href="<%= h(TaskUi.getViewDoFinalDispTaskPath(l_tasks[l_i], l_i, l_stk, l_rd.getContext())) %>"><%= h(l_tasks[l_i].getDisplayName(l_rd)) %></a></td>
<td><a href='<%= TaskUi.getRecordLinkURL(l_entry, l_rd) %>'><%= h(l_entry.getName()) %></a></td></tr>
<% } %>
</table>
<p><% if (!"".equals(l_multiTarget) && l_tasks.length > 0) { %><input type="submit" value="<%= t(l_mb, "DISP_DO_TASKS") %>"><% } %>
 <a href="<%= h(TaskUi.getViewRMTasksPath(l_stk)) %>"><%= t(l_mb, "DISP_RM_TASKS") %></a></p>
</form>
</body></html>
