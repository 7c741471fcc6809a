<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/df_common.jspf" %><%
	// The no-op step's page: the designer's note ("wfNote" + step ID).
	PluggableJSPData l_data = new PluggableJSPData(request);
	String l_note = l_data.getCustomStepInstance().getDataValue("note");
	if (l_data.isReadOnly()) {
%><p><%= t("XM_LABEL_WF_NOTE", l_ctx) %>: <%= h(l_note) %></p><% } else { %>
<p><%= t("XM_LABEL_WF_NOTE", l_ctx) %>: <input name="wfNote<%= l_data.getStepID() %>" value="<%= h(l_note) %>"></p><% } %>
