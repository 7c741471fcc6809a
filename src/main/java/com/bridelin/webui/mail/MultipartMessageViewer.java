package com.bridelin.webui.mail;

import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.util.api.ServletUtil;
import com.bridelin.webui.JSPManager;
import com.bridelin.webui.RequestData;
import com.bridelin.webui.WebuiLog;
import com.bridelin.webui.WebuiServlet;
import com.bridelin.webui.WebuiUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows a stored message file (an e-mail saved by WUIMail.saveMessageAsFile) with its header
 * values, its body text and the list of its body parts; each part can be opened on its own
 * (MULTIVIEW_ACTION, SUBACTION_VIEW_PART).
 */
public class MultipartMessageViewer
{
	//---------------------------------------------------------------------------------------------
	// public
	//---------------------------------------------------------------------------------------------

	public static final String MULTIVIEW_ACTION = "multiview";

	/** The page of the request's message file, without header values. */
	public static final String SUBACTION_VIEW = "view";
	/** One body part of the request's message file, numbered from 0 by PART_PARAM. */
	public static final String SUBACTION_VIEW_PART = "viewpart";
	public static final String PART_PARAM = "part";

	public static final String JSP_MULTIPART_VIEW = "multipartview.jsp";

	public static void dispatch( RequestData p_rd ) throws Exception
	{
		if ( p_rd.getSubaction().equals( SUBACTION_VIEW ) )
		{
			// Called with no header values, so the page shows no header block.
			viewMultipart( null, null, null, null, null, p_rd );
		}
		else if ( p_rd.getSubaction().equals( SUBACTION_VIEW_PART ) )
		{
			viewPart( p_rd );
		}
		else
		{
			if ( WebuiLog.m_bTraceOn )
				WebuiLog.logTrace( "MultipartMessageViewer:58", "invalid subaction (" + p_rd.getSubaction() + ")" );
			WebuiServlet.printErrorPage( p_rd, "ERROR_INVALID_SUBACTION", false );
		}
	}

	/**
	 * Shows the request's message file with the given header values (any of them may be null
	 * when not known).
	 */
	public static void viewMultipart( String p_from, Timestamp p_sent, String[] p_to, String[] p_cc, String p_subject,
			RequestData p_rd ) throws Exception
	{
		FileSystemEntry l_entry = p_rd.getEntry();
		if ( !( l_entry instanceof FileSystemFile ) )
		{
			WebuiServlet.printErrorPage( p_rd, "EMAIL_RECORD_ERROR_READING_CONTENT", false );
			return;
		}
		FileSystemFile l_file = ( FileSystemFile ) l_entry;

		// The JSP always gets arrays, empty when the recipients are not known.
		String[] l_to = ( p_to == null ) ? new String[ 0 ] : p_to;
		String[] l_cc = ( p_cc == null ) ? new String[ 0 ] : p_cc;

		p_rd.getReq().setAttribute( "emailFrom", p_from == null ? "" : p_from );
		p_rd.getReq().setAttribute( "emailSent", p_sent == null ? "" : p_rd.getDateFormat().format( p_sent ) );
		p_rd.getReq().setAttribute( "emailTo", l_to );
		p_rd.getReq().setAttribute( "emailCC", l_cc );
		p_rd.getReq().setAttribute( "emailSubject", p_subject == null ? "" : p_subject );

		// The header block (HTML, values made safe) when the headers are known.
		String l_headers = "";
		// The block needs both sender and date; a missing subject is given as "".
		if ( p_from != null && p_sent != null )
			l_headers = WUIMail.getHeadersForDisplay( p_from, p_sent, l_to, l_cc, p_subject == null ? "" : p_subject, p_rd, true );
		p_rd.getReq().setAttribute( "messageHeaders", l_headers );

		// The body as plain text (HTML reduced to text); null when the body is not text.
		String l_body = null;
		// A body that cannot be read is logged and left null; the page is still shown with the
		// part list.
		try
		{
			l_body = WUIMail.getMessageBodyFromFile( l_file, p_rd );
		}
		catch ( Exception l_e )
		{
			WebuiLog.logError( "MultipartMessageViewer:101", "Could not read the body of " + l_file.getName(), l_e );
		}
		p_rd.getReq().setAttribute( "multipartBody", l_body );

		p_rd.getReq().setAttribute( "multipartParts", getPartList( l_file, p_rd ) );
		p_rd.getReq().setAttribute( "cancelTarget", WebuiUtil.getBackPath( p_rd, p_rd.getEntryName() ) );

		JSPManager.doJSP( JSP_MULTIPART_VIEW, p_rd );
	}

