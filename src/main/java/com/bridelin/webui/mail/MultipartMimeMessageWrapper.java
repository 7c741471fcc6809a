package com.bridelin.webui.mail;

import com.bridelin.storageServer.api.FileSystemFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeBodyPart;

/**
 * Reads the body parts of a stored multipart message file one at a time. The file holds the raw
 * multipart body as WUIMail.saveMessageAsFile wrote it (preamble, then the parts between
 * delimiter lines); the boundary, with its leading "--", comes from the file's boundary property.
 * <p>
 * p_stripHtml: the part taken as the message body (the call with p_firstPart true) is given as
 * plain text when it is HTML; for a multipart/alternative body its plain text alternative is
 * taken. p_decodeBase64: base64 parts are given with their content decoded, so that they are
 * encoded afresh when sent; otherwise every part keeps its stored transfer encoding.
 */
public class MultipartMimeMessageWrapper
{
	//---------------------------------------------------------------------------------------------
	// public
	//---------------------------------------------------------------------------------------------

	public MultipartMimeMessageWrapper( FileSystemFile p_file, String p_boundry, boolean p_stripHtml, boolean p_decodeBase64 )
			throws Exception
	{
		m_stripHtml = p_stripHtml;
		m_decodeBase64 = p_decodeBase64;

		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		// The whole file is held in memory, and its parts again after splitting.
		p_file.getFileContent( l_out );

		// Split once here; getNextBodyPart then hands out the parts in order.
		m_parts = splitParts( l_out.toByteArray(), cleanBoundry( p_boundry ) );
	}

	/**
	 * Returns the next body part of the file, or null when all have been read. p_firstPart marks
	 * the part that is the message body (only it is reduced to text when HTML is stripped).
	 */
	public MimeBodyPart getNextBodyPart( boolean p_firstPart ) throws Exception
	{
		// Forward only: there is no way back, so each part is returned once per wrapper.
		if ( m_next >= m_parts.size() )
			return null;

		// Each part is parsed from its own bytes, headers first.
		MimeBodyPart l_part = new MimeBodyPart( new ByteArrayInputStream( m_parts.get( m_next++ ) ) );

		// When no text can be taken from the body, it is handled like any other part below, base64
		// decoding included.
		if ( p_firstPart && m_stripHtml )
		{
			MimeBodyPart l_text = getBodyText( l_part );
			if ( l_text != null )
				return l_text;
		}

		if ( m_decodeBase64 && isBase64( l_part ) )
			return decode( l_part );

		return l_part;
	}

	//---------------------------------------------------------------------------------------------
	// private
	//---------------------------------------------------------------------------------------------

	/**
	 * The boundary as stored may carry what followed it in the Content-Type header (a closing
	 * quote, further parameters); only the delimiter itself is kept.
	 */
	private static String cleanBoundry( String p_boundry )
	{
		// E.g. "\"b1\"; charset=x" and "--b1\"" both give "--b1"; a value without the leading "--"
		// gets it added.
		String l_boundry = p_boundry.trim();
		if ( !l_boundry.startsWith( "--" ) )
			l_boundry = "--" + l_boundry;

		String l_value = l_boundry.substring( 2 );
		if ( l_value.startsWith( "\"" ) )
		{
			l_value = l_value.substring( 1 );
			int l_quote = l_value.indexOf( '"' );
			if ( l_quote >= 0 )
				l_value = l_value.substring( 0, l_quote );
		}
		else
		{
			int l_end = l_value.indexOf( ';' );
			if ( l_end >= 0 )
				l_value = l_value.substring( 0, l_end );
			l_value = l_value.trim();
			if ( l_value.endsWith( "\"" ) )
				l_value = l_value.substring( 0, l_value.length() - 1 );
		}

		return "--" + l_value;
	}

