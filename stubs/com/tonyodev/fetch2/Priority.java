/* Replacement for Fetch2 (download library, not served): small working downloader over OkHttp. */
package com.tonyodev.fetch2;

/** Queued requests of higher priority start first. */
public enum Priority {
    NORMAL, HIGH
}
