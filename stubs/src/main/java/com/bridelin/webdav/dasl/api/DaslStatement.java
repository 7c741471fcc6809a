// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webdav.dasl.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.VirtualServer;
import com.bridelin.fileSystem.trash.TrashUtil;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystem;
import com.bridelin.storageServer.api.FileSystemDirectory;
import com.bridelin.storageServer.api.FileSystemEntry;
import com.bridelin.storageServer.api.FileSystemNullResource;
import com.bridelin.storageServer.api.FileSystemUtil;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.storageServer.api.StoreSupport;
import com.bridelin.storageServer.properties.api.PropertyDefinition;
import com.bridelin.storageServer.properties.api.PropertyDefinitionManager;
import com.bridelin.storageServer.recordsManagement.RecordsManagementUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * A DASL search (an XML DAV:searchrequest with a DAV:basicsearch) over the entries of the store.
 * Understood: the scope (DAV:href, a WebDAV URL or local path, or the storage server's
 * localpath/vserver elements; DAV:depth 0, 1 or infinity), and in DAV:where the operators and,
 * or, not, eq, lt, lte, gt, gte, like, is-defined, is-collection and some-eq (any value of an
 * array property), on DAV:prop properties against DAV:literal values. DAV:select and DAV:orderby
 * don't change which entries match; results come in name order.
 */
public class DaslStatement
{
	/** Most entries one execution returns when results are limited; wasQueryStopped tells. */
	static final int RESULT_LIMIT = 1000;

	/** A search of the entries the context's user can read, trash cans left out. */
	public DaslStatement(String p_query, Context p_context)
	{
		this(p_query, p_context, true, false);
	}

	/** @param p_readableOnly true: only entries the context's user can read are found */
	public DaslStatement(String p_query, Context p_context, boolean p_readableOnly)
	{
		this(p_query, p_context, p_readableOnly, false);
	}

	/**
	 * @param p_readableOnly true: only entries the context's user can read are found
	 * @param p_includeTrashcans true: what is in trash cans is searched too
	 */
	public DaslStatement(String p_query, Context p_context, boolean p_readableOnly, boolean p_includeTrashcans)
	{
		m_query = p_query;
		m_context = p_context;
		m_readableOnly = p_readableOnly;
		m_includeTrashcans = p_includeTrashcans;
	}

	/**
	 * Runs the search.
	 * @param p_limitResults true: stops after RESULT_LIMIT entries (the result set's wasQueryStopped then says so)
	 * @throws StorageServerException if the query is not a basic search the store understands
	 */
	public DaslResultSet executeDaslQuery(boolean p_limitResults) throws BridelinException
	{
		Element l_request = parse();
		Element l_basic = child(l_request, DAV, "basicsearch");
		if (l_basic == null)
			throw new StorageServerException("DASL: the query has no DAV:basicsearch", m_context);
		VirtualServer l_vs = findVirtualServer(l_request);
		// records change their disposition state with the clock: bring them up to date first
		RecordsManagementUtil.refreshDispositionStates(l_vs);

		Element l_scope = child(child(l_basic, DAV, "from"), DAV, "scope");
		String l_path = scopePath(l_scope, l_request);
		String l_depth = text(child(l_scope, DAV, "depth"));
		Element l_where = child(l_basic, DAV, "where");
		Element l_condition = l_where == null ? null : firstElement(l_where);
		int l_limit = nresults(l_basic);
		if (p_limitResults)
			l_limit = l_limit > 0 ? Math.min(l_limit, RESULT_LIMIT) : RESULT_LIMIT;

		List<FileSystemEntry> l_found = new ArrayList<FileSystemEntry>();
		boolean l_stopped = false;
		FileSystemEntry l_root = FileSystem.findEntry(l_vs, l_path, false, m_context);
		if (l_root != null)
		{
			for (FileSystemEntry l_entry : candidates(l_root, l_depth))
			{
				if (l_entry instanceof FileSystemNullResource)
					continue;
				if (!m_includeTrashcans && inTrashcan(l_entry))
					continue;
				if (m_readableOnly && !StoreSupport.canRead(m_context, l_entry))
					continue;
				if (l_condition != null && !matches(l_condition, l_entry))
					continue;
				if (l_limit > 0 && l_found.size() >= l_limit)
				{
					l_stopped = true;
					break;
				}
				l_found.add(l_entry);
			}
		}
		return new DaslResultSet(l_found, l_stopped);
	}

