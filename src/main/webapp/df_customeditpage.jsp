<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/df_common.jspf" %><%
	// A step kind's page of its own ("customJSPName", under docflowext/) for the step "attrStepId",
	// called from the template editor or the parameter collector; it posts back to "formAction"
	// with the template ("tmplXml") and the step's fields.
	String l_xmlAttr = (String) request.getAttribute(TemplateEditor.ATTR_TEMPLATE_XML);
	ExtensibleTemplate l_def = new ExtensibleTemplate(WorkflowUtils.unescapeXml(l_xmlAttr), false, l_ctx);
	int l_stepId = ((Integer) request.getAttribute(TemplateEditor.ATTR_STEP_ID)).intValue();
	Step l_step = (Step) l_def.findStep(l_stepId);
	TemplateMetadata l_meta = (TemplateMetadata) request.getAttribute(TemplateEditor.ATTR_TEMPLATE);
	Object l_current = request.getAttribute(Collector.ATTR_CURRENT_STEP_NUMBER);
	String l_taskId = (String) request.getAttribute(Collector.ATTR_COLLECTION_TASK_ID);
	boolean l_runtime = DocflowDispatcher.getExtensibleScreenType(l_rd) == DocflowDispatcher.ScreenType.PARAMETER_COLLECTION;
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t(l_step.getStepData().getStepUserLabel(), l_ctx) %></title></head>
<body>
<h1><%= t(l_step.getStepData().getStepUserLabel(), l_ctx) %> (<%= l_stepId %>)</h1>
<%= messages(request, l_ctx) %>
<form method="post" action="<%= h(request.getAttribute(TemplateEditor.ATTR_FORM_ACTION)) %>">
<%= hidden(TemplateEditor.PARAM_TEMPLATE_XML, l_xmlAttr) %><%= hidden(TemplateEditor.PARAM_STEP_PRESENT_PREF + l_stepId, "1") %><%= hidden(TemplateEditor.PARAM_STEP_ID, l_stepId) %>
<% if (l_runtime) { %><%= hidden(Collector.PARAM_COLLECT_CURRENT_STEP_NUMBER, l_current) %><% } else { %>
<%= hidden(TemplateEditor.PARAM_TEMPLATE_LABEL, l_meta.getLabel()) %><%= hidden(TemplateEditor.PARAM_TEMPLATE_DESCRIPTION, l_meta.getDescription()) %><%= hidden(TemplateEditor.PARAM_TEMPLATE_OWNER_ID, l_meta.getOwner()) %><% } %>
<% if (l_taskId != null && l_taskId.length() > 0) { %><%= hidden(Collector.PARAM_COLLECTION_TASK_ID, l_taskId) %><%= hidden(TemplateEditor.PARAM_TEMPLATE_METADATA_XML, WorkflowUtils.escapeXml(l_meta.saveToXml())) %><% } %>
<p><button type="submit"><%= t("XM_LABEL_WF_OK", l_ctx) %></button></p>
<% includeStepPage(pageContext, TemplateEditor.getCustomJspEditPath((String) request.getAttribute(TemplateEditor.ATTR_CUSTOM_JSP)), l_step, l_def, null, l_runtime, false); %>
</form>
</body></html>
