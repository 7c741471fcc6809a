// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.properties.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;

/**
 * Checks the values of a property definition and may offer a default and a list of choices.
 * A definition gets one by class name (PropertyDefinition.setPropertyDefinitionValidator2), so an
 * implementation needs a public no-argument constructor.
 */
public interface PropertyDefinitionValidator2
{
	/** @return the value a new property gets when none is given, or null */
	Object getDefaultValue();

	/** @return the values allowed (null: any value of the datatype) */
	Object[] getValueChoices();

	/**
	 * Stand-in internal: called when the definition's validator is set, with that definition.
	 */
	void setPropertyDefinition(PropertyDefinition p_definition);

	/**
	 * Stand-in internal: checks a value about to be stored on p_owner; throws
	 * InvalidPropertyValueException when it is refused.
	 * @param p_value the value, already of the definition's datatype (an array for array datatypes)
	 */
	void validateValue(PropertyDefinition p_definition, PropertyOwner p_owner, Object p_value, Context p_context)
		throws BridelinException;
}
