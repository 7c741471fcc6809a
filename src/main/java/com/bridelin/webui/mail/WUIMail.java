/*
 * Links the web UI's mail screens to a mail store and to the storage server's file system. Folders
 * and messages come from a Store held by MailStoreCache, and sessions come from MailSessionUtil.
 * Messages, or single parts of them, are saved as files. A multipart message is kept as its raw
 * stream, and its boundary is stored in a short string property on the file. Later reads fetch
 * that property and pass the file and boundary to MultipartMimeMessageWrapper, which splits it
 * back into body parts to append, forward or show. The property definition is found or created
 * once and cached in a static field shared by all calls.
 */
package com.bridelin.webui.mail;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.admin.api.AdminUtil;
import com.bridelin.storageServer.api.CreateFileData;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.ShortStringProperty;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Timestamp;
import java.text.DateFormat;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.lucene.demo.html.HTMLParser;

//-------------------------------------------------------------------------------------------------

public class WUIMail
{
	//public
	//---------------------------------------------------------------------------------------------
	//-----------------------------------
	// MIME Mail Type Constants
	//-----------------------------------
	public static String MIME_TYPE_TEXT = "text/plain";
	public static String MIME_TYPE_HTML = "text/html";
	/**
	 * The wildcard matches any multipart subtype in Part.isMimeType. isMultipart compares stored
	 * file types to this exact string, because savePartAsFile records it for every multipart that
	 * is not related.
	 */
	public static String MIME_TYPE_MULTIPART = "multipart/*";
	public static String MIME_TYPE_MULTIPART_RELATED = "multipart/related";
	public static String MIME_TYPE_NESTED = "message/rfc822";
	public static String MIME_TYPE_IMAGE = "image/jpeg";
	public static String MIME_TYPE_MULTIPART_ALTERNATIVE = "multipart/alternative";

	//-----------------------------------
	// Attachment Parsing Constants
	//-----------------------------------
	public static final int EMAIL_ONLY = 0;
	/**
	 * Values for the message flag of saveMessageAsFile. EMAIL_ONLY picks the first inline part.
	 * EMAIL_AND_ALL_ATTACHMENTS saves the whole raw message. ATTACHMENT_ONLY picks the attachment
	 * whose number, counting from 1, matches.
	 */
	public static final int EMAIL_AND_ALL_ATTACHMENTS = 1;
	public static final int ATTACHMENT_ONLY = 2;

	//-----------------------------------
	// File Properties Constants
	//-----------------------------------
	public static final String MESSAGE_FLAG = "messageFlag";
	public static final String MESSAGE_NUM = "messageNum";
	public static final String TO = "emailTo";
	public static final String CC = "emailCC";
	public static final String BCC = "emailBCC";
	public static final String SUBJECT = "emailSubject";
	public static final String BODY = "emailBody";
	public static final String SENT = "emailSent";
	public static final String FROM = "emailFrom";

	/**
	 * Fetches the named folder from the cached store, opens it read-write and returns every
	 * message in it, with an empty array in place of null. The folder is left open, so the
	 * returned messages can still load their content and be flagged by deleteMessage.
	 */
	public static Message[] getMessages( String p_user, String p_password, String p_server, String p_folderName )
			throws NoSuchProviderException, MessagingException, Exception
	{
		Folder l_mailFolder = getMailFolder( p_user, p_password, p_server, p_folderName );
		// Folder.getMessages works only on an open folder, so the folder is opened before the
		// messages are fetched.
		l_mailFolder.open( Folder.READ_WRITE );

		Message[] l_messages = l_mailFolder.getMessages();
		if ( l_messages == null )
			l_messages = new Message[ 0 ];

		return l_messages;
	}

	/**
	 * Picks one message by the request's messageNum parameter. Message numbers in a folder start
	 * at 1, so when the parameter is missing its default of 0 names no message.
	 */
	public static Message getMessage( RequestData p_rd, String p_user, String p_password, String p_server, String p_folderName )
			throws NoSuchProviderException, MessagingException, Exception
	{
		Folder l_mailFolder = getMailFolder( p_user, p_password, p_server, p_folderName );
		l_mailFolder.open( Folder.READ_WRITE );

		int l_messageNum = ServletUtil.getIntParameter( p_rd.getReq(), "messageNum", 0 );

		return l_mailFolder.getMessage( l_messageNum );
	}

	/**
	 * Lists every folder below the store's default folder, depth first, through getFolders. A
	 * missing provider is logged as an error and other messaging failures at info level; both are
	 * then rethrown to the caller.
	 */
	public static Folder[] getUserFolders( String p_user, String p_password, String p_server )
			throws NoSuchProviderException, MessagingException, Exception
	{
		try
		{
			Store l_store = MailStoreCache.getMailStore( p_user, p_password, p_server );

			Folder l_folder = l_store.getDefaultFolder();
			return getFolders( l_folder, true );
		}
		catch ( NoSuchProviderException l_nspe )
		{
			WebuiLog.logError( "WUIMail:317", "Error getting "+ "Mail Folder" +
					", provider not found, make sure the imap.jar is in the classpath.", l_nspe );
			throw l_nspe;
		}
		catch ( MessagingException l_me )
		{
			WebuiLog.logInfo( "WUIMail:333", "Error getting "+ "Mail Folder" +
					", messaging exception, make sure authentication information is correct.", l_me );
			throw l_me;
		}
	}

	/**
	 * Hands the user's credentials to MailStoreCache so it can close the cached store for them.
	 */
	public static void closeUserSession( String p_user, String p_password, String p_server )
			throws NoSuchProviderException, MessagingException, Exception
	{
		MailStoreCache.closeMailStore( p_user, p_password, p_server );
	}

