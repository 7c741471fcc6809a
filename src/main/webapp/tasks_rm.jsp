<%@ include file="tasks_common.jspf" %><%
	// The user's records tasks, sorted (by task name or by record, each way); checked tasks are done
	// together, or one task from its link.
	RMTask[] l_tasks = (RMTask[]) request.getAttribute(TaskUi.TASK_LIST);
	String l_sort = (String) request.getAttribute(TaskUi.SORT_BY);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_RM_TASKS") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_RM_TASKS") %></h1>
<%= notes(request, l_mb) %>
<form name="doCheckedTasksForm" method="post" action="<%= h(TaskUi.getViewDoRMTasksPath(l_stk)) %>">
<input type="hidden" name="srtBy" value="<%= h(l_sort) %>">
<table>
<tr><th></th>
<th><%= t(l_mb, "DISP_TASK") %> <a href="<%= h(TaskUi.getViewRMTasksPath("NA", l_stk)) %>">&uarr;</a> <a href="<%= h(TaskUi.getViewRMTasksPath("ND", l_stk)) %>">&darr;</a></th>
<th><%= t(l_mb, "DISP_RECORD") %> <a href="<%= h(TaskUi.getViewRMTasksPath("EA", l_stk)) %>">&uarr;</a> <a href="<%= h(TaskUi.getViewRMTasksPath("ED", l_stk)) %>">&darr;</a></th></tr>
<% for (int l_i = 0; l_i < l_tasks.length; l_i++) { %>
<tr><td><input type="checkbox" name="tai<%= l_i %>" value="<%= h(l_tasks[l_i].getActivity().getId()) %>"></td>
<td><a href="<%= h(TaskUi.getViewDoRMTasksPath(l_tasks[l_i], l_sort, l_stk)) %>"><%= h(l_tasks[l_i].getDisplayName(l_rd)) %></a></td>
<td><%= h(l_tasks[l_i].getEntry(true, l_rd.getContext()).getName()) %></td></tr>
<% } %>
</table>
<p><input type="submit" value="<%= t(l_mb, "DISP_DO_TASKS") %>">
 <a href="<%= h(TaskUi.getViewFinalDispTasksPath(l_stk)) %>"><%= t(l_mb, "DISP_FINAL_TASKS") %></a></p>
</form>
</body></html>
