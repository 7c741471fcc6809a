package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.Hex;
import com.bridelin.common.api.Language;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.NetworkAddress;
import com.bridelin.common.api.URL;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.comparators.api.PrincipalComparator;
import com.bridelin.security.api.Context;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalArray;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.security.api.PropertyName;
import com.bridelin.security.api.SessionManager;
import com.bridelin.security.api.WFSSecurityException;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.RecursiveException;
import com.bridelin.storageServer.api.directoryService.DirectoryServiceGroup;
import com.bridelin.storageServer.api.webApplication.ContextConfigData;
import com.bridelin.storageServer.api.webApplication.ServletContextConfigData;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webview.WebviewUtil;
import com.bridelin.webview.util.UsersUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers for WebUI pages: URLs carrying the security token, calendar and ISO 8601 date
 * handling, HTML and JavaScript snippets, and principal search. The only mutable state is the
 * uniquifier counter.
 */
public class WebuiUtil
{
  /**** BRIDELIN PUBLIC IDENTIFIER CONSTANTS ****/

  // Name of the "go back to" request value
  public static final String GOBACKTO              = "goBackTo";

  // Indicates that the user should be taken back to the directory list
  //  for the specified directory
  public static final String DIR_LIST_PAGE         = "dirList-";

  // Indicates that the user should be taken back the Details > General page
  // with the given entry name
  public static final String INFO_PAGE             = "info-";

  // Indicates that the user should be taken back the Expired Document Report 
  // page with the given entry name
  public static final String EXPIRED_ENTRIES_PAGE  = "expiredEntriesReport-";

  // Indicates that the user should be taken back the disposition rule 
  // page with the given entry name
  public static final String DISPOSITION_RULE_PAGE = "dispRule-";

  // The name of the bridelin right frame
  public static final String BRIDELIN_RIGHT_FRAME    = "WFS_Files";

  // The name of the bridelin left frame
  public static final String BRIDELIN_LEFT_FRAME     = "WFS_Navigation";

  // The name of the bridelin frame set frame
  public static final String BRIDELIN_FRAME_SET      = "WFS_Frames";

  // The name of the parameter that holds the session id
  public static final String SESSIONID_PARAM       = "XY_sessionid";

  // Maximum time (milliseconds) that we'll try to attach to a thread.
  public static final int ITTACH_TIMEOUT_MILLISECS = 100;

  // Parameter name marking a request as coming from the wfc client (set to "yes").
  public static final String CLIENT                = "wfc";
  /**
   * The pattern in replaceSecurityTokenInURL spells out "stk" literally, so changing this name
   * means changing that pattern too.
   */
  public static final String SECURITY_TOKEN_NAME   = "stk";

  // Object names starting with this prefix are looked up in the message bundle.
  public static final String TRANSLATED_OBJECT_NAME_PREFIX = "XY_";

  public static boolean isVersionedPathSupported(RequestData p_rd)
  {
    return WebviewUtil.isVersionedPathSupported(p_rd.getServletContext());
  }

  // For a directory service group, formats its id with the ldap group indicator
  // so that pages can tell that the principal is an ldap group.
  public static String appendLdapGroupIndicator(Principal p_principal, RequestData p_rd) throws BridelinException
  {
    // A null principal fails instanceof and yields "".
    if (p_principal instanceof DirectoryServiceGroup)
    {
      return p_rd.getMessageBundle().getFormattedString("XM_LDAP_GROUP_INDICATOR", p_principal.getID());
    }
    else
    {
      return p_principal != null ? p_principal.getID() : "";
    }
  }

  // Returns true if the given system principal must be hidden under the current sharing mode
  public static boolean filterPrincipal(String p_principalID)
  {
    int l_sysPrincMode = Parameters.getAllowSharingToSystemPrincipals();
    // Mode 3 shows both system principals. Mode 1 shows only ALL_PRINCIPALS@PUBLIC, mode 2 shows
    // only AUTHENTICATED@PUBLIC, and any other mode hides both. Other IDs are never filtered.
    return(l_sysPrincMode != 3 &&
           (("ALL_PRINCIPALS@PUBLIC".equals(p_principalID)     &&
              l_sysPrincMode != 1) ||
            ("AUTHENTICATED@PUBLIC".equals(p_principalID)      &&
              l_sysPrincMode != 2)));
  }

  /**
  * Gets the base WebDAV URL for the Virtual Server.
  *
  * @param p_virtualServer The virtual server to get the WebDAV path for
  * @param p_context The context in which to perform our operations
  *
  * @return The base WebDAV URL for the Virtual Server
  */
  public static String getWebDavURL(VirtualServer p_virtualServer, Context p_context)
    throws BridelinException
  {
    NetworkAddress [] l_nas = p_virtualServer.findAllNetworkAddresses();
    NetworkAddress l_na = null;

    if (l_nas != null)
    {
      for (int i=0; i < l_nas.length; i++)
      {
        if (l_nas[i].isPrimary(p_context))
        {
          l_na = l_nas[i];
          break;
        }
      }

      if ((l_na == null) && (l_nas.length > 0))
      {
        l_na = l_nas[0];
      }
    }

    StringBuffer l_server = new StringBuffer();

    if (l_na != null)
    {
      // protocol 1 is https
      if (l_na.getProtocol() == 1)
      {
        l_server.append("https://");
      }
      else
      {
        l_server.append("http://");
      }

      l_server.append(l_na.getHost());

      //if the port is 80 or 443, don't bother adding it
      int l_port = l_na.getPort();
      if (l_port != 80 && l_port != 443)
      {
        l_server.append(":");
        l_server.append(l_port);
      }
    }
    else
    {
      l_server.append("http://");
    }

    l_server.append(WebuiUtil.getWebdavServletOutPrefix());

    return l_server.toString();
  }

  
  public static Exception getExceptionFromRecursiveException(RecursiveException l_re)
  {
    Exception l_exception = null;
    // Only the first nested exception is followed at each level, down to the first one that is not
    // a RecursiveException. An empty or null enumeration gives null.
    Enumeration l_exceptions = l_re.elements();
    if ((l_exceptions != null) && (l_exceptions.hasMoreElements()))
    {
      l_exception = (Exception)l_exceptions.nextElement();
      if (l_exception instanceof RecursiveException)
      {
        return getExceptionFromRecursiveException((RecursiveException)l_exception);
      }
    }
    return l_exception;
  }

  /**
  * This method creates a JavaScript calendar based on the given input text form field.
  *
  * @param p_name         The name of the HTML text field
  * @param p_formName     The name of the HTML form in which the calendar textfield will reside
  * @param p_rd           A reference to a request data object.
  * @param p_showYear     If true, shows the year navigation buttons on the calendar popup
  *
  * @return A stringified JavaScript calendar.
  */
  public static String getWebuiCalendar(String      p_name,
                                        String      p_formName,
                                        RequestData p_rd,
                                        boolean     p_showYear)
  {
    // Short form: enabled, default width, no initial date, no secondary return function and no
    // onChange handler.
    return getWebuiCalendar(p_name, p_formName, p_rd, p_showYear, false, 0, null, null, null, false);
  }

  /**
  * This method takes a order string like "MDY" and turns it into a format string like "M/d/yyyy".
  */
  public static String getDateFormatFromDateOrder(String p_dateOrder)
  {
    // Any order other than the six listed leaves the format empty; "DMY" gives "d/M/yyyy".
    String l_format = "";
    if (p_dateOrder.equals("MDY"))
      l_format = "M/d/yyyy";
    else if (p_dateOrder.equals("MYD"))
      l_format = "M/yyyy/d";
    else if (p_dateOrder.equals("DMY"))
      l_format = "d/M/yyyy";
    else if (p_dateOrder.equals("DYM"))
      l_format = "d/yyyy/M";
    else if (p_dateOrder.equals("YDM"))
      l_format = "yyyy/d/M";
    else if (p_dateOrder.equals("YMD"))
      l_format = "yyyy/M/d";

    return l_format;
  }

  /**
  * Return the HTML input for doing day intervals, with an optional "onblur" handler
  * so that when the input loses focus, the corresponding date field of the calendar
  * button will be automatically set for a kind of "live-update" feel.
  */
  public static String getWebuiDayIntervalInput(String      p_htmlInputFieldName,
                                                int         p_value,
                                                boolean     p_disabled,
                                                // now the following is for the onBlur("OnChange") handler
                                                String      p_intervalLengthParamName,
                                                String      p_dateFormat,
                                                boolean     p_showDueDateCalendar,
                                                RequestData p_rd)
  {
    MessageBundle l_msgBun = p_rd.getMessageBundle();
    StringBuffer l_input = new StringBuffer("<INPUT title='"); // don't forget a space after this beginning string
    l_input.append(l_msgBun.getString("XM_LABEL_WF_TASK_LENGTH"));
    l_input.append("' type='text' size='5' maxlength='5' class='xy_titlelabel' name='");
    l_input.append(p_htmlInputFieldName);
    l_input.append("' value='");
    l_input.append(p_value);
    l_input.append("' "); // don't forget a space after this ending string
    if (p_disabled) l_input.append("DISABLED");
    l_input.append(" onblur='");
    // start of handler, or of onBlur="" attribute, depending if you're looking at the HTML as a whole
    l_input.append("var l_intRegExp  = /(^-?\\d\\d*$)/; ");
    l_input.append("var l_inputValue = undefined; ");
    l_input.append("if(l_intRegExp.test(this.value)) {"); // this is an integer, 1234 or -567 format
    l_input.append("  l_inputValue = parseInt(this.value); ");
    l_input.append("  if(l_inputValue < 0) { "); // negetives not allowed:
    l_input.append("    l_inputValue = this.value = "); // update THIS INPUT's value, with the default
    l_input.append(p_value);
    l_input.append("; } ");
    l_input.append("} else {"); // NOT an integer, i.e. the field was set to [BLANK]
    l_input.append("  l_inputValue = this.value = "); // update THIS INPUT's value, with the default
    l_input.append(p_value);
    l_input.append(";};");
    // Now update the dueDate calendar field, if relevant
    if(p_showDueDateCalendar)
    {
      // Expects a calendar built by getWebuiCalendar with p_intervalLengthParamName as its name,
      // inside a form named edittemplate. It sets that calendar to today plus the entered days and
      // rewrites its field in p_dateFormat.
      l_input.append("cal_" + p_intervalLengthParamName + ".addDaysFromToday(l_inputValue);");
      l_input.append("document.edittemplate." + p_intervalLengthParamName
        + ".value = formatDate(cal_" + p_intervalLengthParamName + ".getCurrentDate() , \""+ p_dateFormat + "\");");
    }
    // end of handler, onBlur="" attribute, or this.onblur=function
    l_input.append("'>");
    return l_input.toString();
  } // getWebuiDayIntervalInput()