	/**
	 * Counts every part after the first in a top-level multipart that is not related, taking the
	 * first part as the body. For example, a multipart/mixed message with a body and two files
	 * gives 3 - 1 = 2. A message that is not MIME, not multipart or is multipart/related gives 0.
	 */
	public static int getNumAttachments( Message p_message )
			throws NoSuchProviderException, MessagingException, Exception
	{
		int l_numAttachments = 0;

		if ( p_message instanceof MimeMessage )
		{
			MimeMessage l_mimeMessage = ( MimeMessage ) p_message;

			Part l_part = l_mimeMessage;

			// Parts of a multipart/related message belong to its body, so such a message is
			// reported as having no attachments. The test is a substring search over the full
			// Content-Type value.
			if ( l_part.isMimeType( MIME_TYPE_MULTIPART ) && !isMultiPartRelated( l_mimeMessage.getContentType() ) )
			{
				Multipart l_multipart = ( Multipart ) l_part.getContent();

				l_numAttachments = l_multipart.getCount() - 1;
			}
		}

		return l_numAttachments;
	}

	/**
	 * Returns one name for each part after the first, in the same order as getNumAttachments
	 * counts them. Part i goes to index i - 1, so three parts give an array of two. An attached
	 * message is named by its subject; any other part uses its file name, which may be null.
	 * Messages that getNumAttachments scores as 0 give an empty array.
	 */
	public static String[] getAttachmentNames( Message p_message ) throws NoSuchProviderException,
			MessagingException, Exception
	{
		if ( p_message instanceof MimeMessage )
		{
			MimeMessage l_mimeMessage = ( MimeMessage ) p_message;

			Part l_part = l_mimeMessage;

			if ( l_part.isMimeType( MIME_TYPE_MULTIPART ) && !isMultiPartRelated( l_mimeMessage.getContentType() ) )
			{
				Multipart l_multipart = ( Multipart ) l_part.getContent();

				int l_count = l_multipart.getCount();

				String l_attachmentNames[] = new String[ l_count - 1 ];

				BodyPart l_bodyPart = null;
				for ( int i = 1; i < l_count; i++ )
				{
					l_bodyPart = l_multipart.getBodyPart( i );

					if ( l_bodyPart.getContent() instanceof Message )
					{
						l_attachmentNames[ i - 1 ] = ( ( Message ) l_bodyPart.getContent() ).getSubject();
					}
					else
					{
						l_attachmentNames[ i - 1 ] = l_bodyPart.getFileName();
					}
				}

				return l_attachmentNames;
			}
		}
		return new String[ 0 ];
	}

	/**
	 * Flags the message as deleted and expunges its folder at once, which needs the folder open
	 * read-write as getMessages leaves it. Expunging removes every message flagged as deleted in
	 * that folder and renumbers the rest, so message numbers read earlier may no longer match.
	 */
	public static void deleteMessage( Message p_message ) throws Exception
	{
		p_message.setFlag( Flags.Flag.DELETED, true );
		p_message.getFolder().expunge();
	}

	/**
	 * Rebuilds a message from a stored file and appends it to the named folder. A multipart file
	 * is split back into parts using its stored boundary. Any other file becomes a single part:
	 * text is set as text, and other types are set as raw bytes named by the subject. Headers come
	 * from the arguments, with no BCC.
	 */
	public static void putFileBackAsMessage( FileSystemFile p_file, String p_user, String p_password, String p_server, String p_folderName,
			java.sql.Timestamp p_sent, String p_subject, String p_from, String[] p_to, String[] p_cc, Context p_context ) throws Exception
	{
		// The folder is never opened here; Folder.appendMessages can be called on a closed folder.
		Folder l_folder = getMailFolder( p_user, p_password, p_server, p_folderName );

		Session l_session = MailSessionUtil.getSession( p_user, p_password, p_server );
		MimeMessage l_msg = new MimeMessage( l_session );

		MimeMultipart l_mimeMultipart = new MimeMultipart();
		String l_mimeType = p_file.getFileMimeType();

		if ( isMultipart( l_mimeType ) )
		{
			// A MimeMultipart is created as "mixed", so the related subtype has to be set again
			// for a related file to keep its grouping.
			if ( l_mimeType.equals( MIME_TYPE_MULTIPART_RELATED ) )
				l_mimeMultipart.setSubType( "related" );

			l_msg.setDescription( MIME_MESSAGE_DESCRIPTION );

			// When the file has no boundary property, no parts are added to the multipart.
			String l_boundry = getBoundryFromFile( p_file, p_context );

			if ( l_boundry != null )
			{
				MimeBodyPart l_nextPart = null;

				MultipartMimeMessageWrapper l_mw = new MultipartMimeMessageWrapper( p_file, l_boundry, false, true );

				// The wrapper gets true on its first call and false on every later call.
				boolean l_firstPart = true;
				while ( ( l_nextPart = l_mw.getNextBodyPart( l_firstPart ) ) != null )
				{
					l_mimeMultipart.addBodyPart( l_nextPart );
					l_firstPart = false;
				}
			}
		}
		else
		{
			MimeBodyPart l_part = new MimeBodyPart();

			if ( l_mimeType.equals( MIME_TYPE_TEXT ) )
			{
				// The text is decoded from the file's bytes with the platform's default charset.
				l_part.setText( getFileContent( p_file ) );
			}
			else
			{
				// The subject is used as the data source name. The file's bytes are taken as they
				// are, so binary content survives unchanged.
				l_part.setDataHandler( new DataHandler( new SimpleDataSource( p_subject, l_mimeType, getFileBytes( p_file ) ) ) );
			}

			l_mimeMultipart.addBodyPart( l_part );
		}

		// Headers are set once the body is ready. The stored sent date is used as the message's
		// sent date, and passing null for BCC yields an empty recipient list.
		setHeaders( l_msg, p_from, p_to, p_cc, null, p_subject, p_sent );
		l_msg.setContent( l_mimeMultipart );

		l_folder.appendMessages( new Message[]
		{ l_msg } );
	}

