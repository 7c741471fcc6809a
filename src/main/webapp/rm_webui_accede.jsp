<%@ include file="tasks_common.jspf" %><%@ page import="com.bridelin.webui.recordManagement.classification.RMDocumentClassInput" %><%
	// Accession wizard, first step: the accession properties of each record in turn (or of all of
	// them at once). The property inputs are copied into their hidden fields when the form is sent.
	AccedeRequestData l_ard = (AccedeRequestData) request.getAttribute(Accede.ACCEDE_REQ_DATA);
	RMDocumentClassInput l_dci = (RMDocumentClassInput) request.getAttribute(Accede.PARAM_DOCUMENT_CLASS_INPUT);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_ACCEDE") %></title>
<script>function copyValues() { <%= l_dci.getSubmitJavascripts() %> return true; }</script></head>
<body>
<h1><%= t(l_mb, "DISP_ACCEDE") %></h1>
<%= notes(request, l_mb) %>
<%= errs((Map) request.getAttribute(Accede.ERROR_MESSAGE_MAP), l_mb) %>
<p><%= l_ard.getWizardProgressHTML(l_rd) %></p>
<form name="setpropsform" method="post" action="<%= h(Accede.getDoAccedeWizardURL(l_stk)) %>" onsubmit="return copyValues()">
<%= l_ard.getFormInputHTML() %>
<table><%= l_dci.getInputs() %></table>
<%= l_dci.getHiddenFields() %>
<p><label><input type="checkbox" name="applyaccededocclasstoall" value="on"> <%= t(l_mb, "DISP_APPLY_TO_ALL") %></label></p>
<p><input type="submit" value="<%= t(l_mb, "DISP_NEXT") %>"> <a href="<%= h(request.getAttribute(Accede.CANCEL_TARGET)) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
