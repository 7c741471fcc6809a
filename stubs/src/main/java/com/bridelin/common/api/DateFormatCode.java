// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.api;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** A user's date format preference, one of the codes 0 to 19 (19 is the default). */
public class DateFormatCode
{
    /** Patterns by code: date order (MDY, DMY, YMD), separator, 12/24 hour clock. */
    private static final String[] PATTERNS = {
        "MM/dd/yyyy hh:mm a",      // 0
        "MM/dd/yyyy HH:mm",        // 1
        "dd/MM/yyyy hh:mm a",      // 2
        "dd/MM/yyyy HH:mm",        // 3
        "yyyy/MM/dd hh:mm a",      // 4
        "yyyy/MM/dd HH:mm",        // 5
        "MM-dd-yyyy hh:mm a",      // 6
        "MM-dd-yyyy HH:mm",        // 7
        "dd-MM-yyyy hh:mm a",      // 8
        "dd-MM-yyyy HH:mm",        // 9
        "yyyy-MM-dd hh:mm a",      // 10
        "yyyy-MM-dd HH:mm",        // 11
        "dd.MM.yyyy HH:mm",        // 12
        "yyyy.MM.dd HH:mm",        // 13
        "MMM d, yyyy h:mm a",      // 14
        "d MMM yyyy HH:mm",        // 15
        "yyyy MMM d HH:mm",        // 16
        "EEE MMM d, yyyy h:mm a",  // 17
        "EEE d MMM yyyy HH:mm",    // 18
        "MMM d, yyyy HH:mm:ss"     // 19
    };

    private static final int DEFAULT_CODE = 19;

    private final int m_code;

    public DateFormatCode(int p_code)
    {
        m_code = (p_code < 0 || p_code >= PATTERNS.length) ? DEFAULT_CODE : p_code;
    }

    /** The date format of this code, in the language's locale and the time zone of the code given. */
    public DateFormat getDateFormat(String p_languageCode, String p_timezoneCode)
    {
        Locale l_locale = (p_languageCode == null || p_languageCode.length() == 0) ? Locale.ENGLISH : new Locale(p_languageCode);
        SimpleDateFormat l_format = new SimpleDateFormat(PATTERNS[m_code], l_locale);
        l_format.setTimeZone(Timezone.findTimezone(p_timezoneCode).getJavaTimeZone());
        return l_format;
    }
}
