<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.webui.RequestData, com.bridelin.storageServer.api.FileSystemUtil, com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015, com.bridelin.webui.recordManagement.RMUpload, com.bridelin.webui.recordManagement.classification.RMDocumentClassInput" %><%
	// A record's form: new record (files uploaded into the folder), physical record (a name), record
	// made from a file or new record version (a target folder, "targetpath", below the records root),
	// or an edited record; then the template's properties (RMDocumentClassInput's inputs, copied into
	// their hidden fields by the inputs' own script when the form is sent).
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	RMDocumentClassInput l_input = (RMDocumentClassInput) request.getAttribute(RMUpload.PARAM_DOCUMENT_CLASS_INPUT);
	String l_entryName = (String) request.getAttribute("fileSystemEntryName");
	String l_prompt = l_msgBun.getFormattedString((String) request.getAttribute(RMUpload.CREATION_PROMPT), FileSystemUtil.getBaseName(l_entryName));
	boolean l_version = Boolean.TRUE.equals(request.getAttribute(RMUpload.MAKING_NEW_RECORD_VERSION));
	boolean l_physical = "true".equals(request.getAttribute(RMUpload.PHYSICAL_RECORD));
	boolean l_edit = Boolean.TRUE.equals(request.getAttribute(RMUpload.EDITFLAG));
	boolean l_fromFile = !l_version && request.getAttribute(RMUpload.BROWSETARGET) != null;
	boolean l_upload = l_version || (!l_physical && !l_edit && !l_fromFile);
	String l_rmRoot = RecordsManager5015.getRMRootDirectory(l_rd.getVirtualServer());
	String l_target = (String) request.getAttribute(RMUpload.TARGETPATH);
	if (l_target == null) l_target = "";
	String l_fullTarget = (l_target.startsWith("/") || l_target.equals("")) ? l_target : l_rmRoot + "/" + l_target;
	Integer l_count = (Integer) request.getAttribute(RMUpload.NUMBER_TO_UPLOAD);
	List<HashMap> l_errorMaps = new ArrayList<HashMap>();
	List<HashMap> l_argMaps = new ArrayList<HashMap>();
	l_errorMaps.add((HashMap) request.getAttribute(RMUpload.ERROR_MESSAGE_MAP));
	l_argMaps.add((HashMap) request.getAttribute(RMUpload.ERROR_MESSAGE_ARG_MAP));
	l_errorMaps.add((HashMap) request.getAttribute(RMUpload.UPLOAD_ERROR_MESSAGE_MAP));
	l_argMaps.add((HashMap) request.getAttribute(RMUpload.UPLOAD_ERROR_MESSAGE_ARG_MAP));
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_prompt) %></title>
<script>
function copyProperties() {
	var l_visible = document.getElementById("visible_targetpath");
	if (l_visible) document.getElementById("targetpath").value =
		(l_visible.value.charAt(0) == "/") ? l_visible.value : "<%= ServletUtil.makeHtmlSafe(l_rmRoot) %>/" + l_visible.value;
<%= l_input == null ? "" : l_input.getSubmitJavascripts() %>
	return true;
}
</script></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_prompt) %></h1>
<% for (int m = 0; m < l_errorMaps.size(); m++) { HashMap l_errors = l_errorMaps.get(m); HashMap l_args = l_argMaps.get(m);
	if (l_errors != null) for (Object l_key : l_errors.keySet()) {
	if ("NO_ERROR".equals(l_key)) continue;
	Object l_arg = (l_args != null) ? l_args.get(l_key) : l_errors.get(l_key);
	if (!(l_arg instanceof String[])) l_arg = l_errors.get(l_key) instanceof String[] ? l_errors.get(l_key) : null; %>
<p class="error"><%= ServletUtil.makeHtmlSafe(l_arg == null ? l_msgBun.getString((String) l_key) : l_msgBun.getFormattedString((String) l_key, (Object[]) l_arg)) %></p>
<% if ("MANDATORY_PROPERTY_NOT_SET".equals(l_key) && l_input != null) for (String l_name : l_input.getMissingMandatoryPropertyNames()) { %>
<p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getFormattedString("MANDATORY_PROPERTY_X_NOT_SET", l_name)) %></p>
<% } } } %>
<form name="<%= RMUpload.DOCUMENT_CLASS_INPUT_FORM_NAME %>" method="post"<%= l_upload ? " enctype=\"multipart/form-data\"" : "" %> action="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(RMUpload.FORM_TARGET)) %>" onsubmit="return copyProperties()">
<table>
<% if (l_physical) { %>
<input type="hidden" name="<%= RMUpload.TARGETPATH %>" value="<%= ServletUtil.makeHtmlSafe(l_entryName) %>">
<tr><td><label for="<%= RMUpload.RECORD_NAME %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_NAME")) %></label></td><td><input type="text" id="<%= RMUpload.RECORD_NAME %>" name="<%= RMUpload.RECORD_NAME %>"></td></tr>
<% } else if (l_version || l_fromFile) { %>
<% if (l_version) { %><input type="hidden" name="<%= RMUpload.OLD_RECORD_ENTRYNAME %>" value="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(RMUpload.OLD_RECORD_ENTRYNAME)) %>"><% } %>
<input type="hidden" id="targetpath" name="<%= RMUpload.TARGETPATH %>" value="<%= ServletUtil.makeHtmlSafe(l_fullTarget) %>">
<tr><td><label for="visible_targetpath"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_FILE_IN")) %></label></td>
<td><input type="text" id="visible_targetpath" name="visible_targetpath" value="<%= ServletUtil.makeHtmlSafe(l_target.startsWith(l_rmRoot + "/") ? l_target.substring(l_rmRoot.length() + 1) : l_target) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(RMUpload.BROWSETARGET)) %>" target="_blank"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("BROWSE_FOLDERS")) %></a></td></tr>
<% } else if (!l_edit) { %>
<input type="hidden" name="<%= RMUpload.TARGETPATH %>" value="<%= ServletUtil.makeHtmlSafe(l_entryName) %>">
<% } %>
<% if (l_fromFile) { %>
<tr><td><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("FILE")) %></td><td><%= ServletUtil.makeHtmlSafe(l_entryName) %></td></tr>
<tr><td><label for="<%= RMUpload.DELETE_ORIG_FILE %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_DELETE_ORIGINAL")) %></label></td><td><input type="checkbox" id="<%= RMUpload.DELETE_ORIG_FILE %>" name="<%= RMUpload.DELETE_ORIG_FILE %>" value="<%= RMUpload.TRUE %>"<%= RMUpload.TRUE.equals(request.getAttribute(RMUpload.DELETE_ORIG_FILE)) ? " checked" : "" %>></td></tr>
<% } %>
<% if (l_version) { %>
<tr><td><label for="newfilename"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_NAME")) %></label></td><td><input type="text" id="newfilename" name="newfilename" value="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(RMUpload.NEW_FILE_NAME)) %>"></td></tr>
<% } %>
<% if (l_upload) for (int i = 0; i < (l_count == null ? 1 : l_count.intValue()); i++) { %>
<tr><td><label for="file<%= i %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("FILE")) %></label></td><td><input type="file" id="file<%= i %>" name="file<%= i %>"></td></tr>
<% } %>
<% if (l_edit) { %>
<tr><td><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("FILE")) %></td><td><%= ServletUtil.makeHtmlSafe(l_entryName) %></td></tr>
<% } %>
<%= l_input == null ? "" : l_input.getInputs() %>
</table>
<%= l_input == null ? "" : l_input.getHiddenFields() %>
<p><input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_SAVE")) %>">
<a href="<%= ServletUtil.makeHtmlSafe((String) request.getAttribute(RMUpload.CANCEL_TARGET)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_CANCEL")) %></a></p>
</form>
</body></html>
