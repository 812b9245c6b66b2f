/* Replacement for Fetch2 (download library, not served): small working downloader over OkHttp. */
package com.tonyodev.fetch2;

import android.net.Uri;

import java.io.File;

import okhttp3.Call;

/** One download kept by Fetch: its request, state and progress. */
public class Download {
    final int id;
    final String url;
    final String file;
    final String tag;
    final Priority priority;
    final long created;
    volatile Status status = Status.QUEUED;
    volatile long downloaded;
    volatile long total = -1;
    volatile long downloadedBytesPerSecond;
    /** The transfer under way, cancelled by pause, remove and updateRequest. */
    volatile Call call;

    Download(Request request, long created) {
        id = request.getId();
        url = request.url;
        file = request.file;
        tag = request.tag;
        priority = request.priority;
        this.created = created;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }

    public Status getStatus() {
        return status;
    }

    public long getCreated() {
        return created;
    }

    public long getDownloaded() {
        return downloaded;
    }

    /** Size of the whole file, -1 while unknown. */
    public long getTotal() {
        return total;
    }

    /** Percent done, -1 while the size is unknown. */
    public int getProgress() {
        if (status == Status.COMPLETED) {
            return 100;
        }
        return total > 0 ? (int) (downloaded * 100 / total) : -1;
    }

    public long getDownloadedBytesPerSecond() {
        return downloadedBytesPerSecond;
    }

    public Uri getFileUri() {
        return Uri.fromFile(new File(file));
    }
}