  /**
  * This method creates a JavaScript calendar based on the given input text form field.
  *
  * @param p_name         The name of the HTML text field
  * @param p_formName     The name of the HTML form in which the calendar textfield will reside
  * @param p_rd           A reference to a request data object.
  * @param p_showYear     If true, shows the year navigation buttons on the calendar popup
  * @param p_disabled     If true, the date text field and the click button are grayed-out and cannot be edited.
  * @param p_textWidth    The width to make the date's text field
  * @param p_currentDate  The calendar date to initialize the calendar with - null for no initialization
  * @param p_secondaryReturnFunction  A JavaScript function to call once a date has been selected.
  *
  * Example of how this method is called:
    String l_expDateString  = WebuiUtil.getWebuiCalendar("expirationInputCal",
                                                         "edittemplate",
                                                         p_rd,
                                                         false,
                                                         false,
                                                         150,
                                                         l_expDate,
                                                         "updateTabCalculatedTime",
                                                         "'earliestExpDateCalLabel'",
                                                         false);
  *
  * @return A stringified JavaScript calendar.  Generated calendar looks like:

   <INPUT TYPE='text' NAME='XM_DISPLAYNAME_JSCAL' ID='XM_DISPLAYNAME_JSCAL' title="Calendar" class="xy_titlelabel" VALUE='1/18/2001'>&nbsp;
     <A HREF='#' onClick="cal_XM_DISPLAYNAME_JSCAL.select(document.edittemplate.XM_DISPLAYNAME_JSCAL,'anchor_XM_DISPLAYNAME_JSCAL','M/d/yyyy'); return false;"
        NAME='anchor_XM_DISPLAYNAME_JSCAL' ID='anchor_XM_DISPLAYNAME_JSCAL'>
     <IMG SRC='/WebFileSys/servlet/xy_system/static/images/calendar.gif' alt="Calendar" title="Calendar" border="0" >
     </A>

  -- OR --

    <INPUT TYPE='text' NAME='XM_DISPLAYNAME_JSCAL' ID='XM_DISPLAYNAME_JSCAL' title="Calendar" class="xy_titlelabel" DISABLED VALUE='5/18/2005'>&nbsp;
	<A HREF='#' onClick="cal_XM_DISPLAYNAME_JSCAL.select(document.edittemplate.XM_DISPLAYNAME_JSCAL,'anchor_XM_DISPLAYNAME_JSCAL','M/d/yyyy'); return false;"
	    NAME='anchor_XM_DISPLAYNAME_JSCAL' ID='anchor_XM_DISPLAYNAME_JSCAL' DISABLED>
	<IMG SRC='/WebFileSys/servlet/xy_system/static/images/calendar.gif' alt="Calendar" title="Calendar" border="0" >
	</A>
  */
  public static String getWebuiCalendar(String      p_name,
                                        String      p_formName,
                                        RequestData p_rd,
                                        boolean     p_showYear,
                                        boolean     p_disabled,
                                        int         p_textWidth,
                                        Timestamp   p_currentDate,
                                        String      p_secondaryReturnFunction,
                                        String      p_secondaryReturnFunctionParameter,
                                        boolean     p_onChange
                                        )
  {
    MessageBundle l_msgBun = p_rd.getMessageBundle();
    DateFormat l_dateFormat = p_rd.getDateFormat();

    // The JavaScript variable cal_<name> is declared in the script block and called from the
    // anchor's onClick. getWebuiDayIntervalInput also refers to it by this name, so the field name
    // has to agree in all three places.
    String l_calendar = "cal_" + p_name;
    String l_currentDateString = null;

    if (p_currentDate != null)
    {
      l_currentDateString = getCalendarString(p_currentDate, p_rd);
    }

    StringBuffer l_input = new StringBuffer();
    l_input.append("<SCRIPT LANGUAGE='JavaScript'>\n");
    l_input.append("var ");
    l_input.append(l_calendar);
    l_input.append(" = new CalendarPopup();\n");

    l_input.append(l_calendar);
    l_input.append(".setServletPrefix(\"");
    l_input.append(Parameters.getServletOutPrefix());
    l_input.append("\");\n");

    if (p_showYear)
    {
      l_input.append(l_calendar);
      l_input.append(".showYearNavigation();\n"); 
    }

    l_input.append(l_calendar);
    l_input.append(".setTitle(\"");
    l_input.append(l_msgBun.getString("XM_CALENDAR_TITLE"));
    l_input.append("\");\n");
    
    l_input.append(l_calendar);
    l_input.append(".setTodayText(\"");
    l_input.append(l_msgBun.getString("XM_TODAY_LINK_TEXT"));
    l_input.append("\");\n");

    // The function and its parameter are written as raw JavaScript, not quoted, so a string
    // argument must carry its own quotes, as in "'earliestExpDateCalLabel'".
    if (p_secondaryReturnFunction != null)
    {
      l_input.append(l_calendar);
      l_input.append(".setSecondaryReturnFunction(");
      l_input.append(p_secondaryReturnFunction);
      l_input.append(");\n");
    }

    if (p_secondaryReturnFunctionParameter != null)
    {
      l_input.append(l_calendar);
      l_input.append(".setSecondaryReturnFunctionParameter(");
      l_input.append(p_secondaryReturnFunctionParameter);
      l_input.append(");\n");
    }

    l_input.append(l_calendar);
    l_input.append(".setMonthNames(\"");
    l_input.append(l_msgBun.getString("XM_JANUARY"));
    l_input.append("\",\"");
    l_input.append(l_msgBun.getString("XM_FEBRUARY"));
    l_input.append("\",\"");
    l_input.append(l_msgBun.getString("XM_MARCH"));
    l_input.append("\",\"");
    l_input.append(l_msgBun.getString("XM_APRIL"));
    l_input.append("\",\"");
    l_input.append(l_msgBun.getString("XM_MAY"));
    l_input.append("\",\"");
    l_input.append(l_msgBun.getString("XM_JUNE"));
    l_input.append("\",\"");
    l_input.append(l_msgBun.getString("XM_JULY"));
    l_input.append("\",\"");
    l_input.append(l_msgBun.getString("XM_AUGUST"));
    l_input.append("\",\"");
    l_input.append(l_msgBun.getString("XM_SEPTEMBER"));
    l_input.append("\",\"");
    l_input.append(l_msgBun.getString("XM_OCTOBER"));
    l_input.append("\",\"");
    l_input.append(l_msgBun.getString("XM_NOVEMBER"));
    l_input.append("\",\"");
    l_input.append(l_msgBun.getString("XM_DECEMBER"));
    l_input.append("\");\n");
    
    l_input.append(l_calendar);
    l_input.append(".setDayHeaders(\"");
    l_input.append(l_msgBun.getString("XM_SUNDAY_ABBR"));
    l_input.append("\",\"");
    l_input.append(l_msgBun.getString("XM_MONDAY_ABBR"));
    l_input.append("\",\"");
    l_input.append(l_msgBun.getString("XM_TUESDAY_ABBR"));
    l_input.append("\",\"");
    l_input.append(l_msgBun.getString("XM_WEDNESDAY_ABBR"));
    l_input.append("\",\"");
    l_input.append(l_msgBun.getString("XM_THURSDAY_ABBR"));
    l_input.append("\",\"");
    l_input.append(l_msgBun.getString("XM_FRIDAY_ABBR"));
    l_input.append("\",\"");
    l_input.append(l_msgBun.getString("XM_SATURDAY_ABBR"));
    l_input.append("\");\n");

    l_input.append("</SCRIPT>\n");

    // text field
    l_input.append("<INPUT TYPE='text' NAME='");
    l_input.append(p_name);
    l_input.append("' ID='");
    l_input.append(p_name);
    l_input.append("'");
    l_input.append(" title=\"");
    l_input.append(l_msgBun.getString("XM_CALENDAR_TITLE"));
    l_input.append("\" class=\"xy_titlelabel\" ");

    if (p_disabled)
    {
      l_input.append(" DISABLED ");
      if (l_currentDateString != null)
      {
        l_input.append(" VALUE='");
        l_input.append(l_currentDateString);
        l_input.append("'");
      }
    }
    else
    {
      // Not disabled
      if (l_currentDateString != null)
      {
        l_input.append(" VALUE='");
        l_input.append(l_currentDateString);
        l_input.append("'");
      }
    }

    // A width of zero or less leaves the field at its default width.
    if (p_textWidth > 0)
    {
      l_input.append(" style='WIDTH: ");
      l_input.append(p_textWidth);
      l_input.append("px'");
    }

    // The same date order picks the pattern passed to the popup's select() and to
    // updateFromCalendar. The popup therefore writes dates in the order the server parses them.
    String l_dateOrder = ServletUtil.getDateOrder(l_dateFormat);
    String l_format = getDateFormatFromDateOrder(l_dateOrder);

    if (p_onChange)
    {
      l_input.append(" ONCHANGE=\"updateFromCalendar('");
      l_input.append(p_secondaryReturnFunctionParameter);
      l_input.append("', '");
      l_input.append(l_format);
      l_input.append("')\" ");
    }

    l_input.append(">&nbsp;");

    // button
    l_input.append("<A HREF='#' onClick=\"");
    l_input.append(l_calendar);
    l_input.append(".select(document.");
    l_input.append(p_formName);
    l_input.append(".");
    l_input.append(p_name);
    l_input.append(",'anchor_");
    l_input.append(p_name);
    l_input.append("','");

    l_input.append(l_format);
    l_input.append("'); return false;\" NAME='anchor_");
    l_input.append(p_name);
    l_input.append("' ID='anchor_");
    l_input.append(p_name);

    // DISABLED is put on the anchor as well as the field.
    if (p_disabled)
    {
      l_input.append("' DISABLED><IMG SRC='");
    }
    else
    {
      l_input.append("'><IMG SRC='");
    }

    l_input.append(Parameters.getServletOutPrefix());
    l_input.append("/static/images/calendar.gif'");
    l_input.append(" alt=\"");
    l_input.append(l_msgBun.getString("XM_CALENDAR_TITLE"));
    l_input.append("\" title=\"");
    l_input.append(l_msgBun.getString("XM_CALENDAR_TITLE"));
    l_input.append("\" border=\"0\" ></A>\n");

    return l_input.toString();
  }

