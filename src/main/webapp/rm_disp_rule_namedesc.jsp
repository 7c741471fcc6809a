<%@ include file="rm_disp_common.jspf" %><%
	// New rule wizard, page 1: name and description (typed fields come before the hidden state).
	DispositionRuleData l_dr = (DispositionRuleData) request.getAttribute("drData");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_NEW_RULE") %></title></head>
<body>
<h1><%= t(l_mb, "DISP_NEW_RULE") %></h1>
<%= errs((Map) request.getAttribute("errorMap"), l_mb) %>
<form name="ruleWizardForm" method="post" action="<%= h(request.getAttribute("formTarget")) %>">
<p><label><%= t(l_mb, "DISP_NAME") %> <input type="text" name="name" value="<%= q(l_dr.getName()) %>"></label></p>
<p><label><%= t(l_mb, "DISP_DESCRIPTION") %> <input type="text" name="description" value="<%= q(l_dr.getDescription()) %>"></label></p>
<%= l_dr.getHiddenInputs() %>
<p><input type="submit" value="<%= t(l_mb, "DISP_NEXT") %>"> <a href="<%= h(request.getAttribute("cancelTarget")) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
