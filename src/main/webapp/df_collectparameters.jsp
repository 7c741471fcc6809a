<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/df_collect.jspf" %><%
	// Collecting the parameters of a workflow to start, one step a page: the step
	// ("collectParamsFromStepId") with its instructions and its kind's page; next, previous,
	// last page, cancel.
	Step l_step = (Step) request.getAttribute(Collector.ATTR_COLLECT_PARAMS_FROM_STEP_ID);
	ExtensibleTemplate l_def = new ExtensibleTemplate(WorkflowUtils.unescapeXml(l_xmlAttr), false, l_ctx);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t("XM_LABEL_WF_START_WORKFLOW", l_ctx) %></title></head>
<body>
<h1><%= t("XM_LABEL_WF_START_WORKFLOW", l_ctx) %>: <%= t(l_meta.getLabel(), l_ctx) %></h1>
<p><%= t("XM_LABEL_WF_FILE", l_ctx) %>: <%= h(l_entry) %></p>
<p><%= h(DocflowDispatcher.trans("XM_LABEL_WF_PAGE_OF", new Object[] { l_current + 1, l_count }, l_ctx)) %></p>
<%= messages(request, l_ctx) %>
<form method="post" action="<%= h(collectorUrl(l_entry, l_meta, l_taskId, DocflowDispatcher.SUBACTION_COLLECT_WORKFLOW_PARAMETERS, l_stk)) %>">
<%= l_fields %><%= hidden(TemplateEditor.PARAM_STEP_ID, l_step.getID()) %><%= hidden(TemplateEditor.PARAM_STEP_PRESENT_PREF + l_step.getID(), "1") %>
<p><% if (l_current > 0) { %><%= button(collectorUrl(l_entry, l_meta, l_taskId, DocflowDispatcher.SUBACTION_COLLECT_PREVIOUS_STEP, l_stk), t("XM_LABEL_WF_PREVIOUS", l_ctx)) %><% } %>
<% if (l_current + 2 < l_count) { %><%= button(collectorUrl(l_entry, l_meta, l_taskId, DocflowDispatcher.SUBACTION_COLLECT_NEXT_STEP, l_stk), t("XM_LABEL_WF_NEXT", l_ctx)) %><% } %>
<%= button(collectorUrl(l_entry, l_meta, l_taskId, DocflowDispatcher.SUBACTION_COLLECT_LAST_STEP, l_stk), t("XM_LABEL_WF_LAST", l_ctx)) %>
<%= button(collectorUrl(l_entry, l_meta, l_taskId, DocflowDispatcher.SUBACTION_COLLECT_CANCEL, l_stk), t("XM_LABEL_WF_CANCEL", l_ctx)) %></p>
<h2><%= t(l_step.getStepData().getStepUserLabel(), l_ctx) %> (<%= l_step.getID() %>)</h2>
<p><%= t(l_step.getParameterInstructions(), l_ctx) %></p>
<% includeStepPage(pageContext, TemplateEditor.getPluggableJspPath(l_step, l_rd), l_step, l_def, null, true, false); %>
</form>
</body></html>
