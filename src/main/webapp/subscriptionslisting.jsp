<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.common.api.BridelinException, com.bridelin.util.api.ServletUtil, com.bridelin.webui.*, com.bridelin.storageServer.api.*" %><%
	// The user's subscriptions (WUISubscriptions.printSubscriptions) with their unsubscribe links;
	// when "allowcreate", a form subscribes the user to an entry ("subscribeTo") with the default
	// expiration (WUISubscriptions.getSubscriptionExpiration).
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	Subscription[] l_subs = (Subscription[]) request.getAttribute(WUISubscriptions.USER_SUBS);
	String l_stk = l_rd.getSecurityToken();
	String l_message = null;
	String l_subscribeTo = request.getParameter(WUISubscriptions.SUBSCRIBE_TO);
	if ("true".equals(request.getAttribute("allowcreate")) && l_subscribeTo != null && l_subscribeTo.trim().length() > 0) {
		FileSystemEntry l_target = null;
		try {
			l_target = FileSystem.getEntry(l_rd.getVirtualServer(), l_subscribeTo.trim(), false, l_rd.getContext());
		} catch (BridelinException l_e) {
			// not readable: no such entry for this user
		}
		if (l_target == null) {
			l_message = l_msgBun.getFormattedString("SUBSCRIBE_NO_ENTRY", l_subscribeTo);
		} else {
			l_target.createSubscription(l_rd.getUser().getPrincipalID(), WUISubscriptions.getSubscriptionExpiration(), l_rd.getContext());
			l_subs = FileSystem.getSubscriptions(l_rd.getUser().getPrincipalID(), l_rd.getContext());
		}
	}
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("SUBSCRIPTIONS")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getFormattedString("SUBSCRIPTIONS_OF", (String) request.getAttribute(WUISubscriptions.USER_NAME))) %></h1>
<% if (l_message != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_message) %></p><% } %>
<% if (l_subs == null || l_subs.length == 0) { %><p><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("NO_SUBSCRIPTIONS")) %></p><% } else { %>
<table>
<tr><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("NAME")) %></th><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPIRES")) %></th><th></th></tr>
<% for (Subscription l_sub : l_subs) { String l_name = l_sub.getEntry().getName(); %>
<tr><td><a href="<%= ServletUtil.makeHtmlSafe(WebuiServlet.getOpenPath(l_rd, l_sub.getEntry())) %>"><%= ServletUtil.makeHtmlSafe(l_name) %></a></td>
<td><%= ServletUtil.makeHtmlSafe(Subscription.DOES_NOT_EXPIRE.equals(l_sub.getExpiration()) ? l_msgBun.getString("NEVER") : l_rd.getDateFormat().format(l_sub.getExpiration())) %></td>
<td><a href="<%= ServletUtil.makeHtmlSafe(WUISubscriptions.getDeleteSubscriptionPath(l_sub.getID(), l_name, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("UNSUBSCRIBE")) %></a></td></tr>
<% } %>
</table><% } %>
<% if ("true".equals(request.getAttribute("allowcreate"))) { %>
<form method="post" action="<%= ServletUtil.makeHtmlSafe(WUISubscriptions.getPrintWebuiSubscriptionsPath(l_stk)) %>">
<p><label><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("SUBSCRIBE_TO")) %> <input type="text" name="<%= WUISubscriptions.SUBSCRIBE_TO %>"></label>
<input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("SUBSCRIBE")) %>"></p>
</form><% } %>
<p><a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(WUISubscriptions.CANCEL_TARGET)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("BACK")) %></a></p>
</body></html>
