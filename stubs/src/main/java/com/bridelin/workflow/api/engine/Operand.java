// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api.engine;

/**
 * A named value of an activity (for the records tasks: "TASK", the task's name, and
 * "FILE_SYSTEM_ENTRY", the entry ID of the record). Immutable.
 */
public class Operand
{
    private final String m_name;
    private final String m_value;

    public Operand(String p_name, String p_value)
    {
        m_name = p_name;
        m_value = p_value;
    }

    public String getName()
    {
        return m_name;
    }

    public String getValue()
    {
        return m_value;
    }
}
