<%@ include file="rm_disp_common.jspf" %><%
	// New phase wizard, page 4: the summary; the form saves the new phase.
	DispositionPhaseData l_dp = (DispositionPhaseData) request.getAttribute("dpData");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_NEW_PHASE") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_NEW_PHASE") %>: <%= q(l_dp.getName()) %></h1>
<%= errs((Map) request.getAttribute("errorMap"), l_mb) %>
<form name="phaseWizardForm" method="post" action="<%= h(request.getAttribute("formTarget")) %>">
<p><%= t(l_mb, "DISP_DESCRIPTION") %>: <%= q(l_dp.getDesc()) %></p>
<h2><%= t(l_mb, "DISP_STEPS") %></h2>
<ol><% for (Object l_step : l_dp.getSteps()) { %><li><%= h(((DispositionStepData) l_step).getPrintableDisplay(l_rd)) %></li><% } %></ol>
<p><%= t(l_mb, "DISP_FINAL_DISPOSITION") %>: <%= q(l_dp.getFinalDispositionPrintable(l_rd)) %></p>
<%= l_dp.getHiddenInputs() %>
<p><input type="submit" value="<%= t(l_mb, "DISP_SAVE") %>"> <a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
