package com.bridelin.webui.reports;

import com.bridelin.webui.RequestData;
import com.bridelin.webui.WUIClassificationAdmin;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiServlet;

/**
 * Reports (action "report"). The one report is the expired entries report: the entries whose
 * expiration date has passed, for users with the ability to run it; it is the page of
 * WUIClassificationAdmin, which offers purging to the users who may purge.
 */
public class WUIReport
{
	public static final String SUBACTION_EXPIRED_ENTRIES = "expiredEntries";

	/**
	 * The permission check runs before the page is printed. Any subaction other than
	 * expiredEntries gets the invalid-subaction error page.
	 */
	public static void dispatchReport( RequestData p_rd ) throws Exception
	{
		if ( p_rd.getSubaction().equals( SUBACTION_EXPIRED_ENTRIES ) )
		{
			if ( !p_rd.canRunExpiredEntriesReports() )
			{
				WebuiServlet.printErrorPage( p_rd, "PERMISSIONS_DENIED", true );
				return;
			}
			WUIClassificationAdmin.printManageExpiredEntries( p_rd, null, false );
		}
		else
		{
			// The trace message is built only when tracing is on.
			if ( WebuiLog.m_bTraceOn )
				WebuiLog.logTrace( "WUIReport:37", "invalid subaction (" + p_rd.getSubaction() + ")" );
			WebuiServlet.printErrorPage( p_rd, "ERROR_INVALID_SUBACTION", false );
		}
	}
}
