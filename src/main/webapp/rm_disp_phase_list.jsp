<%@ include file="rm_disp_common.jspf" %><%
	// The disposition phases of the virtual server, with links to add, edit and delete them.
	RetentionPhase[] l_phases = DispositionManager.getAllRetentionPhases(l_rd.getVirtualServer(), l_rd.getContext());
	Arrays.sort(l_phases, new DispositionDesignBaseComparator(0, l_rd));
	String l_file = l_rd.getEntryName(), l_back = l_rd.getGoBackTo();
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_PHASES") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_PHASES") %></h1>
<% if (request.getAttribute("errMsg") != null) { %><p class="error"><%= h(request.getAttribute("errMsg")) %></p><% } %>
<%= msg(request.getAttribute("msg"), l_mb) %>
<table>
<tr><th><%= t(l_mb, "DISP_NAME") %></th><th><%= t(l_mb, "DISP_DESCRIPTION") %></th><th></th></tr>
<% for (RetentionPhase l_phase : l_phases) { String l_name = l_phase.getName(l_rd.getContext()); %>
<tr><td><%= h(l_name) %></td><td><%= h(l_phase.getDescription(l_rd.getContext())) %></td>
<td><a href="<%= h(DispositionPhase.getEditPhaseURL(l_file, l_back, l_name, l_stk)) %>"><%= t(l_mb, "DISP_EDIT") %></a>
 <a href="<%= h(DispositionPhase.getDeletePhaseURL(l_file, l_back, l_name, l_stk)) %>"><%= t(l_mb, "DELETE") %></a></td></tr>
<% } %>
</table>
<p><a href="<%= h(DispositionPhase.getNewPhaseURL(l_file, l_back, l_stk)) %>"><%= t(l_mb, "DISP_NEW_PHASE") %></a>
 <a href="<%= h(DispositionRuleWebUI.getListURL(l_file, l_back, l_stk)) %>"><%= t(l_mb, "DISP_RULES") %></a>
 <a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_BACK") %></a></p>
</body></html>
