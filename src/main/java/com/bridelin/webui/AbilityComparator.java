package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.storageServer.security.api.roles.Ability;

import java.util.Comparator;

/**
 * This class compares two Ability objects to see which one should show up first
 * based off of the passed in sort order (ASC/DESC). This currently only compares
 * the translated ability names (which are also the object names).
 */
public class AbilityComparator implements Comparator<Ability>
	{
	private int m_sortOrder;

	/**
	 * user is trying to order abilities by ascending order
	 */
	public static final int ORDER_ASCENDING = 0;
	
	/**
	 * user is trying to order abilities by descending order
	 */
	public static final int ORDER_DESCENDING = 1;
	
	/**
	 * Creates a new AbilityComparator
	 * @param p_sortOrder		order direction of sorting, ASC or DES
	 */
	public AbilityComparator(int p_sortOrder, MessageBundle p_msgBun)
		{
		m_sortOrder = p_sortOrder;
		m_msgBun = p_msgBun;
		}

	/**
     * Compares its two Abilities for order.
	 * @implements Comparator.compare(Object, Object)
	 */
	public int compare(Ability p_left, Ability p_right)
		{
		// Stays 0 if translation or comparison fails, so the two abilities are then treated as
		// equal instead of aborting the sort.
		int l_return = 0;
		try
			{
			
			// Get the translated names for the our abilities
			String l_leftDispName = WebuiUtil.translateObjectName(p_left.getName(),m_msgBun).toLowerCase();
			// Lowercasing both names makes the ordering case-insensitive.
			String l_rightDispName = WebuiUtil.translateObjectName(p_right.getName(),m_msgBun).toLowerCase();
			
			// Compare the two objects by their names
			l_return = l_leftDispName.compareTo(l_rightDispName);
			}
		catch (Exception l_ex)
			{
			WebuiLog.logError("AbilityComparator:58", "Error comparing abilities", l_ex);
			}
		
		// If we are trying to order ascedingly, return the comparison. If we 
		// are trying to order descendingly, return the opposite of the comparison 
		if (m_sortOrder == AbilityComparator.ORDER_DESCENDING)
			{
			// Descending order is the ascending result negated. Any value other than
			// ORDER_DESCENDING sorts ascending.
			return (-1) * l_return;
			}
		else
			{
			return l_return;
			}
		}
	
	/**
	 * Set by the constructor and used to translate ability names for display.
	 */
	private MessageBundle m_msgBun=null;
	
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/AbilityComparator.java#1 $");
		}
	}
