<%@ include file="tasks_common.jspf" %><%
	// Confirming the transfer of records pending transfer, with the choices made.
	FileSystemEntry[] l_recs = (FileSystemEntry[]) request.getAttribute(TaskUi.RECORDS);
	String l_metadata = (String) request.getAttribute(TaskUi.DELETE_REC_METADATA);
	String l_exportOnly = (String) request.getAttribute(TaskUi.EXPORT_ONLY);
	String l_target = (String) request.getAttribute(TaskUi.TRANS_EXPORT_TARGET_PATH);
	String l_newDir = (String) request.getAttribute(TaskUi.TRANS_EXPORT_NEW_DIR_NAME);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_TRANSFER_RECORDS") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_TRANSFER_RECORDS") %></h1>
<%= notes(request, l_mb) %>
<p><%= t(l_mb, "DISP_CONFIRM_TRANSFER") %></p>
<%= recordList(l_recs) %>
<p><%= t(l_mb, "DISP_EXPORT_FOLDER") %>: <%= h(l_target) %><%= "".equals(l_newDir) ? "" : "/" + h(l_newDir) %></p>
<p><%= t(l_mb, "true".equals(l_exportOnly) ? "DISP_EXPORT_ONLY" : ("true".equals(l_metadata) ? "DISP_DELETE_METADATA" : "DISP_KEEP_METADATA")) %></p>
<form name="formtrasnsrecs" method="post" action="<%= h(TaskUi.getDoTransferRecsPath(l_stk)) %>">
<%= recordFields(l_recs) %>
<input type="hidden" name="targetpath" value="<%= h(l_target) %>">
<input type="hidden" name="tansExportNewDirName" value="<%= h(l_newDir) %>">
<input type="hidden" name="delrecmetadata" value="<%= h(l_metadata) %>">
<input type="hidden" name="exportOnly" value="<%= h(l_exportOnly) %>">
<p><input type="submit" value="<%= t(l_mb, "DISP_TRANSFER") %>"> <a href="<%= h(request.getAttribute(TaskUi.BACK_TARGET)) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
