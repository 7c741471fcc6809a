// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.admin.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.ContextImpl;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.security.api.FileSystemAdminSecurityManager;

import java.util.Properties;

/** Administrative helpers. */
public class AdminUtil
{
    /**
     * A new context acting as the administrator with every permission, for work the server does
     * itself. The reason is kept in the context's property "Bridelin.AdminReason".
     */
    public static Context getContextForAdmin(String p_reason) throws BridelinException
    {
        UserBase l_admin = PrincipalManager.findUser(Parameters.getAdministratorPrincipalID());
        if (l_admin == null)
            throw new BridelinException("AdminUtil: the administrator is missing");
        Properties l_props = new Properties();
        if (p_reason != null)
            l_props.setProperty("Bridelin.AdminReason", p_reason);
        return new ContextImpl(l_admin, l_props, ContextConfigData.getDefaultContextConfig(), null, null, null, null,
            FileSystemAdminSecurityManager.getInstance());
    }
}
