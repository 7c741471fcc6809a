// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.userTemplates;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.api.CreateTopLevelDirectoryData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;

/**
 * How new users are set up: their home directories go under the settings'
 * newUser.homeDirectoryParent ("/users").
 */
public class NewUserTemplate
{
    private static final NewUserTemplate m_default = new NewUserTemplate();
    private final HomeDirectoryTemplate m_homeTemplate = new HomeDirectoryTemplate();

    private NewUserTemplate()
    {
    }

    /** The template new users get. */
    public static NewUserTemplate getDefaultTemplate(Context p_context) throws BridelinException
    {
        return m_default;
    }

    /** Parent path of the new users' home directories. */
    public String getHomeDirectoryParentPath()
    {
        return Parameters.getNewUserHomeDirectoryParent();
    }

    /** How the home directory is made. */
    public HomeDirectoryTemplate getHomeDirectoryTemplate()
    {
        return m_homeTemplate;
    }

    /** Makes a new user's home directory. */
    public static class HomeDirectoryTemplate
    {
        HomeDirectoryTemplate()
        {
        }

        /**
         * Makes the directory p_parentPath/p_homeDirName (and the parent when missing), owned by
         * the user, with the new-user quotas of the settings.
         */
        public void createForNewUser(VirtualServer p_vs, UserBase p_user, String p_homeDirName, Context p_context, String p_parentPath) throws BridelinException
        {
            String l_parent = (p_parentPath == null || p_parentPath.length() == 0) ? "/" : p_parentPath;
            if (!l_parent.startsWith("/"))
                l_parent = "/" + l_parent;
            CreateTopLevelDirectoryData l_data = new CreateTopLevelDirectoryData(p_vs, FileSystemUtil.concat(l_parent, p_homeDirName),
                Parameters.getNewUserDocumentStore(), p_user.getPrincipalID());
            l_data.setBandwidthQuota(Parameters.getNewUserBandwidthQuotaBytes());
            l_data.setQuota(Parameters.getNewUserDirectoryQuotaMBytes() * 1024L * 1024L);
            FileSystem.createTopLevelDirectory(l_data, p_context);
        }
    }
}
