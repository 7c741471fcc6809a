<%@ include file="rm_disp_common.jspf" %><%
	// The disposition rules of the virtual server, with links to add, edit and delete them.
	DispositionRule[] l_rules = (DispositionRule[]) request.getAttribute("allDispositionRules");
	boolean l_canCreate = Boolean.TRUE.equals(request.getAttribute("canCreateRule"));
	boolean l_canModify = Boolean.TRUE.equals(request.getAttribute("canModifyRule"));
	String l_file = l_rd.getEntryName(), l_back = l_rd.getGoBackTo();
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_RULES") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_RULES") %></h1>
<table>
<tr><th><%= t(l_mb, "DISP_NAME") %></th><th><%= t(l_mb, "DISP_DESCRIPTION") %></th><th></th></tr>
<% for (DispositionRule l_rule : l_rules) { String l_name = l_rule.getName(l_rd.getContext()); %>
<tr><td><%= h(l_name) %></td><td><%= h(l_rule.getDescription(l_rd.getContext())) %></td>
<td><% if (l_canModify) { %><a href="<%= h(DispositionRuleWebUI.getEditRuleURL(l_file, l_back, l_name, l_stk)) %>"><%= t(l_mb, "DISP_EDIT") %></a>
 <a href="<%= h(DispositionRuleWebUI.getDeleteRuleURL(l_file, l_back, l_name, l_stk)) %>"><%= t(l_mb, "DELETE") %></a><% } %></td></tr>
<% } %>
</table>
<p><% if (l_canCreate) { %><a href="<%= h(DispositionRuleWebUI.getNewRuleURL(l_file, l_back, l_stk)) %>"><%= t(l_mb, "DISP_NEW_RULE") %></a><% } %>
 <a href="<%= h(DispositionPhase.getListURL(l_file, l_back, l_stk)) %>"><%= t(l_mb, "DISP_PHASES") %></a>
 <a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_BACK") %></a></p>
</body></html>
