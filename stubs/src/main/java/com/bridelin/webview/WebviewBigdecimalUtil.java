// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webview;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Comparator;
import java.util.Locale;

/** Decimal numbers written and read in a locale's notation (grouping and decimal separators). */
public class WebviewBigdecimalUtil
{
    private static DecimalFormat formatFor(Locale p_locale)
    {
        Locale l_locale = (p_locale == null) ? Locale.ENGLISH : p_locale;
        DecimalFormat l_format = new DecimalFormat("#,##0.###############", DecimalFormatSymbols.getInstance(l_locale));
        l_format.setParseBigDecimal(true);
        return l_format;
    }

    /** The number in the locale's notation ("" for null). */
    public static String localize(BigDecimal p_value, Locale p_locale)
    {
        if (p_value == null)
            return "";
        DecimalFormat l_format = formatFor(p_locale);
        l_format.setMaximumFractionDigits(Math.max(0, p_value.scale()));
        l_format.setMinimumFractionDigits(Math.max(0, p_value.scale()));
        return l_format.format(p_value);
    }

    /** The number the text writes in the locale's notation; ParseException when it is not one number. */
    public static BigDecimal fromLocalizedString(String p_text, Locale p_locale) throws ParseException
    {
        if (p_text == null || p_text.trim().length() == 0)
            throw new ParseException("WebviewBigdecimalUtil: no number", 0);
        String l_text = p_text.trim();
        ParsePosition l_pos = new ParsePosition(0);
        Number l_n = formatFor(p_locale).parse(l_text, l_pos);
        if (l_n == null || l_pos.getIndex() != l_text.length())
            throw new ParseException("WebviewBigdecimalUtil: not a number: " + p_text, l_pos.getErrorIndex() < 0 ? l_pos.getIndex() : l_pos.getErrorIndex());
        return (l_n instanceof BigDecimal) ? (BigDecimal) l_n : new BigDecimal(l_n.toString());
    }

    /**
     * Orders numbers written in the locale's notation by their value; texts that are no number
     * come after the numbers, in text order.
     */
    public static Comparator<String> getBigDecimalComparator(final Locale p_locale)
    {
        return new Comparator<String>() {
            public int compare(String p_left, String p_right)
            {
                BigDecimal l_left = parseOrNull(p_left, p_locale);
                BigDecimal l_right = parseOrNull(p_right, p_locale);
                if (l_left != null && l_right != null)
                    return l_left.compareTo(l_right);
                if (l_left != null)
                    return -1;
                if (l_right != null)
                    return 1;
                return String.valueOf(p_left).compareTo(String.valueOf(p_right));
            }
        };
    }

    private static BigDecimal parseOrNull(String p_text, Locale p_locale)
    {
        try
        {
            return fromLocalizedString(p_text, p_locale);
        }
        catch (ParseException l_e)
        {
            return null;
        }
    }
}
