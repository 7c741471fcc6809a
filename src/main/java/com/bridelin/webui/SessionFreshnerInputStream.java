/*
 * Wraps another InputStream and, as bytes pass through it, keeps moving the given session's
 * idle-timeout deadline forward, so a long transfer does not count as idle time. Each of the three
 * read methods forwards to the wrapped stream and passes the number of bytes returned to
 * freshenSession. freshenSession adds them to a per-instance counter and sends an update once the
 * counter passes the threshold. The other methods delegate unchanged.
 */
package com.bridelin.webui;

import com.bridelin.storageServer.api.Parameters;

import java.io.InputStream;

/**
 * Moves the session idle timeout expiration forward, based on how many
 * bytes have been consumed. No more than every 64K.
 */
public class SessionFreshnerInputStream extends InputStream
{
    private InputStream  m_stream;
    private String       m_sessionID;

    public SessionFreshnerInputStream(InputStream p_stream, String p_sessionID)
    {
        m_stream = p_stream;
        // A null session ID is accepted; freshenSession then returns at once and the counter never
        // grows.
        m_sessionID = p_sessionID;
    }

    public int available() throws java.io.IOException
    {
        return m_stream.available();
    }
    public void close() throws java.io.IOException
    {
        m_stream.close();
    }
    public void mark(int readlimit)
    {
        m_stream.mark(readlimit);
    }
    public boolean markSupported()
    {
        return m_stream.markSupported();
    }
    public int read(byte[] b) throws java.io.IOException
    {
        int n = m_stream.read(b);
        // Only positive counts are added; 0 and -1 (end of stream) leave the counter unchanged.
        if (n > 0)
            freshenSession(n);
        return n;
    }
    public int read(byte[] b, int off, int len) throws java.io.IOException
    {
        int n = m_stream.read(b, off, len);
        if (n > 0)
            freshenSession(n);
        return n;
    }
    public void reset() throws java.io.IOException
    {
        m_stream.reset();
    }
    public long skip(long n) throws java.io.IOException
    {
        // Skipped bytes bypass freshenSession and never count toward the threshold.
        return m_stream.skip(n);
    }
    public int read() throws java.io.IOException
    {
        int n = m_stream.read();
        if (n != -1)
            freshenSession(1);
        return n;
    }

    private void freshenSession(int p_bytes)
    {
        if (m_sessionID == null)
            return;

        m_bytesSinceLastFreshen += p_bytes;
        // The test is strictly greater than. With 8192-byte reads, the eighth read brings the
        // total to 65536, which does not trigger; the ninth (73728) does.
        if (m_bytesSinceLastFreshen > REFRESH_INTERVAL_IN_BYTES)
        {
            long l_idleTimeout = Parameters.getSessionIdleTimeoutSeconds();
            if (l_idleTimeout > 0)
            {
                // The deadline is absolute milliseconds: a 1800-second timeout gives the current
                // time plus 1,800,000 ms.
                com.bridelin.security.SessionTimeoutCacheThread.updateIdleTimeout(m_sessionID, System.currentTimeMillis() + (l_idleTimeout * 1000)); // allows idle sessions to be kicked out normally
            }
            
            // Reset to zero even when no update was sent because the timeout is not positive;
            // bytes past the threshold are not carried over.
            m_bytesSinceLastFreshen = 0;
        }
    }
    
    private int m_bytesSinceLastFreshen          = 0;
    private final static int REFRESH_INTERVAL_IN_BYTES = 64 * 1024;
    static {com.bridelin.common.api.ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/SessionFreshnerInputStream.java#1 $");}
}
