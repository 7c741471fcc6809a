package com.bridelin.webui.docflow;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.util.XSSLog;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;

/**
 * Cache of objects used as data forwarding mechanism between controller and views.
 * <p>
 * Objects are not necessarily needed to be HTTP-compatible or in any way simplified.
 */
public class JspDataForwarder
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/docflow/JspDataForwarder.java#1 $");
    }
    private static final int WARNING_TRESHOLD = 2000;

    /**
     * Use this method to obtain an instance of this class.
     *
     * @return unique instance of this class
     */
    public static synchronized JspDataForwarder getInstance()
    {
        // A lazy singleton created under the class lock, so every caller shares one cache.
        if (m_instance == null)
        {
            m_instance = new JspDataForwarder();
        }
        return m_instance;
    }

    public synchronized String insertObject(Object p_object)
    {
        String l_id;
        do
        {
            // Each id combines a rising counter with 130 random bits written in base 32, for
            // example "2_" followed by the random digits. The loop retries if the id is already
            // present.
            m_id++;
            l_id = Long.valueOf(m_id).toString() + "_" + new BigInteger(130, m_random).toString(32);
        }
        while (m_objects.containsKey(l_id));

        // Entries stay in the map until removeObject is called. Nothing here expires them.
        m_objects.put(l_id, p_object);

        int l_count = m_objects.size();
        // The warning fires each time the size lands on a multiple of 2000, such as 2000 or 4000.
        // Because removals can bring the size back to a multiple, the same count can be logged
        // again.
        if(l_count%WARNING_TRESHOLD==0)
        {
            XSSLog.log(53,"JspDataForwarder:31","WARNING - JspDataForwarder just exceeded "+l_count+" entries in cache. There is a high probability "
                    + "that it is leaking some resources."+
                    " The usage of this type should be examined.");
        }

        return l_id;
    }

    public synchronized void removeObject(String p_id)
    {
        m_objects.remove(p_id);
    }

    public synchronized Object getObject(String p_id)
    {
        // Returns null for an unknown or already removed id.
        return m_objects.get(p_id);
    }

    private static JspDataForwarder m_instance = null;
    private long m_id = 1;
    private final SecureRandom m_random = new SecureRandom();
    private HashMap m_objects = new HashMap();

}
