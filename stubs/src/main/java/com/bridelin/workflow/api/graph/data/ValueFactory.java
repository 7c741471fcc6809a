// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api.graph.data;

/**
 * Makes the engine's data values.
 */
public class ValueFactory
{
    private ValueFactory()
    {
    }

    /**
     * An actor of the given type ("USER", "GROUP" or "ABILITY").
     */
    public static ActorValue createActorValue(String p_principalId, String p_principalType)
    {
        return new ActorValue(p_principalId, p_principalType);
    }
}
