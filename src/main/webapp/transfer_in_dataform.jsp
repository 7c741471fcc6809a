<%@ include file="rm_disp_common.jspf" %><%@ page import="com.bridelin.webui.recordManagement.classification.RMDocumentClassInput" %><%
	// Transfer in, one page per folder or record of the XML file: its name and its properties (as
	// the file gives them); the page may be skipped. The property inputs are copied into their
	// hidden fields when the form is sent.
	UntransferData l_ud = (UntransferData) request.getAttribute(Untransfer.UNTRANSFER_DATA);
	int l_page = l_ud.getCurrentPage();
	RMDocumentClassInput l_dci = l_ud.getDocumentClassInput(l_page);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_mb, "DISP_TRANSFER_IN") %></title>
<script>function copyValues() { <%= l_dci.getSubmitJavascripts() %> return true; }</script></head>
<body>
<h1><%= t(l_mb, "DISP_TRANSFER_IN") %>: <%= h(l_rd.getEntryName()) %></h1>
<%= errs((Map) request.getAttribute(Untransfer.ERROR_MAP), l_mb) %>
<p><%= h(WebuiUtil.translateObjectName(l_dci.getDocumentClass().getName(), l_rd)) %> (<%= l_page + 1 %> / <%= l_ud.getNumPages() %>)</p>
<form name="docClassInputForm" method="post" action="<%= h(request.getAttribute(Untransfer.FORM_TARGET)) %>" onsubmit="return copyValues()">
<p><label><%= t(l_mb, "DISP_NAME") %> <input type="text" name="fileName<%= l_page %>" value="<%= h(l_ud.getFileName(l_page)) %>"></label></p>
<table><%= l_dci.getInputs() %></table>
<p><label><input type="checkbox" name="transferInSkipPage" value="true"> <%= t(l_mb, "DISP_SKIP") %></label></p>
<%= l_dci.getHiddenFields() %>
<%= l_ud.getHiddenFieldHTML() %>
<p><input type="submit" value="<%= t(l_mb, "DISP_NEXT") %>"> <a href="<%= h(request.getAttribute(Untransfer.CANCEL_TARGET)) %>"><%= t(l_mb, "DISP_CANCEL") %></a></p>
</form>
</body></html>
