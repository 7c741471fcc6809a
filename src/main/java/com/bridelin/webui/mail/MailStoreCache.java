package com.bridelin.webui.mail;

import com.bridelin.webui.WebuiLog;

import java.util.HashMap;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;

/**
 * Keeps one connected mail store per user and server, so that the pages of one e-mail task
 * (listing, summary, making a record) reuse the connection. WUIMail.closeUserSession closes it
 * at the end of a task.
 */
public class MailStoreCache
{
	/**
	 * Returns the user's connected store on the server, connecting (again) when there is none,
	 * when it has been disconnected, or when the password is not the one it was opened with.
	 */
	public static Store getMailStore( String p_user, String p_password, String p_server )
			throws NoSuchProviderException, MessagingException
	{
		// The key is the user and the trimmed server joined by a newline, with null taken as "",
		// so " host" and "host" share a store.
		String l_key = getKey( p_user, p_server );

		// Lookup, connect and put happen under one lock, so one key never gets two stores; a slow
		// connect makes every other caller wait, up to the session timeouts.
		synchronized ( m_stores )
		{
			CachedStore l_cached = m_stores.get( l_key );
			if ( l_cached != null )
			{
				// A different password gives a new connection, so a store is only reused with the
				// password it was opened with.
				if ( l_cached.m_store.isConnected() && equal( l_cached.m_password, p_password ) )
					return l_cached.m_store;

				// The entry is removed before closing; a close failure is only logged, and a new
				// store is opened anyway.
				m_stores.remove( l_key );
				close( l_cached.m_store );
			}

			Session l_session = MailSessionUtil.getSession( p_user, p_password, p_server );
			Store l_store = l_session.getStore( MailSessionUtil.STORE_PROTOCOL );
			// Host and port come from the session's properties.
			l_store.connect( p_user, p_password );

			m_stores.put( l_key, new CachedStore( l_store, p_password ) );
			return l_store;
		}
	}

	/**
	 * Closes the user's store on the server, with the folders opened through it, and forgets it.
	 * Nothing happens when there is none.
	 */
	public static void closeMailStore( String p_user, String p_password, String p_server ) throws MessagingException
	{
		CachedStore l_cached;
		// Removed under the lock but closed outside it, so a slow close does not hold up other
		// users.
		synchronized ( m_stores )
		{
			l_cached = m_stores.remove( getKey( p_user, p_server ) );
		}

		// Unlike the closing of a stale store in getMailStore, a failure to close here reaches the
		// caller.
		if ( l_cached != null && l_cached.m_store.isConnected() )
			l_cached.m_store.close();
	}

	//---------------------------------------------------------------------------------------------
	// private
	//---------------------------------------------------------------------------------------------

	private static String getKey( String p_user, String p_server )
	{
		return ( p_user == null ? "" : p_user ) + "\n" + ( p_server == null ? "" : p_server.trim() );
	}

	private static boolean equal( String p_a, String p_b )
	{
		return ( p_a == null ) ? ( p_b == null ) : p_a.equals( p_b );
	}

	private static void close( Store p_store )
	{
		try
		{
			if ( p_store.isConnected() )
				p_store.close();
		}
		catch ( MessagingException l_me )
		{
			WebuiLog.logError( "MailStoreCache:95", "Error closing a stale mail store", l_me );
		}
	}

	private static class CachedStore
	{
		CachedStore( Store p_store, String p_password )
		{
			m_store = p_store;
			m_password = p_password;
		}

		private final Store m_store;
		private final String m_password;
	}

	/**
	 * Static, so shared by all requests; every access synchronizes on the map itself.
	 */
	private static final Map<String, CachedStore> m_stores = new HashMap<String, CachedStore>();
}
