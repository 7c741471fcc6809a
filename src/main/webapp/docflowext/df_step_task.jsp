<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/df_step_actors.jspf" %>
