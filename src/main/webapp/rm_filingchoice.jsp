<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.RequestData, com.bridelin.webui.mail.WUIMail, com.bridelin.webui.recordManagement.WUIEmailRecords, javax.mail.Message" %><%
	// What to file of a message with attachments: "messageFlag" 0 the message, 1 the message with
	// its attachments (email records), 2 + n attachment n alone (a record).
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	String l_error = (String) request.getAttribute("errormsg");
	Message l_msg = (Message) request.getAttribute(WUIEmailRecords.EMAIL_MESSAGE);
	String[] l_attachments = WUIMail.getAttachmentNames(l_msg);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_FILING_CHOICE")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_FILING_CHOICE")) %></h1>
<p><%= WUIMail.getSubjectDisplay(l_msg, l_msgBun) %></p>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<form method="post" action="<%= ServletUtil.makeHtmlSafe(WUIEmailRecords.getPrintMakeEmailRecordPath(l_msg, l_rd)) %>">
<p><input type="radio" id="flag0" name="messageFlag" value="0" checked> <label for="flag0"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_FILING_MESSAGE")) %></label></p>
<p><input type="radio" id="flag1" name="messageFlag" value="1"> <label for="flag1"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_FILING_ALL")) %></label></p>
<% for (int i = 0; i < l_attachments.length; i++) { %>
<p><input type="radio" id="flag<%= i + 3 %>" name="messageFlag" value="<%= i + 3 %>"> <label for="flag<%= i + 3 %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getFormattedString("EMAIL_FILING_ATTACHMENT", l_attachments[i] == null ? String.valueOf(i + 1) : l_attachments[i])) %></label></p>
<% } %>
<input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_NEXT")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(WUIEmailRecords.CANCEL)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_CANCEL")) %></a>
</form>
</body></html>