	/**
	 * Stores a message, or one part of it, as a new file and returns that file. A message that is
	 * not multipart is saved whole. A related multipart, or the flag EMAIL_AND_ALL_ATTACHMENTS,
	 * saves the raw multipart stream and records its boundary. Otherwise the parts are scanned for
	 * the one the flag selects. The result is null when the message is not MIME or no part
	 * matches.
	 */
	public static FileSystemFile saveMessageAsFile( Message p_message, String p_fileName, String p_parentPath, VirtualServer p_virtualServer,
			String p_ownerPrincipalID, int p_messageFlag, int p_attachmentNumber, Context p_context ) throws Exception
	{
		if ( p_message instanceof MimeMessage )
		{
			MimeMessage l_mimeMessage = ( MimeMessage ) p_message;

			Part l_part = l_mimeMessage;

			if ( !l_part.isMimeType( MIME_TYPE_MULTIPART ) )
				return savePartAsFile( l_part, p_fileName, p_parentPath, p_virtualServer, p_ownerPrincipalID, p_context );

			// multipart related is always saved to one file.
			if ( isMultiPartRelated( l_mimeMessage.getContentType() ) || p_messageFlag == EMAIL_AND_ALL_ATTACHMENTS )
			{
				// The boundary is read from the raw Content-Type header and gets a "--" prefix. It
				// is null when the header is missing or appears more than once.
				String l_boundry = getMultipartBoundry( l_mimeMessage );

				FileSystemFile l_file = savePartAsFile( l_part, p_fileName, p_parentPath, p_virtualServer, p_ownerPrincipalID, p_context );

				// The boundary is stored on the new file so that getBoundryFromFile can later
				// split the raw stream back into parts.
				l_file.addShortStringProperty( getBoundryPropertyDefinition( p_context ), l_boundry, false, p_context );

				return l_file;
			}
			else
			{
				Multipart l_multipart = ( Multipart ) l_part.getContent();
				Part l_bodyPart = null;

				boolean l_found = false;
				String l_disposition = null;
				int l_attachmentCount = 0;

				// The loop stops on the first match. l_bodyPart is only assigned inside the loop
				// body, so once the loop ends it still holds the matched part.
				for ( int i = 0; i < l_multipart.getCount() && !l_found; i++ )
				{
					l_bodyPart = l_multipart.getBodyPart( i );

					l_disposition = l_bodyPart.getDisposition();

					// A part with no Content-Disposition counts as inline when it comes first and
					// as an attachment otherwise. Example with ATTACHMENT_ONLY and number 2, for
					// parts [body, file, image marked attachment]: the body is skipped as inline,
					// the file makes the count 1 and the image makes it 2, so the image is saved.
					if ( l_disposition == null )
					{
						if ( i == 0 )
							l_disposition = Part.INLINE;
						else
							l_disposition = Part.ATTACHMENT;
					}

					// EMAIL_ONLY takes the first inline part, which is not part 0 when part 0 is
					// marked as an attachment. An attachment number of 0, or one larger than the
					// number of attachments, finds nothing and gives null.
					if ( p_messageFlag == EMAIL_ONLY && l_disposition.equalsIgnoreCase( Part.INLINE ) )
						l_found = true;
					else if ( p_messageFlag == ATTACHMENT_ONLY && l_disposition.equalsIgnoreCase( Part.ATTACHMENT ) )
					{
						l_attachmentCount++;
						l_found = ( l_attachmentCount == p_attachmentNumber );
					}
				}

				if ( l_found )
				{
					FileSystemFile l_file = savePartAsFile( l_bodyPart, p_fileName, p_parentPath, p_virtualServer, p_ownerPrincipalID, p_context );
					// A nested multipart part, such as a multipart/alternative body, is stored as its
					// raw stream too, so it needs its boundary recorded as well.
					if ( l_bodyPart.isMimeType( MIME_TYPE_MULTIPART ) )
						l_file.addShortStringProperty( getBoundryPropertyDefinition( p_context ), getBoundryFromContentType( l_bodyPart.getContentType() ), false, p_context );
					return l_file;
				}
			}
		}

		return null;
	}

	/**
	 * Sends a new message whose only part is the plain text body, using a session meant for
	 * sending. The sent date is the current GMT time from ServletUtil.
	 */
	public static void reply( String p_user, String p_password, String p_server, FileSystemFile p_file, String p_body,
			String p_subject, String p_from, String[] p_to, String[] p_cc, String[] p_bcc ) throws Exception
	{
		Session l_session = MailSessionUtil.getSessionForSending( p_user, p_password, p_server );
		Message l_msg = new MimeMessage( l_session );

		setHeaders( l_msg, p_from, p_to, p_cc, p_bcc, p_subject, ServletUtil.getGMT() );

		// The plain text body is sent wrapped in a multipart message.
		MimeBodyPart l_replyTextPart = new MimeBodyPart();
		// The body is set as a String with the text/plain type.
		l_replyTextPart.setContent( p_body, MIME_TYPE_TEXT );

		MimeMultipart l_mimeMultipart = new MimeMultipart();
		l_mimeMultipart.addBodyPart( l_replyTextPart );
		l_msg.setContent( l_mimeMultipart );

		Transport.send( l_msg );
	}

