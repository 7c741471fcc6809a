// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.comparators.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;
import com.bridelin.storageServer.permissions.api.AccessControlEntry;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/** Orders ACEs by the display names (in the language) of their principals; unknown ones by ID. */
public class AccessControlEntryComparator implements Comparator<AccessControlEntry>
{
    private final String m_languageCode;
    private final Collator m_collator;

    public AccessControlEntryComparator(String p_languageCode)
    {
        m_languageCode = p_languageCode;
        m_collator = Collator.getInstance(p_languageCode == null ? Locale.ENGLISH : new Locale(p_languageCode));
        m_collator.setStrength(Collator.SECONDARY);
    }

    private String nameOf(AccessControlEntry p_ace)
    {
        String l_id = p_ace.getPrincipalID();
        try
        {
            Principal l_p = PrincipalManager.findPrincipal(l_id);
            if (l_p != null)
                return l_p.getTranslatedDisplayName(m_languageCode);
        }
        catch (BridelinException l_e)
        {
            // unknown principal: its ID is the name
        }
        return (l_id == null) ? "" : l_id;
    }

    public int compare(AccessControlEntry p_left, AccessControlEntry p_right)
    {
        return m_collator.compare(nameOf(p_left), nameOf(p_right));
    }
}
