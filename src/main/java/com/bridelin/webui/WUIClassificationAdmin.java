package com.bridelin.webui;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.classification.ClassificationManager;
import com.bridelin.storageServer.properties.api.Property;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.TimestampProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webdav.dasl.api.DaslResultSet;
import com.bridelin.webdav.dasl.api.DaslStatement;
import com.bridelin.webui.recordManagement.WUIRecordsManagementAdmin;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Classification administration: the expired entries page, which lists the entries whose
 * expiration date has passed and lets users with the ability purge them.
 * <p>
 * An entry's expiration date is its XY_EXPIRATION_DATE property (a timestamp in the document
 * class property namespace, so that it can be part of a document class and be filled in at
 * upload). The page covers the whole virtual server and shows the entries the user may read.
 */
public class WUIClassificationAdmin
{
	//---------------------------------------------------------------------------------------------
	// public
	//---------------------------------------------------------------------------------------------

	public static final String ACTION_ADMIN_CLASSIFICATION = "classificationAdmin";
	public static final String SUBACTION_MANAGE_EXPIRED_ENTRIES = "manageExpiredEntries";
	public static final String SUBACTION_PURGE_EXPIRED_ENTRIES = "purgeExpiredEntries";

	/** Request attribute ("true") telling the advanced upload page to offer document classes. */
	public static final String SHOW_CLASSIFICATION_IN_UPLOAD_APPLET = "showClassificationInUploadApplet";

	/** Name of the timestamp property holding an entry's expiration date. */
	public static final String EXPIRATION_DATE_PROPERTY = "XY_EXPIRATION_DATE";

	/** Request parameter (repeated) naming the entry IDs to purge. */
	public static final String ENTRY_ID_PARAM = "entryID";

	public static final String JSP_EXPIRED_ENTRIES = "expiredentries.jsp";

	/**
	 * Routes one request by subaction; classification must be enabled.
	 */
	public static void dispatch( RequestData p_rd ) throws Exception
	{
		// Checked before the subaction and before any permission, so with classification off every
		// subaction gets the same error page.
		if ( !Parameters.isClassificationEnabled() )
		{
			WebuiServlet.printErrorPage( p_rd, "CLASSIFICATION_DISABLED", false );
			return;
		}

		// Only these two subactions exist; anything else is traced and answered with an error
		// page, never with the list.
		if ( p_rd.getSubaction().equals( SUBACTION_MANAGE_EXPIRED_ENTRIES ) )
		{
			printManageExpiredEntries( p_rd, null, false );
		}
		else if ( p_rd.getSubaction().equals( SUBACTION_PURGE_EXPIRED_ENTRIES ) )
		{
			purgeExpiredEntries( p_rd );
		}
		else
		{
			if ( WebuiLog.m_bTraceOn )
				WebuiLog.logTrace( "WUIClassificationAdmin:88", "invalid subaction (" + p_rd.getSubaction() + ")" );
			WebuiServlet.printErrorPage( p_rd, "ERROR_INVALID_SUBACTION", false );
		}
	}

	/**
	 * Returns the document class property definition that the request names in its "classProp"
	 * parameter (as WUIRecordsManagementAdmin.getRMPropEdit writes it), or null when the
	 * parameter is missing or names no property.
	 */
	public static PropertyDefinition findDocumentClassProperty( RequestData p_rd ) throws Exception
	{
		String l_propName = ServletUtil.getStringParameter( p_rd.getReq(), WUIRecordsManagementAdmin.CLASSPROP_PARAM, null );
		// An empty parameter counts as missing, so no lookup is made with an empty name.
		if ( l_propName == null || l_propName.equals( "" ) )
			return null;

		return PropertyDefinitionManager.findPropertyDefinition(
				ClassificationManager.getDocumentClassPropertyNamespace( p_rd.getVirtualServer() ), l_propName, p_rd.getContext() );
	}

	/**
	 * Shows the expired entries page.
	 *
	 * @param p_message a message key to show, or null
	 * @param p_isError whether p_message is an error
	 */
	public static void printManageExpiredEntries( RequestData p_rd, String p_message, boolean p_isError ) throws Exception
	{
		printExpiredEntries( p_rd, p_message, p_isError, null );
	}

	//---------------------------------------------------------------------------------------------
	// private
	//---------------------------------------------------------------------------------------------

