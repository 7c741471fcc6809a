// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webview.filemanager.columns;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.MessageBundle;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.util.api.ServletUtil;

/** A column of the file manager's entry tables: id, heading, property, styles, sort handlers and width. */
public class TableColumn
{
    private final String m_id;
    private final String m_header;
    private final PropertyDefinition m_propertyDefinition;
    private final String m_cssClass;
    private final String m_headerCssClass;
    private final String m_gridSortHandlerFn;
    private final String m_largeGridSortHandlerFn;
    private final int m_width;

    public TableColumn(String p_id, String p_header, PropertyDefinition p_propertyDefinition, String p_cssClass,
                       String p_headerCssClass, String p_gridSortHandlerFn, String p_largeGridSortHandlerFn, int p_width)
    {
        m_id = p_id;
        m_header = p_header;
        m_propertyDefinition = p_propertyDefinition;
        m_cssClass = p_cssClass;
        m_headerCssClass = p_headerCssClass;
        m_gridSortHandlerFn = p_gridSortHandlerFn;
        m_largeGridSortHandlerFn = p_largeGridSortHandlerFn;
        m_width = p_width;
    }

    /** The column's heading (HTML-safe text; null when none was given). */
    public String getHeader()
    {
        return m_header;
    }

    /** The property the column shows. */
    public PropertyDefinition getPropertyDefinition()
    {
        return m_propertyDefinition;
    }

    /**
     * The HTML showing the several values of the entry's property: each value HTML-safe, one per
     * line ("" when it has none).
     */
    public String getMultipleDisplay(FileSystemEntry p_entry, PropertyDefinition p_definition, MessageBundle p_msgBun,
                                     String p_securityToken) throws BridelinException
    {
        if (p_entry == null || p_definition == null)
            return "";
        Object l_value = p_entry.getStoredPropertyValue(p_definition);
        if (l_value == null)
            return "";
        Object[] l_values = (l_value instanceof Object[]) ? (Object[]) l_value : new Object[] { l_value };
        StringBuilder l_sb = new StringBuilder();
        for (int i = 0; i < l_values.length; i++)
        {
            if (l_sb.length() > 0)
                l_sb.append("<br>");
            l_sb.append(ServletUtil.makeHtmlSafe(l_values[i] == null ? "" : l_values[i].toString()));
        }
        return l_sb.toString();
    }

    public String toString()
    {
        return "TableColumn[" + m_id + ", " + m_header
            + ", " + m_cssClass + ", " + m_headerCssClass + ", " + m_gridSortHandlerFn + ", " + m_largeGridSortHandlerFn + ", " + m_width + "]";
    }
}
