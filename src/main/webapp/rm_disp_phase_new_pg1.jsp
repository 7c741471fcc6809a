<%@ include file="rm_disp_common.jspf" %><%
	// New phase wizard, page 1: name and description. The visible fields come before the hidden
	// wizard state, so the first value of each parameter is the one typed.
	DispositionPhaseData l_dp = (DispositionPhaseData) request.getAttribute("dpData");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_NEW_PHASE") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_NEW_PHASE") %></h1>
<%= errs((Map) request.getAttribute("errorMap"), l_mb) %>
<form name="phaseWizardForm" method="post" action="<%= h(request.getAttribute("formTarget")) %>">
<p><label><%= t(l_mb, "DISP_NAME") %> <input type="text" name="phaseName" value="<%= q(l_dp.getName()) %>"></label></p>
<p><label><%= t(l_mb, "DISP_DESCRIPTION") %> <input type="text" name="phaseDesc" value="<%= q(l_dp.getDesc()) %>"></label></p>
<%= l_dp.getHiddenInputs() %>
<p><input type="submit" value="<%= t(l_mb, "DISP_NEXT") %>"> <a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
