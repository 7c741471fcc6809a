/*
 * Starts one embedded Jetty server for the whole JVM and acts as a small HTTP client, each
 * instance with its own cookie jar. base and basePortal share the static server and base URL.
 * Whichever runs first starts the server, and basePortal refuses to run once one exists. Every
 * request goes through send, which attaches the stored cookies, records the status and Location,
 * updates the cookies from Set-Cookie headers and returns the body as text.
 */
package com.bridelin.webui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.webapp.WebAppContext;
import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;

/**
 * Test helper: runs the webapp (src/main/webapp with the built classes) in an embedded Jetty 9.4,
 * once for the test JVM, and speaks HTTP to it as a browser does, keeping its cookies.
 */
public class WebuiTestServer
{
	/**
	 * Shared by all instances; null until base or basePortal has started a server.
	 */
	private static Server m_server;
	private static String m_base;

	/**
	 * Insertion-ordered, so cookies are sent back in the order they were first set.
	 */
	private final Map<String, String> m_cookies = new LinkedHashMap<String, String>();
	/**
	 * Overwritten by every send, so this and m_location always describe the last response only.
	 */
	public int m_status;
	public String m_location;

	/**
	 * Synchronized, so concurrent first calls start only one server.
	 */
	public static synchronized String base() throws Exception
	{
		if (m_server == null) {
			Server l_server = new Server();
			ServerConnector l_connector = new ServerConnector(l_server);
			l_connector.setHost("localhost");
			// Port 0 lets the system pick a free port; the real port is read with getLocalPort
			// after start.
			l_connector.setPort(0);
			l_server.addConnector(l_connector);
			WebAppContext l_webapp = new WebAppContext("src/main/webapp", "/");
			// Classes are looked up in the test JVM's class path before the webapp's own
			// libraries.
			l_webapp.setParentLoaderPriority(true);
			// Jasper's initializer and a simple instance manager let JSPs compile and their tag
			// objects be created; the starter bean runs the initializers when the context starts.
			l_webapp.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
			l_webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			l_webapp.addBean(new ServletContainerInitializersStarter(l_webapp), true);
			l_server.setHandler(l_webapp);
			l_server.start();
			// Set only after start succeeds, so a failed start leaves m_server null and the next
			// call tries again.
			m_server = l_server;
			m_base = "http://localhost:" + l_connector.getLocalPort();
		}
		return m_base;
	}

	/** A new browser, with no cookies, signed in as the given user (null: not signed in). */
	public static WebuiTestServer browser(String p_userID, String p_password) throws Exception
	{
		WebuiTestServer l_browser = new WebuiTestServer();
		if (p_userID != null)
			l_browser.post("/standin/login", "userid", p_userID, "password", p_password, "next", "/webui");
		return l_browser;
	}

	/** The security token ("stk") of this browser's session, as the web UI computes it. */
	public String stk()
	{
		// Before any login the XY_sessionid cookie is absent, and null is passed to WebuiUtil.
		return WebuiUtil.CALC_SECURITY_TOKEN_BE_CAREFUL(m_cookies.get("XY_sessionid"));
	}

	public String get(String p_path) throws Exception
	{
		return send("GET", p_path, null, null);
	}

	/** POSTs name/value pairs, form encoded. */
	public String post(String p_path, String... p_nameValues) throws Exception
	{
		StringBuilder l_body = new StringBuilder();
		// Steps two at a time, so a trailing name without a value is dropped: (a, 1, b) sends a=1.
		for (int l_i = 0; l_i + 1 < p_nameValues.length; l_i += 2) {
			if (l_body.length() > 0)
				l_body.append('&');
			l_body.append(URLEncoder.encode(p_nameValues[l_i], "UTF-8")).append('=')
				.append(URLEncoder.encode(p_nameValues[l_i + 1], "UTF-8"));
		}
		return send("POST", p_path, "application/x-www-form-urlencoded", l_body.toString().getBytes("UTF-8"));
	}

	/** POSTs a multipart form: name/value pairs, then files as {name, file name, content}. */
	public String postMultipart(String p_path, String[] p_nameValues, String[]... p_files) throws Exception
	{
		// The boundary is fixed, so no field value or file content may contain it.
		String l_boundary = "----WebuiTestBoundary";
		StringBuilder l_body = new StringBuilder();
		// Values are written unencoded; each part ends with CRLF, and the closing boundary gets a
		// trailing --.
		for (int l_i = 0; l_i + 1 < p_nameValues.length; l_i += 2)
			l_body.append("--").append(l_boundary).append("\r\nContent-Disposition: form-data; name=\"")
				.append(p_nameValues[l_i]).append("\"\r\n\r\n").append(p_nameValues[l_i + 1]).append("\r\n");
		// Every file part is declared text/plain, whatever its file name.
		for (String[] l_file : p_files)
			l_body.append("--").append(l_boundary).append("\r\nContent-Disposition: form-data; name=\"")
				.append(l_file[0]).append("\"; filename=\"").append(l_file[1])
				.append("\"\r\nContent-Type: text/plain\r\n\r\n").append(l_file[2]).append("\r\n");
		l_body.append("--").append(l_boundary).append("--\r\n");
		return send("POST", p_path, "multipart/form-data; boundary=" + l_boundary, l_body.toString().getBytes("UTF-8"));
	}

