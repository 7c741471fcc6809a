/*
 * Turns a workflow actor into one of five states and a display name, then renders a localized
 * label for it. Plain ids from either constructor go through setPrincipalId, which looks up the
 * principal and picks the state. Ability-typed actors are looked up in RolesManager instead and,
 * when found, get an "anyone with ability" label. getDisplayName maps the state to a bundle string
 * or the stored name, and exists is true only for the found state.
 */
package com.bridelin.webui.workflow;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.security.api.roles.Ability;
import com.bridelin.storageServer.security.api.roles.RolesManager;
import com.bridelin.util.XSSLog;
import com.bridelin.webui.MessageUtil;
import com.bridelin.webui.docflow.DocflowDispatcher;
import com.bridelin.webui.docflow.WorkflowWebuiCommon;
import com.bridelin.workflow.api.WorkflowException;
import com.bridelin.workflow.api.graph.data.ActorValue;

public class PrincipalActor {

    private String m_displayName;
    private Principal m_principal;
    private String m_principalID;
    /**
     * Holds one of the constants below; getDisplayName and exists read it to choose their result.
     */
    private int m_principalState;
    private static final int INVALID = 1;
    private static final int ROLE_NOT_FOUND = 2;
    private static final int PRINCIPAL_NOT_FOUND = 3;
    private static final int PRINCIPAL_FOUND = 4;
    private static final int NOBODY = 5;

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/workflow/PrincipalActor.java#1 $");
    }

    public PrincipalActor(ActorValue p_actor, Context p_context) throws WorkflowException {
        // Calling equals on the constant means a null principal type takes the plain-id path
        // instead of throwing.
        if (!"ABILITY".equals(p_actor.getPrincipalType())) {
            setPrincipalId(p_actor.getPrincipalID());
        } else {
            Ability l_ability;
            try {
                // Get the ability from the RolesManager.
                // If not found then directly set the principalID
                l_ability = RolesManager.findAbilityByKey(p_actor.getPrincipalID(), p_context);
            } catch (BridelinException e) {
                throw new WorkflowException(e);
            }
            // An unknown ability key falls back to the actor's own id, so the actor is then resolved by
            // the usual principal lookup instead of failing.
            if (l_ability == null) {
                setPrincipalId(p_actor.getPrincipalID());
            } else {
                // Ability actors keep no Principal, so getPrincipalID returns the ability key and
                // getUserMessageBundle looks up a user by that key.
                m_principal = null;
                m_principalID = p_actor.getPrincipalID();
                m_principalState = PRINCIPAL_FOUND;
                // The ability name is translated first and then inserted as the argument of the
                // outer label.
                m_displayName = DocflowDispatcher.trans("XM_LABEL_WF_ANYONE_WITH_ABILITY", new Object[] { DocflowDispatcher
                                .trans(l_ability.getName(), p_context) }, p_context);
            }
        }
    }

    public PrincipalActor(String p_principalId) throws WorkflowException {
        setPrincipalId(p_principalId);
    }

    public String getDisplayName(MessageBundle p_bundle) {

        // INVALID and ROLE_NOT_FOUND share a label; for example, a null id gives ROLE_NOT_FOUND,
        // which shows as UNKNOWN_USER.
        switch (m_principalState) {
            case PrincipalActor.INVALID:
            case PrincipalActor.ROLE_NOT_FOUND:
                return p_bundle.getString("UNKNOWN_USER");

            case PrincipalActor.PRINCIPAL_NOT_FOUND:
                return p_bundle.getString("DELETED_USER");

            case PrincipalActor.PRINCIPAL_FOUND:
                // Only the found state reads m_displayName, which is set in both places that
                // assign PRINCIPAL_FOUND.
                return m_displayName;
            case PrincipalActor.NOBODY:
                return p_bundle.getString("XM_LABEL_WF_WORKFLOW_NOBODY");
            default:
                // Reached only when the state holds a value outside the five constants, such as
                // the default zero.
                XSSLog.log(53, "PrincipalActor:" + 87, "Principal status not set");
                return "";
        }

    }

    public String getDisplayName(UserBase p_user) throws WorkflowException {
        try {
            String l_str = getDisplayName(MessageUtil.getUserMessageBundle(p_user));
            return l_str;
        } catch (BridelinException l_e) {
            throw new WorkflowException(l_e);
        }
    }

    public String getPrincipalID() {
        // A null id, as stored by setPrincipalId(null), comes back as an empty string rather than
        // null.
        return (m_principalID == null) ? "" : m_principalID;
    }

    public boolean exists() {
        return m_principalState == PrincipalActor.PRINCIPAL_FOUND;
    }

    /**
     * Returns the message bundle of the principal's user, or the default bundle if no such user is found.
     */
    public MessageBundle getUserMessageBundle() throws BridelinException {

        // With a null id, or when the cached lookup finds no user, the default bundle is returned.
        if (m_principalID != null) {
            UserBase p_user = WorkflowWebuiCommon.findUserCached(m_principalID);

            if (p_user != null) {
                return MessageUtil.getUserMessageBundle(p_user);
            }
        }

        return MessageUtil.getDefaultMessageBundle();
    }

    private void setPrincipalId(String p_principalId) throws WorkflowException {
        m_principalID = null;
        m_principal = null;

        if (p_principalId != null) {
            m_principalID = p_principalId;
            // A null Principal from this lookup later marks the actor PRINCIPAL_NOT_FOUND.
            m_principal = WorkflowWebuiCommon.findPrincipalSafe(m_principalID).getPrincipal();
        }

        m_principalState = PrincipalActor.INVALID;

        try {
            if (m_principalID == null) {
                m_principalState = PrincipalActor.ROLE_NOT_FOUND;
            } else {
                // This id is checked before the lookup result, so it yields NOBODY even if a
                // principal was found for it.
                if (m_principalID.equals("NO_USER@PUBLIC")) {
                    m_principalState = PrincipalActor.NOBODY;
                } else {
                    if (m_principal == null) {
                        m_principalState = PrincipalActor.PRINCIPAL_NOT_FOUND;
                    } else {
                        m_principalState = PrincipalActor.PRINCIPAL_FOUND;
                        m_displayName = m_principal.getDisplayName();
                    }
                }
            }

        } catch (BridelinException l_e) {
            throw new WorkflowException(l_e);
        }
    }
}
