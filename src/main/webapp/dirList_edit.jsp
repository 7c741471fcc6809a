<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.portlet.PortletRequestData, com.bridelin.webui.portlet.common.PortletUtil" %><%
	// The directory list portlet's edit mode (DirListPortlet.doEdit): the BaseDirectory preference,
	// saved through the action URL "p_saveUrl" (DirListPortlet.doAction, which refuses a folder that
	// isn't there and says so in the render parameter "p_directory_not_exist").
	PortletRequestData l_rd = (PortletRequestData) request.getAttribute(PortletRequestData.REQ_ATTR_NAME);
	MessageBundle l_msgBun = PortletUtil.getUserMessageBundle(l_rd.getUser());
%>
<% if ("true".equals(request.getParameter("p_directory_not_exist"))) { %>
<p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PORTLET_DIRECTORY_NOT_FOUND")) %></p>
<% } %>
<form method="post" action="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("p_saveUrl")) %>">
<p><label><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PORTLET_BASE_DIRECTORY")) %>
<input type="text" name="BaseDirectory" value="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("p_BaseDirectory")) %>"></label>
<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PORTLET_BASE_DIRECTORY_EMPTY")) %></p>
<p><input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PORTLET_SAVE")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute("p_cancelUrl")) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PORTLET_CANCEL")) %></a></p>
</form>
