<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.util.api.ServletUtil, com.bridelin.webui.portlet.PortletRequestData, com.bridelin.webui.portlet.common.PortletUtil" %><%
	// The help mode of the portlet that includes this page.
	PortletRequestData l_rd = (PortletRequestData) request.getAttribute(PortletRequestData.REQ_ATTR_NAME);
%><p><%= ServletUtil.makeHtmlSafe(PortletUtil.getUserMessageBundle(l_rd.getUser()).getString("PORTLET_BOOKMARKS_HELP")) %></p>