	/**
	 * Sends the forward text as the first part, followed by the stored file. A multipart file is
	 * split back into its original parts; any other file is added as one attachment holding its
	 * raw bytes.
	 */
	public static void forward( String p_user, String p_password, String p_server, FileSystemFile p_file, String p_forwardText, 
			String p_subject, String p_from, String[] p_to, String[] p_cc, String[] p_bcc, Context p_context ) throws Exception
	{
		Session l_session = MailSessionUtil.getSessionForSending( p_user, p_password, p_server );
		Message l_msg = new MimeMessage( l_session );

		MimeBodyPart l_forwardTextPart = new MimeBodyPart();
		l_forwardTextPart.setContent( p_forwardText, MIME_TYPE_TEXT );

		MimeMultipart l_mimeMultipart = new MimeMultipart();
		l_mimeMultipart.addBodyPart( l_forwardTextPart );

		String l_mimeType = p_file.getFileMimeType();

		if ( isMultipart( l_mimeType ) )
		{
			if ( l_mimeType.equals( MIME_TYPE_MULTIPART_RELATED ) )
				l_mimeMultipart.setSubType( "related" );

			String l_boundry = getBoundryFromFile( p_file, p_context );

			if ( l_boundry != null )
			{
				MimeBodyPart l_nextPart = null;

				MultipartMimeMessageWrapper l_mw = new MultipartMimeMessageWrapper( p_file, l_boundry, false, true );

				// Every call here passes false, where putFileBackAsMessage passes true on its
				// first call.
				while ( ( l_nextPart = l_mw.getNextBodyPart( false ) ) != null )
				{
					l_mimeMultipart.addBodyPart( l_nextPart );
				}
			}
		}
		else
		{
			MimeBodyPart l_forwardPart = new MimeBodyPart();
			// The file's base name serves as both the attachment's file name and its data source
			// name.
			String l_name = FileSystemUtil.getBaseName( p_file.getName() );

			l_forwardPart.setFileName( l_name );
			l_forwardPart.setDataHandler( new DataHandler( new SimpleDataSource( l_name, l_mimeType, getFileBytes( p_file ) ) ) );

			l_mimeMultipart.addBodyPart( l_forwardPart );
		}

		// Headers, including BCC, are set after the parts are built, and the current GMT time is
		// used as the sent date.
		setHeaders( l_msg, p_from, p_to, p_cc, p_bcc, p_subject, ServletUtil.getGMT() );
		l_msg.setContent( l_mimeMultipart );

		Transport.send( l_msg );
	}

	/**
	 * Returns the body text of a stored message. For a multipart file this is the first part the
	 * wrapper yields, built with HTML stripping and base64 decoding on, and used only if its
	 * content is a String. For any other file it is the whole file as text, with tags stripped
	 * from HTML files. The result is null when the boundary property is missing or the first
	 * part's content is not a String.
	 */
	public static String getMessageBodyFromFile( FileSystemFile p_file, RequestData p_rd ) throws Exception
	{
		String l_body = null;
		String l_mimeType = p_file.getFileMimeType();

		if ( isMultipart( l_mimeType ) )
		{
			String l_boundry = getBoundryFromFile( p_file, p_rd.getContext() );

			if ( l_boundry != null )
			{
				MultipartMimeMessageWrapper l_mw = new MultipartMimeMessageWrapper( p_file, l_boundry, true, true );

				MimeBodyPart l_part = l_mw.getNextBodyPart( true );
				Object l_content = l_part.getContent();

				if ( l_content instanceof String )
				{
					l_body = ( String ) l_content;
				}
			}
		}
		else
		{
			l_body = getFileContent( p_file );

			// Plain text files are returned as they are; only HTML files pass through the tag
			// stripper.
			if ( l_mimeType.equals( MIME_TYPE_HTML ) )
				l_body = stripTextFromHtmlBody( l_body );
		}

		return l_body;
	}

	/**
	 * Turns the string into bytes with the default charset, passes them through the HTML parser
	 * and reads back the parser's text stream.
	 */
	public static String stripTextFromHtmlBody( String p_rawBody ) throws Exception
	{
		byte[] l_rawBytes = p_rawBody.getBytes();
		// The buffer is sized to the input byte count, which is enough because stripping tags only
		// shortens the text.
		char[] l_filtered = new char[ l_rawBytes.length ];

		HTMLParser l_parser = new HTMLParser( new ByteArrayInputStream( l_rawBytes ) );
		Reader l_reader = l_parser.getReader();

		// The reader may deliver the text in several chunks, so it is read until it ends.
		int l_read = 0;
		// Reading stops when the buffer is full or read returns 0 or -1. If the reader yields 2
		// characters and then ends, l_read is 2 and a 2-character copy is returned.
		for ( int l_count; l_read < l_filtered.length && ( l_count = l_reader.read( l_filtered, l_read, l_filtered.length - l_read ) ) > 0; )
			l_read += l_count;
		l_reader.close();

		// The copy trims the unused tail of the buffer, so the result holds no trailing zero
		// characters.
		char[] l_actual = new char[ l_read ];
		System.arraycopy( l_filtered, 0, l_actual, 0, l_read );

		return ( new String( l_actual ) );
	}