	// ---------------------------------------------------------------- scope

	private List<FileSystemEntry> candidates(FileSystemEntry p_root, String p_depth) throws BridelinException
	{
		List<FileSystemEntry> l_result = new ArrayList<FileSystemEntry>();
		if ("0".equals(p_depth))
			l_result.add(p_root);
		else if ("1".equals(p_depth))
		{
			l_result.add(p_root);
			if (p_root instanceof FileSystemDirectory)
			{
				for (FileSystemEntry l_child : ((FileSystemDirectory)p_root).getDirectoryContents(false, true))
					l_result.add(l_child);
			}
		}
		else
			l_result.addAll(FileSystem.listSubtree(p_root, true, m_context));
		return l_result;
	}

	/** True if the entry is a trash can or lies in one. */
	private boolean inTrashcan(FileSystemEntry p_entry) throws BridelinException
	{
		String l_path = "/";
		for (String l_segment : FileSystemUtil.parseName(p_entry.getName()))
		{
			l_path = FileSystemUtil.concat(l_path, l_segment);
			if (TrashUtil.isTrashcan(p_entry.getVirtualServer(), l_path, m_context))
				return true;
		}
		return false;
	}

	/** The local path of the scope: DAV:href (URL or path), else the localpath element. */
	private String scopePath(Element p_scope, Element p_request) throws BridelinException
	{
		String l_href = text(child(p_scope, DAV, "href"));
		if (l_href == null || l_href.trim().length() == 0)
			l_href = text(anyChild(p_request, "localpath"));
		if (l_href == null || l_href.trim().length() == 0)
			return "/";
		String l_path = l_href.trim();
		int l_scheme = l_path.indexOf("://");
		if (l_scheme >= 0)
		{
			int l_slash = l_path.indexOf('/', l_scheme + 3);
			l_path = l_slash < 0 ? "/" : l_path.substring(l_slash);
		}
		String l_prefix = Parameters.getWebdavServletOutPrefix();
		if (l_prefix != null && l_prefix.length() > 1 && (l_path.equals(l_prefix) || l_path.startsWith(l_prefix + "/")))
			l_path = l_path.substring(l_prefix.length());
		try
		{
			return FileSystemUtil.normalize(URLDecoder.decode(l_path.replace("+", "%2B"), "UTF-8"));
		}
		catch (UnsupportedEncodingException l_e)
		{
			throw new StorageServerException("DASL: can't decode " + l_href, l_e, m_context);
		}
		catch (IllegalArgumentException l_e)
		{
			return FileSystemUtil.normalize(l_path);
		}
	}

	private VirtualServer findVirtualServer(Element p_request)
	{
		String l_name = text(anyChild(p_request, "vserver"));
		VirtualServer l_vs = l_name == null || l_name.trim().length() == 0 ? null : VirtualServer.find(l_name.trim());
		return l_vs != null ? l_vs : VirtualServer.getDefaultVirtualServer();
	}

	private int nresults(Element p_basic)
	{
		String l_text = text(child(child(p_basic, DAV, "limit"), DAV, "nresults"));
		try
		{
			return l_text == null ? 0 : Integer.parseInt(l_text.trim());
		}
		catch (NumberFormatException l_e)
		{
			return 0;
		}
	}

	// ---------------------------------------------------------------- conditions

