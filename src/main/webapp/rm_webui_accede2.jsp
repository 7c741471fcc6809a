<%@ include file="tasks_common.jspf" %><%
	// Accession wizard, options: the folder to export the records into (and an optional new folder
	// there), whether their metadata go, or an export only.
	AccedeRequestData l_ard = (AccedeRequestData) request.getAttribute(Accede.ACCEDE_REQ_DATA);
	Object l_error = request.getAttribute(Accede.ERROR_MESSAGE);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_ACCEDE") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_ACCEDE") %></h1>
<% if (l_error != null) { %><p class="error"><%= h(l_error) %></p><% } %>
<%= recordList(l_ard.getSelectedEntries(l_rd.getContext())) %>
<form method="post" action="<%= h(Accede.getAccedeConfirmURL(l_stk)) %>">
<%= l_ard.getFormInputHTML() %>
<p><label><%= t(l_mb, "DISP_EXPORT_FOLDER") %> <input type="text" name="targetpath" value="<%= h(request.getAttribute(Accede.TARGET_PATH)) %>"></label>
 <a href="<%= h(request.getAttribute(Accede.BROWSE_TARGET)) %>" target="_blank"><%= t(l_mb, "BROWSE_FOLDERS") %></a></p>
<p><label><%= t(l_mb, "DISP_EXPORT_NEW_FOLDER") %> <input type="text" name="exportNewDirName" value="<%= h(request.getAttribute(Accede.EXPORT_NEW_DIR_NAME)) %>"></label></p>
<p><label><input type="radio" name="deleteRecMetadata" value="false"<%= "true".equals(request.getAttribute(Accede.DELETE_REC_METADATA)) ? "" : " checked" %>> <%= t(l_mb, "DISP_KEEP_METADATA") %></label><br>
<label><input type="radio" name="deleteRecMetadata" value="true"<%= "true".equals(request.getAttribute(Accede.DELETE_REC_METADATA)) ? " checked" : "" %>> <%= t(l_mb, "DISP_DELETE_METADATA") %></label></p>
<p><label><input type="checkbox" name="exportOnly" value="true"<%= "true".equals(request.getAttribute(Accede.EXPORT_ONLY)) ? " checked" : "" %>> <%= t(l_mb, "DISP_EXPORT_ONLY") %></label></p>
<p><input type="submit" value="<%= t(l_mb, "DISP_NEXT") %>"> <a href="<%= h(request.getAttribute(Accede.CANCEL_TARGET)) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
