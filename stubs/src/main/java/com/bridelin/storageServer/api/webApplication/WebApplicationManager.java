// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.api.webApplication;

/** Finds the web application of a configuration (the stand-in has one). */
public class WebApplicationManager
{
    private static final WebApplicationModule m_module = new WebApplicationModule();

    public static WebApplicationModule getWebApplicationModuleFromContextConfig(ContextConfigData p_config)
    {
        return m_module;
    }
}
