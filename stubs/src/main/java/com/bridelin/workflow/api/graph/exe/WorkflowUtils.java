// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api.graph.exe;

/**
 * XML text helpers of the workflow engine.
 */
public class WorkflowUtils
{
    private WorkflowUtils()
    {
    }

    /**
     * Escapes the five XML special characters so the text can go into element text or into an
     * attribute quoted with either quote. A null text gives "".
     */
    public static String escapeXml(String p_text)
    {
        if (p_text == null)
        {
            return "";
        }
        StringBuilder l_res = new StringBuilder(p_text.length() + 16);
        for (int i = 0; i < p_text.length(); i++)
        {
            char l_c = p_text.charAt(i);
            switch (l_c)
            {
                case '&': l_res.append("&amp;"); break;
                case '<': l_res.append("&lt;"); break;
                case '>': l_res.append("&gt;"); break;
                case '"': l_res.append("&quot;"); break;
                case '\'': l_res.append("&apos;"); break;
                default: l_res.append(l_c);
            }
        }
        return l_res.toString();
    }

    /**
     * Reverses escapeXml (also the numeric forms of the quotes). A null text gives null.
     */
    public static String unescapeXml(String p_text)
    {
        if (p_text == null || p_text.indexOf('&') < 0)
        {
            return p_text;
        }
        StringBuilder l_res = new StringBuilder(p_text.length());
        int i = 0;
        while (i < p_text.length())
        {
            char l_c = p_text.charAt(i);
            if (l_c == '&')
            {
                int l_end = p_text.indexOf(';', i);
                if (l_end > i)
                {
                    String l_entity = p_text.substring(i + 1, l_end);
                    String l_value = null;
                    if (l_entity.equals("amp")) l_value = "&";
                    else if (l_entity.equals("lt")) l_value = "<";
                    else if (l_entity.equals("gt")) l_value = ">";
                    else if (l_entity.equals("quot") || l_entity.equals("#34")) l_value = "\"";
                    else if (l_entity.equals("apos") || l_entity.equals("#39")) l_value = "'";
                    if (l_value != null)
                    {
                        l_res.append(l_value);
                        i = l_end + 1;
                        continue;
                    }
                }
            }
            l_res.append(l_c);
            i++;
        }
        return l_res.toString();
    }
}
