<%@ include file="rm_disp_common.jspf" %><%
	// Before editing a phase: the rules that use it and the categories those rules are assigned to.
	DispositionPhaseData l_dp = (DispositionPhaseData) request.getAttribute("dpData");
	Map l_rules = (Map) request.getAttribute("rulesAffected");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_EDIT_PHASE") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_EDIT_PHASE") %>: <%= q(l_dp.getPhaseID()) %></h1>
<%= errs((Map) request.getAttribute("errorMap"), l_mb) %>
<p><%= t(l_mb, "DISP_PHASE_CHANGE_AFFECTS") %></p>
<ul>
<% for (Object l_rule : l_rules.keySet()) { String[] l_cats = (String[]) l_rules.get(l_rule); %>
<li><%= h(l_rule) %><% if (l_cats.length > 0) { %>: <%= h(String.join(", ", l_cats)) %><% } %></li>
<% } %>
</ul>
<form method="post" action="<%= h(request.getAttribute("formTarget")) %>">
<input type="hidden" name="phaseID" value="<%= q(l_dp.getPhaseID()) %>">
<p><input type="submit" value="<%= t(l_mb, "DISP_EDIT") %>"> <a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
