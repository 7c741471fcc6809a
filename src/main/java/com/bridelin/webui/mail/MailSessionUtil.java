package com.bridelin.webui.mail;

import com.bridelin.storageServer.api.Parameters;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

/**
 * Makes the javax.mail sessions of the records e-mail pages: one for reading a user's mail store
 * (IMAP) and one for sending (SMTP). The host is the user's own mail server when one is set,
 * otherwise the configured mail host; the ports come from the settings. A server written as
 * "host:port" names its own port.
 */
public class MailSessionUtil
{
	//---------------------------------------------------------------------------------------------
	// public
	//---------------------------------------------------------------------------------------------

	public static final String STORE_PROTOCOL = "imap";
	public static final String TRANSPORT_PROTOCOL = "smtp";

	/**
	 * Returns a session for reading the user's mail store; messages built on it (as
	 * WUIMail.putFileBackAsMessage does) are never sent.
	 */
	public static Session getSession( String p_user, String p_password, String p_server )
	{
		Properties l_props = new Properties();
		l_props.setProperty( "mail.store.protocol", STORE_PROTOCOL );
		// Host and port come from p_server when it names them, otherwise from the configured mail
		// host and IMAP port.
		l_props.setProperty( "mail.imap.host", getHost( p_server ) );
		l_props.setProperty( "mail.imap.port", Integer.toString( getPort( p_server, Parameters.getMailImapPort() ) ) );
		// A null user leaves mail.imap.user unset; getAuthenticator then returns null as well.
		if ( p_user != null )
			l_props.setProperty( "mail.imap.user", p_user );
		// javax.mail reads these as strings of milliseconds; they bound both the connect and each
		// read.
		l_props.setProperty( "mail.imap.connectiontimeout", TIMEOUT_MILLIS );
		l_props.setProperty( "mail.imap.timeout", TIMEOUT_MILLIS );

		return Session.getInstance( l_props, getAuthenticator( p_user, p_password ) );
	}

	/**
	 * Returns a session whose default transport (Transport.send) delivers through the SMTP
	 * server. The user name and password are offered to the server only when a password is set.
	 */
	public static Session getSessionForSending( String p_user, String p_password, String p_server )
	{
		Properties l_props = new Properties();
		l_props.setProperty( "mail.transport.protocol", TRANSPORT_PROTOCOL );
		l_props.setProperty( "mail.smtp.host", getHost( p_server ) );
		l_props.setProperty( "mail.smtp.port", Integer.toString( getPort( p_server, Parameters.getMailSmtpPort() ) ) );
		l_props.setProperty( "mail.smtp.connectiontimeout", TIMEOUT_MILLIS );
		l_props.setProperty( "mail.smtp.timeout", TIMEOUT_MILLIS );

		// Both user and password must be non-empty; otherwise mail.smtp.auth stays unset and the
		// session has no authenticator, so mail goes out without authentication.
		boolean l_authenticate = ( p_user != null && !p_user.equals( "" ) && p_password != null && !p_password.equals( "" ) );
		if ( l_authenticate )
		{
			l_props.setProperty( "mail.smtp.auth", "true" );
			l_props.setProperty( "mail.smtp.user", p_user );
		}

		return Session.getInstance( l_props, l_authenticate ? getAuthenticator( p_user, p_password ) : null );
	}

	//---------------------------------------------------------------------------------------------
	// package
	//---------------------------------------------------------------------------------------------

	/** The host part of the user's server, or the configured mail host when none is set. */
	static String getHost( String p_server )
	{
		// A null or blank p_server falls back to Parameters.getMailHost(). Otherwise a trailing
		// ":port" is cut off: "host:587" gives "host" and "[::1]:993" gives "[::1]".
		if ( p_server == null || p_server.trim().equals( "" ) )
			return Parameters.getMailHost();

		String l_server = p_server.trim();
		int l_colon = l_server.lastIndexOf( ':' );
		// A colon inside a bracketed IPv6 address is not a port separator.
		if ( l_colon > 0 && l_server.indexOf( ']' ) < l_colon )
			return l_server.substring( 0, l_colon );
		return l_server;
	}

	/** The port written in the user's server ("host:port"), or p_default. */
	static int getPort( String p_server, int p_default )
	{
		// "host:587" gives 587; "host", "[::1]" and "host:abc" give p_default. A colon at index 0
		// is not taken as a separator.
		if ( p_server == null )
			return p_default;

		String l_server = p_server.trim();
		int l_colon = l_server.lastIndexOf( ':' );
		if ( l_colon > 0 && l_server.indexOf( ']' ) < l_colon )
		{
			try
			{
				return Integer.parseInt( l_server.substring( l_colon + 1 ) );
			}
			catch ( NumberFormatException l_nfe )
			{
				return p_default;
			}
		}
		return p_default;
	}

	//---------------------------------------------------------------------------------------------
	// private
	//---------------------------------------------------------------------------------------------

	private static Authenticator getAuthenticator( final String p_user, final String p_password )
	{
		// No user means no authenticator; a null password is offered as "".
		if ( p_user == null )
			return null;

		return new Authenticator()
		{
			@Override
			protected PasswordAuthentication getPasswordAuthentication()
			{
				return new PasswordAuthentication( p_user, p_password == null ? "" : p_password );
			}
		};
	}

	// Connect and read timeouts, so that an unreachable mail server does not hold a request.
	private static final String TIMEOUT_MILLIS = "30000";
}
