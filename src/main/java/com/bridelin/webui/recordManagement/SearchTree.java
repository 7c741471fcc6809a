/*
 * Builds a tree of arbitrary node objects for search where clauses. Each node keeps its payload, a
 * parent link and a child list that is created on demand; addChild grows the tree downward, and
 * setParent moves an existing subtree under another node.
 */
package com.bridelin.webui.recordManagement;

import com.bridelin.common.api.ClassVersionCache;

import java.util.Vector;

/**
 * This class is used to build trees representiong where clauses.
 */
public class SearchTree
{
    private Vector m_children;
    private Object m_node;
    private SearchTree m_parent;

    public SearchTree()
    {
    }

    public SearchTree(Object p_node, SearchTree p_parent)
    {
        m_node = p_node;
        m_parent = p_parent;
    }

    public Object getNode()
    {
        return m_node;
    }

    public SearchTree addChild(Object p_node)
    {
        // The list is created on the first add, so leaf nodes keep a null list.
        if(m_children == null)
            m_children = new Vector();
        SearchTree l_child = new SearchTree(p_node, this);
        m_children.add(l_child);
        return l_child;
    }

    public SearchTree[] getChildren()
    {
        // A leaf returns an empty array, so callers can loop without a null check.
        if(m_children == null)
            return new SearchTree[0];
        return (SearchTree[])m_children.toArray(new SearchTree[0]);
    }

    public SearchTree getParent()
    {
        return m_parent;
    }

    /**
     * Moves the given node to p_treeParent's node list.
     */
    public void setParent(SearchTree p_treeParent)
    {
        // Detaching first keeps the node out of two lists; re-parenting to the same parent moves
        // it to the end of that list.
        if(m_parent != null && m_parent.m_children != null)
            m_parent.m_children.remove(this);
        m_parent = p_treeParent;
        // p_treeParent must not be null, since its list is read here.
        if(p_treeParent.m_children == null)
            p_treeParent.m_children = new Vector();
        p_treeParent.m_children.add(this);
    }

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webui/recordManagement/SearchTree.java#1 $");
    }
}
