<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector, com.bridelin.webui.*, com.bridelin.webui.recordManagement.columns.*, com.bridelin.common.api.MessageBundle, com.bridelin.util.api.ServletUtil, com.bridelin.storageServer.api.*, com.bridelin.storageServer.api.classification.ClassificationManager, com.bridelin.storageServer.properties.api.*, com.bridelin.storageServer.api.recordsManagement.records5015.RecordsManager5015, com.bridelin.webui.recordManagement.*" %><%
	// The directory listing: the readable entries of the directory with their icons, sorted through
	// DirectorySort (the sort links toggle the order), and in a records space the records columns
	// that the user chose (ColumnListing, stored as the user's preference).
	RequestData l_rd = (RequestData) request.getAttribute("requestData");
	MessageBundle l_msgBun = (MessageBundle) request.getAttribute("messageBundle");
	String l_stk = l_rd.getSecurityToken();
	FileSystemDirectory l_dir = (FileSystemDirectory) l_rd.getEntry();
	String l_dirName = l_dir.getName();
	String l_viewPath = WebuiServlet.getViewPath(l_dirName, l_stk);
	String l_goBack = WebuiUtil.DIR_LIST_PAGE + l_dirName;

	DirectorySort l_sort = new DirectorySort();
	l_sort.setSortOrder(l_rd);
	FileSystemEntry[] l_entries = l_dir.getReadableDirectoryContents(false, false);
	l_sort.sort(l_entries, l_rd.getContext());

	boolean l_rmSpace = l_rd.isRecordManagementSpace();
	String l_classNs = ClassificationManager.getDocumentClassPropertyNamespace(l_rd.getVirtualServer());
	ColumnListing l_columns = null;
	if (l_rmSpace) {
		l_columns = new ColumnListing(l_rd.getUser(), l_rd.getContext());
		String[] l_chosen = request.getParameterValues("rmColumn");
		if (l_chosen != null && "Y".equals(request.getParameter("setColumns"))) {
			Vector<RMColumn> l_newColumns = new Vector<RMColumn>();
			for (String l_name : l_chosen) {
				RMColumn l_col = RMColumn.createInstance("", l_name, l_rd.getContext());
				if (l_col == null)
					l_col = RMColumn.createInstance(l_classNs, l_name, l_rd.getContext());
				if (l_col != null)
					l_newColumns.add(l_col);
			}
			l_columns.setColumns(l_newColumns);
			l_columns.storeUserPreference(l_rd.getUser(), l_rd.getContext());
		}
	}
	String l_parent = FileSystemUtil.getParentFullName(l_dirName);
