<%@ include file="rm_disp_common.jspf" %><%
	// Transfer in, done: the folders and records of the XML file with their classes.
	Map l_files = (Map) request.getAttribute(Untransfer.TRANSFER_IN_FILES_MAP);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_TRANSFER_IN") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_TRANSFER_IN") %>: <%= h(l_rd.getEntryName()) %></h1>
<p><%= t(l_mb, "UNTRANSFER_COMPLETE") %></p>
<ul><% for (Object l_name : l_files.keySet()) { %><li><%= h(l_name) %> (<%= h(WebuiUtil.translateObjectName((String) l_files.get(l_name), l_rd)) %>)</li><% } %></ul>
<p><a href="<%= h(request.getAttribute(Untransfer.FORM_TARGET)) %>"><%= t(l_mb, "DISP_OK") %></a></p>
</body></html>
