// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.common.properties;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.properties.api.PropertyDefinitionValidator2;

/** Definitions of dead properties: properties a client sets that the server gives no meaning. */
public class DeadPropertyDefinition
{
    /**
     * Creates (and registers) the definition of a dead property.
     *
     * @param p_deleteable false makes the definition protected (its values can't be removed)
     * @param p_validator checks the values (null for none)
     */
    public static PropertyDefinition createPropertyDefinition(String p_namespace, String p_name, int p_datatype,
        boolean p_searchable, boolean p_copied, boolean p_versioned, boolean p_deleteable, boolean p_hidden,
        boolean p_protected, boolean p_indexed, PropertyDefinitionValidator2 p_validator, Context p_context) throws BridelinException
    {
        PropertyDefinition l_def = PropertyDefinitionManager.createPropertyDefinition(p_namespace, p_name, p_datatype,
            p_searchable, p_copied, p_versioned, p_hidden, p_protected || !p_deleteable, p_indexed, "", p_context);
        if (p_validator != null)
            l_def.setValidator(p_validator, p_context);
        return l_def;
    }
}
