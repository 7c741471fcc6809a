// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.properties;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.properties.api.PropertyDefinition;

/** A property that the entry's document class does not have (or that cannot be set). */
public class UnsupportedPropertyException extends BridelinException
{
    private final PropertyDefinition m_property;

    public UnsupportedPropertyException(String p_message, PropertyDefinition p_property)
    {
        super(p_message);
        m_property = p_property;
    }

    /** The definition of the property that is not supported. */
    public PropertyDefinition getUnsupportedProperty()
    {
        return m_property;
    }
}