	/**
	 * Quotes a body for a reply by starting each line with a newline followed by ">". Trace for
	 * "a\nb": the first pass adds "\n>a" and stops at the newline; the second pass skips that
	 * newline and adds "\n>b", giving "\n>a\n>b". An empty body gives "". A trailing newline adds
	 * one more empty quoted line: "a\n" gives "\n>a\n>".
	 */
	public static String escapeBodyForReply( String p_body ) throws Exception
	{
		StringBuffer l_body = new StringBuffer();
		int l_end = 0;
		int l_begin = 0;
		// l_end only reaches the body's length once the last segment has been copied, which ends
		// the loop.
		while ( l_end != p_body.length() )
		{
			l_body.append( "\n" + ">" );
			if ( l_begin < p_body.length() && p_body.charAt( l_begin ) == '\n' )
				l_begin++;
			if ( l_begin < p_body.length() )
			{
				// An empty line gives a zero-length segment; the next pass skips its newline.
				l_end = p_body.indexOf( '\n', l_begin );
				if ( l_end < 0 )
					l_end = p_body.length();
				l_body.append( p_body.substring( l_begin, l_end ) );
				l_begin = l_end;
			}
			else
				l_end = p_body.length();
		}

		return l_body.toString();
	}

	/**
	 * Replaces each of / \ : * ? " < > | with a space, so the length is unchanged; null gives "".
	 * For example, "Re: a/b?" becomes "Re  a b ".
	 */
	public static String getSafeFileNameDefaultFromSubject( String p_subject )
	{
		if ( p_subject == null )
		{
			return "";
		}

		String illegal = "/\\:*?\"<>|";
		String l_string = p_subject;

		for ( int i = 0; i < illegal.length(); i++ )
		{
			l_string = l_string.replace( illegal.charAt( i ), ' ' );
		}

		return l_string;
	}

	/**
	 * Joins the From addresses with <BR>, each made HTML-safe. It is empty when there are none,
	 * and on a messaging failure the error is logged and whatever was built so far is returned.
	 */
	public static String getFromDisplay( Message p_message )
	{
		StringBuffer l_sb = new StringBuffer();
		try
		{
			Address[] l_from = p_message.getFrom();
			if ( l_from != null )
			{
				for ( int i = 0; i < l_from.length; i++ )
				{
					if ( i != 0 )
					{
						l_sb.append( "<BR>" );
					}
					l_sb.append( ServletUtil.makeHtmlSafe( l_from[ i ].toString() ) );
				}
			}

		} catch ( MessagingException l_me )
		{
			WebuiLog.logError( "WUIMail:221", "Error getting From Display", l_me );
		}
		return l_sb.toString();
	}

	/**
	 * If fetching the subject fails, l_subject stays null and the bundle's EMAIL_NO_SUBJECT text
	 * is returned in its place.
	 */
	public static String getSubjectDisplay( Message p_message, MessageBundle p_msgBun )
	{
		String l_subject = null;
		try
		{
			l_subject = ServletUtil.makeHtmlSafe( p_message.getSubject() );
		}
		catch ( MessagingException l_me )
		{
			WebuiLog.logError( "WUIMail:231", "Error getting Subject Display", l_me );
		}

		if ( l_subject == null )
			return p_msgBun.getString( "EMAIL_NO_SUBJECT" );
		else
			return l_subject;
	}

	/**
	 * Returns an empty string when the message has no sent date, and null when fetching the date
	 * fails.
	 */
	public static String getSentDisplay( Message p_message, DateFormat p_dateFormat )
	{
		String l_sent = null;
		try
		{
			java.util.Date l_date = p_message.getSentDate();
			if ( l_date != null )
				l_sent = p_dateFormat.format( l_date );
			else
				l_sent = "";
		}
		catch ( MessagingException l_me )
		{
			WebuiLog.logError( "WUIMail:247", "Error getting Sent Date Display", l_me );
		}
		return l_sent;
	}

	/**
	 * Follows the same rule as getSentDisplay for the received date: empty when absent, null on
	 * failure.
	 */
	public static String getRecievedDisplay( Message p_message, DateFormat p_dateFormat )
	{
		String l_recieved = null;
		try
		{
			java.util.Date l_date = p_message.getReceivedDate();
			if ( l_date != null )
				l_recieved = p_dateFormat.format( l_date );
			else
				l_recieved = "";
		}
		catch ( MessagingException l_me )
		{
			WebuiLog.logError( "WUIMail:263", "Error getting Recieved Date Display", l_me );
		}
		return l_recieved;
	}

	/**
	 * Joins the CC recipients with <BR>, each made HTML-safe, and is empty when there are none or
	 * when fetching them fails.
	 */
	public static String getCCDisplay( Message p_message )
	{
		StringBuffer l_sb = new StringBuffer();
		try
		{
			Address[] l_cc = p_message.getRecipients( Message.RecipientType.CC );

			if ( l_cc != null && l_cc.length > 0 )
			{
				for ( int i = 0; i < l_cc.length; i++ )
				{
					if ( i != 0 )
					{
						l_sb.append( "<BR>" );
					}
					l_sb.append( ServletUtil.makeHtmlSafe( l_cc[ i ].toString() ) );
				}
			}

		}
		catch ( MessagingException l_me )
		{
			WebuiLog.logError( "WUIMail:279", "Error getting CC Recipient Display", l_me );
		}
		return l_sb.toString();
	}

