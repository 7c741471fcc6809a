<%@ include file="rm_disp_common.jspf" %><%
	// Freezing (or, when frozen, unfreezing) a disposition schedule, with the reason.
	boolean l_frozen = Boolean.TRUE.equals(request.getAttribute("isFrozen"));
	String l_title = l_frozen ? "DISP_UNFREEZE" : "DISP_FREEZE";
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, l_title) %></title></head>
<body>
<h1><%= t(l_mb, l_title) %>: <%= h(l_rd.getEntryName()) %></h1>
<%= errs((Map) request.getAttribute("errorMap"), l_mb) %>
<% if (Boolean.TRUE.equals(request.getAttribute(l_frozen ? "canUnfreeze" : "canFreeze"))) { %>
<form method="post" action="<%= h(request.getAttribute("formTarget")) %>">
<p><label><%= t(l_mb, "DISP_REASON") %><br><textarea name="comment" rows="4" cols="60"></textarea></label></p>
<p><input type="submit" value="<%= t(l_mb, l_title) %>"> <a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
<% } else { %>
<p><%= t(l_mb, l_frozen ? "NO_PERMISSION_FOR_UNFREEZE" : "NO_PERMISSION_FOR_FREEZE") %></p>
<p><a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_BACK") %></a></p>
<% } %>
</body></html>