	private static void printExpiredEntries( RequestData p_rd, String p_message, boolean p_isError, String[] p_errorArgs )
			throws Exception
	{
		// Listing needs the reports ability; purging needs both this ability and the purge
		// ability, and purgeExpiredEntries checks them again.
		if ( !p_rd.canRunExpiredEntriesReports() )
		{
			WebuiServlet.printErrorPage( p_rd, "PERMISSIONS_DENIED", true );
			return;
		}

		List<ExpiredEntry> l_expired = findExpiredEntries( p_rd );

		// The four arrays run in parallel: index i of each describes the same entry, in the order
		// findExpiredEntries returned.
		int l_count = l_expired.size();
		FileSystemEntry[] l_entries = new FileSystemEntry[ l_count ];
		String[] l_entryIDs = new String[ l_count ];
		String[] l_dates = new String[ l_count ];
		String[] l_detailsPaths = new String[ l_count ];
		// Going back from an entry's details page returns here, with this page's own way back.
		String l_goBackTo = WebuiUtil.EXPIRED_ENTRIES_PAGE + p_rd.getGoBackTo();
		for ( int i = 0; i < l_count; i++ )
		{
			ExpiredEntry l_row = l_expired.get( i );
			l_entries[ i ] = l_row.m_entry;
			l_entryIDs[ i ] = l_row.m_entry.getEntryID();
			l_dates[ i ] = p_rd.getDateFormat().format( l_row.m_expiration );
			l_detailsPaths[ i ] = WebuiUtil.getWebuiPath( l_row.m_entry.getName(), "details", "print", l_goBackTo, p_rd.getSecurityToken() );
		}

		p_rd.getReq().setAttribute( "expiredEntries", l_entries );
		p_rd.getReq().setAttribute( "entryIDs", l_entryIDs );
		p_rd.getReq().setAttribute( "expirationDates", l_dates );
		p_rd.getReq().setAttribute( "detailsPaths", l_detailsPaths );
		// The JSP gets the purge ability as the string "true" or "false", not as a Boolean.
		p_rd.getReq().setAttribute( "canPurge", p_rd.canPurgeExpiredEntries() ? "true" : "false" );
		p_rd.getReq().setAttribute( "entryIDParam", ENTRY_ID_PARAM );
		// The page's own entry may just have been purged; its links then name the nearest folder
		// above it that is left.
		String l_pageEntryName = getExistingEntryName( p_rd, p_rd.getEntryName() );
		// The purge form posts back to this class with the same way back, so after purging the
		// page still returns to where it was reached from.
		p_rd.getReq().setAttribute( "purgeTarget", WebuiUtil.getWebuiPath( l_pageEntryName, ACTION_ADMIN_CLASSIFICATION,
				SUBACTION_PURGE_EXPIRED_ENTRIES, p_rd.getGoBackTo(), p_rd.getSecurityToken() ) );
		p_rd.getReq().setAttribute( "cancelTarget", WebuiUtil.getBackPath( p_rd, l_pageEntryName ) );

		String l_error = null;
		// An empty message is treated like none. An error key goes to the JSP as its error, with
		// p_errorArgs; any other key is set as the "message" attribute.
		if ( p_message != null && !p_message.equals( "" ) )
		{
			if ( p_isError )
				l_error = p_message;
			else
				p_rd.getReq().setAttribute( "message", p_message );
		}
		JSPManager.doJSP( JSP_EXPIRED_ENTRIES, p_rd, l_error, p_errorArgs );
	}