	/**
	 * Builds the same kind of list as getCCDisplay, but for the TO recipients.
	 */
	public static String getToDisplay( Message p_message )
	{
		StringBuffer l_sb = new StringBuffer();
		try
		{
			Address[] l_to = p_message.getRecipients( Message.RecipientType.TO );
			if ( l_to != null && l_to.length > 0 )
			{
				for ( int i = 0; i < l_to.length; i++ )
				{
					if ( i != 0 )
						l_sb.append( "<BR>" );
					l_sb.append( ServletUtil.makeHtmlSafe( l_to[ i ].toString() ) );
				}
			}
		}
		catch ( MessagingException l_me )
		{
			WebuiLog.logError( "WUIMail:454", "Error getting To Recipient Display", l_me );
		}
		return l_sb.toString();
	}

	/**
	 * Builds a block of Sender, Sent, To, an optional CC line and Subject, each with a label from
	 * the request's bundle, and then adds one blank line. p_to must not be null; a null or empty
	 * p_cc leaves out the CC line. In plain text, To {a, b} gives a line such as "To: a; b\n".
	 * With p_useHtml, lines end in <br> and every value is made HTML-safe.
	 */
	public static String getHeadersForDisplay( String p_from, Timestamp p_sent, String[] p_to, String[] p_cc, String p_subject,
			RequestData p_rd, boolean p_useHtml )
	{
		StringBuffer l_headers = new StringBuffer();

		String l_endLine = ( p_useHtml ) ? "<br>" : "\n";

		l_headers.append( p_rd.getMessageBundle().getString( "SENDER" ) ).append( ": " ).append( formatHeaderValue( p_from, p_useHtml ) ).append( l_endLine );

		l_headers.append( p_rd.getMessageBundle().getString( "SENT" ) ).append( ": " ).append( p_rd.getDateFormat().format( p_sent ) ).append( l_endLine );

		l_headers.append( p_rd.getMessageBundle().getString( "TO" ) ).append( ": " );

		for ( int i = 0; i < p_to.length; i++ )
		{
			if ( i > 0 )
				l_headers.append( "; " );
			l_headers.append( formatHeaderValue( p_to[ i ], p_useHtml ) );
		}

		l_headers.append( l_endLine );

		if ( p_cc != null && p_cc.length > 0 )
		{
			l_headers.append( p_rd.getMessageBundle().getString( "CC" ) ).append( ": " );

			for ( int i = 0; i < p_cc.length; i++ )
			{
				if ( i > 0 )
					l_headers.append( "; " );
				l_headers.append( formatHeaderValue( p_cc[ i ], p_useHtml ) );
			}

			l_headers.append( l_endLine );
		}

		l_headers.append( p_rd.getMessageBundle().getString( "SUBJECT" ) ).append( ": " ).append( formatHeaderValue( p_subject, p_useHtml ) ).append( l_endLine );

		l_headers.append( l_endLine );

		return l_headers.toString();
	}

	/**
	 * Only the two exact strings that savePartAsFile stores count as multipart, so
	 * "multipart/mixed" gives false. A null argument throws.
	 */
	public static boolean isMultipart( String p_mimeType )
	{
		return ( p_mimeType.equals( MIME_TYPE_MULTIPART ) || p_mimeType.equals( MIME_TYPE_MULTIPART_RELATED ) );
	}


	//-----------------------------------------------------------------------------------------------
	// protected
	//-----------------------------------------------------------------------------------------------

	protected static String getBoundryFromContentType( String p_contentType )
	{
		// The search is case-sensitive, so "BOUNDARY=" is not found and null is returned. For
		// `multipart/mixed; boundary="abc"; x=1`, the text after the 9-character key is `"abc";
		// x=1`, the quotes are removed and "--abc" is returned. For `boundary=abc; x=1`, the value
		// is cut at the semicolon, which also gives "--abc".
		int l_index = p_contentType.indexOf( "boundary=" );

		if ( l_index == -1 )
			return null;

		// the boundry value may be quoted, and other parameters may follow it
		String l_sentBoundry = p_contentType.substring( l_index + 9 );

		if ( l_sentBoundry.startsWith( "\"" ) && l_sentBoundry.indexOf( '"', 1 ) != -1 )
			l_sentBoundry = l_sentBoundry.substring( 1, l_sentBoundry.indexOf( '"', 1 ) );
		else if ( l_sentBoundry.indexOf( ';' ) != -1 )
			l_sentBoundry = l_sentBoundry.substring( 0, l_sentBoundry.indexOf( ';' ) ).trim();

		return "--" + l_sentBoundry;
	}

	/**
	 * Returns a wrapper over a stored multipart file, or null when the file's type is not
	 * multipart or it has no boundary property.
	 */
	public static MultipartMimeMessageWrapper getMultipartWrapperFromFile( FileSystemFile p_file, boolean p_stripHtml, 
			boolean p_decodeBase64, Context p_context ) throws Exception
	{		
		if ( isMultipart( p_file.getFileMimeType() ) )
		{
			String l_boundry = getBoundryFromFile( p_file, p_context );

			if ( l_boundry != null )
			{
				return new MultipartMimeMessageWrapper( p_file, l_boundry, p_stripHtml, p_decodeBase64 );
			}
		}

		return null;
	}
	
	//---------------------------------------------------------------------------------------------
	// private
	//---------------------------------------------------------------------------------------------

	private static String formatHeaderValue( String p_value, boolean p_useHtml )
	{
		return ( p_useHtml ) ? ServletUtil.makeHtmlSafe( p_value ) : p_value;
	}

