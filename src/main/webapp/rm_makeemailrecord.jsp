<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.RequestData, com.bridelin.webui.WebuiUtil, com.bridelin.webui.mail.WUIMail, com.bridelin.webui.recordManagement.WUIEmailRecords, com.bridelin.webui.recordManagement.classification.RMDocumentClassInput, com.bridelin.storageServer.api.classification.DocumentClass, com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015, javax.mail.Message" %><%
	// Filing a message (or an attachment) as a record: where, under which name, and the values of
	// the record's document class ("docClassInput", defaults taken from the message's headers).
	// The inputs' script copies their values into the hidden fields the handler reads.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	String l_error = (String) request.getAttribute("errormsg");
	Message l_msg = (Message) request.getAttribute(WUIEmailRecords.EMAIL_MESSAGE);
	RMDocumentClassInput l_input = (RMDocumentClassInput) request.getAttribute(WUIEmailRecords.PARAM_DOCUMENT_CLASS_INPUT);
	DocumentClass l_docClass = (DocumentClass) request.getAttribute(WUIEmailRecords.DOCCLASS);
	String l_form = WUIEmailRecords.DOCUMENT_CLASS_INPUT_FORM_NAME;
	String l_name = ServletUtil.getStringParameter(request, WUIEmailRecords.RECORD_NAME, (String) request.getAttribute(WUIEmailRecords.SUGGESTED_RECORD_NAME));
	String l_target = ServletUtil.getStringParameter(request, WUIEmailRecords.TARGETPATH, "");
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_FILE_AS_RECORD")) %></title>
<script>
function addValue(p_list, p_input) { if (p_input.value != "") { p_list.options[p_list.length] = new Option(p_input.value, p_input.value); p_input.value = ""; } return false; }
function removeValue(p_list, p_index) { if (p_index >= 0) p_list.remove(p_index); return false; }
function moveValue(p_from, p_to) { for (var i = p_from.length - 1; i >= 0; i--) if (p_from.options[i].selected) { var o = p_from.options[i]; p_from.remove(i); p_to.add(new Option(o.text, o.value)); } return false; }
function copyValues() {
<%= l_input == null ? "" : l_input.getSubmitJavascripts() %>
return true; }
</script></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_FILE_AS_RECORD")) %></h1>
<p><%= WUIMail.getSubjectDisplay(l_msg, l_msgBun) %> (<%= ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_docClass.getName(), l_rd)) %>)</p>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<form name="<%= l_form %>" method="post" action="<%= ServletUtil.makeHtmlSafe(WUIEmailRecords.getMakeEmailRecordPath(l_rd.getSecurityToken())) %>" onsubmit="return copyValues()">
<input type="hidden" name="messageNum" value="<%= l_msg.getMessageNumber() %>">
<input type="hidden" name="messageFlag" value="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("messageFlag")) %>">
<input type="hidden" name="<%= WUIEmailRecords.ATTACHMENT_NUMBER %>" value="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(WUIEmailRecords.ATTACHMENT_NUMBER)) %>">
<table>
<tr><td><label for="<%= WUIEmailRecords.TARGETPATH %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getFormattedString("EMAIL_RECORD_TARGET", RecordsManager5015.getRMRootDirectory(l_rd.getVirtualServer()))) %></label></td>
<td colspan="3"><input type="text" id="<%= WUIEmailRecords.TARGETPATH %>" name="<%= WUIEmailRecords.TARGETPATH %>" value="<%= ServletUtil.makeHtmlSafe(l_target) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(WUIEmailRecords.BROWSETARGET)) %>" target="_blank"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_BROWSE")) %></a></td></tr>
<tr><td><label for="<%= WUIEmailRecords.RECORD_NAME %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_RECORD_NAME")) %></label></td>
<td colspan="3"><input type="text" id="<%= WUIEmailRecords.RECORD_NAME %>" name="<%= WUIEmailRecords.RECORD_NAME %>" value="<%= ServletUtil.makeHtmlSafe(l_name) %>"></td></tr>
<%= l_input == null ? "" : l_input.getInputs() %>
</table>
<%= l_input == null ? "" : l_input.getHiddenFields() %>
<input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_FILE_AS_RECORD")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(WUIEmailRecords.CANCEL)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_CANCEL")) %></a>
</form>
</body></html>
