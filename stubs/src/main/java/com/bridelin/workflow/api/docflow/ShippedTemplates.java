// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api.docflow;

import com.bridelin.storageServer.api.Parameters;

/**
 * The templates the server ships with (read-only; everyone who may use workflows may start them).
 */
class ShippedTemplates
{
    /**
     * Approval: the approvers the submitter chooses approve the file (or reject it); then the
     * submitter is given a task to act on the decision.
     */
    static final String APPROVAL_XML =
        "<docflow_template notifications='false' notify_to='PROCESS_SUBMITTER' submitter_admins='false'>"
        + "<group id='0'>"
        + "<if id='1'>"
        + "<conditions id='2'><step id='3' kind='com.bridelin.webview.workflow.extensions.ApprovalStep' params='true'>"
        + "<instructions>XM_LABEL_WF_SHIPPED_APPROVAL_CHOOSE_APPROVERS</instructions><data><v n='instructions'></v><v n='due_days'>0</v></data></step></conditions>"
        + "<then id='4'><step id='5' kind='com.bridelin.webview.workflow.extensions.TaskStep' params='true'>"
        + "<instructions>XM_LABEL_WF_SHIPPED_APPROVAL_WHO_ACTS</instructions><data><v n='instructions'>XM_LABEL_WF_SHIPPED_APPROVAL_APPROVED</v><v n='due_days'>0</v></data></step></then>"
        + "<else id='6'><step id='7' kind='com.bridelin.webview.workflow.extensions.TaskStep' params='true'>"
        + "<instructions>XM_LABEL_WF_SHIPPED_APPROVAL_WHO_ACTS</instructions><data><v n='instructions'>XM_LABEL_WF_SHIPPED_APPROVAL_REJECTED</v><v n='due_days'>0</v></data></step></else>"
        + "</if>"
        + "</group></docflow_template>";

    private ShippedTemplates()
    {
    }

    /**
     * The owner of the shipped templates: the server's administrator.
     */
    static String getShippedTemplateOwner()
    {
        return Parameters.getAdministratorPrincipalID();
    }
}
