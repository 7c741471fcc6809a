// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.webview.filemanager.util;

import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.FileSystemDirectory;

/** Helpers of the file manager views. */
public class FileManagerUtil
{
    /** True if the directory is the trash can of its top-level directory. */
    public static boolean isTrash(FileSystemDirectory p_dir) throws BridelinException
    {
        if (p_dir == null)
            return false;
        String l_trash = p_dir.getTrashcanPath();
        return l_trash != null && l_trash.equals(p_dir.getName());
    }
}
