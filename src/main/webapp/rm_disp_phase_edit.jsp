<%@ include file="rm_disp_common.jspf" %><%
	// Editing a phase: name, description, steps (move, delete, edit, add) and final disposition;
	// only "Save" (doSave=true) stores it.
	DispositionPhaseData l_dp = (DispositionPhaseData) request.getAttribute("dpData");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_EDIT_PHASE") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_EDIT_PHASE") %>: <%= q(l_dp.getPhaseID()) %></h1>
<%= errs((Map) request.getAttribute("errorMap"), l_mb) %>
<form name="phaseWizardForm" method="post" action="<%= h(request.getAttribute("formTarget")) %>">
<p><label><%= t(l_mb, "DISP_NAME") %> <input type="text" name="phaseName" value="<%= q(l_dp.getName()) %>"></label></p>
<p><label><%= t(l_mb, "DISP_DESCRIPTION") %> <input type="text" name="phaseDesc" value="<%= q(l_dp.getDesc()) %>"></label></p>
<h2><%= t(l_mb, "DISP_STEPS") %></h2>
<%@ include file="rm_disp_phase_steps.jspf" %>
<p><button type="submit" name="stepToEdit" value="<%= l_dp.getSteps().size() %>" formaction="<%= h(request.getAttribute("stepEditTarget")) %>"><%= t(l_mb, "DISP_ADD_STEP") %></button></p>
<%@ include file="rm_disp_phase_final.jspf" %>
<p><button type="submit" name="doSave" value="true"><%= t(l_mb, "DISP_SAVE") %></button> <a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
<%= l_dp.getHiddenInputs() %>
</form>
</body></html>
