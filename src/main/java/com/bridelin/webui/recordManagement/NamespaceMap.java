/*
 * Assigns short letter prefixes to namespace strings, reusing a stored prefix when one exists, and
 * renders every mapping as xmlns attributes. All methods share one Hashtable from namespace to
 * prefix, and its key order sets the order of the attributes.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;

import java.util.Enumeration;
import java.util.Hashtable;

public class NamespaceMap {
            
    public String getNamespaceID(String p_strNamespace) {
        String l_strRet = (String)m_hashNamespaces.get(p_strNamespace);
        if (l_strRet == null) {
            String l_strID = "";
            int l_iSize = m_hashNamespaces.size();

            boolean l_bContainsValue = true;
            
            // The current map size is written in base 26 as letters, least significant first, and
            // letters keep being added while the result is already in use as a prefix. Size 0
            // gives A and size 1 gives B; size 26 gives A, which grows to AB if A is taken.
            while (l_iSize > 0 || l_bContainsValue) {
                l_strID += (char)('A' + (l_iSize % 26));
                l_iSize /= 26;

                l_bContainsValue = m_hashNamespaces.containsValue(l_strID);
            }

            m_hashNamespaces.put(p_strNamespace,l_strID);
            l_strRet = l_strID;
        }
        return l_strRet;
    }

    public void setNamespaceID(String p_strNamespace, String p_strID) {
        m_hashNamespaces.put(p_strNamespace,p_strID);
    }

    public String getMapping() {
        StringBuffer l_buildRet = new StringBuffer();

        String l_strNamespace;
        Enumeration l_enumNamespaces = m_hashNamespaces.keys();

        while (l_enumNamespaces.hasMoreElements()) {
            l_strNamespace = (String)l_enumNamespaces.nextElement();
            l_buildRet.append(" xmlns:").append((String)m_hashNamespaces.get(l_strNamespace));
            l_buildRet.append("=\"").append(l_strNamespace).append("\"");
        }

        return l_buildRet.toString();
    }

    private Hashtable m_hashNamespaces = new Hashtable();

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/NamespaceMap.java#1 $");
    }  
}
