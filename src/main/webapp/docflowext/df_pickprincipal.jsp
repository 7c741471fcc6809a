<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.security.api.Principal, com.bridelin.storageServer.api.Parameters" %><%@ include file="/WEB-INF/df_common.jspf" %><%
	// The principal picker: users and groups whose ID contains the search text ("contains"), to
	// tick ("pickedPrincipal"), or a principal ID typed in; pick, or cancel ("pickerCancel").
	String l_contains = ServletUtil.getStringParameter(request, "contains", "");
	Principal[] l_found = WorkflowWebuiCommon.searchForPrincipals(l_contains, "", "%", Parameters.getMaxPrincipalSearchResults(), l_ctx).getPrincipals();
%><h1><%= t("XM_LABEL_WF_PICK", l_ctx) %></h1>
<p><button type="submit" name="pickerPick" value="1"><%= t("XM_LABEL_WF_OK", l_ctx) %></button>
<button type="submit" name="pickerCancel" value="1"><%= t("XM_LABEL_WF_CANCEL", l_ctx) %></button></p>
<p><input name="contains" value="<%= h(l_contains) %>"> <button type="submit" name="pickerSearch" value="1"><%= t("XM_LABEL_WF_SEARCH", l_ctx) %></button></p>
<ul><% for (Principal l_p : l_found) { %><li><label><input type="checkbox" name="pickedPrincipal" value="<%= h(l_p.getPrincipalID()) %>"> <%= h(l_p.getDisplayName()) %> (<%= h(l_p.getPrincipalID()) %>)</label></li><% } %></ul>
<p><%= t("XM_LABEL_WF_PRINCIPAL_ID", l_ctx) %>: <input name="pickedPrincipal" value=""></p>