	/**
	 * Splits the raw multipart body into the bytes of its parts (headers and content each). The
	 * line break before a delimiter line belongs to the delimiter; the closing delimiter
	 * (boundary followed by "--") ends the parts, and a body without one ends at the end of the
	 * file.
	 */
	private static List<byte[]> splitParts( byte[] p_data, String p_boundry ) throws Exception
	{
		// ISO-8859-1 maps each character to one byte, so the boundary compares byte for byte with
		// the raw data.
		byte[] l_boundry = p_boundry.getBytes( "ISO-8859-1" );
		List<byte[]> l_parts = new ArrayList<byte[]>();

		// Stays -1 until the first delimiter, so the preamble before it never becomes a part.
		int l_partStart = -1;
		int l_lineStart = 0;
		while ( l_lineStart < p_data.length )
		{
			int l_lineEnd = l_lineStart;
			while ( l_lineEnd < p_data.length && p_data[ l_lineEnd ] != '\n' )
				l_lineEnd++;
			// l_next is past the '\n'; a last line without one ends at the end of the data.
			int l_next = ( l_lineEnd < p_data.length ) ? l_lineEnd + 1 : l_lineEnd;

			int l_delimiter = getDelimiterKind( p_data, l_lineStart, l_lineEnd, l_boundry );
			if ( l_delimiter != NOT_A_DELIMITER )
			{
				if ( l_partStart >= 0 )
					l_parts.add( copy( p_data, l_partStart, contentEnd( p_data, l_partStart, l_lineStart ) ) );

				// The closing delimiter ends the parts; the epilogue after it is ignored.
				if ( l_delimiter == CLOSE_DELIMITER )
					return l_parts;

				l_partStart = l_next;
			}

			l_lineStart = l_next;
		}

		// Without a closing delimiter the last part runs to the end of the file, and one that
		// would be empty is dropped. A file with no delimiter gives no parts.
		if ( l_partStart >= 0 && l_partStart < p_data.length )
			l_parts.add( copy( p_data, l_partStart, p_data.length ) );

		return l_parts;
	}

	private static int getDelimiterKind( byte[] p_data, int p_start, int p_end, byte[] p_boundry )
	{
		// A line shorter than the boundary cannot be a delimiter.
		if ( p_end - p_start < p_boundry.length )
			return NOT_A_DELIMITER;

		for ( int i = 0; i < p_boundry.length; i++ )
		{
			if ( p_data[ p_start + i ] != p_boundry[ i ] )
				return NOT_A_DELIMITER;
		}

		int l_pos = p_start + p_boundry.length;
		int l_kind = PART_DELIMITER;
		// Two dashes right after the boundary, e.g. "--b1--", make a closing delimiter.
		if ( l_pos + 1 < p_end && p_data[ l_pos ] == '-' && p_data[ l_pos + 1 ] == '-' )
		{
			l_kind = CLOSE_DELIMITER;
			l_pos += 2;
		}

		// Only white space may follow on the delimiter line.
		for ( ; l_pos < p_end; l_pos++ )
		{
			byte l_b = p_data[ l_pos ];
			// '\r' is allowed because lines are split on '\n' alone, leaving the '\r' of a CRLF
			// ending; "--b1x" is not a delimiter.
			if ( l_b != ' ' && l_b != '\t' && l_b != '\r' )
				return NOT_A_DELIMITER;
		}

		return l_kind;
	}

	/** The end of a part's bytes: before the line break that precedes the next delimiter. */
	private static int contentEnd( byte[] p_data, int p_partStart, int p_delimiterStart )
	{
		int l_end = p_delimiterStart;
		// Strips one "\n" or "\r\n" without going before the part's start; "text\r\n--b1" ends the
		// part after "text".
		if ( l_end > p_partStart && p_data[ l_end - 1 ] == '\n' )
		{
			l_end--;
			if ( l_end > p_partStart && p_data[ l_end - 1 ] == '\r' )
				l_end--;
		}
		return l_end;
	}

	private static byte[] copy( byte[] p_data, int p_start, int p_end )
	{
		// The length is never negative, so an empty part gives an empty array.
		byte[] l_copy = new byte[ Math.max( 0, p_end - p_start ) ];
		System.arraycopy( p_data, p_start, l_copy, 0, l_copy.length );
		return l_copy;
	}

