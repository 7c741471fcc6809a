<%@ page contentType="text/html; charset=UTF-8" import="java.util.Arrays, com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.AbilityComparator, com.bridelin.webui.RequestData, com.bridelin.webui.WebuiUtil, com.bridelin.storageServer.security.api.roles.*" %><%
	// Define an ability as a value of a property: a new ability ("newability") or an existing one
	// ("existingability"), the abilities in AbilityComparator's order.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	String l_prop = (String) request.getAttribute("classProp");
	Ability[] l_abilities = RolesManager.getAbilities(l_rd.getVirtualServer(), l_rd.getContext());
	Arrays.sort(l_abilities, new AbilityComparator(AbilityComparator.ORDER_ASCENDING, l_msgBun));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DEFINE_VALUE")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DEFINE_VALUE")) %>: <%= ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_prop, l_msgBun)) %></h1>
<form method="post" action="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("formTarget")) %>">
<input type="hidden" name="classProp" value="<%= ServletUtil.makeHtmlSafe(l_prop) %>">
<p><label for="existingability"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_EXISTING_ABILITY")) %></label> <select id="existingability" name="existingability">
<% for (Ability l_ability : l_abilities) { %><option value="<%= ServletUtil.makeHtmlSafe(l_ability.getName()) %>"><%= ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_ability.getName(), l_msgBun)) %></option>
<% } %></select> <input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_SAVE")) %>"></p>
</form>
<form method="post" action="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("formTarget")) %>">
<input type="hidden" name="classProp" value="<%= ServletUtil.makeHtmlSafe(l_prop) %>">
<p><label for="newability"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_NEW_ABILITY")) %></label> <input type="text" id="newability" name="newability"> <input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_SAVE")) %>"></p>
</form>
<p><a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("cancelTarget")) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_CANCEL")) %></a></p>
</body></html>
