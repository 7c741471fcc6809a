<%@ include file="tasks_common.jspf" %><%
	// Deleting records pending destruction: whether their metadata go too.
	FileSystemEntry[] l_recs = (FileSystemEntry[]) request.getAttribute(TaskUi.RECORDS);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_DELETE_RECORDS") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_DELETE_RECORDS") %></h1>
<%= notes(request, l_mb) %>
<%= recordList(l_recs) %>
<form name="formdelrecs" method="post" action="<%= h(TaskUi.getConfirmDeleteRecsPath(l_stk)) %>">
<%= recordFields(l_recs) %>
<p><label><input type="radio" name="delrecmetadata" value="true"> <%= t(l_mb, "DISP_DELETE_METADATA") %></label><br>
<label><input type="radio" name="delrecmetadata" value="false"> <%= t(l_mb, "DISP_KEEP_METADATA") %></label></p>
<p><input type="submit" value="<%= t(l_mb, "DISP_NEXT") %>"> <a href="<%= h(request.getAttribute(TaskUi.BACK_TARGET)) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
