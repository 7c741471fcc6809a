<%@ include file="rm_disp_common.jspf" %><%
	// Reversing the cutoff of a record or record folder, with the reason (kept as a comment).
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_REVERSE_CUTOFF") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_REVERSE_CUTOFF") %>: <%= h(l_rd.getEntryName()) %></h1>
<%= errs((Map) request.getAttribute("errorMap"), l_mb) %>
<form method="post" action="<%= h(request.getAttribute("formTarget")) %>">
<p><label><%= t(l_mb, "DISP_REASON") %><br><textarea name="comment" rows="4" cols="60"></textarea></label></p>
<p><input type="submit" value="<%= t(l_mb, "DISP_REVERSE_CUTOFF") %>"> <a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
