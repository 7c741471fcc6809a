<%@ include file="rm_disp_common.jspf" %><%
	// Untransfer wizard, last page: the new content of the last record; the form untransfers.
	UntransferExistingRecordData l_ut = (UntransferExistingRecordData) request.getAttribute(Untransfer.UNTRANSFER_DATA);
	int l_page = l_ut.getCurrentPage();
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_UNTRANSFER") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_UNTRANSFER") %>: <%= h(l_rd.getEntryName()) %></h1>
<%= errs((Map) request.getAttribute(Untransfer.ERROR_MAP), l_mb) %>
<form name="untransferForm" method="post" action="<%= h(request.getAttribute(Untransfer.FORM_TARGET)) %>">
<%@ include file="untransfer_page.jspf" %>
<p><input type="submit" value="<%= t(l_mb, "DISP_UNTRANSFER") %>"> <a href="<%= h(request.getAttribute(Untransfer.CANCEL_TARGET)) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
