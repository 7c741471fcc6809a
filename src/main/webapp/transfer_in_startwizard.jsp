<%@ include file="rm_disp_common.jspf" %><%
	// Transfer in, first page: the transfer XML file whose records come into this category or folder.
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_TRANSFER_IN") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_TRANSFER_IN") %>: <%= h(l_rd.getEntryName()) %></h1>
<%= errs((Map) request.getAttribute(Untransfer.ERROR_MAP), l_mb) %>
<form method="post" action="<%= h(request.getAttribute(Untransfer.FORM_TARGET)) %>">
<p><label><%= t(l_mb, "DISP_XML_FILE") %> <input type="text" name="xmlFilePath" value="<%= h(request.getParameter("xmlFilePath")) %>"></label>
 <a href="<%= h(WebuiUtil.getBrowseURL("/", null, l_stk)) %>" target="_blank"><%= t(l_mb, "BROWSE_FOLDERS") %></a></p>
<p><input type="submit" value="<%= t(l_mb, "DISP_NEXT") %>"> <a href="<%= h(request.getAttribute(Untransfer.CANCEL_TARGET)) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
