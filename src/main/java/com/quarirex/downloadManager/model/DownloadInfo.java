/*
 * Every field has a setter and none has a getter, so values reach JS only through field-by-field
 * serialization; the field names are therefore the JSON keys, and renaming one changes what JS
 * receives.
 */
package com.quarirex.downloadManager.model;

/**
 * One download as getStatus sends it to JS (through Gson, field by field): the tag's names and
 * quality with the download's state, progress, file and speed (kilobytes per second).
 */
public class DownloadInfo {
    /**
     * Unset fields keep Java defaults (0, false, null); Gson by default omits null fields, so an
     * unset string is absent from the JSON while an unset number still appears as 0.
     */
    private int id;
    private String name;
    private int quality;
    private String url;
    private long created;
    /**
     * downloaded and total are longs, so byte counts beyond the int range, about 2 GB, fit without
     * overflow.
     */
    private long downloaded;
    private long total;
    private int progress;
    private String status;
    private String path;
    private String fileName;
    private String alias;
    private String downloadType;
    private int expireHour;
    private String downloadLink;
    private long speed;
    private boolean lock;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setDownloadType(String downloadType) {
        this.downloadType = downloadType;
    }

    public void setExpireHour(int expireHour) {
        this.expireHour = expireHour;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }
}