	//---------------------------------------------------------------------------------------------
	// private
	//---------------------------------------------------------------------------------------------

	/**
	 * One map per body part: "index", "name" (its file name, else ""), "contentType" (base type),
	 * "disposition" ("inline" or "attachment"), "size" (decoded bytes) and "url" (the part on
	 * its own). Empty for a file that is not a stored multipart message.
	 */
	private static List<Map<String, String>> getPartList( FileSystemFile p_file, RequestData p_rd ) throws Exception
	{
		List<Map<String, String>> l_list = new ArrayList<Map<String, String>>();

		// Null when the file is not a stored multipart message; the list is then empty.
		MultipartMimeMessageWrapper l_wrapper = WUIMail.getMultipartWrapperFromFile( p_file, false, true, p_rd.getContext() );
		if ( l_wrapper == null )
			return l_list;

		// Built once; each row appends its index, e.g. "&part=2".
		String l_partPath = WebuiUtil.getWebuiPath( p_rd.getEntryName(), MULTIVIEW_ACTION, SUBACTION_VIEW_PART, p_rd.getGoBackTo(), false,
				p_rd.getSecurityToken() );

		MimeBodyPart l_part;
		int l_index = 0;
		// Part 0 is read with true, just as viewPart reads it, so an index in this list names the
		// same part there.
		while ( ( l_part = l_wrapper.getNextBodyPart( l_index == 0 ) ) != null )
		{
			Map<String, String> l_row = new HashMap<String, String>();
			l_row.put( "index", Integer.toString( l_index ) );
			l_row.put( "name", getPartName( l_part ) );
			l_row.put( "contentType", getBaseType( l_part ) );
			l_row.put( "disposition", getDisposition( l_part, l_index ) );
			// The size is that of the decoded content, and counting it reads the whole part into
			// memory.
			l_row.put( "size", Integer.toString( readContent( l_part ).length ) );
			l_row.put( "url", l_partPath + "&" + PART_PARAM + "=" + l_index );
			l_list.add( l_row );
			l_index++;
		}

		return l_list;
	}