	private boolean matches(Element p_condition, FileSystemEntry p_entry) throws BridelinException
	{
		String l_op = p_condition.getLocalName();
		if (l_op.equals("and"))
		{
			for (Element l_part : elements(p_condition))
			{
				if (!matches(l_part, p_entry))
					return false;
			}
			return true;
		}
		if (l_op.equals("or"))
		{
			for (Element l_part : elements(p_condition))
			{
				if (matches(l_part, p_entry))
					return true;
			}
			return false;
		}
		if (l_op.equals("not"))
		{
			Element l_part = firstElement(p_condition);
			return l_part != null && !matches(l_part, p_entry);
		}
		if (l_op.equals("is-collection"))
			return p_entry instanceof FileSystemDirectory;
		if (l_op.equals("is-defined"))
			return value(p_condition, p_entry) != null;
		if (l_op.equals("eq") || l_op.equals("some-eq") || l_op.equals("lt") || l_op.equals("lte")
			|| l_op.equals("gt") || l_op.equals("gte") || l_op.equals("like"))
		{
			Object l_value = value(p_condition, p_entry);
			String l_literal = text(child(p_condition, DAV, "literal"));
			if (l_value == null || l_literal == null)
				return false;
			boolean l_caseless = "yes".equalsIgnoreCase(p_condition.getAttribute("caseless"));
			Object[] l_values = l_value instanceof Object[] ? (Object[])l_value : new Object[] { l_value };
			for (Object l_one : l_values)
			{
				if (compare(l_op, l_one, l_literal, l_caseless))
					return true;
			}
			return false;
		}
		throw new StorageServerException("DASL: unknown operator " + l_op, m_context);
	}

	/** The value of the property named in the condition's DAV:prop, or null. */
	private Object value(Element p_condition, FileSystemEntry p_entry)
	{
		Element l_prop = firstElement(child(p_condition, DAV, "prop"));
		if (l_prop == null)
			return null;
		String l_namespace = l_prop.getNamespaceURI() == null ? "" : l_prop.getNamespaceURI();
		PropertyDefinition l_definition = PropertyDefinitionManager.findPropertyDefinition(l_namespace, l_prop.getLocalName(), m_context);
		return l_definition == null ? null : p_entry.getStoredPropertyValue(l_definition);
	}

