/*
 * Exposes a fixed name, content type and in-memory byte array as a read-only javax.activation
 * DataSource, so the bytes can be passed to code that consumes DataSources.
 */
package com.bridelin.webui.mail;

import com.bridelin.common.api.ClassVersionCache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class SimpleDataSource implements DataSource {

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/mail/SimpleDataSource.java#1 $");
	}

	private String m_name;
	private String m_contentType;
	private byte [] m_data;


	public SimpleDataSource(String p_name, String p_contentType, byte [] p_data)
	{
		m_name = p_name;
		m_contentType = p_contentType;
		// The array is kept by reference, so later changes by the caller show up in streams opened
		// afterwards.
		m_data = p_data;
	}

	@Override
	public String getContentType()
	{
		return m_contentType;
	}

	@Override
	public InputStream getInputStream()
	{
		// Each call returns a new stream positioned at the start, so the content can be read more
		// than once.
		return new ByteArrayInputStream(m_data);
	}

	@Override
	public String getName()
	{
		return m_name;
	}

	@Override
	public OutputStream getOutputStream() throws IOException
	{
		throw new IOException("SimpleDataSource:60 This DataSource not meant for writing to.");
	}
}
