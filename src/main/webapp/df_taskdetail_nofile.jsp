<%@ page contentType="text/html; charset=UTF-8" %><% boolean l_withFile = false; %><%@ include file="/WEB-INF/df_task.jspf" %>
