<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.WebuiUtil, com.bridelin.storageServer.api.FileSystemDirectory, com.bridelin.storageServer.api.classification.DocumentClass" %><%
	// Choosing the document class of an upload (Upload.printChooseDocClass): the folder's allowed
	// classes; "docClass" goes to "formTarget" (subaction printwithclassification).
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	FileSystemDirectory l_target = (FileSystemDirectory) request.getAttribute("fileSystemEntry");
	String l_error = (String) request.getAttribute("errormsg");
	DocumentClass l_default = l_target.getDefaultAllowedDocumentClass();
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("CHOOSE_DOCUMENT_CLASS")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getFormattedString("UPLOAD_TO", l_target.getName())) %></h1>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<form method="post" action="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("formTarget")) %>">
<p><label><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("CHOOSE_DOCUMENT_CLASS")) %> <select name="docClass">
<% for (DocumentClass l_class : l_target.getAllowedDocumentClasses()) { %><option value="<%= ServletUtil.makeHtmlSafe(l_class.getName()) %>"<%= l_class.equals(l_default) ? " selected" : "" %>><%= ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_class.getName(), l_msgBun)) %></option>
<% } %></select></label></p>
<p><input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("NEXT")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("cancelTarget")) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("CANCEL")) %></a></p>
</form>
</body></html>