%><!DOCTYPE html>
<html><head><meta charset="UTF-8"><title><%= ServletUtil.makeHtmlSafe(l_dirName) %></title></head>
<body>
<h1><%= ServletUtil.makeHtmlSafe(l_dirName) %></h1>
<% if (request.getAttribute("errormsg") != null) { %><p class="error"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString((String) request.getAttribute("errormsg"))) %></p><% } %>
<p>
<% if (!l_dirName.equals("/")) { %><a href="<%= ServletUtil.makeHtmlSafe(WebuiServlet.getViewPath(l_parent, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("PARENT_DIRECTORY")) %></a> |<% } %>
<a href="<%= ServletUtil.makeHtmlSafe(WebuiServlet.getViewPath("/", l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("ROOT")) %></a>
<% if ("true".equals(request.getAttribute("isLoggedIn"))) { %>| <a href="<%= ServletUtil.makeHtmlSafe(WebuiServlet.getViewPath(l_rd.getUserHomeDirectoryName(), l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("HOME_DIRECTORY")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(Upload.getPrintUploadPath(l_rd.getUser(), l_dirName, l_goBack, l_stk, l_rd.getContext())) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("UPLOAD")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(Upload.getPrintNewFolderPath(l_dirName, l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("NEW_FOLDER")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(Details.getPrintDetailsPath(l_dirName, "", l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("DETAILS")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(com.bridelin.webui.docflow.DocflowDispatcher.getRedirectToNewUIPath(l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("XM_LABEL_WF_WORKFLOWS")) %></a>
| <a href="/standin/login?logout=true"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("LOGOUT")) %></a>
<% } else { %>| <a href="<%= ServletUtil.makeHtmlSafe("/standin/login?next=" + ServletUtil.string2HttpSafe(l_viewPath)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("LOGIN")) %></a><% } %>
</p>
<% if (request.getAttribute("msgStatus") != null) { %><p class="message"><%= ServletUtil.makeHtmlSafe((String) request.getAttribute("msgStatus")) %></p><% } %>
<% if ("true".equals(request.getAttribute("isLoggedIn")) && RecordsManager5015.isRecordsManagementEnabled(l_rd.getVirtualServer())) {
	// records management: what can be made in this folder, and the records manager's pages
	boolean l_category = RecordsManager5015.isRecordCategory(l_dir, l_rd.getContext());
	boolean l_folder = RecordsManager5015.isRecordFolder(l_dir, l_rd.getContext()); %>
<p>
<% if (l_dirName.equals(RecordsManager5015.getRMRootDirectory(l_rd.getVirtualServer()))) { %><a href="<%= ServletUtil.makeHtmlSafe(RMUpload.getPrintNewSeriesPath(l_dirName, l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_NEW_SERIES")) %></a> |<% } %>
<% if (RecordsManager5015.isSeries(l_dir) || l_category) { %><a href="<%= ServletUtil.makeHtmlSafe(RMUpload.getPrintNewRecordCategoryPath(l_dirName, l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_NEW_RECORD_CATEGORY")) %></a> |<% } %>
<% if (l_category) { %><a href="<%= ServletUtil.makeHtmlSafe(RMUpload.getPrintNewRecordFolderPath(l_dirName, l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_NEW_RECORD_FOLDER")) %></a> |
<a href="<%= ServletUtil.makeHtmlSafe(RMUpload.getPrintEditRecordCategoryPath(l_dirName, l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EDIT_RECORD_CATEGORY")) %></a> |<% } %>
<% if (l_folder) { %><a href="<%= ServletUtil.makeHtmlSafe(RMUpload.getPrintEditRecordFolderPath(l_dirName, l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EDIT_RECORD_FOLDER")) %></a> |<% } %>
<% if (l_category || l_folder) { %><a href="<%= ServletUtil.makeHtmlSafe(RMUpload.getPrintNewRecordPath(l_dirName, l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_NEW_RECORD")) %></a> |
<a href="<%= ServletUtil.makeHtmlSafe(RMUpload.getPrintNewPhysicalRecordPath(l_dirName, l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_NEW_PHYSICAL_RECORD")) %></a> |
<a href="<%= ServletUtil.makeHtmlSafe(Untransfer.getTransferInURL(l_rd)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("DISP_TRANSFER_IN")) %></a> |<% } %>
<a href="<%= ServletUtil.makeHtmlSafe(WUIRecordsManagementAdmin.getRMTemplatesList(l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_TEMPLATES")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(WUIRecordsManagementAdmin.getRMPropsList(l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_PROPERTIES")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(WebuiUtil.getWebuiPath(l_dirName, WUIExport.ACTION_EXPORT, WUIExport.SUBACTION_START_RM_EXPORT, l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPORT_RM_TITLE")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(WebuiUtil.getWebuiPath(l_dirName, WUIExport.ACTION_EXPORT, WUIExport.SUBACTION_START_COLLAB_EXPORT, l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPORT_COLLAB_TITLE")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(WebuiUtil.getWebuiPath(l_dirName, "report", com.bridelin.webui.reports.WUIReport.SUBACTION_EXPIRED_ENTRIES, l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EXPIRED_ENTRIES_TITLE")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(WUIEmailRecords.getPrintEmailListingPath(l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMAIL_RECORDS")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(DispositionRuleWebUI.getListURL(l_dirName, l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("DISP_RULES")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(DispositionPhase.getListURL(l_dirName, l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("DISP_PHASES")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(com.bridelin.webui.tasks.TaskUi.getViewRMTasksPath(l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("DISP_RM_TASKS")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(com.bridelin.webui.tasks.TaskUi.getViewFinalDispTasksPath(l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("DISP_FINAL_TASKS")) %></a>
</p>
<% } %>
<form method="post" action="<%= ServletUtil.makeHtmlSafe(WebuiUtil.getFullFilePath(l_dirName)) %>">
<input type="hidden" name="action" value="<%= WebuiServlet.ACTION_DOWNLOAD %>">
<input type="hidden" name="stk" value="<%= ServletUtil.makeHtmlSafe(l_stk) %>">
<input type="hidden" name="workingdir" value="<%= ServletUtil.makeHtmlSafe(l_dirName) %>">
<input type="hidden" name="numFiles" value="<%= l_entries.length %>">
<table>
<tr><th></th><th></th>
<th><a href="<%= ServletUtil.makeHtmlSafe(l_viewPath + l_sort.getHrefQuery('N')) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("NAME")) %></a></th>
<th><a href="<%= ServletUtil.makeHtmlSafe(l_viewPath + l_sort.getHrefQuery('S')) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("FILE_SIZE")) %></a></th>
<th><a href="<%= ServletUtil.makeHtmlSafe(l_viewPath + l_sort.getHrefQuery('M')) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("LAST_MODIFIED")) %></a></th>
<% if (l_columns != null) for (RMColumn l_col : l_columns.getColumns()) { %><th><%= ServletUtil.makeHtmlSafe(l_col.getHeader(l_msgBun)) %></th><% } %>
<th></th></tr>
<% for (int l_index = 0; l_index < l_entries.length; l_index++) { FileSystemEntry l_entry = l_entries[l_index]; %>
<tr><td><input type="checkbox" name="file<%= l_index %>" value="<%= ServletUtil.makeHtmlSafe(l_entry.getName()) %>"></td><td><img src="<%= ServletUtil.makeHtmlSafe(WebuiServlet.getImageURL(l_entry, l_rd)) %>" alt=""></td>
<td><a href="<%= ServletUtil.makeHtmlSafe(WebuiServlet.getOpenPath(l_rd, l_entry)) %>"><%= ServletUtil.makeHtmlSafe(FileSystemUtil.getBaseName(l_entry.getName())) %></a></td>
<td><%= (l_entry instanceof FileSystemFile) ? ServletUtil.makeHtmlSafe(ServletUtil.getPrintableNumberBytes(l_entry.getEntrySize(), l_msgBun)) : "" %></td>
<td><%= ServletUtil.makeHtmlSafe(l_rd.getDateFormat().format(l_entry.getLastUpdateTimestamp())) %></td>
<% if (l_columns != null) for (RMColumn l_col : l_columns.getColumns()) { %><td><%= l_col.getDisplayValue(l_entry, l_rd) %></td><% } %>
<td><a href="<%= ServletUtil.makeHtmlSafe(Details.getPrintDetailsPath(l_entry.getName(), l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("DETAILS")) %></a>
<% if (l_entry instanceof FileSystemFile && "true".equals(request.getAttribute("isLoggedIn"))) { %>| <a href="<%= ServletUtil.makeHtmlSafe(com.bridelin.webui.docflow.TemplateOperations.getChooseTemplatePath(l_entry.getName(), l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("XM_LABEL_WF_START_WORKFLOW")) %></a><% } %>
<% if (l_entry instanceof FileSystemFile && "true".equals(request.getAttribute("isLoggedIn")) && RecordsManager5015.isRecordsManagementEnabled(l_rd.getVirtualServer())) {
	if (RecordsManager5015.isRecord((FileSystemFile) l_entry, l_rd.getContext())) { %>
| <a href="<%= ServletUtil.makeHtmlSafe(RMUpload.getPrintEditRecordPath(l_entry.getName(), l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EDIT_RECORD")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(RMUpload.getPrintSupersedeRecord(l_entry.getName(), l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_SUPERSEDE")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(RMUpload.getPrintNewRecordVersionPath(l_entry.getName(), l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("RM_NEW_VERSION")) %></a>
| <a href="<%= ServletUtil.makeHtmlSafe(DispositionScheduleWebUI.getViewScheduleURL(l_entry.getName(), l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("DISP_SCHEDULE")) %></a>
<% } else if (!l_rmSpace) { %>| <a href="<%= ServletUtil.makeHtmlSafe(RMUpload.getPrintMakeRecordFromFilePath(l_entry.getName(), l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("MAKE_RECORD")) %></a><% } } %>
<% if (l_entry instanceof FileSystemDirectory && "true".equals(request.getAttribute("isLoggedIn")) && RecordsManager5015.isRecordsManagementEnabled(l_rd.getVirtualServer())) {
	if (RecordsManager5015.isRecordFolder((FileSystemDirectory) l_entry, l_rd.getContext())) { %>| <a href="<%= ServletUtil.makeHtmlSafe(DispositionScheduleWebUI.getViewScheduleURL(l_entry.getName(), l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("DISP_SCHEDULE")) %></a><% }
	else if (RecordsManager5015.isRecordCategory((FileSystemDirectory) l_entry, l_rd.getContext())) { %>| <a href="<%= ServletUtil.makeHtmlSafe(DispositionRuleWebUI.getViewRuleURL(l_entry.getName(), l_goBack, l_stk)) %>"><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("DISP_RULE")) %></a><% } } %></td></tr>
<% } %>
</table>
<input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("DOWNLOAD_SELECTED")) %>">
</form>
<% if (l_entries.length == 0) { %><p><%= ServletUtil.makeHtmlSafe(l_msgBun.getString("EMPTY_DIRECTORY")) %></p><% } %>
<% if (l_columns != null) { %>
<form method="post" action="<%= ServletUtil.makeHtmlSafe(l_viewPath) %>">
<input type="hidden" name="setColumns" value="Y">
<% for (String l_name : new String[] {"FILE_SIZE", "CREATION_DATE", "LAST_MODIFIED", "CREATED_BY", "LAST_MODIFIED_BY"}) { %>
<label><input type="checkbox" name="rmColumn" value="<%= l_name %>"<%= l_columns.containsColumn(RMColumn.createInstance("", l_name, l_rd.getContext())) ? " checked" : "" %>> <%= ServletUtil.makeHtmlSafe(l_msgBun.getString(l_name)) %></label>
<% } %>
<% for (PropertyDefinition l_def : PropertyDefinitionManager.getPropertyDefinitions(l_classNs)) { %>
<label><input type="checkbox" name="rmColumn" value="<%= ServletUtil.makeHtmlSafe(l_def.getPropertyName()) %>"<%= l_columns.containsColumn(l_def) ? " checked" : "" %>> <%= ServletUtil.makeHtmlSafe(WebuiUtil.translateObjectName(l_def.getPropertyName(), l_msgBun)) %></label>
<% } %>
<input type="submit" value="<%= ServletUtil.makeHtmlSafe(l_msgBun.getString("CHOOSE_COLUMNS")) %>">
</form>
<% } %>
</body></html>
