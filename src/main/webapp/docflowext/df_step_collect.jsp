<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/df_common.jspf" %><%
	// The parameter collection step's page: the template whose parameters are collected
	// ("wfCollectTemplate") and who collects them ("wfCollector", empty: the submitter;
	// "wfPickCollector" opens the principal picker).
	PluggableJSPData l_data = new PluggableJSPData(request);
	CustomStepBase l_kind = l_data.getCustomStepInstance();
	int l_id = l_data.getStepID();
	String l_template = l_kind.getDataValue("template");
	String l_collector = l_kind.getDataValue("collector");
	String l_collectorId = l_collector == null ? "" : l_collector.substring(l_collector.indexOf(':') + 1);
	String l_collectorName = l_collector == null ? DocflowDispatcher.trans("XM_LABEL_WF_NOTIFY_SUBMITTER", l_ctx) : TemplateEditor.getPrincipalDisplayName(l_collectorId, l_ctx);
	if (l_data.isReadOnly()) {
%><p><%= t("XM_LABEL_WF_COLLECT_TEMPLATE", l_ctx) %>: <%= h(l_template) %></p>
<p><%= t("XM_LABEL_WF_COLLECTOR", l_ctx) %>: <%= h(l_collectorName) %></p><% } else { %>
<p><%= t("XM_LABEL_WF_COLLECT_TEMPLATE", l_ctx) %>: <select name="wfCollectTemplate<%= l_id %>"><option value=""></option>
<% for (TemplateMetadata l_tmpl : TemplateList.getMyTemplates(l_ctx)) { %><option value="<%= h(l_tmpl.getId()) %>"<%= l_tmpl.getId().equals(l_template) ? " selected" : "" %>><%= t(l_tmpl.getLabel(), l_ctx) %></option><% } %></select></p>
<p><%= t("XM_LABEL_WF_COLLECTOR", l_ctx) %>: <%= h(l_collectorName) %> <input name="wfCollector<%= l_id %>" value="<%= h(l_collectorId) %>">
<button type="submit" name="wfPickCollector<%= l_id %>" value="1"><%= t("XM_LABEL_WF_PICK", l_ctx) %></button></p><% } %>
