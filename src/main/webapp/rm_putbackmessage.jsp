<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.RequestData, com.bridelin.webui.recordManagement.WUIEmailRecords" %><%
	// Putting the email record (the request's entry) back as a message: the user's mail folders
	// ("folderNames"), the saved one ("folderName") chosen.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	String l_error = (String) request.getAttribute("errormsg");
	String[] l_folders = (String[]) request.getAttribute(WUIEmailRecords.FOLDER_NAMES);
	String l_chosen = (String) request.getAttribute(WUIEmailRecords.FOLDER_NAME);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_PUT_BACK")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_PUT_BACK")) %></h1>
<p><%= ServletUtil.makeHtmlSafe(l_rd.getEntryName()) %></p>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<form method="post" action="<%= ServletUtil.makeHtmlSafe(WUIEmailRecords.getPutBackPath(l_rd)) %>">
<label for="<%= WUIEmailRecords.FOLDER_NAME %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_FOLDER")) %></label>
<select id="<%= WUIEmailRecords.FOLDER_NAME %>" name="<%= WUIEmailRecords.FOLDER_NAME %>">
<% for (int i = 0; i < l_folders.length; i++) { %><option value="<%= ServletUtil.makeHtmlSafe(l_folders[i]) %>"<%= l_folders[i].equals(l_chosen) ? " selected" : "" %>><%= ServletUtil.makeHtmlSafe(l_folders[i]) %></option>
<% } %></select>
<input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_PUT_BACK")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(WUIEmailRecords.CANCEL)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_CANCEL")) %></a>
</form>
</body></html>