	/**
	 * Collects folders depth first, each one followed by its subfolders. A folder on the exclude
	 * list is skipped together with everything below it. For example, if the root lists INBOX and
	 * Trash, Trash is excluded and INBOX has Sub, the result is [INBOX, Sub].
	 */
	private static Folder[] getFolders( Folder p_root, boolean p_recurse ) throws MessagingException
	{
		Folder[] l_folders = p_root.list();

		java.util.ArrayList l_folderList = new java.util.ArrayList();
		for ( int i = 0; i < l_folders.length; i++ )
		{
			// Skip folders named in the configured exclude list
			if ( isValidMailFolder( l_folders[ i ] ) )
			{
				l_folderList.add( l_folders[ i ] );

				if ( p_recurse )
					l_folderList.addAll( java.util.Arrays.asList( getFolders( l_folders[ i ], p_recurse ) ) );
			}
		}

		Folder[] l_return = new Folder[ l_folderList.size() ];
		l_return = ( Folder[] ) l_folderList.toArray( l_return );

		return l_return;
	}

	/**
	 * Returns the folder object from the cached store without opening it; callers open it as they
	 * need. Store.getFolder returns an object even for a folder that does not exist on the server.
	 */
	private static Folder getMailFolder( String p_user, String p_password, String p_server, String p_folderName )
			throws NoSuchProviderException, MessagingException, Exception
	{
		Folder l_folder = null;
		try
		{
			Store l_store = MailStoreCache.getMailStore( p_user, p_password, p_server );
			l_folder = l_store.getFolder( p_folderName );
		}
		catch ( NoSuchProviderException l_nspe )
		{
			WebuiLog.logError( "WUIMail:317", "Error getting "+ "Mail Folder" +
					", provider not found, make sure the imap.jar is in the classpath.", l_nspe );
			throw l_nspe;
		}
		catch ( MessagingException l_me )
		{
			WebuiLog.logInfo( "WUIMail:333", "Error getting "+ "Mail Folder" +
					", messaging exception, make sure authentication information is correct.", l_me );
			throw l_me;
		}
		return l_folder;
	}

	/**
	 * Compares the folder's own name, not its full path, with each exclude entry,
	 * case-sensitively, so a nested folder with an excluded name is hidden too. The exclude list
	 * is read again on every call.
	 */
	private static boolean isValidMailFolder( Folder p_folder )
	{
		String l_folderName = p_folder.getName();

		String[] l_excludeList = Parameters.getWebuiEmailFolderExcludeList();

		for ( int i = 0; i < l_excludeList.length; i++ )
		{
			if ( l_folderName.equals( l_excludeList[ i ] ) )
				return false;
		}

		return true;
	}

	/**
	 * Picks the type to store and the stream to read for a part, then creates the file from them.
	 * A nested message is saved as its inner message. Plain text and HTML are stored as String
	 * bytes in the default charset. A multipart is stored as its raw stream under the wildcard or
	 * related type. Any other part keeps its full Content-Type value unless its content turns out
	 * to be a String.
	 */
	private static FileSystemFile savePartAsFile( Part p_part, String p_fileName, String p_parentPath, VirtualServer p_virtualServer,
			String p_ownerPrincipalID, Context p_context ) throws Exception
	{
		InputStream l_in = null;
		String l_mimeType = p_part.getContentType();

		if ( p_part.isMimeType( MIME_TYPE_NESTED ) )
		{
			// just recurse on nested message
			return savePartAsFile( ( Part ) p_part.getContent(), p_fileName, p_parentPath, p_virtualServer, p_ownerPrincipalID, p_context );
		}
		else if ( p_part.isMimeType( MIME_TYPE_TEXT ) )
		{
			l_mimeType = MIME_TYPE_TEXT;
			String l_text = ( String ) p_part.getContent();
			l_in = new ByteArrayInputStream( l_text.getBytes() );
		}
		else if ( p_part.isMimeType( MIME_TYPE_HTML ) )
		{
			l_mimeType = MIME_TYPE_HTML;
			String l_text = ( String ) p_part.getContent();
			l_in = new ByteArrayInputStream( l_text.getBytes() );
		}
		else if ( p_part.isMimeType( MIME_TYPE_MULTIPART ) )
		{
			if ( isMultiPartRelated( l_mimeType ) )
			{
				l_mimeType = MIME_TYPE_MULTIPART_RELATED;
			}
			else
			{
				l_mimeType = MIME_TYPE_MULTIPART;
			}
			// For a multipart, this stream is the body with its boundary lines in place, which is
			// why callers store the boundary next to the file.
			l_in = p_part.getInputStream();    // Use getInputStream if not known text type.
		}
		else
		{
			// Use the content if it is a String or stream, otherwise fall back to getInputStream.
			Object l_contentObject = p_part.getContent();

			if ( l_contentObject instanceof String )
			{
				l_mimeType = MIME_TYPE_TEXT;
				l_in = new ByteArrayInputStream( ( ( String ) l_contentObject ).getBytes() );
			}
			else if ( l_contentObject instanceof InputStream )
			{
				l_in = ( InputStream ) l_contentObject;
			}
			else
			{
				l_in = p_part.getInputStream();
			}
		}

		CreateFileData l_data = new CreateFileData( p_virtualServer, p_parentPath, p_fileName, l_mimeType, p_ownerPrincipalID, l_in );

		return FileSystem.createFile( l_data, p_context );
	}

