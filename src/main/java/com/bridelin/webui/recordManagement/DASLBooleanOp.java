package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;

/***************************************************************************
*	<P>This is used to assemble information to fill out a DASL query that can be parsed
*	later.  This is of one SearchCondition.
*
*
***************************************************************************/
public class DASLBooleanOp {

	/**
	 * Holds one condition of a DASL query. m_bNot negates the operator applied to the property and
	 * the literal.
	 */
	public boolean m_bNot = false;
	public String  m_strOp = null;
	public String  m_strNamespace = null;
	public String  m_strProp = null;
	public String  m_strLiteral = null;

static{
	ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/DASLBooleanOp.java#1 $");
}

}
