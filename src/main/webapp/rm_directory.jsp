<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.storageServer.api.FileSystemUtil, com.bridelin.webui.recordManagement.RMUpload, com.bridelin.webui.recordManagement.classification.RMDocumentClassInput" %><%
	// New or edited series, record category or record folder: its name, a category's disposition rule,
	// and the template's properties (the inputs of RMDocumentClassInput, copied into their hidden
	// fields by the inputs' own script when the form is sent).
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	HashMap l_errors = (HashMap) request.getAttribute(RMUpload.ERROR_MESSAGE_MAP);
	RMDocumentClassInput l_input = (RMDocumentClassInput) request.getAttribute(RMUpload.PARAM_DOCUMENT_CLASS_INPUT);
	String l_entryName = (String) request.getAttribute("fileSystemEntryName");
	String l_prompt = l_msgBun.getFormattedString((String) request.getAttribute(RMUpload.CREATION_PROMPT), FileSystemUtil.getBaseName(l_entryName));
	boolean l_edit = Boolean.TRUE.equals(request.getAttribute(RMUpload.EDITFLAG));
	String l_dirName = (String) request.getAttribute(RMUpload.NAME_FIELD);
	String l_rule = (String) request.getAttribute(RMUpload.DISPOSITION_RULE_FIELD);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_prompt) %></title>
<script>
function copyProperties() {
<%= l_input == null ? "" : l_input.getSubmitJavascripts() %>
	return true;
}
</script></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_prompt) %></h1>
<% if (l_errors != null) for (Object l_key : l_errors.keySet()) { String[] l_args = (String[]) l_errors.get(l_key); %>
<p class="error"><%= ServletUtil.makeHtmlSafe(l_args == null ? l_msgBun.getString((String) l_key) : l_msgBun.getFormattedString((String) l_key, (Object[]) l_args)) %></p>
<% if ("MANDATORY_PROPERTY_NOT_SET".equals(l_key) && l_input != null) for (String l_name : l_input.getMissingMandatoryPropertyNames()) { %>
<p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getFormattedString("MANDATORY_PROPERTY_X_NOT_SET", l_name)) %></p>
<% } } %>
<form name="<%= RMUpload.DOCUMENT_CLASS_INPUT_FORM_NAME %>" method="post" action="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(RMUpload.FORM_TARGET)) %>" onsubmit="return copyProperties()">
<table>
<tr><td><label for="<%= RMUpload.NAME_FIELD %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_NAME")) %></label></td>
<td><% if (l_edit) { %><%= ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_entryName)) %><% } else { %><input type="text" id="<%= RMUpload.NAME_FIELD %>" name="<%= RMUpload.NAME_FIELD %>" value="<%= ServletUtil.makeHtmlSafe(l_dirName == null ? "" : l_dirName) %>"><% } %></td></tr>
<% if (Boolean.TRUE.equals(request.getAttribute(RMUpload.ISRECORDCATEGORY))) { %>
<tr><td><label for="<%= RMUpload.DISPOSITION_RULE_FIELD %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DISPOSITION_RULE")) %></label></td>
<td><input type="text" id="<%= RMUpload.DISPOSITION_RULE_FIELD %>" name="<%= RMUpload.DISPOSITION_RULE_FIELD %>" value="<%= ServletUtil.makeHtmlSafe(l_rule == null ? "" : l_rule) %>"></td></tr>
<% } %>
<%= l_input == null ? "" : l_input.getInputs() %>
</table>
<%= l_input == null ? "" : l_input.getHiddenFields() %>
<p><input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_SAVE")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(RMUpload.CANCEL_TARGET)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_CANCEL")) %></a></p>
</form>
</body></html>
