/* Replacement for Fetch2 (download library, not served): small working downloader over OkHttp. */
package com.tonyodev.fetch2;

/** What to download (url) and where to (file); the pair makes the id. */
public class Request {
    final String url;
    final String file;
    Priority priority = Priority.NORMAL;
    String tag;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public int getId() {
        return 31 * url.hashCode() + file.hashCode();
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setNetworkType(NetworkType networkType) {
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
