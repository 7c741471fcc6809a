<%@ include file="rm_disp_common.jspf" %><%
	// The disposition rule of the request's record category, and a form to assign another one.
	DispositionRuleData l_dr = (DispositionRuleData) request.getAttribute("drData");
	DispositionRule[] l_rules = DispositionManager.getAllDispositionRules(l_rd.getVirtualServer(), l_rd.getContext());
	Arrays.sort(l_rules, new DispositionDesignBaseComparator(0, l_rd));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_RULE") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_RULE") %>: <%= q(l_dr.getName()) %></h1>
<p><%= h(l_rd.getEntryName()) %></p>
<p><%= t(l_mb, "DISP_DESCRIPTION") %>: <%= q(l_dr.getDescription()) %></p>
<%@ include file="rm_disp_rule_show.jspf" %>
<form method="post" action="<%= h(request.getAttribute("formTarget")) %>">
<p><label><%= t(l_mb, "DISP_ASSIGN_RULE") %> <select name="ruleID">
<% for (DispositionRule l_rule : l_rules) { String l_name = l_rule.getName(l_rd.getContext()); %>
<option value="<%= h(l_name) %>"<%= l_name.equals(WebuiUtil.unescapeQuotes(l_dr.getRuleID())) ? " selected" : "" %>><%= h(l_name) %></option>
<% } %></select></label> <input type="submit" value="<%= t(l_mb, "DISP_ASSIGN") %>"></p>
</form>
<p><a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_BACK") %></a></p>
</body></html>
