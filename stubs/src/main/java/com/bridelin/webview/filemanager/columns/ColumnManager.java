// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webview.filemanager.columns;

import com.bridelin.common.api.Xml;
import com.bridelin.storageServer.properties.api.PropertyDefinition;

/** Ids and sort handlers of the file manager's property columns. */
public class ColumnManager
{
    /** The column's id: "col_" and the property's name as an XML name. */
    public static String getColumnId(PropertyDefinition p_definition)
    {
        return "col_" + Xml.escapeStringForXmlElementName(p_definition.getPropertyName());
    }

    /** The script call sorting the entry grid by the property. */
    public static String getGridSortHandlerFn(PropertyDefinition p_definition)
    {
        return "sortGridByProperty('" + jsString(p_definition.getPropertyNamespaceName()) + "','" + jsString(p_definition.getPropertyName()) + "')";
    }

    /** The script call sorting the large-icon grid by the property. */
    public static String getLargeGridSortHandlerFn(PropertyDefinition p_definition)
    {
        return "sortLargeGridByProperty('" + jsString(p_definition.getPropertyNamespaceName()) + "','" + jsString(p_definition.getPropertyName()) + "')";
    }

    private static String jsString(String p_s)
    {
        return (p_s == null) ? "" : p_s.replace("\\", "\\\\").replace("'", "\\'");
    }
}
