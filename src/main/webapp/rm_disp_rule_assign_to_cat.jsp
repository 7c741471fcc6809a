<%@ include file="rm_disp_common.jspf" %><%
	// Assigning a disposition rule to the record category of the request.
	DispositionRule[] l_rules = DispositionManager.getAllDispositionRules(l_rd.getVirtualServer(), l_rd.getContext());
	Arrays.sort(l_rules, new DispositionDesignBaseComparator(0, l_rd));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_ASSIGN_RULE") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_ASSIGN_RULE") %>: <%= h(l_rd.getEntryName()) %></h1>
<%= errs((Map) request.getAttribute("errorMap"), l_mb) %>
<form method="post" action="<%= h(request.getAttribute("formTarget")) %>">
<ul>
<% for (DispositionRule l_rule : l_rules) { String l_name = l_rule.getName(l_rd.getContext()); %>
<li><label><input type="radio" name="ruleID" value="<%= h(l_name) %>"> <%= h(l_name) %></label> <%= h(l_rule.getDescription(l_rd.getContext())) %></li>
<% } %>
</ul>
<p><input type="submit" value="<%= t(l_mb, "DISP_ASSIGN") %>"> <a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_CANCEL") %></a>
 <a href="<%= h(DispositionRuleWebUI.getListURL(l_rd.getEntryName(), l_rd.getGoBackTo(), l_stk)) %>"><%= t(l_mb, "DISP_RULES") %></a></p>
</form>
</body></html>
