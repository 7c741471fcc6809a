// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.security.api.FileSystemSecurityManager6;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.workflow.api.security.WorkflowSecurityManager;

import java.util.Map;
import java.util.Properties;

/**
 * Who does the work of a request and its transaction: the user, the permission checks on entries
 * and abilities, and the undo log that commitContext() keeps and rollbackContext() undoes.
 */
public interface Context
{
    /** The user the context acts for. */
    UserBase getContextUser();

    /** The context's properties (given when made; e.g. "Bridelin.LoggedInWithCredentials"). */
    Properties getProperties();

    /** The configuration of the web application the context was made in. */
    ContextConfigData getContextConfigData();

    /** Values that live as long as the transaction (cleared on commit and rollback). */
    Map<String, Object> getTransactionalData();

    /** Keeps the changes made so far. */
    void commitContext() throws BridelinException;

    /** Undoes the changes made since the last commit, newest first. */
    void rollbackContext() throws BridelinException;

    boolean isEntryReadable(FileSystemEntry p_entry) throws BridelinException;

    /** True if the principal (a user, or a group for its members) may read the entry. */
    boolean isEntryReadable(FileSystemEntry p_entry, Principal p_principal) throws BridelinException;

    boolean isEntryWriteable(FileSystemEntry p_entry) throws BridelinException;

    /** True if the principal (a user, or a group for its members) may change the entry. */
    boolean isEntryWriteable(FileSystemEntry p_entry, Principal p_principal) throws BridelinException;

    boolean isEntryDeleteable(FileSystemEntry p_entry) throws BridelinException;

    /** True if the context user may change the entry's permissions. */
    boolean isEntryPermissionable(FileSystemEntry p_entry) throws BridelinException;

    /** True if the context user has the ability. */
    boolean hasAbility(Ability p_ability, Context p_context) throws BridelinException;

    /** True if the user has the ability. */
    boolean hasAbility(UserBase p_user, Ability p_ability, Context p_context) throws BridelinException;

    /** The security manager that makes the context's permission decisions. */
    FileSystemSecurityManager6 getContextFileSystemSecurityManager6();

    void setFileSystemSecurityManager6(FileSystemSecurityManager6 p_manager);

    /** The workflow permissions of the context user. */
    WorkflowSecurityManager getContextWorkflowSecurityManager();
}
