<%@ page contentType="text/html; charset=UTF-8" import="com.bridelin.webview.workflow.extensibility.exe.ExtensibleTaskInstance" %><%@ include file="/WEB-INF/df_common.jspf" %><%
	// The actions on a task or approval task: complete, or approve or reject; delegate (picks
	// the new actor in the principal picker); with a comment.
	ExtensibleTaskInstance l_task = (ExtensibleTaskInstance) request.getAttribute(TaskDetail.ATTR_TASK_INSTANCE);
	boolean l_decides = l_task.getStepData() != null && l_task.getStepData().isPredicate();
%><form method="post" action="<%= h(TaskDetail.getTaskDetailSubmitUrl(l_task.getID(), l_stk)) %>"><%= hidden(TaskDetail.PARAM_PROCESS_DATA, "1") %>
<p><%= t("XM_LABEL_WF_COMMENT", l_ctx) %>: <textarea name="wfTaskComment"></textarea></p>
<p><% if (l_decides) { %><button type="submit" name="wfTaskAction" value="approve"><%= t("XM_LABEL_WF_APPROVE", l_ctx) %></button>
<button type="submit" name="wfTaskAction" value="reject"><%= t("XM_LABEL_WF_REJECT", l_ctx) %></button><% } else { %>
<button type="submit" name="wfTaskAction" value="complete"><%= t("XM_LABEL_WF_COMPLETE", l_ctx) %></button><% } %>
<button type="submit" name="wfTaskAction" value="delegate"><%= t("XM_LABEL_WF_DELEGATE", l_ctx) %></button></p>
</form>
