<%@ page contentType="text/html; charset=UTF-8" import="java.util.*" %><%@ include file="/WEB-INF/df_common.jspf" %><%!
	// What the tree of steps needs to draw itself.
	static class Editor
	{
		RequestData m_rd;
		ExtensibleTemplate m_def;
		boolean m_readOnly;
		String m_path;
		int m_errorStepId;
		Set<Integer> m_parametrizable = new HashSet<Integer>();
		Object m_instance;
	}

	/** One node of the step tree with its buttons; an expanded step with its kind's page. */
	static void writeNode(PageContext p_pc, Editor p_ed, StepBase p_node) throws Exception
	{
		JspWriter l_out = p_pc.getOut();
		Context l_ctx = p_ed.m_rd.getContext();
		int l_id = p_node.getID();
		String l_path = p_ed.m_path + "&tmplStepId=" + l_id + "&subaction=";
		String l_label = p_node instanceof Step ? ((Step) p_node).getStepData().getStepUserLabel()
			: p_node instanceof IfStep ? "XM_LABEL_WF_IF"
			: p_node instanceof ThenElseStep ? "XM_LABEL_WF_BRANCH_" + ((ThenElseStep) p_node).getBranchKind().toUpperCase() : "XM_LABEL_WF_GROUP";
		l_out.print("<li><b>" + t(l_label, l_ctx) + "</b> (" + l_id + ") ");
		if (l_id == p_ed.m_errorStepId)
			l_out.print("<strong>" + t("XM_LABEL_WF_ERROR_STEP", l_ctx) + "</strong> ");
		if (!p_ed.m_readOnly)
		{
			l_out.print(button(l_path + DocflowDispatcher.SUBACTION_EDIT_TMP_TOGGLE_EXPAND, t(p_node.isExpanded() ? "XM_LABEL_WF_COLLAPSE" : "XM_LABEL_WF_EXPAND", l_ctx)));
			if (p_node instanceof StepGroup && !(p_node instanceof IfStep))
				l_out.print(button(l_path + DocflowDispatcher.SUBACTION_EDIT_TMP_ADD_STEP, t("XM_LABEL_WF_ADD_STEP", l_ctx)));
			if (!(p_node.getParent() instanceof IfStep))
			{
				if (p_ed.m_def.isStepMovable(l_id, true))
					l_out.print(button(l_path + DocflowDispatcher.SUBACTION_EDIT_TMP_MOVE_UP, t("XM_LABEL_WF_MOVE_UP", l_ctx)));
				if (p_ed.m_def.isStepMovable(l_id, false))
					l_out.print(button(l_path + DocflowDispatcher.SUBACTION_EDIT_TMP_MOVE_DOWN, t("XM_LABEL_WF_MOVE_DOWN", l_ctx)));
				if (TemplateEditor.canDeleteStep(p_ed.m_def, l_id))
					l_out.print(button(l_path + DocflowDispatcher.SUBACTION_EDIT_TMP_DELETE_STEP, t("XM_LABEL_WF_DELETE", l_ctx)));
			}
			if (p_node instanceof Step)
			{
				l_out.print("<select name=\"" + TemplateEditor.PARAM_STEP_TYPE + l_id + "\">"
					+ TemplateEditor.generateActionSelectOptions(((Step) p_node).getStepData().getExtensibilityId(), false, l_ctx) + "</select> ");
				l_out.print(button(l_path + DocflowDispatcher.SUBACTION_EDIT_TMP_CHOOSE_ACTION, t("XM_LABEL_WF_CHANGE_KIND", l_ctx)));
			}
		}
		if (p_node.isExpanded() && p_node instanceof Step)
		{
			Step l_step = (Step) p_node;
			l_out.print(p_ed.m_readOnly ? "" : hidden(TemplateEditor.PARAM_STEP_PRESENT_PREF + l_id, "1"));
			l_out.print("<div>");
			includeStepPage(p_pc, TemplateEditor.getPluggableJspPath(l_step, p_ed.m_rd), l_step, p_ed.m_def, p_ed.m_instance, false, p_ed.m_readOnly);
			if (p_ed.m_parametrizable.contains(l_id))
			{
				boolean l_set = l_step.isParametersSet();
				if (p_ed.m_readOnly)
					l_out.print("<p>" + t("XM_LABEL_WF_SET_WHEN_STARTING", l_ctx) + ": " + t(l_set ? "XM_LABEL_WF_YES" : "XM_LABEL_WF_NO", l_ctx) + "</p>");
				else
					l_out.print("<p>" + t("XM_LABEL_WF_SET_WHEN_STARTING", l_ctx) + ": "
						+ "<label><input type=\"radio\" name=\"" + TemplateEditor.PARAM_RUNTIME_PARAMS_ALLOWED + l_id + "\" value=\"true\"" + (l_set ? " checked" : "") + "> " + t("XM_LABEL_WF_YES", l_ctx) + "</label> "
						+ "<label><input type=\"radio\" name=\"" + TemplateEditor.PARAM_RUNTIME_PARAMS_ALLOWED + l_id + "\" value=\"false\"" + (l_set ? "" : " checked") + "> " + t("XM_LABEL_WF_NO", l_ctx) + "</label> "
						+ t("XM_LABEL_WF_STARTING_INSTRUCTIONS", l_ctx) + ": <input name=\"" + TemplateEditor.PARAM_RUNTIME_PARAMS_INSTRUCTIONS + l_id + "\" value=\"" + h(l_step.getParameterInstructions()) + "\"></p>");
			}
			l_out.print("</div>");
		}
		else if (p_node.isExpanded() && p_node instanceof StepGroup)
		{
			l_out.print("<ul>");
			for (StepBase l_child : ((StepGroup) p_node).getSteps())
				writeNode(p_pc, p_ed, l_child);
			l_out.print("</ul>");
		}
		l_out.println("</li>");
	}
