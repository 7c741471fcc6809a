// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/** Makes the XML parsers of the server. */
public class XmlParserFactory
{
    /** A new namespace-aware DOM parser that does not load external entities. */
    public static DocumentBuilder getDOMParser() throws ParserConfigurationException
    {
        DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
        l_factory.setNamespaceAware(true);
        l_factory.setExpandEntityReferences(false);
        l_factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return l_factory.newDocumentBuilder();
    }
}
