<%@ include file="tasks_common.jspf" %><%
	// Confirming the deletion of records pending destruction.
	FileSystemEntry[] l_recs = (FileSystemEntry[]) request.getAttribute(TaskUi.RECORDS);
	String l_metadata = (String) request.getAttribute(TaskUi.DELETE_REC_METADATA);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_DELETE_RECORDS") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_DELETE_RECORDS") %></h1>
<%= notes(request, l_mb) %>
<p><%= t(l_mb, "DISP_CONFIRM_DELETE") %></p>
<%= recordList(l_recs) %>
<p><%= t(l_mb, "true".equals(l_metadata) ? "DISP_DELETE_METADATA" : "DISP_KEEP_METADATA") %></p>
<form name="formdelrecs" method="post" action="<%= h(TaskUi.getDoDeleteRecsPath(l_stk)) %>">
<%= recordFields(l_recs) %>
<input type="hidden" name="delrecmetadata" value="<%= h(l_metadata) %>">
<p><input type="submit" value="<%= t(l_mb, "DELETE") %>"> <a href="<%= h(request.getAttribute(TaskUi.BACK_TARGET)) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
