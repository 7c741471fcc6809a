/*
 * Handles workflow template web requests and builds the links that lead to them. dispatch routes
 * on the request's subaction to one of four private handlers: choose a template, copy one into the
 * editor, show the import page, or import an uploaded template. Each handler reads from the
 * RequestData and then renders a JSP, redirects, or hands off to Collector or TemplateEditor.
 * sortTemplateMetadata can drop templates with no real owner and then orders the rest by
 * translated label; the choose page uses it. An import reads the first uploaded stream as UTF-8
 * text, passes it to TemplateList.importTemplate, and turns the result's reason into a translated
 * message.
 */
package com.bridelin.webui.docflow;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.AdminRequest;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.JSPManager;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiUtil;
import com.bridelin.webview.workflow.extensibility.def.ExtensibleTemplate;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.docflow.TemplateManager;
import com.bridelin.workflow.api.docflow.WorkflowTemplate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class TemplateOperations {

    /**
     * Request attribute under which printChooseTemplate stores the sorted template array for the
     * choose-template JSP.
     */
    public final static String ATTR_TEMPLATES = "templates";
    public static final String JSP_TEMPLATE_IMPORT = "df_templateimport.jsp";
    public static final String JSP_CHOOSE_TEMPLATE = "df_choose_template.jsp";

    static {
        // Runs once when the class loads and registers this class's identifier string with
        // ClassVersionCache.
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/docflow/TemplateOperations.java#1 $");
    }

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private TemplateOperations() {
        //should never be instantiated...
    }

    /**
     * The subaction must be non-null, because equals is called on it. Any value outside the four
     * handled names raises a WorkflowException rather than falling through silently.
     */
    public static void dispatch(RequestData p_rd) throws Exception {
        if (p_rd.getSubaction().equals("choosetemplate")) {
            printChooseTemplate(p_rd);
        } else if (p_rd.getSubaction().equals("copytemplate")) {
            doCopyTemplate(p_rd);
        } else if (p_rd.getSubaction().equals("print_import_template")) {
            printImportTemplatePage(p_rd);
        } else if (p_rd.getSubaction().equals("import_template")) {
            doImportTemplate(p_rd);
        } else {
            throw new WorkflowException(
               "Unknown subaction in TemplateOperations.java");
        }
    }

    public static String getChooseTemplatePath(String p_entryName,
            String p_securityToken) {
        return WebuiUtil.getWebuiPath(p_entryName, "workflow", "choosetemplate",
                null, p_securityToken);
    }

    public static String getStartDocflowTemplatePath(
            TemplateMetadata p_templateMetadata,
            String p_entryName, String p_securityToken) {
        return Collector.getDefaultCollectorPath(p_entryName,
                p_templateMetadata, p_securityToken);
    }

    /**
     * gets a new, unique id for the template, and links to
     * the edit workflow template path
     */
    public static String getEditDocflowTemplatePath(String p_securityToken,
            Context p_context) throws WorkflowException {
        // A fresh ID is fetched on every call, so two links built for the same user point at
        // different new templates. The ID is made HTTP-safe before it is appended as the
        // dfTemplateId query parameter.
        String l_newId = TemplateList.getNewTemplateID(p_context);
        return WebuiUtil.getWebuiPath("workflow", "edittemp_base",
                p_securityToken) +
                "&" + "dfTemplateId" + "=" +
                ServletUtil.string2HttpSafe(l_newId);
    }

    public static String getPrintImportemplatePath(String p_securityToken)
            throws WorkflowException {
        return WebuiUtil.getWebuiPath("workflow", "print_import_template",
                p_securityToken);
    }

    /**
     * Returns templates ordered by translated label. With filtering off, the caller's own array is
     * sorted in place and returned. With filtering on, a new array is built and the caller's array
     * is left untouched. An empty input gives an empty result either way.
     */
    public static TemplateMetadata[] sortTemplateMetadata(
            TemplateMetadata[] p_templateMetadata,
            boolean p_filterNoOwner,
            Context p_context) throws WorkflowException {
        TemplateMetadata[] l_newList = null;

        //filter out templates whose owners are not users or groups,
        //unless they were shipped by Bridelin
        if (p_filterNoOwner){
            ArrayList<TemplateMetadata> l_list = new ArrayList<TemplateMetadata>();
            // Keeps a template if it was shipped by Bridelin, or if its owner resolves to a user or
            // group; the shipped check runs first, so the owner lookup is skipped for shipped
            // templates.
            for (TemplateMetadata l_template : p_templateMetadata) {
                if (l_template.getShippedByBridelin() ||
                        WorkflowWebuiCommon.findPrincipalSafe(
                        l_template.getOwner()).isUserOrGroup())
                {
                    l_list.add(l_template);
                }
            }
            // Copies the kept templates into a right-sized array. If nothing passed the filter,
            // the result is a zero-length array.
            l_newList = l_list.toArray(new TemplateMetadata[0]);
        }
        else { //use the list we originally passed in
           l_newList = p_templateMetadata;
        }

        // Arrays.sort on objects is stable, so templates whose translated labels collate as equal
        // keep their input order.
        Arrays.sort(l_newList, new TemplateMetadataComparator(
                p_context));
        return l_newList;

    }

    public static String getImportemplatePath(String p_securityToken)
            throws WorkflowException {
        return WebuiUtil.getWebuiPath("workflow", "import_template",
                p_securityToken);
    }

    /**
     * Errors from the upload, parsing or translation are rethrown as WorkflowException. A clean
     * import redirects to the web view. An import with a principal-not-found warning also
     * redirects, with a message set first. Every other outcome re-renders the import page with an
     * error message.
     */
    private static void doImportTemplate(RequestData p_rd) throws WorkflowException {
        try {
            AdminRequest l_adminReq = new AdminRequest(p_rd.getReq());

            // Rejects non-upload requests before any stream is touched.
            if (!l_adminReq.isMultipartRequest()) {
                throw new StorageServerException("TemplateOperations:869 -- must be an upload request", p_rd.getContext());
            }

            InputStream l_in = null;
            try {

                // Only the first part of the multipart body is read; any later parts are ignored.
                l_in = l_adminReq.getMultipartContentHandler().getNextInputStream();

            } catch (Exception l_ioe) {
                // Any failure while obtaining the stream is wrapped with the request context, so
                // it surfaces through the outer catch.
                throw new StorageServerException("TemplateOperations:importWorkflowDefinition", l_ioe, p_rd.getContext());

            }

            // The uploaded text is decoded as UTF-8. The importing user's principal ID is passed
            // along with it.
            TemplateImportResult l_importResult = TemplateList.importTemplate(
                    inputStream2String(l_in),
                    p_rd.getContext().getContextUser().getPrincipalID(),
                    p_rd.getContext());


            String l_importMessage = "";
            // The imported flag and the reason are checked together. A success with any reason
            // other than the two listed here goes to the error branch.
            if (l_importResult.m_imported &&
                    l_importResult.m_reason == TemplateImportResult.Reason.NO_WARNING_OR_ERROR)
            {
                //the import succeeded...so we go back to the webview page
                DocflowDispatcher.doRedirectToWebView(p_rd);

            } else if (l_importResult.m_imported &&
                        l_importResult.m_reason == TemplateImportResult.Reason.PRINCIPAL_NOT_FOUND_WARNING)
            {

                 l_importMessage += DocflowDispatcher.trans("XM_MESSAGE_WF_PRINCIPAL_NOT_FOUND", p_rd.getContext());
                 p_rd.getReq().setAttribute("message", l_importMessage);

                 //the import succeeded...so we go back to the webview page
                 DocflowDispatcher.doRedirectToWebView(p_rd);

            }
            else {
                //check for the specific warnings / errors
                //we will return to the JSP page with an error in this case...
                if (l_importResult.m_imported) {
                    // The base message tells an import that went through with warnings apart from
                    // a failed one. The switch below may then append a reason-specific sentence.
                    // For example, imported with ACL_PARSING_WARNING gives the warnings text, a
                    // space, then the ACL parsing text.
                    l_importMessage = DocflowDispatcher.trans(
                            "XM_MESSAGE_WF_TEMPLATE_IMPORTED_WITH_WARNINGS",
                            p_rd.getContext());
                } else if (!l_importResult.m_imported) {
                    l_importMessage = DocflowDispatcher.trans(
                            "XM_MESSAGE_WF_TEMPLATE_IMPORT_FAILED",
                            p_rd.getContext());
                }

                switch (l_importResult.m_reason) {
                    case ACL_PARSING_WARNING           : l_importMessage += " " + DocflowDispatcher.trans("XM_MESSAGE_WF_ACL_PARSING_ERROR", p_rd.getContext());
                                                         break;
                    case OTHER_ERROR                   : l_importMessage += " " + DocflowDispatcher.trans("XM_MESSAGE_WF_OTHER_ERROR", p_rd.getContext());
                                                         break;
                    case PARSING_ERROR                 : l_importMessage += " " + DocflowDispatcher.trans("XM_MESSAGE_WF_PARSING_ERROR", p_rd.getContext());
                                                         break;
                    case SAVE_TEMPLATE_ERROR           : l_importMessage += " " + DocflowDispatcher.trans("XM_MESSAGE_WF_SAVE_TEMPLATE_ERROR", p_rd.getContext());
                                                         break;
                    case FILE_NOT_FOUND_ERROR          : l_importMessage += " " + DocflowDispatcher.trans("XM_MESSAGE_WF_FILE_NOT_FOUND_ERROR", p_rd.getContext());
                                                         break;
                    case ID_UNIQUENESS_ERROR           : l_importMessage += " " + DocflowDispatcher.trans("XM_MESSAGE_WF_TEMPLATE_ID_UNIQUENESS_ERROR", p_rd.getContext());
                                                         break;
                    case TEMPLATE_EXISTS_ERROR         : l_importMessage += " " + DocflowDispatcher.trans("XM_MESSAGE_WF_TEMPLATE_EXISTS_ERROR", p_rd.getContext());
                                                         break;
                    // Reasons not listed add nothing, so the page shows only the base message.
                    default                            : break;
                }

                //put the error msg on the request and render the import page again
                p_rd.getReq().setAttribute("errormsg", l_importMessage);
                // Re-renders the same import page so the user sees errormsg and can upload again.
                printImportTemplatePage(p_rd);
            }
        } catch (BridelinException e) {
            throw new WorkflowException(e);
        } catch (java.io.IOException e) {
            throw new WorkflowException(e);
        }
    }

    /**
     * Prepares a copy for editing without saving it. The copy gets a fresh template ID, the
     * current user as owner, and the old description. The old definition is passed to the editor
     * as XML.
     */
    private static void doCopyTemplate(RequestData p_rd) throws Exception {
        //copy the selected template's definition and description into a new template...
        //but don't save it yet...
        String l_templateId = p_rd.getReq().getParameter("dfTemplateId");
        TemplateMetadata l_oldMetadata = TemplateList.getTemplate(l_templateId, p_rd.getContext());

        // create the new template.
        WorkflowTemplate l_newTemplate = TemplateManager.createNewTemplate(p_rd.getContext());

        TemplateMetadata l_metadata = new TemplateMetadata(p_rd.getUser().getPrincipalID(), "",
                l_oldMetadata.getDescription(), false);
        // Gives the metadata the new template's ID, so that a later save from the editor does not
        // overwrite the source template.
        l_metadata.setId(l_newTemplate.getID());

        ExtensibleTemplate l_def = TemplateList.getTemplateDefinition(l_templateId, p_rd.getContext());
        TemplateEditor.printEditDocflowTemplate(p_rd, l_def.saveToXml(true), null,
                0, l_metadata);
    }

    /**
     * Offers only the current user's templates that pass the owner filter, sorted by label.
     */
    private static void printChooseTemplate(RequestData p_rd) throws BridelinException {
        TemplateMetadata l_templates[]
                = TemplateOperations.sortTemplateMetadata(
                        TemplateList.getMyTemplates(p_rd.getContext()),
                        true,
                        p_rd.getContext());
        p_rd.getReq().setAttribute(ATTR_TEMPLATES, l_templates);

        // With exactly one template, the choice page is skipped and parameter collection starts
        // for that template. Zero or several templates show the JSP.
        if(l_templates.length == 1) {
            Collector.doCollectParameters(p_rd, l_templates[0].getId());
        } else {
            JSPManager.doJSP(JSP_CHOOSE_TEMPLATE, p_rd);
        }
    }

    private static void printImportTemplatePage(RequestData p_rd) throws WorkflowException {
        JSPManager.doJSP(JSP_TEMPLATE_IMPORT, p_rd);
    }


    /**
     * Reads the stream to its end in 4096-byte chunks and decodes the whole byte buffer once at
     * the end. The stream is not closed here.
     */
    private static String inputStream2String(InputStream p_in)
            throws IOException
    {
            //collect all bytes first so multi-byte characters are not split between reads
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = p_in.read(b)) != -1;) {
                out.write(b, 0, n);
            }
            return out.toString("UTF-8");
    }

    /**
     * Orders templates by the locale-aware collation of their labels, after each label is
     * translated through DocflowDispatcher.trans for the given context.
     */
    private static class TemplateMetadataComparator implements Comparator<TemplateMetadata> {

        private Collator m_collator = null;
        private Context m_context = null;

        public TemplateMetadataComparator(
                Context p_context) {
           // Collator.getInstance uses the JVM's default locale, not one taken from the context;
           // only the label translation depends on the context.
           this.m_collator = Collator.getInstance();
           this.m_context = p_context;
        }

        /**
         * Both labels are translated and turned into collation keys on every comparison, so
         * sorting n templates translates labels about n log n times.
         */
        public int compare(TemplateMetadata p_templateMetadata1, TemplateMetadata p_templateMetadata2) {
            CollationKey l_key1 = m_collator.getCollationKey(
                    DocflowDispatcher.trans(p_templateMetadata1.getLabel(),
                    this.m_context));

            CollationKey l_key2 = m_collator.getCollationKey(
                    DocflowDispatcher.trans(p_templateMetadata2.getLabel(),
                    this.m_context));

            return l_key1.compareTo(l_key2);
        }
    }

}
