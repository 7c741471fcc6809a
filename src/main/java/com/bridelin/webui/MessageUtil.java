package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.MessageBundleFactory;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.UserBase;

import javax.servlet.http.HttpServletRequest;

/**
 * Utilities for accessing Message Bundles for this particular part of the product.
 *
 * @version	$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/MessageUtil.java#1 $
 */
public class MessageUtil {
    /**
     * The bundle base name that every lookup in this class uses; changing it moves all webui
     * message lookups to another bundle.
     */
    private static final String WEBUI_PACKAGE = "com.bridelin.webui.Common";

    // Class Version
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/MessageUtil.java#1 $");
    }


    /** 
     * Get the messagebundle for the preferred language of the p_user user.
     *
     * @param p_user user for whom to get the message bundle
     * @return message bundle for the language preference of p_user
     * @throws BridelinException
     */
    public static MessageBundle getUserMessageBundle(UserBase p_user) throws BridelinException {
        // Goes by the user's stored language code rather than the request's preferred language.
        return getMessageBundle(p_user.getLanguageCode());
    }


    /** 
     * Get the messagebundle for a specific language.
     *
     * @param p_languageCode language of the message bundle to return.
     * @return MessageBundle for language
     */
    public static MessageBundle getMessageBundle(String p_languageCode) {
        return MessageBundleFactory.getMessageBundle(WEBUI_PACKAGE, p_languageCode);
    }


    /**
     * Get the preferred Message Bundle object based on the HttpServletRequest.
     * 
     * @param p_req the request
     * @return MessageBundle
     */
    public static MessageBundle getDefaultMessageBundle(HttpServletRequest p_req) {
        // Chooses the bundle from the request, unlike getMessageBundle, which takes an explicit
        // language code.
        return MessageBundleFactory.getPreferredMessageBundle(WEBUI_PACKAGE, p_req);
    }


    /**
     * Get the default message bundle.
     * 
     * @return MessageBundle
     */
    public static MessageBundle getDefaultMessageBundle() {
        return MessageBundleFactory.getDefaultMessageBundle(WEBUI_PACKAGE);
    }
}
