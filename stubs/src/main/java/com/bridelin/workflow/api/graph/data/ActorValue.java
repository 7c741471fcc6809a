// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api.graph.data;

/**
 * Who acts on a step: a principal id with its type, one of "USER", "GROUP" or "ABILITY" (for an
 * ability the id is the ability key). The type string is interned, so callers may compare it with
 * ==. Immutable.
 */
public class ActorValue
{
    private final String m_principalId;
    private final String m_principalType;

    ActorValue(String p_principalId, String p_principalType)
    {
        m_principalId = p_principalId;
        m_principalType = p_principalType == null ? null : p_principalType.intern();
    }

    public String getPrincipalID()
    {
        return m_principalId;
    }

    public String getPrincipalType()
    {
        return m_principalType;
    }

    public boolean equals(Object p_other)
    {
        if (!(p_other instanceof ActorValue))
        {
            return false;
        }
        ActorValue l_other = (ActorValue)p_other;
        return eq(m_principalId, l_other.m_principalId) && eq(m_principalType, l_other.m_principalType);
    }

    public int hashCode()
    {
        return (m_principalId == null ? 0 : m_principalId.hashCode()) * 31
            + (m_principalType == null ? 0 : m_principalType.hashCode());
    }

    public String toString()
    {
        return m_principalType + ":" + m_principalId;
    }

    private static boolean eq(String p_a, String p_b)
    {
        return p_a == null ? p_b == null : p_a.equals(p_b);
    }
}
