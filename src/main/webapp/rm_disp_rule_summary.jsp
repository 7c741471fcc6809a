<%@ include file="rm_disp_common.jspf" %><%
	// A rule's summary: the last page of the new rule wizard (the form creates the rule), or the
	// page where a rule is edited (name and description here, cutoff and phases on their pages;
	// the form saves the rule).
	DispositionRuleData l_dr = (DispositionRuleData) request.getAttribute("drData");
	boolean l_editing = l_dr.getEditing().booleanValue();
	String l_file = l_rd.getEntryName(), l_back = l_rd.getGoBackTo(), l_ruleID = WebuiUtil.unescapeQuotes(l_dr.getRuleID());
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, l_editing ? "DISP_EDIT_RULE" : "DISP_NEW_RULE") %></title></head>
<body>
<h1><%= t(l_mb, l_editing ? "DISP_EDIT_RULE" : "DISP_NEW_RULE") %>: <%= q(l_editing ? l_dr.getRuleID() : l_dr.getName()) %></h1>
<%= errs((Map) request.getAttribute("errorMap"), l_mb) %>
<form name="ruleWizardForm" method="post" action="<%= h(request.getAttribute("formTarget")) %>">
<% if (l_editing) { %>
<p><label><%= t(l_mb, "DISP_NAME") %> <input type="text" name="name" value="<%= q(l_dr.getName()) %>"></label></p>
<p><label><%= t(l_mb, "DISP_DESCRIPTION") %> <input type="text" name="description" value="<%= q(l_dr.getDescription()) %>"></label></p>
<% } else { %>
<p><%= t(l_mb, "DISP_DESCRIPTION") %>: <%= q(l_dr.getDescription()) %></p>
<% } %>
<%@ include file="rm_disp_rule_show.jspf" %>
<% if (l_editing) { %>
<p><button type="submit" formaction="<%= h(DispositionRuleWebUI.getChangeCutoffURL(l_file, l_back, l_ruleID, l_stk)) %>"><%= t(l_mb, "DISP_CHANGE_CUTOFF") %></button>
 <button type="submit" formaction="<%= h(DispositionRuleWebUI.getChangePhasesURL(l_file, l_back, l_ruleID, l_stk)) %>"><%= t(l_mb, "DISP_CHANGE_PHASES") %></button></p>
<% } %>
<%= l_dr.getHiddenInputs() %>
<p><input type="submit" value="<%= t(l_mb, "DISP_SAVE") %>"> <a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
