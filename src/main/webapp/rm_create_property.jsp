<%@ page contentType="text/html; charset=UTF-8" import="java.util.HashMap, com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.storageServer.properties.api.PropertyDefinitionValidatorBase" %><%
	// New records property: name, description, datatype (single-value code + "multivalue"), validator class.
	// "erroredHashMap" holds what was entered when the page comes back with an error.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	String l_error = (String) request.getAttribute("errormsg");
	HashMap l_entered = (HashMap) request.getAttribute("erroredHashMap");
	if (l_entered == null) {
		l_entered = new HashMap();
		l_entered.put("programmable", PropertyDefinitionValidatorBase.class.getName());
	}
	String l_name = (String) l_entered.get("name");
	String l_description = (String) l_entered.get("description");
	String l_datatype = (String) l_entered.get("datatype");
	String l_programmable = (String) l_entered.get("programmable");
	boolean l_multi = "yes".equals(l_entered.get("multivalue"));
	int[] l_types = { 9, 1, 3, 11, 5, 7 };
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_CREATE_PROPERTY")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_CREATE_PROPERTY")) %></h1>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<form method="post" action="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("formTarget")) %>">
<table>
<tr><td><label for="name"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_NAME")) %></label></td><td><input type="text" id="name" name="name" value="<%= ServletUtil.makeHtmlSafe(l_name == null ? "" : l_name) %>"></td></tr>
<tr><td><label for="description"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DESCRIPTION")) %></label></td><td><input type="text" id="description" name="description" value="<%= ServletUtil.makeHtmlSafe(l_description == null ? "" : l_description) %>"></td></tr>
<tr><td><label for="datatype"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DATATYPE")) %></label></td><td><select id="datatype" name="datatype">
<% for (int l_type : l_types) { %><option value="<%= l_type %>"<%= String.valueOf(l_type).equals(l_datatype) ? " selected" : "" %>><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DATATYPE_" + l_type)) %></option><% } %>
</select></td></tr>
<tr><td><label for="multivalue"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_MULTIVALUE")) %></label></td><td><input type="checkbox" id="multivalue" name="multivalue" value="yes"<%= l_multi ? " checked" : "" %>></td></tr>
<tr><td><label for="programmable"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_VALIDATOR")) %></label></td><td><input type="text" id="programmable" name="programmable" size="70" value="<%= ServletUtil.makeHtmlSafe(l_programmable == null ? "" : l_programmable) %>"></td></tr>
</table>
<p><input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_SAVE")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("cancelTarget")) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_CANCEL")) %></a></p>
</form>
</body></html>