	/**
	 * Purges (deletes for good, not to the trash) the selected entries that are still expired; a
	 * folder goes with its contents.
	 */
	private static void purgeExpiredEntries( RequestData p_rd ) throws Exception
	{
		// Both abilities are checked again here, as a request can name this subaction directly
		// without coming from the page.
		if ( !p_rd.canRunExpiredEntriesReports() || !p_rd.canPurgeExpiredEntries() )
		{
			WebuiServlet.printErrorPage( p_rd, "PERMISSIONS_DENIED", true );
			return;
		}

		String[] l_entryIDs = p_rd.getReq().getParameterValues( ENTRY_ID_PARAM );
		// With no entry selected (parameter absent or empty), the list is shown again with an
		// error and nothing is deleted.
		if ( l_entryIDs == null || l_entryIDs.length == 0 )
		{
			printExpiredEntries( p_rd, "EXPIRED_ENTRIES_NONE_SELECTED", true, null );
			return;
		}

		PropertyDefinition l_propDef = getExpirationPropertyDefinition( p_rd );
		// One instant for the whole batch, so every entry is compared against the same time.
		Timestamp l_now = ServletUtil.getGMT();
		int l_purged = 0;
		StringBuffer l_failed = new StringBuffer();

		for ( int i = 0; i < l_entryIDs.length; i++ )
		{
			FileSystemEntry l_entry = FileSystem.findEntryFromEntryID( l_entryIDs[ i ], false, p_rd.getContext() );
			// An entry already gone (purged twice, or deleted meanwhile) is left out.
			if ( l_entry == null )
				continue;

			// The date is read again at purge time, as it may have changed since the list was
			// shown; before() is strict, so a date equal to l_now is not yet expired.
			Timestamp l_expiration = getExpirationDate( l_entry, l_propDef, p_rd.getContext() );
			// Failures are reported by base name only, e.g. "/a/b/report.pdf" is listed as
			// "report.pdf".
			String l_name = FileSystemUtil.getBaseName( l_entry.getName() );
			// Only entries that are still expired may be purged.
			if ( l_expiration == null || !l_expiration.before( l_now ) )
			{
				appendName( l_failed, l_name );
				continue;
			}

			try
			{
				// A folder goes with everything in it.
				l_entry.delete( false );
				l_purged++;
			}
			catch ( BridelinException l_e )
			{
				if ( WebuiLog.m_bTraceOn )
					WebuiLog.logTrace( "WUIClassificationAdmin:205", "Could not purge " + l_entry.getName() + ": " + l_e.getMessage() );
				appendName( l_failed, l_name );
			}
		}

		// Set before printing so the page can show the count of purged entries next to any failure
		// message.
		if ( l_purged > 0 )
			p_rd.getReq().setAttribute( "msgStatus",
					p_rd.getMessageBundle().getFormattedString( "EXPIRED_ENTRIES_PURGED", Integer.toString( l_purged ) ) );

		// All failed names go in as one message argument, e.g. "a.doc, b.pdf".
		if ( l_failed.length() > 0 )
			printExpiredEntries( p_rd, "EXPIRED_ENTRIES_NOT_PURGED", true, new String[] { l_failed.toString() } );
		else
			printExpiredEntries( p_rd, null, false, null );
	}

	/**
	 * Returns p_entryName or its nearest ancestor that still exists; "/" when none does or the
	 * name is null or empty. E.g. "/x/y/z" after z was purged gives "/x/y".
	 */
	private static String getExistingEntryName( RequestData p_rd, String p_entryName ) throws Exception
	{
		String l_name = ( p_entryName == null || p_entryName.equals( "" ) ) ? "/" : p_entryName;
		while ( !l_name.equals( "/" ) && !l_name.equals( "" )
				&& FileSystem.findEntry( p_rd.getVirtualServer(), l_name, false, p_rd.getContext() ) == null )
		{
			l_name = FileSystemUtil.getParentFullName( l_name );
		}
		// The parent of a top-level name may come back empty; it is given as "/".
		return l_name.equals( "" ) ? "/" : l_name;
	}

	/**
	 * Joins names with ", "; the first name gets no separator.
	 */
	private static void appendName( StringBuffer p_names, String p_name )
	{
		if ( p_names.length() > 0 )
			p_names.append( ", " );
		p_names.append( p_name );
	}

