<%@ include file="rm_disp_common.jspf" %><%
	// New phase wizard, page 2: the steps. "Add step" posts this page again (it stays), "Next"
	// goes on; a step whose fields are filled is added either way.
	DispositionPhaseData l_dp = (DispositionPhaseData) request.getAttribute("dpData");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_NEW_PHASE") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_NEW_PHASE") %>: <%= q(l_dp.getName()) %></h1>
<%= errs((Map) request.getAttribute("errorMap"), l_mb) %>
<form name="phaseWizardForm" method="post" action="<%= h(request.getAttribute("formTarget")) %>">
<h2><%= t(l_mb, "DISP_STEPS") %></h2>
<%@ include file="rm_disp_phase_steps.jspf" %>
<%@ include file="rm_disp_phase_addstep.jspf" %>
<p><button type="submit" name="phaseWizardPage" value="<%= l_dp.getPage() %>"><%= t(l_mb, "DISP_ADD_STEP") %></button></p>
<%= l_dp.getHiddenInputs() %>
<p><input type="submit" value="<%= t(l_mb, "DISP_NEXT") %>"> <a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