	/**
	 * The body as plain text: an HTML part stripped of its markup, or the plain text (else the
	 * stripped HTML) alternative of a multipart/alternative part. Null for anything else.
	 */
	private static MimeBodyPart getBodyText( Part p_part ) throws Exception
	{
		if ( p_part.isMimeType( WUIMail.MIME_TYPE_HTML ) )
		{
			Object l_content = p_part.getContent();
			if ( l_content instanceof String )
				return textPart( WUIMail.stripTextFromHtmlBody( ( String ) l_content ) );
		}
		else if ( p_part.isMimeType( WUIMail.MIME_TYPE_MULTIPART_ALTERNATIVE ) )
		{
			Object l_content = p_part.getContent();
			if ( l_content instanceof Multipart )
			{
				Multipart l_alternatives = ( Multipart ) l_content;
				// A plain text alternative is taken first; the second pass recurses, so HTML or a
				// nested alternative is used only when no direct plain text exists.
				for ( int i = 0; i < l_alternatives.getCount(); i++ )
				{
					BodyPart l_alternative = l_alternatives.getBodyPart( i );
					if ( l_alternative.isMimeType( WUIMail.MIME_TYPE_TEXT ) && l_alternative.getContent() instanceof String )
						return textPart( ( String ) l_alternative.getContent() );
				}
				for ( int i = 0; i < l_alternatives.getCount(); i++ )
				{
					MimeBodyPart l_text = getBodyText( l_alternatives.getBodyPart( i ) );
					if ( l_text != null )
						return l_text;
				}
			}
		}
		return null;
	}

	private static MimeBodyPart textPart( String p_text ) throws MessagingException
	{
		MimeBodyPart l_part = new MimeBodyPart();
		// UTF-8 so that any character of the text can be written.
		l_part.setText( p_text, "UTF-8" );
		l_part.setDisposition( Part.INLINE );
		return l_part;
	}

	private static boolean isBase64( MimeBodyPart p_part ) throws MessagingException
	{
		String l_encoding = p_part.getEncoding();
		return l_encoding != null && l_encoding.trim().equalsIgnoreCase( "base64" );
	}

	/**
	 * A copy of the part holding its decoded content: the headers other than the transfer
	 * encoding are kept, and the encoding is chosen again when the part is written.
	 */
	private static MimeBodyPart decode( MimeBodyPart p_part ) throws Exception
	{
		ByteArrayOutputStream l_decoded = new ByteArrayOutputStream();
		InputStream l_in = p_part.getInputStream();
		try
		{
			byte[] l_buffer = new byte[ 8192 ];
			int l_read;
			while ( ( l_read = l_in.read( l_buffer ) ) > 0 )
				l_decoded.write( l_buffer, 0, l_read );
		}
		finally
		{
			l_in.close();
		}

		String l_contentType = p_part.getContentType();
		MimeBodyPart l_part = new MimeBodyPart();
		// The data source holds the decoded bytes, named and typed as the stored part.
		l_part.setDataHandler( new DataHandler( new SimpleDataSource( p_part.getFileName(), l_contentType, l_decoded.toByteArray() ) ) );

		// Every header but Content-Transfer-Encoding is copied, so javax.mail chooses the encoding
		// again when the part is written.
		Enumeration l_headers = p_part.getAllHeaders();
		while ( l_headers.hasMoreElements() )
		{
			Header l_header = ( Header ) l_headers.nextElement();
			if ( !l_header.getName().equalsIgnoreCase( "Content-Transfer-Encoding" ) )
				l_part.addHeader( l_header.getName(), l_header.getValue() );
		}

		return l_part;
	}

	private static final int NOT_A_DELIMITER = 0;
	private static final int PART_DELIMITER = 1;
	private static final int CLOSE_DELIMITER = 2;

	private final boolean m_stripHtml;
	private final boolean m_decodeBase64;
	private final List<byte[]> m_parts;
	private int m_next = 0;
}