	/**
	 * The readable entries of the virtual server whose expiration date is before now, oldest
	 * expiration first.
	 */
	private static List<ExpiredEntry> findExpiredEntries( RequestData p_rd ) throws Exception
	{
		List<ExpiredEntry> l_expired = new ArrayList<ExpiredEntry>();

		PropertyDefinition l_propDef = getExpirationPropertyDefinition( p_rd );
		Context l_context = p_rd.getContext();
		Timestamp l_now = ServletUtil.getGMT();

		String l_namespace = ClassificationManager.getDocumentClassPropertyNamespace( p_rd.getVirtualServer() );
		// The scope is the root of the virtual server's WebDAV tree, searched at depth infinity,
		// so every entry of the server is a candidate.
		String l_href = WebuiUtil.getWebDavURL( p_rd.getVirtualServer(), l_context ) + ServletUtil.string2HttpSafe( "/" );

		// Every entry that has an expiration date; the dates are compared below.
		StringBuilder l_query = new StringBuilder()
				.append( "<?xml version=\"1.0\"?>\n" )
				.append( "<D:searchrequest xmlns:D=\"DAV:\" xmlns:X=\"" ).append( l_namespace ).append( "\">\n" )
				.append( "  <D:basicsearch>\n" )
				.append( "    <D:select>\n" )
				.append( "      <D:prop><D:getcontentlength/></D:prop>\n" )
				.append( "    </D:select>\n" )
				.append( "    <D:from>\n" )
				.append( "      <D:scope>\n" )
				.append( "        <D:href>" ).append( l_href ).append( "</D:href>\n" )
				.append( "        <D:depth>infinity</D:depth>\n" )
				.append( "      </D:scope>\n" )
				.append( "    </D:from>\n" )
				.append( "    <D:where>\n" )
				.append( "      <D:is-defined>\n" )
				.append( "        <D:prop><X:" ).append( EXPIRATION_DATE_PROPERTY ).append( "/></D:prop>\n" )
				.append( "      </D:is-defined>\n" )
				.append( "    </D:where>\n" )
				.append( "  </D:basicsearch>\n" )
				.append( "</D:searchrequest>" );

		if ( WebuiLog.m_bTraceOn )
			WebuiLog.logTrace( "WUIClassificationAdmin:265", "The query is: \n " + l_query );

		DaslStatement l_daslStatement = new DaslStatement( l_query.toString(), l_context, true );
		// Not limited: the page lists every expired entry.
		DaslResultSet l_daslResult = l_daslStatement.executeDaslQuery( false );

		// A null result is taken as no matches and gives an empty list.
		if ( l_daslResult != null )
		{
			while ( l_daslResult.nextEntry() )
			{
				FileSystemEntry l_entry = l_daslResult.getCurrentEntry();
				// The search may return entries the user cannot read; they are left out here, as
				// are null entries.
				if ( l_entry == null || !l_context.isEntryReadable( l_entry ) )
					continue;

				Timestamp l_expiration = getExpirationDate( l_entry, l_propDef, l_context );
				// The query only asks that the property be defined; an entry whose value is not a
				// timestamp, or is not before now, is dropped here.
				if ( l_expiration != null && l_expiration.before( l_now ) )
					l_expired.add( new ExpiredEntry( l_entry, l_expiration ) );
			}
		}

		// Ties on the date are ordered by full name, so the order of the rows does not depend on
		// the order of the search results.
		Collections.sort( l_expired, new Comparator<ExpiredEntry>()
		{
			public int compare( ExpiredEntry p_a, ExpiredEntry p_b )
			{
				int l_order = p_a.m_expiration.compareTo( p_b.m_expiration );
				return ( l_order != 0 ) ? l_order : p_a.m_entry.getName().compareTo( p_b.m_entry.getName() );
			}
		} );

		return l_expired;
	}

	/**
	 * Null when the entry has no such property or the property is not a TimestampProperty.
	 */
	private static Timestamp getExpirationDate( FileSystemEntry p_entry, PropertyDefinition p_propDef, Context p_context ) throws Exception
	{
		Property l_prop = p_entry.getProperty( p_propDef, false, p_context );
		if ( l_prop instanceof TimestampProperty )
			return ( ( TimestampProperty ) l_prop ).getTimestampValue();
		return null;
	}

	/**
	 * Looks up the expiration date property definition, creating it (under an admin context,
	 * committed on its own) the first time, so that it can be added to document classes.
	 */
	private static PropertyDefinition getExpirationPropertyDefinition( RequestData p_rd ) throws Exception
	{
		String l_namespace = ClassificationManager.getDocumentClassPropertyNamespace( p_rd.getVirtualServer() );

		PropertyDefinition l_propDef = PropertyDefinitionManager.findPropertyDefinition( l_namespace, EXPIRATION_DATE_PROPERTY, p_rd.getContext() );
		// The lookup is first made without a lock; the definition exists after the first call for
		// a namespace.
		if ( l_propDef != null )
			return l_propDef;

		// The lookup is repeated under the class lock so that two requests in this JVM cannot both
		// create the definition.
		synchronized ( WUIClassificationAdmin.class )
		{
			l_propDef = PropertyDefinitionManager.findPropertyDefinition( l_namespace, EXPIRATION_DATE_PROPERTY, p_rd.getContext() );
			if ( l_propDef != null )
				return l_propDef;

			// Created under a separate admin context, not the request's, and committed on its own,
			// so the definition stays whatever becomes of the request.
			Context l_createContext = AdminUtil.getContextForAdmin( "WUIClassificationAdmin:318" );
			try
			{
				// A single timestamp value (datatype 5), readable and writable by users.
				l_propDef = PropertyDefinitionManager.createPropertyDefinition( l_namespace, EXPIRATION_DATE_PROPERTY,
						TIMESTAMP_DATATYPE, false, false, false, true, true, false, null, l_createContext );
				l_createContext.commitContext();
				// Cleared after the commit so that the finally block rolls back only when creation
				// or commit threw.
				l_createContext = null;
			}
			finally
			{
				if ( l_createContext != null )
					l_createContext.rollbackContext();
			}
			return l_propDef;
		}
	}

	/** One row of the page. */
	private static class ExpiredEntry
	{
		ExpiredEntry( FileSystemEntry p_entry, Timestamp p_expiration )
		{
			m_entry = p_entry;
			m_expiration = p_expiration;
		}

		private final FileSystemEntry m_entry;
		private final Timestamp m_expiration;
	}

	private static final int TIMESTAMP_DATATYPE = 5;
}
