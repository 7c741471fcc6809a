package com.bridelin.webui.portlet;

import com.bridelin.webui.WebuiLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.pluto.container.driver.PlutoServices;
import org.apache.pluto.container.driver.PortletServlet;

/**
 * Apache Pluto's PortletServlet (web.xml: one per portlet, at /PlutoInvoker/<portlet name>) for a
 * portlet application at the root context path, where the web UI runs. Pluto 2.0.3 registers an
 * application under ServletContext.getContextPath(), "" at the root, but finds a page's portlets
 * under the context path read back from their window IDs, "/" for the root: it never finds them.
 * So the application registers under "/", and then gets back the root's own context path ""
 * (PortletRequest.getContextPath, from which PortletUtil builds the image URLs).
 */
public class RootPortletServlet extends PortletServlet
{
	/**
	 * Only the root context, whose path is "", gets the "/" view; any other context registers with
	 * Pluto unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/** Servlet context attribute: the one view of the root context that answers "/" as its path. */
	private static final String ATTR_REGISTERED_CONTEXT = RootPortletServlet.class.getName() + ".context";

	@Override
	public void init(final ServletConfig p_config) throws ServletException
	{
		final ServletContext l_context = p_config.getServletContext();
		if (!"".equals(l_context.getContextPath()))
		{
			super.init(p_config);
			return;
		}
		final ServletContext l_registered;
		synchronized (l_context)
		{
			// one view for all the portlets, as PortletServlet locks the context while registering
			ServletContext l_view = (ServletContext) l_context.getAttribute(ATTR_REGISTERED_CONTEXT);
			if (l_view == null)
			{
				l_view = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletContext.class },
					new InvocationHandler()
					{
						public Object invoke(Object p_proxy, Method p_method, Object[] p_args) throws Throwable
						{
							// Only getContextPath differs; every other call is passed to the real
							// context.
							if (p_method.getName().equals("getContextPath"))
								return "/";
							try
							{
								return p_method.invoke(l_context, p_args);
							}
							catch (InvocationTargetException l_ex)
							{
								// Unwraps the reflective wrapper, so callers of the view see the
								// real context's own exception.
								throw l_ex.getCause();
							}
						}
					});
				l_context.setAttribute(ATTR_REGISTERED_CONTEXT, l_view);
			}
			l_registered = l_view;
		}
		// PortletServlet registers with the servlet context taken from its config, so wrapping the
		// config is how the "/" view reaches registration. Name and init parameters pass through
		// unchanged.
		super.init(new ServletConfig()
		{
			public String getServletName()
			{
				return p_config.getServletName();
			}

			public ServletContext getServletContext()
			{
				return l_registered;
			}

			public String getInitParameter(String p_name)
			{
				return p_config.getInitParameter(p_name);
			}

			public Enumeration<String> getInitParameterNames()
			{
				return p_config.getInitParameterNames();
			}
		});
	}

	@Override
	protected boolean attemptRegistration(ServletContext p_context, ClassLoader p_paClassLoader)
	{
		boolean l_done = super.attemptRegistration(p_context, p_paClassLoader);
		// After a registration under the "/" view, the registered application's path is set back
		// to the root's "". A failure is logged, and the registration is still reported as done.
		if (l_done && "/".equals(p_context.getContextPath()))
		{
			try
			{
				PlutoServices.getServices().getPortletRegistryService().getPortletApplication("/").setContextPath("");
			}
			catch (Exception l_ex)
			{
				WebuiLog.logError("RootPortletServlet.attemptRegistration", "", l_ex);
			}
		}
		return l_done;
	}
}