  /**
  * Return a Timestamp object from the given date string, or null if the string
  * does not contain a complete date.
  *
  * @throws WUIInvalidCalendarDateException if the string cannot be converted into a valid date
  */
  public static Timestamp parseCalendarInputString(String p_input, RequestData p_rd)
    throws WUIInvalidCalendarDateException
  {
    return parseCalendarInputString(p_input, p_rd.getDateFormat());
  }

  /**
  * Return a Timestamp object from the given date string, and User Date Format Pattern
  * or null if the string does not contain a complete date.
  *
  * @throws WUIInvalidCalendarDateException if the string cannot be converted into a valid date
  */
  public static Timestamp parseCalendarInputString(String p_input, DateFormat p_dateFormat)
    throws WUIInvalidCalendarDateException

  {
    // NumberFormatException from the field checks is an IllegalArgumentException, so a bad field
    // surfaces here as WUIInvalidCalendarDateException. The other parse variants let it propagate
    // unchecked.
    try {
      Calendar l_calendar = parseCalendarInputStringToCalendar(p_input, p_dateFormat);
      if( l_calendar == null) {
        return null;
      } else {
        return new Timestamp(l_calendar.getTime().getTime());
    }
    } catch (IllegalArgumentException l_iae) {
      throw new WUIInvalidCalendarDateException("WebuiUtil:352 - Unable to convert "+p_input+" into a valid date.",
        "INVALID_DATE_FORMAT", p_input, l_iae);
    }
  }

  /**
  * Return a Timestamp object from the given date string at 23:59:59 of that day, or null if the string does not contain a complete date.
  */
  public static Timestamp parseCalendarInputStringNext(String p_input, RequestData p_rd)
  {
    Calendar l_calendar = parseCalendarInputStringToCalendar(p_input, p_rd.getDateFormat());
    if( l_calendar == null) {
      return null;
    } else {
      // Unlike parseCalendarInputStringRangeEnd, this stops one second before the next midnight.
      l_calendar.set(Calendar.HOUR_OF_DAY, 23);
      l_calendar.set(Calendar.MINUTE, 59);
      l_calendar.set(Calendar.SECOND, 59);
      return new Timestamp(l_calendar.getTime().getTime());
    }
  }

  /**
  * Return a Timestamp object from the given date string, one second before the beginning of the given day, or null if the string does not contain a complete date.
  */
  public static Timestamp parseCalendarInputStringRangeBegin(String p_input, RequestData p_rd)
  {
    Calendar l_calendar = parseCalendarInputStringToCalendar(p_input, p_rd.getDateFormat());
    if (l_calendar == null) {
      return null;
    } else {
      // Midnight minus one second is 23:59:59 of the previous day, so a strictly-later comparison
      // against this value still includes midnight of the given day.
      l_calendar.add(Calendar.SECOND, -1);
      return new Timestamp(l_calendar.getTime().getTime());
    }
  }

  /**
  * Return a Timestamp object from the given date string, at the very end of the given day, or null if the string does not contain a complete date.
  */
  public static Timestamp parseCalendarInputStringRangeEnd(String p_input, RequestData p_rd)
  {
    Calendar l_calendar = parseCalendarInputStringToCalendar(p_input, p_rd.getDateFormat());
    if( l_calendar == null) {
      return null;
    } else {
      // Adding 24 hours to midnight gives midnight of the following day.
      l_calendar.add(Calendar.HOUR_OF_DAY, 24);
      return new Timestamp(l_calendar.getTime().getTime());
    }
  }

  /**
  * Helper method for parseXXX
  */
  private static Calendar parseCalendarInputStringToCalendar(String p_input, DateFormat p_dateFormat)
   {
       int l_yearField  = -1;
       int l_monthField = -1;
       int l_dayField   = -1;
       String l_token   = null;
       String l_dateOrder = ServletUtil.getDateOrder(p_dateFormat);
       // Tokens are split on "/" or "-". Each token is read as the field named by the next letter
       // of the date order, and one letter is consumed per token. With order "DMY", "15/3/"
       // followed by a four-digit year gives day 15, month index 2 and that year.
       StringTokenizer l_tokenizer = new StringTokenizer(p_input, "/-");

       while(l_tokenizer.hasMoreTokens())
       {
           l_token = l_tokenizer.nextToken();

           if(l_dateOrder.startsWith("Y"))
           {
               // The year must be exactly four characters, so a two-digit year is rejected rather
               // than expanded.
               if(l_token.length() != 4)
                   throw new NumberFormatException("Invalid Year Field");

               l_yearField = Integer.parseInt(l_token);
           }
           else if(l_dateOrder.startsWith("M"))
           {
               // Input months run 1 to 12 and Calendar months run 0 to 11, hence the minus one.
               l_monthField = Integer.parseInt(l_token) - 1;

               if(l_monthField < 0 || l_monthField > 11)
                   throw new NumberFormatException("Invalid Month Field");
           }
           else if(l_dateOrder.startsWith("D"))
           {
               l_dayField = Integer.parseInt(l_token);

               if(l_dayField < 1 || l_dayField > 31)
                   throw new NumberFormatException("Invalid Day Field");
           }

           l_dateOrder = l_dateOrder.substring(1);
       }

       // With fewer than three tokens a field stays at -1 and the result is null, not an error.
       // "3/15" with order MDY returns null, and so does an empty string.
       if((l_yearField != -1) && (l_monthField != -1) && (l_dayField != -1))
       {
           Calendar l_calendar = Calendar.getInstance(p_dateFormat.getTimeZone());

           l_calendar.set(Calendar.YEAR, l_yearField);
           l_calendar.set(Calendar.MONTH, l_monthField);
           l_calendar.set(Calendar.DATE, l_dayField);

           // The time is set to midnight in the date format's time zone; the Next and Range
           // variants start from this midnight.
           l_calendar.set(Calendar.HOUR_OF_DAY, 0);
           l_calendar.set(Calendar.MINUTE, 0);
           l_calendar.set(Calendar.SECOND, 0);

           return l_calendar;
       }
       else
           return null;
  }

  /**
  * This method is the inverse of parseCalendarInputString().  It takes
  * a java.sql.Timestamp and creates a string representation appropriate
  * for the calendar that was created by getWebuiCalendar().
  */
  public static String getCalendarString(Timestamp p_timestamp, RequestData p_rd)
  {
    return getCalendarString(p_timestamp, p_rd.getDateFormat());
  }

  public static String getCalendarString(Timestamp p_timestamp, DateFormat p_dateFormat)
  {
    // A null timestamp gives "", which the parser turns back into null.
    if (p_timestamp == null) return "";

    Calendar l_calendar = Calendar.getInstance(p_dateFormat.getTimeZone());
    String l_dateOrder = ServletUtil.getDateOrder(p_dateFormat);

    l_calendar.setTime(p_timestamp);

    StringBuffer l_return = new StringBuffer();
    // Writes exactly three fields in date order, with "/" between them and no zero padding. Month
    // 3, day 7 in order MDY gives "3/7/" followed by the year. This is the token layout
    // parseCalendarInputStringToCalendar reads back. The order string must have at least three
    // letters.
    for(int l_index=0; l_index<3; l_index++)
    {
      if(l_dateOrder.charAt(l_index) == 'Y')
        l_return.append(l_calendar.get(Calendar.YEAR));
      else if(l_dateOrder.charAt(l_index) == 'M')
        l_return.append(l_calendar.get(Calendar.MONTH)+1);
      else if(l_dateOrder.charAt(l_index) == 'D')
        l_return.append(l_calendar.get(Calendar.DATE));

      if(l_index < 2)
        l_return.append("/");
    }

    return l_return.toString();
  }

  public static String getPrincipalDisplayName(RequestData p_rd, String p_principalID) throws BridelinException
  {
    Principal l_principal = p_rd.findPrincipal(p_principalID);

    if(l_principal == null)
    {
      // When no principal is found, NO_USER@PUBLIC gets its own label. Any other ID gets the "no
      // longer exists" text followed by the ID in parentheses.
      if(p_principalID.equals("NO_USER@PUBLIC"))
        return p_rd.getMessageBundle().getString("NO_USER_DISPLAYNAME");
      else
        return p_rd.getMessageBundle().getString("USER_NO_LONGER_EXISTS") + " (" + p_principalID + ")";
    }
    else
      return l_principal.getTranslatedDisplayName(p_rd.getLanguageCode());
  }

  /**
   * Starts from a random value and is shared by every caller of getUniquifier.
   */
  private static int m_counter = ServletUtil.getRandom();

  public static String getUniquifier()
  {
    // Incremented before use; in base 36, 35 gives "z" and 36 gives "10".
    m_counter++;
    // Base 36 representation of the counter; only uniqueness matters here.
    return Integer.toString(m_counter, 36);
  }

  public static String getFullFilePath(String p_filePathName)
  {
    // The entry name is HTTP-encoded before it is appended to the WebUI servlet path.
    return Parameters.getWebUIServletPath() + ServletUtil.string2HttpSafe(p_filePathName);
  }

  public static String getFullWebuiURL(HttpServletRequest p_req, String p_entryName, String p_securityToken) throws Exception
  {
    String l_URLPath = WebuiServlet.getFullFramesetPath(p_entryName, p_securityToken);
    URL l_url = null;

    try {
      // Uses the request's own scheme, host and port.
      l_url = new URL(p_req.getScheme(), p_req.getServerName(), p_req.getServerPort(), l_URLPath);
    } catch (MalformedURLException l_mue)
    {
      throw new Exception(" - Could not create URL");
    }

    return l_url.toString();
  }

  /**
   * You probably don't want to call this method.  This is only here for specific behaviores
   * that want a path that doesn't have the "stk" part.
   */
  public static String getWebuiPathNoToken(String p_action, String p_subaction)
  {
    // No entry name and no stk parameter.
    return WebuiServlet.getServletPath() + getActionSubactionQueryBegin(p_action, p_subaction) + "&uniq=" + WebuiUtil.getUniquifier();
  }

  /**
   * Gets the full path for a action.
   */
  public static String getWebuiPath(String p_entryName, String p_action, String p_subaction, String p_goBackTo, String p_securityToken)
  {
    return getWebuiPath(p_entryName, p_action, p_subaction, p_goBackTo, false, p_securityToken);
  }
  
