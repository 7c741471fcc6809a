<%@ include file="rm_disp_common.jspf" %><%
	// Editing one step of a phase (or adding one when the step index is past the end); the phase is
	// saved later from its edit page.
	DispositionPhaseData l_dp = (DispositionPhaseData) request.getAttribute("dpData");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_EDIT_STEP") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_EDIT_STEP") %>: <%= q(l_dp.getName()) %></h1>
<%= errs((Map) request.getAttribute("errorMap"), l_mb) %>
<form name="phaseWizardForm" method="post" action="<%= h(request.getAttribute("formTarget")) %>">
<%@ include file="rm_disp_phase_addstep.jspf" %>
<p><input type="submit" value="<%= t(l_mb, "DISP_OK") %>">
 <button type="submit" formaction="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_CANCEL") %></button></p>
<%= l_dp.getHiddenInputs() %>
</form>
</body></html>