	private static boolean compare(String p_op, Object p_value, String p_literal, boolean p_caseless)
	{
		if (p_op.equals("like"))
		{
			String l_regex = likeToRegex(p_literal);
			Pattern l_pattern = p_caseless ? Pattern.compile(l_regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
				: Pattern.compile(l_regex, Pattern.DOTALL);
			return l_pattern.matcher(text(p_value)).matches();
		}
		int l_comparison;
		try
		{
			if (p_value instanceof Long || p_value instanceof Integer)
				l_comparison = Long.valueOf(((Number)p_value).longValue()).compareTo(Long.valueOf(p_literal.trim()));
			else if (p_value instanceof BigDecimal)
				l_comparison = ((BigDecimal)p_value).compareTo(new BigDecimal(p_literal.trim()));
			else if (p_value instanceof Timestamp)
				l_comparison = ((Timestamp)p_value).compareTo(parseTime(p_literal.trim()));
			else if (p_value instanceof Boolean)
				l_comparison = ((Boolean)p_value).booleanValue() == parseBoolean(p_literal) ? 0 : 1;
			else
				l_comparison = p_caseless ? text(p_value).compareToIgnoreCase(p_literal) : text(p_value).compareTo(p_literal);
		}
		catch (IllegalArgumentException l_e)
		{
			// a literal that is not of the property's datatype is compared as text
			l_comparison = text(p_value).compareTo(p_literal);
		}
		if (p_op.equals("eq") || p_op.equals("some-eq"))
			return l_comparison == 0;
		if (p_op.equals("lt"))
			return l_comparison < 0;
		if (p_op.equals("lte"))
			return l_comparison <= 0;
		if (p_op.equals("gt"))
			return l_comparison > 0;
		return l_comparison >= 0;
	}

	private static String text(Object p_value)
	{
		if (p_value instanceof BigDecimal)
			return ((BigDecimal)p_value).toPlainString();
		return String.valueOf(p_value);
	}

	private static Timestamp parseTime(String p_literal)
	{
		if (p_literal.matches("-?\\d+"))
			return new Timestamp(Long.parseLong(p_literal));
		if (p_literal.matches("\\d{4}-\\d{2}-\\d{2}"))
			return Timestamp.valueOf(p_literal + " 00:00:00");
		if (p_literal.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?Z?"))
		{
			try
			{
				java.text.SimpleDateFormat l_format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				l_format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
				return new Timestamp(l_format.parse(p_literal.substring(0, 19)).getTime());
			}
			catch (java.text.ParseException l_e)
			{
				throw new IllegalArgumentException(p_literal);
			}
		}
		return Timestamp.valueOf(p_literal);
	}

	private static boolean parseBoolean(String p_literal)
	{
		String l_text = p_literal.trim();
		if (l_text.equalsIgnoreCase("true") || l_text.equals("1"))
			return true;
		if (l_text.equalsIgnoreCase("false") || l_text.equals("0"))
			return false;
		throw new IllegalArgumentException(p_literal);
	}

	/** SQL-like pattern (% any text, _ one character) to a regular expression. */
	private static String likeToRegex(String p_like)
	{
		StringBuilder l_regex = new StringBuilder();
		StringBuilder l_plain = new StringBuilder();
		for (char l_char : p_like.toCharArray())
		{
			if (l_char == '%' || l_char == '_')
			{
				if (l_plain.length() > 0)
					l_regex.append(Pattern.quote(l_plain.toString()));
				l_plain.setLength(0);
				l_regex.append(l_char == '%' ? ".*" : ".");
			}
			else
				l_plain.append(l_char);
		}
		if (l_plain.length() > 0)
			l_regex.append(Pattern.quote(l_plain.toString()));
		return l_regex.toString();
	}

	// ---------------------------------------------------------------- XML

	private Element parse() throws BridelinException
	{
		try
		{
			DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
			l_factory.setNamespaceAware(true);
			l_factory.setExpandEntityReferences(false);
			l_factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder l_builder = l_factory.newDocumentBuilder();
			Document l_document = l_builder.parse(new InputSource(new StringReader(m_query == null ? "" : m_query.trim())));
			Element l_root = l_document.getDocumentElement();
			if (!DAV.equals(l_root.getNamespaceURI()) || !"searchrequest".equals(l_root.getLocalName()))
				throw new StorageServerException("DASL: the query is not a DAV:searchrequest", m_context);
			return l_root;
		}
		catch (ParserConfigurationException l_e)
		{
			throw new StorageServerException("DASL: no XML parser", l_e, m_context);
		}
		catch (SAXException l_e)
		{
			throw new StorageServerException("DASL: the query is not well-formed XML: " + l_e.getMessage(), l_e, m_context);
		}
		catch (IOException l_e)
		{
			throw new StorageServerException("DASL: can't read the query", l_e, m_context);
		}
	}

	private static List<Element> elements(Element p_parent)
	{
		List<Element> l_result = new ArrayList<Element>();
		if (p_parent != null)
		{
			for (Node l_node = p_parent.getFirstChild(); l_node != null; l_node = l_node.getNextSibling())
			{
				if (l_node instanceof Element)
					l_result.add((Element)l_node);
			}
		}
		return l_result;
	}

	private static Element firstElement(Element p_parent)
	{
		List<Element> l_elements = elements(p_parent);
		return l_elements.isEmpty() ? null : l_elements.get(0);
	}

	private static Element child(Element p_parent, String p_namespace, String p_name)
	{
		for (Element l_element : elements(p_parent))
		{
			if (p_name.equals(l_element.getLocalName()) && p_namespace.equals(l_element.getNamespaceURI()))
				return l_element;
		}
		return null;
	}

	/** The first child of that local name, whatever its namespace. */
	private static Element anyChild(Element p_parent, String p_name)
	{
		for (Element l_element : elements(p_parent))
		{
			if (p_name.equals(l_element.getLocalName()))
				return l_element;
		}
		return null;
	}

	private static String text(Element p_element)
	{
		return p_element == null ? null : p_element.getTextContent();
	}

	private static final String DAV = PropertyDefinitionManager.DAV_NAMESPACE;

	private final String m_query;
	private final Context m_context;
	private final boolean m_readableOnly;
	private final boolean m_includeTrashcans;
}