  /*
   * Gets the full path for a action.
   * 
   * p_fromClient indicates whether the request initiated from the wfc client.  When true, 
   * the wfc parameter is added to the path with the value "yes".
   */
  public static String getWebuiPath(String p_entryName, String p_action, String p_subaction, String p_goBackTo, boolean p_fromClient, String p_securityToken)
  {
    if(p_entryName == null) p_entryName = "";
    // Only the entry name and goBackTo are HTTP-encoded; action and subaction go in as given. A
    // null entry name becomes "", and a fresh uniq value makes each generated link differ.
    String l_URL = getFullFilePath(p_entryName) + getActionSubactionQueryBegin(p_action, p_subaction) + "&uniq="+getUniquifier();

    if((p_goBackTo != null) && !p_goBackTo.equals(""))
      l_URL += "&goBackTo=" + ServletUtil.string2HttpSafe(p_goBackTo);
  
    if (p_fromClient)
      l_URL += "&" + CLIENT + "=" + "yes";
      
    l_URL += getSecurityTokenParam(p_securityToken);

    return l_URL;
  }
  private static String getActionSubactionQueryBegin(String p_action, String p_subaction) {
    return "?action=" + p_action + ((p_subaction != null)? "&subaction=" + p_subaction: "");
  }
  /**
   * A null token is appended as the text "null".
   */
  public static String getSecurityTokenParam(String p_securityToken) {
      return "&"+SECURITY_TOKEN_NAME+"="+p_securityToken;
  }
  /**
   * You probably don't want to call this method.  It recomputes the security token
   * from the valid session of the context user.  Returns null if that fails.
   */
  public static String CALC_SECURITY_TOKEN_NEVER_CALL_ME(Context p_context) {
    String l_securityToken = null;
    try {
      // Uses the same lock token as CALC_SECURITY_TOKEN_BE_CAREFUL, so both give the same token
      // for the same session ID.
      l_securityToken = WebuiUtil.calcSecurityTokenBeCareful(
                                    SessionManager.findValidSession(
                                      p_context.getContextUser(), p_context.getContextConfigData()),
                                    Parameters.getLockToken());
    } catch (BridelinException e) { /* don't care */ }
    // A BridelinException while finding the session leaves the result null.
    return l_securityToken;
  }

  /**
   * Don't call this method unless you really mean it.  Computes the security token
   * for the given session id.
   */
  public static String CALC_SECURITY_TOKEN_BE_CAREFUL(String p_sessionID) {
    return calcSecurityTokenBeCareful(p_sessionID, Parameters.getLockToken());
  }
  /**
  * Gets the Years, Months, and Days given a time interval in milliseconds.
  * Both positive and negative intervals are allowed.
  * 
  * Years are taken to have 365 days and months 30 days.
  *
  * @param p_lInterval Time interval in millisecond
  */
  public static int[] getTimeInterval(long p_lInterval) {
    int[] l_iReturn = new int[3];
    // Partial days are dropped, a year counts as 365 days and a month as 30. For 400 days: 400/365
    // = 1 year, remainder 35; 35/30 = 1 month, remainder 5 days, giving {1, 1, 5}. A negative
    // interval gives all-negative parts, so -400 days gives {-1, -1, -5}.
    long l_lInterval = p_lInterval/MILLISEC_TO_DAYS;
    l_iReturn[0] = (int)(l_lInterval/365);
    l_lInterval = l_lInterval % 365;
    l_iReturn[1] = (int)(l_lInterval/30);
    l_iReturn[2] = (int)(l_lInterval%30);
    return l_iReturn;
  }
  /**
   * 86,400,000 fits in an int, so the product needs no long arithmetic.
   */
  private final static long MILLISEC_TO_DAYS = (1000*60*60*24);

  public static String getWebuiPath(RequestData p_rd, String p_action, String p_subaction) throws Exception
  {
    return getWebuiPath(p_rd, p_action, p_subaction, false);
  }

  /**
   * Gets the full path for the RequestData's entry and a particular action,
   * keeping the RequestData's "gobackto" value.
   * 
   * For explanation of the fromClient boolean, see the overloaded method:
   * getWebuiPath(String p_entryName, String p_action,
   * String p_subaction, String p_goBackTo, boolean p_fromClient, String p_securityToken)
   */
  public static String getWebuiPath(RequestData p_rd,
      String p_action, String p_subaction, boolean p_fromClient) throws Exception
  {
    return getWebuiPath(p_rd.getEntryName(), p_action, p_subaction, p_rd.getGoBackTo(), p_fromClient, p_rd.getSecurityToken());
  }


  /**
   * Gets WebUI path for viewing.  Does not keep track of goBackTo.
   */
  public static String getWebuiPath(String p_action, String p_subaction, String p_securityToken)
  {
    // Starts at the servlet path with no entry name, and carries no goBackTo.
    return WebuiServlet.getServletPath() + getActionSubactionQueryBegin(p_action, p_subaction) +
                              "&uniq="+WebuiUtil.getUniquifier() + getSecurityTokenParam(p_securityToken);
  }


  public static String getCancelPath(FileSystemEntry p_entry, String p_securityToken)
  {
    // A directory cancels to itself; anything else cancels to its parent folder.
    if(p_entry instanceof FileSystemDirectory)
      return WebuiServlet.getViewPath(p_entry.getName(), p_securityToken);
    else
      return WebuiServlet.getViewPath(FileSystemUtil.getParentFullName(p_entry.getName()), p_securityToken);
  }

  /**
  * Returns the back target based on the request's goBackTo value and the desired entry name
  */
  public static String getBackPath(RequestData p_rd, String p_entryName) throws Exception
  {
    // A null entry name is treated as "/" and a null goBackTo as "". For the expired-entries and
    // disposition-rule prefixes, the text after the prefix is passed on as the next goBackTo.
    // INFO_PAGE is not matched here and falls to the directory or details branch.
    String l_entryName = (p_entryName == null ? "/" : p_entryName);
    String l_goBackTo  = (p_rd.getGoBackTo() == null ? "" : p_rd.getGoBackTo());

    // Confusing goto logic follows
    if (l_goBackTo.startsWith(DIR_LIST_PAGE))
      return WebuiServlet.getViewPath(FileSystemUtil.getParentFullName(l_entryName), p_rd.getSecurityToken());
    else if (l_goBackTo.startsWith(EXPIRED_ENTRIES_PAGE))
      return getWebuiPath(l_entryName, WUIClassificationAdmin.ACTION_ADMIN_CLASSIFICATION, WUIClassificationAdmin.SUBACTION_MANAGE_EXPIRED_ENTRIES, 
                          l_goBackTo.substring(EXPIRED_ENTRIES_PAGE.length()), 
                          p_rd.getSecurityToken());
    else if (l_goBackTo.startsWith(DISPOSITION_RULE_PAGE))
      return getWebuiPath(l_entryName, "dispositionRule", "viewRule", 
                          l_goBackTo.substring(DISPOSITION_RULE_PAGE.length()), 
                          p_rd.getSecurityToken());
    else if (p_rd.getEntry() instanceof FileSystemDirectory)
      return WebuiServlet.getViewPath(l_entryName, p_rd.getSecurityToken());
    else
      return getWebuiPath(l_entryName, "details", "print", l_goBackTo, p_rd.getSecurityToken());
  }


  /**
  * This method is where xml arrives and is parsed into a document object.
  * For the xml that we work with, we always use the namespace aware version of
  * parsing; external entities are not resolved.
  *
  */
  public static Document getDocument(String p_xml)
      throws IOException, SAXException, ParserConfigurationException,
      UnsupportedEncodingException
  {

    // The string reaches the parser as UTF-8 bytes.
    ByteArrayInputStream l_stream = new ByteArrayInputStream(p_xml.getBytes("UTF8"));
    InputSource l_inSource = new InputSource(l_stream);

    DocumentBuilderFactory l_dbf = DocumentBuilderFactory.newInstance();
    l_dbf.setNamespaceAware(true);
    // External general and parameter entities are switched off. A parser that lacks these features
    // makes setFeature throw ParserConfigurationException.
    l_dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    l_dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    DocumentBuilder l_parser = l_dbf.newDocumentBuilder();

    return l_parser.parse(l_inSource);
  }

  public static void goBack(RequestData p_rd, String p_entryName) throws Exception
  {
    String l_originalGoBackString = p_rd.getGoBackTo();
    // Without a goBackTo the entry is shown as is.
    if(l_originalGoBackString == null)
    {
      WebuiServlet.printView(p_rd, p_entryName);
      return;
    }

    // The entry URL is reset before the branches below, so getEntry() refers to p_entryName when
    // the page is chosen.
    if(!p_rd.getEntryName().equals(p_entryName))
      p_rd.setEntryURL(new WebuiURL(new RequestDataBridge(p_rd), p_entryName));

    // The original value was saved above, so the branches still test the prefix as it was before
    // stripping.
    p_rd.stripLastGoBackEntry();

    if (l_originalGoBackString.startsWith(INFO_PAGE))
      //If it was an info page (from the Info tab), then print the details info page
      Details.printDetails(p_rd, null);
    else if (l_originalGoBackString.startsWith(EXPIRED_ENTRIES_PAGE))
      WUIClassificationAdmin.printManageExpiredEntries(p_rd, null, false);
    else if(p_rd.getEntry() instanceof FileSystemDirectory)
      WebuiServlet.printView(p_rd, p_entryName);
    else
      // p_entryName will be the parent of the Document, which is not what
      // we want in this case
      WebuiServlet.printView(p_rd, FileSystemUtil.getParentFullName(p_entryName));
  }

  public static String printImage(RequestData p_rd, String p_imageFileName, String p_altText,
                                     int p_height, int p_width) throws Exception
  {
    String l_translatedAltText = p_rd.getMessageBundle().getString(p_altText);
    return   "<IMG SRC='"       + Parameters.getServletOutPrefix() + "/static/images/" + p_imageFileName +
                        "' BORDER=0 HEIGHT=" + p_height +
                        " WIDTH="            + p_width +
                        " ALT='"             + l_translatedAltText + "' " +
                        " TITLE='"           + l_translatedAltText + "' " +
                        " onMouseOver='window.status=\"" + l_translatedAltText + "\";return true;' " +
                        " onMouseOut='window.status=\"\";return true;'>";
  }


  public static String getBrowseURL(String p_browseEntry, String p_appendEntry, String p_securityToken)
  {
    return getBrowseURL(p_browseEntry, p_appendEntry, null, null, p_securityToken);
  }

  //browseRoot is where the browser starts from and can not pass
  public static String getBrowseURL(String p_browseEntry, String p_appendEntry, String p_browseRoot, String p_securityToken)
  {
    return getBrowseURL(p_browseEntry, p_appendEntry, p_browseRoot, null, p_securityToken);
  }

