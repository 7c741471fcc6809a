<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.RequestData, com.bridelin.storageServer.api.FileSystemUtil, com.bridelin.webui.recordManagement.RMUpload, com.bridelin.webui.recordManagement.classification.RMDocumentClassInput" %><%
	// Supersede a record: the superseding record (the one input of the document class input).
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	RMDocumentClassInput l_input = (RMDocumentClassInput) request.getAttribute(RMUpload.PARAM_DOCUMENT_CLASS_INPUT);
	String l_title = l_msgBun.getFormattedString("RM_SUPERSEDE_RECORD", FileSystemUtil.getBaseName(l_rd.getEntryName()));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_title) %></title>
<script>
function copyProperties() {
<%= l_input.getSubmitJavascripts() %>
	return true;
}
</script></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_title) %></h1>
<form name="<%= RMUpload.DOCUMENT_CLASS_INPUT_FORM_NAME %>" method="post" action="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(RMUpload.FORM_TARGET)) %>" onsubmit="return copyProperties()">
<table>
<%= l_input.getInputs() %>
</table>
<%= l_input.getHiddenFields() %>
<p><input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_SAVE")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(RMUpload.CANCEL_TARGET)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_CANCEL")) %></a></p>
</form>
</body></html>
