<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.webui.*, com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.security.api.*, com.bridelin.storageServer.api.Parameters" %><%
	// Find a user: search the principals (a searchable property, text it contains, users and/or
	// groups), or pick from the user's contact list.
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	String l_error = (String) request.getAttribute("errormsg");
	String l_targetField = (String) request.getAttribute("targetField");
	String l_targetForm = (String) request.getAttribute("targetForm");
	ContactList l_contacts = (ContactList) request.getAttribute("userContactList");
	PropertyName[] l_props = PrincipalManager.getPreferredPrincipalManagerImpl(l_rd.getContext().getContextConfigData()).getSearchableProperties();
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("FIND_USER")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("FIND_USER")) %></h1>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<form method="post" action="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("searchTarget")) %>">
<input type="hidden" name="targetField" value="<%= ServletUtil.makeHtmlSafe(l_targetField == null ? "" : l_targetField) %>">
<input type="hidden" name="targetForm" value="<%= ServletUtil.makeHtmlSafe(l_targetForm == null ? "" : l_targetForm) %>">
<p><% for (int l_i = 0; l_i < l_props.length; l_i++) { %>
<label><input type="radio" name="property" value="<%= l_i %>"<%= l_i == 0 ? " checked" : "" %>> <%= ServletUtil.makeHtmlSafe(l_msgBun.getString("SEARCH_" + l_props[l_i].getName().toUpperCase())) %></label>
<input type="hidden" name="propname<%= l_i %>" value="<%= ServletUtil.makeHtmlSafe(l_props[l_i].getName()) %>">
<input type="hidden" name="propns<%= l_i %>" value="<%= ServletUtil.makeHtmlSafe(l_props[l_i].getNamespaceName()) %>">
<% } %></p>
<p><label><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("CONTAINS")) %> <input type="text" name="contains"></label>
<select name="scope">
<option value="/"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("USERS_AND_GROUPS")) %></option>
<option value="/users/"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("USERS")) %></option>
<option value="/groups/"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("GROUPS")) %></option>
</select>
<input type="hidden" name="vserver" value="<%= ServletUtil.makeHtmlSafe(l_rd.getVServer().getName()) %>">
<input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("SEARCH")) %>"></p>
</form>
<form method="post" action="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("contactTarget")) %>">
<input type="hidden" name="targetField" value="<%= ServletUtil.makeHtmlSafe(l_targetField == null ? "" : l_targetField) %>">
<input type="hidden" name="targetForm" value="<%= ServletUtil.makeHtmlSafe(l_targetForm == null ? "" : l_targetForm) %>">
<h2><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("CONTACT_LIST")) %></h2>
<% for (Principal l_contact : l_contacts.getMembers()) { %>
<label><input type="checkbox" name="contact" value="<%= ServletUtil.makeHtmlSafe(l_contact.getPrincipalID()) %>"> <%= ServletUtil.makeHtmlSafe(WebuiUtil.getPrincipalDisplayName(l_rd, l_contact.getPrincipalID())) %></label><br>
<% } %>
<input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("FIND_CONTACTS")) %>">
</form>
</body></html>
