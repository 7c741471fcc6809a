<%@ include file="tasks_common.jspf" %><%
	// Doing records tasks: the tasks chosen (or all of one record's), the completion date and a
	// comment, which is left on each record.
	RMTask[] l_tasks = (RMTask[]) request.getAttribute(TaskUi.TASKS_TO_DO);
	FileSystemEntry l_record = (FileSystemEntry) request.getAttribute(TaskUi.TASKS_FOR_RECORD);
	boolean l_oneRecord = "true".equals(request.getAttribute(TaskUi.PENDING_REC_TASKS_MODE));
	Object l_date = request.getAttribute(TaskUi.PARAM_TASK_DATE);
	Object l_comment = request.getAttribute(TaskUi.PARAM_TASK_COMMENT);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_DO_TASKS") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_DO_TASKS") %><% if (l_record != null) { %>: <%= h(l_record.getName()) %><% } %></h1>
<%= notes(request, l_mb) %>
<form name="doTasksForm" method="post" action="<%= h(TaskUi.getDoRMTasksPath(l_stk)) %>">
<input type="hidden" name="srtBy" value="<%= h(request.getAttribute(TaskUi.SORT_BY)) %>">
<% if (l_oneRecord) { %><input type="hidden" name="pendrectsks" value="true"><% if (l_record != null) { %><input type="hidden" name="eni" value="<%= h(l_record.getEntryID()) %>"><% } } %>
<ul>
<% for (int l_i = 0; l_tasks != null && l_i < l_tasks.length; l_i++) { String l_id = l_tasks[l_i].getActivity().getId(); FileSystemEntry l_entry = l_tasks[l_i].getEntry(true, l_rd.getContext()); %>
<li><label><input type="checkbox" name="tai<%= l_i %>" value="<%= h(l_id) %>" checked> <%= h(l_tasks[l_i].getDisplayName(l_rd)) %></label>
 <%= h(l_entry == null ? "" : l_entry.getName()) %><input type="hidden" name="htai<%= l_i %>" value="<%= h(l_id) %>"></li>
<% } %>
</ul>
<p><label><%= t(l_mb, "DISP_DATE") %> <input type="text" name="taskdate" value="<%= h(l_date != null ? l_date : WebuiUtil.getCalendarString(ServletUtil.getGMT(), l_rd)) %>"></label></p>
<p><label><%= t(l_mb, "DISP_COMMENT") %><br><textarea name="comment" rows="4" cols="60"><%= h(l_comment) %></textarea></label></p>
<p><input type="submit" value="<%= t(l_mb, "DISP_DO_TASKS") %>"> <a href="<%= h(request.getAttribute(TaskUi.BACK_TARGET)) %>"><%= t(l_mb, "DISP_BACK") %></a></p>
</form>
</body></html>
