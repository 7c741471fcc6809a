<%@ include file="tasks_common.jspf" %><%
	// Transferring records pending transfer: the folder to export them into (and an optional new
	// folder there), whether their metadata go, or an export only.
	FileSystemEntry[] l_recs = (FileSystemEntry[]) request.getAttribute(TaskUi.RECORDS);
	Object l_target = request.getAttribute(TaskUi.TRANS_EXPORT_TARGET_PATH);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_TRANSFER_RECORDS") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_TRANSFER_RECORDS") %></h1>
<%= notes(request, l_mb) %>
<%= recordList(l_recs) %>
<form name="formtrasnsrecs" method="post" action="<%= h(TaskUi.getConfirmTransferRecsPath(l_stk)) %>">
<%= recordFields(l_recs) %>
<p><label><%= t(l_mb, "DISP_EXPORT_FOLDER") %> <input type="text" name="targetpath" value="<%= h(l_target) %>"></label>
 <a href="<%= h(request.getAttribute(TaskUi.BROWSE_TARGET)) %>" target="_blank"><%= t(l_mb, "BROWSE_FOLDERS") %></a></p>
<p><label><%= t(l_mb, "DISP_EXPORT_NEW_FOLDER") %> <input type="text" name="tansExportNewDirName" value="<%= h(request.getAttribute(TaskUi.TRANS_EXPORT_NEW_DIR_NAME)) %>"></label></p>
<p><label><input type="radio" name="delrecmetadata" value="false" checked> <%= t(l_mb, "DISP_KEEP_METADATA") %></label><br>
<label><input type="radio" name="delrecmetadata" value="true"> <%= t(l_mb, "DISP_DELETE_METADATA") %></label></p>
<p><label><input type="checkbox" name="exportOnly" value="true"> <%= t(l_mb, "DISP_EXPORT_ONLY") %></label></p>
<p><input type="submit" value="<%= t(l_mb, "DISP_NEXT") %>"> <a href="<%= h(request.getAttribute(TaskUi.BACK_TARGET)) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
