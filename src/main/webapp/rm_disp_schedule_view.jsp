<%@ include file="rm_disp_common.jspf" %><%
	// The disposition schedule of a record or record folder: its rule, its states, what the rule
	// says, and the actions that apply now (freeze or unfreeze, reverse cutoff, untransfer, tasks).
	DispositionRuleData l_dr = (DispositionRuleData) request.getAttribute("drData");
	boolean l_frozen = Boolean.TRUE.equals(request.getAttribute("isFrozen"));
	boolean l_canChange = Boolean.TRUE.equals(request.getAttribute(l_frozen ? "canUnfreeze" : "canFreeze"));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_SCHEDULE") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_SCHEDULE") %>: <%= h(l_rd.getEntryName()) %></h1>
<%= msg(request.getAttribute("msgStatus"), l_mb) %>
<p><%= t(l_mb, "DISP_RULE") %>: <%= h(DispositionScheduleWebUI.getPrintableSchedule(l_rd)) %></p>
<h2><%= t(l_mb, "DISP_STATES") %></h2>
<ul><% for (Object l_state : DispositionScheduleWebUI.getDispositionStatesForDisplay(l_rd)) { %><li><%= h(l_state) %></li><% } %></ul>
<% if (!"".equals(l_dr.getRuleID())) { %><%@ include file="rm_disp_rule_show.jspf" %><% } %>
<p><% if (l_canChange) { %><a href="<%= h(request.getAttribute("formTarget")) %>"><%= t(l_mb, l_frozen ? "DISP_UNFREEZE" : "DISP_FREEZE") %></a><% } %>
<% if (Boolean.TRUE.equals(request.getAttribute("isCutoff"))) { %> <a href="<%= h(request.getAttribute("reverseCutoffTarget")) %>"><%= t(l_mb, "DISP_REVERSE_CUTOFF") %></a><% } %>
<% if (Boolean.TRUE.equals(request.getAttribute("untransferEnabled"))) { %> <a href="<%= h(request.getAttribute("untransferTarget")) %>"><%= t(l_mb, "DISP_UNTRANSFER") %></a><% } %>
 <a href="<%= h(com.bridelin.webui.tasks.TaskUi.getViewDoRMTasksPathForRecord(l_rd.getEntry(), l_stk)) %>"><%= t(l_mb, "DISP_TASKS") %></a>
 <a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_BACK") %></a></p>
</body></html>
