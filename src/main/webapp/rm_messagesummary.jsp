<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.RequestData, com.bridelin.webui.mail.WUIMail, com.bridelin.webui.recordManagement.WUIEmailRecords, javax.mail.Message" %><%
	// One message ("emailMessage"): its headers and attachments, and what can be done with it.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	String l_error = (String) request.getAttribute("errormsg");
	Message l_msg = (Message) request.getAttribute(WUIEmailRecords.EMAIL_MESSAGE);
	String[] l_attachments = WUIMail.getAttachmentNames(l_msg);
	Object l_content = l_msg.getContent();
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= WUIMail.getSubjectDisplay(l_msg, l_msgBun) %></title></head>
<body>
<h1><%= WUIMail.getSubjectDisplay(l_msg, l_msgBun) %></h1>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<table>
<tr><td><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("SENDER")) %>:</td><td><%= WUIMail.getFromDisplay(l_msg) %></td></tr>
<tr><td><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("TO")) %>:</td><td><%= WUIMail.getToDisplay(l_msg) %></td></tr>
<tr><td><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("CC")) %>:</td><td><%= WUIMail.getCCDisplay(l_msg) %></td></tr>
<tr><td><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("SENT")) %>:</td><td><%= ServletUtil.makeHtmlSafe(WUIMail.getSentDisplay(l_msg, l_rd.getDateFormat())) %></td></tr>
<tr><td><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_RECEIVED")) %>:</td><td><%= ServletUtil.makeHtmlSafe(WUIMail.getRecievedDisplay(l_msg, l_rd.getDateFormat())) %></td></tr>
<tr><td><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_ATTACHMENTS")) %>:</td><td><% for (int i = 0; i < l_attachments.length; i++) { %><%= i > 0 ? "<br>" : "" %><%= ServletUtil.makeHtmlSafe(l_attachments[i] == null ? "" : l_attachments[i]) %><% } %></td></tr>
</table>
<% if (l_msg.isMimeType("text/plain") && l_content instanceof String) { %><pre><%= ServletUtil.makeHtmlSafe((String) l_content) %></pre><% } %>
<p><a href="<%= ServletUtil.makeHtmlSafe(WUIEmailRecords.getPrintEmailFilingChoice(l_msg, l_rd)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_FILE_AS_RECORD")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(WUIEmailRecords.CANCEL)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_BACK")) %></a></p>
</body></html>
