package com.lorredex.push;

/**
 * Gets the Play install referrer once it has been read.
 */
interface ReferrerListener {
    void onInstallReferrerRead(String referrer, long referrerClickTimestampSeconds, long installBeginTimestampSeconds);
}
