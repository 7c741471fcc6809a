// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.comparators.api;

import com.bridelin.security.api.Principal;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders principals by ID ("ID") or by their display name in the language ("DISPLAYNAME"),
 * "ASCENDING" or "DESCENDING".
 */
public class PrincipalComparator implements Comparator<Principal>
{
    private final String m_languageCode;
    private final boolean m_byID;
    private final boolean m_descending;
    private final Collator m_collator;

    public PrincipalComparator(String p_languageCode, String p_sortMode, String p_sortOrder)
    {
        m_languageCode = p_languageCode;
        m_byID = "ID".equalsIgnoreCase(p_sortMode);
        m_descending = "DESCENDING".equalsIgnoreCase(p_sortOrder);
        m_collator = Collator.getInstance(p_languageCode == null ? Locale.ENGLISH : new Locale(p_languageCode));
        m_collator.setStrength(Collator.SECONDARY);
    }

    public int compare(Principal p_left, Principal p_right)
    {
        int l_ret;
        if (p_left == null || p_right == null)
            l_ret = (p_left == null ? 0 : 1) - (p_right == null ? 0 : 1);
        else if (m_byID)
            l_ret = m_collator.compare(p_left.getID(), p_right.getID());
        else
            l_ret = m_collator.compare(p_left.getTranslatedDisplayName(m_languageCode), p_right.getTranslatedDisplayName(m_languageCode));
        return m_descending ? -l_ret : l_ret;
    }
}
