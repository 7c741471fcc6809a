/*
 * Orders DispositionDesignBase objects by name, resolving each name through the request's context
 * and comparing without regard to case. A sort order of 1 reverses the result for descending
 * lists.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.comparators.AbstractComparator;
import com.bridelin.storageServer.api.recordsManagement.disposition.DispositionDesignBase;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;

public class DispositionDesignBaseComparator extends AbstractComparator
{
    public static final int ORDER_ASCENDING  = 0;
    public static final int ORDER_DESCENDING = 1;

    public DispositionDesignBaseComparator(int p_sortOrder, RequestData p_rd)
    {
        super(DispositionDesignBase.class);
        m_sortOrder = p_sortOrder;
        m_rd = p_rd;
    }

	public int compare(DispositionDesignBase p_left, DispositionDesignBase p_right) 
	{
        int l_return = 0;
        try
        {
    		// Both names are lowercased before comparing, so "alpha" sorts ahead of "Beta".
    		String l_leftDispName = p_left.getName(m_rd.getContext()).toLowerCase();
    		String l_rightDispName = p_right.getName(m_rd.getContext()).toLowerCase();
    		l_return = l_leftDispName.compareTo(l_rightDispName);
        }
        catch(Exception l_ex)
        {
            // Any failure, including a null name, is logged, and the pair is then treated as equal
            // (0).
            WebuiLog.logError("DisposistionDesignBaseComparator:58", "Error comparing columns", l_ex);
        }

		// The value 1 equals ORDER_DESCENDING; any other value keeps ascending order.
		if(m_sortOrder == 1)
			return -1*l_return;
		else
			return l_return;
	}

    private int m_sortOrder;
    private RequestData m_rd = null;
    
    static
    {
    	ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/DispositionDesignBaseComparator.java#1 $");
    }
}
