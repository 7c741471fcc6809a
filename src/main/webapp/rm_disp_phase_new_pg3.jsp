<%@ include file="rm_disp_common.jspf" %><%
	// New phase wizard, page 3: the final disposition.
	DispositionPhaseData l_dp = (DispositionPhaseData) request.getAttribute("dpData");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_NEW_PHASE") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_NEW_PHASE") %>: <%= q(l_dp.getName()) %></h1>
<%= errs((Map) request.getAttribute("errorMap"), l_mb) %>
<form name="phaseWizardForm" method="post" action="<%= h(request.getAttribute("formTarget")) %>">
<%@ include file="rm_disp_phase_final.jspf" %>
<%= l_dp.getHiddenInputs() %>
<p><input type="submit" value="<%= t(l_mb, "DISP_NEXT") %>"> <a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
