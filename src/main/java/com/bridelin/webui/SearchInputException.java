/*
 * Carries a search-input error whose user-facing text is looked up later from a message code,
 * while the trace message and the cause go to BridelinException. Both getMessage overloads resolve
 * that code, against a supplied bundle or against the RequestData's bundle, choosing formatted
 * lookup whenever formatting strings were given.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.BridelinException;

/**
 * Search input error whose message code is resolved against a message bundle,
 * optionally formatted with the given strings.
 *
 * @version    $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/SearchInputException.java#1 $
 */
public class SearchInputException extends BridelinException 
{
    private String m_messageCode;
    private String[] m_formattingStrings;

    
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/SearchInputException.java#1 $");
    }

    
    public SearchInputException(String p_traceMessage, String p_messageCode) {
        this(p_traceMessage, p_messageCode, null, null);
    }


    public SearchInputException(String p_traceMessage, String p_messageCode, String[] p_formattingStrings) {
        this(p_traceMessage, p_messageCode, p_formattingStrings, null);
    }


    public SearchInputException(String p_traceMessage, String p_messageCode, Exception p_e) {
        this(p_traceMessage, p_messageCode, null, p_e);
    }


    /**
     * The three shorter constructors all delegate here, passing null for the formatting strings or
     * cause they lack.
     */
    public SearchInputException(String p_traceMessage, String p_messageCode, String[] p_formattingStrings, Exception p_e) {
        super(p_traceMessage, p_e);
        m_messageCode = p_messageCode;
        m_formattingStrings = p_formattingStrings;
    }

    
    public String getMessage(MessageBundle p_msgBun) {
        // Only null selects the plain lookup; an empty array still goes through
        // getFormattedString.
        if(m_formattingStrings == null)
            return p_msgBun.getString( m_messageCode );
        else
            return p_msgBun.getFormattedString( m_messageCode, m_formattingStrings );
    }


    /**
     * Reads the bundle from p_rd on each call, so it follows the request's current language.
     */
    public String getMessage(RequestData p_rd) {
        if(m_formattingStrings == null)
            return p_rd.getMessageBundle().getString( m_messageCode );
        else
            return p_rd.getMessageBundle().getFormattedString( m_messageCode, m_formattingStrings );
    }
}
