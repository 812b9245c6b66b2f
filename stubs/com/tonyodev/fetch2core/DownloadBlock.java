/* Replacement for Fetch2 (download library, not served): small working downloader over OkHttp. */
package com.tonyodev.fetch2core;

/** A part of a download; this downloader fetches each file as one block. */
public interface DownloadBlock {
}
