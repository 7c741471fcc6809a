<%@ include file="rm_disp_common.jspf" %><%
	// Before editing or deleting a rule ("deleting"): the categories it is assigned to.
	DispositionRuleData l_dr = (DispositionRuleData) request.getAttribute("drData");
	String[] l_cats = (String[]) request.getAttribute("categoriesAffected");
	boolean l_deleting = Boolean.TRUE.equals(request.getAttribute("deleting"));
	String l_title = l_deleting ? "DISP_DELETE_RULE" : "DISP_EDIT_RULE";
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, l_title) %></title></head>
<body>
<h1><%= t(l_mb, l_title) %>: <%= q(l_dr.getRuleID()) %></h1>
<%= errs((Map) request.getAttribute("errorMap"), l_mb) %>
<p><%= t(l_mb, "DISP_RULE_CHANGE_AFFECTS") %></p>
<ul><% for (String l_cat : l_cats) { %><li><%= h(l_cat) %></li><% } %></ul>
<form method="post" action="<%= h(request.getAttribute("formTarget")) %>">
<input type="hidden" name="ruleID" value="<%= q(l_dr.getRuleID()) %>">
<p><input type="submit" value="<%= t(l_mb, l_deleting ? "DELETE" : "DISP_EDIT") %>"> <a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
