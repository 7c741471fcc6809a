<%@ include file="tasks_common.jspf" %><%
	// Accession wizard, confirmation: the records and the choices made; the form accedes them.
	AccedeRequestData l_ard = (AccedeRequestData) request.getAttribute(Accede.ACCEDE_REQ_DATA);
	String l_target = (String) request.getAttribute(Accede.TARGET_PATH);
	String l_newDir = (String) request.getAttribute(Accede.EXPORT_NEW_DIR_NAME);
	String l_metadata = (String) request.getAttribute(Accede.DELETE_REC_METADATA);
	String l_exportOnly = (String) request.getAttribute(Accede.EXPORT_ONLY);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_ACCEDE") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_ACCEDE") %></h1>
<p><%= t(l_mb, "DISP_CONFIRM_ACCEDE") %></p>
<%= recordList(l_ard.getSelectedEntries(l_rd.getContext())) %>
<p><%= t(l_mb, "DISP_EXPORT_FOLDER") %>: <%= h(l_target) %><%= "".equals(l_newDir) ? "" : "/" + h(l_newDir) %></p>
<p><%= t(l_mb, "true".equals(l_exportOnly) ? "DISP_EXPORT_ONLY" : ("true".equals(l_metadata) ? "DISP_DELETE_METADATA" : "DISP_KEEP_METADATA")) %></p>
<form method="post" action="<%= h(Accede.getDoAccedeURL(l_stk)) %>">
<%= l_ard.getFormInputHTML() %>
<input type="hidden" name="targetpath" value="<%= h(l_target) %>">
<input type="hidden" name="exportNewDirName" value="<%= h(l_newDir) %>">
<input type="hidden" name="deleteRecMetadata" value="<%= h(l_metadata) %>">
<input type="hidden" name="exportOnly" value="<%= h(l_exportOnly) %>">
<p><input type="submit" value="<%= t(l_mb, "DISP_ACCEDE") %>"> <a href="<%= h(request.getAttribute(Accede.CANCEL_TARGET)) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
