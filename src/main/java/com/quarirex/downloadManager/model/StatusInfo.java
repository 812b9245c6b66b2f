package com.quarirex.downloadManager.model;

/**
 * What getStatus is asked with: the user's uid and the expiry of the subscription, in seconds
 * (0 when there is none).
 */
public class StatusInfo {
    private String uid;
    private long expireTime;

    public String getUid() {
        return uid;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
