<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance" %><%@ include file="/WEB-INF/df_common.jspf" %><%
	// An error task: why the step failed, the workflow's template with the step marked; retry
	// the step or stop the workflow.
	ExtensibleTaskInstance l_task = (ExtensibleTaskInstance) request.getAttribute(TaskDetail.ATTR_TASK_INSTANCE);
	ErrorTaskRuntimeData l_error = (ErrorTaskRuntimeData) l_task.getExtRuntimeData();
%><p class="errormsg"><%= t(l_error.getErrorReason(), l_ctx) %></p>
<p><a href="<%= h(TemplateEditor.getEditorPathFromFlowDetailWithStepId(l_task, l_error.getErrorStepID(), l_stk)) %>"><%= t("XM_LABEL_WF_SHOW_ERROR_STEP", l_ctx) %></a></p>
<form method="post" action="<%= h(TaskDetail.getTaskDetailSubmitUrl(l_task.getID(), l_stk)) %>"><%= hidden(TaskDetail.PARAM_PROCESS_DATA, "1") %>
<p><%= t("XM_LABEL_WF_COMMENT", l_ctx) %>: <textarea name="wfTaskComment"></textarea></p>
<p><button type="submit" name="wfTaskAction" value="retry"><%= t("XM_LABEL_WF_RETRY", l_ctx) %></button>
<button type="submit" name="wfTaskAction" value="abort"><%= t("XM_LABEL_WF_STOP", l_ctx) %></button></p>
</form>