	/**
	 * Sets From, TO, CC, BCC, subject and sent date. Null or empty recipient arrays become empty
	 * lists, and an address that cannot be parsed throws.
	 */
	private static void setHeaders( Message p_message, String p_from, String[] p_to, String[] p_cc, String[] p_bcc, String p_subject, Timestamp p_sent )
			throws MessagingException, Exception
	{
		p_message.setFrom( new InternetAddress( p_from ) );
		p_message.setRecipients( Message.RecipientType.TO, getAddresses( p_to ) );
		p_message.setRecipients( Message.RecipientType.CC, getAddresses( p_cc ) );
		p_message.setRecipients( Message.RecipientType.BCC, getAddresses( p_bcc ) );
		p_message.setSubject( p_subject );
		p_message.setSentDate( p_sent );
	}

	/**
	 * Builds one InternetAddress for each entry, in order; any entry that does not parse stops the
	 * whole conversion with an exception.
	 */
	private static InternetAddress[] getAddresses( String[] p_addresses ) throws Exception
	{
		if ( p_addresses == null || p_addresses.length == 0 )
			return new InternetAddress[ 0 ];
		else
		{
			InternetAddress[] l_addresses = new InternetAddress[ p_addresses.length ];
			for ( int i = 0; i < p_addresses.length; i++ )
				l_addresses[ i ] = new InternetAddress( p_addresses[ i ] );

			return l_addresses;
		}
	}

	/**
	 * Decodes the file's bytes with the platform's default charset.
	 */
	private static String getFileContent( FileSystemFile p_file ) throws Exception
	{
		return new String( getFileBytes( p_file ) );
	}

	/** The file's content as the bytes it holds, for binary content that must not pass through a charset. */
	private static byte[] getFileBytes( FileSystemFile p_file ) throws Exception
	{
		ByteArrayOutputStream l_outStream = new ByteArrayOutputStream();
		p_file.getFileContent( l_outStream );

		return l_outStream.toByteArray();
	}

	/**
	 * Reads the raw Content-Type header and passes it to getBoundryFromContentType. Non-multipart
	 * messages give null.
	 */
	private static String getMultipartBoundry( MimeMessage p_message ) throws Exception
	{
		Part l_part = p_message;

		if ( l_part.isMimeType( MIME_TYPE_MULTIPART ) )
		{
			String[] l_header = p_message.getHeader( CONTENT_TYPE_HEADER );

			if ( l_header != null && l_header.length == 1 )
			{
				String l_contentType = l_header[ 0 ];
				return getBoundryFromContentType( l_contentType );
			}
		}

		return null;
	}

	/**
	 * Returns the boundary stored on the file, or null when the file has none.
	 */
	private static String getBoundryFromFile( FileSystemFile p_file, Context p_context ) throws Exception
	{
		ShortStringProperty l_prop = ( ShortStringProperty ) p_file.getProperty( getBoundryPropertyDefinition( p_context ), false, p_context );

		if ( l_prop != null )
			return l_prop.getValue();
		else
			return null;
	}

	/**
	 * A substring test, so the match still holds when parameters follow, as in "multipart/related;
	 * type=text/html".
	 */
	private static boolean isMultiPartRelated( String p_mimeType )
	{
		return ( p_mimeType.indexOf( MIME_TYPE_MULTIPART_RELATED ) != -1 );
	}

	/**
	 * Finds the boundary property definition with the caller's context; if none exists, it creates
	 * one in an admin context and commits it. The result is cached in BOUNDRY_PROPDEF for all
	 * later calls.
	 */
	private static PropertyDefinition getBoundryPropertyDefinition( Context p_context ) throws Exception
	{
		if ( BOUNDRY_PROPDEF == null )
		{
			// first see if we can grab the property definition with the current context

			BOUNDRY_PROPDEF = PropertyDefinitionManager.findPropertyDefinition( "http://www.bridelin.com/namespaces/StorageServer",
					BOUNDRY_PROPERTY_NAME, p_context );

			// If not, we need to create an admin context and create the property
			if ( BOUNDRY_PROPDEF == null )
			{
				Context l_createContext = AdminUtil.getContextForAdmin( "WUIMail:886" );

				try
				{
					BOUNDRY_PROPDEF = PropertyDefinitionManager.createPropertyDefinition(
							"http://www.bridelin.com/namespaces/StorageServer", BOUNDRY_PROPERTY_NAME,
							9, false, false, false, true, true, false, null, l_createContext );

					// Setting the context to null after the commit tells the finally block that
					// creation succeeded. If creation or the commit throws, the context is still
					// set and gets rolled back.
					l_createContext.commitContext();
					l_createContext = null;
				}
				finally
				{
					if ( l_createContext != null )
					{
						// The cache is cleared so that a definition from a transaction that was
						// rolled back is never reused, and the next call tries again.
						BOUNDRY_PROPDEF = null;
						l_createContext.rollbackContext();
					}
				}
			}
		}

		return BOUNDRY_PROPDEF;
	}

	//===============================================================================================
	// STATIC DATA
	//===============================================================================================

	//-----------------------------------
	// Boundry Property Constants
	//-----------------------------------
	private static String BOUNDRY_PROPERTY_NAME = "XY_MULTIPART_BOUNDRY_PROP";
	/**
	 * Shared by every caller; null until the first successful lookup or creation.
	 */
	private static PropertyDefinition BOUNDRY_PROPDEF = null;

	//-----------------------------------
	// MIME Header Constants
	//-----------------------------------
	private static String CONTENT_TYPE_HEADER = "Content-Type";
	/**
	 * Used as the Content-Description of multipart messages that putFileBackAsMessage rebuilds.
	 */
	private static String MIME_MESSAGE_DESCRIPTION = "This is a multi-part message in MIME format.";

	static
	{
		ClassVersionCache.addClass( "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/mail/WUIMail.java#1 $" );
	}
}

//-------------------------------------------------------------------------------------------------
