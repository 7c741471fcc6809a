// Stand-in for the document-management server's workflow engine: not part of the web UI (see README.md).
package com.bridelin.workflow.api.graph.def;

import com.bridelin.workflow.api.WorkflowException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parses the engine's XML texts into XmlParsingTree cursors.
 */
public class DefinitionFactory
{
    private DefinitionFactory()
    {
    }

    /**
     * Parses an XML text; the cursor starts on its document element.
     */
    public static XmlParsingTree getParsingTree(String p_xml) throws WorkflowException
    {
        if (p_xml == null || p_xml.trim().length() == 0)
        {
            throw new WorkflowException("Empty XML text");
        }
        return new XmlParsingTree(parse(p_xml).getDocumentElement());
    }

    /**
     * Parses an XML text under the given prolog (XML declaration and DOCTYPE with the DTD); an XML
     * declaration of the text itself is dropped. The DTD's defaults and entities apply; the text
     * is not validated against it.
     */
    public static XmlParsingTree getParsingTree(String p_xml, String p_dtd) throws WorkflowException
    {
        if (p_xml == null || p_xml.trim().length() == 0)
        {
            throw new WorkflowException("Empty XML text");
        }
        String l_body = p_xml.trim();
        if (l_body.startsWith("\uFEFF"))
        {
            // a byte order mark left by the upload's decoding
            l_body = l_body.substring(1).trim();
        }
        if (l_body.startsWith("<?xml"))
        {
            int l_end = l_body.indexOf("?>");
            l_body = l_end < 0 ? l_body : l_body.substring(l_end + 2);
        }
        String l_text = (p_dtd == null ? "" : p_dtd + "\n") + l_body;
        return new XmlParsingTree(parse(l_text).getDocumentElement());
    }

    private static Document parse(String p_text) throws WorkflowException
    {
        try
        {
            DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
            l_factory.setNamespaceAware(false);
            l_factory.setValidating(false);
            l_factory.setExpandEntityReferences(true);
            l_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            l_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            l_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder l_builder = l_factory.newDocumentBuilder();
            // parse errors are reported through the exception only, not printed
            l_builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()
            {
                public void error(org.xml.sax.SAXParseException p_e) throws org.xml.sax.SAXException
                {
                    throw p_e;
                }
            });
            return l_builder.parse(new InputSource(new StringReader(p_text)));
        }
        catch (Exception l_e)
        {
            throw new WorkflowException("XML parsing error: " + l_e.getMessage(), l_e);
        }
    }
}
