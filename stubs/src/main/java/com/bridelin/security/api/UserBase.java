// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.BooleanProperty;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyOwner;
import com.bridelin.storageServer.properties.api.PropertyValues;
import com.bridelin.storageServer.properties.api.ShortStringProperty;
import com.bridelin.storageServer.properties.api.StringProperty;


/** A user of the principal store, with its preferences, home directory and own properties. */
public class UserBase extends Principal implements PropertyOwner
{
    private byte[] m_encryptedPassword;
    private final String m_email;
    private final String m_languageCode;
    private final String m_timezoneCode;
    private final int m_dateFormatCode;
    private String m_homeDirectoryName;
    private VirtualServer m_homeVirtualServer;
    private boolean m_registered;
    private final String m_registerToken;
    private final PropertyValues m_properties = new PropertyValues();

    UserBase(String p_principalID, String p_id, String p_location, String p_displayName, byte[] p_encryptedPassword,
             String p_email, String p_languageCode, String p_timezoneCode, int p_dateFormatCode,
             String p_homeDirectoryName, VirtualServer p_homeVirtualServer, boolean p_registered, String p_registerToken)
    {
        super(p_principalID, p_id, p_location, p_displayName);
        m_encryptedPassword = p_encryptedPassword;
        m_email = p_email;
        m_languageCode = p_languageCode;
        m_timezoneCode = p_timezoneCode;
        m_dateFormatCode = p_dateFormatCode;
        m_homeDirectoryName = p_homeDirectoryName;
        m_homeVirtualServer = p_homeVirtualServer;
        m_registered = p_registered;
        m_registerToken = p_registerToken;
    }

    public String getEmailAddress()
    {
        return m_email;
    }

    /** The user's language code ("en"). */
    public String getLanguageCode() throws BridelinException
    {
        return m_languageCode;
    }

    /** The user's time zone code (a java.util.TimeZone ID). */
    public String getTimezoneCode()
    {
        return m_timezoneCode;
    }

    /** The user's date format code (see DateFormatCode). */
    public int getDateFormatCode()
    {
        return m_dateFormatCode;
    }

    /** False for a user created with email verification on, until registerUser succeeds. */
    public boolean isRegistered()
    {
        return m_registered;
    }

    /** The token that registers the user (sent in the verification email). */
    public String getRegisterUserToken()
    {
        return m_registerToken;
    }

    /** Full path of the home directory ("/users/admin"); null when the user has none. */
    public String getHomeDirectoryName()
    {
        return m_homeDirectoryName;
    }

    /** The virtual server of the home directory. */
    public VirtualServer getHomeDirectoryVirtualServer() throws BridelinException
    {
        return m_homeVirtualServer;
    }

    /** The home directory entry, read in the context; null when it does not exist. */
    public FileSystemDirectory getHomeDirectory(Context p_context) throws BridelinException
    {
        if (m_homeDirectoryName == null)
            return null;
        FileSystemEntry l_entry = FileSystem.findEntry(m_homeVirtualServer, m_homeDirectoryName, false, p_context);
        return (l_entry instanceof FileSystemDirectory) ? (FileSystemDirectory) l_entry : null;
    }

    /** Records a new home directory path (the directory itself is made by the caller). */
    public void setHomeDirectory(String p_homeDirectoryName, VirtualServer p_virtualServer) throws BridelinException
    {
        m_homeDirectoryName = p_homeDirectoryName;
        m_homeVirtualServer = p_virtualServer;
    }

    /** The user's own contact list (made on first use). */
    public ContactList getContactList() throws BridelinException
    {
        return BridelinCorePrincipalManager.getContactListOf(this);
    }

    /** The user's property of the definition; null when the user has none. */
    public Property getProperty(PropertyDefinition p_definition, boolean p_forUpdate, Context p_context) throws BridelinException
    {
        if (p_definition == null || m_properties.get(p_definition) == null)
            return null;
        return PropertyValues.makeProperty(this, p_definition);
    }

    /** Sets the user's string property of the definition (replacing any value). */
    public StringProperty addStringProperty(PropertyDefinition p_definition, String p_value, boolean p_validate, Context p_context) throws BridelinException
    {
        setStoredPropertyValue(p_definition, p_value, p_validate, p_context);
        return (StringProperty) PropertyValues.makeProperty(this, p_definition);
    }

    /** Sets the user's short string property of the definition (replacing any value). */
    public ShortStringProperty addShortStringProperty(PropertyDefinition p_definition, String p_value, boolean p_validate, Context p_context) throws BridelinException
    {
        setStoredPropertyValue(p_definition, p_value, p_validate, p_context);
        return (ShortStringProperty) PropertyValues.makeProperty(this, p_definition);
    }

    /** Sets the user's boolean property of the definition (replacing any value). */
    public BooleanProperty addBooleanProperty(PropertyDefinition p_definition, boolean p_value, boolean p_validate, Context p_context) throws BridelinException
    {
        setStoredPropertyValue(p_definition, Boolean.valueOf(p_value), p_validate, p_context);
        return (BooleanProperty) PropertyValues.makeProperty(this, p_definition);
    }

    /** Removes the user's property. */
    public void deleteProperty(Property p_property, boolean p_checkProtected, Context p_context) throws BridelinException
    {
        if (p_property != null)
            setStoredPropertyValue(p_property.getPropertyDefinition(), null, false, p_context);
    }

    /** Stand-in internal (PropertyOwner): the stored value of the user's property, or null. */
    public Object getStoredPropertyValue(PropertyDefinition p_definition)
    {
        return m_properties.get(p_definition);
    }

    /**
     * Stand-in internal (PropertyOwner): sets or (null) removes the user's property value. Only
     * the user itself and the administrator (or the system, null context) may change it; the
     * undo is registered with the context.
     */
    public void setStoredPropertyValue(PropertyDefinition p_definition, Object p_value, boolean p_validate, Context p_context)
        throws BridelinException
    {
        if (p_context != null && p_context.getContextUser() != null
            && !p_context.getContextUser().getPrincipalID().equals(getPrincipalID())
            && !p_context.getContextUser().getPrincipalID().equals(Parameters.getAdministratorPrincipalID()))
            throw new WFSSecurityException("UserBase: " + p_context.getContextUser().getPrincipalID()
                + " may not change the properties of " + getPrincipalID());
        m_properties.set(p_definition, p_value, p_validate, this, p_context);
    }

    // ---- store internals (package) ----

    boolean checkPassword(byte[] p_encryptedPassword)
    {
        return m_encryptedPassword != null && java.util.Arrays.equals(m_encryptedPassword, p_encryptedPassword);
    }

    void setRegistered(boolean p_registered)
    {
        m_registered = p_registered;
    }

}
