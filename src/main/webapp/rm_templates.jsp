<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.RequestData, com.bridelin.webui.WebuiUtil, com.bridelin.webui.recordManagement.WUIRecordsManagementAdmin, com.bridelin.storageServer.api.classification.DocumentClass, com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015" %><%
	// The records templates (the records document classes) the user may edit, each with its edit link.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	String l_error = (String) request.getAttribute("errormsg");
	String l_message = (String) request.getAttribute("message");
	String l_stk = l_rd.getSecurityToken();
	DocumentClass[] l_classes = {
		RecordsManager5015.getRecordCategoryDocumentClass(l_rd.getVirtualServer(), l_rd.getContext()),
		RecordsManager5015.getRecordFolderDocumentClass(l_rd.getVirtualServer(), l_rd.getContext()),
		RecordsManager5015.getRecordDocumentClass(l_rd.getVirtualServer(), l_rd.getContext()),
		RecordsManager5015.getEmailRecordDocumentClass(l_rd.getVirtualServer(), l_rd.getContext()),
		RecordsManager5015.getPhysicalRecordDocumentClass(l_rd.getVirtualServer(), l_rd.getContext()),
		RecordsManager5015.getDefaultAccedeDocumentClass(l_rd.getVirtualServer(), l_rd.getContext()) };
	boolean[] l_mayEdit = { l_rd.canModifyRCTemplate(), l_rd.canModifyRFTemplate(), l_rd.canModifyRecordTemplate(),
		l_rd.canModifyERTemplate(), l_rd.canModifyPRTemplate(), l_rd.canModifyAccedeTemplate() };
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_TEMPLATES")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_TEMPLATES")) %></h1>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<% if (l_message != null) { %><p class="message"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_message)) %></p><% } %>
<ul>
<% for (int i = 0; i < l_classes.length; i++) { if (l_classes[i] == null || !l_mayEdit[i]) continue; %>
<li><a href="<%= ServletUtil.makeHtmlSafe(WUIRecordsManagementAdmin.getRMTemplateEdit(l_classes[i], l_stk)) %>"><%= ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_classes[i].getName(), l_msgBun)) %></a></li>
<% } %>
</ul>
<p><a href="<%= ServletUtil.makeHtmlSafe(WUIRecordsManagementAdmin.getRMPropsList(l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_PROPERTIES")) %></a></p>
</body></html>