  public static String getBrowseURL(String p_browseEntry, String p_appendEntry,
                                    String p_browseRoot, String p_formFieldFillTarget, String p_securityToken)
  {
    return getBrowseURL(p_browseEntry, p_appendEntry, p_browseRoot, false, p_formFieldFillTarget, 1, p_securityToken);
  }

  public static String getBrowseURL(String p_browseEntry, String p_appendEntry,
                                    String p_browseRoot, boolean p_bReturnRoot, String p_formFieldFillTarget, int p_iMode, String p_securityToken)
  {
    return getBrowseURL(p_browseEntry, p_appendEntry, p_browseRoot, p_bReturnRoot, false, p_formFieldFillTarget, p_iMode, p_securityToken);
  }

  /** Returns the URL to call to start a folder browse
  * @param p_browseEntry The entry to start from
  * @param p_appendEntry the newly selected value from the browse window for the calling window to finish its form field with
  * @param p_browseRoot the highest entry the browser can go to - only children of this folder can be selected from the browser
  * @param p_bReturnRoot if true, the root (/) is returned by default instead of the startng path; used for new document save as
  * @param p_targetIsWebEditor if true, the browser returns to the web editor
  * @param p_formFieldFillTarget The name of the html form field on the calling page that will be completed with the selected value, can be null
  * @param p_iMode Used for identifying what mode the browser should operate in (e.g. folder selection or file selection)
  */
  public static String getBrowseURL(String p_browseEntry, String p_appendEntry,
      String p_browseRoot, boolean p_bReturnRoot, boolean p_targetIsWebEditor,
      String p_formFieldFillTarget, int p_iMode, String p_securityToken)
  {
    // if p_browseRoot root is "/" or empty, treat it as no root

    if("/".equals(p_browseRoot) || "".equals(p_browseRoot)) p_browseRoot = null;

    // A root of "/" or "" counts as none. A start entry outside the root is moved to the root.
    if(p_browseRoot != null && !WebuiUtil.isChildOrSelf(p_browseEntry, p_browseRoot))
        p_browseEntry = p_browseRoot;

    String l_URL =   getWebuiPath(p_browseEntry, "browse", "print", null, p_securityToken);

    if(p_appendEntry != null && !p_appendEntry.equals("")) {
      l_URL += "&appendEntry=" + ServletUtil.string2HttpSafe(p_appendEntry);
    }

    if(p_browseRoot != null) {
      l_URL += "&rootURL=" + ServletUtil.string2HttpSafe(p_browseRoot);
      // returnRoot is sent only together with a root.
      if (p_bReturnRoot)
      {
        l_URL += "&returnRoot=true";
      }
    }

    if(p_formFieldFillTarget != null) {
      l_URL += "&formFieldFillTarget=" + ServletUtil.string2HttpSafe(p_formFieldFillTarget);
    }

    // if it's the default (1), don't clutter up the URL
    if (p_iMode != 1) {
      // Mode 1 is the default and is not written.
      l_URL += "&browseMode=" + p_iMode;
    }

    if (p_targetIsWebEditor)
    {
      l_URL += "&returnToWebEditor=true";
    }

    return l_URL;
  }

  public static String getDirectoryPathLinks(RequestData p_rd, FileSystemEntry p_entry) throws Exception
  {
    String l_entryName = p_entry.getName();

    StringBuffer l_out = new StringBuffer();
    // Builds a breadcrumb. "/" and each ancestor become links into the right frame only when they
    // exist and are readable; otherwise they are plain text. Names are HTML-escaped.
    if (l_entryName.equals("/"))
    {
      l_out.append("/ ");
    }  // end IF child == root
    else // else we have to parse by directory
    {
      //start by adding the head
      String l_fileNameSoFar = "/";

      if (!p_rd.canUserRead("/"))
      {
        l_out.append("/ ");
      }
      else
      {
        l_out.append("<a class=white href=\"" + WebuiServlet.getViewPath(l_fileNameSoFar, p_rd.getSecurityToken()) + "\" target=\"" + WebuiUtil.BRIDELIN_RIGHT_FRAME + "\">/ </a>");
      }
      String p_entryPathElements[] = FileSystemUtil.parseName(l_entryName);

      // The loop stops before the last element, which is handled after it. A directory shows its
      // name as plain text, a file shows a WebDAV link that opens a new window, and other entry
      // types show nothing.
      for (int i = 0; i < p_entryPathElements.length - 1; i++)
      {
        // The path keeps a trailing "/", growing as "/a/", then "/a/b/".
        l_fileNameSoFar = l_fileNameSoFar + p_entryPathElements[i] + "/";

        FileSystemEntry l_entry = FileSystem.findEntry(p_rd.getVirtualServer(), l_fileNameSoFar, false, p_rd.getContext());

        if ((l_entry == null) || (!p_rd.getContext().isEntryReadable(l_entry)))
          l_out.append(ServletUtil.makeHtmlSafe(p_entryPathElements[i]) + "/");
        else
        {
          l_out.append("<a class=white href=\"");
          l_out.append(WebuiServlet.getViewPath(l_fileNameSoFar, p_rd.getSecurityToken()));
          l_out.append("\" target=\"" + WebuiUtil.BRIDELIN_RIGHT_FRAME + "\">");
          l_out.append(ServletUtil.makeHtmlSafe(p_entryPathElements[i]));
          l_out.append("/</a> ");
        }
      }

      if((p_entry instanceof FileSystemDirectory) && (p_entryPathElements.length>0))
      {
        //The last element is a directory deal
        l_out.append(ServletUtil.makeHtmlSafe(p_entryPathElements[p_entryPathElements.length - 1]));
      }
      else if (p_entry instanceof FileSystemFile) {
          l_out.append("<a href=\""
            + p_rd.getFullWebdavURL(p_entry.getName()) + "\" target=_new>"
                  + ServletUtil.makeHtmlSafe(p_entryPathElements[p_entryPathElements.length - 1])+"</a>");
      }
    }
    return l_out.toString();
  }
  
  /**
     * \brief Converts a string in ISO 8601 format to a GregorianCalendar
     * object with the given time zone
     *
     * A timestamp in ISO 8601 conforms to the BNF
     *
     * <code>YEAR "-" MONTH "-" DAY "T" HOURS ":" MINUTES ":" SECONDS ( "Z" | ("+" | "-") OFFSET_HOURS  (":" OFFSET_MINUTES )? )</code>
     *
     * @param p_iso - an ISO 8601 date string
     * @param p_tz - the time zone to convert the date into
     * @returns a properly converted GregorianCalendar
     * @throws ParseException if an expected delimiter is missing
     *
     */
    public static GregorianCalendar getGregorianCalendarFrom8601Date(final String p_iso, TimeZone p_tz) throws ParseException {
	// create a new calendar set to the correct timezone
	GregorianCalendar l_cal = new GregorianCalendar();
	l_cal.setTimeZone(p_tz);

	// Delimiters come back as tokens, so each field is followed by a delimiter token that
	// checkDelimiter compares with the expected one. "-" serves both as date separator and as a
	// negative offset sign.
	StringTokenizer l_tokens = new StringTokenizer(p_iso, "-T:+Z", true);
	// the return indicator for where in the string we are. Useful for error message construction
	int l_currentPosition = 0;

	// year part
	String l_year = l_tokens.nextToken();
	// The running position counts the characters consumed so far and becomes the error offset of
	// the ParseException.
	l_currentPosition += l_year.length();
	
	String l_delimiter = l_tokens.nextToken();
	checkDelimiter(l_delimiter, "-", l_currentPosition);
	l_currentPosition += l_delimiter.length();

	// month part
	String l_month = l_tokens.nextToken();
	l_currentPosition += l_month.length();
	
	l_delimiter = l_tokens.nextToken();
	checkDelimiter(l_delimiter, "-", l_currentPosition);
	l_currentPosition += l_delimiter.length();
	
	// day
	String l_day = l_tokens.nextToken();
	l_currentPosition += l_day.length();
	
	l_delimiter = l_tokens.nextToken();
	checkDelimiter(l_delimiter, "T", l_currentPosition);
	l_currentPosition += l_delimiter.length();
	
	String l_hour = l_tokens.nextToken();
	l_currentPosition += l_hour.length();
	
	l_delimiter = l_tokens.nextToken();
	checkDelimiter(l_delimiter, ":", l_currentPosition);
	l_currentPosition += l_delimiter.length();
	
	String l_minute = l_tokens.nextToken();
	l_currentPosition += l_minute.length();

	l_delimiter = l_tokens.nextToken();
	checkDelimiter(l_delimiter, ":", l_currentPosition);
	l_currentPosition += l_delimiter.length();
	
	String l_second = l_tokens.nextToken();
	l_currentPosition += l_second.length();

	// Timezone defaults
	String l_TZDirection = "+";
	String l_TZHours = "00";
	String l_TZMinutes = "00";

	// consider the following formats
	// Z
	// +00
	// +0000
	// +00:00
	
	l_delimiter = l_tokens.nextToken();
	// string doesn't specify Z
	if (!l_delimiter.equals("Z")) {
	    
	    l_TZDirection = l_delimiter;
	    // If tokens remain after the one following the sign, the offset has the "+hh:mm" form and
	    // the colon is skipped. Otherwise that single token holds hours in its first two
	    // characters and minutes in the rest, so "0530" becomes 05 and 30.
	    String l_nextString = l_tokens.nextToken();
	    
	    // split on colon
	    if (l_tokens.hasMoreTokens()) {
		// get the next bit which holds the offset hours
		l_TZHours = l_nextString;
		
		// get the colon seperator
		l_delimiter = l_tokens.nextToken();
		
		l_TZMinutes = l_tokens.nextToken();
		
	    } else {
		// hours will take first two chars, minutes takes the rest
		l_TZHours = l_nextString.substring(0, 2);
		l_TZMinutes = l_nextString.substring(2);
	    }
	}
	
	// The fields are first set as wall-clock time in p_tz. They are then moved by the offset
	// written in the string and by p_tz's own offset. For "12:00:00+02:00" in a zone at +01:00,
	// 12:00 minus 120 minutes plus 60 minutes is 11:00 local, which is 10:00 UTC.
	l_cal.set(Integer.parseInt(l_year), Integer.parseInt(l_month)-1, Integer.parseInt(l_day), 
		  Integer.parseInt(l_hour), Integer.parseInt(l_minute), Integer.parseInt(l_second));

	// remove the offset we read from the original
	int l_searchOffsetMinutes = convertOffsetStringsToMinutes(l_TZDirection, l_TZHours, l_TZMinutes);

	// invert this offset before adding. (* -1)
	l_cal.add(Calendar.MINUTE, (-1*l_searchOffsetMinutes));

	// add the offset the timezone has on that date (at midnight)
	int l_offset = p_tz.getOffset(GregorianCalendar.AD, 
				      Integer.parseInt(l_year),
				      Integer.parseInt(l_month)-1, 
				      Integer.parseInt(l_day), 
				      Calendar.SATURDAY, 
				      0);
	
	// convert to minutes
	l_offset /= 1000;
	// getOffset returns milliseconds; dividing by 1000 and then by 60 gives minutes, so 3,600,000
	// becomes 60.
	l_offset /= 60;
	
	l_cal.add(Calendar.MINUTE, l_offset);

	return l_cal;
    }
    