	/** Sends the decoded content of one body part of the request's message file. */
	private static void viewPart( RequestData p_rd ) throws Exception
	{
		FileSystemEntry l_entry = p_rd.getEntry();
		MultipartMimeMessageWrapper l_wrapper = null;
		if ( l_entry instanceof FileSystemFile )
			l_wrapper = WUIMail.getMultipartWrapperFromFile( ( FileSystemFile ) l_entry, false, true, p_rd.getContext() );
		if ( l_wrapper == null )
		{
			WebuiServlet.printErrorPage( p_rd, "EMAIL_RECORD_ERROR_READING_CONTENT", false );
			return;
		}

		// A missing parameter gives -1 and so the not-found page.
		int l_wanted = ServletUtil.getIntParameter( p_rd.getReq(), PART_PARAM, -1 );
		MimeBodyPart l_part = null;
		if ( l_wanted >= 0 )
		{
			// The wrapper only reads forward, so parts 0 to l_wanted are read in turn: part=2
			// reads three parts and keeps the last.
			for ( int i = 0; i <= l_wanted; i++ )
			{
				l_part = l_wrapper.getNextBodyPart( i == 0 );
				if ( l_part == null )
					break;
			}
		}
		if ( l_part == null )
		{
			WebuiServlet.printErrorPage( p_rd, "MULTIPART_PART_NOT_FOUND", false );
			return;
		}

		byte[] l_content = readContent( l_part );
		String l_type = getBaseType( l_part );
		String l_name = getPartName( l_part );
		// An unnamed part is offered as "part" plus its index, e.g. "part2".
		if ( l_name.equals( "" ) )
			l_name = "part" + l_wanted;

		HttpServletResponse l_res = p_rd.getRes();
		// Only plain text and images are shown in the browser; anything else (HTML and SVG images
		// included, so that a message cannot run script in the web UI's pages) is offered as a download.
		boolean l_inline = l_type.equals( WUIMail.MIME_TYPE_TEXT )
				|| ( l_type.startsWith( "image/" ) && !l_type.contains( "svg" ) && !l_type.contains( "xml" ) );
		String l_charset = null;
		try
		{
			// The charset is passed on only when it parses and holds token characters alone, so it
			// cannot add anything else to the Content-Type header.
			l_charset = new ContentType( l_part.getContentType() ).getParameter( "charset" );
		}
		catch ( Exception l_e )
		{
			// no usable charset parameter
		}
		l_res.setContentType( l_type + ( l_charset != null && l_charset.matches( "[A-Za-z0-9._:-]+" ) ? "; charset=" + l_charset : "" ) );
		// Keeps the browser to the declared type, so a download is not rendered as another type.
		l_res.setHeader( "X-Content-Type-Options", "nosniff" );
		// Quotes, backslashes, CR and LF in the name become "_" so that the name stays inside the
		// quoted value; a"b.txt is sent as a_b.txt.
		l_res.setHeader( "Content-Disposition", ( l_inline ? "inline" : "attachment" ) + "; filename=\"" + l_name.replaceAll( "[\"\\\\\\r\\n]", "_" ) + "\"" );
		l_res.setContentLength( l_content.length );

		OutputStream l_out = l_res.getOutputStream();
		l_out.write( l_content );
		l_out.flush();
	}

	/**
	 * Reads the whole decoded part into memory.
	 */
	private static byte[] readContent( MimeBodyPart p_part ) throws Exception
	{
		ByteArrayOutputStream l_out = new ByteArrayOutputStream();
		InputStream l_in = p_part.getInputStream();
		try
		{
			byte[] l_buffer = new byte[ 8192 ];
			int l_read;
			while ( ( l_read = l_in.read( l_buffer ) ) > 0 )
				l_out.write( l_buffer, 0, l_read );
		}
		finally
		{
			l_in.close();
		}
		return l_out.toByteArray();
	}

	/** The part's file name; for an attached message, its subject; else "". */
	private static String getPartName( MimeBodyPart p_part ) throws Exception
	{
		String l_name = p_part.getFileName();
		// An attached message has no file name; its subject names it.
		if ( l_name == null && p_part.isMimeType( WUIMail.MIME_TYPE_NESTED ) )
		{
			Object l_content = p_part.getContent();
			if ( l_content instanceof javax.mail.Message )
				l_name = ( ( javax.mail.Message ) l_content ).getSubject();
		}
		return ( l_name == null ) ? "" : l_name;
	}

	private static String getBaseType( MimeBodyPart p_part ) throws Exception
	{
		try
		{
			// The lower-cased base type, without parameters, as viewPart compares it; an
			// unparsable type becomes application/octet-stream and so is downloaded.
			return new ContentType( p_part.getContentType() ).getBaseType().toLowerCase();
		}
		catch ( Exception l_e )
		{
			return "application/octet-stream";
		}
	}

	/** As WUIMail.saveMessageAsFile reads it: no disposition means inline for the first part. */
	private static String getDisposition( MimeBodyPart p_part, int p_index ) throws Exception
	{
		String l_disposition = p_part.getDisposition();
		if ( l_disposition == null )
			l_disposition = ( p_index == 0 ) ? Part.INLINE : Part.ATTACHMENT;
		return l_disposition.toLowerCase();
	}
}