%><%
	// The template editor: the template's name, description, owner and settings, and its tree of
	// steps, each with its buttons (expand or collapse, add, move, delete, change kind) and, when
	// expanded, its kind's page. The template travels in "tmplXml" between the posts. In read-only
	// mode (shipped templates, a workflow's template) nothing can be changed.
	TemplateMetadata l_meta = (TemplateMetadata) request.getAttribute(TemplateEditor.ATTR_TEMPLATE);
	String l_xmlAttr = (String) request.getAttribute(TemplateEditor.ATTR_TEMPLATE_XML);
	Editor l_ed = new Editor();
	l_ed.m_rd = l_rd;
	l_ed.m_def = new ExtensibleTemplate(WorkflowUtils.unescapeXml(l_xmlAttr), false, l_ctx);
	l_ed.m_readOnly = "true".equals(request.getAttribute(TemplateEditor.ATTR_READ_ONLY_MODE));
	l_ed.m_path = TemplateEditor.getEditorPathNoSubaction(l_meta, l_stk);
	l_ed.m_errorStepId = ((Integer) request.getAttribute(TemplateEditor.ATTR_ERROR_STEP_ID)).intValue();
	l_ed.m_instance = request.getAttribute(TemplateEditor.ATTR_WORKFLOW_INSTANCE);
	for (Step l_step : l_ed.m_def.getParametrizableSteps())
		l_ed.m_parametrizable.add(l_step.getID());
	boolean l_ro = l_ed.m_readOnly;
	String l_sub = l_ed.m_path + "&subaction=";
	int l_notify = !l_ed.m_def.getNotificationsFlag() ? TemplateEditor.NOTIFY_TO_NOBODY
		: l_ed.m_def.getNotificationsTo() == ExtensibleTemplate.OwnerType.TEMPLATE_OWNER ? TemplateEditor.NOTIFY_TO_TEMPLATE_OWNER : TemplateEditor.NOTIFY_TO_PROCESS_SUBMITTER;
	String[] l_notifyKeys = { "XM_LABEL_WF_NOTIFY_NOBODY", "XM_LABEL_WF_NOTIFY_OWNER", "XM_LABEL_WF_NOTIFY_SUBMITTER" };
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= t("XM_LABEL_WF_TEMPLATE_EDITOR", l_ctx) %></title></head>
<body>
<h1><%= t("XM_LABEL_WF_TEMPLATE_EDITOR", l_ctx) %></h1>
<%= messages(request, l_ctx) %>
<% if (l_ed.m_instance != null) { %><p><%= t("XM_LABEL_WF_WORKFLOW", l_ctx) %>: <%= h(((com.bridelin.workflow.api.docflow.WorkflowInstance) l_ed.m_instance).getWorkflowInstanceID()) %></p><% } %>
<form method="post" action="<%= h(l_sub + DocflowDispatcher.SUBACTION_EDIT_TEMPLATE) %>">
<%= hidden(TemplateEditor.PARAM_TEMPLATE_XML, l_xmlAttr) %><%= hidden(TemplateEditor.PARAM_TEMPLATE_OWNER_ID, l_meta.getOwner()) %>
<% if (l_ro) { %>
<p><%= t("XM_LABEL_WF_NAME", l_ctx) %>: <%= t(l_meta.getLabel(), l_ctx) %></p>
<p><%= t("XM_LABEL_WF_DESCRIPTION", l_ctx) %>: <%= t(l_meta.getDescription(), l_ctx) %></p>
<p><%= t("XM_LABEL_WF_OWNER", l_ctx) %>: <%= h(TemplateEditor.getPrincipalDisplayName(l_meta.getOwner(), l_ctx)) %></p>
<p><%= t("XM_LABEL_WF_NOTIFICATIONS", l_ctx) %>: <%= t(l_notifyKeys[l_notify], l_ctx) %></p>
<% } else { %>
<p><%= t("XM_LABEL_WF_NAME", l_ctx) %>: <input name="<%= TemplateEditor.PARAM_TEMPLATE_LABEL %>" value="<%= h(l_meta.getLabel()) %>"> <button type="submit"><%= t("XM_LABEL_WF_APPLY", l_ctx) %></button></p>
<p><%= t("XM_LABEL_WF_DESCRIPTION", l_ctx) %>: <textarea name="<%= TemplateEditor.PARAM_TEMPLATE_DESCRIPTION %>"><%= h(l_meta.getDescription()) %></textarea></p>
<p><%= t("XM_LABEL_WF_OWNER", l_ctx) %>: <%= h(TemplateEditor.getPrincipalDisplayName(l_meta.getOwner(), l_ctx)) %>
<% if (!l_ctx.getContextUser().getPrincipalID().equals(l_meta.getOwner()) && TemplateEditor.getCanTakeOwnership(l_meta.getId(), l_ctx)) { %><%= button(l_sub + DocflowDispatcher.SUBACTION_EDIT_TMP_TAKE_OWNERSHIP, t("XM_LABEL_WF_TAKE_OWNERSHIP", l_ctx)) %><% } %></p>
<p><%= t("XM_LABEL_WF_NOTIFICATIONS", l_ctx) %>: <select name="<%= TemplateEditor.PARAM_SEND_NOTIFICATIONS_TO %>">
<% for (int i = 0; i < l_notifyKeys.length; i++) { %><option value="<%= i %>"<%= i == l_notify ? " selected" : "" %>><%= t(l_notifyKeys[i], l_ctx) %></option><% } %></select></p>
<p><%= t("XM_LABEL_WF_SUBMITTER_ADMINS", l_ctx) %>: <select name="<%= TemplateEditor.PARAM_SUBMITTER_ADMINS %>">
<option value="true"<%= l_ed.m_def.getSubmitterAdmins() ? " selected" : "" %>><%= t("XM_LABEL_WF_YES", l_ctx) %></option><option value="false"<%= l_ed.m_def.getSubmitterAdmins() ? "" : " selected" %>><%= t("XM_LABEL_WF_NO", l_ctx) %></option></select></p>
<p><%= button(l_sub + DocflowDispatcher.SUBACTION_EDIT_TMP_EXPAND_ALL_STEPS, t("XM_LABEL_WF_EXPAND_ALL", l_ctx)) %><%= button(l_sub + DocflowDispatcher.SUBACTION_EDIT_TMP_COLLAPSE_ALL_STEPS, t("XM_LABEL_WF_COLLAPSE_ALL", l_ctx)) %><%= button(l_sub + DocflowDispatcher.SUBACTION_EDIT_TMP_ADD_STEP + "&tmplStepId=0", t("XM_LABEL_WF_ADD_STEP", l_ctx)) %></p>
<% } %>
<h2><%= t("XM_LABEL_WF_STEPS", l_ctx) %></h2>
<ul>
<% for (StepBase l_node : l_ed.m_def.getRoot().getSteps()) writeNode(pageContext, l_ed, l_node); %>
</ul>
<% if (!l_ro) { %>
<p><%= button(l_sub + DocflowDispatcher.SUBACTION_EDIT_TMP_SAVE, t("XM_LABEL_WF_SAVE", l_ctx)) %><%= button(l_sub + DocflowDispatcher.SUBACTION_EDIT_TMP_CANCEL, t("XM_LABEL_WF_CANCEL", l_ctx)) %></p>
<% } %>
</form>
<p><a href="<%= h(l_home) %>"><%= t("XM_LABEL_WF_WORKFLOWS", l_ctx) %></a></p>
</body></html>
