<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.webui.*, com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil" %><%
	// The frameset: the view of the request's entry (the directory listing or a file's details), or
	// for the portal's upload request (Portal.printUpload) the upload page.
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	String l_entryName = (l_rd.getEntryName() == null || l_rd.getEntryName().equals("")) ? "/" : l_rd.getEntryName();
	String l_framed = Portal.SUBACTION_PRINT_FILE_UPLOAD.equals(l_rd.getSubaction())
		? Upload.getPrintUploadPath(l_rd.getUser(), l_entryName, l_rd.getGoBackTo(), l_rd.getSecurityToken(), l_rd.getContext())
		: WebuiServlet.getViewPath(l_entryName, l_rd.getSecurityToken());
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_entryName) %></title></head>
<frameset rows="*">
<frame name="rightframe" src="<%= ServletUtil.makeHtmlSafe(l_framed) %>">
<noframes><a href="<%= ServletUtil.makeHtmlSafe(l_framed) %>"><%= ServletUtil.makeHtmlSafe(l_entryName) %></a></noframes>
</frameset>
</html>
