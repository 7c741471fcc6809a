<%@ page contentType="text/html; charset=UTF-8" import="java.text.DateFormat, com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.*, com.bridelin.webui.classification.*, com.bridelin.storageServer.api.*, com.bridelin.storageServer.api.classification.DocumentClass, com.bridelin.storageServer.permissions.api.AccessControlEntry, com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015, com.bridelin.webui.recordManagement.WUIEmailRecords" %><%
	// An entry's details (Details.printDetails): its properties, versions, document class values
	// and permissions, the latter as WUIPermissions gives them.
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	FileSystemEntry l_entry = l_rd.getEntry();
	String l_error = (String) request.getAttribute("errormsg");
	String l_status = (String) request.getAttribute(Details.PARAM_STATUS_MSG);
	// TaskUi's single-record tasks come back here with their message as "msgString".
	if (l_status == null) l_status = (String) request.getAttribute("msgString");
	DateFormat l_dates = l_rd.getDateFormat();
	DocumentClass l_docClass = l_entry.getDocumentClass();
	String l_stk = l_rd.getSecurityToken();
	// Back goes to the page that goBackTo names; with none, to the folder (for a file,
	// getBackPath would name this page again).
	String l_back = l_rd.getGoBackTo().equals("") ? WebuiUtil.getCancelPath(l_entry, l_stk) : WebuiUtil.getBackPath(l_rd, l_entry.getName());
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("DETAILS")) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_msgBun.getFormattedString("DETAILS_OF", l_entry.getName())) %></h1>
<% if (l_error != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_error)) %></p><% } %>
<% if (l_status != null) { %><p><%= l_status %></p><% } %>
<p><a href="<%= ServletUtil.makeHtmlSafe(l_back) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("BACK")) %></a>
<% if (l_entry instanceof FileSystemFile) { %>| <a href="<%= ServletUtil.makeHtmlSafe(WebuiServlet.getOpenPath(l_rd, l_entry)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("OPEN")) %></a><% } %></p>
<h2><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PROPERTIES")) %></h2>
<table>
<tr><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("NAME")) %></th><td><%= ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_entry.getName())) %></td></tr>
<tr><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("LOCATION")) %></th><td><%= ServletUtil.makeHtmlSafe(l_entry.getName()) %></td></tr>
<tr><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("SIZE")) %></th><td><%= ServletUtil.makeHtmlSafe(ServletUtil.getPrintableNumberBytes(Long.valueOf(l_entry.getEntrySize()), l_msgBun)) %></td></tr>
<tr><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("OWNER")) %></th><td><%= ServletUtil.makeHtmlSafe(WebuiUtil.getPrincipalDisplayName(l_rd, l_entry.getEntryOwnerPrincipalID())) %></td></tr>
<tr><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("CREATED")) %></th><td><%= ServletUtil.makeHtmlSafe(l_dates.format(l_entry.getCreationTimestamp())) %></td></tr>
<tr><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("MODIFIED")) %></th><td><%= ServletUtil.makeHtmlSafe(l_dates.format(l_entry.getLastUpdateTimestamp())) %>
 (<%= ServletUtil.makeHtmlSafe(WebuiUtil.getPrincipalDisplayName(l_rd, l_entry.getLastUpdatedByPrincipalID())) %>)</td></tr>
<% if (l_entry instanceof FileSystemFile) { FileSystemFile l_file = (FileSystemFile) l_entry; %>
<tr><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("TYPE")) %></th><td><%= ServletUtil.makeHtmlSafe(l_file.getFileMimeType()) %></td></tr>
<tr><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("VERSIONS")) %></th><td><%= l_file.getNumberOfVersions() %>
 (<%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_file.isRevisionable() ? "VERSIONING_ON" : "VERSIONING_OFF")) %>)</td></tr>
<% } %>
<tr><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_LINK")) %></th><td><%= ServletUtil.makeHtmlSafe(WebuiURL.getNameIDURL(request, l_entry)) %></td></tr>
<tr><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("SUBSCRIPTIONS")) %></th><td><%= WUISubscriptions.getNumSubscriptions(l_entry) %>
<form method="post" action="<%= ServletUtil.makeHtmlSafe(WUISubscriptions.getPrintWebuiSubscriptionsPath(l_stk)) %>"><input type="hidden" name="<%= WUISubscriptions.SUBSCRIBE_TO %>" value="<%= ServletUtil.makeHtmlSafe(l_entry.getName()) %>">
<input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("SUBSCRIBE")) %>"></form></td></tr>
<tr><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("DOCUMENT_CLASS")) %></th><td><%= l_docClass == null ? "" : ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_docClass.getName(), l_msgBun)) %></td></tr>
<% if (l_docClass != null) { for (PropertyInput l_input : new DocumentClassInput(DocumentClassInput.INPUT_FORM_NAME, DocumentClassInput.HIDDEN_FORM_NAME, l_docClass, l_entry, l_rd, null).getPropertyInputs()) { %>
<tr><th><%= ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_input.getPropertyName(), l_msgBun)) %></th><td><%= l_input.getPrintableValue() %></td></tr>
<% } } %>
</table>
<% if (l_entry instanceof FileSystemFile && RecordsManager5015.isEmailRecord((FileSystemFile) l_entry, l_rd.getContext())) { %>
<p><a href="<%= ServletUtil.makeHtmlSafe(WUIEmailRecords.getPrintReplyPath(l_rd)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_REPLY")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(WUIEmailRecords.getPrintForwardPath(l_rd)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_FORWARD")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(WUIEmailRecords.getPrintPutBackPath(l_rd)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_PUT_BACK")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(WUIEmailRecords.getViewMultipartPath(l_entry.getName(), l_rd)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_VIEW_MULTIPART")) %></a></p>
<% } %>
<h2><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PERMISSIONS")) %></h2>
<table>
<tr><th></th><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("READ")) %></th><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("WRITE")) %></th>
<th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("DELETE")) %></th><th><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PERMISSION")) %></th></tr>
<% for (AccessControlEntry l_ace : WUIPermissions.getSortedACEs(l_entry, l_rd.getContext())) { %>
<tr><td><%= WUIPermissions.getACEPrincipalDisplayName(l_entry, l_ace, l_rd.getContext()) %></td>
<td><%= l_ace.isReadable() ? "X" : "" %></td><td><%= l_ace.isWriteable() ? "X" : "" %></td><td><%= l_ace.isDeleteable() ? "X" : "" %></td><td><%= l_ace.isPermissionable() ? "X" : "" %></td></tr>
<% } %>
</table>
<h3><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PRINCIPAL_SCOPES")) %></h3>
<ul><% for (String[] l_scope : WUIPermissions.getScopeList(l_rd.getContext(), WUIPermissions.MAX_DEPTH, "/")) { %>
<li><%= ServletUtil.makeHtmlSafe(l_scope[0]) %> (<%= ServletUtil.makeHtmlSafe(l_scope[1]) %>)</li><% } %></ul>
</body></html>
