<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.RequestData, com.bridelin.webui.WebuiUtil, com.bridelin.webui.recordManagement.WUIRecordsManagementAdmin, com.bridelin.storageServer.api.classification.ClassificationManager, com.bridelin.storageServer.properties.api.*, com.bridelin.storageServer.api.recordsManagement.records5015.RecordRelationshipPropertyDefinitionValidator" %><%
	// A records property: name and description (unless protected), validator class, related property
	// (record relationships), default value and the defined values.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	String l_error = (String) request.getAttribute("errormsg");
	String l_message = (String) request.getAttribute("message");
	String l_stk = l_rd.getSecurityToken();
	PropertyDefinition l_def = PropertyDefinitionManager.findPropertyDefinition(ClassificationManager.getDocumentClassPropertyNamespace(l_rd.getVirtualServer()),
		(String) request.getAttribute(WUIRecordsManagementAdmin.CLASSPROP_PARAM), l_rd.getContext());
	PropertyDefinitionValidator2 l_validator = l_def.getPropertyDefinitionValidator2();
	Object[] l_choices = (l_validator == null) ? null : l_validator.getValueChoices();
	Object l_default = (l_validator == null) ? null : l_validator.getDefaultValue();
	int l_single = PropertyDefinition.singleDatatype(l_def.getDatatype());
	String l_name = ServletUtil.makeHtmlSafe(l_def.getPropertyName());
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_EDIT_PROPERTY")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_EDIT_PROPERTY")) %>: <%= ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_def.getPropertyName(), l_msgBun)) %></h1>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<% if (l_message != null) { %><p class="message"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_message)) %></p><% } %>
<form method="post" action="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("formTarget")) %>">
<input type="hidden" name="<%= WUIRecordsManagementAdmin.CLASSPROP_PARAM %>" value="<%= l_name %>">
<input type="hidden" name="programmableChooser" value="custom">
<table>
<tr><td><label for="name"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_NAME")) %></label></td><td><% if (l_def.isProtected()) { %><%= l_name %><% } else { %><input type="text" id="name" name="name" value="<%= l_name %>"><% } %></td></tr>
<tr><td><label for="description"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DESCRIPTION")) %></label></td><td><% if (l_def.isProtected()) { %><%= ServletUtil.makeHtmlSafe(l_def.getDescription() == null ? "" : l_def.getDescription()) %><% } else { %><input type="text" id="description" name="description" value="<%= ServletUtil.makeHtmlSafe(l_def.getDescription() == null ? "" : l_def.getDescription()) %>"><% } %></td></tr>
<tr><td><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DATATYPE")) %></td><td><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DATATYPE_" + l_single)) %><%= l_single != l_def.getDatatype() ? ServletUtil.makeHtmlSafe(" (" + l_msgBun.getString("RM_MULTIVALUE") + ")") : "" %></td></tr>
<tr><td><label for="programmable"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_VALIDATOR")) %></label></td><td><input type="text" id="programmable" name="programmable" size="70" value="<%= ServletUtil.makeHtmlSafe(l_validator == null ? "" : l_validator.getClass().getName()) %>"></td></tr>
<% if (l_validator instanceof RecordRelationshipPropertyDefinitionValidator) { String l_related = ((RecordRelationshipPropertyDefinitionValidator) l_validator).getRelatedPropertyName(); %>
<tr><td><label for="relatedprop"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_RELATED_PROPERTY")) %></label></td><td><input type="text" id="relatedprop" name="relatedprop" value="<%= ServletUtil.makeHtmlSafe(l_related == null ? "" : l_related) %>"></td></tr>
<% } %>
<% if (l_choices != null && l_choices.length > 0) { %>
<tr><td><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DEFAULT_VALUE")) %></td><td>
<% for (Object l_choice : l_choices) { String l_value = ServletUtil.makeHtmlSafe(String.valueOf(l_choice)); %>
<label><input type="radio" name="defaultvalue" value="<%= l_value %>"<%= l_choice.equals(l_default) ? " checked" : "" %>> <%= l_value %></label>
<a href="<%= ServletUtil.makeHtmlSafe(WUIRecordsManagementAdmin.getRMPropValueDelete(l_def, String.valueOf(l_choice), l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("DELETE")) %></a><br>
<% } %></td></tr>
<% } %>
</table>
<p><input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_SAVE")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("cancelTarget")) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_CANCEL")) %></a></p>
</form>
<% if (l_validator instanceof PropertyDefinitionValidatorBase && l_single != 5 && l_single != 7) { %>
<p><a href="<%= ServletUtil.makeHtmlSafe(WUIRecordsManagementAdmin.getRMPropDefineValue(l_def, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DEFINE_VALUE")) %></a></p>
<% } %>
</body></html>
