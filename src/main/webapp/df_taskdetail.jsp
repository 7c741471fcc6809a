<%@ page contentType="text/html; charset=UTF-8" %><% boolean l_withFile = true; %><%@ include file="/WEB-INF/df_task.jspf" %>
