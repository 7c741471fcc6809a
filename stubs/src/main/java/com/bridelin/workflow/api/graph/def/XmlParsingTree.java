// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api.graph.def;

import com.bridelin.workflow.api.WorkflowException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A cursor over the elements of a parsed XML document (made by DefinitionFactory). It starts on
 * the document element and moves only between elements; a move that is not possible returns false
 * and leaves the cursor where it was.
 */
public class XmlParsingTree
{
    private Element m_current;

    XmlParsingTree(Element p_root)
    {
        m_current = p_root;
    }

    /**
     * Moves to the first child element of the current element.
     */
    public boolean moveToFirstChild()
    {
        Element l_child = nextElement(m_current.getFirstChild());
        if (l_child == null)
        {
            return false;
        }
        m_current = l_child;
        return true;
    }

    /**
     * Moves to the next sibling element of the current element.
     */
    public boolean moveToNextSibling()
    {
        Element l_next = nextElement(m_current.getNextSibling());
        if (l_next == null)
        {
            return false;
        }
        m_current = l_next;
        return true;
    }

    /**
     * Moves to the parent element; false on the document element.
     */
    public boolean moveToParent()
    {
        Node l_parent = m_current.getParentNode();
        if (!(l_parent instanceof Element))
        {
            return false;
        }
        m_current = (Element)l_parent;
        return true;
    }

    /**
     * The tag name of the current element (interned, so it may be compared with ==).
     */
    public String getElementName()
    {
        return m_current.getTagName().intern();
    }

    /**
     * The text of the current element: its text and CDATA content, entities resolved. An
     * element that holds elements has no text of its own: WorkflowException.
     */
    public String getElementText() throws WorkflowException
    {
        if (nextElement(m_current.getFirstChild()) != null)
        {
            throw new WorkflowException("Element <" + m_current.getTagName() + "> holds elements, not text");
        }
        return m_current.getTextContent();
    }

    /**
     * The value of an attribute of the current element, or null when it has none.
     */
    public String getAttribute(String p_name)
    {
        if (!m_current.hasAttribute(p_name))
        {
            return null;
        }
        return m_current.getAttribute(p_name);
    }

    private static Element nextElement(Node p_node)
    {
        Node l_node = p_node;
        while (l_node != null && !(l_node instanceof Element))
        {
            l_node = l_node.getNextSibling();
        }
        return (Element)l_node;
    }
}