    /**
     * \brief Checks to see if p_strTest is p_strParent itself or beneath it
     *
     * Can test for roots etc
     *
     * @param p_strTest the String to test
     * @param p_strParent the String of the possible parent. The directory seperator on the end is optional.
     *
     * @returns true if p_strTest is beneath or equal to p_strParent. false otherwise
     */
    public static boolean isChildOrSelf(String p_strTest, String p_strParent)
    {
		// A null or empty parent contains everything. A null or empty test path lies only under
		// "/". Otherwise p_strTest must start with p_strParent.
		if(p_strParent == null || "".equals(p_strParent)) return true;
	
		if(p_strTest == null || "".equals(p_strTest)) {
		    return ("".equals(p_strParent) || "/".equals(p_strParent));
		}
	
		return (p_strTest.indexOf(p_strParent) == 0);
    }
    
    
    /**
     * throws an exception if the e-mail address passed has non-ascii characters.
     * 
     * @param p_emailAddress the e-mail address to test
     *
     * @returns If p_emailAddress is fine the original string is returned.
     * @throws IllegalArgumentException if a character that is non-ascii is encountered. 
     */
    public static String asciifyEmailAddress(String p_emailAddress) throws IllegalArgumentException {
    
	// look through the characters; if we hit anything that isn't ascii then throw
	for (int i = 0; i < p_emailAddress.length(); i++) {
	    // Any char above 0x7F throws. Otherwise the string is returned unchanged, and a null one
	    // raises NullPointerException.
	    int c = (int) p_emailAddress.charAt(i);
	    if (c < 0 || c > 0x7F) {
		throw new IllegalArgumentException();
	    }
	}

	// all good
	return p_emailAddress;
    }

  /**
  * Returns the display names of all languages known to the system
  */
  public static Vector getAllLanguageDisplayNames(RequestData p_rd) throws BridelinException
  {
    // get all the languages known to the system
    Language[] languages = Language.getAllLanguages(p_rd.getContext());
    // One display name per language, in the order getAllLanguages returns them.
    Vector langDisplayNames = new Vector(languages.length);

    for (int i = 0; i < languages.length; i++)
    {
      String l_code = languages[i].getName();
      String l_lookupCode = "LANGUAGE_" + l_code;
      // A lookup that returns its own key is treated as untranslated. A translated name is
      // followed by the name from that language's own bundle.
      String l_translatedName = p_rd.getMessageBundle().getString(l_lookupCode);
      String l_displayName = null;
      // translation worked
      if(!l_translatedName.equals(l_lookupCode))
        l_displayName = l_translatedName + " (" + MessageUtil.getMessageBundle(l_code).getString("LANGUAGE_" + l_code) + ")";
      // No translation, just print the code
      else
        l_displayName = p_rd.getMessageBundle().getFormattedString("LANGUAGE_CODE_FORMAT", l_code);
      // Add it on to the display names
      langDisplayNames.add(l_displayName);
    }
    return langDisplayNames;
  }



  /**
  * Performing a string translation on the parameters as necessary:
  * each parameter value is reinterpreted as UTF-8 bytes.
  */
  public static String[] getStringArrayParameter(HttpServletRequest p_req,
                                                  String p_name,
                                                  String[] p_default)
  {
    String l_strings[] = p_req.getParameterValues(p_name);
    String[] l_return = null;
    if (l_strings == null)
    {
      // A missing parameter returns p_default itself, which may be null.
      l_return = p_default;
    }
    else
    {
      l_return = new String[l_strings.length];
      for (int i=0; i < l_strings.length; i++)
      {
        char[] l_chars = l_strings[i].toCharArray();
        byte[] l_bytes = new byte[l_chars.length];
        // brutal; should go up to 256 characters (from 65K)
        for (int j=0; j < l_chars.length; j++)
        {
          // Each char is cut to its low 8 bits and the bytes are decoded again as UTF-8. This
          // restores text whose UTF-8 bytes were read one byte per char: "é" arrives as the two
          // chars 0xC3 0xA9 and comes back as one "é". Chars above 0xFF lose their high bits.
          l_bytes[j] = (byte)l_chars[j];
        }

        try
        {
          l_return[i] = new String(l_bytes, "UTF8");
        }
        catch (UnsupportedEncodingException l_uee)
        {
          // just pass along for now
          l_return[i] = l_strings[i];
        }
      }
    }
    return l_return;
  }
  /**
    * Check for whether Ldap is being used for the user model
    *
    * @return boolean true if so, false otherwise
    * */
  public static boolean isLdapUserModelUsed()
  {
    return (Parameters.getLdapType() != 0);
  }

  /**
    * Used to escape a string for use in a DASL statement, which uses LIKE
    * Uses '\' as the escape character. IE for 100% should do:
    * "'100\\%' escape '\'" in the dasl.
    *
    * @param p_string the string to escape
    * @return the escape dasl string
    **/
  public static String escapeDaslLikeString(String p_string)
  {
    char[] l_chars = p_string.toCharArray();
    StringBuffer l_return = new StringBuffer();
    for (int i = 0; i < l_chars.length; i++)
    {
      // "100%" becomes "100\%" and "a\b" becomes "a\\b"; only these three characters are escaped.
      if (l_chars[i] == '\\' ||
          l_chars[i] == '%' ||
          l_chars[i] == '?')
        l_return.append('\\');
      l_return.append(l_chars[i]);
    }
    return l_return.toString();
  }
  /**
  * Helper method for ServletUtil.getStringParameter(p_req, p_name, p_defaultValue);
  *
  * Instead of returning a String, it returns a Boolean.  If the parameter is missing the default is returned;
  * if it is "true" or "T" (any case), true is returned, else false is returned.
  *
  * @return a boolean value of the parameter
  */
  public static Boolean getBooleanParameter(HttpServletRequest p_req, String p_paramName, Boolean p_defaultValue)
  {
    String p_stringValue = ServletUtil.getStringParameter( p_req, p_paramName, null);
    // p_defaultValue may be null and is returned as is. Any present value other than true or T,
    // ignoring case and including "", gives false.
    if (p_stringValue == null)
      return p_defaultValue;
    return (p_stringValue.equalsIgnoreCase("true") || p_stringValue.equalsIgnoreCase("T"));
  }

  public static boolean isDownloadAsZipCompatible(HttpServletRequest p_req)
  {
    String l_userAgent = p_req.getHeader("user-agent");

    boolean l_isDownloadAsZipCompatible = true;

    if (l_userAgent != null)
    {
      // Only a user agent containing both "MSIE" and "Mac" counts as incompatible; a missing
      // header counts as compatible.
      int l_msieIndex = l_userAgent.indexOf("MSIE");

      if (l_msieIndex != -1)
      {
        if(l_userAgent.indexOf("Mac") != -1)
        {
          l_isDownloadAsZipCompatible = false;
        }
      }
    }

    return l_isDownloadAsZipCompatible;
  }

  public static boolean isExecuteableFile(String p_fileName)
  {
    // Ignores case and checks only the ".exe" suffix.
    return p_fileName.toLowerCase().endsWith(".exe");
  }

  /** create the base URL that is to be prepended to some relative URL */
  public static String getAbsoluteURL( MessageBundle p_bundle, String p_relativeURL, VirtualServer p_vs) {
   
    // if there is no virtual server, just output a dummy host so that something gets set
    if(p_vs == null) {
      if (WebuiLog.isInfoLogging())
        WebuiLog.logInfo("WebuiUtil:1067", "No default virtual server defined.  A default virtual server is " +
                         "needed for some webui email functionality.");
      // Without a virtual server a placeholder host from the bundle stands in, so a URL is still
      // returned; the missing server is only logged at info level.
      return "http://"+p_bundle.getString( "DUMMY_HOST_FOR_NO_VIRTUAL_SERVER")+"/"+p_relativeURL;
    }

    NetworkAddress l_nas[] = null;
    try {
      l_nas = p_vs.findAllNetworkAddresses();
    } catch (BridelinException l_xe) {
      WebuiLog.logError("WebuiUtil:909", "Failure when finding all network addresses.", l_xe);
    }

    // check for no network addresses here too
    if (l_nas == null || l_nas.length == 0) {
      if (WebuiLog.isInfoLogging())
        WebuiLog.logInfo("WebuiUtil:1094", "No network addresses defined for the virtual server "+p_vs.getName() +
                         ". Network address needed for webui email functionality.");
      return "http://"+p_bundle.getString( "DUMMY_HOST_FOR_NO_NETWORK_ADDRESS")+p_relativeURL;
    }

    // The first address is the fallback when no primary is found or the lookup fails.
    NetworkAddress l_na = l_nas[0];

    // okay well try and find the primary network address
    Context l_context = null;
    try {
      // The admin context is opened only for isPrimary and is always rolled back in the finally
      // block, so nothing is committed.
      l_context = AdminUtil.getContextForAdmin("WebuiUtil");
      for (int i = 0; i < l_nas.length; i++)
      {
        if (l_nas[i].isPrimary(l_context))
        {
          l_na = l_nas[i];
          break;
        }
      }
    }catch (BridelinException l_xe) {
      WebuiLog.logError("WebuiUtil:921", "", l_xe);
    } finally {
      try {
        if (l_context!=null) {
          l_context.rollbackContext();
        }
      } catch (BridelinException l_xe) {
        WebuiLog.logError("WebuiUtil:927", "", l_xe);
      }
    }

    return l_na.toString() + p_relativeURL;
  }
    /**
     * \brief Create a timestamp from an ISO8601 date
     *
     * @param p_iso8601 the ISO 8601 string to use.
     *
     */
    public static Timestamp getTimestampFromISO8601(final String p_iso8601) {
	
	// iso8601 datetimes are in the format yyyy-mm-dd"T"hh:mm:ss

	String l_year = p_iso8601.substring(0, 4);
	// Fields are read at fixed positions, so zero-padded fields and at least 19 characters are
	// needed, as in "yyyy-mm-ddThh:mm:ss". Any zone suffix is ignored and the time is read as GMT.
	String l_month = p_iso8601.substring(5, 7);
	String l_day = p_iso8601.substring(8, 10);

	String l_hour = p_iso8601.substring(11, 13);
	String l_minute = p_iso8601.substring(14, 16);
	String l_second = p_iso8601.substring(17, 19);

	
	Calendar l_cal = Calendar.getInstance( TimeZone.getTimeZone("GMT"));
	l_cal.set(Calendar.YEAR, Integer.parseInt(l_year));
	l_cal.set(Calendar.MONTH, Integer.parseInt(l_month)-1);
	l_cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(l_day));

