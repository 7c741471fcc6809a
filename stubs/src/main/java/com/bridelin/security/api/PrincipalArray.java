// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.security.api;

/** The principals a search found. */
public class PrincipalArray
{
    private final Principal[] m_principals;

    public PrincipalArray()
    {
        this(new Principal[0], false);
    }

    /** @param p_sorted whether the caller sorted the principals (they are kept in the order given) */
    public PrincipalArray(Principal[] p_principals, boolean p_sorted)
    {
        m_principals = (p_principals == null) ? new Principal[0] : p_principals;
    }

    /** The principals (the array itself, so that callers may sort it in place). */
    public Principal[] getPrincipals()
    {
        return m_principals;
    }
}
