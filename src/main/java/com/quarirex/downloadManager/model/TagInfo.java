package com.quarirex.downloadManager.model;

/**
 * The tag JS gives a download, kept with it as JSON: whose it is (uid), which movie (nid, abr,
 * duration, names) in which quality, the link it came from and when that link expires.
 */
public class TagInfo {
    private String uid;
    private String nid;
    private String abr;
    private Double duration;
    private String name;
    private String fullName;
    private String fileName;
    private String alias;
    private String downloadType;
    private int quality;
    private String downloadLink;
    private long expireTime;
    private int expireHour;

    public String getUid() {
        return uid;
    }

    public String getNid() {
        return nid;
    }

    public String getAbr() {
        return abr;
    }

    public Double getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAlias() {
        return alias;
    }

    public String getDownloadType() {
        return downloadType;
    }

    public int getQuality() {
        return quality;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getExpireHour() {
        return expireHour;
    }

    public void setExpireHour(int expireHour) {
        this.expireHour = expireHour;
    }
}
