/*
 * Carries a user's unparseable date string together with a message code, so that getMessage can
 * later build a localized error from the request's message bundle, with the bad input filled into
 * the formatted text.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;

/**
 *
 * Exception that indicates that we are having trouble parsing an invalid date entered by the user
 */
public class WUIInvalidCalendarDateException extends BridelinException
  {
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/WUIInvalidCalendarDateException.java#1 $");
    }

  private String m_messageCode;
  private String[] m_formattingStrings;

  public WUIInvalidCalendarDateException(String p_traceMessage, String p_messageCode, String p_invalidDateString, Exception p_e)
    {
    super(p_traceMessage, p_e);
    m_messageCode = p_messageCode;
    // The invalid input becomes the only formatting argument for the message code's pattern.
    m_formattingStrings = new String[]{p_invalidDateString};
    }

  /**
   * The text is looked up per request, so each user gets it in the language of their own bundle.
   */
  public String getMessage(RequestData p_rd)
    {
    if(m_formattingStrings == null)
      return p_rd.getMessageBundle().getString(m_messageCode);

    return p_rd.getMessageBundle().getFormattedString(m_messageCode, m_formattingStrings);
    }
  }
