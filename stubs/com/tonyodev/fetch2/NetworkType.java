/* Replacement for Fetch2 (download library, not served): small working downloader over OkHttp. */
package com.tonyodev.fetch2;

/** Networks a request may download over; this downloader uses whatever network there is. */
public enum NetworkType {
    ALL
}