	public String send(String p_method, String p_path, String p_contentType, byte[] p_body) throws Exception
	{
		HttpURLConnection l_conn = (HttpURLConnection) new java.net.URL(base() + p_path).openConnection();
		// Redirects are not followed, so tests can assert 302 and request the Location themselves.
		l_conn.setInstanceFollowRedirects(false);
		l_conn.setRequestMethod(p_method);
		if (!m_cookies.isEmpty()) {
			List<String> l_pairs = new ArrayList<String>();
			for (Map.Entry<String, String> l_cookie : m_cookies.entrySet())
				l_pairs.add(l_cookie.getKey() + "=" + l_cookie.getValue());
			l_conn.setRequestProperty("Cookie", String.join("; ", l_pairs));
		}
		if (p_body != null) {
			l_conn.setDoOutput(true);
			l_conn.setRequestProperty("Content-Type", p_contentType);
			OutputStream l_out = l_conn.getOutputStream();
			l_out.write(p_body);
			l_out.close();
		}
		// Reading the response code sends the request.
		m_status = l_conn.getResponseCode();
		m_location = l_conn.getHeaderField("Location");
		List<String> l_setCookies = l_conn.getHeaderFields().get("Set-Cookie");
		if (l_setCookies != null) {
			for (String l_setCookie : l_setCookies) {
				// Only the name=value before the first semicolon is kept, and the other attributes
				// are ignored. An empty value or max-age=0 removes the cookie instead.
				String l_pair = l_setCookie.split(";", 2)[0];
				int l_eq = l_pair.indexOf('=');
				String l_value = l_pair.substring(l_eq + 1);
				if (l_value.isEmpty() || l_setCookie.toLowerCase().contains("max-age=0"))
					m_cookies.remove(l_pair.substring(0, l_eq));
				else
					m_cookies.put(l_pair.substring(0, l_eq), l_value);
			}
		}
		// For 400 and above, getInputStream throws, so the error stream is read; it can be null
		// when there is no body.
		InputStream l_in = m_status >= 400 ? l_conn.getErrorStream() : l_conn.getInputStream();
		ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
		if (l_in != null) {
			byte[] l_buf = new byte[8192];
			for (int l_n; (l_n = l_in.read(l_buf)) > 0; )
				l_bytes.write(l_buf, 0, l_n);
			l_in.close();
		}
		return l_bytes.toString("UTF-8");
	}

	/**
	 * Starts the server, in place of base() (so first in the JVM), with Apache Pluto's portal at
	 * /pluto beside the webapp: the unpacked war of the system property "portalDir" (pom.xml), its
	 * users in src/portal/realm.properties. Returns the base URL.
	 */
	public static synchronized String basePortal() throws Exception
	{
		// The server can start only once per JVM, and a server started by base would have no
		// portal.
		if (m_server != null)
			throw new IllegalStateException("basePortal() must start the server");
		// Pluto's JAXB 2.1 without its class injection, which Java 9+ refuses
		System.setProperty("com.sun.xml.bind.v2.runtime.JAXBContextImpl.fastBoot", "true");
		Server l_server = new Server();
		ServerConnector l_connector = new ServerConnector(l_server);
		l_connector.setHost("localhost");
		l_connector.setPort(0);
		l_server.addConnector(l_connector);
		HandlerList l_contexts = new HandlerList();
		// the portal first: the portlets register with it as the webapp starts
		for (WebAppContext l_context : new WebAppContext[] {
				new WebAppContext(System.getProperty("portalDir"), "/pluto"), new WebAppContext("src/main/webapp", "/") }) {
			// Only the root webapp prefers the parent class path; the portal loads its own
			// libraries first.
			l_context.setParentLoaderPriority(l_context.getContextPath().equals("/"));
			l_context.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
			l_context.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
			l_context.addBean(new ServletContainerInitializersStarter(l_context), true);
			l_contexts.addHandler(l_context);
		}
		((WebAppContext) l_contexts.getHandlers()[0]).getSecurityHandler()
			.setLoginService(new HashLoginService("pluto", "src/portal/realm.properties"));
		// The HandlerList offers each request to the contexts in the order they were added.
		l_server.setHandler(l_contexts);
		l_server.start();
		m_server = l_server;
		m_base = "http://localhost:" + l_connector.getLocalPort();
		return m_base;
	}
}
