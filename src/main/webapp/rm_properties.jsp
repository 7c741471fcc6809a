<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.RequestData, com.bridelin.webui.WebuiUtil, com.bridelin.webui.recordManagement.WUIRecordsManagementAdmin, com.bridelin.storageServer.api.classification.ClassificationManager, com.bridelin.storageServer.properties.api.*, com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015" %><%
	// The records properties (the document class properties), with their edit, value and delete links.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	String l_error = (String) request.getAttribute("errormsg");
	String l_message = (String) request.getAttribute("message");
	String l_stk = l_rd.getSecurityToken();
	// the records templates bring their properties along when first asked for
	RecordsManager5015.getRecordCategoryDocumentClass(l_rd.getVirtualServer(), l_rd.getContext());
	RecordsManager5015.getRecordFolderDocumentClass(l_rd.getVirtualServer(), l_rd.getContext());
	RecordsManager5015.getRecordDocumentClass(l_rd.getVirtualServer(), l_rd.getContext());
	RecordsManager5015.getEmailRecordDocumentClass(l_rd.getVirtualServer(), l_rd.getContext());
	RecordsManager5015.getPhysicalRecordDocumentClass(l_rd.getVirtualServer(), l_rd.getContext());
	RecordsManager5015.getDefaultAccedeDocumentClass(l_rd.getVirtualServer(), l_rd.getContext());
	PropertyDefinition[] l_defs = PropertyDefinitionManager.getPropertyDefinitions(ClassificationManager.getDocumentClassPropertyNamespace(l_rd.getVirtualServer()));
	Arrays.sort(l_defs, new Comparator<PropertyDefinition>() {
		public int compare(PropertyDefinition p_a, PropertyDefinition p_b) { return p_a.getPropertyName().compareTo(p_b.getPropertyName()); } });
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_PROPERTIES")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_PROPERTIES")) %></h1>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<% if (l_message != null) { %><p class="message"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_message)) %></p><% } %>
<p><a href="<%= ServletUtil.makeHtmlSafe(WUIRecordsManagementAdmin.getRMPropCreate(l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_CREATE_PROPERTY")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(WUIRecordsManagementAdmin.getRMTemplatesList(l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_TEMPLATES")) %></a></p>
<table>
<tr><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_PROPERTY")) %></th><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DATATYPE")) %></th><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DESCRIPTION")) %></th><th></th></tr>
<% for (PropertyDefinition l_def : l_defs) {
	int l_single = PropertyDefinition.singleDatatype(l_def.getDatatype()); %>
<tr><td><a href="<%= ServletUtil.makeHtmlSafe(WUIRecordsManagementAdmin.getRMPropEdit(l_def, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_def.getPropertyName(), l_msgBun)) %></a></td>
<td><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DATATYPE_" + l_single)) %><%= l_single != l_def.getDatatype() ? ServletUtil.makeHtmlSafe(" (" + l_msgBun.getString("RM_MULTIVALUE") + ")") : "" %></td>
<td><%= ServletUtil.makeHtmlSafe(l_def.getDescription() == null ? "" : l_def.getDescription()) %></td>
<td><% if (l_def.getPropertyDefinitionValidator2() instanceof PropertyDefinitionValidatorBase && l_single != 5 && l_single != 7) { %><a href="<%= ServletUtil.makeHtmlSafe(WUIRecordsManagementAdmin.getRMPropDefineValue(l_def, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DEFINE_VALUE")) %></a> <% } %>
<% if (!l_def.isProtected()) { %><a href="<%= ServletUtil.makeHtmlSafe(WUIRecordsManagementAdmin.getRMPropDelete(l_def, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("DELETE")) %></a><% } %></td></tr>
<% } %>
</table>
</body></html>
