// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin;

import com.bridelin.storageServer.api.Parameters;

/** The server's version, with its patch level (settings key server.version). */
public class HotfixVersion
{
    public static String getPatchVersion()
    {
        return Parameters.getSetting("server.version", "standin");
    }
}
