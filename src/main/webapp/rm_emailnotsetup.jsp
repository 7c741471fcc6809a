<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.RequestData, com.bridelin.webui.recordManagement.WUIEmailRecords, com.bridelin.security.api.UserBase, com.bridelin.storageServer.api.Parameters" %><%
	// The user's mail store could not be read: the message, and the user's mail settings (the user
	// properties WUIEmailRecords reads), which this form saves through WUIEmailRecords' setters.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	UserBase l_user = l_rd.getUser();
	String l_error = (String) request.getAttribute("errormsg");
	String l_message = (String) request.getAttribute("message");
	boolean l_saved = false;
	if (request.getParameter("saveEmailSettings") != null) {
		WUIEmailRecords.setUserRMEmailServer(ServletUtil.getStringParameter(request, "emailServer", "").trim(), l_user, l_rd.getContext());
		WUIEmailRecords.setUserRMEmailUsername(ServletUtil.getStringParameter(request, "emailUsername", "").trim(), l_user, l_rd.getContext());
		WUIEmailRecords.setUserRMEmailPassword(ServletUtil.getStringParameter(request, "emailPassword", ""), l_user, l_rd.getContext());
		WUIEmailRecords.setUserRMEmailFolder(ServletUtil.getStringParameter(request, "emailFolder", "").trim(), l_user, l_rd.getContext());
		WUIEmailRecords.setAlwaysDeleteMessages(request.getParameter("emailDelete") != null, l_user, l_rd.getContext());
		l_saved = true;
	}
	String l_listPath = WUIEmailRecords.getPrintEmailListingPath(l_rd.getSecurityToken());
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_SETTINGS")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_SETTINGS")) %></h1>
<% if (l_saved) { %>
<p><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_SETTINGS_SAVED")) %></p>
<p><a href="<%= ServletUtil.makeHtmlSafe(l_listPath) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_SHOW_MESSAGES")) %></a></p>
<% } else { %>
<% if (l_message != null) { %><p><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_message)) %></p><% } %>
<p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error != null ? l_error : "EMAIL_NOT_SET_UP")) %></p>
<form method="post" action="<%= ServletUtil.makeHtmlSafe(l_listPath) %>">
<input type="hidden" name="saveEmailSettings" value="true">
<table>
<tr><td><label for="emailServer"><%= ServletUtil.makeHtmlSafe(l_msgBun.getFormattedString("EMAIL_SERVER", Parameters.getMailHost())) %></label></td>
<td><input type="text" id="emailServer" name="emailServer" value="<%= ServletUtil.makeHtmlSafe(WUIEmailRecords.getUserRMEmailServer(l_user, l_rd.getContext())) %>"></td></tr>
<tr><td><label for="emailUsername"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_USERNAME")) %></label></td>
<td><input type="text" id="emailUsername" name="emailUsername" value="<%= ServletUtil.makeHtmlSafe(WUIEmailRecords.getUserRMEmailUsername(l_user, l_rd.getContext())) %>"></td></tr>
<tr><td><label for="emailPassword"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_PASSWORD")) %></label></td>
<td><input type="password" id="emailPassword" name="emailPassword"></td></tr>
<tr><td><label for="emailFolder"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_FOLDER")) %></label></td>
<td><input type="text" id="emailFolder" name="emailFolder" value="<%= ServletUtil.makeHtmlSafe(WUIEmailRecords.getUserRMEmailFolder(l_user, l_rd.getContext())) %>"></td></tr>
<tr><td><label for="emailDelete"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_ALWAYS_DELETE")) %></label></td>
<td><input type="checkbox" id="emailDelete" name="emailDelete"<%= WUIEmailRecords.shouldAlwaysDeleteMessages(l_user, l_rd.getContext()) ? " checked" : "" %>></td></tr>
</table>
<input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_SAVE")) %>">
</form>
<% } %>
</body></html>
