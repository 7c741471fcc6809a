/*
 * Stores and reads each user's upload-mode preference as a short-string property on the user
 * object. Both the getter and the setter obtain the property definition through
 * getUploadModePropDef. That method looks the definition up, creates it under an admin context if
 * it is absent, and caches it in a static field shared by all callers. Reading falls back to the
 * basic mode when the user has no value or anything fails. Writing is skipped for ticket-based and
 * unauthenticated users.
 */
package com.bridelin.webui;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.Ticket;
import com.bridelin.security.api.UserBase;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;

/**
 * Setting and getting user preferences
 */
public class UserPreferences
{
    public static final String  UPLOAD_BASIC                            = "uploadBasic";
    public static final String  UPLOAD_ADVANCED                         = "uploadAdvanced";
    
    // User property name
    public static final String  UPLOAD_MODE_PROP_NAME                   = "XY_USER_PREFERENCE_UPLOAD";

    public static String getUploadMode(UserBase p_user, Context p_context)
    {
        // Ticket-based users never have a stored value read; they always get the default.
        if (!Ticket.isUsingTicket(p_user))
        {
            try
            {
                PropertyDefinition l_uploadPropDef = UserPreferences.getUploadModePropDef(p_context);
                
                if (l_uploadPropDef != null)
                {
                    Property l_prop = p_user.getProperty(l_uploadPropDef, false, p_context);
                
                    // if the user has a preference, return it, otherwise return the default value
                    if (l_prop != null)
                        return l_prop.getValue();
                }
            }
            catch (Exception l_ex)
            {
            }
        }
        // Reached when the user is ticket-based, when the definition or property is missing, or
        // when an exception was swallowed above.
        return UserPreferences.getDefaultUploadMode(); 
    }
    
    public static void setUploadMode(UserBase p_user, String p_uploadMode, Context p_context)
    {
        try
        {
            // A no-op for ticket users and for the unauthenticated principal, so guest requests
            // never create properties.
            if (Ticket.isUsingTicket(p_user) || PrincipalManager.UNAUTHENTICATED_PRINCIPAL_ID.equals(p_user.getPrincipalID()))
                return;
            
            PropertyDefinition l_propDef = getUploadModePropDef(p_context);
            Property l_prop = p_user.getProperty(l_propDef, false, p_context);

            // Creates the property the first time a user saves a mode and overwrites its value
            // afterwards.
            if(l_prop == null)
            {
                p_user.addShortStringProperty(l_propDef, p_uploadMode, false, p_context);
            }
            else
            {
                l_prop.setPropertyValue(p_uploadMode, false, p_context);
            }
        }
        catch(Exception l_ex)
        {
            try
            {
                // Failures are only logged, and a failure while logging is ignored, so this method
                // never throws to its caller.
                WebuiLog.logError("UserPreferences:431", "Error trying to set upload mode preference for user: " + p_user.getID(), l_ex);
            }
            catch (Exception l_ex2)
            {
            
            }       
        }
    }
    
    
    private static PropertyDefinition getUploadModePropDef(Context p_context)
        throws BridelinException
    {
        // lazy initialize the property def
        if(m_uploadModePropDef == null)
        {
            // Once the field is set, later calls skip both the lookup and the creation.
            m_uploadModePropDef = PropertyDefinitionManager.findPropertyDefinition("http://www.bridelin.com/namespaces/custom/", UPLOAD_MODE_PROP_NAME, p_context);
            Context l_createContext = null;
            
            if(m_uploadModePropDef == null)
            {
                try
                {
                    l_createContext = AdminUtil.getContextForAdmin("UserPreferences:99");
                    
                    m_uploadModePropDef = PropertyDefinitionManager.createPropertyDefinition("http://www.bridelin.com/namespaces/custom/", UPLOAD_MODE_PROP_NAME,
                        9, false, true, true,
                        false, false, false,
                        "User preference for upload mode", l_createContext);
                    l_createContext.commitContext();
                    // Clearing the local after the commit is what tells the finally block that
                    // creation succeeded.
                    l_createContext = null;
                }
                finally
                {
                    // A non-null context here means createPropertyDefinition or the commit threw.
                    // The cached field is cleared so a later call retries rather than keeping an
                    // uncommitted definition, and the admin context is rolled back. The exception
                    // still propagates to the caller.
                    if(l_createContext != null)
                    {
                        m_uploadModePropDef = null;
                        l_createContext.rollbackContext();
                    }
                }
            }
        }
        return m_uploadModePropDef;
    }
    
    private static String getDefaultUploadMode()
    { 
        return UPLOAD_BASIC;
    }

    
    /**
     * Null until the first successful lookup or creation, and set back to null when a creation is
     * rolled back.
     */
    private static PropertyDefinition m_uploadModePropDef = null;    

    static {com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/UserPreferences.java#1 $");}
}
