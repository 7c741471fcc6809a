<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.*, com.bridelin.webui.classification.*, com.bridelin.storageServer.api.*, com.bridelin.storageServer.api.classification.DocumentClass" %><%
	// The advanced upload page (Upload.printUploadFileAdvanced): several files at once, posted
	// multipart to "formTarget"; with "showClassificationInUploadApplet", the folder's document classes,
	// each with its property inputs as on the basic page (the chosen class's values are saved).
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	FileSystemDirectory l_target = (FileSystemDirectory) request.getAttribute("fileSystemEntry");
	String l_error = (String) request.getAttribute("errormsg");
	String l_message = (String) request.getAttribute("message");
	String[] l_messageArgs = (String[]) request.getAttribute("messageArgs");
	DocumentClass[] l_classes = "true".equals(request.getAttribute(WUIClassificationAdmin.SHOW_CLASSIFICATION_IN_UPLOAD_APPLET))
		? l_target.getAllowedDocumentClasses() : null;
	DocumentClassInput[] l_docInputs = new DocumentClassInput[l_classes == null ? 0 : l_classes.length];
	for (int l_i = 0; l_i < l_docInputs.length; l_i++)
		l_docInputs[l_i] = new DocumentClassInput(DocumentClassInput.INPUT_FORM_NAME, DocumentClassInput.HIDDEN_FORM_NAME, l_classes[l_i], null, l_rd, null);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("UPLOAD_FILE")) %></title>
<% if (l_docInputs.length > 0) { %><script>function copyPropertyValues() {
<% for (DocumentClassInput l_docInput : l_docInputs) { %><%= l_docInput.getSubmitJavascripts() %>
<% } %>return true; }</script><% } %></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getFormattedString("UPLOAD_TO", l_target.getName())) %></h1>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<% if (l_message != null) { %><p><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_message)) %>
<% if (l_messageArgs != null) { %><a href="<%= ServletUtil.makeHtmlSafe(l_messageArgs[0]) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("BASIC_UPLOAD")) %></a><% } %></p><% } %>
<form name="<%= DocumentClassInput.INPUT_FORM_NAME %>" method="post" enctype="multipart/form-data" action="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("formTarget")) %>"<% if (l_docInputs.length > 0) { %> onsubmit="return copyPropertyValues()"<% } %>>
<input type="hidden" name="targetpath" value="<%= ServletUtil.makeHtmlSafe(l_target.getName()) %>">
<p><label><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("FILES")) %> <input type="file" name="files" multiple></label></p>
<p><label><input type="checkbox" name="overwrite" value="overwrite-true"> <%= ServletUtil.makeHtmlSafe(l_msgBun.getString("OVERWRITE_EXISTING")) %></label></p>
<% if (l_classes != null && l_classes.length > 0) { DocumentClass l_default = l_target.getDefaultAllowedDocumentClass(); %>
<p><label><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("DOCUMENT_CLASS")) %> <select name="docClass">
<% for (DocumentClass l_class : l_classes) { %><option value="<%= ServletUtil.makeHtmlSafe(l_class.getName()) %>"<%= l_class.equals(l_default) ? " selected" : "" %>><%= ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_class.getName(), l_msgBun)) %></option>
<% } %></select></label></p><% } %>
<% for (DocumentClassInput l_docInput : l_docInputs) { %>
<h2><%= ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_docInput.getDocumentClass().getName(), l_msgBun)) %></h2>
<table><% for (PropertyInput l_input : l_docInput.getPropertyInputs()) { %><%= l_input.getInputHTML() %>
<% } %></table>
<%= l_docInput.getHiddenFields() %>
<% } %>
<p><input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("UPLOAD")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("cancelTarget")) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("CANCEL")) %></a></p>
</form>
</body></html>
