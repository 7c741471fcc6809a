<%@ include file="rm_disp_common.jspf" %><%
	// The phases of a rule being edited, in order: delete one, add more (at the end), then back to
	// the rule's summary; nothing is stored until the rule is saved there.
	DispositionRuleData l_dr = (DispositionRuleData) request.getAttribute("drData");
	List l_names = l_dr.getPhaseNames();
	String l_file = l_rd.getEntryName(), l_back = l_rd.getGoBackTo(), l_ruleID = WebuiUtil.unescapeQuotes(l_dr.getRuleID());
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_PHASES") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_PHASES") %>: <%= q(l_dr.getName()) %></h1>
<%= errs((Map) request.getAttribute("errorMap"), l_mb) %>
<form name="ruleWizardForm" method="post" action="<%= h(request.getAttribute("formTarget")) %>">
<ol>
<% for (int l_i = 0; l_i < l_names.size(); l_i++) { %>
<li><%= h(l_names.get(l_i)) %> <button type="submit" name="phaseToDelete" value="<%= l_i %>"><%= t(l_mb, "DELETE") %></button></li>
<% } %>
</ol>
<p><button type="submit" formaction="<%= h(DispositionRuleWebUI.getAddPhaseURL(l_file, l_back, l_ruleID, l_stk)) %>"><%= t(l_mb, "DISP_ADD_PHASE") %></button>
 <button type="submit" formaction="<%= h(DispositionRuleWebUI.getSavePhaseChangesURL(l_file, l_back, l_ruleID, l_stk)) %>"><%= t(l_mb, "DISP_OK") %></button>
 <button type="submit" formaction="<%= h(DispositionRuleWebUI.getCancelPhaseChangesURL(l_file, l_back, l_ruleID, l_stk)) %>"><%= t(l_mb, "DISP_CANCEL") %></button></p>
<%= l_dr.getHiddenInputs() %>
</form>
</body></html>
