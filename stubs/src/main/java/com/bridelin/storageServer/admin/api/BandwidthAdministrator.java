// Stand-in for the document-management server's platform: not part of the web UI (see README.md).
package com.bridelin.storageServer.admin.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.security.api.Context;
import com.bridelin.storageServer.api.FileSystemDirectory;

/** Bandwidth quotas and use of top-level directories (kept by the file system). */
public class BandwidthAdministrator
{
    /** Bytes transferred in the current period for the directory's top-level directory. */
    public static long getPeriodBandwidthUsed(FileSystemDirectory p_dir, Context p_context) throws BridelinException
    {
        return (p_dir == null) ? 0L : p_dir.getPeriodBandwidthUsed();
    }

    /** The bandwidth quota (bytes per period; 0 or less: no limit) of the directory's top-level directory. */
    public static long getApplicableBandwidthQuota(FileSystemDirectory p_dir, Context p_context) throws BridelinException
    {
        return (p_dir == null) ? 0L : p_dir.getBandwidthQuota();
    }
}
