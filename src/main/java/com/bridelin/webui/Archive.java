package com.bridelin.webui;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.storageServer.api.FileSystemFile;
import com.bridelin.storageServer.api.Parameters;

import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * Creates an archive using the ZIP format and streams it while
 * it is compressing it using chunked transfer encoding.  It 
 * buffers a certain amount before writing it out to the user.
 * The extended ZipOutputStream from schlichtherle already DEFLATES
 * any files it zips.<br>
 * <p>
 * To use:<br>
 * Out = Archive(p_res, p_encoding, p_userTimeZone);<br>
 * Out.addFileToArchive(FileSystemFile, String);<br>
 * Out.addFileToArchive(FileSystemFile, String);<br>
 * Out.addFileToArchive(FileSystemFile, String);<br>
 * etc.<br>
 * Out.finish(p_res);
 * </p>
 */
public class Archive
	{
	/**
	 * When the servlet container chunks the response itself, this class must not write its own
	 * chunk-size lines or terminator.
	 */
	private boolean DOES_SERVER_AUTO_CHUNK = Parameters.doesServletAutoChunk();

	/**
	 * 
	 * @param p_res The HTTP response object.
	 * @param p_encoding How to encode the files; See ZipOutputStream for more information on this parameter
	 * @param p_userTimeZone This should be the User's time zone so when we are setting the
	 * timestamp of the files being added to the archive we make the time match what the user
	 * remembers.
	 */
	public Archive(HttpServletResponse p_res, String p_encoding, TimeZone p_userTimeZone)
		throws Exception
		{
		try
			{
			p_res.setContentType("application/zip");
			
			if (DOES_SERVER_AUTO_CHUNK == false)
				{
				// Without container chunking, the header is set here and sendChunks and finish
				// write the chunk framing by hand.
				p_res.setHeader("Transfer-Encoding", "chunked");
				}
	  		
	  		m_resStream = p_res.getOutputStream();
	  		
			// Sized at twice BUFFER_SIZE because sendChunks only drains the buffer once it holds
			// at least BUFFER_SIZE bytes, so one slice can overshoot without the buffer regrowing.
			m_byteOut = new ByteArrayOutputStream(BUFFER_SIZE * 2);
			
			m_userTimeZone = p_userTimeZone;
			
			// The zip writes into the in-memory buffer, not the response, so the output can be
			// sent in chunks of a known size.
			m_zip = new ZipOutputStream(m_byteOut, p_encoding);
			}
		catch (java.io.IOException l_ioe)
			{
			throw new Exception("Archive: 112 - IOException caught while creating a ChunkedArchive.  Error message is: " + l_ioe.getMessage());
			}
		}

	/**
	 * Adds p_file to the current, real-time zip archive being created at the p_filename path.
	 * @param p_filename The filename of the file inside the zip file.  This might be something like C:\test.txt for the file name, but this may be /testdirectory/test.txt for the path name in the zip.
	 */
	public void addFileToArchive(FileSystemFile p_file, String p_filename)
		throws Exception
		{
		if (p_file == null)
			{
			throw new Exception("Archive.addFileToArchive(): 75 - Null file passed into addFileToArchive.");
			}

		// Get the file's timestamp
		java.sql.Timestamp l_ts = p_file.getLastUpdateTimestamp();
		
		// Create a calendar object to set the time of our file,  if we do not do this extra work for the file timestamp
		// the zip file will say the file was last updated whenever the user used the zip by last update times.
		// By doing this work for the time, we get the timestamp from the filesystem and set it to the user's browser time.
		
		Calendar l_calendar = Calendar.getInstance( m_userTimeZone );	// This is the user's time as the servlet sees it
		Calendar l_cal = Calendar.getInstance();						// This is the server's default time zone
		long l_longTs = l_ts.getTime();									// Build a long out of the file's SQL time
		
		// We need to have the server adjust the file time based on how this user has their browser set up
		// so we work in GMT, adjusted from the server, and back to fix the zip's timestamp
		l_longTs += l_calendar.getTimeZone().getRawOffset();			// Add the raw offset first
		// Only raw offsets are used, so daylight saving is ignored. For example, a user at UTC+1
		// and a server at UTC-5 give +3600000 - (-18000000) = +21600000 ms, which shifts the time
		// forward 6 hours.
		l_longTs -= l_cal.getTimeZone().getRawOffset();					// Remove the servers offset second
		
		ZipEntry l_zipEntry = new ZipEntry(p_filename);
		l_zipEntry.setTime(l_longTs);	// Set the zip entry's last update time to the file's
		
		// Put the new entry in the zip
		m_zip.putNextEntry(l_zipEntry);
		
		// Pump the FileSystemFile through the ZIP to the buffer/User loop.
		long l_fileSize = p_file.getEntrySize();
		// Reads the file in BUFFER_SIZE slices at offset size - left. A 150000-byte file gives
		// slices of 65536, 65536 and 18928. An empty file still gets an entry but no content.
		for (long l_bytesLeftToRead = l_fileSize; l_bytesLeftToRead > 0; l_bytesLeftToRead -= BUFFER_SIZE)
			{
			p_file.getFileContent(
				m_zip,
				l_fileSize - l_bytesLeftToRead,
				Math.min(BUFFER_SIZE, l_bytesLeftToRead),
				true,
				true,
				false);
			
  		// While adding, m_archiveIsClosed is false, so data goes out only once the buffer is full.
  		sendChunks(m_archiveIsClosed);
			
			}
		
		// Close this file's entry
		m_zip.closeEntry();
		
		// finish() only calls m_zip.finish() when this count is above zero.
		m_numberOfFilesInArchive++;
		}

	/**
	 * Call when done with streaming files to the user.
	 */
	public void finish(HttpServletResponse p_res)
		throws Exception
		{
		// Finish the zip, write out whatever is still buffered and close the response stream.
		try
			{
			// Indicate that this archive has been officially closed (with the one method)
			m_archiveIsClosed = true;
			
			// Verify something has been added to the archive.
			if (m_numberOfFilesInArchive > 0)
				{
				// Finish the zip file, thus writing all remaining data to the buffer.
				m_zip.finish();
				}
			
			// Forced flush of whatever the zip finish left in the buffer, even if it is below
			// BUFFER_SIZE.
			sendChunks(m_archiveIsClosed);
			
			// A zero-size chunk followed by a blank line ends a hand-chunked body.
			if (DOES_SERVER_AUTO_CHUNK == false)
				{
				//...and after all the bytes, a 0 byte chunk and an extra newline to signify 
				// the end of the chunk-encoded entity
				m_resStream.println(Integer.toHexString(0));
				m_resStream.println();
				}
			}
		finally 
			{
			// Closed in finally, so the response stream is released even if finishing the zip
			// throws.
			m_resStream.close();
			m_byteOut.close();
			}
		}

	/**
	 * sendChunk is called when we are finished reading a chunk of a file and it is time to write that chunk out.
	 * If p_force is set, write the data out regardless of size.
	 */
	private void sendChunks(boolean p_force)
		throws java.io.IOException
		{
  	// Below BUFFER_SIZE the data waits, unless p_force asks for it to be sent anyway.
  	if (m_byteOut.size() >= BUFFER_SIZE || p_force)
  		{
  		if (DOES_SERVER_AUTO_CHUNK == false)
  			{
		  	//The size of this chunk...
			m_resStream.println(Integer.toHexString(m_byteOut.size()));
  			}
			
		//...the chunk itself...
		m_byteOut.writeTo(m_resStream);
		// Emptied after each write so the same buffer holds the next chunk.
		m_byteOut.reset();
		
  	//...and then an extra CRLF.
		if (DOES_SERVER_AUTO_CHUNK == false)
			{
			m_resStream.println();
			}
  		}
		}

	//Store the zip so it can stream files
	private ZipOutputStream m_zip;
	private ByteArrayOutputStream m_byteOut;
  private ServletOutputStream m_resStream;

  /**
   * Indicates if finish() has been called.
   */
  private boolean m_archiveIsClosed = false;

  /**
   * Read/write buffer size.
   */
	private static int BUFFER_SIZE = 65536;

	/**
	 * Number of files added to the archive.  Just to check for 
	 * empty archive errors.
	 */
	private int m_numberOfFilesInArchive = 0;

	/**
	 * The time zone of the User performing the operation.  This will let us set time in the Zip file right
	 * so that it matches the users idea of the time and thus file timestamps are right
	 */
	private TimeZone m_userTimeZone;

	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/Archive.java#1 $");
		}
	}