	l_cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(l_hour));
	l_cal.set(Calendar.MINUTE, Integer.parseInt(l_minute));
	l_cal.set(Calendar.SECOND, Integer.parseInt(l_second));

	return new Timestamp(l_cal.getTime().getTime());
    }
    
    /**
     * \brief Translate an English string into the language specified by the user
     *
     * @param p_string the english string to translate
     * @param p_rd refernce to the request data
     *
     * @returns a string in the language specified by the user for a the string passed into the method
     */
    public static String translate(String p_string, RequestData p_rd) {
	return p_rd.getMessageBundle().getString(p_string);
    }

  /*
   * If the string starts with XY_, tries to translate it
   */
  public static String translateObjectName(String p_string, RequestData p_rd) {
    return translateObjectName(p_string, p_rd.getMessageBundle());
  }
  public static String translateObjectName(String p_string, MessageBundle p_msgBun) {
    // Only names starting with XY_ go to the bundle; others come back untouched. A null name
    // raises NullPointerException.
    if (p_string.startsWith(TRANSLATED_OBJECT_NAME_PREFIX)) {
      return p_msgBun.getString(p_string);
    }
    return p_string;
  }

  public static String getFindUserURL(String p_browseEntry, String p_securityToken)
  {
    return getFindUserURL(p_browseEntry, p_securityToken, "userid");
  }

  public static String getFindUserURL(String p_browseEntry, String p_securityToken, String p_strReturnValue)
  {
    return  WebuiUtil.getWebuiPath(p_browseEntry, "findUser", "print", null, p_securityToken)
               + "&" + "returnValue" + "=" + p_strReturnValue;
  }
      /**
       * \brief escape quotes in a string
       * <p>
       * When writing out strings that may contain quotes inside other string delimited by quotes the quotes inside are converted
       * to the entity "&quot;" to avoid breaking the attribute being printed in.
       *
       * For exmaple >>>>bar "baz" foo<<<< is returned as
       * >>>>bar &quot;baz&quot; foo<<<<
       *
       * @param p_str the string to escape.
       * @return the string with " replaced with &quot;
       */
  public static String escapeQuotes(String p_str)
  {
    StringBuffer l_ret = new StringBuffer("");
    // Only the double quote is replaced. A null string raises NullPointerException, whereas
    // unescapeQuotes accepts null.
    for (int i = 0; i < p_str.length(); i++)
    {
      char l_char = p_str.charAt(i);
      if (l_char == '"')
        l_ret.append("&quot;");
      else
        l_ret.append(l_char);
    }
    return l_ret.toString();
  }
  // Replaces &quot; with "; a null string gives ""
  public static  String unescapeQuotes(String p_str)
  {
    if (p_str == null) {
      return "";
    }
    return p_str.replaceAll("&quot;", "\"");
  }

  /**
  * Common parts for DoFindPrincipalBySearch and DoFindPrincipalByContact
  */
  private static void doFinalFindPrincipal(RequestData p_rd, Principal[] p_foundPrincipals, PropertyName[] p_searchProps) throws Exception
  {
    // Set the properties
    String l_searchOn = "";
    String l_sortMode = "DISPLAYNAME";
    // The sort key follows the first search property only: "userid" sorts by ID, anything else by
    // display name, in descending order. The caller's array is sorted in place.
    if (p_searchProps != null && p_searchProps.length > 0)
    {
      l_searchOn = p_searchProps[0].getName();

      if (l_searchOn.equals("userid")) {
          l_sortMode = "ID";
      }
    }

    // sort the search result array
    Arrays.sort(p_foundPrincipals, new PrincipalComparator(p_rd.getUser().getLanguageCode(),
                                                                l_sortMode, "DESCENDING"));

    p_rd.getReq().setAttribute("searchOn", l_searchOn);
    p_rd.getReq().setAttribute("foundPrincipals", p_foundPrincipals);
    p_rd.getReq().setAttribute("formTarget", WebuiUtil.getFullFilePath(p_rd.getEntryName()));
    p_rd.getReq().setAttribute("ownerPrincipalID", "OWNER@PUBLIC");

    // The result attributes are set before this check, so they are also on the request when the
    // no-match page is printed.
    if(p_foundPrincipals.length == 0) {
      //no match found
      WebuiUtil.printFindUser(p_rd, "NO_MATCHES_FOUND");
      return;
    }

    // if the grand finale is reached then show result.
    // Figure out the contact list
    p_rd.getReq().setAttribute("userContactList", p_rd.getUser().getContactList());
    String l_targetField = ServletUtil.getStringParameter(p_rd.getReq(), "targetField", "");
    String l_targetForm = ServletUtil.getStringParameter(p_rd.getReq(), "targetForm", "");
    p_rd.getReq().setAttribute("targetField", l_targetField);
    p_rd.getReq().setAttribute("cancelTarget", WebuiUtil.getCancelPath(p_rd.getEntry(), p_rd.getSecurityToken()));
    // backTarget rebuilds the find-user URL with the same returnValue, targetField and targetForm.
    p_rd.getReq().setAttribute("backTarget", getFindUserURL(p_rd.getEntryName(), p_rd.getSecurityToken(),
      ServletUtil.getStringParameter(p_rd.getReq(), "returnValue", "userid")) + "&targetField=" + l_targetField + "&targetForm=" + l_targetForm);
    JSPManager.doJSP("founduser_widget.jsp", p_rd, null);
  }

  /**
  *  @see com.bridelin.webui.WebuiUtil#findPrincipalBySearch(RequestData)
  */
  public static void doFindPrincipalBySearch(RequestData p_rd) throws Exception
  {
    PropertyName[] l_prop = p_rd.getSearchProperty();
    doFinalFindPrincipal(p_rd, findPrincipalBySearch(p_rd), l_prop);
  }

  /**
  * This takes out the print functionality, and just does the finding parts.
  *
  * @see com.bridelin.webui.WebuiUtil#doFindPrincipalBySearch(RequestData)
  */
  public static Principal[] findPrincipalBySearch(RequestData p_rd) throws BridelinException
  {
    PrincipalArray l_principalArray = null;

    String l_contains = ServletUtil.getStringParameter(p_rd.getReq(), "contains", "");
    String l_scope    = ServletUtil.getStringParameter(p_rd.getReq(), "scope", "/");
    String l_vServer  = ServletUtil.getStringParameter(p_rd.getReq(), "vserver", "");

    boolean l_searchByDisplayName = false;
    boolean l_searchByUserId = false;
    UsersUtil.SearchField l_searchField = null;
    for (PropertyName l_prop: p_rd.getSearchProperty())
    {
      if("displayname".equals(l_prop.getName())) {
        l_searchByDisplayName = true;
      }
      else if("userid".equals(l_prop.getName())) {
        l_searchByUserId = true;
      }
    }

    // Properties other than displayname and userid are ignored; with neither, the search field
    // stays null.
    if (l_searchByDisplayName && l_searchByUserId) {
      l_searchField = UsersUtil.SearchField.DISPLAY_NAME_AND_USER_ID;
    }
    else if (l_searchByDisplayName) {
      l_searchField = UsersUtil.SearchField.DISPLAY_NAME;
    }
    else if (l_searchByUserId) {
      l_searchField = UsersUtil.SearchField.USER_ID;
    }

    // XY_ALL_LOCATIONS becomes the "%" pattern.
    if(l_vServer.equals("XY_ALL_LOCATIONS")) l_vServer = "%";

    // Scope "/" searches users and groups, while "/users/" or "/groups/" searches only one of
    // them. Any other scope leaves the scope null.
    boolean l_searchUsers = "/".equals(l_scope) || "/users/".equals(l_scope);
    boolean l_searchGroups = "/".equals(l_scope) || "/groups/".equals(l_scope);
    UsersUtil.SearchScope l_searchScope = null;

    // Should users and groups be searched?
    if (l_searchUsers && l_searchGroups) {
      l_searchScope = UsersUtil.SearchScope.USERS_AND_GROUPS;
    }
    else if (l_searchUsers) {
      l_searchScope = UsersUtil.SearchScope.USERS;
    }
    else if (l_searchGroups) {
      l_searchScope = UsersUtil.SearchScope.GROUPS;
    }

    l_principalArray = new PrincipalArray(
                           UsersUtil.searchForPrincipals(l_contains, l_searchScope, l_searchField,
                                                         l_vServer, Parameters.getMaxPrincipalSearchResults(), p_rd.getContext()),
                           false );

    // The search is capped at this same maximum, so reaching it marks the result as possibly
    // incomplete.
    if (l_principalArray.getPrincipals().length >= Parameters.getMaxPrincipalSearchResults())
    {
      p_rd.getReq().setAttribute("maxPrincipalsReached", "TRUE");
    }
    return l_principalArray.getPrincipals();
  }

  public static void doFindPrincipalByContact(RequestData p_rd) throws Exception
  {
    //get the selected contacts
    String l_contactChoices[] = WebuiUtil.getStringArrayParameter(p_rd.getReq(), "contact", null);
    // With no contact selected, the find page is printed with NO_SEARCH_CRITERIA_FOUND.
    if(l_contactChoices == null)
    {
        WebuiUtil.printFindUser(p_rd, "NO_SEARCH_CRITERIA_FOUND");
        return;
    }

    //turn it into an array of principal object.
    Collection l_contactList = new ArrayList(l_contactChoices.length);
    for (int i = 0; i < l_contactChoices.length; i++)
      l_contactList.add(p_rd.findPrincipal(l_contactChoices[i]));

    //todo:ideal is to use a filter to tell the request data class to
    //skip over items id us deleted
    doFinalFindPrincipal(p_rd, (Principal[])l_contactList.toArray(new Principal[0]), null);
  }

  public static void printFindUser(RequestData p_rd, String p_error) throws Exception
  {
    // Who are we finding users for? May be other than ACTION_VIEW!
    String l_targetElement = ServletUtil.getStringParameter(p_rd.getReq(), "targetField", null);
    String l_targetForm    = ServletUtil.getStringParameter(p_rd.getReq(), "targetForm",  null);
    String l_filterPrivateGroup = ServletUtil.getStringParameter( p_rd.getReq(), "filterPrivateGroup", "false");

    p_rd.getReq().setAttribute("targetField", l_targetElement);
    p_rd.getReq().setAttribute("targetForm",  l_targetForm);
    p_rd.getReq().setAttribute("filterPrivateGroup", l_filterPrivateGroup);
    p_rd.getReq().setAttribute("isUserOnly",  "true");
    p_rd.getReq().setAttribute("contactTarget", WebuiUtil.getWebuiPath(p_rd, "findUser", "dofindprincipalbycontact"));
    p_rd.getReq().setAttribute("searchTarget" , WebuiUtil.getWebuiPath(p_rd, "findUser", "dofindprincipalbysearch"));
    p_rd.getReq().setAttribute("userContactList", p_rd.getUser().getContactList());
    p_rd.getReq().setAttribute("ownerPrincipalID", "OWNER@PUBLIC");
    p_rd.getReq().setAttribute("userLanguageCode", p_rd.getLanguageCode());



    JSPManager.doJSP("finduser_widget.jsp", p_rd, p_error);
 }


  /**
   * Simple.  If the security token is not blank, and if it matches the one passed in the reques then this
   * returns true.
   */
   public static boolean isValidSecurityToken(
   String p_securityTokenParam,
   String p_securityToken) {
     // An empty or null parameter never validates, even if the expected token is also empty.
     if(p_securityTokenParam != null && !"".equals(p_securityTokenParam)
     && p_securityTokenParam.equals(p_securityToken)) {
       return true;
     }
     return false;
   }

  /*
   * Returns the URL passed but with the security token replaced by the new one.
   *
   * ASSUME: The security token is either the last thing in the URL or it is
   * in the form of "xxx&stk=yyy&zzz"
   */
  public static String replaceSecurityTokenInURL(String p_actionURL, String p_securityToken) {
    //  In order to make it work regardless of what the value of the
    //  security token is in the string, we have to use a regex.
    String l_regex = "&stk=[^&]*(&|$)";  // need to put as ( ) so that we preserve the & detection in the replacement matching
    // The group in the pattern consumes the "&" or end of string after the old value, so "&" is
    // added back after the new one. "a?x=1&stk=old&y=2" becomes "a?x=1&stk=new&y=2". A token
    // placed right after "?" has no leading "&" and is not replaced.
    String l_replaceWith = WebuiUtil.getSecurityTokenParam(p_securityToken) + "&";
    String l_newURL = p_actionURL.replaceAll(l_regex, l_replaceWith);
    return l_newURL;
  }

  /**
  * Takes name/value parameters from the html form request and turns them into a
  * URL parameter string, leaving out action, credential, session and security token parameters.
  */
  public static String createUrlParameterString(HttpServletRequest p_req)
  {
    ServletContextConfigData l_config = ServletContextConfigData.getServletContextConfig(p_req);
    StringBuffer l_path = new StringBuffer();
    for(Enumeration l_names=p_req.getParameterNames(); l_names.hasMoreElements();)
    {
      String l_name = (String)l_names.nextElement();
      // The user name, password and session ID parameter names come from configuration or their
      // defaults and are compared ignoring case. The other names must match exactly.
      if(    l_name.equals("action") ||
             l_name.equals("subaction") ||
             l_name.equals("nextSubaction") ||
             l_name.equals("nextAction") ||

             l_name.toLowerCase().equals(WebuiUtil.getUserNameParamName(l_config).toLowerCase()) ||
             l_name.toLowerCase().equals(WebuiUtil.getPasswordParamName(l_config).toLowerCase()) ||
             l_name.toLowerCase().equals(SESSIONID_PARAM.toLowerCase()) ||

             l_name.equals(SECURITY_TOKEN_NAME)
             )
        continue;

      // getParameter keeps only the first value of a repeated parameter. Every pair starts with
      // "&", so the result can be appended after an existing query.
      l_path.append("&" + l_name + "=" + ServletUtil.string2HttpSafe(p_req.getParameter(l_name)));
    }
    return l_path.toString();
  }

  public static String addLeadingSlash(String p_addTo) {
    // null is returned as null, and "a/b" becomes "/a/b".
    if(p_addTo != null && !p_addTo.startsWith("/")) {
      return "/"+p_addTo;
    }
    return p_addTo;
  }

  public static Principal[] removeDuplicates(Principal[] p_prins) throws BridelinException
  {
    if(p_prins == null)
      return null;

    Map l_hash = new Hashtable(); // can't have null objects
    for (int i = 0; i < p_prins.length; i++)
    {
      // The first principal seen for each ID is kept and nulls are dropped. The result follows
      // Hashtable order, not input order.
      if (p_prins[i] != null && l_hash.get(p_prins[i].getPrincipalID()) == null)
        l_hash.put(p_prins[i].getPrincipalID(), p_prins[i]);
    }
    return (Principal[])l_hash.values().toArray(new Principal[0]);
  }

  public static String getUserNameParamName(ContextConfigData p_contextConfig)
  {
    String l_ret = p_contextConfig.getContextParamValue("parameter_user_name");
    // An unset context parameter falls back to the default name; createUrlParameterString skips
    // whichever name this returns.
    return l_ret == null ? "XY_username" : l_ret;
  }

  public static String getPasswordParamName(ContextConfigData p_contextConfig)
  {
    String l_ret = p_contextConfig.getContextParamValue("parameter_password");
    return l_ret == null ? "XY_password" : l_ret;
  }

  public static String getLocationParamName(ContextConfigData p_contextConfig)
  {
    String l_ret = p_contextConfig.getContextParamValue("parameter_location");
    return l_ret == null ? "XY_location" : l_ret;
  }
  public static boolean isTrustOtherApplications(ContextConfigData p_contextConfig)
  {
    // Only "true", ignoring case, enables it; an unset parameter counts as false.
    return "true".equalsIgnoreCase(p_contextConfig.getContextParamValue("trust_other_applications"));
  }

  public static String getWebdavServletInPrefix() {
    return Parameters.getWebdavServletInPrefix();
  }
  public static String getWebdavServletOutPrefix() {
    return Parameters.getWebdavServletOutPrefix();
  }

  /**
   * This method returns an array containing the names of all of the searchable user and group location objects,
   * without duplicates.
   *
   * @param p_context The context in which to perform the operation
   *
   * @return A String array containing the full names of all searchable user and group locations (empty if there are none)
   *
   * @throws WFSSecurityException If a failure occurs searching for the locations
   */
  public static String[] getSearchableUserAndGroupLocations(Context p_context)
    throws WFSSecurityException
  {
    // The set merges both lists, so a location searchable for users and groups appears once. Null
    // arrays are skipped and the order is unspecified.
    Set<String> l_locs = new HashSet<String>(0);

    String[] l_usersReturn = PrincipalManager.getSearchableUserLocations(p_context);
    if(l_usersReturn != null)
      l_locs.addAll(Arrays.asList(l_usersReturn));

    String[] l_groupsReturn = PrincipalManager.getSearchableGroupLocations(p_context);
    if(l_groupsReturn != null)
      l_locs.addAll(Arrays.asList(l_groupsReturn));

    return l_locs.toArray(new String[l_locs.size()]);
  }

   /**
   * Returns false if the action parameter contains ":" or "nextAction".
   * */

   public static boolean isNextActionSafe(String p_actionParam)
   {
     boolean l_retValue = true;

     // Null, empty or whitespace-only input counts as allowed.
     if ( StringUtils.isNotBlank(p_actionParam) && ( p_actionParam.contains(":") ||  p_actionParam.contains("nextAction") ) )
       l_retValue = false;

     return l_retValue;
   }

  /**
   * Turns a sign and hour/minute strings into signed minutes: "-", "05", "30" gives -330. Any sign
   * other than "-" counts as positive.
   */
  private static int convertOffsetStringsToMinutes(String p_sign, String p_TZHours, String p_TZMinutes) {
      int l_sign = 1;
      if (p_sign.equals("-")) {
	  l_sign = -1;
      }
      
      // convert to minutes
      int l_hours = Integer.parseInt(p_TZHours);
      int l_minutes = Integer.parseInt(p_TZMinutes);

      return l_sign * (60 * l_hours + l_minutes);
  }

  /**
   * Throws a ParseException carrying the position where the delimiter was expected when the found
   * one differs.
   */
  private static void checkDelimiter(String p_foundDelimiter, String p_expectedDelimiter, int p_currentPosition) throws ParseException {
      if (p_foundDelimiter == null) {
	  throw new ParseException("WebuiUtil:1329", p_currentPosition);
      }

      if (!p_foundDelimiter.equals(p_expectedDelimiter)) {
	  throw new ParseException("WebuiUtil:1330", p_currentPosition);
      }
  }    

  /*
  * Calculates the security token that will be sent along
  * with every request.  The UI uses the token to verify that
  * requests were not built outside of the WebUI.
  *
  * The token is the first 15 hex characters of the MD5 digest of
  * the session ID followed by the unique server data.
  * Returns "token" if the digest cannot be computed.
  */
  private static String calcSecurityTokenBeCareful(String p_sessionID, String p_uniqueServerData) {
     try {
      MessageDigest l_digest = MessageDigest.getInstance("MD5");
      // The session ID comes first, then the server data; every token that must match another is
      // computed here with the same order and the same lock token.
      String l_key = p_sessionID+p_uniqueServerData;
      l_digest.update(l_key.getBytes("UTF8"));
      byte[] l_result = l_digest.digest();
      String l_return = Hex.bytesToHex(l_result);

      // An MD5 digest is 16 bytes, which is 32 hex characters; the token keeps only the first 15.
      return l_return.substring(0, 15);
    } catch (UnsupportedEncodingException l_uee) {
      WebuiLog.logError("WebuiUtil:1596", "UnsupportedEncoding exception in creating security token.", l_uee);
    } catch (NoSuchAlgorithmException l_nsae) {
      WebuiLog.logError("WebuiUtil:1599", "NoSuchAlgorithm exception in creating security token.", l_nsae);
    }
    // Reached only after one of the two exceptions above has been logged.
    return "token";
  }

  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/WebuiUtil.java#1 $");
  }
}
