/*
 * Parses the extra string of an ACL change event into a principal id, the principal it names, and
 * up to two sets of four permission flags: the old ones and the new ones. The only way to build an
 * instance is the static parseACLChangeEventExtra, which splits the string, turns each character
 * into a Boolean through parsePerm, and passes the result to the private constructor. The
 * constructor also looks up the principal. When the string has no old part, the old flags stay
 * null.
 */
package com.bridelin.webui.accessLogging;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Principal;
import com.bridelin.security.api.PrincipalManager;

/**
 * Structure of the extra string:
 *
 * principalId:[newRead][newWrite][newDelete][newPermissions]
 * or
 * principalId:[oldRead][oldWrite][oldDelete][oldPermissions]|[newRead][newWrite][newDelete][newPermissions]
 *
 * Each permission is a single character, Y or N.
 */
public class ACLChangeExtraData
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/accessLogging/ACLChangeExtraData.java#1 $");
    }

    public String getPrincipalID()
    {
        return m_principalID;
    }

    public Principal getPrincipal()
    {
        return m_principal;
    }

    /**
     * Null when the parsed string had no '|', that is, when the event created a new entry instead
     * of changing an existing one.
     */
    public Boolean getOldACERead()
    {
        return m_oldACERead;
    }


    public Boolean getOldACEWrite()
    {
        return m_oldACEWrite;
    }

    public Boolean getOldACEDelete()
    {
        return m_oldACEDelete;
    }

    public Boolean getOldACEPermissions()
    {
        return m_oldACEPermissions;
    }

    public Boolean getNewACERead()
    {
        return m_newACERead;
    }

    public Boolean getNewACEWrite()
    {
        return m_newACEWrite;
    }

    public Boolean getNewACEDelete()
    {
        return m_newACEDelete;
    }
    
    public Boolean getNewACEPermissions()
    {
        return m_newACEPermissions;
    }

    /**
     * Splits the string at its last ':' and then at the first '|' after it, so the returned object
     * holds either only new flags or old and new flags. For example, "u42:YNNY|YYNY" gives
     * principal "u42", old read/write/delete/permissions = true/false/false/true, and new =
     * true/true/false/true.
     */
    public static ACLChangeExtraData parseACLChangeEventExtra(String p_extra) throws BridelinException
    {
    	String l_principalID = null;

    	// The last colon is used, so a principal id that itself contains colons stays whole and
    	// only the tail counts as permissions.
    	int l_principalDelimPos = p_extra.lastIndexOf(":");
    	// A colon at position 0 (an empty principal id) is rejected the same way as a missing
    	// colon: both reach the ":90" exception below.
    	if (l_principalDelimPos > 0)
    	{
    		l_principalID = p_extra.substring(0, l_principalDelimPos);
    		String l_perms = p_extra.substring(l_principalDelimPos+1);
    		// Fewer than four characters after the colon cannot hold even the new flags, so this
    		// is rejected before any substring is taken.
    		if (l_perms.length() < 4){
    			throw new ACLChangeExtraFormatException("ACLChangeExtra:96");
    		}
    		// No '|' means the string has only the new flags, as for a newly created entry.
    		int l_oldNewDelimPos = l_perms.indexOf("|");
    		boolean l_onlyNewPerms = false;
    		if (l_oldNewDelimPos < 0){
    			l_onlyNewPerms = true;
    		}

    		Boolean l_newRead = null, l_newWrite = null, l_newDelete = null, l_newPermissions = null;
    		Boolean l_oldRead = null, l_oldWrite = null, l_oldDelete = null, l_oldPermissions = null;

    		// Only the first four characters are read, so anything after them is ignored in this
    		// branch.
    		if (l_onlyNewPerms){
    			//New ACE created
    			//Parse only new perms. Positions in perm string
    			//are as follows:
    			//0-1: New ACE Read
    			//1-2: New ACE Write
    			//2-3: New ACE Delete
    			//3-4: New ACE Permissions
    			String l_newReadString = l_perms.substring(0, 1);
    			String l_newWriteString = l_perms.substring(1, 2);
    			String l_newDeleteString = l_perms.substring(2, 3);
    			String l_newPermissionsString = l_perms.substring(3, 4);

    			l_newRead = parsePerm(l_newReadString);
    			l_newWrite = parsePerm(l_newWriteString);
    			l_newDelete = parsePerm(l_newDeleteString);
    			l_newPermissions = parsePerm(l_newPermissionsString);
    		}
    		else{
    			//Old ACE modified
    			//Split perms at '|' into old perms and new perms.
    			//Parse respective perms. Positions within each
    			//part are as follows:
        		//0-1: Read
        		//1-2: Write
        		//2-3: Delete
        		//3-4: Permissions
    			String l_oldPerms = l_perms.substring(0, l_oldNewDelimPos);
    			// Everything after the bar is the new set, read from its own position 0.
    			String l_newPerms = l_perms.substring(l_oldNewDelimPos+1);
    			
    			String l_oldReadString = l_oldPerms.substring(0, 1);
    			String l_oldWriteString = l_oldPerms.substring(1, 2);
    			String l_oldDeleteString = l_oldPerms.substring(2, 3);
    			String l_oldPermissionsString = l_oldPerms.substring(3, 4);

    			String l_newReadString = l_newPerms.substring(0, 1);
    			String l_newWriteString = l_newPerms.substring(1, 2);
    			String l_newDeleteString = l_newPerms.substring(2, 3);
    			String l_newPermissionsString = l_newPerms.substring(3, 4);

    			l_oldRead = parsePerm(l_oldReadString);
    			l_oldWrite = parsePerm(l_oldWriteString);
    			l_oldDelete = parsePerm(l_oldDeleteString);
    			l_oldPermissions = parsePerm(l_oldPermissionsString);

    			l_newRead = parsePerm(l_newReadString);
    			l_newWrite = parsePerm(l_newWriteString);
    			l_newDelete = parsePerm(l_newDeleteString);
    			l_newPermissions = parsePerm(l_newPermissionsString);
    		}

    		// In the create case the four old arguments are still null, which is what the old
    		// getters report.
    		return new ACLChangeExtraData(l_principalID, l_oldRead,
    				 				   l_oldWrite,
    				 				   l_oldDelete,
    				 				   l_oldPermissions,
    				 				   l_newRead,
									   l_newWrite,
									   l_newDelete,
									   l_newPermissions);
    	}
    	else{
    		throw new ACLChangeExtraFormatException("ACLChangeExtra:90");
    	}
    }
 
    private ACLChangeExtraData(String p_principalID,
    						   Boolean p_oldACERead,
    						   Boolean p_oldACEWrite,
    						   Boolean p_oldACEDelete,
    						   Boolean p_oldACEPermissions,
    						   Boolean p_newACERead,
    						   Boolean p_newACEWrite,
    						   Boolean p_newACEDelete,
    						   Boolean p_newACEPermissions)
    	throws BridelinException
    {
        m_principalID = p_principalID;
        m_oldACERead = p_oldACERead;
        m_oldACEWrite = p_oldACEWrite;
        m_oldACEDelete = p_oldACEDelete;
        m_oldACEPermissions = p_oldACEPermissions; 
        m_newACERead = p_newACERead;
        m_newACEWrite = p_newACEWrite;
        m_newACEDelete = p_newACEDelete;
        m_newACEPermissions = p_newACEPermissions;

        // The principal is resolved once, when the object is built, and any BridelinException from
        // the lookup propagates out of parseACLChangeEventExtra.
        m_principal = PrincipalManager.findPrincipal(p_principalID);
    }

    /**
     * Maps exactly "Y" to TRUE and "N" to FALSE, case-sensitively. An empty string, a lowercase
     * letter or any other character throws ":213", and a string longer than one character throws
     * ":204".
     */
    private static Boolean parsePerm(String p_permString) throws ACLChangeExtraFormatException
    {
    	Boolean l_return = null;
    	if (p_permString.length() > 1){
    		throw new ACLChangeExtraFormatException("ACLChangeExtra:204 - Unexpected permissions string: " + p_permString);
    	}
    	if (p_permString.equals("Y")){
    		l_return = Boolean.TRUE;
    	}
    	else if (p_permString.equals("N")){
    		l_return = Boolean.FALSE;
    	}
    	else{
    		throw new ACLChangeExtraFormatException("ACLChangeExtra:213 - Unexpected permission character: " + p_permString);
    	}
    	return l_return;
    }
    
    
    private String m_principalID;
    /**
     * Filled from PrincipalManager at construction time rather than on each call to getPrincipal.
     */
    private Principal m_principal;

    private Boolean m_oldACERead;
    private Boolean m_oldACEWrite;
    private Boolean m_oldACEDelete;
    private Boolean m_oldACEPermissions;
    private Boolean m_newACERead;
    private Boolean m_newACEWrite;
    private Boolean m_newACEDelete;
    private Boolean m_newACEPermissions;
}
