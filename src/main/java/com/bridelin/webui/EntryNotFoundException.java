package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.StorageServerException;

/**
 * Thrown when an entry of the file system could not be found.
 * <p>
 * Carries the name of the missing entry and the message to show to the end user.
 */
public class EntryNotFoundException extends StorageServerException
{
    // The name of the entry that couldn't be found.
    private String m_entryName;

    /**
     * Constructs a new EntryNotFoundException using the specified messages and the name of the
     * entry that could not be found.
     * @param p_messageInternal the internal message
     * @param p_messageUser the message to be presented to the end user
     * @param p_entryName the name of the entry that could not be found
     * @param p_context the context in use
     */
    public EntryNotFoundException( String p_messageInternal,
                                   String p_messageUser,
                                   String p_entryName,
                                   Context p_context )
    {
        super( p_messageInternal, p_context );
        m_entryName = p_entryName;
        // Field initializers run right after super(), so this assignment replaces the default
        // "ENTRY_NOT_FOUND_ERROR". A null p_messageUser leaves the message null.
        m_messageError = p_messageUser;
    }//end EntryNotFoundException

    /**
     * Gets the name of the entry that could not be found.
     * @return the name of the entry that could not be found
     */
    public String getEntryName()
    {
        return m_entryName;
    }//end getEntryName

    /**
     * Gets the error message that should be presented to the end user. This is either the
     * message given to the constructor or the default "ENTRY_NOT_FOUND_ERROR".
     * @return the message to be displayed
     */
    public String getErrorMessage()
    {
        // Null only when the other constructor was given a null user message.
        return m_messageError;
    }//end getErrorMessage

    /**
     * Constructs a new EntryNotFoundException, using the specified internal message and entry name
     * and the default user message.
     */
    public EntryNotFoundException( String p_messageInternal,
                                   String p_entryName,
                                   Context p_context )
    {
        super( p_messageInternal, p_context );
        // The user message keeps its initializer value, "ENTRY_NOT_FOUND_ERROR".
        m_entryName = p_entryName;
    }//end EntryNotFoundException

// Instance Variables
    // the message to be presented to the end user
    private String m_messageError = "ENTRY_NOT_FOUND_ERROR";

    static { ClassVersionCache.addClass( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/EntryNotFoundException.java#1 $" ); }
}
