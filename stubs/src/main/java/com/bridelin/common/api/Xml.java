// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.api;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML helpers. Property names become XML element names by escaping each character that may not
 * stand in a name as "_xHHHH_" (HHHH its hexadecimal code; an underscore that would read as the
 * start of such an escape is escaped too).
 */
public class Xml
{
    /** The element children of the node, in document order (none for a null node). */
    public static Element[] getChildElements(Node p_node)
    {
        List<Element> l_ret = new ArrayList<Element>();
        if (p_node != null)
        {
            NodeList l_children = p_node.getChildNodes();
            for (int i = 0; i < l_children.getLength(); i++)
            {
                if (l_children.item(i) instanceof Element)
                    l_ret.add((Element) l_children.item(i));
            }
        }
        return l_ret.toArray(new Element[l_ret.size()]);
    }

    /** The element name standing for the string (see the class comment). */
    public static String escapeStringForXmlElementName(String p_string)
    {
        if (p_string == null)
            return null;
        StringBuilder l_sb = new StringBuilder();
        for (int i = 0; i < p_string.length(); i++)
        {
            char l_c = p_string.charAt(i);
            boolean l_ok = (i == 0) ? isNameStart(l_c) : isNameChar(l_c);
            if (l_c == '_' && isEscapeAt(p_string, i))
                l_ok = false;
            if (l_ok)
                l_sb.append(l_c);
            else
                l_sb.append(String.format("_x%04X_", (int) l_c));
        }
        return l_sb.toString();
    }

    /** The string an element name stands for: the inverse of escapeStringForXmlElementName. */
    public static String unescapeStringForXmlElementName(String p_name)
    {
        if (p_name == null)
            return null;
        StringBuilder l_sb = new StringBuilder();
        int i = 0;
        while (i < p_name.length())
        {
            if (isEscapeAt(p_name, i))
            {
                l_sb.append((char) Integer.parseInt(p_name.substring(i + 2, i + 6), 16));
                i += 7;
            }
            else
            {
                l_sb.append(p_name.charAt(i));
                i++;
            }
        }
        return l_sb.toString();
    }

    private static boolean isEscapeAt(String p_s, int p_i)
    {
        if (p_i + 7 > p_s.length() || p_s.charAt(p_i) != '_' || p_s.charAt(p_i + 1) != 'x' || p_s.charAt(p_i + 6) != '_')
            return false;
        for (int j = p_i + 2; j < p_i + 6; j++)
        {
            if (Character.digit(p_s.charAt(j), 16) < 0)
                return false;
        }
        return true;
    }

    private static boolean isNameStart(char p_c)
    {
        return Character.isLetter(p_c) || p_c == '_';
    }

    private static boolean isNameChar(char p_c)
    {
        return Character.isLetterOrDigit(p_c) || p_c == '_' || p_c == '-' || p_c == '.';
    }
}
