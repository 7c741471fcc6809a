<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.*, com.bridelin.webui.classification.*, com.bridelin.storageServer.api.*, com.bridelin.storageServer.api.classification.*" %><%
	// The basic upload page (Upload.printUploadFileBasic): file fields, and the inputs of the
	// document class "docClass" when one is chosen; posts multipart to "formTarget". Links to the advanced page.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	FileSystemEntry l_target = (FileSystemEntry) request.getAttribute("fileSystemEntry");
	String l_error = (String) request.getAttribute("errormsg");
	Map l_uploadErrors = (Map) request.getAttribute("uploadErrors");
	Map l_uploadErrorArgs = (Map) request.getAttribute("uploadErrorArgs");
	Object l_number = request.getAttribute("numbertoupload");
	int l_count = (l_number instanceof Integer) ? Math.max(1, ((Integer) l_number).intValue()) : 1;
	String l_docClassName = (String) request.getAttribute("docClass");
	DocumentClass l_docClass = (l_docClassName == null) ? null
		: ClassificationManager.findDocumentClass(l_docClassName, l_rd.getVirtualServer(), l_rd.getContext());
	DocumentClassInput l_docInput = (l_docClass == null) ? null : new DocumentClassInput(DocumentClassInput.INPUT_FORM_NAME,
		DocumentClassInput.HIDDEN_FORM_NAME, l_docClass, null, l_rd, null);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("UPLOAD_FILE")) %></title>
<% if (l_docInput != null) { %><script>function copyPropertyValues() {
<%= l_docInput.getSubmitJavascripts() %>
return true; }</script><% } %></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getFormattedString("UPLOAD_TO", l_target.getName())) %></h1>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<% if (l_uploadErrors != null) { for (Object l_key : l_uploadErrors.keySet()) { if ("NO_ERROR".equals(l_key)) continue;
	String[] l_args = (l_uploadErrorArgs == null) ? null : (String[]) l_uploadErrorArgs.get(l_key); %>
<p class="error"><%= ServletUtil.makeHtmlSafe(l_args == null ? l_msgBun.getString((String) l_key) : l_msgBun.getFormattedString((String) l_key, (Object[]) l_args)) %>
<% for (Object l_file : (Collection) l_uploadErrors.get(l_key)) { if (l_file != null) { %> <%= ServletUtil.makeHtmlSafe(l_file.toString()) %><% } } %></p>
<% } } %>
<form name="<%= DocumentClassInput.INPUT_FORM_NAME %>" method="post" enctype="multipart/form-data" action="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("formTarget")) %>"<% if (l_docInput != null) { %> onsubmit="return copyPropertyValues()"<% } %>>
<input type="hidden" name="targetpath" value="<%= ServletUtil.makeHtmlSafe(l_target.getName()) %>">
<% for (int l_i = 1; l_i <= l_count; l_i++) { %><p><label><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("FILE")) %> <input type="file" name="upload<%= l_i %>"></label></p>
<% } if (l_count == 1 && l_target instanceof FileSystemDirectory) { %>
<p><label><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("NEW_FILE_NAME")) %> <input type="text" name="newfilename"></label></p><% } %>
<p><label><input type="checkbox" name="overwrite" value="overwrite-true"> <%= ServletUtil.makeHtmlSafe(l_msgBun.getString("OVERWRITE_EXISTING")) %></label></p>
<% if (l_docInput != null) { %>
<input type="hidden" name="docClass" value="<%= ServletUtil.makeHtmlSafe(l_docClass.getName()) %>">
<h2><%= ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_docClass.getName(), l_msgBun)) %></h2>
<table><% for (PropertyInput l_input : l_docInput.getPropertyInputs()) { %><%= l_input.getInputHTML() %>
<% } %></table>
<%= l_docInput.getHiddenFields() %>
<% } %>
<p><input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("UPLOAD")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("cancelTarget")) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("CANCEL")) %></a></p>
</form>
<% if (Upload.isAdvancedEnabled(l_target)) { %><p><a href="<%= ServletUtil.makeHtmlSafe(Upload.getPrintUploadAdvancedPath(l_target.getName(), l_rd.getGoBackTo(), l_rd.getSecurityToken())) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("ADVANCED_UPLOAD")) %></a></p><% } %>
</body></html>
