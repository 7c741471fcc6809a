/*
 * Orders principals by their display names, ignoring case, with each name looked up through the
 * request data given at construction. Null principals and failed name lookups both make compare
 * return -1.
 */
package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;

import java.util.Comparator;

public class FindUserComparator implements Comparator<Principal>
{
    public FindUserComparator(RequestData p_rd)
    {
        // Kept for every compare call, which resolves both display names through it.
        m_rd = p_rd;
    }

    @Override
    public int compare(Principal p_prin1, Principal p_prin2)
    {
        // Should not throw NullPointerException
        if(p_prin1==null)
            return -1;
        if(p_prin2==null)
            return -1;
        
        try
        {
        	String l_name1 = WebuiUtil.getPrincipalDisplayName(m_rd, p_prin1.getPrincipalID());
        	String l_name2 = WebuiUtil.getPrincipalDisplayName(m_rd, p_prin2.getPrincipalID());
        	
            // For example, "alice" against "Bob" gives a negative value, so "alice" sorts first
            // despite the capital B.
            return l_name1.compareToIgnoreCase(l_name2);
        }
        catch(BridelinException l_xe)
        {
            return -1;
        }
    }

    private RequestData m_rd;

    static { ClassVersionCache.addClass( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/FindUserComparator.java#1 $" ); }
}
