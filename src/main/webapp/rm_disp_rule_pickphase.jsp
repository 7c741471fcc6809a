<%@ include file="rm_disp_common.jspf" %><%
	// Phases to add to a rule (in the new rule wizard, page 3; when editing, from its phase list).
	// The rule data read "phaseToAdd<i>" for i up to numPhases, so numPhases covers every choice.
	DispositionRuleData l_dr = (DispositionRuleData) request.getAttribute("drData");
	RetentionPhase[] l_phases = (RetentionPhase[]) request.getAttribute("allRetentionPhases");
	boolean l_editing = l_dr.getEditing().booleanValue();
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_PICK_PHASES") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_PICK_PHASES") %>: <%= q(l_dr.getName()) %></h1>
<%= errs((Map) request.getAttribute("errorMap"), l_mb) %>
<form name="ruleWizardForm" method="post" action="<%= h(request.getAttribute("formTarget")) %>">
<p><%= t(l_mb, "DISP_PHASES") %>: <%= h(String.join(", ", l_dr.getPhaseNames())) %></p>
<ul>
<% for (int l_i = 0; l_i < l_phases.length; l_i++) { String l_name = l_phases[l_i].getName(l_rd.getContext()); %>
<li><label><input type="checkbox" name="phaseToAdd<%= l_i %>" value="<%= h(WebuiUtil.escapeQuotes(l_name)) %>"> <%= h(l_name) %></label>
 <%= h(l_phases[l_i].getDescription(l_rd.getContext())) %></li>
<% } %>
</ul>
<input type="hidden" name="numPhases" value="<%= Math.max(l_phases.length, l_dr.getPhaseNames().size()) %>">
<p><input type="submit" value="<%= t(l_mb, l_editing ? "DISP_OK" : "DISP_NEXT") %>">
<% if (l_editing) { %><button type="submit" formaction="<%= h(DispositionRuleWebUI.getCancelAddPhaseURL(l_rd.getEntryName(), l_rd.getGoBackTo(), WebuiUtil.unescapeQuotes(l_dr.getRuleID()), l_stk)) %>"><%= t(l_mb, "DISP_CANCEL") %></button>
<% } else { %><a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_CANCEL") %></a><% } %></p>
<%= l_dr.getHiddenInputs() %>
</form>
</body></html>
