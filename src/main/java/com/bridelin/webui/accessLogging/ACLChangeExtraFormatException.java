/*
 * Thrown by ACLChangeExtraData when an ACL change extra string lacks a usable principal delimiter,
 * is too short, or holds a permission character other than Y or N.
 */
package com.bridelin.webui.accessLogging;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;

public class ACLChangeExtraFormatException extends BridelinException
{

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/accessLogging/ACLChangeExtraFormatException.java#1 $");
    }

    public ACLChangeExtraFormatException()
    {
        super();
    }

    public ACLChangeExtraFormatException(String p_s)
    {
        super(p_s);
    }
}
