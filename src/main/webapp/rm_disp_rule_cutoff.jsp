<%@ include file="rm_disp_common.jspf" %><%
	// The cutoff criteria of a rule: the ones chosen (each can be deleted) and the fields of a new
	// one. In the new rule wizard (page 2) "Add" stays on the page and "Next" goes on; when editing
	// a rule, the form adds and "Done" takes the criteria back to the rule's summary.
	DispositionRuleData l_dr = (DispositionRuleData) request.getAttribute("drData");
	boolean l_editing = l_dr.getEditing().booleanValue();
	String l_file = l_rd.getEntryName(), l_back = l_rd.getGoBackTo(), l_ruleID = WebuiUtil.unescapeQuotes(l_dr.getRuleID());
	com.bridelin.storageServer.security.api.roles.Ability[] l_abilities =
		(com.bridelin.storageServer.security.api.roles.Ability[]) request.getAttribute("allAbilities");
	int l_choice = l_dr.getCutoffChoice();
	String[] l_months = { "XM_JANUARY", "XM_FEBRUARY", "XM_MARCH", "XM_APRIL", "XM_MAY", "XM_JUNE", "XM_JULY", "XM_AUGUST", "XM_SEPTEMBER", "XM_OCTOBER", "XM_NOVEMBER", "XM_DECEMBER" };
	String[] l_intervals = { "ANNUALLY", "QUARTERLY", "MONTHLY" };
	Vector l_crits = l_dr.getCutoffCriteria();
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_CUTOFF") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_CUTOFF") %>: <%= q(l_dr.getName()) %></h1>
<%= errs((Map) request.getAttribute("errorMap"), l_mb) %>
<form name="ruleWizardForm" method="post" action="<%= h(request.getAttribute("formTarget")) %>">
<ul>
<% for (int l_i = 0; l_i < l_crits.size(); l_i++) { %>
<li><%= h(((DispositionCutoffCriterion) l_crits.get(l_i)).getPrintableDisplay(l_rd)) %>
<button type="submit" name="critToDelete" value="<%= l_i %>"><%= t(l_mb, "DELETE") %></button></li>
<% } %>
</ul>
<p><label><%= t(l_mb, "DISP_CUTOFF_MODE") %> <select name="cutoffCritMode">
<option value="0"<%= l_dr.getCutoffCriteriaMode() == 0 ? " selected" : "" %>><%= t(l_mb, "DISP_MODE_ANY") %></option>
<option value="1"<%= l_dr.getCutoffCriteriaMode() == 1 ? " selected" : "" %>><%= t(l_mb, "DISP_MODE_ALL") %></option></select></label></p>
<fieldset><legend><%= t(l_mb, "DISP_ADD_CRITERION") %></legend>
<p><label><input type="radio" name="cutoffChoice" value="1"<%= l_choice <= 1 ? " checked" : "" %>> <%= t(l_mb, "DISPOSITION_CRITERION_ON_RECORD_SUBMISSION") %></label></p>
<p><label><input type="radio" name="cutoffChoice" value="2"<%= l_choice == 2 ? " checked" : "" %>> <%= t(l_mb, "DISP_ON_TASK") %></label>
 <label><%= t(l_mb, "DISP_TASK_NAME") %> <input type="text" name="cutoffTask" value="<%= h(l_dr.getCutoffTask()) %>"></label>
 <label><%= t(l_mb, "DISP_ABILITY") %> <select name="cutoffAbility">
<% for (int l_i = 0; l_abilities != null && l_i < l_abilities.length; l_i++) { String l_ab = l_abilities[l_i].getName(); %>
<option value="<%= h(l_ab) %>"<%= l_ab.equals(l_dr.getCutoffAbility()) ? " selected" : "" %>><%= h(WebuiUtil.translateObjectName(l_ab, l_rd)) %></option>
<% } %></select></label>
 <label><%= t(l_mb, "DISP_NEW_ABILITY") %> <input type="text" name="cutoffNewAbility" value="<%= h(l_dr.getCutoffNewAbility()) %>"></label></p>
<p><label><input type="radio" name="cutoffChoice" value="3"<%= l_choice == 3 ? " checked" : "" %>> <%= t(l_mb, "DISP_ON_DATE") %></label>
 <input type="text" name="cutoffDate" value="<%= h(l_dr.getCutoffDate()) %>"> (<%= h(WebuiUtil.getCalendarString(ServletUtil.getGMT(), l_rd)) %>)</p>
<p><label><input type="radio" name="cutoffChoice" value="4"<%= l_choice == 4 ? " checked" : "" %>> <%= t(l_mb, "DISP_ON_INTERVAL") %></label>
 <select name="cutoffMonth"><% for (int l_i = 0; l_i < 12; l_i++) { %><option value="<%= l_i %>"<%= l_dr.getCutoffMonth() == l_i ? " selected" : "" %>><%= t(l_mb, l_months[l_i]) %></option><% } %></select>
 <select name="cutoffDay"><% for (int l_i = 1; l_i <= 31; l_i++) { %><option<%= l_dr.getCutoffDay() == l_i ? " selected" : "" %>><%= l_i %></option><% } %></select>
 <select name="cutoffInterval"><% for (int l_i = 0; l_i < 3; l_i++) { %><option value="<%= l_i %>"<%= l_dr.getCutoffInterval() == l_i ? " selected" : "" %>><%= t(l_mb, l_intervals[l_i]) %></option><% } %></select></p>
<p><label><input type="radio" name="cutoffChoice" value="5"<%= l_choice == 5 ? " checked" : "" %>> <%= t(l_mb, "DISPOSITION_CRITERION_ON_FISCAL_YEAR_END") %></label></p>
<p><label><input type="radio" name="cutoffChoice" value="6"<%= l_choice == 6 ? " checked" : "" %>> <%= t(l_mb, "WHEN_RECORD_SUPERSEDED") %></label></p>
<p><label><input type="radio" name="cutoffChoice" value="7"<%= l_choice == 7 ? " checked" : "" %>> <%= t(l_mb, "DISP_ON_TIMESPAN") %></label>
 <label><%= t(l_mb, "YEARS") %> <input type="text" size="4" name="cutoffSpanYears" value="<%= h(l_dr.getCutoffSpanYears()) %>"></label>
 <label><%= t(l_mb, "MONTHS") %> <input type="text" size="4" name="cutoffSpanMonths" value="<%= h(l_dr.getCutoffSpanMonths()) %>"></label>
 <label><%= t(l_mb, "DAYS") %> <input type="text" size="4" name="cutoffSpanDays" value="<%= h(l_dr.getCutoffSpanDays()) %>"></label></p>
<% if (l_editing) { %>
<p><input type="submit" value="<%= t(l_mb, "DISP_ADD_CRITERION") %>"></p>
</fieldset>
<p><button type="submit" formaction="<%= h(DispositionRuleWebUI.getSaveCutoffChangesURL(l_file, l_back, l_ruleID, l_stk)) %>"><%= t(l_mb, "DISP_OK") %></button>
 <button type="submit" formaction="<%= h(DispositionRuleWebUI.getCancelChangeCutoffURL(l_file, l_back, l_ruleID, l_stk)) %>"><%= t(l_mb, "DISP_CANCEL") %></button></p>
<% } else { %>
<p><button type="submit" name="ruleWizardPage" value="<%= l_dr.getPage() %>"><%= t(l_mb, "DISP_ADD_CRITERION") %></button></p>
</fieldset>
<p><input type="submit" value="<%= t(l_mb, "DISP_NEXT") %>"> <a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
<% } %>
<%= l_dr.getHiddenInputs() %>
</form>
</body></html>
