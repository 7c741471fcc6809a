<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.RequestData, com.bridelin.webui.WebuiUtil, com.bridelin.webui.recordManagement.WUIRecordsManagementAdmin, com.bridelin.storageServer.api.classification.*, com.bridelin.storageServer.api.classification.properties.DocumentClassProperty, com.bridelin.storageServer.properties.api.*" %><%
	// A records template: which properties it has, and whether each is mandatory and deleteable.
	// The checked properties go back as one list in "hiddenProperties" (names joined by DELIMITER).
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	String l_error = (String) request.getAttribute("errormsg");
	String[] l_errorArgs = (String[]) request.getAttribute("errorArgs");
	String l_className = (String) request.getAttribute(WUIRecordsManagementAdmin.DOCCLASS_PARAM);
	DocumentClass l_class = ClassificationManager.findDocumentClass(l_className, l_rd.getVirtualServer(), l_rd.getContext());
	List<PropertyDefinition> l_defs = new ArrayList<PropertyDefinition>();
	Set<String> l_inClass = new HashSet<String>();
	Map<String, DocumentClassProperty> l_classProps = new HashMap<String, DocumentClassProperty>();
	if (l_class != null) {
		for (DocumentClassProperty l_p : l_class.getDocumentClassProperties()) {
			PropertyDefinition l_def = l_p.getDefinition(l_rd.getContext());
			l_defs.add(l_def);
			l_inClass.add(l_def.getPropertyName());
			l_classProps.put(l_def.getPropertyName(), l_p);
		}
	}
	List<PropertyDefinition> l_others = new ArrayList<PropertyDefinition>();
	for (PropertyDefinition l_def : PropertyDefinitionManager.getPropertyDefinitions(ClassificationManager.getDocumentClassPropertyNamespace(l_rd.getVirtualServer())))
		if (!l_inClass.contains(l_def.getPropertyName()))
			l_others.add(l_def);
	Collections.sort(l_others, new Comparator<PropertyDefinition>() {
		public int compare(PropertyDefinition p_a, PropertyDefinition p_b) { return p_a.getPropertyName().compareTo(p_b.getPropertyName()); } });
	l_defs.addAll(l_others);
	String l_title = WebuiUtil.translateObjectName(l_className, l_msgBun);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_title) %></title>
<script>
function listProperties(p_form) {
	var l_names = [];
	var l_boxes = p_form.elements["include"];
	if (l_boxes && l_boxes.length === undefined) l_boxes = [l_boxes];
	for (var i = 0; l_boxes && i < l_boxes.length; i++)
		if (l_boxes[i].checked) l_names.push(encodeURIComponent(l_boxes[i].value));
	p_form.elements["hiddenProperties"].value = l_names.join("<%= WUIRecordsManagementAdmin.DELIMITER %>");
	return true;
}
</script></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_TEMPLATE")) %>: <%= ServletUtil.makeHtmlSafe(l_title) %></h1>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_errorArgs != null ? l_msgBun.getFormattedString(l_error, (Object[]) l_errorArgs) : l_msgBun.getString(l_error)) %></p><% } %>
<form method="post" action="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("formTarget")) %>" onsubmit="return listProperties(this)">
<input type="hidden" name="<%= WUIRecordsManagementAdmin.DOCCLASS_PARAM %>" value="<%= ServletUtil.makeHtmlSafe(l_className) %>">
<input type="hidden" name="hiddenProperties" value="">
<table>
<tr><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_IN_TEMPLATE")) %></th><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_PROPERTY")) %></th><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_MANDATORY")) %></th><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DELETEABLE")) %></th></tr>
<% for (PropertyDefinition l_def : l_defs) {
	String l_name = l_def.getPropertyName();
	DocumentClassProperty l_p = l_classProps.get(l_name);
	boolean l_mandatory = l_p != null && l_p.isMandatory();
	boolean l_deleteable = l_p == null || l_p.isDeleteable();
	String l_safe = ServletUtil.makeHtmlSafe(l_name); %>
<tr><td><input type="checkbox" name="include" value="<%= l_safe %>"<%= l_p != null ? " checked" : "" %>></td>
<td><%= ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_name, l_msgBun)) %></td>
<td><select name="<%= l_safe %>@MANDATORY"><option value="Yes"<%= l_mandatory ? " selected" : "" %>><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("YES")) %></option><option value="No"<%= l_mandatory ? "" : " selected" %>><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("NO")) %></option></select></td>
<td><select name="<%= l_safe %>@DELETEABLE"><option value="Yes"<%= l_deleteable ? " selected" : "" %>><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("YES")) %></option><option value="No"<%= l_deleteable ? "" : " selected" %>><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("NO")) %></option></select></td></tr>
<% } %>
</table>
<p><input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_SAVE")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("cancelTarget")) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_CANCEL")) %></a></p>
</form>
</body></html>
